/*
 * Runs the first-start setup in a fixed order: the file location setting, then the library version
 * from the bundled asset, then the database. The context passed to the constructor is kept in a
 * static field and is shared with the static searchDBversion, so an instance must be created
 * before that method is called.
 */
package com.rallevia.hremote.control;

import android.content.Context;
import android.util.Log;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.SqlHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class InitSystem {
	private static Context context = null;

	public InitSystem(Context activity_context) {
		this.context = activity_context;
	}

	/**
	 * A bad version file is only logged, so the database setup below still runs, with
	 * GlobalVar.HREMOTE_LIB_VESION left at its compiled value.
	 */
	public void init() {
		initFileSystem();
		try {
			searchDBversion();
		} catch (Exception e) {
			Log.e("searchDBversion", e.toString());
			e.printStackTrace();
		}
		initSqlSystem();
	}

	// Reads the library version from the bundled asset; the last line wins.
	public static void searchDBversion() throws Exception {
		InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("dbversion.txt"));
		try (BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				// Each line must be a plain decimal number after trimming. A line such as "9a"
				// throws NumberFormatException, and init catches it.
				GlobalVar.HREMOTE_LIB_VESION = Integer.valueOf(line.trim(), 10);
			}
		}
	}

	private void initFileSystem() {
		// hasSdcard returns false, so this always stores false and file paths resolve under the
		// internal files directory.
		if (hasSdcard()) {
			try {
				ContextWrap.updateSetting("fileAtSdCard", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {
				ContextWrap.updateSetting("fileAtSdCard", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initSqlSystem() {
		SqlHelper sqlHelper = new SqlHelper(context);
		sqlHelper.initDatabaseSystem();
	}

	public static boolean hasSdcard() {
		return false;
	}
}
