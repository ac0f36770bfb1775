package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import assistant.core.util.DeviceType;

import com.dji.gimbal.host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: config backups on the More tab's import/export page (BackupManager). */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

	/** The backups page, opened from the More tab with a connected gimbal. */
	static AppHost backupsPage() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("More").click("briefcase_mode_relativeLayout");
		assertTrue(host.shown("import_export_list"));
		return host;
	}

	/** The name field of the add dialog, which has no id. */
	static EditText nameField(AppHost host) {
		List<View> windows = host.windows();
		return find(windows.get(windows.size() - 1));
	}

	private static EditText find(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = find(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	static ListView list(AppHost host) {
		return (ListView) host.view("import_export_list");
	}

	@Test
	public void exportListAndDeleteABackup() {
		AppHost host = backupsPage();
		host.click("import_export_add_btn");
		nameField(host).setText("Studio");
		host.tap("OK");
		assertTrue(host.pumpUntil(60000, () -> list(host).getCount() == 1));
		View row = list(host).getAdapter().getView(0, null, list(host));
		assertEquals("Studio", ((TextView) row.findViewById(R.id.more_import_export_config_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.more_import_export_time)).getText().toString()
				.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		row.findViewById(R.id.more_import_export_delete_button).performClick();
		assertTrue(host.pumpUntil(20000, () -> list(host).getCount() == 0));
	}

	@Test
	public void anEmptyNameIsRefused() {
		AppHost host = backupsPage();
		host.click("import_export_add_btn");
		host.tap("OK").pump(3000);
		assertFalse(MoreTabJobsTest.showsText(host, "Sending data"));
		assertEquals(0, list(host).getCount());
	}
}
