/*
 * Shows the user's saved remotes as swipeable panels, one RemotePannelFragment per Userremote row
 * read in sort order, with a page indicator, a title and a gesture button. onCreate builds the
 * pages and opens the page whose row id matches the "_id" extra. Each swipe updates the title and
 * button on the UI thread, then rebuilds the UserRemoteList for the new remote on a worker thread
 * through the synchronized setRemote. That UserRemoteList field is the shared state: the worker
 * replaces it, the gesture button reads it under the same lock, and onDestroy releases it.
 * onResume handles the first-run tip, the entry animation and a jump to the remote passed from the
 * floating window.
 */
package com.rallevia.hremote.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Remoteinfo;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.util.UserRemoteList;
import com.rallevia.hremote.views.fragment.RemoteFragmentAdapter;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.rallevia.hremote.views.fragment.RemotePannelFragment;
import com.rallevia.hremote.views.view.SmallPanel;
import com.rallevia.hremote.views.view.TipView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/** 
 * 标准遥控面板页面容器
 */
public class RemotePannelMainActivity extends RemoteSampleActivity{
	/**
	 * Tip kind handed to TipView when the first-run overlay is built.
	 */
	private final static int PANEL_INFO = 1;
	private TextView txt_title;
	private List remoteList;
	private int did = 0;//从数据库读取出的遥控器类型 
	private  int whitch = 0;
	private RemotePannelFragment currentFragment;
	/**
	 * Index of the shown page; it is written on the UI thread and compared by setRemote on worker
	 * threads, hence volatile.
	 */
	private volatile int CurrentItem = 0;
	private int uid = 0;
	private ArrayList<Fragment> fragments ;
	private UserRemoteList userremotelist = null;
	/**
	 * Read from the "uid" extra; when it is nonzero and issave is 1, onResume turns to the page
	 * whose row id equals it.
	 */
	private int smallpanelID = 0;//从悬浮窗传过来的值
	private int state = 0; 
	/**
	 * A value of 1 makes onResume use smallpanelID; it is reset to 0 once a matching row is found,
	 * so the jump runs only once.
	 */
	private int isSave = 0;

