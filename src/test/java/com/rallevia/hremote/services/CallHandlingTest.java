/*
 * Tests AppStatusService under Robolectric: it checks every few seconds whether the app is in the
 * foreground, and registers a TelListener that reacts to call states pushed through the shadow
 * TelephonyManager. The service and the tests share static GlobalVar flags, so each test sets them
 * first and tearDown destroys the service and resets the foreground flags.
 */
package com.rallevia.hremote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.rallevia.hremote.data.GlobalVar;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** AppStatusService's foreground check and the TelListener it registers. */
@RunWith(RobolectricTestRunner.class)
public class CallHandlingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every test must assign this, because tearDown destroys it.
	 */
	private ServiceController<AppStatusService> service;

	@After
	public void tearDown() {
		// stops the check thread, as the app's own stopService does
		service.destroy();
		GlobalVar.isAppOnForeground = true;
		GlobalVar.isAppOnForegroundWhenCall = true;
	}

	@Test
	public void marksForegroundAndPausesChecksDuringCall() throws Exception {
		GlobalVar.isStopCheckApp = false;
		GlobalVar.isAppOnForeground = false;
		service = Robolectric.buildService(AppStatusService.class).create().startCommand(0, 1);
		// the check runs every five seconds
		for (int i = 0; i < 80 && !GlobalVar.isAppOnForeground; i++) {
			Thread.sleep(100);
		}
		assertTrue(GlobalVar.isAppOnForeground);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A single process with the app's package; changing its importance afterwards flips
		// isAppOnForeground with no new setProcesses call.
		ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(behind));
		assertFalse(service.get().isAppOnForeground());
		behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		assertTrue(service.get().isAppOnForeground());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setWiredHeadsetOn(true);
		audio.setSpeakerphoneOn(false);
		// With a wired headset in, ringing shows the toast, pauses the checks and records that the
		// app was in front.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检测到"));
		assertTrue(GlobalVar.isStopCheckApp);
		assertTrue(GlobalVar.isAppOnForegroundWhenCall);

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Answering the call turns the speaker on.
		assertTrue(audio.isSpeakerphoneOn());

		// Going idle resumes the checks and starts AppStatusService again, which
		// getNextStartedService shows.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(GlobalVar.isStopCheckApp);
		assertEquals(AppStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// no headset in: checks go on and the speaker stays as it is
		audio.setWiredHeadsetOn(false);
		audio.setSpeakerphoneOn(false);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(GlobalVar.isStopCheckApp);
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void startedTwiceListensOnceAndNotAfterDestroy() {
		GlobalVar.isStopCheckApp = false;
		// Two starts, yet a single toast for one ring shows the listener was registered only once.
		service = Robolectric.buildService(AppStatusService.class).create().startCommand(0, 1).startCommand(0, 2);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(1, ShadowToast.shownToastCount());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		service.destroy();
		// After destroy a ring shows no new toast, so the listener is gone.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
