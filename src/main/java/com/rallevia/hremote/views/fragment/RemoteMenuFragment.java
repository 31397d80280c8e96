/*
 * Builds the side menu view with an unread-message badge and the About item's new-version marker.
 * The badge starts from SystemMessage.getNotReadMessage(), and setNewCount lets the host update it
 * later. Click listeners for the menu items are attached by the hosting activity, not here.
 */
package com.rallevia.hremote.views.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.data.sql.model.SystemMessage;

public class RemoteMenuFragment extends Fragment {
	private ViewGroup thisView;
	private RadioButton aboutbutton;
	private Button newCount;
	private Intent intent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the fragment manager adds the view to the container.
		thisView = (ViewGroup)inflater.inflate(R.layout.fragment_remote_menu, container,false);
		aboutbutton=(RadioButton) thisView.findViewById(R.id.about_menu);
		newCount = (Button)thisView.findViewById(R.id.btn_menu_num);
		// A count above 0 shows the badge with that number. Otherwise the badge is INVISIBLE,
		// which still keeps its layout space.
		if(SystemMessage.getNotReadMessage()>0)
		{
			newCount.setVisibility(View.VISIBLE);
			newCount.setText(String.valueOf(SystemMessage.getNotReadMessage()));
		}
		else
			newCount.setVisibility(View.INVISIBLE);
		// The left drawable is always the About icon; the right one is the new-version mark only
		// when GlobalVar.HAVE_NEW_VERSION is set, and 0 means none.
		if(GlobalVar.HAVE_NEW_VERSION)//发现新版本
			aboutbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, R.drawable.newversion, 0);
		else
			aboutbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, 0, 0);
		return thisView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reapplied once the host activity's onCreate has finished, so the marker matches the flag
		// at that point too.
		if(GlobalVar.HAVE_NEW_VERSION)//发现新版本
			aboutbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, R.drawable.newversion, 0);
		else
			aboutbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_about, 0, 0, 0);
		
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored 0 makes the host activity request reverse portrait each time this fragment is
        // created.
        if(ContextWrap.getSettings().screenPORTRAIT==0)// 强制为反向竖屏显示
		{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
        
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Requires onCreateView to have run, because newCount is only assigned there. A count of 5
	 * shows "5"; 0 or a negative count hides the badge.
	 */
	public void setNewCount(int count)
	{
		if(count > 0)
		{
			newCount.setVisibility(View.VISIBLE);
			newCount.setText(String.valueOf(count));
		}
		else
			newCount.setVisibility(View.INVISIBLE);
	}
}
