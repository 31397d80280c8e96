/*
 * Base for the app's fragments. Subclasses assign menuButton from their own layout, and
 * setMenuButton then switches its animated background between a prompt version and a plain
 * version.
 */
package com.rallevia.hremote.views.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.rallevia.hremote.R;

public class BaseFragment extends Fragment {
	ImageView menuButton;

	/**
	 * menuButton must be assigned first, or this throws a NullPointerException.
	 */
	public void setMenuButton(boolean showTip){
		if (showTip) {
			menuButton.setBackgroundResource(R.anim.btn_menu_prompt);
		}else {
			menuButton.setBackgroundResource(R.anim.btn_menu);			
		}
	}
}
