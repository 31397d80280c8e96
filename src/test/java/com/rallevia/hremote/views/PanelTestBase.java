/*
 * Base class for panel tests that fixes the database and audio state before each test and then
 * records everything played through AudioTrack. Before every test it builds the seed database,
 * clears the static AudioDevice and AudioDeviceConfig holders, and hooks a ShadowAudioTrack
 * listener that appends all written data to one shared buffer. It then switches audio on.
 * addRemote stores a remote and reads it back by name. played() waits for the send threads and
 * drains the buffer, so each call returns only the audio written since the previous call.
 */
package com.rallevia.hremote.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremotelib.AudioDevice;
import com.rallevia.hremotelib.AudioDeviceConfig;
import com.rallevia.hremotelib.MultiRemote;
import com.rallevia.hremotelib.RemoteLibJni;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The seed database as the first start copies it, and what AudioDevice writes to its AudioTrack.
 */
public abstract class PanelTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The audio listener writes here from the send threads while played() reads it on the test
	 * thread; ByteArrayOutputStream's write, size, toByteArray and reset are synchronized.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Gives stored remotes increasing sort values; JUnit makes a new instance per test, so the
	 * first remote of every test gets 1.
	 */
	private int sort = 0;

	@Before
	public void setUpAudioAndDb() {
		new SqlHelper(app).initDatabaseSystem();
		// Drops the objects an earlier test in the same JVM may have left in these static fields.
		AudioDevice.device = null;
		AudioDeviceConfig.deviceConfig = null;
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		audioSwitch(true);
	}

	/** What the headset receiver does when the emitter is plugged in or out. */
	protected void audioSwitch(boolean on) {
		// Sets both the stored preference and the cached settings object, so code reading either
		// one sees the same switch state.
		app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).edit().putBoolean("audioswitch", on).commit();
		ContextWrap.getSettings().audioswitch = on;
	}

	/** Stores a user remote as pairing does and returns its _id. */
	protected int addRemote(String name, int did, int rid, int rtype) throws Exception {
		Userremote u = new Userremote();
		u.name = name;
		u.did = did;
		u.rid = rid;
		u.rtype = rtype;
		// did indexes this array, so it must be 0 to 5 or the lookup throws.
		u.icon = new String[] {"", "tv.png", "ac.png", "box.png", "", "dslr.png"}[did];
		u.status = 1;
		u.sort = ++sort;
		List<Userremote> list = new ArrayList<Userremote>();
		list.add(u);
		SqlHelper.insertToDb(list);
		// Reads the row back by name; with duplicate names it returns whichever match readFromDb
		// gives first.
		return row(name)._id;
	}

	protected static Userremote row(String name) {
		// get(0) throws IndexOutOfBoundsException when no row has that name.
		return (Userremote) SqlHelper.readFromDb(Userremote.class, "name=?", new String[] {name}, null, null).get(0);
	}

	protected static Userremote rowById(int id) {
		return (Userremote) SqlHelper.readFromDb(Userremote.class, "_id=?", new String[] {String.valueOf(id)}, null, null).get(0);
	}

	/** The waveform the engine gives the remote's handle for the key. */
	protected static byte[] wave(MultiRemote remote, int key) {
		// The cast to short keeps only the low 16 bits of key.
		return new RemoteLibJni().processKeyMultiCode(remote.multiCode, (short) key);
	}

	/** Waits for the send threads to finish and returns what was played since the last call. */
	protected byte[] played() throws InterruptedException {
		return played(3000);
	}

	/** The same, giving up on a first write after ms milliseconds. */
	protected byte[] played(long ms) throws InterruptedException {
		// Polls every 50 ms until the first write arrives; with 3000 ms that is at most 60 sleeps,
		// after which an empty result is still returned.
		for (long t = 0; t < ms && played.size() == 0; t += 50) {
			Thread.sleep(50);
		}
		int size;
		// Keeps waiting while the buffer grew during the last 250 ms, so a send's trailing writes
		// are caught; a gap longer than that ends the wait early.
		do {
			size = played.size();
			Thread.sleep(250);
		} while (size != played.size());
		byte[] b = played.toByteArray();
		// Reset after the copy so the next call sees only newer audio.
		played.reset();
		return b;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// One event at (1,1) whose down time and event time are the same, with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}
}
