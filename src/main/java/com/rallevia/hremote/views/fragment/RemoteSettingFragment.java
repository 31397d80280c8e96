/*
 * Settings page that stores the vibration and library auto-update toggles through
 * ContextWrap.updateSetting and cycles the screen orientation setting through 0, 1 and 2. It also
 * starts a manual library update. updateAtOnce calls newdata.sendCodeVersion and disables the
 * sliding menu. A worker thread polls newdata.gethavefinish() every 500 ms, then posts FINISH to
 * mHandler, which updates the version text, shows the result and re-enables sliding. The back view
 * opens the menu only while gethavefinish() is true.
 */
package com.rallevia.hremote.views.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rallevia.hremote.R;
import com.rallevia.hremote.control.RotationStatus;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.Settings;
import com.rallevia.hremote.data.UpdateData;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.util.Utils;
import com.rallevia.hremote.views.BaseActivity;
import com.rallevia.hremote.views.MyActivityManager;
import com.rallevia.hremotelib.MultiRemote;

public class RemoteSettingFragment extends BaseFragment{

	private ViewGroup thisView;
	/**
	 * Reset to false in init. The first shake_on change after that saves the setting without
	 * vibrating, and every later change also vibrates.
	 */
	private boolean switchshake =false; 
	/** 更新升级库的button */
	private Button btn_updatelib;
	private TextView updatetime;
	/**
	 * START and FINISH are the message codes mHandler handles.
	 */
	private static final int START = 1;	
	private static final int FINISH = 2;
	private UpdateData newdata;
	private ProgressBar progressBar1;
	 /**
	  * Shared by the toggle buttons and dispatched by view id; each case writes one setting, and
	  * any exception is printed and ignored.
	  */
	 private final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		 				
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	
	            switch (buttonView.getId()) {
	                case R.id.shake_on:
	                
	                	try {
	            			ContextWrap.updateSetting("vibrator_on", isChecked);
	            			if(switchshake)Utils.vibrator();
	            			switchshake = true;
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	                    break;
	                case R.id.update_on:
	                    
	                	try {
	            			ContextWrap.updateSetting("auto_updateLib", isChecked);
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	                    
	                    break;
	                case R.id.track_on:
	                	try {
	                		// Checked maps to 1 and unchecked to 0; updatePanelActivity then
	                		// applies the stored value and closes open panel screens.
	                		int remoteSingleType = isChecked ? 1 : 0;
	                		ContextWrap.updateSetting("remoteSingleType", remoteSingleType);
	                		updatePanelActivity();
	                		Log.i("remoteSingleType", String.valueOf(ContextWrap.getSettings().remoteSingleType));
	                		} catch (Exception e) {
                			e.printStackTrace();
	                		}            		        
	                    break;
	            }
	        }
	    };  
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored 0 makes the host request reverse portrait each time this fragment is created.
        if(ContextWrap.getSettings().screenPORTRAIT==0)// 强制为反向竖屏显示
		{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = (ViewGroup)inflater.inflate(R.layout.fragment_remote_setting, container,false);
        init();
        return thisView;
    }
    
    
    private void init(){  
    	
    	View backView=thisView.findViewById(R.id.back);
    	// menuButton, from BaseFragment, is the same view as backView; setMenuButton(true) is
    	// applied when unread messages exist.
    	menuButton=(ImageView)thisView.findViewById(R.id.back);
    	if(SystemMessage.getNotReadMessage()>0)
    		setMenuButton(true);
    	backView.setOnClickListener(new View.OnClickListener() { 
    			
            @Override
            public void onClick(View v) {
            	// newdata is assigned later in init, before any click can arrive. The menu toggles
            	// only while gethavefinish() is true, the same condition the update thread waits
            	// for.
            	if(newdata.gethavefinish()){
            		((BaseActivity) getActivity()).toggle();
            	} 
           }
         });
    	switchshake=false;
    	progressBar1=(ProgressBar) thisView.findViewById(R.id.progressBar1);
    	updatetime=(TextView) thisView.findViewById(R.id.updatetime);
	    btn_updatelib=(Button) thisView.findViewById(R.id.btn_updatelib);
	    btn_updatelib.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {            
            	updateAtOnce();
            }
        }); 
	    newdata=new UpdateData(getActivity());
    	ToggleButton shake_onButton = (ToggleButton)thisView.findViewById(R.id.shake_on);
    	ToggleButton track_onButton = (ToggleButton)thisView.findViewById(R.id.track_on);
    	ToggleButton updatelib_onButton = (ToggleButton )thisView.findViewById(R.id.update_on);
    	Button portrait_onButton = (Button )thisView.findViewById(R.id.btn_portrait);
    	final TextView title_portrait=(TextView)thisView.findViewById(R.id.txt_portrait);
    	portrait_onButton.setOnClickListener(new View.OnClickListener (){
    		@Override
    		public void onClick(View v) {
    			// Before changing the orientation: if system auto-rotation is 0, it is set to 1
    			// and rotationstatus 0 is stored, so the main activity's exit path can restore it.
    			int flag=ContextWrap.getSettings().screenPORTRAIT;
    			if(RotationStatus.getRotationStatus(getActivity()) == 0)
    			{
    				RotationStatus.setRotationStatus(getActivity(), 1);
					try {
						ContextWrap.updateSetting("rotationstatus", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    			// The stored value cycles 2→0, 0→1, 1→2; -1 becomes 0.
    			flag++;
    			if(flag>2) flag=0;
    			try {
					ContextWrap.updateSetting("screenPORTRAIT", flag);
				} catch (Exception e) {
					e.printStackTrace();
				}
    			// The value is read back from settings, so if updateSetting failed, the previous
    			// stored value decides the orientation and the label. 0 is reverse, 1 is normal
    			// portrait, anything else is sensor portrait.
    			if(ContextWrap.getSettings().screenPORTRAIT==0)// 强制为反向竖屏显示
        		{
        			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        			title_portrait.setText(R.string.reverse);
        		}
        		else if(ContextWrap.getSettings().screenPORTRAIT==1)
        		{
        			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        			title_portrait.setText(R.string.normal);
        		}
        		else
        		{
        			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        			title_portrait.setText(R.string.autorotate);
        		}
    		}
    	});
    	updatelib_onButton.setOnCheckedChangeListener(listener);
    	shake_onButton.setOnCheckedChangeListener(listener);
        // The track toggle is hidden and gets no listener here.
        track_onButton.setVisibility(View.INVISIBLE);
        
        //获得开关状态
        Settings settings = ContextWrap.getSettings();
        shake_onButton.setChecked(settings.vibrator_on);
        updatelib_onButton.setChecked(settings.auto_updateLib);
        // The label uses the same mapping as the click handler, but no orientation is requested
        // here.
        int flag=ContextWrap.getSettings().screenPORTRAIT;
        if(flag==1)
        	title_portrait.setText(R.string.normal);
        else if(flag==0)
        	title_portrait.setText(R.string.reverse);
        else
        	title_portrait.setText(R.string.autorotate);
        // nowversion and versionlib are shown joined with no separator.
        updatetime.setText(String.valueOf(settings.nowversion)+String.valueOf(settings.versionlib));
    }
    
    /**
     * When GlobalVar.LIB_IS_UPDATING is set, only a toast is shown. The update starts only if
     * settings.copylib_finish is true; otherwise nothing happens.
     */
    public void updateAtOnce()
    {
    	if(GlobalVar.LIB_IS_UPDATING)
		{
    		Toast.makeText(getActivity(), R.string.libUpdateinfo,
					Toast.LENGTH_SHORT).show();
    		return;
		}
		Settings settings = ContextWrap.getSettings();
		if(settings.copylib_finish)
		{
			progressBar1.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(START);
			newdata.sendCodeVersion();
			((BaseActivity) getActivity()).getmHelper().mSlidingMenu.setSlidingEnabled(false);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					int flag=0;
					// Sleeps before each check, so FINISH is sent no sooner than 500 ms after the
					// start. An interrupt is printed and the polling goes on.
					do {
						try {
							Thread.sleep(500);
							flag++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (!newdata.gethavefinish());
					mHandler.sendEmptyMessage(FINISH);							
				}
			}).start();
		}
    }
    
    /**
     * Built when the fragment is created, so its messages are handled on that thread's looper, the
     * UI thread here.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				progressBar1.setVisibility(View.VISIBLE);
				break;
			case FINISH:
				// After an update, only versionlib is shown, while init shows nowversion followed
				// by versionlib. The page may have been left by now: its view's context is the
				// activity it was in.
				int nowversion=ContextWrap.getSettings().versionlib;
				String name = thisView.getContext().getString(R.string.nowversion)+String.valueOf(nowversion);
				updatetime.setText(name);
				// The toast depends on newdata.getupdatesuc(): success shows libinfo, anything
				// else shows updatefail.
				if(newdata.getupdatesuc())
					Toast.makeText(thisView.getContext(), R.string.libinfo,
								Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(thisView.getContext(), R.string.updatefail,
							Toast.LENGTH_SHORT).show();
				// Hides the progress bar and re-enables the sliding menu that updateAtOnce
				// disabled, reached through the view's context cast to BaseActivity.
				progressBar1.setVisibility(View.INVISIBLE);
				((BaseActivity) thisView.getContext()).getmHelper().mSlidingMenu.setSlidingEnabled(true);
				break;
			}
			
		}
	};
	
	/**
	 * Passes the stored remoteSingleType to a new MultiRemote and releases it. Then it finishes
	 * every tracked activity whose simple class name is RemotePanelActivityWithScroller.
	 */
	private void updatePanelActivity()
	{
		int remoteSingleType = ContextWrap.getSettings().remoteSingleType;
		Log.e("remoteSingleType",String.valueOf(remoteSingleType));
		MultiRemote mRemote = new MultiRemote();
		mRemote.SetRemoteSingleType(remoteSingleType);
		mRemote.release();
		
		//关闭面板界面
		MyActivityManager mActManager = MyActivityManager.getInstance();
		for(int i=0;i < mActManager.activityList.size();i++)
		{
    		if(mActManager.activityList.get(i).getClass().getSimpleName().equals("RemotePanelActivityWithScroller"))//面板界面
    		{
    			mActManager.activityList.get(i).finish();
    		}
		}
	}
}
