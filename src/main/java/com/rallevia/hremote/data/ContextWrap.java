/*
 * Keeps the application context and a lazily loaded Settings cache in static fields, and mirrors
 * every settings write into the "hremote_setting" preferences. The constructor must run first, as
 * HRemoteApp does, because getSettings and both updateSetting overloads read the stored context.
 * Writes go through reflection on public Settings fields, so each preference key must equal a
 * Settings field name.
 */
package com.rallevia.hremote.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.rallevia.hremote.R;

public class ContextWrap {
	private static Context appContext = null;
	private static Settings settings = null;

	/**
	 * The application context is kept instead of the passed one, so the stored reference can
	 * outlive an activity.
	 */
	public ContextWrap(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return appContext;
	}

	/**
	 * The preferences are read only on the first call. Later calls return the same object, which
	 * only updateSetting changes, so writes made to the preferences by other means are not seen in
	 * this process.
	 */
	public static Settings getSettings() {
		if (settings == null) {
			settings = new Settings();
			SharedPreferences sp = getApplicationContext().getSharedPreferences("hremote_setting", Activity.MODE_PRIVATE);

			settings.vibrator_on = sp.getBoolean("vibrator_on", true);
			settings.fileAtSdCard = sp.getBoolean(GlobalVar.FILE_AT_SD_BOOL, false);
			settings.firstInstallFlag = sp.getBoolean(GlobalVar.FIRST_INSTALL_FLAG, true);
			settings.flushLastModified = sp.getLong(GlobalVar.FLUSH_LAST_MODIFY_TIME, 0);
			settings.auto_inphase = sp.getBoolean("auto_inphase", true);
			settings.remoteSingleType = sp.getInt("remoteSingleType", 0);
			settings.auto_updateLib = sp.getBoolean("auto_updateLib", true);
			settings.copylib_finish = sp.getBoolean("copylib_finish", false);
			settings.nowversion = sp.getString("nowversion", getApplicationContext().getString(R.string.nowversion));
			// The default is the value of GlobalVar.HREMOTE_LIB_VESION at the first call, so it
			// reflects the asset version only if InitSystem.searchDBversion ran before then.
			settings.versionlib = sp.getInt("versionlib", GlobalVar.HREMOTE_LIB_VESION);
			settings.versionname = sp.getString("versionname", "kxg_V1.7.8:00"); // 当前版本标示
			settings.screenPORTRAIT = sp.getInt("screenPORTRAIT", Configuration.ORIENTATION_PORTRAIT);
			settings.audioswitch = sp.getBoolean("audioswitch", false);
			settings.rotationstatus = sp.getInt("rotationstatus", Configuration.ORIENTATION_PORTRAIT);
			settings.hasNews = sp.getBoolean("hasNews", false);
			settings.newsCount = sp.getInt("newsCount", 0);
		}

		return settings;
	}

	/**
	 * Parses the text according to the declared type of the Settings field named by key. For
	 * example, ("newsCount", "3") finds type "int", stores 3 in the cache and calls putInt. An
	 * unknown key throws NoSuchFieldException, and a value that fails to parse throws
	 * NumberFormatException before anything is changed.
	 */
	public static void updateSetting(String key, String value) throws Exception {
		if (key == null || key.equals("")) {
			throw new Exception("setting key is not available.");
		}
		SharedPreferences sp = getApplicationContext().getSharedPreferences("hremote_setting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String typeClass = Settings.class.getField(key).getType().getName();
		// These are substring checks, so the primitive name "int" matches as well as the boxed
		// name. The cached field is set with the value parsed to its type.
		if ("int|java.lang.Integer".contains(typeClass)) {
			Settings.class.getField(key).set(getSettings(), Integer.parseInt(value));
			editor.putInt(key, Integer.parseInt(value));
		} else if ("long|java.lang.Long".contains(typeClass)) {
			Settings.class.getField(key).set(getSettings(), Long.parseLong(value));
			editor.putLong(key, Long.parseLong(value));
		} else if ("boolean|java.lang.Boolean".contains(typeClass)) {
			Settings.class.getField(key).set(getSettings(), Boolean.parseBoolean(value));
			editor.putBoolean(key, Boolean.parseBoolean(value));
		} else if ("float|java.lang.Float".contains(typeClass)) {
			Settings.class.getField(key).set(getSettings(), Float.parseFloat(value));
			editor.putFloat(key, Float.parseFloat(value));
		} else if ("java.lang.String".contains(typeClass)) {
			Settings.class.getField(key).set(getSettings(), value);
			editor.putString(key, value);
		} else {
			throw new Exception("setting value cannot be type " + typeClass);
		}
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * Boxed arguments select this overload, for example updateSetting("fileAtSdCard", true) from
	 * InitSystem. The value's type must match the field: reflection rejects a mismatch with
	 * IllegalArgumentException before the preferences are touched.
	 */
	public static void updateSetting(String key, Object value) throws Exception {
		if (key == null || key.equals("")) {
			throw new Exception("setting key is not available.");
		}
		Settings.class.getField(key).set(getSettings(), value);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("hremote_setting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String typeClass = Settings.class.getField(key).getType().getName();
		// The same substring checks as the String overload. The casts below cannot fail for int,
		// long, boolean or float fields, because the reflective set above has already accepted the
		// value.
		if ("int|java.lang.Integer".contains(typeClass)) {
			editor.putInt(key, (Integer) value);
		} else if ("long|java.lang.Long".contains(typeClass)) {
			editor.putLong(key, (Long) value);
		} else if ("boolean|java.lang.Boolean".contains(typeClass)) {
			editor.putBoolean(key, (Boolean) value);
		} else if ("float|java.lang.Float".contains(typeClass)) {
			editor.putFloat(key, (Float) value);
		} else if ("java.lang.String".contains(typeClass)) {
			editor.putString(key, (String) value);
		} else {
			throw new Exception("setting value cannot be type " + typeClass);
		}
		editor.commit();
	}
}
