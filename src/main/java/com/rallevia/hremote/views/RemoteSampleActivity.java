/*
 * Base for the paged remote screens: it holds the fragment adapter, view pager and page indicator
 * that subclasses set up, and it reports resume and pause to Umeng analytics when
 * GlobalVar.useUmeng is on.
 */
package com.rallevia.hremote.views;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.views.fragment.RemoteFragmentAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;

public abstract class RemoteSampleActivity extends FragmentActivity {
	public RemoteFragmentAdapter mAdapter;
	public ViewPager mPager;
	public PageIndicator mIndicator;
	
	@Override
    public void onResume() {
       super.onResume();
       if(GlobalVar.useUmeng) MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
       super.onPause();
       if(GlobalVar.useUmeng) MobclickAgent.onPause(this);
    }
}
