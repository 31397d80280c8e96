/*
 * Checks for a newer app version and walks the user through getting it. UpdateCheck sends a GET
 * with the installed versionName to getNewVersion through Http, whose callbacks run on a worker
 * thread. The reply is parsed into a Version, GlobalVar.HAVE_NEW_VERSION is set, and the dialog or
 * toast is posted to the main-thread handler. A newer version opens a notice dialog; its download
 * button opens a progress dialog, saves version.url to the update file path and hands the file to
 * the package installer. The volatile flags checkfinish and updatesuc let other threads poll when
 * a check ended and whether it got an answer.
 */
package com.rallevia.hremote.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.sql.model.Version;
import com.rallevia.hremote.util.net.Http;
import com.rallevia.hremote.util.net.HttpParameter;

import java.io.File;
import java.util.HashMap;

/**
 * Checks the app version with the server's getNewVersion and offers a newer one: its update log,
 * then the download of its url and the installer.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private Context mContext;
	/**
	 * Bound to the main looper, so dialogs, toasts and progress updates posted from the Http
	 * worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts true, so no check counts as pending before the first UpdateCheck.
	 */
	private volatile boolean checkfinish = true;
	private volatile boolean updatesuc = false;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public String getVersion() {
		// This value is returned when the package info cannot be read.
		String versionName = "";
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** True while no check is pending. */
	public boolean getcheckfinish() {
		return checkfinish;
	}

	/** True when the last check got the server's answer. */
	public boolean getupdatesuc() {
		return updatesuc;
	}

	/** Asks the server for a newer app version; what is the request's code. */
	public void UpdateCheck(int what) {
		// Cleared first, so a skipped or failed check never reports the previous check's success.
		updatesuc = false;
		// Without a network the check ends at once: checkfinish goes true, updatesuc stays false
		// and no request is sent.
		if (!SystemStates.getInstance().getNet_connect_state()) {
			checkfinish = true;
			return;
		}
		// Set false before the request starts; every listener path sets it back to true.
		checkfinish = false;
		HttpParameter parameter = new HttpParameter();
		parameter.what = what;
		parameter.url = GlobalVar.WEB_ROOT + "getNewVersion/";
		parameter.param2 = new HashMap<String, String>();
		parameter.param2.put("version", getVersion());
		parameter.param2.put("os", "android");
		parameter.param2.put("uid", "user01");
		parameter.listener = new Http.NetActionListener() {
			@Override
			public void onNetProgressChanged(float progress, HttpParameter parm) {
			}

			@Override
			public void onNetFinished(String strResult, HttpParameter parm) {
				// This runs on the Http worker thread; only the flag write happens here, and the
				// dialog or toast is posted to the main thread.
				final Version version = Version.jsonToObject(strResult);
				// A reply that does not parse gives null: no dialog, no toast, and updatesuc ends
				// false.
				if (version != null) {
					GlobalVar.HAVE_NEW_VERSION = version.flag != 0;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (version.flag != 0) {
								showNoticeDialog(version);
							} else {
								Toast.makeText(mContext, R.string.update_newest, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				// updatesuc is written before checkfinish, so a poller that sees checkfinish true
				// also sees this check's result.
				updatesuc = version != null;
				checkfinish = true;
			}

			@Override
			public void onNetError(String errMessage, HttpParameter parm) {
				Log.e(TAG, errMessage);
				// An error leaves updatesuc false, as it was set at the start of the call.
				checkfinish = true;
			}
		};
		new Http(parameter).get();
	}

	/** Offers the version another check found, saying nothing when there is none. */
	public void checkversionwithoutinfo(boolean flag, Version version) {
		// The notice is shown only when the caller's flag is set and a version is given; otherwise
		// nothing happens.
		if (flag && version != null) {
			showNoticeDialog(version);
		}
	}

	private void showNoticeDialog(final Version version) {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.update_title) + version.version)
				.setMessage(version.update_log)
				.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The notice is closed before the progress dialog for the download opens.
						dialog.dismiss();
						showDownloadDialog(version.url);
					}
				})
				.setNegativeButton(R.string.update_later, null)
				.show();
	}

	private void showDownloadDialog(String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Not cancelable, so the dialog closes only from the finish or error callback.
		downloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.update_downloading)
				.setView(v).setCancelable(false).show();

		HttpParameter parameter = new HttpParameter();
		parameter.url = url;
		// The file name is the url's text after the last slash, so .../app-2.apk gives app-2.apk;
		// a url without a slash uses the whole url.
		parameter.arg2 = FilePathHelper.getAbsUpdateFilePath(url.substring(url.lastIndexOf('/') + 1));
		parameter.listener = new Http.NetActionListener() {
			@Override
			public void onNetProgressChanged(final float progress, HttpParameter parm) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Http reports progress as a fraction of the content length, so 0.42 sets
						// the bar to 42.
						mProgress.setProgress((int) (progress * 100));
					}
				});
			}

			@Override
			public void onNetFinished(final String path, HttpParameter parm) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						installApk(new File(path));
					}
				});
			}

			@Override
			public void onNetError(String errMessage, HttpParameter parm) {
				Log.e(TAG, errMessage);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downloadDialog.dismiss();
						Toast.makeText(mContext, R.string.update_downfail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		new Http(parameter).downloadToFile();
	}

	private void installApk(File apk) {
		// The installer reads the package from the app's own folder.
		apk.setReadable(true, false);
		// Opens the package installer on the file's uri; NEW_TASK lets the start work from a
		// context that is not an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
