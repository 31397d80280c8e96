/*
 * Robolectric tests that run the library update, database sync, app version check and message jobs
 * against a local EveryControlServer serving stubs/server/data. The server starts once per class.
 * Before each test, setUp points Http at it, prepares the database and resets the cached settings
 * and GlobalVar flags the jobs read. Background work is awaited with waitFor, which keeps the main
 * looper running, and each test then checks copied files, database rows, preferences, toasts,
 * dialogs and broadcasts.
 */
package com.rallevia.hremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.SystemStates;
import com.rallevia.hremote.data.UpdateData;
import com.rallevia.hremote.data.ViewHolder;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Brand;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Protocol;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.services.UpdateManagerService;
import com.rallevia.hremote.services.UpdateService;
import com.rallevia.hremote.util.net.Http;
import com.rallevia.hremote.views.RemoteStartActivity;
import com.rallevia.hremote.views.fragment.MessageListFragment;
import com.rallevia.hremote.views.fragment.RemoteAboutFragment;
import com.rallevia.hremote.views.fragment.RemoteListFragment;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.rallevia.hremotelib.Remote;

import everycontrol.EveryControlServer;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The server jobs against the server stand-in (stubs/server) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Serves as the server's data root and as the source of the expected bytes for installed
	 * copies.
	 */
	private static final File DATA = new File("stubs/server/data");
	private static EveryControlServer server;
	/**
	 * The property as it was before the class ran; stopServer puts it back.
	 */
	private static final String CLOSED_ROOT = System.getProperty(Http.SERVER_ROOT_PROPERTY);
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		server = EveryControlServer.start(0, DATA);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.setProperty(Http.SERVER_ROOT_PROPERTY, CLOSED_ROOT);
	}

	@Before
	public void setUp() throws Exception {
		// Set again for every test, because some tests switch it to an unreachable root on port 1.
		System.setProperty(Http.SERVER_ROOT_PROPERTY, server.root());
		new SqlHelper(app).initDatabaseSystem();
		// The jobs check this flag before going online; the offline case clears it to get the
		// toast.
		SystemStates.getInstance().setNet_connect_state(true);
		// Settings are cached across tests: state the ones these jobs read
		ContextWrap.updateSetting("fileAtSdCard", false);
		ContextWrap.updateSetting("copylib_finish", false);
		ContextWrap.updateSetting("auto_updateLib", true);
		ContextWrap.updateSetting("versionlib", 8);
		ContextWrap.updateSetting("hasNews", false);
		GlobalVar.LIB_IS_UPDATING = false;
		GlobalVar.HAVE_NEW_VERSION = false;
	}

	/**
	 * Polls every 50 ms for up to 20 s, idling the main looper each time so callbacks posted from
	 * background threads run. The final idle runs whatever the last step posted.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * The version the server offers; the tests compare dialog text, title and downloaded file
	 * against its new_version, update_log and file entries.
	 */
	private static Properties appVersion() throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader(new File(DATA, "app/version.properties"))) {
			p.load(r);
		}
		return p;
	}

	private static void message(int smid, String title, String status) throws Exception {
		SystemMessage sm = new SystemMessage();
		sm.smid = smid;
		sm.title = title;
		sm.message = title + " text";
		sm.status = status;
		SystemMessage.insertMessage(sm);
	}

	private RemoteMainFragmentActivity startMain() {
		return Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
	}

	/** Chooses a menu entry and returns the page's view. */
	private static View open(RemoteMainFragmentActivity main, int menuId, Class<?> page) throws InterruptedException {
		main.findViewById(menuId).performClick();
		FragmentManager fm = main.getSupportFragmentManager();
		waitFor(page.getSimpleName(), () -> fm.findFragmentByTag(page.getName()) != null
				&& fm.findFragmentByTag(page.getName()).getView() != null);
		return fm.findFragmentByTag(page.getName()).getView();
	}

	/**
	 * The last GET_MESSAGE broadcast sent by the app, or null if there was none.
	 */
	private Intent messageBroadcast() {
		Intent sent = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (GlobalVar.GET_MESSAGE.equals(i.getAction())) {
				sent = i;
			}
		}
		return sent;
	}

	/**
	 * Waits for the latest dialog to show exactly this message.
	 */
	private static AlertDialog dialogSaying(String message) throws InterruptedException {
		waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void libraryUpdateInstallsNewerFilesAndKeepsUserRemotes() throws Exception {
		// Marked finished, so the update job doesn't also start a first library copy.
		ContextWrap.updateSetting("copylib_finish", true);
		// the folders the first start's library copy leaves
		new File(FilePathHelper.getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR)).mkdirs();
		new File(FilePathHelper.getAbsDirOf(GlobalVar.CONF_PROTOCOL_DIR)).mkdirs();
		// Inserted before the update, to show that user remotes carry over into the new database.
		Userremote mine = new Userremote();
		mine.name = "Living room";
		mine.rid = 1001;
		SqlHelper.insertToDb(Arrays.asList(mine));

		UpdateData update = new UpdateData(app);
		update.sendCodeVersion();
		waitFor("library update", update::gethavefinish);

		assertTrue(update.getupdatesuc());
		// setUp stored 8, and the server offers 10; the new number must reach the hremote_setting
		// preferences.
		assertEquals(10, app.getSharedPreferences("hremote_setting", 0).getInt("versionlib", 0));
		assertArrayEquals(bytes(new File(DATA, "library/10/code/remote_tv_233.xml")),
				bytes(new File(FilePathHelper.getAbsCodeFilePath("remote_tv_233"))));
		assertArrayEquals(bytes(new File(DATA, "library/10/protocol/sirc15.xml")),
				bytes(new File(FilePathHelper.getAbsProtocolFilePath("sirc15"))));
		// the engine reads the new files from there
		Remote remote = new Remote();
		assertTrue(remote.loadProtocol("sirc15") != 0);
		assertTrue(remote.loadCode("remote_tv_233", 0) != 0);
		// the new database holds the new brand and still the user's remote
		assertNotNull(Brand.getBrand(30));
		assertEquals("Living room", ((Userremote) SqlHelper.readFromDb(Userremote.class).get(0)).name);
	}

	@Test
	public void libraryUpdateWithNothingNewerOfflineOrServerDown() throws Exception {
		// Three cases in turn: nothing newer than 10, no network, and no server.
		ContextWrap.updateSetting("versionlib", 10);
		UpdateData current = new UpdateData(app);
		current.sendCodeVersion();
		waitFor("version check", current::gethavefinish);
		assertTrue(current.getupdatesuc());
		// Nothing newer means no update folder gets made and no new brand appears.
		assertFalse(new File(FilePathHelper.getAbsUpdateFilePath("")).exists());
		assertNull(Brand.getBrand(30));

		SystemStates.getInstance().setNet_connect_state(false);
		UpdateData offline = new UpdateData(app);
		offline.sendCodeVersion();
		assertEquals(app.getString(R.string.feedback_net_disconnect), ShadowToast.getTextOfLatestToast());
		// Offline, the job finishes at once without any request, so there is nothing to wait for.
		assertTrue(offline.gethavefinish());

		SystemStates.getInstance().setNet_connect_state(true);
		// Port 1 refuses connections, so the version check itself fails and the stored version
		// stays 8.
		System.setProperty(Http.SERVER_ROOT_PROPERTY, "http://127.0.0.1:1/everycontrol/");
		ContextWrap.updateSetting("versionlib", 8);
		UpdateData down = new UpdateData(app);
		down.sendCodeVersion();
		waitFor("failed check", down::gethavefinish);
		assertFalse(down.getupdatesuc());
		assertEquals(8, ContextWrap.getSettings().versionlib);
	}

	@Test
	public void updateServiceCopiesUpdatesStoresMessagesChecksVersionAndListOffersIt() throws Exception {
		ContextWrap.updateSetting("versionlib", 9);
		message(1, "Welcome", GlobalVar.READED);
		// Sets RemoteListFragment's static checkonce to true by reflection before the activity
		// starts.
		Field once = RemoteListFragment.class.getDeclaredField("checkonce");
		once.setAccessible(true);
		once.set(null, true);
		// the list binds the service (BIND_AUTO_CREATE): the test plays the system's part
		UpdateManagerService service = Robolectric.buildService(UpdateManagerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, UpdateManagerService.class), service.onBind(null));
		RemoteMainFragmentActivity main = startMain();

		// All four jobs run in the background, so the test waits for their combined result before
		// asserting any of them.
		waitFor("service jobs", () -> GlobalVar.HAVE_NEW_VERSION && !GlobalVar.LIB_IS_UPDATING
				&& ContextWrap.getSettings().versionlib == 10 && messageBroadcast() != null);

		assertTrue(ContextWrap.getSettings().copylib_finish);
		String lib = app.getFilesDir() + "/" + app.getPackageName();
		// The asset protocol must arrive byte for byte in the app's library folder.
		assertArrayEquals(bytes(new File("src/main/assets/protocol/upd6121g.xml")),
				bytes(new File(lib + "/protocol/upd6121g.xml")));
		assertTrue(new File(FilePathHelper.getAbsDirOf(GlobalVar.DEVICE_ICON_DIR), Device.getDevice(1).icon).exists());
		assertTrue(new File(lib + "/remote/remote_tv_233.xml").exists());
		// library 9's database is not newer than 9
		assertNull(Brand.getBrand(30));
		// messages above id 1 are new and unread; the count is broadcast to the menu's badge
		assertEquals(3, SystemMessage.getAllSystemMessage().size());
		// Ids 2 and 3 are new and unread, while message 1 was stored as read.
		assertEquals(2, SystemMessage.getNotReadMessage());
		assertTrue(ContextWrap.getSettings().hasNews);
		assertEquals(2, messageBroadcast().getIntExtra("msgCount", 0));
		TextView badge = (TextView) main.findViewById(R.id.btn_menu_num);
		waitFor("badge", () -> "2".equals(badge.getText().toString()));

		Properties offered = appVersion();
		assertTrue(service.getupdateflag());
		assertEquals(offered.getProperty("new_version"), service.getupdateversion().version);
		// Runs tasks posted with a delay of up to 2 s before looking for the version dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		dialogSaying(offered.getProperty("update_log"));
		// bound and never started: the system destroys it when the list unbinds
		service.onDestroy();
	}

	@Test
	public void startSyncsTheDevicesBrandsAndProtocolsTheDatabaseLacks() throws Exception {
		int devices = SqlHelper.readFromDb(Device.class).size();
		// a later start, so the first start's database copy does not run beside the sync
		app.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).edit().putInt("count", 1)
				.putString("version", "kxg_V1.7.8:00").commit();
		Robolectric.buildActivity(RemoteStartActivity.class).setup();
		// the system's part: run the sync service the start asked for
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			if (UpdateService.class.getName().equals(s.getComponent().getClassName())) {
				Robolectric.buildService(UpdateService.class, s).create().startCommand(0, 1);
			}
		}
		// Device 7, brand 30 and protocol 4 exist only on the server, so their rows appearing
		// shows the sync finished.
		waitFor("new rows", () -> Device.getDevice(7) != null && Brand.getBrand(30) != null
				&& Protocol.getProtocol(4) != null);

		assertEquals(devices + 1, SqlHelper.readFromDb(Device.class).size());
		// Brand 1 was already in the database and must not be added twice.
		assertEquals(1, SqlHelper.readFromDb(Brand.class, "bid=?", new String[] {"1"}, null, null).size());
		assertEquals("sirc15.xml", Protocol.getProtocol(4).path);
		assertArrayEquals(bytes(new File(DATA, "protocol/sirc15.xml")),
				bytes(new File(FilePathHelper.getAbsProtocolFilePath("sirc15"))));
	}

	@Test
	public void aboutOffersTheNewVersionAndDownloadsItOrToastsAFailedCheck() throws Exception {
		// Stops the list from binding the update service, so only the About page's check runs.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpdateManagerService.class));
		RemoteMainFragmentActivity main = startMain();
		View update = open(main, R.id.about_menu, RemoteAboutFragment.class).findViewById(R.id.update_btn);

		update.performClick();
		Properties offered = appVersion();
		AlertDialog dialog = dialogSaying(offered.getProperty("update_log"));
		assertTrue(shadowOf(dialog).getTitle().toString().endsWith(offered.getProperty("new_version")));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda pass the started intent back out.
		Intent[] started = new Intent[1];
		// Earlier started activities are skipped until one with ACTION_VIEW turns up.
		waitFor("installer", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started[0].getAction()));
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must open the downloaded file, and its bytes must match the server's.
		assertArrayEquals(bytes(new File(DATA, "app/" + offered.getProperty("file"))),
				bytes(new File(install.getData().getPath())));

		// The same button with an unreachable root must end in the check-failed toast.
		System.setProperty(Http.SERVER_ROOT_PROPERTY, "http://127.0.0.1:1/everycontrol/");
		update.performClick();
		waitFor("check failed toast",
				() -> app.getString(R.string.checkfail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void messagesListReadAndDelete() throws Exception {
		message(1, "Welcome", GlobalVar.READED);
		message(2, "New codes", GlobalVar.NOT_READ);
		message(3, "Version", GlobalVar.NOT_READ);
		// Keeps the update service from adding messages while the list is checked.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpdateManagerService.class));
		RemoteMainFragmentActivity main = startMain();
		TextView badge = (TextView) main.findViewById(R.id.btn_menu_num);
		assertEquals("2", badge.getText().toString());
		View page = open(main, R.id.menu_news, MessageListFragment.class);
		ListView lv = (ListView) page.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		// Rows mark unread messages with a background on isRead; read ones have none.
		assertNull(row(lv, 0).isRead.getBackground());
		assertNotNull(row(lv, 1).isRead.getBackground());
		assertEquals("New codes", row(lv, 1).title.getText().toString());

		View second = lv.getAdapter().getView(1, null, lv);
		// Opening a message shows its title, marks it read and lowers the badge.
		lv.performItemClick(second, 1, 1);
		assertEquals("New codes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(GlobalVar.READED, SystemMessage.getSystemMessage(2).status);
		assertNull(row(lv, 1).isRead.getBackground());
		assertEquals("1", badge.getText().toString());

		View delete = page.findViewById(R.id.delete);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		// A long press enters selection mode, which shows the delete button and every row's
		// checkbox.
		lv.getOnItemLongClickListener().onItemLongClick(lv, second, 1, 1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.VISIBLE, row(lv, 0).cb.getVisibility());
		// In selection mode, clicks tick rows 0 and 2 rather than opening them.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		delete.performClick();

		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("New codes", row(lv, 0).title.getText().toString());
		assertEquals(1, SystemMessage.getAllSystemMessage().size());
		// Deleting sets a message's status to DELETED, and such rows drop out of
		// getAllSystemMessage.
		assertEquals(GlobalVar.DELETED, SystemMessage.getSystemMessage(3).status);
		assertEquals(View.INVISIBLE, delete.getVisibility());
	}

	@Test
	public void libraryUpdateThatCannotInstallAFileFailsAndKeepsVersionAndUserRemotes() throws Exception {
		// A second server with an empty temporary data root, so the test controls exactly what
		// library 11 holds.
		File data = Files.createTempDirectory("library11").toFile();
		EveryControlServer eleven = EveryControlServer.start(0, data);
		System.setProperty(Http.SERVER_ROOT_PROPERTY, eleven.root());
		Userremote mine = new Userremote();
		mine.name = "Living room";
		SqlHelper.insertToDb(Arrays.asList(mine));
		// the update folder is there, the code folder is not: the code file cannot be copied
		new File(FilePathHelper.getAbsUpdateFilePath("")).mkdirs();
		File code = new File(data, "library/11/code/remote_tv_233.xml");
		code.getParentFile().mkdirs();
		Files.copy(new File(DATA, "library/10/code/remote_tv_233.xml").toPath(), code.toPath());
		UpdateData update = new UpdateData(app);
		update.sendCodeVersion();
		waitFor("failed copy", update::gethavefinish);
		assertFalse(update.getupdatesuc());
		assertEquals(8, ContextWrap.getSettings().versionlib);

		// a library database without the user's table: the user's remotes cannot go back in
		code.delete();
		File db = new File(data, "library/11/db/hremote.db");
		db.getParentFile().mkdirs();
		android.database.sqlite.SQLiteDatabase other = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(db, null);
		other.execSQL("CREATE TABLE tb_brand (_id INTEGER PRIMARY KEY, bid INTEGER, name TEXT)");
		other.close();
		UpdateData again = new UpdateData(app);
		again.sendCodeVersion();
		waitFor("failed database update", again::gethavefinish);
		// Stopped only after both jobs have finished with it.
		eleven.stop();
		assertFalse(again.getupdatesuc());
		assertEquals(8, ContextWrap.getSettings().versionlib);
		assertEquals("Living room", ((Userremote) SqlHelper.readFromDb(Userremote.class).get(0)).name);
		// A failed database swap must leave the existing device rows in place.
		assertNotNull(Device.getDevice(1));
	}

	/**
	 * Builds a fresh row view and reads the ViewHolder the adapter stores as its tag.
	 */
	private static ViewHolder row(ListView lv, int position) {
		return (ViewHolder) lv.getAdapter().getView(position, null, lv).getTag();
	}
}
