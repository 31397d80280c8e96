package com.rallevia.remotelib;

/**
 * Resource ids used by the library.
 */
public final class R {

	public static final class style {
		public final static int AppBaseTheme = 2131427421;
		public final static int AppTheme = 2131427422;
	}
	
	public static final class drawable {
		public final static int ic_launcher = 2130837814;

	}
	
	public static final class string {
	    public static final int app_name = 2131361807;	
	}
	
}
