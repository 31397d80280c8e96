/*
 * Launch screen that prepares the app and then hands off to the next screen. onCreate applies the
 * stored orientation, starts background services, broadcasts a request to turn Dolby sound off,
 * saves the Android ID, and on a first start (a zero count or a changed app version in the
 * "isFirstStart" preferences) adds a home shortcut and stores orientation and rotation settings. A
 * background thread then runs InitSystem on a first start while keeping any existing user data,
 * waits one second, and opens the welcome screen or the main screen. isFirstStart must still see
 * the old record when the thread picks its target, which is why setUsed runs only after that
 * choice.
 */
package com.rallevia.hremote.views;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.rallevia.hremote.R;
import com.rallevia.hremote.control.InitSystem;
import com.rallevia.hremote.control.RotationStatus;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.services.AppStatusService;
import com.rallevia.hremote.services.ListenPhoneStatusService;
import com.rallevia.hremote.services.UpdateManagerService;
import com.rallevia.hremote.services.UpdateService;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.util.MaintainDB;
import com.rallevia.hremote.util.ShortcutUtil;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RemoteStartActivity extends SuperActivity {
	private static final int CWJ_HEAP_SIZE = 256 << 20;
	private UpdateManagerService uService;
	SharedPreferences preferences = null;
	/**
	 * Intent that starts UpdateManagerService in onCreate.
	 */
	private Intent intent;
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_start);

		// 0 is the value getType gives for the listed models. On a first start that value is
		// written further down, so this launch still reads whatever was stored before.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		// Starts the phone-status, app-status and update services on every launch, not only the
		// first.
		startCustomService();

		// 关闭小米手机杜比音效
		setXiaomiDolby(false);

		// Kept in GlobalVar so other code can read the device's Android ID.
		GlobalVar.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if(GlobalVar.useUmeng){
			MobclickAgent.setDebugMode(true);
		}

		// A throwaway MultiRemote passes the stored remoteSingleType to the library and is
		// released straight after.
		MultiRemote mRemote = new MultiRemote();
		int remoteSingleType = ContextWrap.getSettings().remoteSingleType;
		Log.i("remoteSingleType", String.valueOf(remoteSingleType));
		mRemote.SetRemoteSingleType(remoteSingleType);
		mRemote.release();
		
		// The memory class is only logged; nothing here depends on it.
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
	    Log.v("Memory!!!!!!!!", String.valueOf(am.getMemoryClass()));

		// Also true after an app update, since isFirstStart compares the stored version name with
		// the installed one.
		if (this.isFirstStart()) {
			// Checked first so that a repeated first start, such as one after an update, does not
			// add a second shortcut.
			if (!ShortcutUtil.hasShortcut(this)) {
				ShortcutUtil.createShortCut(this, R.drawable.icon, R.string.app_name);
			}

			String moblie_type = android.os.Build.MODEL;
			try {
				// Stores 0 for models whose name contains a listed entry and 1 otherwise. For
				// example, model "N1T" gives 0, so later launches use reverse portrait. A failed
				// write is only printed.
				ContextWrap.updateSetting("screenPORTRAIT", getType(moblie_type));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Only for a listed model whose rotation status reads 0: the rotation status is set to
			// 1 and the "rotationstatus" setting records 0.
			if ((RotationStatus.getRotationStatus(this) == 0) && (getType(moblie_type) == 0)) {
				RotationStatus.setRotationStatus(this, 1);

				try {
					ContextWrap.updateSetting("rotationstatus", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		intent = new Intent(RemoteStartActivity.this, UpdateManagerService.class);
		startService(intent);

		long lastModifiedTime = ContextWrap.getSettings().flushLastModified;
		// 0 means the time was never stored, so the first launch saves the current time and later
		// launches leave it unchanged.
		if (lastModifiedTime == 0) {
			long nowTime = System.currentTimeMillis();
			try {
				ContextWrap.updateSetting("flushLastModified", nowTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs off the UI thread so the database work and the one-second pause do not block the
		// screen. This thread also starts the next activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set when the first-start work fails, so the start is not marked as done and the
				// next start runs it again.
				boolean failed = false;

				if (isFirstStart()) {
					try {

						// Cleared before InitSystem runs.
						ContextWrap.updateSetting("copylib_finish", false);

						/* 查询数据库 */
						File dbfile = getDatabasePath("hremote.db");
						MaintainDB maintainDB = new MaintainDB(RemoteStartActivity.this);

						boolean hasDB = false;
						// User data is backed up only when a database file already exists, and it
						// is restored only after InitSystem.init, so the restore comes after
						// whatever init writes. On a fresh install both steps are skipped.
						if (dbfile.exists()) {
							hasDB = true;
							/* 备份用户数据 */
							maintainDB.backupUserData();
						} else {
							hasDB = false;
						}

						InitSystem i = new InitSystem(getApplicationContext());
						i.init();

						if (hasDB) {
							/* 还原用户数据 */
							maintainDB.restoreUserData();
						}

						// Records the library version from GlobalVar and a fixed version name once
						// the setup has finished.
						ContextWrap.updateSetting("versionlib", GlobalVar.HREMOTE_LIB_VESION);
                        ContextWrap.updateSetting("versionname", "kxg_V1.7.8:00");

					} catch (Exception e) {
						e.printStackTrace();
						failed = true;
					}
				}

				try {
					// Keeps the start screen up for at least one second, even when there is no
					// setup to do.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				ActivityCutoverHelper cutoverHelper;
				// Still true on a first start, because setUsed has not yet written the new count
				// and version.
				if (isFirstStart()) {
					cutoverHelper = new ActivityCutoverHelper(RemoteStartActivity.this, RemoteStartWelcome.class);
					// Must come after the isFirstStart check. Called earlier, it would send
					// a first start to the main screen.
					if (!failed) {
						setUsed();
					}
				} else {
					cutoverHelper = new ActivityCutoverHelper(RemoteStartActivity.this, RemoteMainFragmentActivity.class);
					// The main screen gets updatecheck=1 only on ordinary launches.
					cutoverHelper.putExtraData("updatecheck", 1);
				}

				cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
				cutoverHelper.startActivity();
			}
		}).start();
	}

	/**
	 * @param moblie_type
	 * @return 列表中的机型返回0，其余返回1
	 */
	private int getType(String moblie_type) {

		// Matched with contains on the trimmed model name, so any model name that includes an
		// entry, such as a longer name ending in "N1T", returns 0.
		String[] alltype = { "HUAWEI HN3-U01", "N1T" };

		for (int i = 0; i < alltype.length; i++) {
			if (moblie_type.trim().contains(alltype[i]))
				return 0;
		}

		return 1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_start, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key without calling super consumes all keys, including Back, so
        // the user cannot leave this screen while setup runs.
        return true;
    }

    /**
     * 判断是否是第一次启动（或版本已变化）
     *
     * @return true开机向导,false主程序
     */
	private boolean isFirstStart() {
		boolean flag = false;
		SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		int count = preferences.getInt("count", 0);
		String appVer = preferences.getString("version", "");
		String curVersionName = this.getVersion();

		// A count of 0 means setUsed never ran. A stored version that differs from getVersion,
		// including the "" default, means an update or a first run.
		if (count == 0 || !appVer.equals(curVersionName)) {
			flag = true;
		}
		return flag;
	}

    /**
     * 保存一个记录，表明此程序已经使用过了
     */
    private void setUsed() {
        SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        int count = preferences.getInt("count", 0);
        String versionname = this.getVersion();
        String lastname = preferences.getString("version", "");

        // The count grows by one per completed first start; isFirstStart only checks whether it is
        // zero.
        count++;

        ed.putInt("count", count);

        if (!versionname.equals(lastname)) {
            ed.putString("version", versionname);
        }

        // commit writes synchronously on the calling thread, which here is the worker thread, so
        // the UI is not held up.
        ed.commit();
    }

    /**
     * 获取当前应用的版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        // Returns "" if the package info cannot be read, and isFirstStart then compares that
        // against the stored version.
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(),
                    0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

	private void startCustomService() {

		Intent listenPhoneService = new Intent(this, ListenPhoneStatusService.class);
		startService(listenPhoneService);

		Intent appStatusService = new Intent(this, AppStatusService.class);
		startService(appStatusService);

		Intent updateService = new Intent(this, UpdateService.class);
		startService(updateService);

	}
	
	private void setXiaomiDolby(boolean dolby) {
		String ACTION_DOLBY_UPDATE = "com.xiaomi.action_dolby_update";
		
		Intent intent = new Intent();
		intent.setAction(ACTION_DOLBY_UPDATE);
		
		// The receiver gets "enable" as 1 to turn the effect on or 0 to turn it off; onCreate
		// passes false.
		if(dolby)
			intent.putExtra("enable", 1);
		else
			intent.putExtra("enable", 0);
		
		sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Umeng session tracking runs only when GlobalVar.useUmeng is set, paired with the call in
		// onPause below.
		if (GlobalVar.useUmeng) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (GlobalVar.useUmeng) {
			MobclickAgent.onPause(this);
		}
	}
}
