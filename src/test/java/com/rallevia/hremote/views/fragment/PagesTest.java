/*
 * Opens the settings, feedback, contact, help and about pages from the main screen's menu and
 * checks how each one behaves. freshState runs before and after every test. It clears the static
 * ContextWrap.settings cache by reflection, resets the network and update flags, restores the
 * server-root property and stops any server started. Network work is pointed through the ROOT
 * property either at an EveryControlServer serving files from a temporary folder or at a loopback
 * port where nothing is expected to listen. waitFor polls while idling the main looper, because
 * checks, updates and mail sending finish on other threads.
 */
package com.rallevia.hremote.views.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.SystemStates;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.services.UpdateManagerService;

import everycontrol.EveryControlServer;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, contact us, help and about pages, each opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private static final String ROOT = "hremote.server.root";
	/**
	 * Read once when the class loads and put back by freshState, so a root one test sets never
	 * reaches the next test.
	 */
	private static final String CLOSED_ROOT = System.getProperty(ROOT);
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private RemoteMainFragmentActivity activity;
	private EveryControlServer server;

	@Before
	@After
	public void freshState() throws Exception {
		// The settings cache and these flags outlive a test; the stored preferences don't.
		Field settings = ContextWrap.class.getDeclaredField("settings");
		// The field is private and static, so it is set to null through reflection with a null
		// target.
		settings.setAccessible(true);
		settings.set(null, null);
		SystemStates.getInstance().setNet_connect_state(true);
		GlobalVar.LIB_IS_UPDATING = false;
		GlobalVar.HAVE_NEW_VERSION = false;
		System.setProperty(ROOT, CLOSED_ROOT);
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Test
	public void settingsTogglesAndOrientation() throws Exception {
		ContextWrap.updateSetting("vibrator_on", false);
		// With system auto-rotate off, the page shows the normal orientation and a later switch to
		// auto-rotate has to turn rotation on.
		Settings.System.putInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		View page = open(R.id.setting_menu);
		ToggleButton shake = (ToggleButton) page.findViewById(R.id.shake_on);
		ToggleButton update = (ToggleButton) page.findViewById(R.id.update_on);
		assertFalse(shake.isChecked());
		assertTrue(update.isChecked());
		// The version label is nowversion followed by GlobalVar.HREMOTE_LIB_VESION.
		assertEquals(string(R.string.nowversion) + GlobalVar.HREMOTE_LIB_VESION, text(page, R.id.updatetime));
		assertEquals(string(R.string.normal), text(page, R.id.txt_portrait));

		// Each click flips the toggle and stores it: vibrator_on becomes true and auto_updateLib
		// becomes false.
		shake.performClick();
		update.performClick();
		SharedPreferences sp = context().getSharedPreferences("hremote_setting", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("vibrator_on", false));
		assertFalse(sp.getBoolean("auto_updateLib", true));

		int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
		int[] labels = {R.string.autorotate, R.string.reverse, R.string.normal};
		// Each click moves to the next orientation: sensor portrait, then reverse, then portrait.
		// The stored screenPORTRAIT follows (i + 2) % 3, so the values are 2, 0 and 1 in turn, and
		// 1 again means normal.
		for (int i = 0; i < 3; i++) {
			page.findViewById(R.id.btn_portrait).performClick();
			assertEquals(orientations[i], activity.getRequestedOrientation());
			assertEquals(string(labels[i]), text(page, R.id.txt_portrait));
			assertEquals((i + 2) % 3, sp.getInt("screenPORTRAIT", -1));
		}
		// System auto-rotate was off: it is turned on, and that is noted for the exit.
		assertEquals(1, Settings.System.getInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		// rotationstatus keeps the earlier system value of 0.
		assertEquals(0, sp.getInt("rotationstatus", -1));
	}

	@Test
	public void settingsUpdateNowRunsTheLibraryUpdate() throws Exception {
		byte[] code = "<remote name=\"remote_tv_233\"/>".getBytes(StandardCharsets.UTF_8);
		// The library is served as version 9 with a single code file under its code directory.
		startServer("library/9/code/remote_tv_233.xml", code);
		// copylib_finish and the code root directory are set up first so the update can copy into
		// place.
		ContextWrap.updateSetting("copylib_finish", true);
		new File(FilePathHelper.getAbsDirOf(GlobalVar.CONF_CODE_ROOT_DIR)).mkdirs();
		View page = open(R.id.setting_menu);
		View updateNow = page.findViewById(R.id.btn_updatelib);
		final ProgressBar progress = (ProgressBar) page.findViewById(R.id.progressBar1);

		// An update already running (the update service's) is only reported.
		GlobalVar.LIB_IS_UPDATING = true;
		updateNow.performClick();
		assertEquals(string(R.string.libUpdateinfo), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		GlobalVar.LIB_IS_UPDATING = false;

		updateNow.performClick();
		// The progress bar shows as soon as the click starts the update and hides when it ends.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(string(R.string.libinfo), ShadowToast.getTextOfLatestToast());
		// After success the label shows the served library version, 9.
		assertEquals(string(R.string.nowversion) + "9", text(page, R.id.updatetime));
		File copied = new File(FilePathHelper.getAbsCodeFilePathWithoutxml("remote_tv_233.xml"));
		assertEquals(new String(code, StandardCharsets.UTF_8), new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

		// Port 1 on loopback gives a failed connection, so the same button ends with updatefail.
		System.setProperty(ROOT, "http://127.0.0.1:1/everycontrol/");
		updateNow.performClick();
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(string(R.string.updatefail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackMailsDetailsTextAndPicture() throws Exception {
		// A GreenMail SMTP server on a free port; the app reads its port from hremote.mail.port.
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		String closedPort = System.getProperty("hremote.mail.port");
		try {
			mail.setUser("feedback@sender.example", "mail_user", "YOUR_MAIL_PASSWORD");
			System.setProperty("hremote.mail.port", String.valueOf(mail.getSmtp().getPort()));
			View page = open(R.id.feedback_menu);

			// A picture from the gallery, through the crop.
			page.findViewById(R.id.imageButton1).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_button2).performClick();
			ShadowActivity shadow = shadowOf(activity);
			Intent pick = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			Uri image = Uri.parse("content://media/external/images/media/7");
			// The picked image's Uri must come back as the data of the crop request that follows.
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
			Intent crop = shadow.getNextStartedActivityForResult().intent;
			assertEquals(image, crop.getData());
			// The crop result carries its bitmap in the data extra; the mail's attachment is made
			// from it.
			shadow.receiveResult(crop, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

			EditText content = (EditText) page.findViewById(R.id.content_et);
			content.setText("The volume key does nothing");
			((EditText) page.findViewById(R.id.user_info_et)).setText("me@example.com");
			page.findViewById(R.id.email_feedback_btn).performClick();
			// Sending shows the thanks dialog at once and clears the text before the mail arrives.
			assertEquals(string(R.string.feedback_toast_thanks),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("", content.getText().toString());

			// Waits up to 15 s for one message, because sending runs off the main thread.
			assertTrue(mail.waitForIncomingEmail(15000, 1));
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("开心果意见反馈-Android", sent.getSubject());
			Multipart parts = (Multipart) sent.getContent();
			String body = (String) parts.getBodyPart(0).getContent();
			// The body starts with the device model line and ends with the contact and feedback
			// lines, separated by CRLF.
			assertTrue(body, body.startsWith("终端类型:\t" + Build.MODEL + "\r\n"));
			assertTrue(body, body.endsWith("\r\n联系方式:\tme@example.com\r\n反馈内容:\tThe volume key does nothing"));
			assertTrue(parts.getBodyPart(1).getFileName().endsWith(".jpeg"));
			assertTrue(parts.getBodyPart(1).getSize() > 0);
		} finally {
			mail.stop();
			// Put back so later tests read the port value that was there before.
			System.setProperty("hremote.mail.port", closedPort);
		}
	}

	@Test
	public void feedbackNeedsNetworkAndText() throws Exception {
		View page = open(R.id.feedback_menu);
		EditText content = (EditText) page.findViewById(R.id.content_et);
		content.setText("Hello");
		// Clearing the active network alone changes nothing; the CONNECTIVITY_ACTION broadcast is
		// what makes the app record that it is offline.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.email_feedback_btn).performClick();
		assertEquals(string(R.string.feedback_net_disconnect), ShadowToast.getTextOfLatestToast());

		// The flag is set back directly, so that only the empty text causes the feedback_info
		// toast.
		SystemStates.getInstance().setNet_connect_state(true);
		content.setText("");
		page.findViewById(R.id.email_feedback_btn).performClick();
		assertEquals(string(R.string.feedback_info), ShadowToast.getTextOfLatestToast());
		// Neither refusal opens the thanks dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void contactUsCopiesNumbersAndMails() throws Exception {
		View page = open(R.id.contact_us);
		ListView list = (ListView) page.findViewById(R.id.ListView01);
		int[][] rows = {{R.string.customer_qq, R.string.qq_num}, {R.string.customer_weixin, R.string.weixin_num},
				{R.string.customer_email, R.string.email_adress}};
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row's title is its label followed by its value.
			assertEquals(string(rows[i][0]) + string(rows[i][1]), text(row, R.id.ItemTitle));
		}
		ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		for (int i = 0; i < 2; i++) {
			// The first two rows copy their value to the clipboard and show the copysuc toast.
			list.performItemClick(null, i, i);
			assertEquals(string(rows[i][1]), clip.getText().toString());
			assertEquals(string(R.string.copysuc), ShadowToast.getTextOfLatestToast());
		}

		list.performItemClick(null, 2, 2);
		// The third row opens a SENDTO mailto intent with a subject and a body that starts with
		// the model line.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + string(R.string.email_adress), mail.getDataString());
		assertEquals("开心果遥控器反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("终端类型:\t" + Build.MODEL + "\r\n"));

		// Without a mail app the address is copied instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		list.performItemClick(null, 2, 2);
		assertEquals(string(R.string.email_adress), clip.getText().toString());
	}

	@Test
	public void helpLoadsTheHelpAssetAndRefreshes() throws Exception {
		View page = open(R.id.usehelp);
		WebView web = (WebView) page.findViewById(R.id.webview);
		String help = "file:///android_asset/view/help.jsp";
		assertEquals(help, shadowOf(web).getLastLoadedUrl());
		InputStream in = context().getAssets().open("view/help.jsp");
		// The asset must exist and hold a whole page, closing html tag included.
		assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("</html>"));
		in.close();

		// Moves away first, so the refresh button's reload of the help URL can be seen.
		web.loadUrl("about:blank");
		page.findViewById(R.id.refurbish).performClick();
		assertEquals(help, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdate() throws Exception {
		// The properties file reports a newer version, which makes the check open the update
		// dialog.
		startServer("app/version.properties",
				"new_version=kxg_V1.7.9:00\nfile=HRemote.apk\nupdate_log=New codes\n".getBytes(StandardCharsets.UTF_8));
		View page = open(R.id.about_menu);
		assertEquals("kxg_V1.7.8:00", text(page, R.id.versino_info));
		assertEquals(string(R.string.updata), text(page, R.id.update_btn));
		final ProgressBar progress = (ProgressBar) page.findViewById(R.id.progressBar1);

		page.findViewById(R.id.update_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && progress.getVisibility() == View.INVISIBLE);
		assertEquals(string(R.string.update_title) + "kxg_V1.7.9:00",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A newer version produces only the dialog, with no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		System.setProperty(ROOT, "http://127.0.0.1:1/everycontrol/");
		page.findViewById(R.id.update_btn).performClick();
		// With the unreachable root the check ends with the checkfail toast and the progress bar
		// hidden.
		waitFor(() -> string(R.string.checkfail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	/** Starts the main screen and opens a page from its menu; returns the page's view. */
	private View open(int menuEntry) {
		Application app = RuntimeEnvironment.getApplication();
		// Every call builds the seed database and a new main activity, so open can be called again
		// in one test.
		new SqlHelper(app).initDatabaseSystem();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateManagerService.class),
				Robolectric.buildService(UpdateManagerService.class).get().onBind(null));
		activity = Robolectric.buildActivity(RemoteMainFragmentActivity.class).setup().get();
		// Clicks the entry without opening the menu first; idling then lets the page switch run.
		activity.findViewById(menuEntry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private void startServer(String path, byte[] content) throws Exception {
		// newFolder fails if the folder already exists, so a test may start only one server.
		File data = tmp.newFolder("server");
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		// Passes 0 as the port and then points ROOT at whatever root the server reports.
		server = EveryControlServer.start(0, data);
		System.setProperty(ROOT, server.root());
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds of 50 ms, about 15 s, idling each time; the final assert evaluates the
		// condition once more.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static String string(int res) {
		return context().getString(res);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutAndSettingsChecksEndAfterBackToTheList() throws Exception {
		// The unreachable root makes each check fail after a connection attempt, leaving time to
		// leave the page while it still runs.
		System.setProperty(ROOT, "http://127.0.0.1:1/everycontrol/");
		ContextWrap.updateSetting("copylib_finish", true);
		int[] entries = {R.id.about_menu, R.id.setting_menu};
		int[] buttons = {R.id.update_btn, R.id.btn_updatelib};
		int[] toasts = {R.string.checkfail, R.string.updatefail};
		for (int i = 0; i < 2; i++) {
			open(entries[i]).findViewById(buttons[i]).performClick();
			// The side menu cannot slide while a check runs and slides again once the check has
			// ended.
			assertFalse(activity.getmHelper().mSlidingMenu.isSlidingEnabled());
			// Back to the list while the check still runs: the page is gone when it ends.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Runs the pending fragment change now, so the page is really gone before the check
			// reports.
			activity.getSupportFragmentManager().executePendingTransactions();
			final String failed = string(toasts[i]);
			waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(activity.getmHelper().mSlidingMenu.isSlidingEnabled());
		}
	}
}
