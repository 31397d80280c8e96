/*
 * Checks for and creates a home-screen shortcut that launches a given activity. hasShortcut
 * queries the launcher's favorites provider for a row titled with the app name. createShortCut
 * broadcasts the install-shortcut action with the name, icon and launch intent as extras. Neither
 * keeps state, and creating does not depend on checking.
 */
package com.rallevia.hremote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.rallevia.hremote.R;

/** 桌面快捷方式 */
public class ShortcutUtil {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final Uri LAUNCHER_FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

	/** 桌面上是否已有以应用名为标题的快捷方式(查询启动器的收藏表) */
	public static boolean hasShortcut(Context context) {
		boolean has = false;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(LAUNCHER_FAVORITES, new String[] { "title" }, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			// A null cursor counts as no shortcut.
			has = (c != null && c.getCount() > 0);
		} catch (Exception e) {
			// 启动器不开放收藏表时当作没有
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, so it is released even when the query or count
			// fails.
			if (c != null) {
				c.close();
			}
		}
		return has;
	}

	/** 发送广播让启动器创建一个打开本Activity的快捷方式 */
	public static void createShortCut(Activity activity, int iconRes, int nameRes) {
		// The launch intent targets the calling activity's own class with MAIN and LAUNCHER, so
		// the shortcut opens it as a launcher entry.
		Intent launch = new Intent(activity.getApplicationContext(), activity.getClass());
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(nameRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), iconRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		activity.sendBroadcast(shortcut);
	}
}
