/*
 * Shows the stored system messages in a list. The user can open one in a dialog, or check several
 * rows and delete them, and the fragment reports the remaining unread count to the host activity.
 * onAttach binds the host as the listener before onCreateView builds the list, so row clicks can
 * call it. The click handlers, the adapter and the selection map from
 * MessageAdapter.getIsSelected() all share the list by row position, so map keys must follow the
 * current list order. A long press switches the list between reading mode and delete mode.
 */
package com.rallevia.hremote.views.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.MessageAdapter;
import com.rallevia.hremote.data.ViewHolder;
import com.rallevia.hremote.data.sql.model.SystemMessage;
import com.rallevia.hremote.views.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment implements
		View.OnClickListener {

	public interface OnListSelectedListener {

		/**
		 * Called by the fragment so the host activity can refresh with the
		 * remaining unread message count.
		 * 
		 * @param restNum
		 */
		public void onMessageSelected(int restNum);
	}

	/**
	 * Host activity, assigned in onAttach. A row click in reading mode calls it after the message
	 * is marked read.
	 */
	public OnListSelectedListener mCallback;
	private ArrayList<SystemMessage> list;
	private MessageAdapter mAdapter;

	private ListView lv;

	private ViewGroup thisView;
	private ImageView delBtn;
	/**
	 * Net count of rows checked in delete mode: it goes up on each check and down on each uncheck.
	 */
	private int checkNum;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnListSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnListSelectedListener");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screenPORTRAIT setting of 0 switches the activity to reverse portrait. Any other value
		// leaves the requested orientation alone.
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = (ViewGroup) inflater.inflate(
				R.layout.fragment_message_list, container, false);
		thisView.findViewById(R.id.back).setOnClickListener(this);
		// The back view doubles as the menu button whose background setMenuButton swaps, so it has
		// to be assigned before that call.
		menuButton = (ImageView) thisView.findViewById(R.id.back);
		// Only a positive unread count switches to the prompt background. Otherwise the layout's
		// own background stays.
		if (SystemMessage.getNotReadMessage()>0) {
			setMenuButton(true);
		}
		lv = (ListView) thisView.findViewById(R.id.lv);
		delBtn = (ImageView) thisView.findViewById(R.id.delete);

		// The list is filled before the adapter is built, so the first layout already shows every
		// stored message.
		list = new ArrayList<SystemMessage>();
		initDate();
		mAdapter = new MessageAdapter(list, getActivity());
		lv.setAdapter(mAdapter);
		lv.setLongClickable(true);

		if (mAdapter.isDelMode() == true) {
			delBtn.setVisibility(View.VISIBLE);
		} else {
			delBtn.setVisibility(View.INVISIBLE);
		}
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks positions from the end so that removing index i never shifts the indices
				// still to be checked. With three rows and rows 0 and 2 checked, index 2 is
				// removed first and then index 0, and the old row 1 is never touched.
				int size = list.size();
				for (int i = size - 1; i >= 0; i--) {
					if (MessageAdapter.getIsSelected().get(i)) {
						try {
							// The row is marked DELETED in storage rather than erased. If the
							// update throws, the exception is dropped and the row is still removed
							// from the list.
							SystemMessage.updateMessage(
									list.get(i).smid, GlobalVar.DELETED);
						} catch (Exception e) {
						}
						list.remove(i);
					}
				}
				mAdapter.notifyDataSetChanged();
				// Clears the flags for the positions that remain, so the rows now sitting at those
				// positions start unchecked.
				for (int i = 0; i < list.size(); i++) {
					if (MessageAdapter.getIsSelected().get(i)) {
						MessageAdapter.getIsSelected().put(i, false);
					}
				}
				// Flips delete mode. Setting the adapter again afterwards redraws every row for
				// the new mode.
				if (mAdapter.isDelMode() == true) {
					mAdapter.setDelMode(false);
					delBtn.setVisibility(View.INVISIBLE);
				} else {
					mAdapter.setDelMode(true);
					delBtn.setVisibility(View.VISIBLE);
				}

				lv.setAdapter(mAdapter);
				delBtn.setVisibility(View.INVISIBLE);
			}
		});

		// A long press on any row flips delete mode for the whole list and shows or hides the
		// delete button to match. Returning true consumes the press, so no item click follows it.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (mAdapter.isDelMode() == true) {
					mAdapter.setDelMode(false);
					delBtn.setVisibility(View.INVISIBLE);
				} else {
					mAdapter.setDelMode(true);
					delBtn.setVisibility(View.VISIBLE);
				}
				lv.setAdapter(mAdapter);
				return true;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (mAdapter.isDelMode() == true) {
					// Each row keeps its ViewHolder as the view tag. The checkbox state is copied
					// into the selection map under the clicked position.
					ViewHolder holder = (ViewHolder) arg1.getTag();
					holder.cb.toggle(); // 在每次获取点击的item时将对于的checkbox状态改变，同时修改map的值。
					MessageAdapter.getIsSelected().put(arg2,
							holder.cb.isChecked());
					if (holder.cb.isChecked()) {
						checkNum++;
					} else {
						checkNum--;
					}
				} else {
					// 读取新消息后刷新
					ViewHolder holder = (ViewHolder) arg1.getTag();
					// Clears the unread marker on the clicked row straight away. The new status is
					// then written both to the in-memory message and to storage before the adapter
					// redraws.
					holder.isRead.setBackgroundDrawable(null);

					SystemMessage sm = list.get(arg2);
					sm.status = GlobalVar.READED;
					try {
						SystemMessage.updateMessage(sm.smid,
								GlobalVar.READED);
					} catch (Exception e) {
					}
					mAdapter.notifyDataSetChanged();
					/*
					 * 单击打开Alert对话框
					 */
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(holder.title.getText())
							.setMessage(holder.content.getText())
							.setPositiveButton(R.string.confirm, null)
							.create();
					// The dialog reuses the title and content text already shown in the row's
					// holder.
					dialog.show();
					// The unread count is read again from storage after the update. When it
					// reaches zero, the hasNews setting is cleared, and a failure there is only
					// logged.
					mCallback.onMessageSelected(SystemMessage.getNotReadMessage());
					if (SystemMessage.getNotReadMessage()<=0) {
						try {
							ContextWrap.updateSetting("hasNews", false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		});

		return thisView;
	}

	/**
	 * Copies the stored messages out of the untyped list, casting each element. A null result
	 * leaves the list empty.
	 */
	private void initDate() {
		List ls = SystemMessage.getAllSystemMessage();
		if (ls != null) {
			for (Object sm : ls) {
				list.add((SystemMessage) sm);
			}
		}
	}

	/**
	 * The back button toggles the host's menu, so the host has to be a BaseActivity.
	 */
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
}
