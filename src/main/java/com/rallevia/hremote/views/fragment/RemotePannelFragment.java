/*
 * Shows one device's on-screen remote control as pages in a VerticalViewPager and sends the code
 * of each pressed key through a MultiRemote. The newInstance factories choose a panel name, from a
 * device number or a given string, and onCreateView matches that name to a TV, box, AC or DSLR
 * pager adapter, which inflates the pages and wires their buttons. A tap is handled by keysend,
 * the DSLR listener or the AC listener: each looks up a hex key code, stores it in keyValue and
 * starts sendthread unless one is already running (sendStatus). sendthread repeats the key while
 * longclickflag stays set, and it only calls processKey while sendkeyenable is true. The AC
 * adapter also keeps an Airstatus that it loads from the database by uid or reads from the remote,
 * pushes back to the remote once per loaded remote, and shows in three text views.
 */
package com.rallevia.hremote.views.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Airstatus;
import com.rallevia.hremote.test.KeyCode;
import com.rallevia.hremote.util.Utils;
import com.rallevia.hremote.views.verticalviewpager.PagerAdapter;
import com.rallevia.hremote.views.verticalviewpager.VerticalViewPager;
import com.rallevia.hremote.views.view.SmallPanel;
import com.rallevia.hremotelib.AirRemoteStatus;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Of the values set by the factories, only mContent is saved and restored across recreation; did,
 * uid and remote live only in this instance.
 */
