/*
 * Lets the user reorder rows by dragging a row's handle. A touch down inside a visible
 * R.id.drag_handle starts the drag in onInterceptTouchEvent, so the list takes over the gesture.
 * onTouchEvent then moves the row on each move by calling the adapter's drop, and on up or cancel
 * ends the drag and calls sortList. mDragPos carries the row's current list position across these
 * calls.
 */
package com.rallevia.hremote.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallevia.hremote.R;

/**
 * A list whose rows are dragged by their handle (R.id.drag_handle) to a new place. The dragged row
 * moves along with the finger; the adapter, a SimpleDragSortCursorAdapter, keeps the new order.
 */
public class DragSortListView extends ListView {

	/** Told when a drag ends. */
	public interface DragDoneListener {
		public void sortList();
	}

	public interface RemoveListener {
		public void remove(int which);
	}

	public interface FlingRightListener {
		public void edit(int which);
	}

	private boolean mDragEnabled = false;
	private boolean mDragHandleVisible = false;
	private DragDoneListener mDragDoneListener;
	/** List position the dragged row has now, INVALID_POSITION while nothing is dragged. */
	private int mDragPos = INVALID_POSITION;
	/**
	 * X of the touch down, reused for every move, so the row lookup follows only vertical motion.
	 */
	private int mDragX;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	/**
	 * Shows or hides the rows' drag handles; a hidden handle starts no drag.
	 */
	public void setDragHandleVisible(boolean visible) {
		mDragHandleVisible = visible;
		// Redraws the rows so the adapter's getView sets each handle's visibility to match.
		invalidateViews();
	}

	public boolean isDragHandleVisible() {
		return mDragHandleVisible;
	}

	public void setDragDownListener(DragDoneListener listener) {
		mDragDoneListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture from the children, and the following events go to
		// onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, the list scrolls and clicks as usual.
		if (mDragPos == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragTo((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared before sortList so the listener sees the drag as over; the new order is
			// already in the adapter by then.
			mDragPos = INVALID_POSITION;
			if (mDragDoneListener != null)
				mDragDoneListener.sortList();
			break;
		}
		// Every event of a drag is consumed, so the list does not scroll during it.
		return true;
	}

	/**
	 * Starts a drag when (x, y) falls on the visible handle of a row.
	 */
	private boolean startDrag(int x, int y) {
		if (!mDragEnabled || !mDragHandleVisible || !(getAdapter() instanceof SimpleDragSortCursorAdapter))
			return false;
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return false;
		// pointToPosition returned a visible position, so subtracting the first visible position
		// gives the child index.
		View handle = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != VISIBLE)
			return false;
		// The handle's bounds in its own coordinates are moved into the list's, so they can be
		// compared with the touch point.
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, rect);
		if (!rect.contains(x, y))
			return false;
		mDragPos = position;
		mDragX = x;
		// Keeps parent views from taking the gesture while the row is dragged.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	/**
	 * Moves the dragged row to the row under y; above or below the rows it goes to the first or last
	 * shown.
	 */
	private void dragTo(int y) {
		int position = pointToPosition(mDragX, y);
		if (position == INVALID_POSITION) {
			if (getChildCount() == 0)
				return;
			// A finger above the first child maps to the first visible position; one below the
			// rows or in a gap maps to the last visible.
			position = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		ListAdapter adapter = getAdapter();
		// The count check keeps drop within the adapter's order. Dragging from row 2 onto row 5
		// calls drop(2, 5), and mDragPos becomes 5.
		if (position != mDragPos && position < adapter.getCount()) {
			((SimpleDragSortCursorAdapter) adapter).drop(mDragPos, position);
			mDragPos = position;
		}
	}
}
