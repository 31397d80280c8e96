/*
 * Lets the user try each candidate remote code set for one device type and brand on a single test
 * panel, then saves the chosen set as a new user remote. onCreate reads did, bid and input_switch
 * (plus rid or uid) from the intent. init loads the matching Remoteinfo rows into remoteList and
 * wires the change button, and normalinit then builds the panel fragment and hands it the first
 * set. The change button moves the 1-based curCount forward, wrapping back to 1, and rebuilds
 * userremotelist on a worker thread. Confirm writes a Userremote row, plus an Airstatus row for
 * did 2, and opens the main panel screen.
 */
package com.rallevia.hremote.views;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Airstatus;
import com.rallevia.hremote.data.sql.model.Brand;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Operator;
import com.rallevia.hremote.data.sql.model.Remoteinfo;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.util.UserRemoteList;
import com.rallevia.hremote.views.fragment.RemoteFragmentAdapter;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.rallevia.hremote.views.fragment.RemotePannelFragment;
import com.rallevia.hremote.views.view.TipView;
import com.rallevia.hremotelib.AirRemoteStatus;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 遥控面板 配码 Activity
 */
public class RemotePannelPairActivity extends RemoteSampleActivity {
	/**
	 * Device type: the code branches on 1, 2, 3 and 5, and types 3 and 5 key their code sets by
	 * rid rather than cgid.
	 */
	private int did = 0;
	private int bid = 0;
	private int rid = 0;
    private int uid = 0;
	/**
	 * A value of 2 means the screen was opened from a model search with one rid, so the search
	 * button is hidden and only that rid is loaded.
	 */
	private int input_switch = 0;
    /**
     * Index into fragments and the pager's children; only one fragment is ever added, so it stays
     * 0.
     */
    private int CurrentItem = 0;
    private TextView tilte_text;
	private UserRemoteList userremotelist = null;
	private ArrayList<Fragment> fragments;
	private RemotePannelFragment currentFragment;
	private Button btn_know;
	private Button change_btn;
    private Button confirm_btn;
    private Button confirm_btn1;
	private int smallpanelID = 0;
	private int totalPairCount = 0;
	/**
	 * 1-based position in remoteList, kept in 1..totalPairCount, so the current set is
	 * remoteList.get(curCount - 1).
	 */
	private int curCount = 1;
	private List remoteList;
	private static final int isMulticode = 1;
	private static final int issimplecode = 0;
	private static final int PAIR_INFO = 3;
	/**
	 * Filled in stages: init sets name and icon, and confirm adds rid, rtype, did and tvid before
	 * the row is inserted.
	 */
	private Userremote needModifyRemote = new Userremote();
    /**
     * Set on the first confirm so repeated taps cannot insert the row twice.
     */
    private boolean PressSave=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_pannel_pair);
        // A screenPORTRAIT of 0 switches the screen to reverse portrait.
        if(ContextWrap.getSettings().screenPORTRAIT == 0){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
     	}
        MyActivityManager mActManager = MyActivityManager.getInstance();
        // Registration in the shared list lets a later save in this class finish the device list
        // and search screens.
        mActManager.activityList.add(this);
        input_switch = getIntent().getIntExtra( "input_switch", 0);
        did = getIntent().getIntExtra( "did", 0);
        bid = getIntent().getIntExtra("bid", 0);
        if(input_switch == 2){
        	findViewById(R.id.search).setVisibility(View.GONE);
        	rid = getIntent().getIntExtra("rid", 0);
        }else{
        	uid = getIntent().getIntExtra("uid", 0);
        	if(GlobalVar.SEARCH_SWITCH) findViewById(R.id.search).setVisibility(View.VISIBLE);
        }
        normalinit();
        // First pairing (or first after an update) shows the pairing tip over the panel.
        if (isFirstStart()) {
        	addTipView();
        }

    }

    /**
     * Must run after init, because it reads remoteList.get(0); it needs at least one matching row.
     */
    private void normalinit(){
    	init();
		Remoteinfo Curremote = (Remoteinfo) remoteList.get(0);
		// For types 3 and 5 or a searched rid, the set is opened by rid with type 0; otherwise it
		// is opened by cgid with type 1.
		if (did == 3 || did == 5 || input_switch == 2) {
			userremotelist = new UserRemoteList(Curremote.rid, 0);
		} else {
			userremotelist = new UserRemoteList(Curremote.cgid, 1);
		}
		fragments = new ArrayList<Fragment>();
		// Picks the panel layout by device type, with brand 5 televisions getting the TCLTV
		// layout; only did 1, 2, 3 and 5 add a fragment.
		switch (did) {
		case 1:
			if (bid == 5) {
				fragments.add(RemotePannelFragment.newInstance("TCLTV"));
			} else {
				fragments.add(RemotePannelFragment.newInstance("TV"));
			}
			break;
		case 2:
			fragments.add(RemotePannelFragment.newInstance("AC"));
			break;
		case 3:
			if(bid==8000827||bid==8000828){
				fragments.add(RemotePannelFragment.newInstance("BESTVPAIRBOX"));
			}else{
				fragments.add(RemotePannelFragment.newInstance("PAIRBOX"));
			}
			break;
		case 5:
			fragments.add(RemotePannelFragment.newInstance("DSLR"));   //相机
			break;
		}
		mAdapter = new RemoteFragmentAdapter(
				getSupportFragmentManager(), fragments);
		mAdapter.setCount(fragments.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mAdapter);
		currentFragment = (RemotePannelFragment) fragments.get(CurrentItem);
		// The first code set goes to the panel before sending is enabled, so keys never fire
		// without a remote.
		currentFragment.setRemote(userremotelist.getRemote( 0));
		currentFragment.setSendkeyenable(true);
    }


    private void init() {
        tilte_text = (TextView) findViewById(R.id.title);
        smallpanelID = uid;
        PressSave=false;

		curCount = 1;
		change_btn = (Button) findViewById(R.id.btn_change);
		confirm_btn=(Button) findViewById(R.id.confirm);
		confirm_btn1=(Button) findViewById(R.id.confirm1);
		List namelist;
		// The device name and icon give the base title; below, a brand name is prefixed, or for
		// did 3 an operator name replaces it.
		namelist=SqlHelper.readFromDb(Device.class,"did=?",new String[]{String.valueOf(did)},null,"did asc");
		if(namelist!=null && namelist.size()>0){
			needModifyRemote.name=((Device)namelist.get(0)).name;
			needModifyRemote.icon=((Device)namelist.get(0)).icon;
		}
		if (did == 3 || did == 5) {
			if(did==3){
				namelist=SqlHelper.readFromDb(Operator.class, "bid=?", new String[]{String.valueOf(bid)}, null, "bid asc");
				if(namelist!=null && namelist.size()>0){
					needModifyRemote.name=((Operator)namelist.get(0)).operators;
				}
				remoteList = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?",
						new String[]{String.valueOf(did), String.valueOf(bid)}, "bid", "bid asc");
			}else if(did==5){
				namelist=SqlHelper.readFromDb(Brand.class,"bid=?",new String[]{String.valueOf(bid)},null,"bid asc");
				if(namelist!=null && namelist.size()>0){
					needModifyRemote.name=((Brand)namelist.get(0)).name+needModifyRemote.name;
				}
				remoteList = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=?",
						new String[]{String.valueOf(did), String.valueOf(bid)}, "bid", "bid asc");
			}
		} else {
			namelist=SqlHelper.readFromDb(Brand.class,"bid=?",new String[]{String.valueOf(bid)},null,"bid asc");
			if(namelist!=null && namelist.size()>0){
				needModifyRemote.name=((Brand)namelist.get(0)).name+needModifyRemote.name;
			}
			// Only groups with a cgid above 100 count as candidates, taken in ascending cgid
			// order.
			if(input_switch!=2) remoteList = SqlHelper.readFromDb(Remoteinfo.class, "did=? and bid=? and cgid>100",
					new String[]{String.valueOf(did), String.valueOf(bid)}, "cgid", "cgid asc");
			else remoteList = SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[]{String.valueOf(rid)}, null, "rid asc");
		}
		// With fewer than two sets there is nothing to switch to, so change and confirm are hidden
		// and only confirm1 is shown.
		totalPairCount = remoteList.size();
		if (totalPairCount < 2){
			change_btn.setVisibility(View.GONE);
			confirm_btn.setVisibility(View.GONE);
			confirm_btn1.setVisibility(View.VISIBLE);
		}
		// For example, a brand name plus a device name at the first of five sets shows as the
		// combined name followed by (1/5).
		setTitleText(curCount, totalPairCount);

		change_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Sending stays disabled until the worker thread has installed the new set, so
                // taps in that window are ignored.
                if(currentFragment.getSendkeyenable()){
					change_btn.setEnabled(false);
				    String info = null;
					String showinfo = getString(R.string.lastcode);
					// With 3 sets, taps go 1 → 2 → 3 (which also queues the last-code toast) → 1.
					if (curCount < totalPairCount) {
						curCount++;
						if (curCount == totalPairCount) {
							info = getString(R.string.lastcode);
						}
					} else {
						curCount = 1;
					}
					currentFragment.setSendkeyenable(false);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
                            // The old list is released before a new one replaces it; curCount has
                            // already been advanced on the UI thread.
                            if (userremotelist.getRemoteSize() > 0) {
                                userremotelist.releaseall();
                            }
							Remoteinfo Curremote = (Remoteinfo) remoteList.get(curCount - 1);
							if (did == 3 || did == 5) {
								userremotelist = new UserRemoteList(Curremote.rid, 0);
							} else {
								userremotelist = new UserRemoteList(Curremote.cgid, 1);
							}
                            MultiRemote userremote=userremotelist.getRemote(0);
							currentFragment.setRemote(userremote);
                            Log.i("setRemote", "!!!!!!!");
                            currentFragment.setSendkeyenable(true);
						}
					});
					t.start();
					setTitleText(curCount, totalPairCount);
					Animation animation = AnimationUtils.loadAnimation(RemotePannelPairActivity.this,
							R.anim.trans_come_to_left);
					// Air-conditioner panels use a fixed 500 ms slide.
					if (currentFragment.mContent.equals("AC")) {
						animation.setDuration(500);
					}
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The button comes back only when the slide ends, so switches cannot
							// overlap; AC panels then refresh their status display from the new
							// set.
							change_btn.setEnabled(true);
							if (currentFragment.mContent.equals("AC")) {
								currentFragment.setACStatus();
							}
						}
					});
					mPager.getChildAt(CurrentItem).startAnimation(animation);
					// info is set only on reaching the last set, and the toast waits 500 ms so it
					// shows during the slide.
					if (info != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RemotePannelPairActivity.this, showinfo, Toast.LENGTH_SHORT).show();
							}
						}, 500);
					}
				}
			}
		});
    }
    
    private void setButtonText(int cur, int total){
    	change_btn.setText(getString(R.string.pair_change) + "(" + cur + "/" + total + ")");
    }
    private void setTitleText(int cur, int total){
    	String title;
    	// Types 3 and 5 show the plain name with no position counter.
    	if (did != 3 && did != 5) {
    		title = needModifyRemote.name + "(" + cur + "/" + total + ")";
    	} else {
    		title = needModifyRemote.name;
    	}
    	// Titles longer than 7 characters drop to text size 18 so they fit.
    	if(title.length() > 7){
    		tilte_text.setTextSize(18);
    	}
    	tilte_text.setText(title);
    }
   
    /**
     * Every branch falls through to finish() at the end, so any handled click also closes this
     * screen.
     */
    public void onClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
            	// Back plays a 500 ms slide held by fillAfter, and the screen is then finished.
            	Animation animation = AnimationUtils.loadAnimation(RemotePannelPairActivity.this,
    					R.anim.trans_come_to_left);
    			animation.setDuration(500);
    			animation.setFillAfter(true);
    			animation.setAnimationListener(new Animation.AnimationListener() {
    				@Override
    				public void onAnimationStart(Animation animation) {
    				}

    				@Override
    				public void onAnimationRepeat(Animation animation) {
    				}

    				@Override
    				public void onAnimationEnd(Animation animation) {
    				}
    			});
    			mPager.getChildAt(CurrentItem).startAnimation(animation);
                break;
