/*
 * Hands fragments to FragmentPagerAdapter by position, from the list given at construction, and
 * keeps that list as given.
 */
package com.rallevia.hremote.views.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments; setCount says how many of them are shown.
 */
public class RemoteFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private int mCount;

	public RemoteFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		// Starts at the list's size; a count set above it would make getItem throw for the extra
		// positions.
		this.mCount = fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * Does not notify the pager, so RemoteStartWelcome sets it before setAdapter.
	 */
	public void setCount(int count) {
		mCount = count;
	}
}