	private Button btn_pannel_gesture;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_pannel_main);
		// A setting of 0 turns the screen to upside-down portrait; other values leave the
		// orientation unchanged here.
		if(ContextWrap.getSettings().screenPORTRAIT==0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		getWindow().getDecorView().setBackgroundColor(0xff000000);
		whitch = getIntent().getIntExtra("whitch",0);
		uid = getIntent().getIntExtra("_id", 0);
		state = getIntent().getIntExtra("_id", 0);
		isSave = getIntent().getIntExtra("issave", 0);
		smallpanelID = getIntent().getIntExtra("uid", 0);
		// Builds the remotes for the requested id before the pages exist; its first remote is
		// given to the opening page below.
		userremotelist = new UserRemoteList(uid);
		remoteList = SqlHelper.readFromDb(Userremote.class,null,null,null,"sort asc");
		btn_pannel_gesture = (Button) findViewById(R.id.btn_pannel_gesture);
		btn_pannel_gesture.setOnClickListener(gestureListener);
		//初始化界面控件
		txt_title = (TextView)findViewById(R.id.title);
		
		//绑定Fragment
		fragments = new ArrayList<Fragment>();
	    if(remoteList!=null){
	    	for(int i=0;i<remoteList.size();i++){
	    		Userremote userremote = (Userremote)remoteList.get(i);
	    		// Finds the opening page: the index of the row whose id equals the "_id" extra, or
	    		// page 0 if none matches.
	    		if(userremote._id == uid)
	    			CurrentItem = i;
	    		Remoteinfo info = null;
	    		// Only device types 1 and 3 look up their Remoteinfo. For rtype 1 the row's rid is
	    		// matched against cgid, for other rtypes against rid, and the first result decides
	    		// the fragment variant.
	    		if(userremote.did == 1 || userremote.did == 3){
		    		List remoteinfolist = null;
		    		if(userremote.rtype==1)
		    			remoteinfolist = SqlHelper.readFromDb(Remoteinfo.class,"cgid=?",new String[]{String.valueOf(userremote.rid)},null,"cgid ASC");
		    		else
		    			remoteinfolist = SqlHelper.readFromDb(Remoteinfo.class,"rid=?",new String[]{String.valueOf(userremote.rid)},null,"rid ASC");
		    		if(remoteinfolist!=null)
		    			info = (Remoteinfo)remoteinfolist.get(0);
	    		}
	    		// Type 1 with bid 5 gets the flagged variant, type 3 with bid 8000827 or 8000828
	    		// gets the BESTV variant, and every other row gets the plain one.
	    		if(info!=null && info.bid == 5 && userremote.did == 1)
	    			fragments.add(RemotePannelFragment.newInstance(userremote._id,userremote.did,true));
	    		else if(info!=null && (info.bid == 8000827 || info.bid == 8000828) && userremote.did == 3)
	    			fragments.add(RemotePannelFragment.newInstance(userremote._id,userremote.did,"BESTV"));
	    		else
	    			fragments.add(RemotePannelFragment.newInstance(userremote._id,userremote.did));
	    	}
	    }
	  
	    //创建Fragment适配器
		mAdapter = new RemoteFragmentAdapter(getSupportFragmentManager(),fragments);
		mAdapter.setCount(fragments.size());
		
		//ViewPager绑定Adapter
	    mPager = (ViewPager)findViewById(R.id.pager);
	    // Keeps two pages on each side alive, so neighbouring panels keep their views across
	    // swipes.
	    mPager.setOffscreenPageLimit(2);
	    mPager.setAdapter(mAdapter);
	    mPager.setCurrentItem(CurrentItem);
	    //CirclePageIndicator绑定ViewPager
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	    mIndicator.setCurrentItem(CurrentItem);
	    mIndicator.setOnPageChangeListener(pageChangeListener);
	    
	    //设置标题
	    Userremote usr=(Userremote)remoteList.get(CurrentItem);
		setTitleName(usr.name);
		setGestureButton();
		// Only the opening page gets a remote and key sending here; the other pages get theirs
		// when they are selected.
		currentFragment = (RemotePannelFragment)fragments.get(CurrentItem);
		currentFragment.setRemote(userremotelist.getRemote(0));
		currentFragment.setSendkeyenable(true);
		
		//类型为2时设置空调状态
		if(((Userremote)remoteList.get(CurrentItem)).did == 2 ){
			currentFragment.setACStatus();
		}
	    MyActivityManager mActManager  = MyActivityManager.getInstance(); 
		// Registers this activity in the shared activity list kept by MyActivityManager.
		mActManager .activityList.add(RemotePannelMainActivity.this);
	}
	
	
	/* 设置标题 */
	public void setTitleName(String name){
		// Example: a 10-character name is set at size 18; names of up to 7 characters leave the
		// current size as it is.
		if(name.length()>7)
			txt_title.setTextSize(18);
		txt_title.setText(name);
	}

	/**
	 * 设置遥控器UID
	 * @param uid 遥控器ID
	 * @param currentItem 当前页码
	 */
	public synchronized void setRemote(int uid,int currentItem){
		// A swipe that a later swipe has overtaken leaves the list to the later one.
		if(currentItem != CurrentItem)
			return;
		// The old remotes are released before the list is rebuilt for the new uid. Only the release
		// is skipped when the current list is empty.
		if(userremotelist.getRemoteSize()>0){
			userremotelist.releaseall();
		}
		userremotelist = new UserRemoteList(uid);
		((RemotePannelFragment)fragments.get(currentItem)).setRemote(userremotelist.getRemote(0));
	}
	
	/*得到标题*/
	public String getTitleName(int page){
		// Reads from the row list loaded by onCreate or refreshed in onResume; the page must be
		// within that list.
		Userremote usr=(Userremote)remoteList.get(page);
		return usr.name;
	}
	/** 设置手势按钮的显示或隐藏 **/
	public void setGestureButton(){
		// Uses the pager's current page rather than the field, and hides the button for panels
		// whose content is AC, DSLR or BESTV.
		RemotePannelFragment currentFragment = (RemotePannelFragment)fragments.get(mPager.getCurrentItem());
		if(currentFragment.mContent.equals("AC") || currentFragment.mContent.equals("DSLR") || currentFragment.mContent.equals("BESTV"))
			btn_pannel_gesture.setVisibility(View.GONE);
		else
			btn_pannel_gesture.setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Returns true without adding items, so no options entries are shown.
		return true;
	}
	
	/**
	 * 标题按钮点击后事件
	 * @param view
	 */
	public void onClicked(View view){
		// Only the back view is handled; it opens the remote selection screen with the TRANS_NO_UP
		// animation.
		switch(view.getId()){
			case R.id.back:
				//跳转到遥控选择页面
				ActivityCutoverHelper helper = new ActivityCutoverHelper(this,RemoteMainFragmentActivity.class);
				helper.setAnimation(ActivityCutoverHelper.TRANS_NO_UP);
				helper.startActivity();
				break;
		}
	}
	
	/** 手势按钮点击事件  **/
	View.OnClickListener gestureListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(RemotePannelMainActivity.this,GestureActivity.class);
			helper.setAnimation(ActivityCutoverHelper.SCALE_TRANSLATE);
			// Waits for a rebuild of the list that is under way.
			synchronized (RemotePannelMainActivity.this) {
				helper.putExtraData("remote", userremotelist.getRemote(0));//获得当前遥控器的userremote对象
			}
			helper.putExtraData("remoteName", getTitleName(mPager.getCurrentItem()));
			// Leaves this panel on the stack beneath the gesture screen; the current remote and
			// the page title are passed as extras.
			helper.startActivityWithoutFinish();
		}
	};
		
	
	
	//界面滑动事件监听
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
	
		@Override
		public void onPageSelected(int position) {
			// Runs first, reading the pager's page before the fields move to the new position.
			setGestureButton();
			Userremote usr=(Userremote)remoteList.get(position);
			setTitleName(usr.name);
			CurrentItem = position;
			uid = usr._id;
			currentFragment = (RemotePannelFragment)fragments.get(position);
			// Key sending stays off on the new page until the worker thread has given it its
			// remote.
			currentFragment.setSendkeyenable(false);
			// The remote rebuild is kept off the UI thread; overlapping threads queue on the
			// activity lock inside setRemote.
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					// This swipe's uid and page are passed, as a fast second swipe changes the fields.
					setRemote(usr._id,position);
					Log.i("setRemote","!!!!!!!");
					// As in onCreate, the air conditioner panel gives its new remote the stored state.
					final RemotePannelFragment fragment = (RemotePannelFragment)fragments.get(position);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.setACStatus();
						}
					});
					// Runs on the worker thread right after posting, without waiting for the
					// posted status call. It also runs when setRemote returned early for an
					// overtaken swipe.
					fragment.setSendkeyenable(true);
				}
				
			});
			t.start();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int scrollState) {
			
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume, paired with the call in onPause.
		if(GlobalVar.useUmeng)
			MobclickAgent.onResume(this);//友盟
        //第一次启动且有多个遥控器时显示提示
		if(isFirstStart()){
			if(remoteList.size() > 1){
				addTipView();
				setUsed();
			}
		}else{
			remoteList = SqlHelper.readFromDb(Userremote.class,null,null,null,"sort asc");
		}

		// The "fromWhere" value chooses the entry animation: "list" slides the content up, while
		// any other value, including a missing key, plays the fast scale on a black background.
		SharedPreferences sp = getSharedPreferences("remotePannel", MODE_PRIVATE);
		String fromWhere = sp.getString("fromWhere", "");//判断是从那个界面跳过来
		if(fromWhere.equals("list")){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_come_to_up);
			getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(animation);
		}
		else{
			getWindow().getDecorView().setBackgroundColor(0xff000000);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_translate_fast);
			getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(animation);
		}
		// Without a saved state, state takes the "_id" value stored in the remotePannel
		// preferences.
		if(isSave != 1){//判断是否保存过本页面
			state = getSharedPreferences("remotePannel", MODE_PRIVATE).getInt("_id", 0);
		}
		else{//保存过
			// Example: issave 1 and uid extra 42 move the indicator to the row whose id is 42. The
			// small panel dialog opens if that row is type 3, and isSave is then cleared.
			if(smallpanelID!=0){
				state = smallpanelID;
				if(remoteList!=null){
					for(int i=0;i<remoteList.size();i++){
						Userremote userremote = (Userremote)remoteList.get(i);
						if(userremote._id == state)
						{   
							CurrentItem = i;
							mIndicator.setCurrentItem(CurrentItem);
							if(userremote.did == 3){
								SmallPanel smallpanell = new SmallPanel(this,state);
								smallpanell.showdailog();
							}
							isSave = 0;
						}
					}
				}
			}
			else{
				state = state;
			}
		}

	}
	
	
	/**
	 * 添加第一次打开时的提示
	 */
	private void addTipView(){
		// The overlay fills the root layout and is given the screen's width and height to lay out
		// its image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		Display display= getWindowManager().getDefaultDisplay();//获取屏幕尺寸
		params.topMargin = 0;
		TipView tv = new TipView(this);
		tv.addImageView(display.getWidth(),display.getHeight(),PANEL_INFO);
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);	
		rootLayout.addView(tv,params);
	}	
	
	//判断版本的第一次启动
	private boolean isFirstStart(){
		// Example: panel_count 0 gives true; panel_count 2 with a stored version equal to the
		// current one gives false; a stored version that differs gives true again after an
		// upgrade.
		boolean flag = false;
		SharedPreferences preferences = getSharedPreferences("isFirstStart",Context.MODE_PRIVATE);
		int count = preferences.getInt("panel_count", 0);
		String version = preferences.getString("version", "");
		String currentVersion = getVersion() ;
		if(count == 0 || !version.equals(currentVersion)){//该版本之前没使用过或是不同的版本
			flag = true;
		}
		return flag;
	}
	
	//设置已使用
	private void setUsed(){
		SharedPreferences preferences = getSharedPreferences("isFirstStart",Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		int count = preferences.getInt("panel_count", 0);
		String currentVersion = getVersion() ;
		preferences.getString("version", "");
		
		// Raises the count and stores the current version, so isFirstStart stays false until the
		// version name changes; commit writes synchronously.
		ed.putInt("panel_count",++count);
		ed.putString("version",currentVersion);
		ed.commit();
	}
	
	/**
	 * 返回apk版本号
	 * @return
	 */
	public String getVersion(){
		// On a lookup failure the trace is printed and the initial value is returned, which
		// isFirstStart and setUsed then treat like any other version name.
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the remotes of the last built list; earlier lists were released in setRemote.
		userremotelist.releaseall();
	}

	/**
	 * 点击物理按键后事件
	 * 点击返回键回到遥控页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the remote selection screen; false is returned for every key, so no
		// key event is reported as consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//跳转到遥控选择页面
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,RemoteMainFragmentActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_NO_UP);
			helper.startActivity();
		}
		return false;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics resume call in onResume.
		if(GlobalVar.useUmeng)
			MobclickAgent.onPause(this);//友盟
	}

}
