/*
 * Handles two kinds of broadcast in one receiver. Connectivity changes record in SystemStates
 * whether a connected active network exists, which UpdateManagerService checks before its
 * requests. Headset plug events switch the speakerphone off on unplug, raise music volume to its
 * maximum a second after plug-in, and save the plugged state as the "audioswitch" setting.
 */
package com.rallevia.hremote.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.SystemStates;

public class NetChangeRroadCastReceiver extends BroadcastReceiver {
	public static final String NET_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String AUDIO_ACTION = "android.intent.action.HEADSET_PLUG";
	private static final String TAG = "NetworkReceiver";
	/**
	 * Set at the top of every onReceive, before the thread started by adjustVolumne reads it a
	 * second later.
	 */
	private AudioManager audioManager = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (intent.getAction().equals(NET_ACTION)) {
			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null) {
				return;
			}
			NetworkInfo net_info = connManager.getActiveNetworkInfo();
			// No active network and a network that is not connected both store false.
			if (net_info == null) {
				SystemStates.getInstance().setNet_connect_state(false);
			} else {
				if (net_info.isConnected()) {
					SystemStates.getInstance().setNet_connect_state(true);
				} else {
					SystemStates.getInstance().setNet_connect_state(false);
				}
			}

		}
		if (intent.getAction().equals(AUDIO_ACTION)) {
			boolean handsetStatus = false;
			// headset plug state
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					handsetStatus = false;
					//更改系统音频通道
					AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					localAudioManager.setSpeakerphoneOn(false);
					Log.e(TAG, "Audio close!!!!!");
				} else if (intent.getIntExtra("state", 0) == 1) {
					handsetStatus = true;
					// 耳机插入，调整音量
					adjustVolumne();
					Log.e(TAG, "Audio open!!!!!");
				}
				try {
					ContextWrap.updateSetting("audioswitch", handsetStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/** 耳机插入，调整音量 */
	private void adjustVolumne() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits one second off the receiver's thread, then sets music volume to
					// whatever getStreamMaxVolume reports for that stream.
					Thread.sleep(1000);
					// 系统音量
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
