/*
 * Drives the main screen through its side menu, key handling, unread badge and remote list. setUp
 * builds the seed database and registers an UpdateManagerService binder, so the list's bindService
 * gets a real binder. Rows are written straight into tb_userremote with save(), and the activity
 * is then started and the main looper idled. Each test acts through views, keys, touches or
 * dialogs and checks the visible result and what stored() reads back in sort order. Menu clicks
 * switch pages from another thread, so settle() idles until the menu has closed before a page is
 * checked.
 */
package com.rallevia.hremote.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.dslv.DragSortListView;
import com.rallevia.hremote.services.AppStatusService;
import com.rallevia.hremote.services.ListenPhoneStatusService;
import com.rallevia.hremote.services.UpdateManagerService;
import com.rallevia.hremote.views.RemoteDeviceListActivity;
import com.rallevia.hremote.views.RemoteNameActivity;
import com.rallevia.hremote.views.RemotePannelMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The main screen with its side menu, and the remote list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<RemoteMainFragmentActivity> controller;
	private RemoteMainFragmentActivity activity;

	@Before
	public void setUp() {
		new SqlHelper(app).initDatabaseSystem();
		// The list binds the update service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateManagerService.class),
				Robolectric.buildService(UpdateManagerService.class).get().onBind(null));
	}

	private void start() {
		// setup() runs create, start and resume and makes the activity visible; idling then runs
		// whatever those callbacks posted.
		controller = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the menu's page switch (posted from a thread) close the menu. */
	private void settle() throws InterruptedException {
		idle();
		// At most 200 rounds of 10 ms, about 2 s, idling each time so the posted page switch can
		// close the menu.
		for (int i = 0; i < 200 && activity.getmHelper().mSlidingMenu.isMenuShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private void key(int code) {
		// Only ACTION_DOWN is dispatched; the activity's key handling reacts to it without a
		// matching up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	private Fragment page() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private DragSortListView list() {
		return (DragSortListView) view(R.id.list);
	}

	private View row(int i) {
		return list().getChildAt(i);
	}

	private static Userremote remote(String name, int did, int sort, int tvid) {
		Userremote r = new Userremote();
		r.name = name;
		r.did = did;
		r.sort = sort;
		r.tvid = tvid;
		// Icons are named dev<did>.png, so a remote with did 1 uses the dev1.png file the list
		// test writes.
		r.icon = "dev" + did + ".png";
		return r;
	}

	private static void save(Userremote... remotes) throws Exception {
		SqlHelper.insertToDb(Arrays.asList(remotes));
	}

	/** The stored remotes' names, in stored order. */
	private static List<String> stored() {
		List<String> names = new ArrayList<String>();
		// Sort ascending; rows with equal sort come back in whatever order the database gives.
		for (Object o : SqlHelper.readFromDb(Userremote.class, null, null, null, "sort ASC"))
			names.add(((Userremote) o).name);
		return names;
	}

	private static Userremote storedRemote(String name) {
		List<?> found = SqlHelper.readFromDb(Userremote.class, "name=?", new String[] { name }, null, null);
		// Returns null when nothing matches, so tests can check for a deletion.
		return found.isEmpty() ? null : (Userremote) found.get(0);
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void touch(int action, float x, float y) {
		// Coordinates are relative to the list, and both event times are 0.
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void menuEntriesShowTheirPagesAndTheMenuKeyAndBackWork() throws Exception {
		start();
		// the app's own title bar alone, no action bar above it
		assertNull(activity.getSupportActionBar());
		assertTrue(page() instanceof RemoteListFragment);
		assertNotNull(view(R.id.list));
		// The menu frame starts hidden; the menu key toggles it open and closed.
		assertFalse(view(R.id.menu_frame).isShown());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(view(R.id.remotelist_menu).isShown());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(view(R.id.remotelist_menu).isShown());

		int[] entries = { R.id.setting_menu, R.id.feedback_menu, R.id.contact_us, R.id.menu_news, R.id.usehelp,
				R.id.about_menu, R.id.remotelist_menu };
		Class<?>[] pages = { RemoteSettingFragment.class, RemoteFeedbackFragment.class,
				RemoteContactUsFragment.class, MessageListFragment.class, RemoteUseHelpFragment.class,
				RemoteAboutFragment.class, RemoteListFragment.class };
		for (int i = 0; i < entries.length; i++) {
			// Opens the menu before each click so the entry is on screen, the way a user reaches
			// it.
			activity.toggle();
			view(entries[i]).performClick();
			settle();
			assertEquals(pages[i], page().getClass());
			assertTrue(page().getView().isShown());
		}

		activity.toggle();
		view(R.id.setting_menu).performClick();
		settle();
		key(KeyEvent.KEYCODE_BACK);
		settle();
		assertTrue(page() instanceof RemoteListFragment);
		// Back from a menu page returns to the list and must not end the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void getMessageBroadcastSetsTheUnreadBadge() {
		start();
		TextView badge = (TextView) view(R.id.btn_menu_num);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// A msgCount of 3 shows the badge with "3" and swaps the menu button to its prompt
		// animation; a count of 0 hides the badge again.
		app.sendBroadcast(new Intent(GlobalVar.GET_MESSAGE).putExtra("msgCount", 3));
		idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals(R.anim.btn_menu_prompt, shadowOf(view(R.id.menu).getBackground()).getCreatedFromResId());

		app.sendBroadcast(new Intent(GlobalVar.GET_MESSAGE).putExtra("msgCount", 0));
		idle();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsStoresTheOrderStopsTheServicesAndEnds() throws Exception {
		// Sort values 7 and 3 are stored out of display order, so the list shows B before A.
		save(remote("A", 1, 7, 0), remote("B", 2, 3, 0));
		start();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(app.getString(R.string.onemoretoexit), ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the two-second window, so the next press counts as a first press again
		// and does not exit.
		Thread.sleep(2100);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// A still has sort 7, so nothing has been rewritten yet.
		assertEquals(Arrays.asList("B", "A"), stored());
		assertEquals(7, storedRemote("A").sort);

		key(KeyEvent.KEYCODE_BACK);
		// This press falls within two seconds of the last one, so the activity ends and the
		// process is killed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(activity.isFinishing());
		// On exit each remote's sort is rewritten to its list position: B at 0, A at 1.
		assertEquals(0, storedRemote("B").sort);
		assertEquals(1, storedRemote("A").sort);
		Set<String> stopped = new HashSet<String>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;)
			stopped.add(i.getComponent().getClassName());
		assertEquals(new HashSet<String>(Arrays.asList(UpdateManagerService.class.getName(),
				ListenPhoneStatusService.class.getName(), AppStatusService.class.getName())), stopped);
	}

	@Test
	public void listShowsRemotesWithIconsBannersAndFirstUseTips() throws Exception {
		start();
		// With no remotes the empty-list hint shows and the list has no rows.
		assertEquals(View.VISIBLE, view(R.id.txt_info).getVisibility());
		assertEquals(0, list().getCount());
		// The activity is destroyed so the next start() builds a new one that reads the rows saved
		// below.
		controller.pause().stop().destroy();

		// An 8×8 PNG is written as dev1.png in the icon directory, so row 0 has an icon file to
		// load.
		File icons = new File(FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/device/icon"));
		icons.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(icons, "dev1.png"));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		save(remote("Living room", 1, 0, 0), remote("Bedroom", 2, 1, 0));
		start();
		assertEquals(View.INVISIBLE, view(R.id.txt_info).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.info_tip3).getVisibility());
		assertEquals(2, list().getChildCount());
		assertEquals("Living room", ((TextView) row(0).findViewById(R.id.ItemTitle)).getText().toString());
		assertNotNull(((ImageView) row(0).findViewById(R.id.ItemImage)).getDrawable());
		// The banner follows did: 1 gets banner_tv and 2 gets banner_ac.
		assertEquals(R.anim.banner_tv, shadowOf(row(0).getBackground()).getCreatedFromResId());
		assertEquals(R.anim.banner_ac, shadowOf(row(1).getBackground()).getCreatedFromResId());
		controller.pause().stop().destroy();

		// On this third start the drag tip is hidden, so it appears only on the first start that
		// has remotes.
		start();
		assertEquals(View.INVISIBLE, view(R.id.info_tip3).getVisibility());
	}

	@Test
	public void dragByTheHandleReordersAndTheOrderIsStored() throws Exception {
		save(remote("A", 1, 0, 0), remote("B", 2, 1, 0));
		start();
		assertEquals(View.VISIBLE, view(R.id.info_tip3).getVisibility());
		View handle = row(0).findViewById(R.id.drag_handle);
		assertEquals(View.VISIBLE, handle.getVisibility());
		// The drag starts at the centre of row 0's handle and ends at the centre of row 1, which
		// swaps the two rows.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		float y = row(1).getTop() + row(1).getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, handle.getTop() + handle.getHeight() / 2f);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals("A", ((TextView) row(1).findViewById(R.id.ItemTitle)).getText().toString());
		assertEquals(View.INVISIBLE, view(R.id.info_tip3).getVisibility());

		// Pausing the activity stores the new order; stored() then reads B first.
		controller.pause();
		assertEquals(Arrays.asList("B", "A"), stored());
	}

	@Test
	public void contextMenuEditsAndDeletesAndDeletingATvUnlinksItsBoxes() throws Exception {
		// Box is stored with tvid 1; the assertion below shows that this is the TV's link.
		save(remote("TV", 1, 0, 0), remote("Box", 3, 1, 1));
		start();
		int tvId = storedRemote("TV")._id;
		assertEquals(1, storedRemote("Box").tvid);

		list().showContextMenuForChild(row(0));
		idle();
		// Context menu item 0 opens the name editor for that remote's _id.
		shadowOf(latestDialog()).clickOnItem(0);
		idle();
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(RemoteNameActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(tvId, edit.getIntExtra("_id", 0));

		list().showContextMenuForChild(row(0));
		idle();
		// Item 1 asks for confirmation first; the row is only removed after the positive button.
		shadowOf(latestDialog()).clickOnItem(1);
		idle();
		assertNotNull(storedRemote("TV"));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(storedRemote("TV"));
		// Deleting the TV also clears the tvid of the box linked to it, down to 0.
		assertEquals(0, storedRemote("Box").tvid);
		assertEquals(1, list().getCount());
	}

	@Test
	public void deleteIconAsksFirst() throws Exception {
		save(remote("A", 1, 0, 0), remote("B", 2, 1, 0));
		start();
		row(1).findViewById(R.id.DelImage).performClick();
		idle();
		// The negative button leaves both rows stored.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("A", "B"), stored());

		row(1).findViewById(R.id.DelImage).performClick();
		idle();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("A"), stored());
		assertEquals(1, list().getCount());
	}

	@Test
	public void tapOpensThePanel() throws Exception {
		save(remote("A", 1, 0, 0), remote("B", 2, 1, 0));
		start();
		// Position 1 is B, so the panel must be opened with B's _id.
		list().performItemClick(row(1), 1, list().getAdapter().getItemId(1));
		Intent panel = shadowOf(app).getNextStartedActivity();
		assertEquals(RemotePannelMainActivity.class.getName(), panel.getComponent().getClassName());
		assertEquals(storedRemote("B")._id, panel.getIntExtra("_id", 0));
	}

	@Test
	public void addOpensTheDeviceListUntilTenRemotesAreSaved() throws Exception {
		// Nine remotes with sort 0 to 8, one below the limit, so add still opens the device list.
		for (int i = 0; i < 9; i++)
			save(remote("R" + i, 1, i, 0));
		start();
		view(R.id.add).performClick();
		assertEquals(RemoteDeviceListActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		save(remote("R9", 1, 9, 0));
		view(R.id.add).performClick();
		idle();
		// With ten stored, add starts no activity and shows the remotefull dialog instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(latestDialog().isShowing());
		assertEquals(app.getString(R.string.remotefull), shadowOf(latestDialog()).getTitle().toString());
	}
}
