/*
 * Runs the start screen as a first start after an upgrade, as a later start, and as a first start
 * on a newer target SDK, and also runs the guide that follows. markUsed writes the isFirstStart
 * preferences the start screen reads. launchAndWait builds the start activity and polls for the
 * screen its thread opens. The first-start case seeds an older database by hand. It then checks
 * that the seed tables arrive while the user's row survives, that settings and counters are
 * written, that a shortcut is broadcast and that four services are started. The guide cases check
 * page count, the start button and the page pictures across recreation.
 */
package com.rallevia.hremote.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.services.AppStatusService;
import com.rallevia.hremote.services.ListenPhoneStatusService;
import com.rallevia.hremote.services.UpdateManagerService;
import com.rallevia.hremote.services.UpdateService;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The first start, the guide, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class RemoteStartTest {
	/**
	 * Must equal the app's version name: a stored version equal to this counts as a later start,
	 * while an older one sends the start screen to the guide.
	 */
	private static final String VERSION_NAME = "kxg_V1.7.8:00";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit writes synchronously, so the values are in place before the activity is built.
	 */
	private void markUsed(int count, String version) {
		app.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).edit()
				.putInt("count", count).putString("version", version).commit();
	}

	/** Launches the start screen and waits for the screen its thread opens. */
	private Intent launchAndWait() throws InterruptedException {
		Robolectric.buildActivity(RemoteStartActivity.class).setup();
		Intent next = null;
		// Up to 100 rounds of 100 ms, about 10 s; the main looper is idled each round because the
		// thread's screen change is posted there, and getNextStartedActivity consumes the intent
		// it returns.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the start screen opened no screen", next);
		return next;
	}

	/**
	 * Reads column 0 of the first row; meant for count(*) queries, which always return exactly one
	 * row.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void firstStartAfterUpgradeSetsUpAndOpensGuide() throws Exception {
		// an older version ran before and left a user remote in its database
		markUsed(3, "kxg_V1.7.7:00");
		// Only tb_userremote exists in this database, so the tb_device rows checked later must
		// come from the app's own setup, while the hand-made user row must be kept.
		SQLiteDatabase old = app.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE tb_userremote (_id INTEGER PRIMARY KEY AUTOINCREMENT, icon TEXT, name TEXT,"
				+ " rid INTEGER, status INTEGER, sort INTEGER, gid INTEGER, rtype INTEGER, tvid INTEGER, did INTEGER)");
		ContentValues row = new ContentValues();
		row.put("name", "Living room");
		row.put("icon", "tv.png");
		row.put("rid", 101);
		row.put("did", 1);
		old.insert("tb_userremote", null, row);
		old.close();
		// The static may hold a value from another test; starting at 0 makes the stored versionlib
		// of 8 come from this start's work.
		GlobalVar.HREMOTE_LIB_VESION = 0;

		Intent next = launchAndWait();

		assertEquals(RemoteStartWelcome.class.getName(), next.getComponent().getClassName());
		SQLiteDatabase db = app.openOrCreateDatabase("hremote.db", Context.MODE_PRIVATE, null);
		assertTrue(count(db, "SELECT count(*) FROM tb_device") > 0);
		assertEquals(1, count(db, "SELECT count(*) FROM tb_userremote WHERE name='Living room' AND rid=101"));
		db.close();
		SharedPreferences settings = app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
		assertEquals(8, settings.getInt("versionlib", -1));
		assertEquals(VERSION_NAME, settings.getString("versionname", null));
		// 1 is the normal-portrait setting, matching what the settings page later shows as normal.
		assertEquals(1, settings.getInt("screenPORTRAIT", -1));
		SharedPreferences used = app.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
		// The earlier count of 3 is incremented to 4, not reset.
		assertEquals(4, used.getInt("count", 0));
		assertEquals(VERSION_NAME, used.getString("version", null));

		Intent shortcut = null;
		// Keeps the last INSTALL_SHORTCUT broadcast if several were sent.
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) {
				shortcut = b;
			}
		}
		assertNotNull("no shortcut broadcast", shortcut);
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(RemoteStartActivity.class.getName(), target.getComponent().getClassName());

		Set<String> services = new HashSet<String>();
		// Drains the queue of started services; the set ignores their order and any repeats.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			services.add(s.getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList(ListenPhoneStatusService.class.getName(),
				AppStatusService.class.getName(), UpdateManagerService.class.getName(),
				UpdateService.class.getName())), services);
	}

	@Test
	public void guideShowsPagesAndLastPageStartsMainScreen() {
		RemoteStartWelcome guide = Robolectric.buildActivity(RemoteStartWelcome.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());

		// The first page hides the start button, so only the last page can leave the guide.
		View first = guide.mAdapter.getItem(0).getView();
		assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_start).getVisibility());
		View picture = first.findViewById(R.id.verticalviewpager).findViewById(R.id.img_bg);
		assertEquals(R.drawable.guide_page1, shadowOf(picture.getBackground()).getCreatedFromResId());

		pager.setCurrentItem(2);
		// Lets the page switch finish so the third page's view exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		View start = guide.mAdapter.getItem(2).getView().findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RemoteMainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// Both the guide and a later start pass updatecheck=1 to the main screen.
		assertEquals(1, next.getIntExtra("updatecheck", 0));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartOpensMainScreenDirectly() throws Exception {
		markUsed(1, VERSION_NAME);

		Intent next = launchAndWait();

		assertEquals(RemoteMainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("updatecheck", 0));
		// no first-start work: no database copied, no shortcut
		assertFalse(app.getDatabasePath("hremote.db").exists());
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			assertFalse("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction()));
		}
	}

	@Test
	public void firstStartForNewerPlatformsReachesGuide() throws Exception {
		// built for a platform that refuses preferences readable by other apps
		app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;

		Intent next = launchAndWait();

		assertEquals(RemoteStartWelcome.class.getName(), next.getComponent().getClassName());
		assertEquals(1, app.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).getInt("count", 0));
	}

	@Test
	public void guidePagesKeepTheirPicturesWhenRecreated() {
		ActivityController<RemoteStartWelcome> controller = Robolectric.buildActivity(RemoteStartWelcome.class).setup();
		// Recreation rebuilds the activity and restores its fragments; the first page must still
		// carry guide_page1.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		View pager = controller.get().findViewById(R.id.pager);
		View picture = pager.findViewById(R.id.verticalviewpager).findViewById(R.id.img_bg);
		assertEquals(R.drawable.guide_page1, shadowOf(picture.getBackground()).getCreatedFromResId());
	}
}
