/*
 * Holds one shared, non-cancelable ProgressDialog for the app. instance returns a single static
 * object and rebinds it to the activity given. Each showDialog closes the dialog shown before, so
 * this class keeps at most one dialog open.
 */
package com.rallevia.hremote.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog {
	private Context context;

	private WaitDialog(Context context) {
		this.context = context;
	}
	
	static WaitDialog dialog = null;

	/**
	 * The Activity passed last is the context for the dialogs shown after this call.
	 */
	public static WaitDialog instance(Activity context) {
		if (dialog == null) {
			dialog = new WaitDialog(context);
		} 
		dialog.context = context;
		return dialog;
	}

	ProgressDialog showDlg = null;

	public void closeDialog() {
		// Errors from cancel are ignored, and if cancel throws, showDlg keeps its old value.
		try {
			if (showDlg != null) {
				showDlg.cancel();
				showDlg = null;
			}
		} catch (Exception ex) {

		}
	}

	public void showDialog(int resid) {
		closeDialog();
		showDlg = new ProgressDialog(context);
		// This overload resolves a string resource through the current context.
		showDlg.setMessage(context.getResources().getString(resid));
		// Back cannot dismiss the dialog; only closeDialog or a later showDialog removes it.
		showDlg.setCancelable(false);
		showDlg.show();
	}

	public void showDialog(String resid) {
		closeDialog();
		showDlg = new ProgressDialog(context);
		showDlg.setMessage(resid);
		showDlg.setCancelable(false);
		showDlg.show();
	}

	public void showDialog() {
		closeDialog();
		showDlg = new ProgressDialog(context);
		showDlg.setCancelable(false);
		showDlg.show();
	}
}
