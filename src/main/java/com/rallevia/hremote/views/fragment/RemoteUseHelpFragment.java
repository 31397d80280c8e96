/*
 * Shows a help page from the app's bundled assets in a WebView with JavaScript enabled. A progress
 * bar stays visible until loading reaches 100, and a refresh button loads the page again. The back
 * button calls toggle on the host BaseActivity. It is also stored as the inherited menuButton, and
 * setMenuButton(true) is called on it when SystemMessage reports unread messages. A
 * reverse-portrait setting is applied in onCreate, before the view is built.
 */
package com.rallevia.hremote.views.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.views.BaseActivity;

public class RemoteUseHelpFragment extends BaseFragment implements View.OnClickListener {
	
	
	private ViewGroup thisView;// 当前视图
	private WebView webView;
	private String URL = null;// 要加载的url
	private ProgressBar progbar;
	private ImageButton refurbish;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = (ViewGroup) inflater.inflate(
				R.layout.fragment_remote_usehelp, container, false);
		thisView.findViewById(R.id.back).setOnClickListener(this);
		menuButton = (ImageView) thisView.findViewById(R.id.back);
		
		if (SystemMessage.getNotReadMessage() > 0) {
			setMenuButton(true);
		}
		
		progbar = (ProgressBar) thisView.findViewById(R.id.progressBar1);
		webView = (WebView) thisView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		refurbish = (ImageButton) thisView.findViewById(R.id.refurbish);
		// Refresh reloads the same asset page and installs a fresh progress client.
		refurbish.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadweb();
				
				
			}
		});
		loadweb();
		
		return thisView;
		
	}
	/**
	 * Each call replaces the WebChromeClient, so only the newest one drives the progress bar: any
	 * progress below 100 shows it, and exactly 100 hides it.
	 */
	private void loadweb(){
		webView.loadUrl("file:///android_asset/view/help.jsp");
		webView.setWebChromeClient(new WebChromeClient()
        {
			@Override
            public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100)
					progbar.setVisibility(View.INVISIBLE);				
				else
					progbar.setVisibility(View.VISIBLE);
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((BaseActivity) getActivity()).toggle();
			break;
		}

	}

	/**
	 * Offers the copy_array items; choosing the first shows the copy-success toast, and other
	 * choices only close the list.
	 */
	private void showdalog(String tmp) {
		AlertDialog alert = new AlertDialog.Builder(getActivity()).setItems(R.array.copy_array, new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0){
					Toast.makeText(getActivity(), R.string.copysuc, Toast.LENGTH_SHORT).show();
				}
				}
		}).create();
		alert.show();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
