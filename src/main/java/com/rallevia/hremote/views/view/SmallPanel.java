/*
 * Shows a small TV control dialog for one user remote, with its state kept in the Userremote
 * table. showdailog asks checktype which state applies: no TV bound and no did=1 rows (NOLIST), no
 * TV bound but candidates exist (HAVELIST), or a TV already bound (HAVESET). The first two open a
 * picker. Picking a row writes that row's _id into the user row's tvid and opens the panel, and
 * the panel's delete button clears tvid and starts showdailog again. Panel buttons send key codes
 * through the first remote of a UserRemoteList, on a background thread that repeats while a long
 * press lasts. The fields CurrentTVID, remotes, dialogRemote and keyValue, plus the flags, tie
 * these steps together.
 */
package com.rallevia.hremote.views.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.util.UserRemoteList;
import com.rallevia.hremote.util.Utils;
import com.rallevia.hremote.views.RemoteDeviceListActivity;
import com.rallevia.hremotelib.MultiRemote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmallPanel {
	/**
	 * Row _id of the user remote this panel edits. checktype sets it only when the uid row exists,
	 * and every tvid update is keyed on it.
	 */
	private int CurrentUID = 0;
	/**
	 * Zero is read as no TV bound and sends checktype to the list states. A non-zero value also
	 * picks the row whose name becomes the panel title.
	 */
	private int CurrentTVID = 0;// 当前设置为默认TV的ID
	private SelectDialog selectDialog;
	private int uid;// 获取uid
	private ListView listView = null;

	private TextView tvListText = null;
	private Button tv_add;
	private Button close_btn;
	private Context context;
	private ArrayList<HashMap<String, Object>> deviceArrayList = null;
	/**
	 * Result codes of checktype, used by showdailog and passed to SelectDialog to choose the
	 * layout.
	 */
	private static final int NOLIST = 1;
	private static final int HAVELIST = 2;
	private static final int HAVESET = 3;
	/**
	 * Rows shown in the picker, in the same order as deviceArrayList, so a clicked position
	 * indexes both.
	 */
	private List rlist = null;
	private Activity act;
	/**
	 * First remote of remotes. It is null before the panel opens and again after the panel is
	 * closed or its TV removed, and then keysend sends nothing.
	 */
	private MultiRemote dialogRemote;
	/**
	 * Key code read by the send thread on every repeat, so a new press while a loop runs changes
	 * what is sent next.
	 */
	private short keyValue = 0;
	/**
	 * True while a send thread runs, which keeps a second thread from starting.
	 */
	private boolean sendStatus = false;
	/**
	 * Set by the long click and cleared on release. It is volatile so the send thread sees the
	 * change and leaves its loop.
	 */
	private volatile boolean longclickflag = false;
	private boolean isPress = false;

	private UserRemoteList remotes;

	/**
	 * Sets the repeat flag before sending, so the thread this starts loops until release. If a
	 * thread is still running, sendStatus blocks a new one and the running loop sees the flag
	 * instead.
	 */
	final View.OnLongClickListener longclicklistener = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			longclickflag = true;
			keysend(v);
			return true;
		}
	};

	/**
	 * Returns false so the view still sees the events and can fire its long click. ACTION_UP or
	 * ACTION_CANCEL clears the flag, which ends the repeat loop.
	 */
	private View.OnTouchListener touchlistener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				keysend(v);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				longclickflag = false;
				break;
			}
			return false;
		}
	};

	/**
	 * Leaves uid at 0, so checktype looks up the row with _id 0.
	 */
	public SmallPanel(Context context) {
		this.context = context;

	}

	public SmallPanel(Context context, int uid) {
		this.context = context;
		this.uid = uid;
	}

	public SmallPanel(Context context, Activity act, int uid) {
		this.context = context;
		this.uid = uid;
		this.act = act;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Examples: a uid row with tvid 5 gives HAVESET; tvid 0 and no did=1 rows give NOLIST; tvid 0
	 * with did=1 rows gives HAVELIST. If the uid row is missing, CurrentTVID and CurrentUID keep
	 * their earlier values.
	 */
	private int checktype() {
		int type = 0;
		List didlist = SqlHelper.readFromDb(Userremote.class, "_id=?",
				new String[] { String.valueOf(uid) }, null, "_id ASC");
		if (didlist != null && didlist.size() > 0) {
			CurrentTVID = ((Userremote) didlist.get(0)).tvid;
			CurrentUID = uid;
		}
		if (CurrentTVID == 0) {
			didlist = SqlHelper.readFromDb(Userremote.class, "did=1", null,
					null, "_id ASC");

			if (didlist == null || didlist.size() <= 0) {
				type = NOLIST;
			} else {
				type = HAVELIST;
			}

		} else {
			type = HAVESET;
		}
		return type;
	}

	private void showtvlist(int type) {
		// Always built with the list layout. The type argument only chooses whether the list or
		// the empty text shows.
		selectDialog = new SelectDialog(context, HAVELIST);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
		listView = (ListView) selectDialog.findViewById(R.id.tv_List);
		tvListText = (TextView) selectDialog.findViewById(R.id.tv_text);
		tv_add = (Button) selectDialog.findViewById(R.id.tv_add);
		close_btn = null;
		close_btn = (Button) selectDialog.findViewById(R.id.tv_close);
		close_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
		tv_add.setVisibility(Button.VISIBLE);

		tv_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List findlist = SqlHelper.readFromDb(Userremote.class);
				// With ten or more stored remotes, the full notice shows instead of the device
				// list screen.
				if (findlist.size() > 9) {
					infoDialog();
				} else {
					selectDialog.dismiss();
					ActivityCutoverHelper helper = new ActivityCutoverHelper(
							context, RemoteDeviceListActivity.class);
					helper
							.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
					helper.putExtraData("uid", uid);
					helper.startActivityWithoutFinish();

				}
			}

		});
		if (type == NOLIST) {
			listView.setVisibility(ListView.INVISIBLE);
			tvListText.setVisibility(TextView.VISIBLE);

		} else {
			listView.setVisibility(ListView.VISIBLE);
			tvListText.setVisibility(TextView.INVISIBLE);

			rlist = SqlHelper.readFromDb(Userremote.class, "did=1", null, null,
					"_id ASC");
			if (rlist != null && rlist.size() > 0) { // 遍历获取可以用的设备

				deviceArrayList = null;
				deviceArrayList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < rlist.size(); i++) {
					Userremote device = (Userremote) rlist.get(i);
					// Each item's icon path is the device icon directory plus the row's icon file
					// name.
					String imagepath = FilePathHelper
							.getAbsDirOf("/com.rallevia.hremote/resource/device/"
									+ "icon");
					imagepath += "/" + device.icon;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", imagepath);
					map.put("ItemTitle", device.name);
					deviceArrayList.add(map);
				}
			}
			final SimpleAdapter listItemAdapter = new SimpleAdapter(context,
					deviceArrayList, R.layout.comm_list_for_settv,

					new String[] { "ItemImage", "ItemTitle" }, new int[] {
							R.id.ItemImage, R.id.ItemTitle });
			listView.setAdapter(listItemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the clicked position, which is valid because rlist and the adapter
					// data share order.
					Userremote devicepress = (Userremote) rlist.get(arg2);

					List uplist = null;
					uplist = SqlHelper.readFromDb(Userremote.class, "_id=?",
							new String[] { String.valueOf(CurrentUID) }, null,
							null);

					// The new tvid is written only when the CurrentUID row exists. Update failures
					// are only printed, and the panel still opens.
					if (uplist != null && uplist.size() > 0) {
						Userremote upremote = (Userremote) uplist.get(0);
						upremote.tvid = devicepress._id;
						CurrentTVID = devicepress._id;
						List updateList = new ArrayList();
						updateList.add(upremote);
						try {
							SqlHelper.updateDb(updateList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					selectDialog.dismiss();
					showsmalltv();
				}

			});
		}
	}

	private void showsmalltv() {
		// CurrentTVID must already point at the bound TV, because the remotes and the title both
		// come from it.
		selectDialog = new SelectDialog(context, HAVESET);

		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();

		close_btn = null;
		close_btn = (Button) selectDialog.findViewById(R.id.tv_close);
		// Closing releases the remotes and nulls dialogRemote, so later presses send nothing.
		close_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				selectDialog.dismiss();
				if (remotes != null) {
					remotes.releaseall();
					remotes = null;
					dialogRemote = null;
				}

			}
		});

		// 预加载mmi
		// Remotes of a panel closed by a touch outside are released here.
		releaseall();
		remotes = new UserRemoteList(CurrentTVID);

		if (remotes != null) {
			// Index 0 is the only remote the panel keys use.
			dialogRemote = remotes.getRemote(0);
		}

		Button btn_del = (Button) selectDialog.findViewById(R.id.btn_del);

		btn_del.setOnClickListener(new View.OnClickListener() {

			// Unbinds the TV: tvid goes to 0 in the row and in memory, and the remotes are freed.
			// showdailog then reopens the picker, because checktype now sees tvid 0.
			public void onClick(View v) {

				List uplist = null;
				uplist = SqlHelper.readFromDb(Userremote.class, "_id=?",
						new String[] { String.valueOf(CurrentUID) }, null,
						null);

				if (uplist != null && uplist.size() > 0) {
					Userremote upremote = (Userremote) uplist.get(0);
					upremote.tvid = 0;
					CurrentTVID = 0;
					List updateList = new ArrayList();
					updateList.add(upremote);
					try {
						SqlHelper.updateDb(updateList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (remotes != null) {
					remotes.releaseall();
					remotes = null;
					dialogRemote = null;
				}

				selectDialog.dismiss();
				showdailog();
			}
		});

		// All four keys share touchlistener, and keysend tells them apart by view id.
		selectDialog.findViewById(R.id.tv_power).setOnTouchListener(
				touchlistener);
		selectDialog
				.findViewById(R.id.tv_soundnone).setOnTouchListener(
						touchlistener);

		selectDialog
				.findViewById(R.id.tv_soundup).setOnTouchListener(touchlistener);
		selectDialog.findViewById(R.id.tv_sounddown).setOnTouchListener(
				touchlistener);

		TextView title = null;
		String tvname = null;
		List tvlistsel = SqlHelper.readFromDb(Userremote.class, "_id=?",
				new String[] { String.valueOf(CurrentTVID) }, null, "_id ASC");
		// The title stays as laid out when no row has that _id.
		if (tvlistsel != null && tvlistsel.size() > 0) {
			tvname = ((Userremote) tvlistsel.get(0)).name;
		}
		if (tvname != null) {
			title = (TextView) selectDialog.findViewById(R.id.title);
			title.setText(tvname);
		}

	}

	private void showdialog() {
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(
				R.string.info).setMessage(R.string.audio_info).setPositiveButton(
				R.string.confirm, null).create();
		dialog.show();
	}

	private void keysend(View v) {
		isPress = true;
		// With the audio switch setting off, no key is sent and a notice is shown instead.
		if (!ContextWrap.getSettings().audioswitch) {
			showdialog();
			isPress = false;
		} else {
			short sendKey = -1;
			Utils.vibrator();
			// setOnLongClickListener also makes the view long-clickable, so the long-press repeat
			// path becomes available from the first press.
			v.setOnLongClickListener(longclicklistener);
			// Each of the four panel ids maps to a fixed key code. Any other id leaves -1, and
			// nothing is sent.
			switch (v.getId()) {

			case R.id.tv_power:
				sendKey = 0;
				break;

			case R.id.tv_soundnone:
				sendKey = 6;
				break;
			case R.id.tv_soundup:
				sendKey = 2;
				break;
			case R.id.tv_sounddown:
				sendKey = 3;
				break;
			}
			if (dialogRemote != null && sendKey != -1) {
				keyValue = sendKey;
				if (!sendStatus) {
					sendStatus = true;
					// 长按时重复发送按键，直到松开
					Thread t = new Thread(new Runnable() {

						private int i = 0;

						public void run() {
							// The do-while sends at least once per thread, then again every 200 ms
							// while longclickflag stays set.
							do {
								dialogRemote.processKey(keyValue);
								Log.i("SmallPanel", "sendkey!!!");
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							} while (longclickflag);
							// Cleared after the loop, so the next press can start a new thread.
							sendStatus = false;
							isPress = false;
						}
					});
					t.start();
				}
			}

		}
	}

	private void infoDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
				context.getString(R.string.info)).setMessage(
				context.getString(R.string.remotefull))
				.setNegativeButton(R.string.confirm, null).create();
		dialog.show();

	}

	/**
	 * Re-reads the stored state on each call and opens either the picker or the panel, so it can
	 * be called again after unbinding.
	 */
	public void showdailog() {
		int type = checktype();
		switch (type) {
		case NOLIST:
			showtvlist(NOLIST);
			break;
		case HAVELIST:
			showtvlist(HAVELIST);
			break;
		case HAVESET:
			showsmalltv();
			break;
		}
	}

	/**
	 * Frees the current remotes but leaves the fields set. showsmalltv calls it before building
	 * new ones, and the owner can call it when the panel goes away.
	 */
	public void releaseall() {
		if (remotes != null) {
			remotes.releaseall();
		}
	}

}
