/*
 * Sends system broadcasts under Robolectric and checks the app's reactions. A headset plug reaches
 * the receiver that ListenPhoneStatusService registers on create; it stores audioswitch both in
 * ContextWrap settings and in the hremote_setting preferences and changes the audio. A
 * connectivity change reaches the manifest receiver, which sets SystemStates' connection flag. The
 * main looper is idled after each broadcast so receivers run before the assertions.
 */
package com.rallevia.hremote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.SystemStates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The headset receiver that ListenPhoneStatusService registers, and the manifest's network receiver. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetNetworkTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void plug(int state) {
		// state 1 means plugged in and 0 unplugged; the idle call delivers the broadcast before
		// the method returns.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headsetPlugSwitchesAudioAndRaisesVolume() throws Exception {
		ServiceController<ListenPhoneStatusService> service = Robolectric.buildService(ListenPhoneStatusService.class).create();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume set to 1 so that raising it to the maximum can be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

		plug(1);
		assertTrue(ContextWrap.getSettings().audioswitch);
		assertTrue(app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).getBoolean("audioswitch", false));
		// the volume goes up a second after the plug
		for (int i = 0; i < 40 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) {
			Thread.sleep(100);
		}
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The speaker is turned on first so the assertion shows the unplug turns it off.
		audio.setSpeakerphoneOn(true);
		plug(0);
		assertFalse(ContextWrap.getSettings().audioswitch);
		assertFalse(app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).getBoolean("audioswitch", true));
		assertFalse(audio.isSpeakerphoneOn());

		service.destroy();
		// After destroy the receiver is unregistered, so this plug leaves audioswitch false.
		plug(1);
		assertFalse(ContextWrap.getSettings().audioswitch);
	}

	@Test
	public void networkChangeSetsConnectionState() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		SystemStates.getInstance().setNet_connect_state(true);
		// With no active network the receiver must report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SystemStates.getInstance().getNet_connect_state());

		// A connected Wi-Fi network, which must set the state back to connected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SystemStates.getInstance().getNet_connect_state());
	}
}
