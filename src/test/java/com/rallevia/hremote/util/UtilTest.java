/*
 * Tests ZipUtil, WeiXinFunction and RotationManager under Robolectric with temporary folders and
 * shadow activities and sensors. ZipUtil must round-trip a folder tree and skip entries whose
 * names lead outside the target. WeiXinFunction starts a view intent and a share chooser, and
 * returns false when no activity can take them. RotationManager follows the system auto-rotate
 * setting through a content observer, holds an accelerometer listener while rotation is on, and
 * sets the activity's orientation from readings.
 */
package com.rallevia.hremote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** ZipUtil, WeiXinFunction and RotationManager. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * A fresh folder for each test, deleted afterwards by the rule.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		// Creates parent folders so that nested names like sub/b.txt can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void zipsFolderAndUnzipsInsideTargetOnly() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "A");
		write(new File(src, "sub/b.txt"), "B");
		// The out folder does not exist yet, so zip has to create it for the unzip below to find
		// the file.
		String zip = new File(tmp.getRoot(), "out/backup.zip").getPath();
		ZipUtil.zip(zip, src.getPath());
		File target = new File(tmp.getRoot(), "target");
		ZipUtil.unzip(zip, target.getPath());
		assertEquals("A", read(new File(target, "a.txt")));
		assertEquals("B", read(new File(target, "sub/b.txt")));

		File evil = new File(tmp.getRoot(), "evil.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
		// "../escaped.txt" would land in the temp root above second. The test expects it skipped,
		// while kept.txt after it is still written.
		zos.putNextEntry(new ZipEntry("../escaped.txt"));
		zos.write('x');
		zos.putNextEntry(new ZipEntry("kept.txt"));
		zos.write('k');
		zos.close();
		File second = new File(tmp.getRoot(), "second");
		ZipUtil.unzip(evil.getPath(), second.getPath());
		assertEquals("k", read(new File(second, "kept.txt")));
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
	}

	@Test
	public void weiXinOpensLinkAndShareOrAnswersFalse() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WeiXinFunction weixin = new WeiXinFunction(activity);
		assertTrue(weixin.getPublicAttention());
		// getPublicAttention views the first entry of the weixin_util string array.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(activity.getResources().getStringArray(com.rallevia.hremote.R.array.weixin_util)[0], view.getDataString());

		assertTrue(weixin.shareMyApplication());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND for images.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());

		// checkActivities(true) makes starting an unresolved intent throw
		// ActivityNotFoundException, and both methods then answer false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(weixin.getPublicAttention());
		assertFalse(weixin.shareMyApplication());
	}

	@Test
	public void rotationFollowsSettingAndSensorAngles() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentResolver resolver = activity.getContentResolver();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Auto-rotate is on before construction, so the callback gets 1 at once and the
		// accelerometer listener is registered.
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		final int[] status = {-1};
		RotationManager rotation = new RotationManager(activity, s -> status[0] = s);
		assertEquals(1, status[0]);
		assertFalse(shadowOf(sensors).getListeners().isEmpty());

		// Values are x, y, z in m/s². y = -9.8 gives reverse portrait; z = 9.8 with y = 1 leaves
		// it unchanged; x = -3, y = 9.8 gives portrait. Timestamps rise from 1 so each event is
		// new.
		float[][] readings = {{0, -9.8f, 0}, {0, 1, 9.8f}, {-3, 9.8f, 0}};
		int[] expected = {ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
		for (int i = 0; i < readings.length; i++) {
			// upside down, then lying flat (ignored), then upright
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(readings[i]).setTimestamp(i + 1).build());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i], activity.getRequestedOrientation());
		}

		// Turning the setting off and notifying drives the observer: the callback gets 0, isUnlock
		// gives 0 and the sensor listener is removed.
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, status[0]);
		assertEquals(0, rotation.isUnlock());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void rotationStopsHearingTheSettingOnDestroy() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentResolver resolver = activity.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
		final int[] status = {-1};
		RotationManager rotation = new RotationManager(activity, s -> status[0] = s);
		// onDestroy unregisters the observer, so the later change leaves status at 1.
		rotation.onDestroy();

		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
		resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, status[0]);
	}
}
