/*
 * Drives the add-a-remote flow under Robolectric, from the device list to a stored remote. The
 * device list opens nested sliding drawers (brands or regions, then operators, then cities), and a
 * final pick starts either the tip screen or the pairing activity. The pairing activity then
 * cycles code groups and stores the chosen remote in the database. Every helper reads the `list`
 * field, so openDeviceList must run before view, drawer or pickDevice. Lists are filled off the
 * main thread, so tests poll with waitFor and advance the main looper with settle rather than
 * expecting results at once.
 */
package com.rallevia.hremote.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Airstatus;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.UserRemoteList;
import com.rallevia.hremote.views.fragment.RemotePannelFragment;
import com.rallevia.hremote.views.view.MyAutoCompleteTextView;
import com.rallevia.hremote.views.view.TipView;
import com.rallevia.hremotelib.AirRemoteStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a remote (device list, tips, pairing, model search). */
@RunWith(RobolectricTestRunner.class)
public class AddRemoteTest extends PanelTestBase {
	/**
	 * Set only by openDeviceList; view, drawer, pickDevice and the tests' `next(list, ...)` calls
	 * all read it.
	 */
	private RemoteDeviceListActivity list;

	@After
	public void searchOff() {
		// The flag is static, so without this reset the search button would stay visible in every
		// later test in the same run.
		GlobalVar.SEARCH_SWITCH = false;
	}

