/*
 * Builds a contact page with three fixed rows: QQ, weixin and e-mail. Tapping either of the first
 * two rows copies its number to the clipboard. Tapping the e-mail row opens a mail composer preset
 * with a recipient, a subject and a feedback template of device details. A separate long-click
 * handler offers a copy dialog for a TextView's text, and the back button toggles the host
 * BaseActivity's menu.
 */
package com.rallevia.hremote.views.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.Settings;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.util.EmailProperties;
import com.rallevia.hremote.views.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteContactUsFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView listview;

	private ViewGroup thisView;
	/**
	 * Fetched in onCreateView after init runs. The row and dialog listeners read it only when
	 * clicked, and by then it is set.
	 */
	private ClipboardManager clipBoard = null;
	private EmailProperties emailProperties = new EmailProperties();

	/**
	 * The long-pressed view must be a TextView. Its trimmed text goes to the copy dialog, and
	 * returning false leaves the long click unconsumed.
	 */
	View.OnLongClickListener longclick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			String telString = ((TextView) v).getText().toString().trim();
			showdalog(telString);
			return false;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Here the orientation is requested before super.onCreate. A screenPORTRAIT value of 0
		// selects reverse portrait.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = (ViewGroup) inflater.inflate(
				R.layout.fragment_remote_contact_us, container, false);
		// The back view is the menu button, so setMenuButton can swap its background when messages
		// are unread.
		menuButton = (ImageView) thisView.findViewById(R.id.back);
		if (SystemMessage.getNotReadMessage() > 0) {
			setMenuButton(true);
		}
		thisView.findViewById(R.id.back).setOnClickListener(this);
		init();
		clipBoard = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);

		return thisView;
	}

	private void init() {
		listview = (ListView) thisView.findViewById(R.id.ListView01);
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
		// The loop index fixes both icon and text: 0 is QQ, 1 is weixin and 2 is e-mail. Each
		// title is a label string followed by the contact value.
		for (int i = 0; i < 3; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("ItemImage", R.drawable.contact_qq);
				map.put("ItemTitle", getString(R.string.customer_qq)
						+ getString(R.string.qq_num));
			} else if (i == 1) {

				map.put("ItemImage", R.drawable.contact_weixin);
				map.put("ItemTitle", getString(R.string.customer_weixin)
						+ getString(R.string.weixin_num));
			} else {
				map.put("ItemImage", R.drawable.contact_email);
				map.put("ItemTitle", getString(R.string.customer_email)
						+ getString(R.string.email_adress));
			}
			arraylist.add(map);
		}
		// The keys ItemImage and ItemTitle map, in that order, to the ItemImage and ItemTitle
		// views of contactus_comm_list.
		SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(),
				arraylist, R.layout.contactus_comm_list, new String[] {
						"ItemImage", "ItemTitle" }, new int[] {
						R.id.ItemImage, R.id.ItemTitle });
		listview.setAdapter(listItemAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions follow the build order of the loop above, so reordering the rows there
				// means reordering these cases too.
				switch (arg2) {
				case 0:
					clipBoard.setText(getString(R.string.qq_num));
					Toast.makeText(getActivity(), R.string.copysuc,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					clipBoard.setText(getString(R.string.weixin_num));
					Toast.makeText(getActivity(), R.string.copysuc,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail
					// addresses. The body is the template from getFeedBackContent.
					Intent data = new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:"
							+ emailProperties.TO));
					data.putExtra(Intent.EXTRA_SUBJECT,
							emailProperties.Email_Subject2);
					data.putExtra(Intent.EXTRA_TEXT, getFeedBackContent());
					try {
						startActivity(data);
					} catch (Exception e) {
						// No mail app available: copy the address instead
						clipBoard.setText(getString(R.string.email_adress));
						Toast.makeText(getActivity(), R.string.copysuc,
								Toast.LENGTH_SHORT).show();
						Log.e("email", e.toString());
					}
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((BaseActivity) getActivity()).toggle();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a plain-text template with one CRLF-separated line each for device model, system
	 * version, screen size and app version. It ends with an empty feedback label for the user to
	 * type after. For SDK 19 with release 4.4 on a 1080 by 1920 screen, the system line reads
	 * "19,4.4" and the size line reads "1080x1920". The labels are Chinese words for device type,
	 * system, screen resolution, app version and feedback content.
	 */
	public String getFeedBackContent() {
		Settings settings = ContextWrap.getSettings();
		String softwareVersionStr = settings.versionname;
		String modelString = android.os.Build.MODEL;
		DisplayMetrics dm = new DisplayMetrics();
		// The pixel size is read through the activity's default display, so the fragment must be
		// attached when this runs.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sW = dm.widthPixels;
		int sH = dm.heightPixels;
		String version = android.os.Build.VERSION.SDK_INT + ","
				+ android.os.Build.VERSION.RELEASE;
		return "终端类型:\t" + modelString + "\r\n终端系统:\t" + version
				+ "\r\n屏幕分辨率:\t" + sW + "x" + sH + "\r\nAPP版本:\t"
				+ softwareVersionStr + "\r\n反馈内容:\t";
	}

	/**
	 * Shows a list dialog built from copy_array. Only the first item copies the text and shows a
	 * toast; any other item just closes the dialog.
	 */
	private void showdalog(final String text) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setItems(R.array.copy_array,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									clipBoard.setText(text);
									Toast.makeText(getActivity(),
											R.string.copysuc,
											Toast.LENGTH_SHORT).show();
								}
							}
						}).create();
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
