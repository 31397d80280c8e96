/*
 * Reacts to phone-state broadcasts by asking AudioManager whether a wired headset is connected
 * and, only then, reading the foreground flag that AppStatusService keeps in GlobalVar.
 */
package com.rallevia.hremote.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.rallevia.hremote.data.GlobalVar;

public class PhoneStatReceiver extends BroadcastReceiver {
	private ActivityManager activityManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		//插孔检测耳机是否插入
		
		AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (localAudioManager.isWiredHeadsetOn()) {
			boolean isAppOnForeground = GlobalVar.isAppOnForeground;
		}
	}

}
