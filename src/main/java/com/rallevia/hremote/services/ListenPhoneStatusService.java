/*
 * Keeps two broadcast receivers registered for exactly the life of the service: PhoneStatReceiver
 * for phone-state broadcasts and NetChangeRroadCastReceiver for headset plug events. Both are
 * registered in onCreate and removed in onDestroy. START_STICKY lets the system recreate the
 * service after killing it, which registers them again.
 */
package com.rallevia.hremote.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rallevia.hremotelib.Remote;

public class ListenPhoneStatusService extends Service {
	private static final String TAG = "LocalService";
	private PhoneStatReceiver phoneStatReceiver;
	private NetChangeRroadCastReceiver headreceiver;

	/** 绑定服务时才会调用 必须要实现的方法 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// 监听来电
		registerPhoneStatReceiver();
		// 耳机插拔判断
		registerHeadReceiver();
		super.onCreate();
	}

	/** start 方式开启服务 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
	}

	/**
	 * 返回START_STICKY：服务被系统杀死后会被重启。
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return START_STICKY;
	}

	/** 当服务不再使用的时候销毁 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		unregisterPhoneStatReceiver();
		unregisterHeadReceiver();
		super.onDestroy();
	}

	/**
	 * Clients that bind get this LocalBinder, whose getService returns the running instance.
	 */
	private IBinder binder = new LocalBinder();

	/**
	 * 此类创建你想客户端调用的IBinder。
	 */
	public class LocalBinder extends Binder {
		ListenPhoneStatusService getService() {
			// 返回本地服务所以客户端可以调用公共方法
			return ListenPhoneStatusService.this;
		}
	}

	/**
	 * 注册广播接收器监听来电
	 */
	private void registerPhoneStatReceiver() {
		phoneStatReceiver = new PhoneStatReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// 监听来电
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// Registered on the context from Remote.getContext() rather than on the service, so it
		// must be unregistered on that same context, as unregisterPhoneStatReceiver does.
		Remote.getContext().registerReceiver(phoneStatReceiver, intentFilter);
	}

	/**
	 * 注销来电广播接收器
	 */
	private void unregisterPhoneStatReceiver() {
		if (phoneStatReceiver != null) {
			Remote.getContext().unregisterReceiver(phoneStatReceiver);
		}
	}
	/** 注册广播接收器监听耳机插拔
	 * 
	 * */
	private void registerHeadReceiver() {
		headreceiver = new NetChangeRroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Only the headset action is added, so the connectivity branch of that receiver never runs
		// for this registration.
		intentFilter.addAction(NetChangeRroadCastReceiver.AUDIO_ACTION);
		this.registerReceiver(headreceiver, intentFilter);
	}

	/** 注销耳机插拔广播接收器 */
	private void unregisterHeadReceiver() {
		if (null != headreceiver) {
			this.unregisterReceiver(headreceiver);
		}

	}

}
