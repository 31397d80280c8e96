/*
 * Holds a panel's layout data and its buttons, and keeps the button list sorted by drawing order
 * so that later buttons are drawn over earlier ones.
 */
package com.rallevia.hremote.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Pannel {
	public String backageground;

	public ArrayList<PButton> buttons = new ArrayList<PButton>();
	public String name;
	public int pages;
	public int rows;
	public int cols;

	/**
	 * Adopts the given list itself rather than a copy, and sorts it in place, so the caller's list
	 * is reordered too.
	 */
	public void addButton(ArrayList<PButton> buttons) {
		OrderComparator oc = new OrderComparator();
		this.buttons = buttons;
		Collections.sort(buttons, oc);
	}

	public void sortButtons() {
		this.addButton(this.buttons);
	}

	public class OrderComparator implements Comparator<Object> {
		public int compare(Object obj1, Object obj2) {
			PButton b1 = (PButton) obj1;
			PButton b2 = (PButton) obj2;
			// Subtraction yields ascending z_order. For example, z_order -1 against 2 gives -3, so
			// the first button comes first.
			return b1.z_order - b2.z_order;
		}
	}

}
