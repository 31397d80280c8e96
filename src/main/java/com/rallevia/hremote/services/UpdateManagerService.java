/*
 * On creation, one background thread runs setup and checks in a fixed order: copy asset folders
 * into app storage until a copy fully succeeds, start a library update through UpdateData when
 * enabled, request public system messages, then ask the server for a newer app version up to three
 * times. Replies arrive asynchronously in the shared listener, which writes the static result
 * fields and settings; the thread polls checkfinish to wait for each version reply. Bound clients
 * read the outcome through getupdateflag, getupdateversion and getTemp.
 */
package com.rallevia.hremote.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.Settings;
import com.rallevia.hremote.data.SystemStates;
import com.rallevia.hremote.data.UpdateData;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.data.sql.model.Version;
import com.rallevia.hremote.util.net.Http;
import com.rallevia.hremote.util.net.HttpParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class UpdateManagerService extends Service {
	private static final String TAG = "UpdateManagerService";
	private final IBinder mBinder = new LocalBinder();
	private static Intent intent;
	private Thread mainthread;
	/**
	 * Counts one-second waits for version replies; it is static and only ever incremented in this
	 * class, so it totals every attempt.
	 */
	private static int temp = 0;
	/**
	 * Written by the listener when a version reply or error arrives and polled by the update
	 * thread, hence volatile.
	 */
	private static volatile boolean checkfinish = false;
	private static boolean updateflag = false;
	private static Version updateversion = null;
	private static final int SYSTEM_MESSAGE = 100;
	private Settings settings;

	/**
	 * Class used for the client Binder. Because we know this service always runs in the same process as its clients, we
	 * don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public UpdateManagerService getService() {
			/* Return this instance of LocalService so clients can call public methods */
			return UpdateManagerService.this;
		}
	}

	@Override
	/* 有客户端绑定到此服务时，就会调用 */
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return mBinder;
	}

	@Override
	/* 取消绑定时调用 */
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return false;

	}

	/* 首次创建时调用 */
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate ");
		startRun();
		super.onCreate();
	}

	/**
	 * Returns the installed versionName, or an empty string when the package lookup throws; it is
	 * sent as the "version" parameter.
	 */
	public String getVersion() {
		PackageManager manager;
		String versionInfoString = "";
		try {
			manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionInfoString = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionInfoString;
	}

	// 升级检测
	private void UpdateCheck() {
		if (SystemStates.getInstance().getNet_connect_state()) {
			// Cleared before the request so the waiting loop waits for this attempt's reply rather
			// than a previous one.
			checkfinish = false;

			HttpParameter parameter = new HttpParameter();
			parameter.what = 1;
			parameter.url = "http://203.0.113.10/everycontrol/getNewVersion/";
			parameter.param2 = new HashMap<String, String>();
			parameter.param2.put("version", getVersion());
			parameter.param2.put("os", "android");
			parameter.param2.put("uid", "user01");
			parameter.listener = listener;
			new Http(parameter).get();
		} else {
			// With no network no request is made; marking the check finished lets the waiting loop
			// move on at once, leaving updateflag as it was.
			checkfinish = true;
		}
	}
	
	//系统消息检测
	private void systemMessageCheck() {
		if (SystemStates.getInstance().getNet_connect_state()) {
			HttpParameter parameter = new HttpParameter();
			parameter.what = SYSTEM_MESSAGE;
			parameter.url = "http://203.0.113.10/everycontrol/getPublicMessage/";
			parameter.param2 = new HashMap<String, String>();
			SystemMessage.getMaxSmId();
			int maxId=SystemMessage.getMaxSmId();
			parameter.param2.put("id",String.valueOf(maxId));
			parameter.param2.put("os", "android");
			parameter.param2.put("clientId", "00");
			parameter.listener = listener;
			new Http(parameter).get();
		}
	}

	// 库复制
	/** 全程复制lib目录 **/
	private boolean copyFilesToSystem(String subpath, boolean hasSD) {
		try {
			String root = "";
			if (hasSD) {
				root = getExternalFilesDir("").getAbsolutePath() + "/";
			} else {
				root = getFilesDir().getAbsolutePath() + "/";
			}

			String[] names = getAssets().list(subpath);
			if (names.length > 0) {
				File newdir = new File(root + subpath);
				if (!newdir.exists()) {
					newdir.mkdir();
				}
				for (String name : names) {
					subpath = subpath + "/" + name;
					if (!copyFilesToSystem(subpath, hasSD)) {
						return false;
					}
					// Strips the child name again so the next sibling is appended to the parent,
					// e.g. "pkg/a.so" back to "pkg".
					subpath = subpath.substring(0, subpath.lastIndexOf('/'));
				}
			}

			else {
				try (InputStream in = getAssets().open(subpath);
					OutputStream out = new FileOutputStream(new File(root + subpath))) {
					byte[] buffer = new byte[4 * 1024];
					while (true) {
						int length = in.read(buffer);
						if (length == -1) {
							break;
						}
						out.write(buffer, 0, length);
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Copies only the direct entries of an asset folder, as files, into a subfolder named after
	 * the package, with no recursion; a missing or empty folder copies nothing and returns true.
	 */
	private boolean copyXMLtoSystem(String oldpath, boolean hasSD) {
		try {
			String root = "";

			if (hasSD) {
				root = getExternalFilesDir("").getAbsolutePath() + "/" + getPackageName() + "/";
			} else {
				root = getFilesDir().getAbsolutePath() + "/" + getPackageName() + "/";
			}
			String[] names = getAssets().list(oldpath);
			if (names.length > 0) {
				File newdir = new File(root + oldpath);
				if (!newdir.exists()) {

					// mkdir creates one level only, so the package-named folder must already
					// exist. copyFilesToSystem(getPackageName(), ...) creates it when the assets
					// contain a non-empty folder of that name, which is why startRun calls it
					// first.
					newdir.mkdir();

				}
				for (int i = 0; i < names.length; i++) {
					String nOldpath = oldpath + "/" + names[i];
					File file = new File(root + nOldpath);
					try (InputStream in = getAssets().open(nOldpath);
						OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[4 * 1024];
						while (true) {
							int length = in.read(buffer);
							if (length == -1) {
								break;
							}
							out.write(buffer, 0, length);
						}
					}
					Log.i("copymxl", names[i]);
				}
			}
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	
	//具体实现
	private final Http.NetActionListener listener = new Http.NetActionListener() {
		@Override
		public void onNetProgressChanged(float progress, HttpParameter parameter) {
		}

		@Override
		public void onNetFinished(String strResult, HttpParameter parameter) {
			// The what code set on each request routes the reply: 1 is the version check,
			// SYSTEM_MESSAGE the message fetch.
			switch (parameter.what) {
			case 1:
				Version version = Version.jsonToObject(strResult);
				// A null parse result or a flag of 0 counts as no update and clears the stored
				// version.
				if (version != null && version.flag != 0) {
					GlobalVar.HAVE_NEW_VERSION = true;
					updateflag = true;
					updateversion = version;
				} else {
					GlobalVar.HAVE_NEW_VERSION = false;
					updateflag = false;
					updateversion = null;
				}
				break;
			case SYSTEM_MESSAGE:
				try {
					// When newer messages exist, the count and hasNews are saved, each parsed
					// message is stored, and the unread count is broadcast. Any exception is only
					// logged, so settings written before it are not undone here.
					int newcount = SystemMessage.getNewSystemMessageCount(strResult);
					if(newcount>0){
						//有最新系统消息
						ContextWrap.updateSetting("newsCount",newcount);
						ContextWrap.updateSetting("hasNews",true);
						
						List<SystemMessage> ls = SystemMessage.jsonToObject(strResult);
						for (SystemMessage systemMessage : ls) {
							SystemMessage.insertMessage(systemMessage);
						}
						sendMyBroadcast(GlobalVar.GET_MESSAGE,SystemMessage.getNotReadMessage());
						
					}else{
						//没有新系统消息
						ContextWrap.updateSetting("hasNews",false);
					}
				} catch (Exception e) {
					Log.e("SystemMessageError",e.toString());
				}
				break;

			default:
				updateflag = false;
				updateversion = null;
				break;
			}
			// Only version replies end the wait, so a message reply arriving first does not
			// release the update loop early.
			if (parameter.what != SYSTEM_MESSAGE) {
				checkfinish = true;
			}
		}

		@Override
		public void onNetError(String strError, HttpParameter parameter) {
			if (parameter.what != SYSTEM_MESSAGE) {
				checkfinish = true;
			}
			Log.e("update version:", strError);
		}
	};

	private void startRun() {
		mainthread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				settings = ContextWrap.getSettings();
				// 首次使用需要复制库文件和配置文件
				if (!settings.copylib_finish) {
					Log.v(TAG, "copy lib!");
					boolean hasSD = settings.fileAtSdCard;
					if (copyFilesToSystem(getPackageName(), hasSD)) {
						boolean suc1 = copyXMLtoSystem("protocol", hasSD);
						boolean suc2 = copyXMLtoSystem("remote", hasSD);
						// copylib_finish is saved only when all three copies succeed, so any
						// failure repeats the copy on the next creation.
						if (suc1 && suc2) {
							try {
								ContextWrap.updateSetting("copylib_finish", true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				//库更新管理
				if (settings.auto_updateLib && !GlobalVar.LIB_IS_UPDATING ) {
					Log.v(TAG, "update lib!");
					UpdateData newdata = new UpdateData(getApplicationContext());
					newdata.setshowinfo(false);
					newdata.sendCodeVersion();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.v(TAG, "systemMessageCheck");
				systemMessageCheck();
				Log.v(TAG, "UpdateCheck");
				// At most three attempts, each waiting for checkfinish and stopping early once
				// updateflag is true; otherwise five seconds pass before the next attempt. With no
				// network and no earlier update found, every attempt finishes at once, so the loop
				// ends after about fifteen seconds of sleeps.
				for (int i = 0; i < 3; i++) {
					UpdateCheck();
					try {
						while (!checkfinish) {
							Thread.sleep(1000);
							temp++;
							// Because temp spans all attempts, once it passes 1000 every later
							// wait breaks after a single one-second sleep.
							if (temp > 1000) {
								if (!checkfinish) {
									break;
								}
							}
						}
						if (updateflag) {
							break;
						} else {
							Thread.sleep(5000);
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
 				
			}
		});
		mainthread.start();
	}

	/* 手动开启服务 方式1 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "onStart ");
		UpdateManagerService.intent = intent;
		super.onStart(intent, startId);
	}

	/* 手动开启服务 方式2 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand ");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	/* 当服务不再使用的时候销毁 */
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (intent != null) {
			stopService(intent);
		}
		super.onDestroy();

	}

	public int getTemp() {
		return temp;
	}

	public boolean getupdateflag() {
		return updateflag;
	}

	public Version getupdateversion() {
		return updateversion;
	}

	public void sendMyBroadcast(String ACTION,int msgCount) {
		Intent intent = new Intent(ACTION);
		Bundle b = new Bundle();
		b.putInt("msgCount", msgCount);
		intent.putExtras(b);
		sendBroadcast(intent);
	}
}
