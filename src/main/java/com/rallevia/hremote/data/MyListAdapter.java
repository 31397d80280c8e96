/*
 * Extends SimpleAdapter's binding with one highlighted row: setSelectedPosition stores the row,
 * and getView paints that row list_selected and all others btn_down.
 */
package com.rallevia.hremote.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.rallevia.hremote.R;

import java.util.List;
import java.util.Map;

/**
 * Drawer list adapter: the row at the selected position is highlighted, every other row keeps
 * the plain btn_down background.
 */
public class MyListAdapter extends SimpleAdapter {

	/**
	 * -1 matches no position, so no row is highlighted until one is set.
	 */
	private int selectedPosition = -1;

	public MyListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// setSelectedPosition does not redraw, so a new highlight appears when rows are next
		// bound; the background is set on both branches because a recycled view keeps the old one.
		View v = super.getView(position, convertView, parent);
		if (position == selectedPosition) {
			v.setBackgroundResource(R.drawable.list_selected);
		} else {
			v.setBackgroundResource(R.drawable.btn_down);
		}
		return v;
	}
}
