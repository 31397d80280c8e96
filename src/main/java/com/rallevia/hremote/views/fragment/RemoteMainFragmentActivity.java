/*
 * Hosts a side menu fragment and one swappable content fragment, and handles the back key, the
 * menu key and the exit path. Menu clicks are wired in onStart and go to startFragment.
 * startFragment swaps the content fragment, tags it with its class name, and has a worker thread
 * post message 0 so that handler calls showContent on the main thread. A receiver registered in
 * onCreate and removed in onDestroy passes unread-message counts to the menu badge, as
 * onMessageSelected does. Pressing back twice within 2000 ms on the list page finishes every
 * tracked activity, restores rotation, stops three services and kills the process.
 */
package com.rallevia.hremote.views.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.rallevia.hremote.R;
import com.rallevia.hremote.control.RotationStatus;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.services.AppStatusService;
import com.rallevia.hremote.services.ListenPhoneStatusService;
import com.rallevia.hremote.services.UpdateManagerService;
import com.rallevia.hremote.util.Utils;
import com.rallevia.hremote.views.BaseActivity;
import com.rallevia.hremote.views.MyActivityManager;
import com.rallevia.hremote.views.view.TipView;
import com.umeng.analytics.MobclickAgent;

public class RemoteMainFragmentActivity extends BaseActivity implements View.OnClickListener, MessageListFragment.OnListSelectedListener {
	/**
	 * Both fragments are created in init, so the receiver, onMessageSelected and onKeyDown can use
	 * them; contentFragment is reassigned by each successful startFragment.
	 */
	RemoteMenuFragment menuFragment=null;
	BaseFragment contentFragment=null;
	MyActivityManager mActManager;
	/**
	 * Class name of the fragment that startFragment last added; needReplace looks the current
	 * content fragment up by this tag.
	 */
	private String curTagString="";
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
	 * the first press on the list page always toasts.
	 */
	private long exitTime = 0;   
	private static final int TIPID=12345;
	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Static, so it outlives this activity instance: the dialog check in init runs at most once
	 * per process.
	 */
	private static boolean checkonce=true;
	/**
	 * Runs showContent on the main thread when startFragment's worker thread sends message 0.
	 */
	private final Handler handler = new Handler(){  
		public void dispatchMessage(android.os.Message msg) { 
			switch (msg.what) { 
	            case 0: 
	            	showContent(); 
	            	
	                break; 
			}
		}
	};
	public RemoteMainFragmentActivity() {
		super(R.string.about);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a stored value of -1 requests an orientation here; the fragments' onCreate handle
		// the value 0 themselves.
		if(ContextWrap.getSettings().screenPORTRAIT==-1)// 强制为竖屏显示
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		mActManager = MyActivityManager.getInstance();
		// Registering here lets the exit path in onKeyDown finish this activity along with the
		// others.
		mActManager.activityList.add(this);
		init();
		myBroadcastReceiver = new MyBroadcastReceiver();
        // 实例化过滤器，并设置要过滤的广播    
        IntentFilter intentFilter = new IntentFilter();    
        // Only GET_MESSAGE broadcasts reach MyBroadcastReceiver, which reads their msgCount extra.
        intentFilter.addAction(GlobalVar.GET_MESSAGE);  
        // 注册广播    
        registerReceiver(myBroadcastReceiver, intentFilter);
	}
	/**
	 * Choosing "never show" stores dobi=1, so checkdobistatus returns false on later launches; the
	 * confirm button only closes the dialog.
	 */
	private void showdalog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.info)
		.setMessage(R.string.isdobi)
		.setPositiveButton(R.string.nevershow,
			new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				setdobistatus(true);
				}
			})
		.setNegativeButton(R.string.confirm,null).create();
		dialog.show();
	}
	
	/**
	 * Puts a new menu fragment and a new list fragment into their frames in one transaction, then
	 * may show the dialog.
	 */
	private void init(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		menuFragment = new RemoteMenuFragment();
		contentFragment = new RemoteListFragment();
		transaction.replace(R.id.menu_frame, menuFragment);
		transaction.replace(R.id.content_frame,contentFragment);
		// commit() only schedules the transaction, so the menu view is looked up later in onStart,
		// not here.
		transaction.commit();
		
		// checkonce is cleared before isSupportDOLBY is asked, so the check runs once per process
		// even when that call returns false.
		if(checkdobistatus()&&checkonce)
		{
			checkonce=false;
			if(Utils.isSupportDOLBY())
				showdalog();
		}
	}

	@Override
	public void onStart() {
		super.onStart();		
		// Any failure while looking up a menu item is caught and printed, and the items after the
		// failing line get no listener.
		try{
		menuFragment.getView().findViewById(R.id.remotelist_menu).setOnClickListener(this);
		menuFragment.getView().findViewById(R.id.setting_menu).setOnClickListener(this);
		menuFragment.getView().findViewById(R.id.about_menu).setOnClickListener(this);
		menuFragment.getView().findViewById(R.id.contact_us).setOnClickListener(this);
		menuFragment.getView().findViewById(R.id.usehelp).setOnClickListener(this);
		menuFragment.getView().findViewById(R.id.feedback_menu).setOnClickListener(this);
		menuFragment.getView().findViewById(R.id.menu_news).setOnClickListener(this);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// Each menu item maps to one content fragment class; other ids do nothing.
		switch (v.getId()) {
			case R.id.remotelist_menu:
				startFragment(RemoteListFragment.class);
				break;
			case R.id.setting_menu:
				startFragment(RemoteSettingFragment.class);
				break;
			case R.id.feedback_menu:
				startFragment(RemoteFeedbackFragment.class);
				break;
			case R.id.contact_us:
				startFragment(RemoteContactUsFragment.class);
				break;
			case R.id.menu_news:
				startFragment(MessageListFragment.class);
				break;
			case R.id.usehelp:
				startFragment(RemoteUseHelpFragment.class);
				break;
			case R.id.about_menu:
				startFragment(RemoteAboutFragment.class);
				break;
		}
		
		
	}
	

	/**
	 * True when no fragment carries curTagString or the one found is of another class; tapping
	 * Settings while Settings is shown gives false.
	 */
	private boolean needReplace(Class<? extends Fragment> newFragClass){
		Fragment fragment=getSupportFragmentManager().findFragmentByTag(curTagString);
		if(fragment==null||!fragment.getClass().equals(newFragClass))
			return true;
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * When the same class is already shown, only showContent runs. Otherwise the fragment is built
	 * through its no-argument constructor and replaces the content frame under its class-name tag.
	 * If construction throws, the error is printed and contentFragment keeps its previous value.
	 */
	private void startFragment(Class<? extends BaseFragment> fragmentClass){
		if(!needReplace(fragmentClass))
			showContent();
		else{
			curTagString=fragmentClass.getName();
			try {
				contentFragment=fragmentClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame,contentFragment,curTagString);
			ft.commit();
			// Instead of calling showContent directly, the call is deferred: the thread sleeps
			// about 10 ms, then sends message 0 to handler, which runs it on the main thread.
			new Thread(){
				public void run() {
					try { 
						
						sleep(10); 
						
					} catch (InterruptedException e) { 
						
						e.printStackTrace(); 
						
					} 
					handler.sendEmptyMessage(0);
				}
	
			}.start();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back on any other page returns to the list. On the list, a first press at t=10000 shows
		// a toast and sets exitTime. A press at 11500 (1500 ≤ 2000) exits. A press at 12500 shows
		// the toast again and resets exitTime.
		if(keyCode==KeyEvent.KEYCODE_BACK)//监听到后退
		{
			// The page is identified by simple class name only, so any other class counts as "not
			// the main page".
			String className=contentFragment.getClass().getSimpleName();
			if(!className.equals("RemoteListFragment"))//当前不是主界面，返回主界面
			{
				startFragment(RemoteListFragment.class);
			}else//主界面
			{
				if ((System.currentTimeMillis() - exitTime) <= 2000) 
				{
					// Before shutdown the list fragment gets updatesqlsort(true).
					if(className.equals("RemoteListFragment"))
					{
						RemoteListFragment rf=(RemoteListFragment) contentFragment;
						rf.updatesqlsort(true);
					}
					// Finishes every non-null activity in the shared list, including this one.
					for(int i=0;i < mActManager.activityList.size();i++)
					{
						if(mActManager.activityList.get(i)!=null)
							mActManager.activityList.get(i).finish();
					}					
					
					// A stored 0 means the settings page switched system auto-rotation from 0 to
					// 1. Here the system value goes back to 0, and the setting is marked 1 so it
					// is not restored twice.
					if(ContextWrap.getSettings().rotationstatus==0)//如果在远程中改变了系统的屏幕自动旋转
					{
						RotationStatus.setRotationStatus(this, 0);
						try {
							ContextWrap.updateSetting("rotationstatus", 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//关闭后台service
					stopService( new Intent(this, UpdateManagerService.class) );
					stopService( new Intent(this, ListenPhoneStatusService.class) );
					stopService( new Intent(this, AppStatusService.class) );
					Log.e("stop:", "all the Service...");
										
					// Audio mode is reset to MODE_NORMAL before killProcess ends this process;
					// nothing after killProcess runs.
					AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.onemoretoexit, Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				}
			}
			return true;
		}else if(keyCode ==KeyEvent.KEYCODE_MENU)//监听到菜单键
		{
			// The menu key calls BaseActivity's toggle and consumes the event.
			toggle();
			return true;
		}
		else//其他键
			return super.onKeyDown(keyCode, event);
	}

/**
 * Lays a TipView over the whole window, filling the parent, with its image sized from the default
 * display's width and height.
 */
private void addTipView(){
		
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		Display display = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高    
		flp.topMargin = 0; 
		
		TipView tv = new TipView(this);
		
		tv.addImageView(display.getWidth(),display.getHeight());
		addContentView(tv, flp);
	}

	/**
	 * True while the int "dobi" in the private preferences file "isFirstStart" is 0 or absent;
	 * nothing is written here.
	 */
	private boolean checkdobistatus(){
		SharedPreferences preferences = getSharedPreferences("isFirstStart",Context.MODE_PRIVATE);  
		SharedPreferences.Editor ed=preferences.edit();
		boolean flag = false;  
		
		int dobi = preferences.getInt("dobi", 0);    
		
		if(dobi == 0)flag=true;  //check the dobi status
		
		return flag;
	}
	/**
	 * Writes 1 for true and 0 for false; commit() writes synchronously, so the next
	 * checkdobistatus sees the new value.
	 */
	private void setdobistatus(boolean flag){
		SharedPreferences preferences = getSharedPreferences("isFirstStart",Context.MODE_PRIVATE);  
		SharedPreferences.Editor ed=preferences.edit();
		if(flag)
			ed.putInt("dobi", 1);
		else
			ed.putInt("dobi", 0);
		ed.commit();
		
	}
	/**
	 * Returns true when "count" is 0 or the stored "version" differs from getVersion(), and then
	 * increments count. The current version is always stored. Example: stored "1.0", current "1.1"
	 * gives true; a second call gives false, because count is now above 0 and the versions match.
	 */
	private boolean isFirstStart(){  
		boolean flag = false;  
		SharedPreferences preferences = getSharedPreferences("isFirstStart",Context.MODE_PRIVATE);  
		SharedPreferences.Editor ed=preferences.edit();
		
		int count = preferences.getInt("count", 0);  
		String version = preferences.getString("version", "");  
		String currentVersion = this.getVersion();  
		if(count == 0 || !version.equals(currentVersion))  
		{  
			count++;
			ed.putInt("count", count);
			flag = true;  
		}
		ed.putString("version",currentVersion);
		ed.commit();
		return flag;  
	} 
	
	/**
	 * Returns the package's versionName, or "" when any exception is thrown.
	 */
	public String getVersion() {
		String version="";  
		try {  
			PackageManager pm = getPackageManager();  
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);  
			version = info.versionName;  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return version;
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics pause and resume calls are made only when GlobalVar.useUmeng is set.
        if(GlobalVar.useUmeng)   MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(GlobalVar.useUmeng)   MobclickAgent.onResume(this);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		//解除注册    
        unregisterReceiver(myBroadcastReceiver);
	}
    
	
    /**
     * Shows the broadcast's msgCount on the menu badge and turns the content fragment's menu
     * button on whatever the count is.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{  
          
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	
          menuFragment.setNewCount((intent.getExtras().getInt("msgCount")));
          contentFragment.setMenuButton(true);
        }  
          
    } 
    
    @Override
    public void onMessageSelected(int count){
    	menuFragment.setNewCount(count);
    	if(count>0)
    		contentFragment.setMenuButton(true);
    	else
    		contentFragment.setMenuButton(false);
    }
}