	/** Lets worker threads post and animations run until cond holds. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 100 rounds of 20 ms real sleep plus 100 ms of looper time, which gives a condition
		// about 2 s of wall time and 10 s of looper time before the final assert fails. The sleep
		// lets background threads finish, and idleFor then runs whatever they posted.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(cond.getAsBoolean());
	}

	private static void settle() {
		// Two seconds of looper time only, with no real sleep, so this finishes drawer animations
		// already posted but will not wait for background loads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private ListView view(int id) {
		return (ListView) list.findViewById(id);
	}

	private SlidingDrawer drawer(int id) {
		return (SlidingDrawer) list.findViewById(id);
	}

	private static List<Object> titles(ListView lv) {
		List<Object> t = new ArrayList<Object>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is a map, and only its "ItemTitle" entry is compared, so the tests do not
			// depend on the other row fields.
			t.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("ItemTitle"));
		}
		return t;
	}

	private static void pick(ListView lv, int pos) {
		// A fresh row view is built for pos, and pos is passed as both position and id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	private void openDeviceList() throws InterruptedException {
		list = Robolectric.buildActivity(RemoteDeviceListActivity.class).setup().get();
		// The adapter is attached after setup returns, so a null adapter means the device list has
		// not loaded yet.
		waitFor(() -> view(R.id.ListView01).getAdapter() != null);
	}

	/** Picks a device and waits for the first drawer to be filled and open. */
	private ListView pickDevice(int pos) throws InterruptedException {
		final ListView brands = view(R.id.brandList);
		// The old adapter is captured so that a new adapter object shows this pick's data arrived;
		// checking contents could pass on the previous pick's rows.
		final ListAdapter old = brands.getAdapter();
		pick(view(R.id.ListView01), pos);
		// Both parts are required: a new adapter with the drawer still closed means the opening
		// animation has not run yet.
		waitFor(() -> brands.getAdapter() != old && drawer(R.id.div_1).isOpened());
		// The same brandList view serves every device; for index 2 it holds regions rather than
		// brands.
		return brands;
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent next(Activity a, Class<?> c) {
		// Each call consumes one entry from the shadow's started-activity queue, so consecutive
		// calls see consecutive starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static Intent pairing(int did, int bid) {
		// The extras the device list passes to pairing, with uid fixed at 0.
		return new Intent().putExtra("did", did).putExtra("bid", bid).putExtra("uid", 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceListOpensDrawersInOrderAndBackOrFlingClosesTheInnermost() throws Exception {
		openDeviceList();
		// The device indices used below depend on this order: 0 TV, 1 AC, 2 set-top box, 3 camera,
		// 4 DVD.
		assertEquals(Arrays.asList("TV", "AC", "Set-top box", "Camera", "DVD"), titles(view(R.id.ListView01)));

		// Index 4 only shows the nosupport toast and leaves every drawer closed.
		pick(view(R.id.ListView01), 4);
		assertEquals(list.getString(R.string.nosupport), ShadowToast.getTextOfLatestToast());
		assertFalse(drawer(R.id.div_1).isOpened());

		assertEquals(Arrays.asList("TCL", "Samsung", "Sony"), titles(pickDevice(0)));
		assertEquals(Arrays.asList("Gree", "Midea"), titles(pickDevice(1)));
		assertEquals(Arrays.asList("Canon", "Nikon"), titles(pickDevice(3)));
		ListView provinces = pickDevice(2);
		assertEquals(Arrays.asList("Shanghai", "Guangdong"), titles(provinces));

		// Picking the second region opens div_2 with that region's operators.
		pick(provinces, 1);
		settle();
		assertTrue(drawer(R.id.div_2).isOpened());
		assertEquals(Arrays.asList("Guangzhou", "Shenzhen"), titles(view(R.id.operatorList)));
		// the picked row is marked, the others are not
		assertEquals(R.drawable.list_selected, shadowOf(provinces.getAdapter().getView(1, null, provinces).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_down, shadowOf(provinces.getAdapter().getView(0, null, provinces).getBackground()).getCreatedFromResId());

		pick(view(R.id.operatorList), 0);
		settle();
		assertTrue(drawer(R.id.div_3).isOpened());
		assertEquals(Arrays.asList("BESTV Guangzhou", "Guangzhou Cable"), titles(view(R.id.cityList)));
		// With two cities, nothing is started until a city is picked; compare the single-city test
		// below.
		assertNull(shadowOf(list).getNextStartedActivity());

		// Back closes only the innermost open drawer: div_3 closes, div_2 stays open and the
		// activity is not finishing.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertFalse(drawer(R.id.div_3).isOpened());
		assertTrue(drawer(R.id.div_2).isOpened());

		View devices = view(R.id.ListView01);
		long t = SystemClock.uptimeMillis();
		// A rightward drag of 280 px in 40 ms across the device list acts as a fling and closes
		// the innermost drawer, here div_2.
		devices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		devices.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		devices.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
		settle();
		assertFalse(drawer(R.id.div_2).isOpened());
		assertTrue(drawer(R.id.div_1).isOpened());
		assertFalse(list.isFinishing());
	}

	@Test
	public void brandPickShowsTheTipOnceThenPairs() throws Exception {
		openDeviceList();
		ListView brands = pickDevice(0);
		// The first brand pick starts ShowTip rather than pairing.
		pick(brands, 0);
		Intent tip = next(list, ShowTip.class);
		ShowTip shown = start(ShowTip.class, tip);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.txt_tip6).getVisibility());
		// btn_know continues to pairing and passes on did 1 and bid 5 from the pick.
		shown.findViewById(R.id.btn_know).performClick();
		Intent pair = next(shown, RemotePannelPairActivity.class);
		assertEquals(1, pair.getIntExtra("did", 0));
		assertEquals(5, pair.getIntExtra("bid", 0));

		// A later brand pick goes straight to pairing without the tip.
		pick(brands, 1);
		assertEquals(1, next(list, RemotePannelPairActivity.class).getIntExtra("bid", 0));
	}

	@Test
	public void singleCityAndOperatorGoStraightToPairingWithTheTipOnce() throws Exception {
		openDeviceList();
		// For a region with one operator and one city, neither div_2 nor div_3 opens and pairing
		// starts at once with did 3.
		pick(pickDevice(2), 0);
		settle();
		assertFalse(drawer(R.id.div_2).isOpened());
		assertFalse(drawer(R.id.div_3).isOpened());
		Intent pair = next(list, RemotePannelPairActivity.class);
		assertEquals(3, pair.getIntExtra("did", 0));
		assertEquals(8000827, pair.getIntExtra("bid", 0));

		// The first pairing start adds a TipView as the last child of rootLayout. The second start
		// with the same intent does not, so the shown state outlives the activity instance.
		RemotePannelPairActivity p = start(RemotePannelPairActivity.class, pair);
		RelativeLayout root = (RelativeLayout) p.findViewById(R.id.rootLayout);
		assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof TipView);
		assertEquals("BESTV", text(p, R.id.title));
		assertEquals(View.VISIBLE, p.findViewById(R.id.confirm1).getVisibility());

		p = start(RemotePannelPairActivity.class, pair);
		root = (RelativeLayout) p.findViewById(R.id.rootLayout);
		assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof TipView);
	}

