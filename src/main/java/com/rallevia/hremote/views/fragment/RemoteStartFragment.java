/*
 * Shows one page with a picture or, when its content is "END", a start button that opens
 * RemoteMainFragmentActivity. newInstance puts a label and a drawable id in fields.
 * onSaveInstanceState writes both to the bundle and onCreate reads them back, so they survive
 * recreation. onCreateView builds a vertical pager whose single page, made by the inner adapter,
 * shows the drawable unless the label is "END". It shows the button and its background only in
 * that case. Both places read mContent, so it must be set before the view is built.
 */
package com.rallevia.hremote.views.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.views.verticalviewpager.PagerAdapter;
import com.rallevia.hremote.views.verticalviewpager.VerticalViewPager;

public class RemoteStartFragment extends Fragment {

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; the resid entry is read only when
	 * the content key is present.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_RESID = "TestFragment:Resid";
	/**
	 * Compared case-insensitively with "END" to choose between the start page and a picture page.
	 */
	public String mContent;
	/*垂直滑动获取图片的演示*/
	private VerticalViewPager mViewPager;
	private Button btn_start;
	private ImageView btn_bg;
	/**
	 * Drawable id used as the pager page's background on pages whose content is not "END".
	 */
	private int resid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screenPORTRAIT setting of 0 forces reverse portrait; any other value leaves the
		// activity's orientation as it is.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		// Restores the page's content and picture after recreation. Without them, the "END"
		// check in onCreateView would lose its input and the page its picture.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			resid = savedInstanceState.getInt(KEY_RESID);
		}

	}
	
	/**
	 * Content and resid are set as plain fields, not as arguments. Both go through the saved-state
	 * bundle.
	 */
	public static RemoteStartFragment newInstance(String content,int resid) {
		RemoteStartFragment fragment = new RemoteStartFragment();
		fragment.mContent = content;
		fragment.resid = resid;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup thisView = (ViewGroup) inflater.inflate(R.layout.remote_start, container, false);
		mViewPager = (VerticalViewPager) thisView.findViewById(R.id.verticalviewpager);
		btn_start = (Button) thisView.findViewById(R.id.btn_start);
		btn_bg = (ImageView) thisView.findViewById(R.id.img_bg);
		
		mViewPager.setAdapter(new BasePagerAdapter());
		
		// toUpperCase makes the match case-insensitive: "end" becomes "END" and shows the button,
		// while "page1" hides it.
		if (mContent.toUpperCase().equals("END")){
			btn_start.setVisibility(View.VISIBLE);
			btn_bg.setVisibility(View.VISIBLE);
		}
		else {
			btn_start.setVisibility(View.INVISIBLE);
			btn_bg.setVisibility(View.INVISIBLE);
		}		
		
		btn_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(
						getActivity(), RemoteMainFragmentActivity.class);
				cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
				// Sends the integer extra "updatecheck" with value 1, using the TRANS_LEFT_RIGHT
				// transition.
				cutoverHelper.putExtraData("updatecheck", 1);
				cutoverHelper.startActivity();
			}
		});
		
		thisView.invalidate();
		return thisView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_RESID, resid);
	}
	
	/**
	 * Supplies the pager's single page; isViewFromObject compares by identity because
	 * instantiateItem returns the page view itself as the key.
	 */
	private class BasePagerAdapter extends PagerAdapter {
				
		private static final String TAG = "BasePagerAdapter";
		
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG,"instantiateItem:"+position);
			// Inflates through the host activity, so this needs the fragment to be attached.
			ViewGroup pageView = (ViewGroup) ((LayoutInflater) getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.
							remote_start_pic, container, false);
			ImageView img_bg = (ImageView) pageView.findViewById(R.id.img_bg);
			// On the END page the page's own picture is hidden, which leaves the fragment's btn_bg
			// image, made visible in onCreateView, as the background.
			if (!mContent.toUpperCase().equals("END"))
				img_bg.setBackgroundResource(resid);
			else
				img_bg.setVisibility(View.INVISIBLE);
			
			container.addView(pageView);
			return pageView;
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d(TAG,"destroyItem:"+position);
			container.removeView((View) object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE: pages are always recreated
			return -2;
		}
	}
	
	/**
	 * Shows an info dialog; the positive button has no listener, so a tap just closes it.
	 */
	private void showdialog(){
		AlertDialog alert = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.info)
				.setMessage(R.string.audio_info)
				.setPositiveButton(R.string.confirm, null).create();
		alert.show();
	}

	
}
