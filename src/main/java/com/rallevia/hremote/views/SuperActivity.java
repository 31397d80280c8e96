/*
 * Base class for the app's activities. Both overrides only call through to Activity, and
 * backActivity is a protected string for subclasses to use.
 */
package com.rallevia.hremote.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 本类主要对Activity的公共方法和属性的封装，请各个Activity继承此类
 * 
 */
public class SuperActivity extends Activity {
	
	protected String backActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
