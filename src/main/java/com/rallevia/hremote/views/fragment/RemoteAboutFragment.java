/*
 * Shows the app's version and an update button that starts an update check and reports the result.
 * A click hands the check to UpdateManager, shows a progress bar and locks the sliding menu. A
 * background thread then polls the manager until the check finishes and posts message 2 to the
 * handler. The handler hides the bar, shows a failure toast when needed and unlocks the menu. The
 * polling thread and the handler share the checkfail flag.
 */
package com.rallevia.hremote.views.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.UpdateManager;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.views.BaseActivity;

public class RemoteAboutFragment extends BaseFragment implements
		View.OnClickListener {
	private String versionInfoString = "";
	private ViewGroup thisView;
	private Intent intent;
	/**
	 * Static, so it outlives any one fragment instance. Each onCreateView replaces it with a
	 * manager bound to the current activity.
	 */
	private static UpdateManager mUpdateManager = null;
	/**
	 * Set while the update click branch runs, and cleared as soon as the polling thread has been
	 * started.
	 */
	private boolean updateflag = false;
	private Button update_btn = null;
	private ProgressBar progbar;
	/**
	 * Written by the polling thread from the manager's success flag. The handler reads it and
	 * clears it on message 2.
	 */
	private boolean checkfail = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Messages sent from the polling thread are therefore handled on that thread, not on the
	 * poller.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 shows the progress bar. Message 2 hides it and re-enables the menu sliding
			// that the click turned off.
			case 1:
				progbar.setVisibility(View.VISIBLE);
				break;
			case 2:
				// The page may have been left by now: its view's context is the activity it was in.
				progbar.setVisibility(View.INVISIBLE);
				// Shows the failure toast once per failed check, then clears the flag for the next
				// check.
				if (checkfail) {
					Toast.makeText(thisView.getContext(), R.string.checkfail,
							Toast.LENGTH_SHORT).show();
					checkfail = false;
				}
				((BaseActivity) thisView.getContext()).getmHelper().mSlidingMenu
						.setSlidingEnabled(true);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = (ViewGroup) inflater.inflate(
				R.layout.fragment_remote_about, container, false);

		TextView versioninfo = (TextView) thisView
				.findViewById(R.id.versino_info);
		// Each view creation builds a fresh manager and reads the version text from it.
		mUpdateManager = new UpdateManager(getActivity());
		versionInfoString = mUpdateManager.getVersion();
		versioninfo.setText(versionInfoString);

		update_btn = (Button) thisView.findViewById(R.id.update_btn);
		if (GlobalVar.HAVE_NEW_VERSION) {
			update_btn.setText(R.string.version_update);
		} else {
			update_btn.setText(R.string.updata);
		}
		menuButton = (ImageView) thisView.findViewById(R.id.menu);
		if (SystemMessage.getNotReadMessage() > 0) {
			setMenuButton(true);
		}
		thisView.findViewById(R.id.menu).setOnClickListener(this);
		update_btn.setOnClickListener(this);
		progbar = (ProgressBar) thisView.findViewById(R.id.progressBar1);
		return thisView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sets the button label again from HAVE_NEW_VERSION, using the flag's value at this later
		// point in the lifecycle.
		if (GlobalVar.HAVE_NEW_VERSION) {
			update_btn.setText(R.string.version_update);
		} else {
			update_btn.setText(R.string.updata);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			// The menu opens only when no update check is running, so it stays shut while the
			// progress bar is shown.
			if (mUpdateManager.getcheckfinish())
				((BaseActivity) getActivity()).toggle();
			break;
		case R.id.update_btn:
			if (updateflag == false) {
				updateflag = true;
				// A new check with argument 2 starts only if the previous check has finished.
				// Otherwise the poller below just waits on the check already running.
				if (mUpdateManager.getcheckfinish()) {
					mUpdateManager.UpdateCheck(2);
				}
				mHandler.sendEmptyMessage(1);
				((BaseActivity) getActivity()).getmHelper().mSlidingMenu
						.setSlidingEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						int timeout = 0;
						// Poll until the update check has finished
						while (mUpdateManager.getcheckfinish() == false) {
							try {
								// Sleeps 50 ms per round. The loop ends only when getcheckfinish
								// returns true; an interrupt is logged and polling carries on.
								Thread.sleep(50);
								timeout++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// checkfail is set before message 2 is sent, so the handler sees this
						// check's result when it runs.
						checkfail = !mUpdateManager.getupdatesuc();
						mHandler.sendEmptyMessage(2);
					}
				}).start();
				updateflag = false;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
