/*
 * Reads the accelerometer auto-rotate value through the context's content resolver and writes it
 * back the same way; both methods are static and keep no state.
 */
package com.rallevia.hremote.control;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes the system auto-rotate setting (1 on, 0 off).
 */
public class RotationStatus {

	/** 系统自动旋转状态, 读取失败时返回0 */
	public static int getRotationStatus(Context context) {
		try {
			// Settings.System.getInt without a default throws when the setting is absent, which is
			// why the catch exists.
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			return 0;
		}
	}

	/** 设置系统自动旋转状态, 需要WRITE_SETTINGS权限 */
	public static void setRotationStatus(Context context, int status) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, status);
	}
}
