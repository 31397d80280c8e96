/*
 * Reads the pixel width and height of the activity's default display into a new Screen holder each
 * time it is called; no values are cached between calls.
 */
package com.rallevia.hremote.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 手势页面用到的屏幕尺寸
 */
public class GestureUtils
{
	/** 屏幕的宽高（像素） */
	public static class Screen
	{
		public int widthPixels;
		public int heightPixels;
	}

	/** 取当前窗口所在屏幕的像素尺寸 */
	public static Screen getScreenPix(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Screen screen = new Screen();
		screen.widthPixels = dm.widthPixels;
		screen.heightPixels = dm.heightPixels;
		return screen;
	}
}