	@Test
	public void changeWalksTheCodeGroupsAndConfirmStoresTheRemote() throws Exception {
		openDeviceList();
		// did 1 with bid 5 has two code groups, and the title shows the current group out of the
		// total.
		RemotePannelPairActivity p = start(RemotePannelPairActivity.class, pairing(1, 5));
		assertEquals("TCLTV(1/2)", text(p, R.id.title));
		final RemotePannelFragment f = (RemotePannelFragment) p.mAdapter.getItem(0);
		// The first group should match rid 101, which is also the rid stored on confirm below.
		assertArrayEquals(wave(new UserRemoteList(101, 1).getRemote(0), 0x000), clickKey(f));

		// Reference equality on the remote object proves a new group was loaded; getSendkeyenable
		// must also be true before a key click will send.
		final Object first = f.getRemote();
		p.findViewById(R.id.btn_change).performClick();
		waitFor(() -> f.getSendkeyenable() && f.getRemote() != first);
		assertEquals("TCLTV(2/2)", text(p, R.id.title));
		settle();
		// Reaching the last group shows the lastcode toast.
		assertEquals(p.getString(R.string.lastcode), ShadowToast.getTextOfLatestToast());
		byte[] second = wave(new UserRemoteList(102, 1).getRemote(0), 0x000);
		assertArrayEquals(second, clickKey(f));

		// Cleared so the assertNull below checks only the wrap-around step.
		ShadowToast.reset();
		final Object two = f.getRemote();
		p.findViewById(R.id.btn_change).performClick();
		waitFor(() -> f.getSendkeyenable() && f.getRemote() != two);
		settle();
		// Change wraps from 2/2 back to 1/2 without a toast, and the key's waveform length differs
		// from the second group's.
		assertEquals("TCLTV(1/2)", text(p, R.id.title));
		assertNull(ShadowToast.getLatestToast());
		assertNotEquals(second.length, clickKey(f).length);

		// Confirm stores the shown group (rid 101, rtype 1) with sort equal to _id, finishes the
		// device list and opens the main panel with issave 1.
		p.findViewById(R.id.confirm).performClick();
		List<?> rows = SqlHelper.readFromDb(Userremote.class);
		assertEquals(1, rows.size());
		Userremote u = (Userremote) rows.get(0);
		assertEquals("TCLTV", u.name);
		assertEquals(101, u.rid);
		assertEquals(1, u.rtype);
		assertEquals(1, u.did);
		assertEquals(u._id, u.sort);
		assertTrue(list.isFinishing());
		Intent panel = next(p, RemotePannelMainActivity.class);
		assertEquals(u._id, panel.getIntExtra("_id", 0));
		assertEquals(1, panel.getIntExtra("issave", 0));
		assertEquals(p.getString(R.string.hasSave), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the TV power key and returns what played() reports for it.
	 */
	private byte[] clickKey(RemotePannelFragment f) throws InterruptedException {
		f.getView().findViewById(R.id.btn_tv_power).performClick();
		return played();
	}

	@Test
	public void singleAcCandidateConfirmsThroughConfirm1AndStoresItsState() throws Exception {
		// did 2 with bid 11 has a single candidate, so only confirm1 is shown.
		RemotePannelPairActivity p = start(RemotePannelPairActivity.class, pairing(2, 11));
		assertEquals(View.GONE, p.findViewById(R.id.btn_change).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.confirm).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.confirm1).getVisibility());
		// The air state is read before confirming, so the stored Airstatus row can be compared
		// against it.
		AirRemoteStatus status = ((RemotePannelFragment) p.mAdapter.getItem(0)).getRemote().getAirStatus();

		// confirm1 writes a Userremote row and an Airstatus row linked by uid equal to the
		// remote's _id.
		p.findViewById(R.id.confirm1).performClick();
		Userremote u = (Userremote) SqlHelper.readFromDb(Userremote.class).get(0);
		assertEquals(203, u.rid);
		assertEquals(2, u.did);
		List<?> air = SqlHelper.readFromDb(Airstatus.class);
		assertEquals(1, air.size());
		Airstatus a = (Airstatus) air.get(0);
		assertEquals(u._id, a.uid);
		assertEquals(status.powerStatus, a.onoff);
		assertEquals(status.airMode, a.mode);
		assertEquals(status.airTemperature, a.temperature);
	}