//          配码
            case R.id.confirm:
            case R.id.confirm1:
        		if(!PressSave){
        			PressSave=true;
        			ActivityCutoverHelper helper;
        			// Before Honeycomb the fragment-based main screen is opened instead of
        			// RemotePannelMainActivity.
        			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
        				helper = new ActivityCutoverHelper(RemotePannelPairActivity.this, RemoteMainFragmentActivity.class);
        			}else{
        				helper = new ActivityCutoverHelper(RemotePannelPairActivity.this, RemotePannelMainActivity.class);
        			}
        			ProgressBar progbar = (ProgressBar) findViewById(R.id.progressBar1);
        			progbar.setVisibility(View.VISIBLE);
        					Remoteinfo remoteinfo = (Remoteinfo) remoteList.get(curCount-1);
        	                // Uses the same rid-or-cgid choice as normalinit, so the saved rid is
        	                // the one that was tested.
        	                if (did == 3 || did == 5 || input_switch==2 ) {
        	                	needModifyRemote.rid = remoteinfo.rid;// 保存和对码的rid相同。
        	    	            needModifyRemote.rtype = 0;
        	                } else {
        	                	needModifyRemote.rid = remoteinfo.cgid;// 保存和对码的rid相同。
        	    	            needModifyRemote.rtype = 1;
        	                }
        	                needModifyRemote.did=did;
        					needModifyRemote.tvid=0;
        					List list=new ArrayList();
        					list.add(needModifyRemote);
        					Userremote	adduserremote = null;
        		        	try {
        		        		// After the insert, all rows are read back in ascending _id order,
        		        		// and the last row is taken as the new remote.
        		        		SqlHelper.insertToDb(list);
        		        		list=SqlHelper.readFromDb(Userremote.class, null, null, null, "_id ASC");
        		    			if (list != null && list.size() > 0) {
        							List updateaddList=new ArrayList();
        		    				for(int i=0;i<list.size();i++){
        		    					adduserremote =(Userremote) list.get(i);
        		    					// The row whose _id equals the incoming uid gets tvid
        		    					// pointing at the new row; for example, with uid 4 and a
        		    					// new _id of 9, row 4 gets tvid 9.
        		    					if(adduserremote._id==uid){
        		    						adduserremote.tvid = ((Userremote)list.get(list.size()-1))._id;
        		    		    			updateaddList.add(adduserremote);
        		    					}
        		    				}
        	    					// After the loop, adduserremote holds the last row, the new
        	    					// one, so its sort is set to its own _id and that id is passed
        	    					// on.
        	    					adduserremote.sort = adduserremote._id;
        	    					helper.putExtraData("_id", adduserremote._id);
        		    				updateaddList.add(adduserremote);
        		    				SqlHelper.updateDb(updateaddList);
        		    				// For air conditioners, the panel's current power, mode,
        		    				// swing, speed and temperature are stored against the new
        		    				// remote's id.
        		    				if(did==2){
        		    					List airlist=new ArrayList();
        		    					AirRemoteStatus status=userremotelist.getRemote(0).getAirStatus();
        		    					Airstatus airstatus=new Airstatus();
        		    					airstatus.onoff=status.powerStatus;
        		    					airstatus.mode=status.airMode;
        		    					airstatus.direction=status.swingPosition;
        		    					airstatus.speed=status.windySpeed;
        		    					airstatus.swing= status.airSwing;
        		    					airstatus.temperature=status.airTemperature;
        		    					airstatus.uid=adduserremote._id;
        		    					airlist.add(airstatus);
        		    					SqlHelper.insertToDb(airlist);
        		    				}
        		    			}
        		    			MyActivityManager mActManager = MyActivityManager.getInstance();
        		                // Closes the device list and model search screens that led here,
        		                // so going back does not return to them.
        		                for(int i=0;i<mActManager.activityList.size();i++){
        		                	if (mActManager.activityList.get(i).getClass().getSimpleName().equals("RemoteDeviceListActivity"))
        							{
        		                		mActManager.activityList.get(i).finish();
        							}
        		                	if (mActManager.activityList.get(i).getClass().getSimpleName().equals("RemoteSearchList"))
        		                	{
        		                		mActManager.activityList.get(i).finish();
        		                	}
        		                }
        		    			// Sends one analytics event per device type, tagged with the saved
        		    			// name.
        		    			if(GlobalVar.useUmeng){
				        			HashMap<String, String> map=new HashMap<String, String>(); 
				        			map.put("remotebrand ", needModifyRemote.name);
				        			if(did==1){	
				        				MobclickAgent.onEvent(this, "addtv", map);
				        			}else if(did==2){
				        				MobclickAgent.onEvent(this, "addac", map);
				        			}else if(did==3){
				        				MobclickAgent.onEvent(this, "addbox", map);
				        			}else if(did==5){
				        				MobclickAgent.onEvent(this, "addcdslr", map);
				        			}
				        		}
        		    		} catch (Exception e) {
        		    				e.printStackTrace();
        		    		}
        		        	
        				Toast.makeText(RemotePannelPairActivity.this,R.string.hasSave, Toast.LENGTH_SHORT).show();
        				// The main screen receives issave 1 and the uid this screen was opened
        				// with.
        				helper.putExtraData("whitch", 0);
        				helper.putExtraData("issave", 1);
        				helper.putExtraData("uid", uid);
    					helper.startActivityWithoutAnimate();
        		}
            	break;
            case R.id.search:
            	// Opens model search for the same device and brand when the search feature is on.
            	if(GlobalVar.SEARCH_SWITCH){
            		ActivityCutoverHelper ahelper = new ActivityCutoverHelper(this, RemoteSearchList.class);
    				ahelper.putExtraData("bid", bid);
    				ahelper.putExtraData("did", did);
    				ahelper.startActivityWithoutAnimate();
            	}
            	break;
        }
        finish();
    }


    /**
     * Lays a full-screen tip image of type PAIR_INFO over the root layout, sized to the display.
     */
    private void addTipView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Display display = getWindowManager().getDefaultDisplay();

		params.topMargin = 0;

		TipView tv = new TipView(this);
		tv.addImageView(display.getWidth(), display.getHeight(), PAIR_INFO);
		
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		rootLayout.addView(tv, params);
	}
	
	/**
	 * Returns true when pair_count is still 0 or the stored version differs from the running one,
	 * and then increments pair_count. The version is written on every call. For example: a first
	 * run gives count 0, true, count 1; a later run on the same version gives false; a run after
	 * an update gives true, count 2.
	 */
	private boolean isFirstStart() {
		boolean isFirst = false;
		SharedPreferences preferences = getSharedPreferences("isFirstStart",
				MODE_PRIVATE);

		SharedPreferences.Editor ed = preferences.edit();
		int curCount = preferences.getInt("pair_count", 0);
		
		String preVersion = preferences.getString("version", "");
		String curVersion = getVersion();
		if ((curCount == 0 || (!preVersion.equals(curVersion)))) {
			isFirst = true;
			curCount++;
			
			ed.putInt("pair_count", curCount);
		}

		ed.putString("version", curVersion);

		ed.commit();
		return isFirst;
	}
    
	/**
	 * Returns the installed versionName, or "" if it cannot be read.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
    
	@Override
	protected void onDestroy() {
		// Releases the code set still held by the panel when the screen goes away.
		if (userremotelist.getRemoteSize() > 0) {
			userremotelist.releaseall();
		}
		super.onDestroy();
	}
	
	@Override
    public void onPause() {
       super.onPause();
       if(GlobalVar.useUmeng) MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume() {
       super.onResume();
       if(GlobalVar.useUmeng) MobclickAgent.onResume(this);
    }

}
