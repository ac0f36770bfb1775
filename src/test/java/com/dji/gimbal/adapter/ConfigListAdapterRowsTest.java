/*
 * Builds ConfigListAdapter over made-up backup rows and reads back the drawable each row's
 * background was loaded from. This checks that a run of rows is rounded as one box, and that
 * getItem returns the very map it was given.
 */
package com.dji.gimbal.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dji.gimbal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config backup list (ConfigListAdapter over RoundCornerListAdapter) rounds its rows as one box and hands back each row's map. */
@RunWith(RobolectricTestRunner.class)
public class ConfigListAdapterRowsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstMiddleLastAndOnlyRowsGetTheirCorners() {
		List<HashMap<String, String>> configs = configs("morning", "evening", "night");
		ConfigListAdapter adapter = adapter(configs);

		// With three rows, the first gets top corners, the middle one none and the last bottom
		// corners.
		assertEquals(R.drawable.top_round, background(adapter, 0));
		assertEquals(R.drawable.no_round, background(adapter, 1));
		assertEquals(R.drawable.bottom_round, background(adapter, 2));
		assertSame(configs.get(1), adapter.getItem(1));

		// A list of one row is both first and last, so that row gets all four corners.
		assertEquals(R.drawable.bottom_and_top_round, background(adapter(configs("only")), 0));
	}

	private ConfigListAdapter adapter(List<HashMap<String, String>> configs) {
		return new ConfigListAdapter(context, configs, R.layout.activity_more_import_export_list_item,
				new String[] { "configName", "time", "paramInfo" },
				new int[] { R.id.more_import_export_config_name, R.id.more_import_export_time, R.id.more_import_export_config_paraminfo });
	}

	private int background(ConfigListAdapter adapter, int position) {
		// A null convertView asks the adapter for a new row rather than a reused one.
		View row = adapter.getView(position, null, new FrameLayout(context));
		// Robolectric's drawable shadow reports the resource id the background was created from,
		// which tells the corner shape without drawing anything.
		return shadowOf(row.getBackground()).getCreatedFromResId();
	}

	private static List<HashMap<String, String>> configs(String... names) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String name : names) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("configName", name);
			// Every row has the same time and paramInfo, so only the name tells rows apart.
			item.put("time", "2015/01/02 03:04:05");
			item.put("paramInfo", "00");
			list.add(item);
		}
		return list;
	}
}
