/*
 * Lets the suggestion list filter at any text length and opens it on gaining focus, so an empty
 * box lists every entry.
 */
package com.rallevia.hremote.views.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Model search box: offers the whole list as soon as it gets the focus, before anything is typed,
 * and narrows it as the user types.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		// The base class filters only once the text reaches its threshold; always returning true
		// lets empty and one-letter text filter too.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Filtering needs an adapter, so a view gaining focus before one is set does nothing here.
		if (focused && getAdapter() != null) {
			performFiltering(getText(), 0);
		}
	}
}
