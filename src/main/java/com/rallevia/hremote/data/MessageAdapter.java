/*
 * Binds SystemMessage rows into message_list_item views, reusing each view's ViewHolder tag, and
 * shows the unread icon when status equals GlobalVar.NOT_READ. setDelMode shows or hides each
 * row's check box. Checked states live in a static map keyed by list position, which the
 * constructor resets to all false and callers read or change through getIsSelected. Positions
 * added to the list after construction have no entry and show unchecked.
 */
package com.rallevia.hremote.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.sql.model.SystemMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the system messages page: title, text, time and an unread mark; in delete mode each row
 * shows a check box whose state is kept by position in getIsSelected().
 */
public class MessageAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares this one map and the latest constructor replaces it;
	 * getIsSelected hands out the live map itself.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private ArrayList<SystemMessage> list;
	private LayoutInflater inflater;
	private boolean delMode = false;

	public MessageAdapter(ArrayList<SystemMessage> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Rebuilt so a new adapter starts with every row unchecked; a list of 3 gives {0:false,
		// 1:false, 2:false}.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public boolean isDelMode() {
		return delMode;
	}

	public void setDelMode(boolean delMode) {
		this.delMode = delMode;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not follow a message if rows change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled view carries its
		// holder in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
			holder.isRead = (ImageView) convertView.findViewById(R.id.isread);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMessage sm = list.get(position);
		holder.title.setText(sm.title);
		holder.content.setText(sm.message);
		holder.datetime.setText(sm.date);
		if (GlobalVar.NOT_READ.equals(sm.status)) {
			holder.isRead.setBackgroundResource(R.drawable.message_unread);
		} else {
			// Read rows clear the icon, because a recycled view may still show an unread mark.
			holder.isRead.setBackgroundDrawable(null);
		}
		// Visibility and checked state are set on every bind, because recycled views keep their
		// previous values.
		holder.cb.setVisibility(delMode ? View.VISIBLE : View.GONE);
		Boolean checked = isSelected.get(position);
		// A position with no entry (null) shows unchecked instead of failing on unboxing.
		holder.cb.setChecked(checked != null && checked);
		return convertView;
	}
}
