/*
 * Binds configuration rows and wires two click targets in each row. The delete button and the row
 * container both report the row's "configName" string to one ItemEventListener, which decides what
 * deleting or opening a configuration does.
 */
package com.dji.gimbal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.skypedialibrary.RoundCornerListAdapter;
import com.dji.gimbal.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigListAdapter extends RoundCornerListAdapter {

	public ConfigListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	public interface ItemEventListener {
		void OnDelete(String configName);

		void OnItemClicked(String configName);
	}

	/**
	 * No-op default, so clicks made before setItemEventListener is called are ignored.
	 */
	private ItemEventListener mEvent = new ItemEventListener() {
		@Override
		public void OnDelete(String configName) {

		}

		@Override
		public void OnItemClicked(String configName) {

		}
	};

	public void setItemEventListener(ItemEventListener listener) {
		mEvent = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Object object = getItem(position);
		if (!(object instanceof HashMap)) {
			// A row not backed by a HashMap keeps its bound view but gets no click handlers.
			return view;
		}

		// Final so the click handlers can capture it. Each handler reads "configName" at click
		// time, not at bind time.
		final HashMap<String, Object> finalItem = (HashMap<String, Object>) object;

		Button delete = (Button) view
				.findViewById(R.id.more_import_export_delete_button);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEvent.OnDelete((String) finalItem.get("configName"));
			}
		});

		RelativeLayout container = (RelativeLayout) view
				.findViewById(R.id.more_import_export_contrainer);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEvent.OnItemClicked((String) finalItem.get("configName"));
			}
		});
		return view;
	}
}
