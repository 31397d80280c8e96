/*
 * Describes one button on a panel grid: its cell, span, icon, key and value, its drawing order and
 * tags, plus a click callback that callers can replace.
 */
package com.rallevia.hremote.data;

import android.view.View;

public class PButton {

	/**
	 * Column and row give the top-left grid cell. colspan and rowspan give how many cells the
	 * button covers.
	 */
	public int column;
	public int row;
	public int colspan;
	public int rowspan;
	public String icon;
	public String key = "";
	public int value = -1;
	public String desc = "";
	/**
	 * Pannel sorts buttons by this value in ascending order, so the default -1 places an unset
	 * button before every button with an order of 0 or more.
	 */
	public int z_order = -1;
	public int type = 0;
	public String tag = "";
	public String out_tag = "";
	/**
	 * The default callback returns false and does nothing else, so the field is never null until
	 * setOnClickListener is given null.
	 */
	public OnClickListener listener = new OnClickListener() {
		@Override
		public boolean onClick(View v) {
			return false;
		}
	};

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public static interface OnClickListener {
		public boolean onClick(View v);
	}

	public void setData(int column, int row, int colspan, int rowspan, String icon, String key, int value, String desc, int z_order, int type,
			String tag, String out_tag) {
		this.column = column;
		this.row = row;
		this.colspan = colspan;
		this.rowspan = rowspan;
		this.icon = icon;
		this.key = key;
		this.value = value;
		this.desc = desc;
		this.z_order = z_order;
		this.type = type;
		this.tag = tag;
		this.out_tag = out_tag;
	}

	@Override
	public String toString() {
		// The icon is left out of this text form. All other data fields appear in setData order.
		return "[" + this.column + "," + this.row + "," + this.colspan + "," + this.rowspan + "," + this.key + "," + this.value + "," + this.desc + "," + this.z_order + "," + this.type + "," + this.tag + ","+ this.out_tag + "]";
	}

}
