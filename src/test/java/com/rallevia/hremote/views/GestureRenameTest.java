/*
 * Covers two screens. On the gesture screen, touches on the activity become remote keys: a fling
 * sends one key, and a slow move followed by a hold repeats a key until release or cancel. On the
 * rename screen, a stored remote's name and icon are edited, or a new remote is stored with its
 * device icon. A new icon comes from a gallery pick or a camera photo, and each passes through a
 * crop request. Gestures are built from raw MotionEvents with explicit timestamps so their speed
 * is fixed, and real sleeps let repeat threads run between looper idles.
 */
package com.rallevia.hremote.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.UserRemoteList;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.rallevia.hremotelib.MultiRemote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Gesture control and renaming a remote. */
@RunWith(RobolectricTestRunner.class)
public class GestureRenameTest extends PanelTestBase {

	/**
	 * All events of one gesture share `down`; `at` and the coordinates set the speed the screen
	 * computes.
	 */
	private static void send(Activity a, long down, long at, int action, float x, float y) {
		a.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/** The gesture screen for a remote, on a later start: the gesture tip was shown before. */
	private GestureActivity gesture(MultiRemote tv) throws Exception {
		// Setting gesture_count 1 with the current versionName marks the gesture tip as already
		// shown, so no tip sits over the screen taking the touches.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		app.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).edit()
				.putInt("gesture_count", 1).putString("version", version).commit();
		return Robolectric.buildActivity(GestureActivity.class,
				new Intent().putExtra("remote", tv).putExtra("remoteName", "TV")).setup().get();
	}

	@Test
	public void gestureSendsFlingsRepeatsHoldsAndGoesBack() throws Exception {
		MultiRemote tv = new UserRemoteList(addRemote("TV", 1, 103, 1)).getRemote(0);
		GestureActivity a = gesture(tv);

		// a quick upward fling: channel up (key 4), a leftward one: volume down (key 3)
		long t = SystemClock.uptimeMillis();
		// 500 px upward in 60 ms is a fling; the leftward one below covers 500 px in 60 ms.
		send(a, t, t, MotionEvent.ACTION_DOWN, 300, 900);
		send(a, t, t + 30, MotionEvent.ACTION_MOVE, 300, 700);
		send(a, t, t + 60, MotionEvent.ACTION_UP, 300, 400);
		assertArrayEquals(wave(tv, 4), played());
		send(a, t, t + 100, MotionEvent.ACTION_DOWN, 600, 500);
		send(a, t, t + 130, MotionEvent.ACTION_MOVE, 400, 500);
		send(a, t, t + 160, MotionEvent.ACTION_UP, 100, 500);
		assertArrayEquals(wave(tv, 3), played());

		// held after a slow move down: channel down repeats until released
		t = SystemClock.uptimeMillis();
		// A 20 px move in 10 ms is slow enough to count as a hold after moving, not a fling.
		send(a, t, t, MotionEvent.ACTION_DOWN, 300, 300);
		send(a, t, t + 10, MotionEvent.ACTION_MOVE, 300, 320);
		// Looper time lets the hold be detected; the 2.3 s real sleep lets the repeat thread send
		// several times.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Thread.sleep(2300);
		idle();
		byte[] held = played();
		// At least two sends, and a whole number of them, so no waveform was cut short.
		assertTrue(held.length >= 2 * wave(tv, 5).length);
		assertEquals(0, held.length % wave(tv, 5).length);
		send(a, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 320);
		// After release, waiting 1.2 s must produce no further audio.
		Thread.sleep(1200);
		idle();
		assertEquals(0, played(0).length);

		// Back finishes the screen and records "gesture" as fromWhere in the remotePannel
		// preferences.
		a.findViewById(R.id.btn_backView).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(a.isFinishing());
		assertEquals("gesture", app.getSharedPreferences("remotePannel", 0).getString("fromWhere", ""));
	}

	private static File iconDir() {
		// mkdirs creates the directory if it is missing; its result is ignored because the
		// directory may already exist.
		File dir = new File(FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/device/icon"));
		dir.mkdirs();
		return dir;
	}

	/** The device icons as the first start copies them from the assets. */
	private void copyIcon(String name) throws Exception {
		InputStream in = app.getAssets().open("com.rallevia.hremote/resource/device/icon/" + name);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies until read returns 0 or -1.
		for (int n; (n = in.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		in.close();
		FileOutputStream out = new FileOutputStream(new File(iconDir(), name));
		out.write(b.toByteArray());
		out.close();
	}

	private static RemoteNameActivity rename(Intent extras) {
		return Robolectric.buildActivity(RemoteNameActivity.class, extras).setup().get();
	}

	private static void confirm(RemoteNameActivity a, String name) {
		((EditText) a.findViewById(R.id.editname)).setText(name);
		a.findViewById(R.id.confirm).performClick();
		// Confirm always leads to RemoteMainFragmentActivity, whether renaming or adding.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RemoteMainFragmentActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Opens the picture dialog and picks one of its buttons; returns the intent started for result. */
	private static Intent pick(RemoteNameActivity a, int button) {
		ImageButton icon = (ImageButton) a.findViewById(R.id.imageButton1);
		// A DOWN followed by an UP on the image button opens the picture dialog; text_button2 is
		// the gallery and text_button3 the camera.
		touch(icon, MotionEvent.ACTION_DOWN);
		touch(icon, MotionEvent.ACTION_UP);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The crop asked for the picture answers with the cropped bitmap. */
	private static void crop(RemoteNameActivity a, Uri picture) {
		// After the picture result, the screen asks for a crop of that same uri with outputX 200.
		// Answering with a 200×200 bitmap in "data" completes it.
		Intent cropIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
		assertEquals(picture, cropIntent.getData());
		assertEquals(200, cropIntent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** The device's media provider: a new picture file for the camera gets its content address. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns one fixed content uri under EXTRA_STREAM for any call; the other methods are
			// empty.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void renameShowsRemoteAndStoresNameAndPictures() throws Exception {
		// With tv.png in the icon directory, the stored remote's icon loads as a BitmapDrawable.
		copyIcon("tv.png");
		int id = addRemote("Old name", 1, 103, 1);
		RemoteNameActivity a = rename(new Intent().putExtra("_id", id));
		assertEquals("Old name", ((EditText) a.findViewById(R.id.editname)).getText().toString());
		assertTrue(a.findViewById(R.id.imageButton1).getBackground() instanceof BitmapDrawable);
		confirm(a, "New name");
		assertEquals("New name", rowById(id).name);

		// a picture from the gallery, cropped, becomes the icon
		a = rename(new Intent().putExtra("_id", id));
		Intent gallery = pick(a, R.id.text_button2);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The gallery answers with the picture uri as the intent data.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		crop(a, picture);
		confirm(a, "New name");
		String galleryIcon = rowById(id).icon;
		// The cropped gallery picture is saved as a new .png in the icon directory, and its file
		// name goes into the icon column.
		assertTrue(galleryIcon.endsWith(".png"));
		assertTrue(new File(iconDir(), galleryIcon).isFile());

		// a photo from the camera, cropped, becomes the icon
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		a = rename(new Intent().putExtra("_id", id));
		Intent camera = pick(a, R.id.text_button3);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data; the crop then targets a.jpg in external storage.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		crop(a, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a.jpg")));
		confirm(a, "New name");
		// The camera icon gets a file name different from the gallery icon's.
		assertFalse(galleryIcon.equals(rowById(id).icon));
		assertTrue(new File(iconDir(), rowById(id).icon).isFile());
	}

	@Test
	public void newRemoteIsStoredWithItsDeviceIcon() throws Exception {
		copyIcon("box.png");
		// state 1 with rid 3003 adds a new remote rather than renaming; it is stored with did 3,
		// sort equal to _id and box.png as its icon.
		RemoteNameActivity a = rename(new Intent().putExtra("state", 1).putExtra("rid", 3003));
		assertTrue(a.findViewById(R.id.imageButton1).getBackground() instanceof BitmapDrawable);
		confirm(a, "Hall box");
		Userremote u = row("Hall box");
		assertEquals("box.png", u.icon);
		assertEquals(3003, u.rid);
		assertEquals(3, u.did);
		assertEquals(u._id, u.sort);
	}

	@Test
	public void holdAfterFlingOrCancelledTouchRepeatsNothing() throws Exception {
		MultiRemote tv = new UserRemoteList(addRemote("TV", 1, 103, 1)).getRemote(0);
		GestureActivity a = gesture(tv);

		// a rightward fling: volume up (key 2); then a hold without moving sends nothing
		long t = SystemClock.uptimeMillis();
		// 500 px rightward in 60 ms is a fling.
		send(a, t, t, MotionEvent.ACTION_DOWN, 100, 500);
		send(a, t, t + 30, MotionEvent.ACTION_MOVE, 300, 500);
		send(a, t, t + 60, MotionEvent.ACTION_UP, 600, 500);
		assertArrayEquals(wave(tv, 2), played());
		t = SystemClock.uptimeMillis();
		send(a, t, t, MotionEvent.ACTION_DOWN, 300, 300);
		// Holding for 1.7 s without any move sends nothing, because the repeat needs a slow move
		// first.
		Thread.sleep(1700);
		idle();
		send(a, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 300);
		assertEquals(0, played(0).length);

		// a hold the system cancels stops repeating, and the next touch starts again
		t = SystemClock.uptimeMillis();
		send(a, t, t, MotionEvent.ACTION_DOWN, 300, 300);
		send(a, t, t + 10, MotionEvent.ACTION_MOVE, 300, 320);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// CANCEL stops the repeat just as UP does.
		send(a, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 300, 320);
		Thread.sleep(1700);
		idle();
		assertEquals(0, played(0).length);
		t = SystemClock.uptimeMillis();
		send(a, t, t, MotionEvent.ACTION_DOWN, 300, 300);
		send(a, t, t + 10, MotionEvent.ACTION_UP, 300, 300);
	}
}