public class RemotePannelFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores mContent and onCreate reads it back.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * Device number given to the factories, which map 1, 2, 3 and 5 to panel names; for any other
     * number the switch leaves mContent as it was.
     */
    private int did;
    /**
     * Panel name that onCreateView compares with equals, so it must be set before the view is
     * built; a name matching no branch leaves the pager without an adapter.
     */
    public String mContent;
    /**
     * Remote that receives key codes and AC status; ACstatusNext does nothing with it while it is
     * null.
     */
    private MultiRemote remote;
    /**
     * True from the moment a send thread is started until that thread finishes its loop; taps
     * arriving in between only overwrite keyValue instead of starting a second thread.
     */
    private boolean sendStatus = false;
    /**
     * Last key code parsed from a tapped button; sendthread reads it again on every pass, so a
     * running loop sends whatever was stored last.
     */
    private short keyValue = 0;
    /**
     * Request types for ACstatusNext: GET_STATUS copies the remote's status into airstatus,
     * SET_STATUS copies airstatus into the remote, DEF_STATUS (and any other value) fills
     * airstatus with fixed defaults.
     */
    private static final int GET_STATUS = 1;
    private static final int SET_STATUS = 2;
    private static final int DEF_STATUS = 3;
    /**
     * Starts true and is set true again by setRemote; the AC adapter clears it after pushing a
     * stored status to the remote.
     */
    private boolean setStatus=true;
    /**
     * Starts false, so no key reaches processKey until the host calls setSendkeyenable(true).
     */
    private boolean sendkeyenable = false;
    private boolean AudioState=false;
    /**
     * Id of the saved remote; a value above 0 turns on reading and writing the AC status rows with
     * this uid, and it is handed to SmallPanel on the box panel.
     */
    private int uid;
	/**
	 * Set by the long-click listener and cleared on touch up or cancel; while true, sendthread
	 * keeps looping and resending keyValue.
	 */
	private boolean longclickflag = false;
    
    /**
     * Gate that sendthread reads on every pass; while it is false a tap still vibrates and starts
     * the thread, but nothing is passed to processKey.
     */
    public void setSendkeyenable(boolean st){
    	sendkeyenable = st;
    };
    
	public boolean getSendkeyenable(){
		return sendkeyenable;
	};

	/**
	 * Marks a key send in progress; the AC listener ignores taps while it is true, and the send
	 * thread clears it after its loop.
	 */
	private boolean isPress = false;
	
	public void setuid(int id) {
		uid= id;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screenPORTRAIT setting of 0 turns the host activity to reverse portrait; any other
        // value leaves its orientation alone.
        if  (ContextWrap.getSettings().screenPORTRAIT== 0) {
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        // After recreation the fragment is built without a factory, so mContent is taken from the
        // saved state when present.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * Sets only the panel name; did and uid stay 0 and remote stays null until setuid and
     * setRemote are called.
     */
    public static RemotePannelFragment newInstance(String content) {
        RemotePannelFragment fragment = new RemotePannelFragment();
        fragment.mContent = content;
        return fragment;
    }
    
    /**
     * Maps the device number to a panel name and keeps the given remote; for example did 2 gives
     * "AC", while did 4 matches no case and leaves mContent null.
     */
    public static RemotePannelFragment newInstance(int id,int did,MultiRemote remote){
    	RemotePannelFragment fragment= new RemotePannelFragment();
    	fragment.did = did;
    	switch(did){
    	case 1:
    		fragment.mContent="TV";
    		break;
    	case 2:
    		fragment.mContent="AC";
    		break;
    	case 3:
    		fragment.mContent="BOX";
    		break;
    	case 5:
    		fragment.mContent="DSLR";
    		break;
    	}
    	fragment.remote = remote;
    	fragment.uid=id;
        return fragment;
    }
    
    /**
     * Same mapping as the factory above but without a remote, which must later come from setRemote
     * before any key can be sent or AC status read.
     */
    public static RemotePannelFragment newInstance(int id,int did){
    	RemotePannelFragment fragment= new RemotePannelFragment();
    	fragment.did = did;
    	switch(did){
    	case 1:
    		fragment.mContent="TV";
    		break;
    	case 2:
    		fragment.mContent="AC";
    		break;
    	case 3:
    		fragment.mContent="BOX";
    		break;
    	case 5:
    		fragment.mContent="DSLR";
    		break;
    	}
    	fragment.uid=id;
        return fragment;    	
    }
    
    /**
     * With did 1 the flag picks "TCLTV" instead of "TV"; for the other device numbers it has no
     * effect.
     */
    public static RemotePannelFragment newInstance(int id,int did,boolean special){
    	RemotePannelFragment fragment= new RemotePannelFragment();
    	fragment.did = did;
    	switch(did){
    	case 1:
    		if(special)
    			fragment.mContent = "TCLTV";
    		else
    			fragment.mContent="TV";
    		break;
    	case 2:
    		fragment.mContent="AC";
    		break;
    	case 3:
    		fragment.mContent="BOX";
    		break;
    	case 5:
    		fragment.mContent="DSLR";
    		break;
    	}
    	fragment.uid=id;
        return fragment;    	
    }
    
    /**
     * Uses the string as the panel name unchanged, which is the only factory here that can produce
     * "PAIRBOX", "BESTV" or "BESTVPAIRBOX".
     */
    public static RemotePannelFragment newInstance(int id,int did,String special){
    	RemotePannelFragment fragment= new RemotePannelFragment();
    	fragment.did = did;
    	fragment.mContent=special;
    	fragment.uid=id;
        return fragment;    	
    }
    
    public void  setAudioState(boolean flag) {
    	this.AudioState=flag;
    }
    
    public boolean getAudioState() {
    	return this.AudioState;
    }
    
    public void setRemote(MultiRemote remote) {
    	this.remote=remote;
    	// A newly loaded remote starts from its file's state, so setACStatus pushes the stored one again.
    	setStatus=true;
    }
    
    public MultiRemote getRemote() {
    	return remote;
    }
    
    private VerticalViewPager mViewPager;
    private Button btn_pannel_up;
    private Button btn_pannel_down;
    
    /**
     * Shows only the arrows that can move: page 0 hides up, the last page hides down, middle pages
     * show both. The BESTV panels have two pages, so page 1 is already their last; for three-page
     * panels p 2 falls to the final branch, e.g. TV on page 2 shows only up.
     */
    private void setUpDownButton(int p){
    	if(p==0){
			btn_pannel_down.setVisibility(View.VISIBLE);
			btn_pannel_up.setVisibility(View.GONE);
		}else if(p==1){
			// Page 1 is the last page for both BESTV names, since BoxPagerAdapter gives them a
			// count of 2.
			if(mContent.equals("BESTV") || mContent.equals("BESTVPAIRBOX")){
				btn_pannel_down.setVisibility(View.GONE);
				btn_pannel_up.setVisibility(View.VISIBLE);
			}else{
				btn_pannel_down.setVisibility(View.VISIBLE);
				btn_pannel_up.setVisibility(View.VISIBLE);
			}
		}else{
			btn_pannel_down.setVisibility(View.GONE);
			btn_pannel_up.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Set only when the panel is "AC"; for every other panel it stays null and setACStatus does
	 * nothing.
	 */
	ACPagerAdapter acAdapter;
    
    /**
     * Lets the host refresh the AC page, for example after setRemote; it has no effect until
     * onCreateView has created the AC adapter.
     */
    public void setACStatus(){
    	if(acAdapter != null)
    		acAdapter.setACStatus();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        ViewGroup thisView = (ViewGroup) inflater.inflate(R.layout.remote_pannel, container, false);
        
        mViewPager =(VerticalViewPager) thisView.findViewById(R.id.verticalviewpager);
        
        btn_pannel_up = (Button) thisView.findViewById(R.id.btn_pannel_up);
        btn_pannel_down = (Button) thisView.findViewById(R.id.btn_pannel_down);
        
        // Both arrows share one listener, which tells them apart by comparing the view with
        // btn_pannel_down.
        btn_pannel_down.setOnClickListener(upDownListener);
        btn_pannel_up.setOnClickListener(upDownListener);
        
        // Each branch picks an adapter for the panel name; the multi-page panels get an offscreen
        // limit equal to their page count minus one and the page listener that keeps the arrows in
        // step.
        if(mContent.equals("TV")){
        	mViewPager.setAdapter(new TVPagerAdapter());
        	// Sets the arrows for the page the pager reports right after the adapter is set,
        	// before any page change event arrives.
        	setUpDownButton(mViewPager.getCurrentItem());
        	mViewPager.setOffscreenPageLimit(2);
    		mViewPager.setOnPageChangeListener(pagechangelistener);
        }else if(mContent.equals("AC")){
        	// Kept in acAdapter so setACStatus can reach this adapter later.
        	acAdapter = new ACPagerAdapter();
        	mViewPager.setAdapter(acAdapter);
    		// The AC panel has a single page, so neither arrow is shown and no page listener is
    		// added.
    		btn_pannel_down.setVisibility(View.GONE);
    		btn_pannel_up.setVisibility(View.GONE);
        }else if(mContent.equals("BOX")){
        	mViewPager.setAdapter(new BoxPagerAdapter());
        	mViewPager.setOffscreenPageLimit(2);
        	setUpDownButton(mViewPager.getCurrentItem());
        	mViewPager.setOnPageChangeListener(pagechangelistener);
        }
        else if(mContent.equals("PAIRBOX")){
        	BoxPagerAdapter adapter = new BoxPagerAdapter("PAIRBOX");
        	mViewPager.setAdapter(adapter);
        	mViewPager.setOffscreenPageLimit(2);
        	setUpDownButton(mViewPager.getCurrentItem());
        	mViewPager.setOnPageChangeListener(pagechangelistener);
        }else if(mContent.equals("BESTV")){
        	BoxPagerAdapter adapter = new BoxPagerAdapter("BESTV");
        	mViewPager.setAdapter(adapter);
        	mViewPager.setOffscreenPageLimit(1);
        	setUpDownButton(mViewPager.getCurrentItem());
        	mViewPager.setOnPageChangeListener(pagechangelistener);
        }else if(mContent.equals("BESTVPAIRBOX")){
        	BoxPagerAdapter adapter = new BoxPagerAdapter("BESTVPAIRBOX");
        	mViewPager.setAdapter(adapter);
        	mViewPager.setOffscreenPageLimit(1);
        	setUpDownButton(mViewPager.getCurrentItem());
        	mViewPager.setOnPageChangeListener(pagechangelistener);
        }
        else if(mContent.equals("TCLTV")){
        	TVPagerAdapter adapter1 = new TVPagerAdapter("TCLTV");
        	mViewPager.setAdapter(adapter1);
        	setUpDownButton(mViewPager.getCurrentItem());
        	mViewPager.setOffscreenPageLimit(2);
        	mViewPager.setOnPageChangeListener(pagechangelistener);
        }else if(mContent.equals("DSLR")){
        	// Single-page panel; the arrows set by setUpDownButton for page 0 are hidden again
        	// right after, so neither shows.
        	mViewPager.setAdapter(new DSLRPagerAdapter());
        	setUpDownButton(mViewPager.getCurrentItem());
        	btn_pannel_down.setVisibility(View.GONE);
    		btn_pannel_up.setVisibility(View.GONE);
        }
        // Requests a redraw of the freshly built panel.
        thisView.invalidate();
        return thisView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the panel name is saved; onCreate reads it back under KEY_CONTENT.
        outState.putString(KEY_CONTENT, mContent);
    }
    /**
     * Shown instead of sending whenever the audioswitch setting is off; its confirm button only
     * closes it.
     */
    private void showdialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.info)
                .setMessage(R.string.audio_info)
                .setPositiveButton(R.string.confirm, null)
                .create();
        dialog.show();
    }

    /**
     * Moves the pager one page per tap; setUpDownButton hides the arrow that would move past the
     * first or last page.
     */
    private View.OnClickListener upDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == btn_pannel_down)
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
			else
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
		}
	};
	
	/**
	 * Only onPageSelected acts, updating the arrows for the new page; the scroll callbacks are
	 * left empty.
	 */
	public VerticalViewPager.OnPageChangeListener pagechangelistener = new VerticalViewPager.OnPageChangeListener(){       
		 @Override  
		 public void onPageScrollStateChanged(int state) {  
			  
		 }  

		 @Override  
		 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
			  
		 }  

		 @Override  

		 public void onPageSelected(int position) {  
			 setUpDownButton(position);
		 }  

	};
    
    /**
     * One-page adapter for the DSLR panel whose only wired button uses sendDSLRCodeListener.
     */
    private class DSLRPagerAdapter extends PagerAdapter {
        private static final String TAG="DSLRPagerAdapter";
        private Button btn_box_dslr;
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Log.d(TAG,"instantiateItem:"+position);
            // Needs the fragment to be attached, since the inflater comes from getActivity().
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup dslr;
            dslr=(ViewGroup)inflater.inflate(R.layout.dslr,container,false);
            btn_box_dslr=(Button)dslr.findViewById(R.id.btn_dslr_takepicture);
			// Only a click listener is attached, no touchlistener, so this button cannot start the
			// long-press repeat.
			btn_box_dslr.setOnClickListener(sendDSLRCodeListener);
            container.addView(dslr);
            return dslr;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG,"destroyItem:"+position);
            container.removeView((View) object);
        }
        public int getItemPosition(Object object){
            return -2;
        }
		/**
		 * Follows the same path as keysend, except that it vibrates only once a code is found and
		 * never sets or clears isPress.
		 */
		public View.OnClickListener sendDSLRCodeListener = new View.OnClickListener() {
			@Override
            public void onClick(View v) {
 			// With the audioswitch setting off the dialog is shown and no key is sent.
 			if (!ContextWrap.getSettings().audioswitch) {
 				showdialog();
 			} else {
 				String key = KeyCode.getKeyCode(v);
 	         // An empty key code becomes "-1", which parses to -1 and is then skipped by the check
 	         // below.
 	         if (key.equals("")) {
 		            key = "-1";
 		        }
 		        // The code is parsed as hex and cut to 16 bits; "-1" gives -1, which means no key.
 		        short sendcode =(short) Integer.parseInt(key, 16);
 		        if (sendcode != -1) {
 		        	Utils.vibrator();
 		        	keyValue = sendcode;
 		        	// If a thread is already running, only keyValue changes and the thread picks
 		        	// it up on its next pass.
 		        	if(sendStatus==false){
 			        	sendStatus = true;
 			        	Thread t = new Thread(sendthread);
 			        	t.start();
 		        	}

 		        }
 			}
 		}
        };
    }
    
    /**
     * Forwards any click it is attached to straight to keysend, with no analytics event.
     */
    public  View.OnClickListener onClicklistener = new View.OnClickListener() {
	public void onClick(View v) {
		keysend(v);
	}
    };
    
    /**
     * Enables long clicks only while a finger is down, and ends a long-press repeat as soon as the
     * touch ends or is cancelled.
     */
    private View.OnTouchListener touchlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The long-click listener is attached at touch down, so every button wired to
				// touchlistener can start a repeat.
				v.setLongClickable(true);
				v.setOnLongClickListener(longclicklistener);
				break;
			case MotionEvent.ACTION_UP:
				v.setLongClickable(false);
				// Clearing the flag lets the running sendthread leave its loop after its current
				// 200 ms pass.
				longclickflag=false;
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setLongClickable(false);
				longclickflag=false;
				break;
			}
			// Returning false leaves the event to the button, so its normal click listener still
			// fires on a short tap.
			return false;
		}
	};
	
	private View.OnLongClickListener longclicklistener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The flag is set before keysend starts the thread, so the thread's loop condition is
			// already true and it keeps repeating.
			longclickflag = true;
			keysend(v);
			// Returning true consumes the long click, so the button's click listener does not fire
			// again when the finger lifts.
			return true;
		}
	};
    
    /**
     * Shared send path for the TV and box buttons and onClicklistener: checks the audio switch,
     * looks up the view's hex code, stores it in keyValue and starts sendthread when none is
     * running.
     */
    private void keysend(View v){
    	// Set before any check; the dialog branch clears it again at once, otherwise the send
    	// thread clears it when it ends.
    	isPress=true;
         if (!ContextWrap.getSettings().audioswitch) {
             showdialog();
         isPress=false;
         } else {
        	 // Vibrates before the code lookup, so a button without a code still vibrates here.
        	 Utils.vibrator();
             String key = KeyCode.getKeyCode(v);
             if (key.equals("")) {
                 key = "-1";
             }
             // Parses the hex code and truncates it to a short; "-1" gives -1 and is skipped, and
             // so does "FFFF", since 65535 becomes -1 as a short.
             short sendcode =(short) Integer.parseInt(key, 16);
             if (sendcode != -1) {
             	keyValue = sendcode;
             	// Only the first tap starts a thread; later taps while it runs just replace
             	// keyValue.
             	if(sendStatus==false){
 		        	sendStatus = true;
 		        	Thread t = new Thread(sendthread);
 		        	t.start();
             	}
             }
         }
    }
    
    // Sends the current key once, and keeps repeating it while a long press lasts
    Runnable sendthread = new Runnable() {
        @Override
        public void run() {
        	// The body runs at least once, so a plain tap sends once; during a long press it
        	// repeats every 200 ms, about five sends a second.
        	do{
                // The enable flag is read on every pass, so turning it off stops sending even in
                // the middle of a repeat.
                if(getSendkeyenable())
                	remote.processKey(keyValue);
                Log.i("send message", "!!!!!!!!");
                try {
					// The pause also sets the repeat rate; an interruption is printed and the loop
					// goes on.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}while(longclickflag);
                   // Reset after the loop so the next tap can start a new thread and the AC
                   // listener accepts taps again.
                   sendStatus = false;
                   isPress=false;
		};
    };

    /**
     * Pager adapter for the set-top box panels; whichPannel is "" for plain "BOX" and selects the
     * BESTV layouts or the hidden TV button for the other names.
     */
    private class BoxPagerAdapter extends PagerAdapter{
        private static final String TAG="BoxPagerAdapter";
        /**
         * Compared with equals in getCount and instantiateItem, so it starts as "" rather than
         * null.
         */
        private String whichPannel = "";
        /**
         * Created when page 0 is built and released in destroyItem whenever any page is removed.
         */
        private SmallPanel smallpanell;
        public BoxPagerAdapter() {
			super();
		}
		public BoxPagerAdapter(String whichPannel) {
			super();
			this.whichPannel = whichPannel;
		}
		@Override
        public int getCount() {
            // The BESTV names give 2 pages and every other name 3; for example "PAIRBOX" gives 3,
            // so page 2 with box3 is built as well.
            return (whichPannel.equals("BESTVPAIRBOX") || whichPannel.equals("BESTV"))? 2 : 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Log.d(TAG,"instantiateItem:"+position);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup box=null;
            // Page 0 holds power and volume keys, page 1 the digits, and page 2 the navigation
            // keys; the BESTV layouts put navigation on page 0 and have no page 2.
            switch (position){
                case 0:
                	if (whichPannel.equals("BESTV") || whichPannel.equals("BESTVPAIRBOX")) {
						box=(ViewGroup)inflater.inflate(R.layout.bestvbox1,container,false);
						// The button fields are shared between pages, so building a page
						// overwrites references set by another page (ok2, up, down, left, right
						// and back appear on both BESTV page 0 and box page 2); listeners stay on
						// the buttons themselves.
						btn_box_power=(Button)box.findViewById(R.id.btn_box_power);
						btn_box_tv=(Button)box.findViewById(R.id.btn_box_tv);
						btn_box_ok2=(Button)box.findViewById(R.id.btn_box_ok2);	
						btn_box_up=(Button)box.findViewById(R.id.btn_box_up);
						btn_box_down=(Button)box.findViewById(R.id.btn_box_down);
						btn_box_left=(Button)box.findViewById(R.id.btn_box_left);
						btn_box_right=(Button)box.findViewById(R.id.btn_box_right);
						btn_box_back=(Button)box.findViewById(R.id.btn_box_back);
						btn_bestv_home = (Button)box.findViewById(R.id.btn_bestv_home);
						btn_box_voladd=(Button)box.findViewById(R.id.btn_box_voladd);
						btn_box_voldesc=(Button)box.findViewById(R.id.btn_box_voldesc);
						
						btn_box_power.setOnClickListener(sendBoxCodeListener);
						btn_box_tv.setOnClickListener(sendBoxCodeListener);
						btn_box_ok2.setOnClickListener(sendBoxCodeListener);	
						btn_box_up.setOnClickListener(sendBoxCodeListener);
						btn_box_down.setOnClickListener(sendBoxCodeListener);
						btn_box_left.setOnClickListener(sendBoxCodeListener);
						btn_box_right.setOnClickListener(sendBoxCodeListener);
						btn_box_back.setOnClickListener(sendBoxCodeListener);
						btn_bestv_home.setOnClickListener(sendBoxCodeListener);
						
						btn_box_voladd.setOnClickListener(sendBoxCodeListener);
						btn_box_voldesc.setOnClickListener(sendBoxCodeListener);
						
						// touchlistener turns each of these buttons into a long-press repeat key
						// through keysend.
						btn_box_power.setOnTouchListener(touchlistener);
						btn_box_tv.setOnTouchListener(touchlistener);
						btn_box_ok2.setOnTouchListener(touchlistener);	
						btn_box_up.setOnTouchListener(touchlistener);
						btn_box_down.setOnTouchListener(touchlistener);
						btn_box_left.setOnTouchListener(touchlistener);
						btn_box_right.setOnTouchListener(touchlistener);
						btn_box_back.setOnTouchListener(touchlistener);
						btn_bestv_home.setOnTouchListener(touchlistener);
						
						btn_box_voladd.setOnTouchListener(touchlistener);
						btn_box_voldesc.setOnTouchListener(touchlistener);
					} else {
						// In the box1 layout the TV button gets neither sendBoxCodeListener nor
						// touchlistener; only the SmallPanel listener below is attached to it.
						box=(ViewGroup)inflater.inflate(R.layout.box1,container,false);
						btn_box_power=(Button)box.findViewById(R.id.btn_box_power);
						btn_box_tv=(Button)box.findViewById(R.id.btn_box_tv);
						btn_box_mute=(Button)box.findViewById(R.id.btn_box_mute);
						btn_box_voladd=(Button)box.findViewById(R.id.btn_box_voladd);
						btn_box_voldesc=(Button)box.findViewById(R.id.btn_box_voldesc);
						btn_box_chdesc=(Button)box.findViewById(R.id.btn_box_chdesc);
						btn_box_chadd=(Button)box.findViewById(R.id.btn_box_chadd);
						
						btn_box_power.setOnClickListener(sendBoxCodeListener);
						btn_box_mute.setOnClickListener(sendBoxCodeListener);
						btn_box_voladd.setOnClickListener(sendBoxCodeListener);
						btn_box_voldesc.setOnClickListener(sendBoxCodeListener);
						btn_box_chdesc.setOnClickListener(sendBoxCodeListener);
						btn_box_chadd.setOnClickListener(sendBoxCodeListener);
						
						btn_box_power.setOnTouchListener(touchlistener);
						btn_box_mute.setOnTouchListener(touchlistener);
						btn_box_voladd.setOnTouchListener(touchlistener);
						btn_box_voldesc.setOnTouchListener(touchlistener);
						btn_box_chdesc.setOnTouchListener(touchlistener);
						btn_box_chadd.setOnTouchListener(touchlistener);
					}
                    // Built with the remote's uid; its dialog is opened from the TV button.
                    smallpanell= new SmallPanel(getActivity(),uid);
            		// Replaces any click listener set above, so a tap on the TV button opens the
            		// SmallPanel dialog instead of sending a key; in the BESTV layout it still has
            		// touchlistener, so a long press goes to keysend.
            		btn_box_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							smallpanell.showdailog();							
						}
					});
            		// The pairing panels hide the TV button; INVISIBLE keeps its space in the
            		// layout.
            		if(whichPannel.equals("PAIRBOX") || whichPannel.equals("BESTVPAIRBOX")){
						btn_box_tv.setVisibility(View.INVISIBLE);
            		}
                    // The page must be added to the container before it is returned, as
                    // destroyItem later removes the same object.
                    container.addView(box);
                    break;

                case 1:
                	// Page 1 swaps the ok and turn keys of box2 for the star and jing keys of
                	// bestvbox2.
                	if (whichPannel.equals("BESTV") || whichPannel.equals("BESTVPAIRBOX")) {
                		box=(ViewGroup)inflater.inflate(R.layout.bestvbox2,container,false);
                		btn_box_1=(Button)box.findViewById(R.id.btn_box_1);
                        btn_box_2=(Button)box.findViewById(R.id.btn_box_2);
                        btn_box_3=(Button)box.findViewById(R.id.btn_box_3);
                        btn_box_4=(Button)box.findViewById(R.id.btn_box_4);
                        btn_box_5=(Button)box.findViewById(R.id.btn_box_5);
                        btn_box_6=(Button)box.findViewById(R.id.btn_box_6);
                        btn_box_7=(Button)box.findViewById(R.id.btn_box_7);
                        btn_box_8=(Button)box.findViewById(R.id.btn_box_8);
                        btn_box_9=(Button)box.findViewById(R.id.btn_box_9);
                        btn_box_0=(Button)box.findViewById(R.id.btn_box_0);
                        btn_bestv_star = (Button)box.findViewById(R.id.btn_bestv_star);
                        btn_bestv_jing = (Button)box.findViewById(R.id.btn_bestv_jing);
                        
                        btn_box_1.setOnClickListener(sendBoxCodeListener);
                        btn_box_2.setOnClickListener(sendBoxCodeListener);
                        btn_box_3.setOnClickListener(sendBoxCodeListener);
                        btn_box_4.setOnClickListener(sendBoxCodeListener);
                        btn_box_5.setOnClickListener(sendBoxCodeListener);
                        btn_box_6.setOnClickListener(sendBoxCodeListener);
                        btn_box_7.setOnClickListener(sendBoxCodeListener);
                        btn_box_8.setOnClickListener(sendBoxCodeListener);
                        btn_box_9.setOnClickListener(sendBoxCodeListener);
                        btn_box_0.setOnClickListener(sendBoxCodeListener);
                        btn_bestv_star.setOnClickListener(sendBoxCodeListener);
                        btn_bestv_jing.setOnClickListener(sendBoxCodeListener);
                        
                        btn_box_1.setOnTouchListener(touchlistener);
                        btn_box_2.setOnTouchListener(touchlistener);
                        btn_box_3.setOnTouchListener(touchlistener);
                        btn_box_4.setOnTouchListener(touchlistener);
                        btn_box_5.setOnTouchListener(touchlistener);
                        btn_box_6.setOnTouchListener(touchlistener);
                        btn_box_7.setOnTouchListener(touchlistener);
                        btn_box_8.setOnTouchListener(touchlistener);
                        btn_box_9.setOnTouchListener(touchlistener);
                        btn_box_0.setOnTouchListener(touchlistener);
                        btn_bestv_star.setOnTouchListener(touchlistener);
                        btn_bestv_jing.setOnTouchListener(touchlistener);
					} else {
						box=(ViewGroup)inflater.inflate(R.layout.box2,container,false);
                        btn_box_1=(Button)box.findViewById(R.id.btn_box_1);
                        btn_box_2=(Button)box.findViewById(R.id.btn_box_2);
                        btn_box_3=(Button)box.findViewById(R.id.btn_box_3);
                        btn_box_4=(Button)box.findViewById(R.id.btn_box_4);
                        btn_box_5=(Button)box.findViewById(R.id.btn_box_5);
                        btn_box_6=(Button)box.findViewById(R.id.btn_box_6);
                        btn_box_7=(Button)box.findViewById(R.id.btn_box_7);
                        btn_box_8=(Button)box.findViewById(R.id.btn_box_8);
                        btn_box_9=(Button)box.findViewById(R.id.btn_box_9);
                        btn_box_0=(Button)box.findViewById(R.id.btn_box_0);
                        btn_box_ok = (Button)box.findViewById(R.id.btn_box_ok);
                        btn_box_turn = (Button)box.findViewById(R.id.btn_box_turn);
                        
                        btn_box_1.setOnClickListener(sendBoxCodeListener);
                        btn_box_2.setOnClickListener(sendBoxCodeListener);
                        btn_box_3.setOnClickListener(sendBoxCodeListener);
                        btn_box_4.setOnClickListener(sendBoxCodeListener);
                        btn_box_5.setOnClickListener(sendBoxCodeListener);
                        btn_box_6.setOnClickListener(sendBoxCodeListener);
                        btn_box_7.setOnClickListener(sendBoxCodeListener);
                        btn_box_8.setOnClickListener(sendBoxCodeListener);
                        btn_box_9.setOnClickListener(sendBoxCodeListener);
                        btn_box_0.setOnClickListener(sendBoxCodeListener);
                        btn_box_ok.setOnClickListener(sendBoxCodeListener);
                        btn_box_turn.setOnClickListener(sendBoxCodeListener);

                        btn_box_1.setOnTouchListener(touchlistener);
                        btn_box_2.setOnTouchListener(touchlistener);
                        btn_box_3.setOnTouchListener(touchlistener);
                        btn_box_4.setOnTouchListener(touchlistener);
                        btn_box_5.setOnTouchListener(touchlistener);
                        btn_box_6.setOnTouchListener(touchlistener);
                        btn_box_7.setOnTouchListener(touchlistener);
                        btn_box_8.setOnTouchListener(touchlistener);
                        btn_box_9.setOnTouchListener(touchlistener);
                        btn_box_0.setOnTouchListener(touchlistener);
                        btn_box_ok.setOnTouchListener(touchlistener);
                        btn_box_turn.setOnTouchListener(touchlistener);
					}
                    container.addView(box);
                    break;

                case 2:
                    // Only built for three-page panels, since getCount returns 2 for the BESTV
                    // names.
                    box=(ViewGroup)inflater.inflate(R.layout.box3,container,false);
                    btn_box_menu=(Button)box.findViewById(R.id.btn_box_menu);
                    btn_box_ok2=(Button)box.findViewById(R.id.btn_box_ok2);	
                    btn_box_up=(Button)box.findViewById(R.id.btn_box_up);
                    btn_box_down=(Button)box.findViewById(R.id.btn_box_down);
                    btn_box_left=(Button)box.findViewById(R.id.btn_box_left);
                    btn_box_right=(Button)box.findViewById(R.id.btn_box_right);
                    btn_box_out=(Button)box.findViewById(R.id.btn_box_out);
                    btn_box_back=(Button)box.findViewById(R.id.btn_box_back);

                    btn_box_menu.setOnClickListener(sendBoxCodeListener);
                    btn_box_ok2.setOnClickListener(sendBoxCodeListener);	
                    btn_box_up.setOnClickListener(sendBoxCodeListener);
                    btn_box_down.setOnClickListener(sendBoxCodeListener);
                    btn_box_left.setOnClickListener(sendBoxCodeListener);
                    btn_box_right.setOnClickListener(sendBoxCodeListener);
                    btn_box_out.setOnClickListener(sendBoxCodeListener);
                    btn_box_back.setOnClickListener(sendBoxCodeListener);
                    
                    btn_box_menu.setOnTouchListener(touchlistener);
                    btn_box_ok2.setOnTouchListener(touchlistener);	
                    btn_box_up.setOnTouchListener(touchlistener);
                    btn_box_down.setOnTouchListener(touchlistener);
                    btn_box_left.setOnTouchListener(touchlistener);
                    btn_box_right.setOnTouchListener(touchlistener);
                    btn_box_out.setOnTouchListener(touchlistener);
                    btn_box_back.setOnTouchListener(touchlistener);
                    container.addView(box);
                    break;
            }

            // A position outside 0 to 2 matches no case and returns null without adding a view.
            return box;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG,"destroyItem:"+position);
            container.removeView((View) object);
            // Releases the SmallPanel made on page 0 whichever page is being destroyed.
            smallpanell.releaseall();
        }
        public int getItemPosition(Object object){
            return -2;
        }
        /**
         * References to the buttons of the pages built last; they are reassigned on every
         * instantiateItem.
         */
        private Button btn_box_0,btn_box_1,btn_box_2,btn_box_3,btn_box_4,btn_box_5,btn_box_6,btn_box_7,btn_box_8,btn_box_9,btn_box_tv,btn_box_turn;
        private Button btn_box_ok2,btn_box_menu,btn_box_out,btn_box_chdesc,btn_box_voldesc,btn_box_up,btn_box_left,btn_box_down,btn_box_right;
        private Button btn_box_chadd,btn_box_voladd,btn_box_ok,btn_box_mute,btn_box_power;
        private Button btn_bestv_star, btn_bestv_jing;
        private Button btn_box_back, btn_bestv_home;
        public View.OnClickListener sendBoxCodeListener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// With analytics on, each press is logged as a "usebox" event carrying the key
        		// name before keysend runs.
        		if(GlobalVar.useUmeng){
    	    		 HashMap<String,String> map=new HashMap<String,String>();
    	    		 map.put("key", KeyCode.getKeyName(v));
    	    		 MobclickAgent.onEvent(getActivity(), "usebox", map);
    	    	   }
				keysend(v);
        	}
        };
    }

    /**
     * Three-page adapter for TV panels; "TCLTV" differs only on page 2, which uses the tv4 layout,
     * shows back and out and wires a home key.
     */
    private class TVPagerAdapter extends PagerAdapter{
        private static final String TAG="TVPagerAdapter";
        private String whichPannel = "";
        public TVPagerAdapter() {
			super();
		}
        public TVPagerAdapter(String whichPannel) {
            super();
            this.whichPannel = whichPannel;
        }
        @Override
        public int getCount() {
            // Always three pages, power and volume, digits, then navigation, matching the
            // offscreen limit of 2 set in onCreateView.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Log.d(TAG,"instantiateItem:"+position);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup tv=null;
            switch (position){
                case 0:
                    // Page 0 buttons are wired to both the click listener and touchlistener, so
                    // they send on a tap and repeat on a long press.
                    tv=(ViewGroup)inflater.inflate(R.layout.tv1,container,false);
                    btn_tv_power=(Button)tv.findViewById(R.id.btn_tv_power);
                    btn_tv_avtv=(Button)tv.findViewById(R.id.btn_tv_avtv);
                    btn_tv_mute=(Button)tv.findViewById(R.id.btn_tv_mute);
                    btn_tv_voladd=(Button)tv.findViewById(R.id.btn_tv_voladd);
                    btn_tv_voldesc=(Button)tv.findViewById(R.id.btn_tv_voldesc);
                    btn_tv_chdesc=(Button)tv.findViewById(R.id.btn_tv_chdesc);
                    btn_tv_chadd=(Button)tv.findViewById(R.id.btn_tv_chadd);

                    btn_tv_power.setOnClickListener(sendTVCodeListener);
                    btn_tv_avtv.setOnClickListener(sendTVCodeListener);
                    btn_tv_mute.setOnClickListener(sendTVCodeListener);
                    btn_tv_voladd.setOnClickListener(sendTVCodeListener);
                    btn_tv_voldesc.setOnClickListener(sendTVCodeListener);
                    btn_tv_chdesc.setOnClickListener(sendTVCodeListener);
                    btn_tv_chadd.setOnClickListener(sendTVCodeListener);
                    
                    btn_tv_power.setOnTouchListener(touchlistener);
                    btn_tv_avtv.setOnTouchListener(touchlistener);
                    btn_tv_mute.setOnTouchListener(touchlistener);
                    btn_tv_voladd.setOnTouchListener(touchlistener);
                    btn_tv_voldesc.setOnTouchListener(touchlistener);
                    btn_tv_chdesc.setOnTouchListener(touchlistener);
                    btn_tv_chadd.setOnTouchListener(touchlistener);
                    
                    container.addView(tv);
                    break;

                case 1:
                    tv=(ViewGroup)inflater.inflate(R.layout.tv2,container,false);
                	btn_tv_1=(Button)tv.findViewById(R.id.btn_tv_1);
                    btn_tv_2=(Button)tv.findViewById(R.id.btn_tv_2);
                    btn_tv_3=(Button)tv.findViewById(R.id.btn_tv_3);
                    btn_tv_4=(Button)tv.findViewById(R.id.btn_tv_4);
                    btn_tv_5=(Button)tv.findViewById(R.id.btn_tv_5);
                    btn_tv_6=(Button)tv.findViewById(R.id.btn_tv_6);
                    btn_tv_7=(Button)tv.findViewById(R.id.btn_tv_7);
                    btn_tv_8=(Button)tv.findViewById(R.id.btn_tv_8);
                    btn_tv_9=(Button)tv.findViewById(R.id.btn_tv_9);
                    btn_tv_0=(Button)tv.findViewById(R.id.btn_tv_0);
                    btn_tv_clear=(Button)tv.findViewById(R.id.btn_tv_clear);
                    btn_tv_turn=(Button)tv.findViewById(R.id.btn_tv_turn);

                    btn_tv_1.setOnClickListener(sendTVCodeListener);
                    btn_tv_2.setOnClickListener(sendTVCodeListener);
                    btn_tv_3.setOnClickListener(sendTVCodeListener);
                    btn_tv_4.setOnClickListener(sendTVCodeListener);
                    btn_tv_5.setOnClickListener(sendTVCodeListener);
                    btn_tv_6.setOnClickListener(sendTVCodeListener);
                    btn_tv_7.setOnClickListener(sendTVCodeListener);
                    btn_tv_8.setOnClickListener(sendTVCodeListener);
                    btn_tv_9.setOnClickListener(sendTVCodeListener);
                    btn_tv_0.setOnClickListener(sendTVCodeListener);
                    btn_tv_clear.setOnClickListener(sendTVCodeListener);
                    btn_tv_turn.setOnClickListener(sendTVCodeListener);
                    
                    btn_tv_1.setOnTouchListener(touchlistener);
                    btn_tv_2.setOnTouchListener(touchlistener);
                    btn_tv_3.setOnTouchListener(touchlistener);
                    btn_tv_4.setOnTouchListener(touchlistener);
                    btn_tv_5.setOnTouchListener(touchlistener);
                    btn_tv_6.setOnTouchListener(touchlistener);
                    btn_tv_7.setOnTouchListener(touchlistener);
                    btn_tv_8.setOnTouchListener(touchlistener);
                    btn_tv_9.setOnTouchListener(touchlistener);
                    btn_tv_0.setOnTouchListener(touchlistener);
                    btn_tv_clear.setOnTouchListener(touchlistener);
                    btn_tv_turn.setOnTouchListener(touchlistener);
                    
                    container.addView(tv);
                    break;

                case 2:
                    // TCLTV takes the tv4 layout; any other name, including "", takes tv3.
                    if(whichPannel.equals("TCLTV")){
                    	tv=(ViewGroup)inflater.inflate(R.layout.tv4,container,false);
                    }else{
                    	tv=(ViewGroup)inflater.inflate(R.layout.tv3,container,false);
                    }
                    btn_tv_menu=(Button)tv.findViewById(R.id.btn_tv_menu);
                    btn_tv_back=(Button)tv.findViewById(R.id.btn_tv_back);
                    btn_tv_out=(Button)tv.findViewById(R.id.btn_tv_out);
                    btn_tv_ok=(Button)tv.findViewById(R.id.btn_tv_ok);
                    btn_tv_up=(Button)tv.findViewById(R.id.btn_tv_up);
                    btn_tv_down=(Button)tv.findViewById(R.id.btn_tv_down);
                    btn_tv_left=(Button)tv.findViewById(R.id.btn_tv_left);
                    btn_tv_right=(Button)tv.findViewById(R.id.btn_tv_right);

                    btn_tv_menu.setOnClickListener(sendTVCodeListener);
                    btn_tv_back.setOnClickListener(sendTVCodeListener);
                    btn_tv_out.setOnClickListener(sendTVCodeListener);
                    btn_tv_ok.setOnClickListener(sendTVCodeListener);
                    btn_tv_up.setOnClickListener(sendTVCodeListener);
                    btn_tv_down.setOnClickListener(sendTVCodeListener);
                    btn_tv_left.setOnClickListener(sendTVCodeListener);
                    btn_tv_right.setOnClickListener(sendTVCodeListener);
                    
                    btn_tv_menu.setOnTouchListener(touchlistener);
                    btn_tv_back.setOnTouchListener(touchlistener);
                    btn_tv_out.setOnTouchListener(touchlistener);
                    btn_tv_ok.setOnTouchListener(touchlistener);
                    btn_tv_up.setOnTouchListener(touchlistener);
                    btn_tv_down.setOnTouchListener(touchlistener);
                    btn_tv_left.setOnTouchListener(touchlistener);
                    btn_tv_right.setOnTouchListener(touchlistener);
                    // Back and out are shown only for TCLTV; tv3 hides them and its home button is
                    // never looked up or wired.
                    if(whichPannel.equals("TCLTV")){
                    	btn_tv_back.setVisibility(View.VISIBLE);
                    	btn_tv_out.setVisibility(View.VISIBLE);
                    	btn_tv_home = (Button)tv.findViewById(R.id.btn_tv_home);
                    	btn_tv_home.setOnClickListener(sendTVCodeListener);
                    	btn_tv_home.setOnTouchListener(touchlistener);
                    } else {
                    	btn_tv_back.setVisibility(View.INVISIBLE);
                    	btn_tv_out.setVisibility(View.INVISIBLE);
                    }
                    
                    container.addView(tv);
                    break;
            }
            return tv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG,"destroyItem:"+position);
            container.removeView((View) object);
        }
        public int getItemPosition(Object object){
            return -2;
        }
        private Button btn_tv_power,btn_tv_menu,btn_tv_1,btn_tv_2,btn_tv_3,btn_tv_voladd,btn_tv_4,btn_tv_5,btn_tv_6,btn_tv_voldesc,btn_tv_ok;
        private Button btn_tv_7,btn_tv_8,btn_tv_9,btn_tv_back,btn_tv_chadd,btn_tv_clear,btn_tv_0,btn_tv_turn,btn_tv_out,btn_tv_chdesc;
        private Button btn_tv_up,btn_tv_left,btn_tv_mute,btn_tv_avtv,btn_tv_down,btn_tv_right;
        private Button btn_tv_home;
        /**
         * Logs a "usetv" event with the key name when analytics is on, then sends through keysend.
         */
        public View.OnClickListener sendTVCodeListener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(GlobalVar.useUmeng){
    	    		 HashMap<String,String> map=new HashMap<String,String>();
    	    		 map.put("key", KeyCode.getKeyName(v));
    	    		 MobclickAgent.onEvent(getActivity(), "usetv", map);
    	    	   }
    			keysend(v);
        	}
        };
    }
    
    /**
     * Single-page adapter for the air conditioner: seven buttons send keys, three text views show
     * temperature, mode and speed, and airstatus holds the state shared with the remote and the
     * database.
     */
    private class ACPagerAdapter extends PagerAdapter {
        private static final String TAG="ACPagerAdapter";
        /**
         * None of these buttons get touchlistener, so AC keys send once per tap and never repeat
         * on a long press.
         */
        private Button btn_ac_power,btn_ac_wind,btn_ac_autowind,btn_ac_mode,btn_ac_tmpadd,btn_ac_tmpdesc,btn_ac_speed;
        private TextView tv_ac_tmp = null, tv_ac_mode = null, tv_ac_speed = null;
        /**
         * Current AC state; replaced by a database row in setACStatus or filled in place by
         * ACstatusNext.
         */
        private Airstatus airstatus = new Airstatus();

        @Override
        public int getCount() {return 1;}

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Log.d(TAG,"instantiateItem:"+position);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false and added to the container below, once its status
            // text is set.
            ViewGroup ac=(ViewGroup)inflater.inflate(R.layout.ac,container,false);
            btn_ac_power=(Button)ac.findViewById(R.id.btn_ac_power);
            btn_ac_wind=(Button)ac.findViewById(R.id.btn_ac_wind);
            btn_ac_autowind=(Button)ac.findViewById(R.id.btn_ac_autowind);
            btn_ac_mode=(Button)ac.findViewById(R.id.btn_ac_mode);
            btn_ac_tmpadd=(Button)ac.findViewById(R.id.btn_ac_tmpadd);
            btn_ac_tmpdesc=(Button)ac.findViewById(R.id.btn_ac_tmpdesc);
            btn_ac_speed=(Button)ac.findViewById(R.id.btn_ac_speed);
            
            tv_ac_tmp=(TextView)ac.findViewById(R.id.tv_ac_tmp);
            tv_ac_mode=(TextView)ac.findViewById(R.id.tv_ac_mode);
            tv_ac_speed=(TextView)ac.findViewById(R.id.tv_ac_speed);

            btn_ac_power.setOnClickListener(sendACCodeListener);
            btn_ac_wind.setOnClickListener(sendACCodeListener);
            btn_ac_autowind.setOnClickListener(sendACCodeListener);
            btn_ac_mode.setOnClickListener(sendACCodeListener);
            btn_ac_tmpadd.setOnClickListener(sendACCodeListener);
            btn_ac_tmpdesc.setOnClickListener(sendACCodeListener);
            btn_ac_speed.setOnClickListener(sendACCodeListener);
            
            // Filling the status before addView means the page first appears with the stored or
            // remote values.
            setACStatus();
            container.addView(ac);
            return ac;
        }
        
        /**
         * Picks the status to show: a saved database row for this uid when one exists, otherwise
         * the remote's current status. For uid 0 no database read happens and only the remote's
         * status is used, if a remote is set.
         */
        public void setACStatus(){
           List<Airstatus> acstatus = null;
           // Database rows are only read for a saved remote; acstatus stays null otherwise.
           if(uid > 0)
               acstatus = SqlHelper.readFromDb(Airstatus.class,"uid=?",new String[]{String.valueOf(uid)},null,null);
           // Only the first matching row is used; with no row the remote's status is read into
           // airstatus instead.
           if((acstatus != null) && (acstatus.size() > 0))
        	   airstatus = acstatus.get(0);
           else
        	   ACstatusNext(GET_STATUS, (short)-1);
           // Shows the chosen status even if the remote was null and airstatus kept its previous
           // values.
           updateinfo(airstatus);
           // setStatus is set by setRemote and cleared here, so this happens once per loaded remote
           // and only for a saved remote (uid > 0). The loaded status is pushed to the remote and
           // then read back, so the remote and the display start from the same state.
           if((setStatus == true) && (uid > 0) && (remote != null)) {
        	   ACstatusNext(SET_STATUS, (short)-1);
        	   setStatus = false;
        	   ACstatusNext(GET_STATUS, (short)-1);
           }
       }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG,"destroyItem:"+position);
            container.removeView((View) object);
        }
        public int getItemPosition(Object object){
            return -2;
        }
        /**
         * AC keys add two things to the keysend path: a "useac" analytics event and a status step
         * before sending, so the display moves to the state this key leads to.
         */
        public View.OnClickListener sendACCodeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Blocks a new AC tap until the previous one is done; the dialog, a key with no code
            	// and the send thread are what clear isPress.
            	if(isPress == false){
            		isPress=true;
            	if (!ContextWrap.getSettings().audioswitch) {
                    showdialog();
                    isPress=false;
                }else {
                	Utils.vibrator();
                    // The key code is looked up before logging so the event and the send refer to
                    // the same button.
                    String key = KeyCode.getKeyCode(v);
                    if(GlobalVar.useUmeng){
        	    		 HashMap<String,String> map=new HashMap<String,String>();
        	    		 map.put("key", KeyCode.getKeyName(v));
        	    		 MobclickAgent.onEvent(getActivity(), "useac", map);
        	    	   }
                    if(key.equals("")){
                        key="-1";
                    }
                    // Same hex parse as keysend; an empty code becomes -1, nothing is sent and
                    // isPress is cleared in the else branch.
                    short sendcode = (short)Integer.parseInt(key,16);
                    if(sendcode!=-1){
                    	keyValue = sendcode;
                    	if(sendStatus==false){
                        sendStatus = true;
                        // Asks the remote for the state after this key, then shows it and saves it
                        // for uid > 0, before the thread sends the key itself.
                        ACstatusNext(GET_STATUS,keyValue);
                        Thread t = new Thread(sendthread);
                        t.start();
                    	}
                    }else
                    	isPress=false;
                }
            	}
            }
        };

       /**
        * Maps the remote's mode and speed words to localized strings; an unknown word is returned
        * unchanged, e.g. "cold" becomes R.string.cold while "turbo" stays "turbo".
        */
       private String showmode(String mode){
    	   String cnMode = mode;
    	   if(mode.equals("auto"))
    		   cnMode = getString(R.string.auto);
    	   else if(mode.equals("cold"))
    		   cnMode = getString(R.string.cold);
    	   else if(mode.equals("dry"))
    		   cnMode = getString(R.string.dry);
    	   else if(mode.equals("fan"))
    		   cnMode = getString(R.string.fan);
    	   else if(mode.equals("warm"))
    		   cnMode = getString(R.string.warm);
    	   else if(mode.equals("high"))
    		   cnMode = getString(R.string.high);
    	   else if(mode.equals("middle"))
    		   cnMode = getString(R.string.middle);
    	   else if(mode.equals("low"))
    		   cnMode = getString(R.string.low);
    	   return cnMode;
       }

       /**
        * Writes the shown text into a new Airstatus so the stored status keeps the raw words that
        * are later pushed to the remote and saved.
        */
       private final void updateinfo(Airstatus status){
       	Airstatus showinfo = new Airstatus();
       	if (status != null) {
           	// Power null or "off" blanks all three views with a single space; any other power
           	// value shows temperature, mode and speed.
           	if(status.onoff != null && !status.onoff.equals("off")){
           		showinfo.temperature = status.temperature;
           		showinfo.mode = showmode(status.mode);
           		showinfo.speed = showmode(status.speed);
           	}else{
           		showinfo.temperature = " ";
           		showinfo.mode = " ";
           		showinfo.speed = " ";
           	}
    		// Needs the text views from instantiateItem; a null status leaves the current text
    		// untouched.
    		tv_ac_tmp.setText(showinfo.temperature);
    		tv_ac_mode.setText(showinfo.mode);
    		tv_ac_speed.setText(showinfo.speed);
       	}
       }

       /**
        * Saves the status row for its uid: update when a row with that uid exists, insert
        * otherwise; a status with uid 0 or less is not saved.
        */
       final void updateDBAirstatus(Airstatus status) {
       	if (status.uid > 0) {
       		List<Airstatus> airList = new ArrayList<>();
       		airList.add(status);
           	try {
                List<Airstatus>remoteList = SqlHelper.readFromDb(Airstatus.class, "uid=?"
                    , new String[]{String.valueOf(status.uid)}, null,null);
                // An existing row is detected by reading it first, so one uid keeps a single row
                // through repeated saves.
                if ((remoteList != null) && (remoteList.size() > 0)) {
                    SqlHelper.updateDb(airList);
                } else {
                    SqlHelper.insertToDb(airList);
                }
       		} catch (Exception e) {
       			// Database errors are printed and swallowed, so a failed save leaves the shown
       			// status as it is.
       			e.printStackTrace();
       		}
       	}
       }

       /**
        * Moves status between the remote and airstatus. keyVal -1 means the remote's current
        * status, any other value the status the remote reports for that key; a null remote or a
        * null status from it makes the call do nothing.
        */
       final void ACstatusNext(int type, short keyVal){
    	   if(remote != null){
        		  AirRemoteStatus acstatus;
        		  if(keyVal == -1)
        			  acstatus = remote.getAirStatus();
        		  else
        			  acstatus = remote.getAirNextStatusMulti(keyVal);
                  if(acstatus != null){
                      switch (type){
                      	  case GET_STATUS:
                      		// GET writes into the existing airstatus object, then shows it, and
                      		// saves it when uid is above 0.
                      		airstatus.uid = uid;
                      		airstatus.onoff = acstatus.powerStatus;
                      		airstatus.temperature = acstatus.airTemperature;
                      		airstatus.mode = acstatus.airMode;
                      		airstatus.swing = acstatus.airSwing; 
                      		airstatus.speed = acstatus.windySpeed;
                      		airstatus.direction = acstatus.swingPosition;
                      		updateinfo(airstatus);
                      		if(uid > 0)
                      		    updateDBAirstatus(airstatus);
                      		break;
                      	  // SET changes only the status object obtained above and hands it back
                      	  // with setAirStatus; nothing is shown or saved here.
                      	  case SET_STATUS:
                      		acstatus.powerStatus = airstatus.onoff;
                      		acstatus.airTemperature = airstatus.temperature;
                      		acstatus.airMode = airstatus.mode;
                      		acstatus.airSwing = airstatus.swing;
                      		acstatus.windySpeed = airstatus.speed;
                      		acstatus.swingPosition = airstatus.direction;
                      		remote.setAirStatus(acstatus);
                      		break;
                      	  // Defaults are written into airstatus only; they are neither shown nor
                      	  // saved, nor sent to the remote, until a later call does so.
                      	  case DEF_STATUS:
                      	  default:
                      		airstatus.uid = uid;
                      		airstatus.onoff = "off";
                      		airstatus.temperature = "25";
                      		airstatus.mode = "cold";
                      		airstatus.swing = "auto"; 
                      		airstatus.speed = "auto";
                      		airstatus.direction = "auto";
                      		break;
                      }
                  }
        	  }
       }
    }
}