	@Test
	public void modelSearchOffersTheBrandsModelsAndPairsThePickedOne() throws Exception {
		RemotePannelPairActivity p = start(RemotePannelPairActivity.class, pairing(1, 5));
		// Search stays hidden while the switch is off; the activity is started again after the
		// switch is set because visibility is checked at start.
		assertEquals(View.GONE, p.findViewById(R.id.search).getVisibility());
		GlobalVar.SEARCH_SWITCH = true;
		p = start(RemotePannelPairActivity.class, pairing(1, 5));
		p.findViewById(R.id.search).performClick();
		RemoteSearchList s = start(RemoteSearchList.class, next(p, RemoteSearchList.class));
		assertEquals("TCLTV" + s.getString(R.string.model_list), text(s, R.id.title));

		final MyAutoCompleteTextView auto = (MyAutoCompleteTextView) s.findViewById(R.id.autoCompleteTextView1);
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < auto.getAdapter().getCount(); i++) {
			offered.add(auto.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("L32F3301B", "L42E5300D", "L46V7300A"), offered);

		// narrowed to the two "L4" models, the second one is picked
		auto.setText("L4");
		// Filtering is asynchronous, so the test waits until only the two L4 models remain.
		waitFor(() -> auto.getAdapter().getCount() == 2);
		// A ListView over the filtered adapter is handed to the item listener as its parent;
		// position 1 is the second L4 match.
		ListView dropDown = new ListView(s);
		dropDown.setAdapter(auto.getAdapter());
		auto.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
		Intent pair = next(s, RemotePannelPairActivity.class);
		// The picked model's rid 1003 and its input_switch 2 are passed on to pairing.
		assertEquals(1003, pair.getIntExtra("rid", 0));
		assertEquals(2, pair.getIntExtra("input_switch", 0));

		p = start(RemotePannelPairActivity.class, pair);
		// With a rid given there is one candidate and no search button. confirm1 stores rtype 0,
		// unlike the code-group path's 1, and finishes the search list.
		assertEquals("TCLTV(1/1)", text(p, R.id.title));
		assertEquals(View.GONE, p.findViewById(R.id.search).getVisibility());
		p.findViewById(R.id.confirm1).performClick();
		Userremote u = (Userremote) SqlHelper.readFromDb(Userremote.class).get(0);
		assertEquals(1003, u.rid);
		assertEquals(0, u.rtype);
		assertTrue(s.isFinishing());
	}

	@Test
	public void secondQuickDeviceTapShowsOnlyItsBrands() throws Exception {
		openDeviceList();
		// TV, then AC before the TV brands are loaded
		pick(view(R.id.ListView01), 0);
		// The TV pick is not awaited, so its brand load overlaps the AC pick; pickDevice waits
		// only for the AC list.
		ListView brands = pickDevice(1);
		// Real sleep gives the TV load time to finish, so a late TV result replacing the AC brands
		// would show up here.
		Thread.sleep(500);
		settle();
		assertEquals(Arrays.asList("Gree", "Midea"), titles(brands));
		pick(brands, 0);
		// bid 10 is the first AC brand's id.
		assertEquals(10, shadowOf(list).getNextStartedActivity().getIntExtra("bid", 0));
	}
}
