/*
 * Sets up the process-wide static helpers at startup: each constructor stores the context in
 * static fields that later static calls read, and the remote library receives it too.
 */
package com.rallevia.hremote.control;

import android.app.Application;

import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremotelib.Remote;

public class HRemoteApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		new FilePathHelper(this);
		new ContextWrap(this);
		new SqlHelper(this);

		Remote.setContext(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
