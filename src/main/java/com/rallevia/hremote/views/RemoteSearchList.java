/*
 * Lets the user find a model for the device type and brand passed in the intent by typing into a
 * suggestion box. The title is built from the brand and device names. Picking a suggestion opens
 * the pairing screen with that model's rid and input_switch 2, so only that code set is tried.
 */
package com.rallevia.hremote.views;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Brand;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Model;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.views.view.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 机型搜索
 */
public class RemoteSearchList extends SuperActivity {
	private TextView txt_title;
	private int did = 0;
	private int bid = 0;
	private List modellist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		// Registration lets the pairing screen finish this one after a save.
		MyActivityManager mActManager = MyActivityManager.getInstance();
		mActManager.activityList.add(this);
		txt_title = (TextView) findViewById(R.id.title);
		bid = getIntent().getIntExtra("bid", 0);  
		did = getIntent().getIntExtra("did", 0);
		setTitle(bid, did);
		init();
	}

	/**
	 * The title is the brand name, then the device name, then the model-list label; if no brand
	 * row exists, only the device name is shown.
	 */
	private void setTitle(int sbid, int sdid) {
		// Get Device
		String title_n = null;
		List namelist = SqlHelper.readFromDb(Device.class, "did=?", new String[] { String.valueOf(sdid) }, null,
				"did asc");
		if (namelist != null && namelist.size() > 0) {
			title_n = ((Device) namelist.get(0)).name;
		}
		// Get Brand
		namelist = SqlHelper.readFromDb(Brand.class, "bid=?", new String[] { String.valueOf(sbid) }, null, "bid asc");
		if (namelist != null && namelist.size() > 0) {
			title_n = ((Brand) namelist.get(0)).name + title_n + getString(R.string.model_list);
		}
		// Set Title
		txt_title.setText(title_n);
	}

	private void init() {
		new Model();
		// result holds the model names in the same order as modellist, so an index in one finds
		// the entry in the other.
		modellist=Model.findModelfromRemoteinfo(did, bid);
		final ArrayList<String> result = new ArrayList<String>();
		if (modellist.size() > 0) {
			for (int i = 0; i < modellist.size(); i++) {
				Model model = (Model) modellist.get(i);
				result.add(model.model);
			}
		} else {
			// With no models, one placeholder entry is shown, and the modellist size check below
			// makes picking it do nothing.
			result.add("no list");
		}
		// 输入提示框
		ArrayAdapter<String> av = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, result);
		MyAutoCompleteTextView auto = (MyAutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		auto.setAdapter(av);
		auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (modellist.size() > 0) {
					// arg2 counts in the narrowed suggestions, so the picked name finds the model.
					Model model = (Model) modellist.get(result.indexOf(arg0.getItemAtPosition(arg2)));
					ActivityCutoverHelper helper = new ActivityCutoverHelper(
							RemoteSearchList.this, RemotePannelPairActivity.class);
					helper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
					helper.putExtraData("rid", model.rid);// 保存和对码的rid相同。
					helper.putExtraData("bid", bid);
					helper.putExtraData("did", did);
					// input_switch 2 makes the pairing screen hide search and load only this rid.
					helper.putExtraData("input_switch", 2);
					// This screen stays open underneath, and the pairing screen finishes it if the
					// user saves.
					helper.startActivityWithoutFinish();
				}
			}
		});
	}

	public void onClicked(View view) {
		switch (view.getId()) {
		// Back reopens the pairing screen for the whole brand (same bid and did, with no rid)
		// instead of just closing this list.
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					RemotePannelPairActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.putExtraData("bid", bid);
			helper.putExtraData("did", did);
			helper.startActivity();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
