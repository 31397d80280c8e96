/*
 * Keeps the shared flag GlobalVar.isAppOnForeground current by checking every five seconds, on a
 * background thread, whether this app's own process is in the foreground. It also registers a
 * TelListener for call-state changes. onStartCommand must run first, because it sets the
 * ActivityManager and package name that isAppOnForeground reads. onDestroy raises
 * GlobalVar.isStopCheckApp to end the loop and detaches the listener.
 */
package com.rallevia.hremote.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.util.TelListener;

import java.util.List;

public class AppStatusService extends Service {
	private static final String TAG = "AppStatusService";
	private String packageName;
	private ActivityManager activityManager;

	private TelephonyManager telM;
	private TelListener telListener;

	/** 绑定服务时才会调用 必须要实现的方法 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		System.out.println("启动服务");
		
		// 创建一个TelephonyManager的实例；
		telM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 让telM实时的监控电话的状态
		if (telListener == null) {
			telListener = new TelListener(this);
			telM.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// The stop flag is tested only between five-second sleeps, so after it is set the thread
		// finishes its current sleep and writes the foreground flag once more.
		new Thread() {

			public void run() {
				try {
					while (!GlobalVar.isStopCheckApp) {
						sleep(5000);
						if (isAppOnForeground()) {
							Log.v("AppStatusService","前台运行");
							GlobalVar.isAppOnForeground = true;
						} else {
							Log.v("AppStatusService","后台运行");
							GlobalVar.isAppOnForeground = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		// Only the process named exactly like the package counts, and only at
		// IMPORTANCE_FOREGROUND; a lower importance such as visible, or a null list, yields false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("终止服务", "终止服务");
		GlobalVar.isStopCheckApp = true;
		if (telListener != null) {
			telM.listen(telListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	private IBinder binder = new LocalBinder();

	/**
	 * 此类创建你想客户端调用的IBinder。
	 */
	public class LocalBinder extends Binder {
		AppStatusService getService() {
			// 返回本地服务所以客户端可以调用公共方法
			return AppStatusService.this;
		}
	}

}
