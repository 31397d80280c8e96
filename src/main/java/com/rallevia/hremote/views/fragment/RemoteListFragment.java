/*
 * Shows the user's saved remotes as a drag-sortable list read from the Userremote table. Taps lead
 * to the remote panel, the naming screen or the device picker. init loads rows ordered by sort
 * into a MatrixCursor behind the adapter, and drag, swipe, context menu and the delete icon all
 * act on adapter positions, mapped back to database ids through getItemId. The adapter order is
 * written back to each row's sort column when the fragment pauses. A bound UpdateManagerService is
 * held in uService for a delayed update check and is unbound before leaving for another screen.
 */
package com.rallevia.hremote.views.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.FilePathHelper;
import com.rallevia.hremote.data.UpdateManager;
import com.rallevia.hremote.data.sql.SqlHelper;
import com.rallevia.hremote.data.sql.model.Base;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.data.sql.model.Userremote;
import com.rallevia.hremote.dslv.DragSortListView;
import com.rallevia.hremote.dslv.SimpleDragSortCursorAdapter;
import com.rallevia.hremote.services.UpdateManagerService;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.views.BaseActivity;
import com.rallevia.hremote.views.MyActivityManager;
import com.rallevia.hremote.views.RemoteDeviceListActivity;
import com.rallevia.hremote.views.RemoteNameActivity;
import com.rallevia.hremote.views.RemotePannelMainActivity;
import com.rallevia.hremote.views.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

