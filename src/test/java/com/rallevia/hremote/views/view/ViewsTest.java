package com.rallevia.hremote.views.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.rallevia.hremote.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertSame;
import android.content.Context;
import android.content.ContextWrapper;
import com.rallevia.hremote.views.WaitDialog;
import org.robolectric.shadows.ShadowDialog;

/** SelectDialog, TipView, PairButton and RemoteListView. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String shape(View v) {
		StringBuilder s = new StringBuilder(v.getClass().getName());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(',').append(((ViewGroup) v).getChildAt(i).getId());
		}
		return s.toString();
	}

	@Test
	public void selectDialogShowsEachLayout() {
		int[][] types = {{2, R.layout.activity_panel_tv_list}, {3, R.layout.activity_simple_tv_panel}, {4, R.layout.menulist},
				{5, R.layout.activity_remote_takephoto}, {6, R.layout.activity_remote_tip}};
		for (int[] type : types) {
			SelectDialog dialog = new SelectDialog(activity, type[0]);
			dialog.show();
			View shown = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(shape(LayoutInflater.from(activity).inflate(type[1], null)), shape(shown));
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			assertEquals(0.99f, lp.alpha, 0.001f);
			assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
			dialog.dismiss();
		}
		SelectDialog plain = new SelectDialog(activity, 1);
		plain.show();
		assertTrue(plain.isShowing());
	}

	@Test
	public void tipViewWalksThreeTipsAndCloses() {
		TipView tips = new TipView(activity);
		tips.addImageView(480, 800);
		activity.setContentView(tips);
		View shown = tips.getChildAt(0);
		assertNotNull(((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap());
		for (int i = 0; i < 2; i++) {
			shown.performClick();
			assertEquals(1, tips.getChildCount());
			assertNotSame(shown, tips.getChildAt(0));
			shown = tips.getChildAt(0);
		}
		shown.performClick();
		assertEquals(0, tips.getChildCount());

		TipView single = new TipView(activity);
		single.addImageView(480, 800, 2);
		single.getChildAt(0).performClick();
		assertEquals(0, single.getChildCount());
	}

	@Test
	public void pairButtonRepeatsWhileHeld() {
		PairButton button = new PairButton(activity, null);
		activity.setContentView(button);
		final int[] repeats = {0};
		button.setRepeatListener(() -> repeats[0]++, 100);
		button.setPressed(true);
		button.performLongClick();
		idle(350);
		assertEquals(4, repeats[0]);
		button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(500);
		assertEquals(4, repeats[0]);
	}

	@Test
	public void remoteListViewSpringsBack() {
		RemoteListView list = new RemoteListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"TV", "Box"}));
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		// pulled down past the first item at half the finger distance
		assertEquals(-50, list.getScrollY());
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		idle(1000);
		assertEquals(0, list.getScrollY());
	}

	@Test
	public void waitDialogShowsOnTheActivityThatAsksForIt() {
		WaitDialog.instance(activity).showDialog("Loading");
		WaitDialog.instance(activity).closeDialog();
		activity.finish();

		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		WaitDialog.instance(second).showDialog("Loading");
		Context owner = ShadowDialog.getLatestDialog().getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertSame(second, owner);
		WaitDialog.instance(second).closeDialog();
	}
}
