/*
 * Runs the app under Robolectric from its launcher intent and prints the screen it settles on. A
 * local EveryControlServer serves stubs/server/data, and its root is put into the system property
 * Http reads before any activity starts. Saved data is copied into the app's data directory first
 * and copied back in the finally block, so it survives a run that throws. The loop alternates
 * idling the main looper with starting the services and activities the app asked for and
 * destroying finished activities, until the screen has gone quiet or the time cap is reached.
 */
package com.rallevia.hremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevia.hremote.util.net.Http;

import everycontrol.EveryControlServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start command (not a test): starts the app under Robolectric as the launcher does, with the
 * server stand-in (stubs/server) on 127.0.0.1, starts the activities and services the app asks
 * for and binds to, lets its threads and handlers run, and prints the screen it reaches. The app's
 * data is kept in target/app-data between runs.
 *
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Kept between runs: copied in before launch, then replaced by the app's data directory
	 * afterwards.
	 */
	private static final File APP_DATA = new File("target/app-data");
	private static final File SERVER_DATA = new File("stubs/server/data");
	/**
	 * Each pass advances the looper's clock by STEP_MS and also sleeps STEP_MS in real time, so
	 * the app's own threads get time to run.
	 */
	private static final long STEP_MS = 100;
	/**
	 * The run stops once it is past MIN_RUN_MS, no activity has started for QUIET_MS and the
	 * screen is not finishing; past MAX_RUN_MS it stops regardless. For example, if the last
	 * activity starts at 2 s, the quiet rule holds from 5 s but the loop runs to about 6 s.
	 */
	private static final long MIN_RUN_MS = 6000;
	private static final long QUIET_MS = 3000;
	private static final long MAX_RUN_MS = 60000;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of the activities still alive, in start order; finishActivities removes and
	 * destroys the ones that finished.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take any free port; root() then gives the address to hand to
		// Http.
		EveryControlServer server = EveryControlServer.start(0, SERVER_DATA);
		System.setProperty(Http.SERVER_ROOT_PROPERTY, server.root());
		File dataDir = app.getDataDir();
		// Done before the launch so the app finds its earlier data at startup; a missing
		// target/app-data copies nothing.
		copy(APP_DATA.toPath(), dataDir.toPath());
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = startActivity(launch);
			long begin = System.currentTimeMillis();
			long lastChange = begin;
			int startId = 0;
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
				Intent next;
				// Each service started by the app is created and run with a start id that keeps
				// rising, so a second start of the same service gets id 2.
				while ((next = shadowOf(app).getNextStartedService()) != null) {
					Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
					Service service = Robolectric.buildService(cls, next).create().startCommand(0, ++startId).get();
					// what bindService hands over from now on, as the system would
					shadowOf(app).setComponentNameAndServiceForBindService(next.getComponent(), service.onBind(next));
				}
				// Each new activity is set up in full and becomes the screen to print, and it
				// restarts the quiet timer.
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					screen = startActivity(next);
					lastChange = System.currentTimeMillis();
				}
				finishActivities();
				long now = System.currentTimeMillis();
				if (now - begin > MAX_RUN_MS
						|| (now - begin > MIN_RUN_MS && now - lastChange > QUIET_MS && !screen.isFinishing())) {
					break;
				}
				Thread.sleep(STEP_MS);
			}
			print(screen);
		} finally {
			server.stop();
			// The old copy is removed first so files the app deleted during the run do not come
			// back next time.
			delete(APP_DATA.toPath());
			copy(dataDir.toPath(), APP_DATA.toPath());
		}
	}

	/**
	 * Needs an intent with an explicit component; getComponent() returning null would end the run
	 * with a NullPointerException.
	 */
	private Activity startActivity(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	/** Takes the activities that called finish() through pause, stop and destroy. */
	private void finishActivities() {
		// Walks backwards so removing index i does not shift an unvisited controller into it.
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (c.get().isFinishing()) {
				activities.remove(i);
				c.pause().stop().destroy();
			}
		}
	}

	/**
	 * Prints the screen's class and visible texts, then the latest dialog's texts if it is still
	 * showing, then the latest toast.
	 */
	private void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getName());
		List<String> texts = new ArrayList<>();
		collectTexts(screen.getWindow().getDecorView(), texts);
		for (String t : texts) {
			System.out.println("  " + t);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			texts.clear();
			collectTexts(dialog.getWindow().getDecorView(), texts);
			for (String t : texts) {
				System.out.println("  " + t);
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The texts of the views on screen: shown, and not scrolled or paged out of sight. */
	private static void collectTexts(View v, List<String> texts) {
		// A hidden view, or one with no visible rectangle, is skipped together with all of its
		// children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Files.walk yields a directory before its contents, so target folders exist before files are
	 * copied in; existing files are overwritten.
	 */
	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(dir)) {
			// Reverse order puts every entry before its parent directory, so each directory is
			// empty when it is deleted.
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}
}