public class RemoteListFragment extends BaseFragment implements
		OnClickListener {

	private Intent intent;
	private UpdateManagerService uService;
	/**
	 * Static, so shared by every instance; created by the delayed check in onCreateView.
	 */
	private static UpdateManager mUpdateManager = null;
	/**
	 * Static flag that stays true until the delayed check runs with a connected service, so the
	 * update check happens at most once per process but is tried again on a later onCreateView if
	 * the service was not yet bound.
	 */
	private static boolean checkonce = true;
	ImageView addButton;
	ImageView backButton;
	ImageView editButton;
	View thisView;
	ImageView dslvhandle;
	ProgressBar pb;
	private ImageView txtTip;
	private ImageView txtTip2;
	private ImageView txtTip3;

	private static final int MENULIST = 4;
	/**
	 * Static; when true, the next item tap opens the naming screen instead of the panel, and
	 * intertest resets it so it applies to one tap.
	 */
	private static boolean editMode = false;
	/**
	 * Raw rows read in init, ordered by sort; their count decides which tip image shows.
	 */
	List remotes = null;
	int press_uid = 0;

	DragSortListView listView;
	private SimpleDragSortCursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceSate) {

		getActivity().getWindow().getDecorView().setBackgroundColor(Color.BLACK);


		thisView = inflater.inflate(R.layout.fragment_remote_list, container,
				false);
		
		// Binding is asynchronous and uService is set only later in mConnection, which is why the
		// update check below waits before using it.
		if (uService == null) {
			intent = new Intent(thisView.getContext(),
					UpdateManagerService.class);
			thisView.getContext().bindService(intent, mConnection,
					Context.BIND_AUTO_CREATE);
		}

		init((ViewGroup) thisView);

		if (checkonce) {
			Handler mHandler = new Handler();
			// Check for an update once the service had time to connect
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// If the service has not connected within the 2000 ms delay nothing happens
					// and checkonce stays true.
					if (uService != null) {
						mUpdateManager = new UpdateManager(thisView.getContext());
						// The version check starts only when the service reports a pending update,
						// but checkonce is cleared either way.
						if (uService.getupdateflag()) {

							mUpdateManager.checkversionwithoutinfo(
									uService.getupdateflag(),
									uService.getupdateversion());

						}
						checkonce = false;
					}

				}
			}, 2000);
		}
		
		return thisView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A setting of 0 forces reverse portrait; any other value leaves the activity's
		// orientation request unchanged.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Persists the current drag order every time the fragment leaves the foreground.
		updatesqlsort(true);
		
	}

	/**
	 * Only this callback sets uService; onServiceDisconnected clears it so later checks treat the
	 * service as gone.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			uService = ((UpdateManagerService.LocalBinder) binder).getService();

		}

		public void onServiceDisconnected(ComponentName className) {
			uService = null;

		}
	};

	@Override
	public void onDestroy() {
		 
 		// Guarded because intertest and the add button may already have unbound and cleared
 		// uService, and unbinding a connection that is not registered throws
 		// IllegalArgumentException.
 		if (uService != null) {
			thisView.getContext().unbindService(mConnection);
			uService = null;
		}
 		
 		super.onDestroy();

	}
	
	
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
						// deletesql only shows a confirmation dialog, while the panel activity is
						// finished right away whatever the answer.
						deletesql((int) adapter.getItemId(which),which);
						updatePanelActivity();
		}
	};

	/**
	 * Opens the naming screen for the swiped row's id; a failure to start is only logged.
	 */
	private DragSortListView.FlingRightListener onEdit = new DragSortListView.FlingRightListener() {
		@Override
		public void edit(int which) {
			try {
				ActivityCutoverHelper helper = new ActivityCutoverHelper(
						getActivity(), RemoteNameActivity.class);
				helper.setAnimation(ActivityCutoverHelper.TRANS_NO_UP);
				helper.putExtraData("_id", (int) adapter.getItemId(which));

				helper.startActivity();
			} catch (Exception e) {
				String exStr = e.toString();
				Log.e("Exception", exStr);
			}
		}
	};

	/**
	 * Opens the naming screen in edit mode, or otherwise the remote panel with the progress bar
	 * shown. The id goes both into the intent and into the remotePannel preferences together with
	 * fromWhere=list, and the service is unbound before leaving.
	 */
	private void intertest(int id){
		ActivityCutoverHelper helper;
		if (editMode) {
			helper = new ActivityCutoverHelper(getActivity(),
					RemoteNameActivity.class);
			editMode = false;
			helper.setAnimation(ActivityCutoverHelper.TRANS_NO_UP);
		
		} else {
			pb = (ProgressBar) getActivity().findViewById(R.id.progressbar);
			pb.setVisibility(View.VISIBLE);
			helper = new ActivityCutoverHelper(getActivity(),
					RemotePannelMainActivity.class);

			// Sends 0 under the key whitch; REORDER_TO_FRONT brings an existing panel activity
			// forward instead of stacking a new one.
			helper.putExtraData("whitch", 0);

			helper.setAnimation(ActivityCutoverHelper.TRANS_NO_DOWN);
			helper.setIntentFlag(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		helper.putExtraData("_id", id);

		SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences("remotePannel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putInt("_id", id);
		editor.putString("fromWhere", "list");
		// commit writes synchronously, so the values are stored before the next activity starts
		// and reads them.
		editor.commit();
		
		if (uService != null) {
			thisView.getContext().unbindService(mConnection);
			uService = null;
		}

		helper.startActivity();
	}
	
	private DragSortListView.DragDoneListener onDragDone = new DragSortListView.DragDoneListener() {
		@Override 
		public void sortList() {

			// After a drop the panel is finished and the drag tip is hidden; the new order itself
			// is saved by updatesqlsort in onPause.
			updatePanelActivity();
			txtTip3.setVisibility(View.INVISIBLE);
		}
	};
		
	/**
	 * Writes each row's adapter position into its sort column, with one database lookup per row.
	 * Example: adapter ids 7, 3, 9 in that order get sort 0, 1, 2. Ids no longer in the table are
	 * skipped, and with update false nothing is written. A failing batch update is only printed.
	 */
	public void updatesqlsort( boolean update){
		

		if (update){
		List<Base> updatelist = new ArrayList<Base>();
		for (int i = 0; i < adapter.getCount(); i++) {
			List findlist = SqlHelper.readFromDb(Userremote.class, "_id=?",
					new String[] { String.valueOf((int) adapter.getItemId(i)) }, null,
					null);
			if (findlist.size() > 0) {

				Userremote userremote = (Userremote) findlist.get(0);
				userremote.sort = i;
				updatelist.add(userremote);
			}
		}
		
		if (updatelist.size() > 0) {
			try {
				SqlHelper.updateDb(updatelist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	}
	/**
	 * Adapter that picks each row's background from its device-type cell and wires that row's
	 * delete icon.
	 */
	private class MAdapter extends SimpleDragSortCursorAdapter {
		private Context mContext;

		public MAdapter(Context ctxt, int rmid, Cursor c, String[] cols,
				int[] ids, int something) {
			super(ctxt, rmid, c, cols, ids, something);
			mContext = ctxt;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			TextView devieType = ((TextView) v.findViewById(R.id.DeviceType));

			// The did column is bound to the DeviceType TextView, so its text is read back here to
			// choose a banner; values other than 1, 2, 3 and 5 keep the layout's default
			// background.
			String did = devieType.getText().toString();
			if (did.equals("1")) {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setBackgroundResource(R.anim.banner_tv);
			} else if (did.equals("2")) {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setBackgroundResource(R.anim.banner_ac);
			} else if (did.equals("3")) {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setBackgroundResource(R.anim.banner_box);
			} else if (did.equals("5")) {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setBackgroundResource(R.anim.banner_dslr);
			}

			ImageView delimage = ((ImageView) v.findViewById(R.id.DelImage));
			// A new listener is set on every getView call because recycled views change position;
			// the captured position is the row being drawn.
			delimage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deletesql((int) getItemId(position),position);

				}
			});

			return v;
		}

	}

	/**
	 * Shows a yes/no dialog, and only on yes are the database changes made and the row removed
	 * from the adapter. The callers take id and position from the same adapter row, so both
	 * describe one remote.
	 */
	private void deletesql(final int id, final int position) {

		AlertDialog dialog = new AlertDialog.Builder(thisView.getContext())
				.setTitle(R.string.confirm)
				.setMessage(R.string.confirmdelete)
				.setNegativeButton(getString(R.string.no), null)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								List deleteItem = SqlHelper.readFromDb(
										Userremote.class, "_id=?",
										new String[] { String.valueOf(id) },
										null, null);
								if (deleteItem != null) {
									Userremote delremote = (Userremote) deleteItem
											.get(0);
									// Unlink remotes that were paired with the deleted TV
									if (delremote.did == 1) {
										// Every remote whose tvid equals the deleted id gets tvid
										// 0, written in one batch before the row itself is
										// deleted.
										List stblist = SqlHelper.readFromDb(
												Userremote.class, "tvid=?",
												new String[] { String
														.valueOf(delremote._id) },
												null, null);
										if (stblist != null) {
											if (stblist.size() > 0) {
												List updateList = new ArrayList<Base>();

												for (int i = 0; i < stblist
														.size(); i++) {
													Userremote upremote = (Userremote) stblist
															.get(i);
													upremote.tvid = 0;
													updateList.add(upremote);

												}

												try {
													SqlHelper
															.updateDb(updateList);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}

									try {
										SqlHelper.deleteFromDb(deleteItem);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Removes the row from the adapter so the list updates without
								// reading the table again.
								adapter.remove(position);
								adapter.notifyDataSetChanged();

							}
						}).create();

		dialog.show();

	}

	/**
	 * Builds the list from the table ordered by sort, sets the tip images and installs the click,
	 * drag and context-menu listeners.
	 */
	private void init(ViewGroup v) {
		String[] cols = new String[] { "ItemImage", "name", "did" };
		int[] ids = new int[] { R.id.ItemImage, R.id.ItemTitle,
				R.id.DeviceType };

		remotes = SqlHelper.readFromDb(Userremote.class, null, null, null,
				"sort ASC");

		

		adapter=new MAdapter(v.getContext(),R.layout.comm_list,null,cols,ids,0);
		listView = (DragSortListView) v.findViewById(R.id.list);
		txtTip = (ImageView) v.findViewById(R.id.txt_info);
		txtTip2 = (ImageView) v.findViewById(R.id.info_tip2);	
		txtTip3 = (ImageView) v.findViewById(R.id.info_tip3);	
		
		txtTip.setVisibility(View.INVISIBLE);
		txtTip2.setVisibility(View.INVISIBLE);
		txtTip3.setVisibility(View.INVISIBLE);
		
		// With no remotes the first tip shows; with exactly one or two, tip2 or tip3 shows only
		// the first time isFirstStart sees that key.
		if (remotes.size() < 1) {
			txtTip.setVisibility(View.VISIBLE);
			
		} else {
			
			if (remotes.size() == 1) {
				if (isFirstStart("tip2")) {
				txtTip2.setVisibility(View.VISIBLE);
				}
			}else if(remotes.size() == 2) {
				if (isFirstStart("tip3")) {
				txtTip3.setVisibility(View.VISIBLE);
				}
			}
				
			
		}

		// CursorAdapter needs an _id column, so getItemId returns the remote's database id, which
		// every handler relies on.
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID,
				"ItemImage", "name", "did" });
		for (int i = 0; i < remotes.size(); i++) {
			Userremote remoteinfo = (Userremote) remotes.get(i);
			// The icon path is the absolute icon directory plus the stored file name.
			String path = FilePathHelper.getAbsDirOf("/com.rallevia.hremote/resource/device/icon")
					+ "/" + remoteinfo.icon;			
			cursor.newRow().add(remoteinfo._id).add(path).add(remoteinfo.name)
					.add(remoteinfo.did);

		}
		adapter.changeCursor(cursor);
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
		listView.setDragHandleVisible(true);
		listView.setDragDownListener(onDragDone);
	
		addButton = (ImageView) v.findViewById(R.id.add);
		menuButton = (ImageView) v.findViewById(R.id.menu);

		// menuButton is highlighted when unread system messages exist.
		if (SystemMessage.getNotReadMessage() > 0) {
			setMenuButton(true);
		}
		addButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {

				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int position = info.position;
				int id = (int) adapter.getItemId(position);
				List uselist = SqlHelper.readFromDb(Userremote.class, "_id=?",
						new String[] { String.valueOf(id) }, null, null);
				String name = null;

				if (uselist != null) {
					name = ((Userremote) uselist.get(0)).name;
				}

				menu.setHeaderTitle(name);
				// Item ids 0 and 1 are the cases matched in onContextItemSelected.
				menu.add(0, 0, 0,
						R.string.edit);
				menu.add(0, 1, 1, R.string.delete);
				
				txtTip2.setVisibility(View.INVISIBLE);
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,final  View view, int position,
					long id) {


				// intertest receives the adapter id, not the list position.
				intertest((int) adapter.getItemId(position));
				
			}
		});
		
		View anims = v.findViewById(R.id.anims);		
		anims.setVisibility(View.GONE);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Case 0 opens the naming screen and case 1 asks to delete; both take the row from the
		// menu's position.
		switch (item.getItemId()) {
		case 0:
			try {
				ActivityCutoverHelper helper = new ActivityCutoverHelper(
						getActivity(), RemoteNameActivity.class);				
			helper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
			helper.putExtraData("_id", (int) adapter.getItemId(info.position));
			
						helper.startActivity();
			} catch (Exception e) {
				String exStr = e.toString();
				Log.e("Exception", exStr);
			}
			break;
		case 1:
			deletesql((int) adapter.getItemId(info.position),info.position);
			updatePanelActivity();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Moves one remote to sort 0 and renumbers all others from 1 in their existing order. Example:
	 * A (sort 0), B (1), C (2) with setTop on C gives C 0, A 1, B 2. Nothing is written when the
	 * chosen remote is the only row, because the update runs only when other rows exist.
	 */
	private void setTop(int id) {
		List TopItem = SqlHelper.readFromDb(Userremote.class, "_id=?",
				new String[] { String.valueOf(id) }, null, null);
		if (TopItem != null) {
			List updateList = new ArrayList<Base>();

			Userremote Topremote = (Userremote) TopItem.get(0);
			Topremote.sort = 0;
			updateList.add(Topremote);

			List stblist = SqlHelper.readFromDb(Userremote.class, "_id!=?",
					new String[] { String.valueOf(id) }, null, "sort ASC");
			if (stblist != null) {
				if (stblist.size() > 0) {

					for (int i = 0; i < stblist.size(); i++) {
						Userremote upremote = (Userremote) stblist.get(i);
						upremote.sort = i + 1;
						updateList.add(upremote);
					}

					try {
						SqlHelper.updateDb(updateList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		adapter.notifyDataSetChanged();

	}

	private void setUserDialog(View view) {
		SelectDialog selectDialog = new SelectDialog(getActivity(), MENULIST);
		Window win = selectDialog.getWindow();
		LayoutParams params = new LayoutParams();
		// Places the dialog one view height above the anchor's top; a view with top 300 and height
		// 80 gives y 220.
		int high = view.getTop() - view.getHeight();
		params.x = 0;
		params.y = high;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu:
			((BaseActivity) getActivity()).toggle();
			break;

		case R.id.add:

			editMode = false;
			txtTip.setVisibility(View.INVISIBLE);
			List findlist = SqlHelper.readFromDb(Userremote.class);
			
			// More than 9 stored remotes, so 10 or more, blocks adding and shows the full-list
			// dialog instead.
			if (findlist.size() > 9){
				infoDialog();
				break;
			}
			// Unbinds before leaving, as intertest does, and finishes the panel activity before
			// opening the device picker.
			if (uService != null) {
				thisView.getContext().unbindService(mConnection);
				uService = null;
			}
			updatePanelActivity();

			ActivityCutoverHelper helper = new ActivityCutoverHelper(
					thisView.getContext(), RemoteDeviceListActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);

			helper.startActivity();

			break;
		}
	}
	
	private void infoDialog() {

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.remotefull))
				.setMessage(getString(R.string.remotefullinfo))
				.setNegativeButton(R.string.confirm, null)
				.create();

		dialog.show();

	}	

	/**
	 * Finishes every tracked activity whose simple class name is RemotePannelMainActivity,
	 * scanning the manager's list by index.
	 */
	private void updatePanelActivity() {
		MyActivityManager mActManager;
		mActManager = MyActivityManager.getInstance();
		for (int i = 0; i < mActManager.activityList.size(); i++) {

			if (mActManager.activityList.get(i).getClass().getSimpleName()
					.equals("RemotePannelMainActivity")) {
				mActManager.activityList.get(i)
				.finish();
			}
		}

	}

	/**
	 * Returns true only the first time a key is seen: it stores 1 under that key in the
	 * isFirstStart preferences, and later calls find a non-zero count. The commit runs even when
	 * nothing changed.
	 */
	private boolean isFirstStart(String str) {
		boolean firstStart = false;
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"isFirstStart", getActivity().MODE_PRIVATE);
		Editor ed = preferences.edit();
		int count = preferences.getInt(str, 0);
		if (count == 0) {
			count ++;		
			ed.putInt(str, count);
			firstStart = true;
		}
		ed.commit();
		return firstStart;

	}

}
