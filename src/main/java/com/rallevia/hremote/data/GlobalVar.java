/*
 * Holds application-wide constants and mutable static flags: the version tag, the preference key
 * names, and the directory tree that FilePathHelper appends to a storage root. Any class may read
 * or write the non-final fields, and no synchronization is applied to them. gettime formats the
 * current local time for display or storage.
 */
package com.rallevia.hremote.data;

import android.text.format.Time;

import com.rallevia.hremote.BuildConfig;

public final class GlobalVar {

	public static final String HREMOTE_CUSTOMER_CODE = "kxg";
	/**
	 * Evaluates to "kxg_V1.7.8:00", the same text used as the versionname default in Settings and
	 * ContextWrap.
	 */
	public static final String HREMOTE_VESION_FLAG = HREMOTE_CUSTOMER_CODE + "_V1.7.8" + ":00";

	// 当前版本号
	public static int HREMOTE_LIB_VESION = 8;

	/**
	 * BuildConfig.DEBUG is false, so SHOWLOG is false as well.
	 */
	public static final boolean SHOWLOG = BuildConfig.DEBUG;
	public static final boolean LANG_EN = false;
	public static final boolean PAIRALLOW = true;
	public static final boolean AUDIO_SWITCH = true;		//定义音频开关，若开则为true,关则为false
	public static final boolean OPENTVSET = true;

	//是否使用友盟
	public static boolean useUmeng = true;
	//是否应该动应用在最前端
	public static boolean isAppOnForeground = true;
	// 判断应用是否最前端来控制是否启动activity(跟orientation一样其他界面调用其还原状态)
	public static boolean isStopCheckApp = false;
	//电话一直与应用是否最前端比较，解决电话进来仍然在主界面上的问题
	public static boolean isAppOnForegroundWhenCall = true;
	//if not have token ,default value is empty
	public static String androidId = "";
	//消息的未读已读删除状态
	public static String NOT_READ = "1";
	/**
	 * Message status values are strings, and a deleted message uses "-1".
	 */
	public static String READED = "0";
	public static String DELETED = "-1";
	//消息回调的action
	public static String GET_MESSAGE = "com.rallevia.action_get_message";
	//从空调界面进入到搜索码库界面用到的 开关
	public static boolean SEARCH_SWITCH = false;
	//判断是否正在更新协议
	public static boolean LIB_IS_UPDATING = false;
	//判断是否有新版本
	public static boolean HAVE_NEW_VERSION = false;

	/**
	 * Only hour and minute are padded to two digits. For example, month 3, day 5, 9:07 gives
	 * "<year>-3-5 09:07", while the month and day stay unpadded.
	 */
	public static String gettime() {
		Time t;
		t = new Time();
		t.setToNow(); // 取得系统时间。
		int date, month, year, hour, minute;
		String outstring_month;
		String outstring_hour;
		String outstring_minute;
		date = t.monthDay;
		// Time.month counts from 0, so the 1 is added to give 1 to 12.
		month = t.month + 1;
		year = t.year;
		hour = t.hour; // 0-23
		minute = t.minute;

		outstring_month = String.valueOf(month);
		outstring_hour = String.valueOf(hour);
		outstring_minute = String.valueOf(minute);

		// t.hour equals hour here, so the padded text holds the same number.
		if (hour < 10) {
			outstring_hour = "0" + t.hour;
		}
		if (minute < 10) {
			outstring_minute = "0" + t.minute;
		}

		return year + "-" + outstring_month + "-" + date + " " + outstring_hour + ":" + outstring_minute;
	}

	// others
	public static final String WEB_ROOT = "http://203.0.113.10/everycontrol/";

	// file & dir name
	public static final String SHARE_NAME = "hremote";
	/**
	 * The file name of the application database.
	 */
	public static final String DATABASE_NAME = "hremote.db";
	public static final String TABLE_PREF = "tb_";

	/**
	 * Starts with "/" so that it can be appended directly to the storage root from
	 * FilePathHelper.getAbsRootDir.
	 */
	public static final String FILE_ROOT_DIR = "/com.rallevia.hremote";
	public static final String RESOURCE_ROOT_DIR = FILE_ROOT_DIR + "/resource";
		/**
		 * The indentation mirrors the directory nesting: each constant extends the one above it.
		 */
		public static final String REMOTES_ROOT_DIR = RESOURCE_ROOT_DIR + "/remotes";
			public static final String REMOTES_DATA_DIR = REMOTES_ROOT_DIR + "/data";
			public static final String REMOTES_ICON_DIR = REMOTES_ROOT_DIR + "/icon";
		public static final String PANNELS_ROOT_DIR = RESOURCE_ROOT_DIR + "/pannels";
		public static final String BUTTONS_ROOT_DIR = RESOURCE_ROOT_DIR + "/buttons";
		public static final String FLUSH_ROOT_DIR = RESOURCE_ROOT_DIR + "/flush";
			public static final String FLUSH_DATA_DIR = FLUSH_ROOT_DIR + "/data";
			public static final String FLUSH_DEFALUT_DIR = FLUSH_ROOT_DIR + "/default";
		public static final String DEVICE_ROOT_DIR = RESOURCE_ROOT_DIR + "/device";
			public static final String DEVICE_ICON_DIR = DEVICE_ROOT_DIR + "/icon";

	/**
	 * Configuration directories sit directly under the root, next to "resource" rather than inside
	 * it.
	 */
	public static final String CONF_ROOT_DIR = FILE_ROOT_DIR;
		public static final String CONF_CODE_ROOT_DIR = CONF_ROOT_DIR + "/remote";
		public static final String CONF_UPDATE_ROOT_DIR = CONF_ROOT_DIR + "/update";
		public static final String CONF_PROTOCOL_DIR = CONF_ROOT_DIR + "/protocol";
		public static final String CONF_DEVICE_DIR = CONF_ROOT_DIR + "/device";

	public static final String TEMP_FILE_DIR = FILE_ROOT_DIR + "/tmp";

	// file key
	public static final String FILE_AT_SD_BOOL = "fileAtSdCard";
	/**
	 * Each file key string equals the matching Settings field name, such as "firstInstallFlag".
	 * This matters because ContextWrap.updateSetting uses one string both as the preference key
	 * and as the reflected field name.
	 */
	public static final String FIRST_INSTALL_FLAG = "firstInstallFlag";
	public static final String FLUSH_LAST_MODIFY_TIME = "flushLastModified";
}
