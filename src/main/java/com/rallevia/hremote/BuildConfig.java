package com.rallevia.hremote;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
