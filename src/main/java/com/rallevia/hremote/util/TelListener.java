/*
 * Watches phone call state so a device in the wired headset jack does not take over call audio. On
 * ringing it records in shared GlobalVar flags whether such a device was in while the app was in
 * the foreground. On off-hook it routes the call to the speakerphone in that case. On return to
 * idle it undoes that routing, clears the flags and starts AppStatusService. The off-hook and idle
 * branches only act on flags that the ringing branch sets.
 */
package com.rallevia.hremote.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.services.AppStatusService;

public class TelListener extends PhoneStateListener
{

	private Context context;

	public TelListener(Context context)
	{
		super();
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		super.onCallStateChanged(state, incomingNumber);
		if (state == TelephonyManager.CALL_STATE_RINGING)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
			if (audioManager.isWiredHeadsetOn())
			{
				Toast.makeText(context, "检测到你可能插着开心果遥控器，请拔\t掉后再进行通话", Toast.LENGTH_LONG).show();
			}
			// isStopCheckApp stays true until the next idle state, which is the only branch here
			// that clears it and starts the service.
			if (audioManager.isWiredHeadsetOn() && GlobalVar.isAppOnForeground)
			{
				GlobalVar.isStopCheckApp = true;
				GlobalVar.isAppOnForegroundWhenCall = true;
			}
			else
			{
				// Without this reset, a true value left from an earlier call would turn on the
				// speaker for a call that rang with no headset or with the app in the background.
				GlobalVar.isAppOnForegroundWhenCall = false;
			}
		}
		if (state == TelephonyManager.CALL_STATE_IDLE)
		{
			// Only calls that set the flag while ringing get the cleanup; an idle event with the
			// flag false does nothing.
			if (GlobalVar.isStopCheckApp)
			{
				GlobalVar.isStopCheckApp = false;
				if (GlobalVar.isAppOnForegroundWhenCall)
				{
					((AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
				}
				GlobalVar.isAppOnForegroundWhenCall = false;
				// Starts AppStatusService once the call has ended.
				Intent intent = new Intent(context, AppStatusService.class);
				context.startService(intent);
			}
		}
		if (state == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
			if (audioManager.isWiredHeadsetOn())
			{
				if (GlobalVar.isAppOnForegroundWhenCall)
				{
					Log.e("set", "set speakerphone on");
					audioManager.setSpeakerphoneOn(true);
				}
			}
		}

	}
}
