/*
 * Keeps mOrder, a list that maps each list position to a cursor row, and reads every row through
 * it. Dragging and removing change only that list and never the cursor. The order starts as 0..n-1
 * in the constructor and again whenever a cursor is swapped in, so a swap discards any reorder or
 * removals.
 */
package com.rallevia.hremote.dslv;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.rallevia.hremote.R;

import java.util.ArrayList;

/**
 * A SimpleCursorAdapter for DragSortListView: rows, items and ids come in the dragged order, and
 * removed rows are left out, while the cursor stays as it was read.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {
	/** The cursor position shown at each list position. */
	private ArrayList<Integer> mOrder = new ArrayList<Integer>();

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		resetOrder(c);
	}

	/** A new cursor starts in its own order. */
	@Override
	public Cursor swapCursor(Cursor c) {
		resetOrder(c);
		// Reset before the super call, so the order already matches the new cursor when the list
		// is notified.
		return super.swapCursor(c);
	}

	private void resetOrder(Cursor c) {
		mOrder.clear();
		// A null cursor leaves the order empty.
		for (int i = 0; c != null && i < c.getCount(); i++)
			mOrder.add(i);
	}

	/**
	 * Moves the row at list position from to list position to.
	 */
	public void drop(int from, int to) {
		if (from != to) {
			// The entry is removed and then inserted, shifting the rows between; [0,1,2,3] with
			// drop(0,2) becomes [1,2,0,3].
			mOrder.add(to, mOrder.remove(from));
			notifyDataSetChanged();
		}
	}

	public void remove(int which) {
		// Removes only the list position: the cursor row stays but is no longer shown, and later
		// list positions shift up by one.
		mOrder.remove(which);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty or missing cursor shows no rows, even if mOrder still has entries.
		return super.getCount() > 0 ? mOrder.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(mOrder.get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(mOrder.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView is given the cursor position, so it binds the cursor row this list
		// position maps to.
		View v = super.getView(mOrder.get(position), convertView, parent);
		View handle = v.findViewById(R.id.drag_handle);
		// Handle visibility is taken from the list on every bind, which is why
		// setDragHandleVisible redraws the rows.
		if (handle != null && parent instanceof DragSortListView)
			handle.setVisibility(((DragSortListView) parent).isDragHandleVisible() ? View.VISIBLE : View.GONE);
		return v;
	}
}
