/*
 * Exercises the backups page reached from the More tab with a connected gimbal. The main test sets
 * a gimbal parameter and exports a backup, then checks the list row. It then imports the backup
 * after the parameter changes, deletes it, and feeds a two-item list through UIMessenger.configLst
 * to check the sort order. Another test gives each of TableCreator.queryDB's four forms a
 * RoboCursor and checks it is closed. The last test checks that an empty backup name is refused.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import assistant.core.TableCreator;
import assistant.core.TableDevice;
import assistant.core.UIMessenger;
import assistant.core.util.DeviceType;

import com.dji.gimbal.host.AppHost;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** Config backups on the More tab's import/export page (BackupManager). */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

	/** The backups page, opened from the More tab with a connected gimbal. */
	static AppHost backupsPage() {
		// signedIn starts on Home with a gimbal attached, which the More tab needs to offer the
		// backups entry.
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("More").click("briefcase_mode_relativeLayout");
		assertTrue(host.shown("import_export_list"));
		return host;
	}


	static ListView list(AppHost host) {
		return (ListView) host.view("import_export_list");
	}

	@Test
	public void exportListImportAndDeleteABackup() {
		AppHost host = backupsPage();
		// A known value for the export to record and the import to restore.
		host.gimbal.setParameter("pan_speed_0", 42);
		host.click("import_export_add_btn");
		host.enter("Studio");
		host.tap("OK");
		assertTrue(host.pumpUntil(60000, () -> list(host).getCount() == 1));
		View row = list(host).getAdapter().getView(0, null, list(host));
		assertEquals("Studio", ((TextView) row.findViewById(R.id.more_import_export_config_name)).getText().toString());
		// The time shows a four-digit year, then two-digit month, day, hour, minute and second.
		assertTrue(((TextView) row.findViewById(R.id.more_import_export_time)).getText().toString()
				.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// the gimbal's setting changes; importing the backup brings it back
		host.gimbal.setParameter("pan_speed_0", 7);
		row.findViewById(R.id.more_import_export_contrainer).performClick();
		// A short pump lets the import confirmation appear before OK is tapped.
		host.pump(300).tap("OK");
		assertTrue(host.pumpUntil(60000, () -> MoreTabJobsTest.showsText(host, "The backup was loaded into the gimbal.")));
		// A delta of 0 means the value must come back exactly.
		assertEquals(42, host.gimbal.getParameter("pan_speed_0"), 0);
		host.tap("OK");

		row.findViewById(R.id.more_import_export_delete_button).performClick();
		assertTrue(host.pumpUntil(60000, () -> list(host).getCount() == 0));

		// a list of two backups made a minute apart shows the earlier one first
		Bundle backups = new Bundle();
		backups.putBundle("Late", backup("Late", "2015/01/02 11:00:00"));
		backups.putBundle("Early", backup("Early", "2015/01/02 10:59:00"));
		new UIMessenger(host.app, "assistant.ui.receiver").configLst(backups);
		assertTrue(host.pumpUntil(10000, () -> list(host).getCount() == 2));
		// Adapter items are maps, with the backup name under configName.
		assertEquals("Early", ((Map<?, ?>) list(host).getAdapter().getItem(0)).get("configName"));
	}

	private static Bundle backup(String name, String time) {
		Bundle backup = new Bundle();
		backup.putString("configName", name);
		backup.putString("time", time);
		backup.putString("paramInfo", "");
		return backup;
	}

	/** The firmware version row that an export and an import read (TableCreator.queryDB): each variant closes its cursor. */
	@Test
	public void theVersionQueriesCloseTheirCursors() {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Uri.parse("content://version.example");
		TableCreator table = new TableDevice(context);
		// A fresh cursor before each query, since each form has to close the one it got.
		RoboCursor cursor = versionRow(context, uri);
		TableCreator.queryDB(context, uri);
		assertTrue(cursor.isClosed());
		cursor = versionRow(context, uri);
		TableCreator.queryDB(context, uri, "minor");
		assertTrue(cursor.isClosed());
		cursor = versionRow(context, uri);
		table.queryDB(uri);
		assertTrue(cursor.isClosed());
		cursor = versionRow(context, uri);
		table.queryDB(uri, "minor");
		assertTrue(cursor.isClosed());
	}

	private static RoboCursor versionRow(Context context, Uri uri) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("minor"));
		cursor.setResults(new Object[][] { { 3 } });
		// The shadow resolver hands back this cursor for queries on uri.
		shadowOf(context.getContentResolver()).setCursor(uri, cursor);
		return cursor;
	}

	@Test
	public void anEmptyNameIsRefused() {
		AppHost host = backupsPage();
		host.click("import_export_add_btn");
		// OK is tapped with the name left empty; three seconds leaves time for any request to
		// begin.
		host.tap("OK").pump(3000);
		// No sending progress means nothing was submitted.
		assertFalse(MoreTabJobsTest.showsText(host, "Sending data"));
		assertEquals(0, list(host).getCount());
	}
}
