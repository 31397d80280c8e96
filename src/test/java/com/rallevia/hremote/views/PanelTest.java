/*
 * Exercises the remote panel screen. Each stored remote becomes a page of the activity's adapter,
 * and each page's fragment holds a vertical pager of key panels. Key presses are checked by
 * comparing played() with wave() for the same remote and key code. The `act` field is set by open
 * and read by every other helper, so open comes first. Turning to another page loads its remote in
 * the background, so turnTo polls the fragment before use.
 */
package com.rallevia.hremote.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Airstatus;
import com.rallevia.hremote.util.UserRemoteList;
import com.rallevia.hremote.views.fragment.RemotePannelFragment;
import com.rallevia.hremote.views.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The panel screen, its panels and the small TV panel. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest extends PanelTestBase {
	private RemotePannelMainActivity act;

	private void open(int id) {
		// The _id extra chooses the starting page; idle runs the work posted during setup.
		act = Robolectric.buildActivity(RemotePannelMainActivity.class, new Intent().putExtra("_id", id)).setup().get();
		idle();
	}

	private RemotePannelFragment page(int i) {
		return (RemotePannelFragment) act.mAdapter.getItem(i);
	}

	/** Turns to page i through the indicator and waits until its remote is loaded. */
	private RemotePannelFragment turnTo(int i) throws InterruptedException {
		// Polls up to 50 times at 100 ms (about 5 s of real time) for the page's remote to load
		// and key sending to be enabled.
		act.mIndicator.setCurrentItem(i);
		RemotePannelFragment f = page(i);
		for (int n = 0; n < 50 && !(f.getSendkeyenable() && f.getRemote() != null); n++) {
			Thread.sleep(100);
		}
		idle();
		return f;
	}

	private static View key(RemotePannelFragment f, int id) {
		return f.getView().findViewById(id);
	}

	private byte[] click(RemotePannelFragment f, int id) throws InterruptedException {
		key(f, id).performClick();
		return played();
	}

	private static VerticalViewPager pages(RemotePannelFragment f) {
		return (VerticalViewPager) f.getView().findViewById(R.id.verticalviewpager);
	}

	private static int shown(RemotePannelFragment f, int id) {
		return key(f, id).getVisibility();
	}

	private String title() {
		return ((TextView) act.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void tvPanelsPageAndSendTheirKeys() throws Exception {
		// Both stored remotes become pages, so the adapter count is 2 whichever _id is opened.
		int tcl = addRemote("Living room TV", 1, 101, 1);
		addRemote("Bedroom", 1, 103, 1);
		open(tcl);
		assertEquals("Living room TV", title());
		assertEquals(2, act.mAdapter.getCount());
		RemotePannelFragment f = page(0);
		assertEquals("TCLTV", f.mContent);
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_pannel_gesture).getVisibility());
		// The up button is hidden on the first panel, and the down button on the last.
		assertEquals(View.GONE, shown(f, R.id.btn_pannel_up));
		assertArrayEquals(wave(f.getRemote(), 0x000), click(f, R.id.btn_tv_power));

		key(f, R.id.btn_pannel_down).performClick();
		assertEquals(1, pages(f).getCurrentItem());
		assertEquals(View.VISIBLE, shown(f, R.id.btn_pannel_up));
		assertArrayEquals(wave(f.getRemote(), 0x00B), click(f, R.id.btn_tv_1));
		key(f, R.id.btn_pannel_down).performClick();
		assertEquals(View.GONE, shown(f, R.id.btn_pannel_down));
		// The TV layout has three panels: after two down presses, the down button is gone.
		assertArrayEquals(wave(f.getRemote(), 0x02C), click(f, R.id.btn_tv_home));
		key(f, R.id.btn_pannel_up).performClick();
		assertEquals(1, pages(f).getCurrentItem());

		f = turnTo(1);
		assertEquals("Bedroom", title());
		assertEquals("TV", f.mContent);
		// The rid 103 layout has no home button and leaves back invisible.
		assertNull(key(f, R.id.btn_tv_home));
		assertEquals(View.INVISIBLE, shown(f, R.id.btn_tv_back));
		assertArrayEquals(wave(f.getRemote(), 0x002), click(f, R.id.btn_tv_voladd));
	}

	@Test
	public void boxPanelsBestvHasTwoPagesOthersThree() throws Exception {
		// The 3001 layout has two panels, so one down press reaches the last; the 3003 layout has
		// three.
		int bestv = addRemote("BESTV", 3, 3001, 0);
		addRemote("Cable", 3, 3003, 0);
		open(bestv);
		RemotePannelFragment f = page(0);
		assertEquals("BESTV", f.mContent);
		// The gesture button is hidden for this box and for the AC, but visible for the 3003 box
		// and for TVs.
		assertEquals(View.GONE, act.findViewById(R.id.btn_pannel_gesture).getVisibility());
		assertArrayEquals(wave(f.getRemote(), 0x22E), click(f, R.id.btn_bestv_home));
		key(f, R.id.btn_pannel_down).performClick();
		assertEquals(View.GONE, shown(f, R.id.btn_pannel_down));
		assertArrayEquals(wave(f.getRemote(), 0x20A), click(f, R.id.btn_bestv_star));

		f = turnTo(1);
		assertEquals("BOX", f.mContent);
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_pannel_gesture).getVisibility());
		assertArrayEquals(wave(f.getRemote(), 0x20D), click(f, R.id.btn_box_chadd));
		key(f, R.id.btn_pannel_down).performClick();
		key(f, R.id.btn_pannel_down).performClick();
		assertEquals(2, pages(f).getCurrentItem());
		assertArrayEquals(wave(f.getRemote(), 0x217), click(f, R.id.btn_box_menu));
	}

	private static Airstatus stored(int uid) {
		return (Airstatus) SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[] {String.valueOf(uid)}, null, null).get(0);
	}

	private String label(RemotePannelFragment f, int id) {
		return ((TextView) key(f, id)).getText().toString();
	}

	@Test
	public void acLabelsFollowTheStoredStateAfterPaging() throws Exception {
		int tv = addRemote("TV", 1, 103, 1);
		int ac = addRemote("Study AC", 2, 201, 1);
		// The stored row is keyed by uid equal to the AC remote's _id, and the AC page's labels
		// are read from it when it is shown.
		Airstatus s = new Airstatus();
		s.uid = ac;
		s.onoff = "on";
		s.temperature = "20";
		s.mode = "warm";
		s.speed = "low";
		s.swing = "auto";
		s.direction = "auto";
		List<Airstatus> rows = new ArrayList<Airstatus>();
		rows.add(s);
		SqlHelper.insertToDb(rows);
		open(tv);

		RemotePannelFragment f = turnTo(1);
		assertEquals("Study AC", title());
		assertEquals(View.GONE, act.findViewById(R.id.btn_pannel_gesture).getVisibility());
		assertEquals("20", label(f, R.id.tv_ac_tmp));
		assertEquals(app.getString(R.string.warm), label(f, R.id.tv_ac_mode));
		assertEquals(app.getString(R.string.low), label(f, R.id.tv_ac_speed));

		// Raising the temperature turns 20 into 21 in both the label and the stored row, and keeps
		// the mode.
		assertTrue(click(f, R.id.btn_ac_tmpadd).length > 0);
		assertEquals("21", label(f, R.id.tv_ac_tmp));
		assertEquals("21", stored(ac).temperature);
		assertEquals("warm", stored(ac).mode);
		assertTrue(click(f, R.id.btn_ac_power).length > 0);
		// Power off blanks the temperature label to a single space and stores "off".
		assertEquals(" ", label(f, R.id.tv_ac_tmp));
		assertEquals("off", stored(ac).onoff);
	}

	@Test
	public void cameraShutterSends() throws Exception {
		open(addRemote("Camera", 5, 5001, 0));
		RemotePannelFragment f = page(0);
		assertEquals(View.GONE, shown(f, R.id.btn_pannel_down));
		assertArrayEquals(wave(f.getRemote(), 0x300), click(f, R.id.btn_dslr_takepicture));
	}

	@Test
	public void heldKeyRepeatsUntilReleased() throws Exception {
		open(addRemote("TV", 1, 103, 1));
		RemotePannelFragment f = page(0);
		// The length of one send, so the total played can be counted in whole sends.
		int one = wave(f.getRemote(), 0x002).length;
		View vol = key(f, R.id.btn_tv_voladd);
		touch(vol, MotionEvent.ACTION_DOWN);
		// Idling past the long-press timeout starts the repeat; the 900 ms real sleep should allow
		// at least three sends before release.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		Thread.sleep(900);
		touch(vol, MotionEvent.ACTION_UP);
		int sent = played().length;
		assertEquals(0, sent % one);
		assertTrue("sent " + sent / one + " times", sent / one >= 3);
		assertEquals(0, played(400).length);
	}

	@Test
	public void audioSwitchOffShowsDialogAndSendsNothing() throws Exception {
		open(addRemote("TV", 1, 103, 1));
		// With the audio switch off, a key plays nothing and shows an alert with audio_info.
		audioSwitch(false);
		key(page(0), R.id.btn_tv_power).performClick();
		assertEquals(0, played(400).length);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.audio_info), shadowOf(d).getMessage().toString());
	}

	@Test
	public void boxTvButtonBindsATvAndSendsItsKeys() throws Exception {
		int box = addRemote("Cable", 3, 3003, 0);
		open(box);
		// With no TV stored, the dialog shows tv_text and hides the list.
		View tvButton = key(page(0), R.id.btn_box_tv);
		tvButton.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_text).getVisibility());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.tv_List).getVisibility());
		d.dismiss();

		int tv = addRemote("Bedroom TV", 1, 103, 1);
		tvButton.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_List);
		assertEquals(1, list.getAdapter().getCount());
		// Picking the only TV stores its _id as the box row's tvid and opens the small panel
		// titled with the TV's name.
		list.performItemClick(null, 0, 0);
		assertEquals(tv, rowById(box).tvid);

		d = ShadowDialog.getLatestDialog();
		assertEquals("Bedroom TV", ((TextView) d.findViewById(R.id.title)).getText().toString());
		UserRemoteList tvRemote = new UserRemoteList(tv);
		// Pairs of a small-panel view id and the key code it should send.
		int[][] keys = {{R.id.tv_power, 0x000}, {R.id.tv_soundnone, 0x006}, {R.id.tv_soundup, 0x002}, {R.id.tv_sounddown, 0x003}};
		for (int[] k : keys) {
			View v = d.findViewById(k[0]);
			// Small-panel keys are driven by DOWN then UP touches rather than performClick.
			touch(v, MotionEvent.ACTION_DOWN);
			touch(v, MotionEvent.ACTION_UP);
			assertArrayEquals(wave(tvRemote.getRemote(0), k[1]), played());
		}
		// btn_del resets tvid to 0 and brings back the dialog with the TV list.
		d.findViewById(R.id.btn_del).performClick();
		assertEquals(0, rowById(box).tvid);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_List));
	}

	@Test
	public void smallPanelKeyStopsWhenItsTouchIsCancelled() throws Exception {
		open(addRemote("Cable", 3, 3003, 0));
		addRemote("Bedroom TV", 1, 103, 1);
		key(page(0), R.id.btn_box_tv).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_List)).performItemClick(null, 0, 0);
		final java.util.concurrent.atomic.AtomicInteger sent = new java.util.concurrent.atomic.AtomicInteger();
		// The listener counts every byte written to an AudioTrack from any thread, so sends from a
		// background repeat are counted.
		org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> sent.addAndGet(data.length));

		// held long, then the touch is cancelled (e.g. the dialog goes away under the finger)
		View power = ShadowDialog.getLatestDialog().findViewById(R.id.tv_power);
		touch(power, MotionEvent.ACTION_DOWN);
		// A long click starts repeating. After CANCEL, 400 ms is allowed for a send already under
		// way, then 800 ms more must add nothing.
		power.performLongClick();
		Thread.sleep(400);
		touch(power, MotionEvent.ACTION_CANCEL);
		Thread.sleep(400);
		int atCancel = sent.get();
		Thread.sleep(800);
		int later = sent.get();
		touch(power, MotionEvent.ACTION_UP);
		assertTrue(atCancel > 0);
		assertEquals(atCancel, later);
	}

	@Test
	public void acKeyWithNoCodeLeavesLaterTapsWorking() throws Exception {
		open(addRemote("AC", 2, 201, 1));
		RemotePannelFragment f = turnTo(0);
		// The AC keys' listener, given a button that has no code.
		shadowOf(key(f, R.id.btn_ac_power)).getOnClickListener().onClick(new View(act));
		assertEquals(0, played(400).length);
		assertTrue(click(f, R.id.btn_ac_power).length > 0);
	}
}
