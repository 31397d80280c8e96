/*
 * Shows the device types read from the local SQLite database and lets the user drill down through
 * up to three sliding drawers: a brand, or for did 3 a province, then a city, then an operator. It
 * then starts the pairing screen with the chosen did and bid. Database reads run on worker threads
 * that post their results to the handler, so list views are only built on the main thread: message
 * 0 fills the device list and message 1 fills the first drawer. The field did holds the last
 * tapped device type and decides which brand load is bound. The back key, the back buttons and a
 * rightward fling all close the deepest open drawer first, and only leave the screen when no
 * drawer is open.
 */
package com.rallevia.hremote.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.MyListAdapter;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Brand;
import com.rallevia.hremote.data.sql.model.Device;
import com.rallevia.hremote.data.sql.model.Operator;
import com.rallevia.hremote.data.sql.model.Remoteinfo;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表界面
 */
public class RemoteDeviceListActivity extends SuperActivity implements
		View.OnTouchListener {

	/**
	 * listView is the device list; the other three are the lists inside div_1, div_2 and div_3 and
	 * stay null until that drawer is first filled.
	 */
	ListView listView = null;
	ListView brandListView = null;
	ListView operatorList = null;
	ListView cityListView = null;

	private SlidingDrawer div_1;
	private SlidingDrawer div_2;
	private SlidingDrawer div_3;

	/**
	 * Device rows as read from the database; deviceArrayList is built from it in the same order,
	 * so a tap position indexes both.
	 */
	private List DeviceList = null;

	/**
	 * Rows behind the first drawer (Operator for did 3, Remoteinfo otherwise), replaced on the
	 * main thread by message 1 and indexed by tap position in the brand click listener.
	 */
	private List remoteinfoList = null;
	private int type = 0;

	private ArrayList<HashMap<String, Object>> brandArrayList = null;

	private ArrayList<HashMap<String, Object>> deviceArrayList = null;

	/**
	 * Device type of the last tapped device row; set on the main thread before initBrandList runs
	 * and compared with msg.arg1 to drop results from earlier taps.
	 */
	private int did = 0;

	/**
	 * Taken from the intent, 0 when absent; 0 loads every device and makes leaving go to the main
	 * screen, while a non-zero value limits the query to did=1 and is passed on.
	 */
	private int uid = 0;

	private GestureDetector mDetector_list;

	private GestureDetector mDetector_div1;
	private GestureDetector mDetector_div2;
	private GestureDetector mDetector_div3;

	private MyListAdapter brandListItemAdapter = null;
	private MyListAdapter operatorListItemAdapter = null;
	private MyListAdapter cityListItemAdapter = null;

	/**
	 * Adds this activity to MyActivityManager's list and reads uid before initData, because the
	 * loading thread reads uid to choose its query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_devicelist);
        if (ContextWrap.getSettings().screenPORTRAIT==0)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
		type = 3;
		MyActivityManager mActManager = MyActivityManager.getInstance();
		mActManager.activityList.add(this);
		uid = getIntent().getIntExtra("uid", 0);
		initData();

	}

	/**
	 * Starts the device load on a worker thread, then wires the drawers and touch listeners on the
	 * main thread. Message 0 can only be handled after onCreate returns, so the drawers and
	 * detectors are set before initDeviceList runs.
	 */
	private void initData() {
		final Thread t = new Thread() {
			public void run() {

				// The list is built only once; a later call keeps the existing rows and just posts
				// message 0 again.
				if (deviceArrayList == null) {
					deviceArrayList = new ArrayList<HashMap<String, Object>>();
					if (uid == 0) {
						DeviceList = SqlHelper.readFromDb(Device.class);
					} else {
						DeviceList = SqlHelper.readFromDb(Device.class,
								"did=1", null, null, "did ASC");
					}

					// An empty or missing table is treated as a fresh install: the bundled asset
					// database is copied over the file and the same query runs again.
					if (DeviceList == null || DeviceList.size() < 1) {
						Log.e("DeviceList DB", "Device has nothing from hremote.db.");

						// 数据库为空时从assets复制预置数据库
						SQLiteDatabase db = getApplicationContext()
								.openOrCreateDatabase("hremote.db",
										Context.MODE_PRIVATE, null);
						// The open just above creates the database file and its folder if needed,
						// so the output stream below has a path to write to; the handle is closed
						// before the file is overwritten.
						db.close();
						File file_path = getApplicationContext()
								.getDatabasePath("hremote.db");
						try {
							InputStream file = getApplicationContext()
									.getAssets().open("hremote.db");
							OutputStream outFile = new FileOutputStream(
									file_path);
							// Copies in 4096-byte chunks; read returns -1 at end of stream and may
							// return fewer bytes on the last chunk, hence write(buf, 0, len). On
							// IOException only a log line is written, and the second query still
							// runs.
							byte[] buf = new byte[4096];
							int len;
							while ((len = file.read(buf)) != -1) {
								outFile.write(buf, 0, len);
							}
							file.close();
							outFile.close();
						} catch (IOException e) {
							Log.e("DeviceList DB", "hremote.db copy fail.");
						}
						if (uid == 0) {
							DeviceList = SqlHelper.readFromDb(Device.class);
						} else {
							DeviceList = SqlHelper.readFromDb(Device.class,
									"did=1", null, null, "did ASC");
						}
					}
					// Each row gets an icon path (resource folder plus the device's icon file
					// name), the device name, and its did as ItemId; deviceAdapter later reads
					// ItemId to pick the row banner.
					for (int i = 0; i < DeviceList.size(); i++) {
						Device device = (Device) DeviceList.get(i);
						String imagepath = FilePathHelper
								.getAbsDirOf("/com.rallevia.hremote/resource/device/icon")
								+ "/"
								+ device.icon;
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemImage", imagepath);
						map.put("ItemTitle", device.name);
						map.put("ItemId", device.did);
						deviceArrayList.add(map);

					}
				}
				// Posted even when the list already existed, so the device list is bound on the
				// main thread either way.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();

		div_1 = (SlidingDrawer) findViewById(R.id.div_1);
		div_2 = (SlidingDrawer) findViewById(R.id.div_2);
		div_3 = (SlidingDrawer) findViewById(R.id.div_3);

		// All four lists send their touches to onTouch, which feeds them to this detector.
		mDetector_list = new GestureDetector(this, listenerlist);

		mDetector_div1 = new GestureDetector(this, listenerlist);
		mDetector_div2 = new GestureDetector(this, listenerlist);
		mDetector_div3 = new GestureDetector(this, listenerlist);

		findViewById(R.id.ListView01).setOnTouchListener(
				RemoteDeviceListActivity.this);

		div_1.findViewById(R.id.brandList).setOnTouchListener(
				RemoteDeviceListActivity.this);

		div_2.findViewById(R.id.operatorList).setOnTouchListener(
				RemoteDeviceListActivity.this);

		div_3.findViewById(R.id.cityList).setOnTouchListener(
				RemoteDeviceListActivity.this);

	}

	/**
	 * Created with the activity, so it runs on the main thread. Message 0 binds the device list;
	 * message 1 binds a finished brand load, with did in arg1 and an Object[] in obj.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {

			case 0:
				initDeviceList();
				break;

			case 1:
				// Only the load for the device tapped last is bound; an earlier one is dropped.
				if (msg.arg1 != did) {
					break;
				}
				// obj is the array built at the end of initBrandList's thread: index 0 holds the
				// query rows and index 1 the display maps.
				remoteinfoList = (List) ((Object[]) msg.obj)[0];
				brandArrayList = (ArrayList<HashMap<String, Object>>) ((Object[]) msg.obj)[1];
				brandListView = (ListView) div_1.getContent().findViewById(
						R.id.brandList);
				brandListItemAdapter = new MyListAdapter(
						RemoteDeviceListActivity.this, brandArrayList,
						R.layout.comm_list_two, new String[] { "ItemTitle",
								"ItemId" },

						new int[] { R.id.ItemTitle, R.id.ItemId });
				brandListView.setAdapter(brandListItemAdapter);
				brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Every visible row is reset to btn_down before the adapter marks the
						// tapped position; notifyDataSetInvalidated makes the list redraw so the
						// selection shows.
						resetBackground(brandListView, R.drawable.btn_down);
						brandListItemAdapter.setSelectedPosition(arg2);
						brandListItemAdapter.notifyDataSetInvalidated();

						// For did 3 the first drawer lists provinces, so a tap opens the city
						// level instead of pairing.
						if (did == 3) {
							Operator remoteinfopress = (Operator) remoteinfoList
									.get(arg2);
							initOperator(remoteinfopress.province);

						} else {
							ActivityCutoverHelper activityCutoverHelper = null;
							// isFirstStart runs before did != 5 is checked, so its stored counter
							// and version are updated even for did 5. A true result sends did 1, 2
							// and other types to the tip screen instead of pairing.
							if (isFirstStart() && did != 5) {
								activityCutoverHelper = new ActivityCutoverHelper(
										RemoteDeviceListActivity.this,
										ShowTip.class);
								activityCutoverHelper.putExtraData("whichtip", 0);
							} else {

								activityCutoverHelper = new ActivityCutoverHelper(
										RemoteDeviceListActivity.this,
										RemotePannelPairActivity.class);
							}

							Remoteinfo remoteinfopress = (Remoteinfo) remoteinfoList
									.get(arg2);
							int bidpress = remoteinfopress.bid;
							activityCutoverHelper
									.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);

							// The next screen receives did, uid and the bid of the tapped
							// Remoteinfo row.
							activityCutoverHelper.putExtraData("did", did);
							activityCutoverHelper.putExtraData("uid", uid);
							activityCutoverHelper.putExtraData("bid", bidpress);
							activityCutoverHelper
									.startActivityWithoutFinish();
						}

					}
				});

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds deviceArrayList through deviceAdapter. A tap restores the row banners, records the
	 * tapped device's did and starts its brand load.
	 */
	public void initDeviceList() {

		listView = (ListView) findViewById(R.id.ListView01);

		deviceAdapter listItemAdapter = new deviceAdapter(
				RemoteDeviceListActivity.this, deviceArrayList,
				R.layout.comm_list, new String[] { "ItemImage", "ItemTitle",
						"ItemId" },

				new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemId });
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				resetDeviceListBackground();
				arg1.setBackgroundColor(00000000);
				// The tap position indexes DeviceList directly because deviceArrayList was built
				// from it in the same order.
				Device devicepress = (Device) DeviceList.get(arg2);
				did = devicepress.did;

				initBrandList(did);
			}
		});
	}

	/**
	 * Restores the per-type banner on each visible row from its ItemId text (1, 2, 3 or 5), the
	 * same choice deviceAdapter.getView makes; other values keep their current background. Any
	 * exception ends the loop silently.
	 */
	private void resetDeviceListBackground() {
		try {
			// getChildAt takes the index among the visible children
			for (int i = 0; i <= listView.getLastVisiblePosition()
					- listView.getFirstVisiblePosition(); i++) {
				TextView devieType = (TextView) listView.getChildAt(i)
						.findViewById(R.id.ItemId);
				String did = devieType.getText().toString();
				if (did.trim().equals("1")) {
					listView.getChildAt(i).setBackgroundColor(00000000);
					listView.getChildAt(i).setBackgroundResource(
							R.anim.banner_tv);

				} else if (did.trim().equals("2")) {
					listView.getChildAt(i).setBackgroundColor(00000000);
					listView.getChildAt(i).setBackgroundResource(
							R.anim.banner_ac);

				} else if (did.trim().equals("3")) {
					listView.getChildAt(i).setBackgroundColor(00000000);
					listView.getChildAt(i).setBackgroundResource(
							R.anim.banner_box);

				} else if (did.trim().equals("5")) {
					listView.getChildAt(i).setBackgroundColor(00000000);
					listView.getChildAt(i).setBackgroundResource(
							R.anim.banner_dslr);

				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Example: with rows 4 to 9 visible, count is 5 and i runs from 0 to 5, covering all six
	 * children. A null lv, as before a drawer is first filled, throws inside the try and is
	 * ignored.
	 */
	public void resetBackground(ListView lv, int resid) {
		try {
			int count = lv.getLastVisiblePosition() - lv.getFirstVisiblePosition();
			for (int i = 0; i <= count; i++) {
				lv.getChildAt(i).setBackgroundResource(resid);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A did above 5 only shows a toast. Otherwise it opens div_1, closes the deeper drawers and
	 * loads the drawer's rows on a new thread.
	 */
	private void initBrandList(final int did) {
		if (did > 5) {
			Toast.makeText(RemoteDeviceListActivity.this, R.string.nosupport,
					Toast.LENGTH_SHORT).show();
		} else {
			// Closes from the deepest open drawer outward, clearing each list's row backgrounds,
			// then restores the device row banners.
			div_1.getContent().findViewById(R.id.back)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (div_3.isOpened()) {
								div_3.animateClose();
								resetBackground(cityListView,
										R.drawable.btn_down);
							}
							if (div_2.isOpened()) {
								div_2.animateClose();
								resetBackground(operatorList,
										R.drawable.btn_down);
							}
							div_1.animateClose();
							resetBackground(brandListView, R.drawable.btn_down);
							resetDeviceListBackground();
						}
					});

			ViewGroup.LayoutParams params = div_1.getLayoutParams();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Integer math: a 1080-pixel-wide screen gives 1080 * 7 / 10 = 756 pixels.
			params.width = displayMetrics.widthPixels * 7 / 10;
			div_1.setLayoutParams(params);
			if (!div_1.isOpened()) {
				div_1.animateOpen();
			}
			if (div_2.isOpened()) {
				div_2.animateClose();
				resetBackground(operatorList, R.drawable.btn_down);
			}
			if (div_3.isOpened()) {
				div_3.animateClose();
				resetBackground(cityListView, R.drawable.btn_down);
			}
			// Each thread fills its own lists. Message 1 hands them to the main thread when the
			// thread finishes.
			final ArrayList<HashMap<String, Object>> brandArrayList = new ArrayList<HashMap<String, Object>>();
			final Thread t = new Thread() {
				// Thread-local list that shadows the activity field; the activity's copy only
				// changes when message 1 is handled.
				private List remoteinfoList = null;

				public void run() {
					// did 3 lists one row per province, grouped by province and ordered by
					// pro_order, with the row index as ItemId.
					if (did == 3) {
						remoteinfoList = SqlHelper.readFromDb(Operator.class,
								null, null, "province", "pro_order ASC");
						for (int i = 0; i < remoteinfoList.size(); i++) {
							Operator remoteinfo = (Operator) remoteinfoList
									.get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("ItemTitle", remoteinfo.province);
							map.put("ItemId", i);
							brandArrayList.add(map);

						}
					} else {
						// The other types list one Remoteinfo row per bid for this did; did 1 and
						// 2 sort by their own order column, while did 5 and any other value keep
						// database order.
						switch (did) {
						case 1:
							remoteinfoList = SqlHelper.readFromDb(
									Remoteinfo.class, "did=?",
									new String[] { String.valueOf(did) }, "bid",
									"tv_order ASC");
							break;
						case 2:
							remoteinfoList = SqlHelper.readFromDb(
									Remoteinfo.class, "did=?",
									new String[] { String.valueOf(did) }, "bid",
									"ac_order ASC");
							break;
						case 5:
							remoteinfoList = SqlHelper
									.readFromDb(Remoteinfo.class, "did=?",
											new String[] { String.valueOf(did) },
											"bid", null);
							break;
						default:
							remoteinfoList = SqlHelper.readFromDb(
									Remoteinfo.class, "did=?",
									new String[] { String.valueOf(did) }, "bid",
									null);
							break;
						}

						// Each bid is looked up in Brand and the first match supplies the name; a
						// bid with no Brand row adds no map.
						for (int i = 0; i < remoteinfoList.size(); i++) {
							Remoteinfo remoteinfo = (Remoteinfo) remoteinfoList
									.get(i);
							List brandLists = SqlHelper
									.readFromDb(
											Brand.class,
											"bid=?",
											new String[] { String
													.valueOf(remoteinfo.bid) },
											null, null);
							if (brandLists.size() > 0) {

								Brand brand = (Brand) brandLists.get(0);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemTitle", brand.name);
								map.put("ItemId", brand.bid);
								brandArrayList.add(map);

							}
						}
					}
					// did here is the method's parameter, fixed when the thread started, so arg1
					// tells the handler which tap produced this result.
					handler.obtainMessage(1, did, 0, new Object[] { remoteinfoList, brandArrayList }).sendToTarget();
				}
			};
			t.start();
		}
	}

	/**
	 * Returns true when pair_count is 0 or the stored version differs from getVersion, and raises
	 * pair_count in those cases; the current version is written on every call. Example: first call
	 * returns true and stores 1; the next call with the same version returns false; after
	 * versionName changes it returns true and stores 2.
	 */
	private boolean isFirstStart() {
		boolean isFirstIn = false; // 是否第一次配对
		// 获得用户设置参数
		SharedPreferences preferences = getSharedPreferences("isFirstStart",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit(); // 获得编辑器
		int pair_count = preferences.getInt("pair_count", 0); // 配对次数参数
		String version = preferences.getString("version", ""); // 获取版本号参数
		String currentVersion = getVersion(); // 获取该程序的版本号
		// 首次配对或版本变化时视为第一次
		if (pair_count == 0) {
			isFirstIn = true;
			++pair_count;
			ed.putInt("pair_count", pair_count);// 存入配对次数
		} else if (!version.equals(currentVersion)) // 比较两个版本号
		{
			isFirstIn = true;
			++pair_count;
			ed.putInt("pair_count", pair_count);// 存入配对次数
		} else {
			isFirstIn = false;
		}
		ed.putString("version", currentVersion); // 存入版本号数据
		ed.commit(); // 提交修改
		return isFirstIn;
	}

	/**
	 * Returns the package's versionName; if the lookup throws, the trace is printed and the
	 * initial value is returned.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Fills div_2 with the cities of the given province, grouped by city and ordered by
	 * city_order. The drawer is 5/11 of the screen width, e.g. 1080 * 5 / 11 = 490 after integer
	 * division.
	 */
	private void initOperator(String name) {
		operatorList = (ListView) div_2.getContent().findViewById(
				R.id.operatorList);
		div_2.getContent().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						div_2.animateClose();
						resetBackground(operatorList, R.drawable.btn_down);
					}
				});

		ViewGroup.LayoutParams params = div_2.getLayoutParams();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		params.width = displayMetrics.widthPixels * 5 / 11;
		div_2.setLayoutParams(params);

		if (div_3.isOpened()) {
			div_3.animateClose();
			resetBackground(cityListView, R.drawable.btn_down);
		}
		final List remoteinfoList = SqlHelper.readFromDb(Operator.class,
				"province=?", new String[] { name }, "city", "city_order ASC");

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < remoteinfoList.size(); i++) {
			Operator remoteinfo = (Operator) remoteinfoList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", remoteinfo.city);
			map.put("ItemId", i);
			listItem.add(map);

		}

		operatorListItemAdapter = new MyListAdapter(
				RemoteDeviceListActivity.this, listItem,
				R.layout.comm_list_two, new String[] { "ItemTitle", "ItemId" },

				new int[] { R.id.ItemTitle, R.id.ItemId });
		operatorList.setAdapter(operatorListItemAdapter);
		operatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				resetBackground(operatorList, R.drawable.btn_down);
				operatorListItemAdapter.setSelectedPosition(arg2);
				operatorListItemAdapter.notifyDataSetInvalidated();
				Operator bidpress = (Operator) remoteinfoList.get(arg2);
				initCity(bidpress.city);

			}
		});
		// With fewer than two cities there is nothing to choose: the first city's operators are
		// shown at once and div_2 is closed if it was open.
		if (remoteinfoList.size() < 2) {
			Operator bidpress = (Operator) remoteinfoList.get(0);
			initCity(bidpress.city);
			if (div_2.isOpened()) {
				div_2.animateClose();
				resetBackground(operatorList, R.drawable.btn_down);
			}
		} else {
			if (!div_2.isOpened()) {
				div_2.animateOpen();
			}
		}

	}

	/**
	 * Fills div_3 with the operators in the given city; a tap starts pairing with did 3 and that
	 * operator row's bid.
	 */
	private void initCity(String name) {
		cityListView = (ListView) div_3.getContent().findViewById(
				R.id.cityList);
		div_3.getContent().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						div_3.animateClose();
						resetBackground(cityListView, R.drawable.btn_down);
					}
				});

		ViewGroup.LayoutParams params = div_3.getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		params.width = displayMetrics.widthPixels * 7 / 10;
		div_3.setLayoutParams(params);
		final List remoteinfoList = SqlHelper.readFromDb(Operator.class,
				"city=?", new String[] { name }, null, null);

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < remoteinfoList.size(); i++) {
			Operator remoteinfo = (Operator) remoteinfoList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", remoteinfo.operators);
			map.put("ItemId", i);
			listItem.add(map);

		}

		cityListItemAdapter = new MyListAdapter(RemoteDeviceListActivity.this,
				listItem, R.layout.comm_list_two, new String[] { "ItemTitle",
						"ItemId" },

				new int[] { R.id.ItemTitle, R.id.ItemId });
		cityListView.setAdapter(cityListItemAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				resetBackground(cityListView, R.drawable.btn_down);
				cityListItemAdapter.setSelectedPosition(arg2);
				cityListItemAdapter.notifyDataSetInvalidated();

				Operator bidpress = (Operator) remoteinfoList.get(arg2);
				ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
						RemoteDeviceListActivity.this,
						RemotePannelPairActivity.class);

				activityCutoverHelper.putExtraData("bid", bidpress.bid);
				activityCutoverHelper.putExtraData("did", 3);
				activityCutoverHelper
						.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
				activityCutoverHelper.startActivityWithoutFinish();
			}
		});
		// A single operator skips the choice and starts pairing directly, closing div_3 if it was
		// open.
		if (remoteinfoList.size() < 2) {
			Operator bidpress = (Operator) remoteinfoList.get(0);
			ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
					RemoteDeviceListActivity.this,
					RemotePannelPairActivity.class);

			activityCutoverHelper.putExtraData("bid", bidpress.bid);
			activityCutoverHelper.putExtraData("did", 3);
			activityCutoverHelper
					.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
			activityCutoverHelper.startActivityWithoutFinish();
			if (div_3.isOpened()) {
				div_3.animateClose();
				resetBackground(cityListView, R.drawable.btn_down);
			}
		} else {
			if (!div_3.isOpened()) {
				div_3.animateOpen();
			}
		}

	}

	/**
	 * Handles the back view: with uid 0 it moves to the main fragment screen with a right-to-left
	 * transition; otherwise the activity finishes.
	 */
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (uid == 0) {
				ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
						RemoteDeviceListActivity.this,
						RemoteMainFragmentActivity.class);
				activityCutoverHelper
						.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				activityCutoverHelper.startActivity();
			} else {
				ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
						RemoteDeviceListActivity.this,
						RemotePannelMainActivity.class);
				activityCutoverHelper.putExtraData("uid", uid);
				if (uid != 0) {
					activityCutoverHelper.putExtraData("issave", 1);
				}

				finish();
			}
			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.remote_start, menu);
		return true;
	}

	/**
	 * Back closes only the deepest open drawer per press (div_3, then div_2, then div_1) and
	 * leaves the screen only when all three are closed. Every key returns true, so no key reaches
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (div_3.isOpened()) {
				div_3.animateClose();
				resetBackground(cityListView, R.drawable.btn_down);
			} else if (div_2.isOpened()) {
				div_2.animateClose();
				resetBackground(operatorList, R.drawable.btn_down);
			} else if (div_1.isOpened()) {
				div_1.animateClose();
				resetBackground(brandListView, R.drawable.btn_down);
				resetDeviceListBackground();
			} else {
				if (uid == 0) {
					ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
							RemoteDeviceListActivity.this,
							RemoteMainFragmentActivity.class);
					activityCutoverHelper
							.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
					activityCutoverHelper.startActivity();
				} else {
					ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
							RemoteDeviceListActivity.this,
							RemotePannelMainActivity.class);
					activityCutoverHelper.putExtraData("uid", uid);
					if (uid != 0) {
						activityCutoverHelper.putExtraData("issave", 1);
					}

					finish();
				}
				return true;
			}
		}
		return true;

	}

	/**
	 * Each of the four lists routes its events into the same detector, mDetector_list, and the
	 * detector's return value is passed back as this listener's result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean result = false;

		switch (v.getId()) {

		case R.id.ListView01:
			result = mDetector_list.onTouchEvent(event);
			break;
		case R.id.brandList:
			result = mDetector_list.onTouchEvent(event);
			break;
		case R.id.operatorList:
			result = mDetector_list.onTouchEvent(event);
			break;
		case R.id.cityList:
			result = mDetector_list.onTouchEvent(event);
			break;
		}

		return result;
	}

	final GestureDetector.OnGestureListener listenerlist = new GestureDetector.OnGestureListener() {

		// Forwards the down event to the deepest open drawer's list so that list still receives
		// it; with no drawer open it returns true.
		public boolean onDown(MotionEvent e) {

			if (div_3.isOpened()) {
				return cityListView.onTouchEvent(e);
			} else if (div_2.isOpened()) {
				return operatorList.onTouchEvent(e);
			} else if (div_1.isOpened()) {
				return brandListView.onTouchEvent(e);
			}
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts as rightward when it ends more than 150 pixels to the right of where
			// it began; vertical movement and velocity are not checked. It closes the deepest open
			// drawer, or goes to the main fragment screen when none is open.
			if (e2.getX() - e1.getX() > 150) { // 向右

				if (div_3.isOpened()) {
					div_3.animateClose();
					resetBackground(cityListView, R.drawable.btn_down);
					return true;
				} else if (div_2.isOpened()) {
					div_2.animateClose();
					resetBackground(operatorList, R.drawable.btn_down);
					return true;
				} else if (div_1.isOpened()) {
					div_1.animateClose();
					resetBackground(brandListView, R.drawable.btn_down);
					resetDeviceListBackground();
					return true;
				}

				ActivityCutoverHelper activityCutoverHelper = new ActivityCutoverHelper(
						RemoteDeviceListActivity.this,
						RemoteMainFragmentActivity.class);
				activityCutoverHelper
						.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				activityCutoverHelper.startActivity();

			}

			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}
	};

	/**
	 * After SimpleAdapter binds a row, picks its banner from the ItemId text. Rows with 1, 2, 3 or
	 * 5 get the matching banner; any other value keeps whatever background the view already had.
	 */
	private class deviceAdapter extends SimpleAdapter {
		private Context mContext;

		public deviceAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mContext = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView devieType = (TextView) v.findViewById(R.id.ItemId);
			String did = devieType.getText().toString();
			if (did.trim().equals("1")) {
				v.setBackgroundColor(00000000);
				v.setBackgroundResource(R.anim.banner_tv);

			} else if (did.trim().equals("2")) {
				v.setBackgroundColor(00000000);
				v.setBackgroundResource(R.anim.banner_ac);

			} else if (did.trim().equals("3")) {
				v.setBackgroundColor(00000000);
				v.setBackgroundResource(R.anim.banner_box);

			} else if (did.trim().equals("5")) {
				v.setBackgroundColor(00000000);
				v.setBackgroundResource(R.anim.banner_dslr);

			}

			return v;
		}
	}

	/**
	 * Pauses the analytics session only when GlobalVar.useUmeng is set; onResume checks the same
	 * flag, so the two calls stay paired.
	 */
	public void onPause() {
		super.onPause();
		if (GlobalVar.useUmeng) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Resumes the analytics session under the same flag that onPause checks.
	 */
	public void onResume() {
		super.onResume();
		if (GlobalVar.useUmeng) {
			MobclickAgent.onResume(this);
		}
	}

}
