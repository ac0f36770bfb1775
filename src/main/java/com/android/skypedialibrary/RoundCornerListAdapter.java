package com.android.skypedialibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows make one rounded box: the first row gets top_round, middle rows
 * no_round, the last row bottom_round, and a single row bottom_and_top_round. getItem returns the
 * row's map.
 */
public class RoundCornerListAdapter extends SimpleAdapter {

	public RoundCornerListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		int count = getCount();
		if (count == 1)
			view.setBackgroundResource(R.drawable.bottom_and_top_round);
		else if (position == 0)
			view.setBackgroundResource(R.drawable.top_round);
		else if (position == count - 1)
			view.setBackgroundResource(R.drawable.bottom_round);
		else
			view.setBackgroundResource(R.drawable.no_round);
		return view;
	}
}
