/*
 * Holds the in-memory copy of the user preferences. ContextWrap fills it from SharedPreferences
 * and updates fields by reflection, so each public field name doubles as a preference key.
 */
package com.rallevia.hremote.data;

import android.content.res.Configuration;

public class Settings {
	public boolean vibrator_on = true;

	public boolean fileAtSdCard = false;
	public boolean auto_inphase = true;
	public boolean auto_updateLib = true;
	public boolean copylib_finish = false;
	public int remoteSingleType = 0;

	/**
	 * Copies GlobalVar.HREMOTE_LIB_VESION when the object is created, so later changes to that
	 * static field do not reach this default.
	 */
	public int versionlib = GlobalVar.HREMOTE_LIB_VESION; // 版本库辅助标志号

	public boolean firstInstallFlag = true; // 说明是不是第一次初始化安装
	public long flushLastModified = 0; // 最新flush数据的最近修改时间ms

	/**
	 * Stays null until ContextWrap.getSettings fills it from a string resource or a stored value.
	 */
	public String nowversion; // 当前版本得到的xml中值

	public String versionname = "kxg_V1.7.8:00"; // 当前版本命名
	
	public int screenPORTRAIT = Configuration.ORIENTATION_PORTRAIT;

	public boolean audioswitch=false;
	
	public int rotationstatus=Configuration.ORIENTATION_PORTRAIT; //记录当前的旋屏状态	

	public boolean hasNews = false;
	public int newsCount = 0;
}
