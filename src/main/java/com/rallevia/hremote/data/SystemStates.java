/*
 * A single shared snapshot of screen size and network state, taken when the class is first used.
 * The constructor reads the context from ContextWrap, so ContextWrap must be constructed first.
 * Later, only the network flag changes, through its setter, and the screen size keeps its first
 * values.
 */
package com.rallevia.hremote.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class SystemStates {
	/**
	 * Created eagerly when the class loads, so the first getInstance call triggers the constructor
	 * below.
	 */
	private static SystemStates state_obj = new SystemStates();
	private boolean net_connect_state = true;
	private int screen_height = 0;
	private int screen_width = 0;

	public static SystemStates getInstance() {
		return state_obj;
	}

	private SystemStates() {
		// widthPixels and heightPixels reflect the orientation at this moment and are not updated
		// after a rotation.
		DisplayMetrics dm = ContextWrap.getApplicationContext().getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;

		Context context = ContextWrap.getApplicationContext();
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If no ConnectivityManager is returned, the flag keeps its default of true.
		if (con != null) {
			// No active network, or one that is not connected, gives false. Any later change is
			// recorded only through setNet_connect_state, because this check runs once.
			NetworkInfo net_info = con.getActiveNetworkInfo();
			if (net_info == null) {
				this.net_connect_state = false;
			} else {
				this.net_connect_state = net_info.isConnected();
			}
		}
	}

	public boolean getNet_connect_state() {
		return net_connect_state;
	}

	public int getScreen_height() {
		return screen_height;
	}

	public int getScreen_width() {
		return screen_width;
	}

	public void setNet_connect_state(boolean net_connect_state) {
		this.net_connect_state = net_connect_state;
	}
}
