/*
 * Dialog whose content layout is picked in onCreate by the type code passed to its constructor;
 * type 1, or any code outside 1 to 6, sets no content view. After the layout, init makes the
 * window 0.99 opaque, keeps the screen on while the dialog shows, and lets a touch outside cancel
 * it.
 */
package com.rallevia.hremote.views.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.rallevia.hremote.R;

public class SelectDialog extends AlertDialog {
	/**
	 * The type codes are private, so callers pass the raw numbers 1 to 6.
	 */
	private static final int NOLIST = 1;
	private static final int HAVELIST = 2;
	private static final int HAVESET = 3;
	private static final int MENULIST = 4;
	private static final int PHOTODIALOG = 5;
	private static final int TIPINFO = 6;// 对Button的Tip
	
	
	private int Dialog_type;
	

	public SelectDialog(Context context, int theme, int Dialog_type) {
		super(context, theme);
		this.Dialog_type = Dialog_type;
	}

	public SelectDialog(Context context, int Dialog_type) {
		super(context);
		this.Dialog_type = Dialog_type;
	}

	private void init() {
		
		Window dialogWindow = this.getWindow();

		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		lp.alpha = (float) 0.99;
		
		dialogWindow.setAttributes(lp);
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		switch (Dialog_type) {
			case NOLIST:
				break;
			case HAVELIST:
				setContentView(R.layout.activity_panel_tv_list);
				break;
			case HAVESET:
				setContentView(R.layout.activity_simple_tv_panel);
				break;
			case MENULIST:
				setContentView(R.layout.menulist);
				break;
			case PHOTODIALOG:
				setContentView(R.layout.activity_remote_takephoto);
				break;
			case TIPINFO:
				setContentView(R.layout.activity_remote_tip);
				break;
			}
		// The window settings apply to every type, including those with no layout.
		init();
		
	}

	/**
	 * Only delegates to AlertDialog.dismiss.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}


}
