/*
 * Static helpers: a vibration gated by the app's vibrator setting, and a check for an installed
 * audio effect whose implementor mentions Dolby.
 */
package com.rallevia.hremote.util;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AudioEffect.Descriptor;
import android.os.Vibrator;

import com.rallevia.hremote.data.ContextWrap;

public class Utils
{
	public static void vibrator(long mills)
	{
		// Does nothing when the setting is off.
		if (ContextWrap.getSettings().vibrator_on)
		{
			Vibrator vibrator = (Vibrator) ContextWrap.getApplicationContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(mills);
		}
	}

	public static void vibrator()
	{
		// 100 ms default pulse.
		vibrator(100);
	}
	
	public static boolean isSupportDOLBY(){
		boolean isSupport = false;
		Descriptor[] desc = AudioEffect.queryEffects();
		for(Descriptor descriptor:desc){
			String implementor = descriptor.implementor;
			// Case-insensitive match, so an implementor "DOLBY Inc" counts; the first hit ends the
			// scan.
			if(implementor.toLowerCase().contains("dolby")){
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}
}
