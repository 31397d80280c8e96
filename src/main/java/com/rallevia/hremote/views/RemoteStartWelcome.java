/*
 * Builds the guide from three RemoteStartFragment pages and shows them in a ViewPager with a
 * CirclePageIndicator. mAdapter, mPager and mIndicator are not declared here; they come from
 * RemoteSampleActivity and are set in onCreate.
 */
package com.rallevia.hremote.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.rallevia.hremote.R;
import com.rallevia.hremote.views.fragment.RemoteFragmentAdapter;
import com.rallevia.hremote.views.fragment.RemoteStartFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 开机向导: 首次启动时由RemoteStartActivity打开. 最后一页("END")上的开始按钮进入主界面.
 */
public class RemoteStartWelcome extends RemoteSampleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the findViewById calls below.
		setContentView(R.layout.remote_start_welcome);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(RemoteStartFragment.newInstance("PAGE1", R.drawable.guide_page1));
		fragments.add(RemoteStartFragment.newInstance("PAGE2", R.drawable.guide_page2));
		fragments.add(RemoteStartFragment.newInstance("END", R.drawable.guide_end));

		mAdapter = new RemoteFragmentAdapter(getSupportFragmentManager(), fragments);
		// Shows all three pages; a smaller count would hide the last ones, such as the END page.
		mAdapter.setCount(fragments.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}
}
