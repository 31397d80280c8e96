/*
 * Turns swipes on the screen into key presses sent to a remote passed in through the intent. A
 * fast fling past one eighth of the screen sends one key. A held drag starts a timer that, after
 * 500 ms and then every second, posts to a main-thread handler, and the handler resends the key
 * for the current direction. Move events work out that direction 200 ms after they arrive. Touch
 * down starts the timer and touch up or cancel stops it, and the handler, touch code and fling
 * code all share the static direction and flag fields.
 */
package com.rallevia.hremote.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.data.GlobalVar;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremote.util.GestureUtils;
import com.rallevia.hremote.util.Utils;
import com.rallevia.hremote.views.fragment.RemoteMainFragmentActivity;
import com.rallevia.hremote.views.view.TipView;
import com.rallevia.hremotelib.MultiRemote;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class GestureActivity extends Activity {
	/**
	 * startTimer sets this false and stopTimer sets it true; the handler checks it, so a message
	 * already queued when the timer stops sends nothing.
	 */
	private static boolean isStop = false;// 是否中断按键操作(true为中断 )
	/**
	 * Keeps only one 200 ms direction check pending at a time while move events keep arriving.
	 */
	private static boolean isCalculate = false;
	private ImageButton btnBackView;
	/**
	 * Touch-down point (bx, by) and latest move point (ex, ey), compared when the delayed
	 * direction check runs.
	 */
	private static float bx = 0, ex = 0, by = 0, ey = 0;
	private GestureUtils.Screen screen;
	private GestureDetector gestureDetector;
	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;
	private ImageView ch_add, ch_desc, vol_add, vol_desc;
	private static final int GESTURE_INFO = 2;
	/**
	 * Holds one of UP, DOWN, LEFT, RIGHT, or -1 for none; at -1 the handler matches no branch and
	 * sends nothing.
	 */
	private static int currentDerection = 0;
	/**
	 * Counts timer ticks; it is only logged by the handler, and stopTimer resets it to 0.
	 */
	private static int count = 0;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Handler mHandler = null;
	private MultiRemote remote = null;
	private String deviceType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_activity);
		// A screenPORTRAIT setting of 0 flips the screen to reverse portrait.
		if(ContextWrap.getSettings().screenPORTRAIT==0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		gestureDetector = new GestureDetector(this, onGestureListener);
		ch_add = (ImageView) findViewById(R.id.ch_add);
		ch_desc = (ImageView) findViewById(R.id.ch_desc);
		vol_add = (ImageView) findViewById(R.id.vol_add);
		vol_desc = (ImageView) findViewById(R.id.vol_desc);
		btnBackView = (ImageButton) findViewById(R.id.btn_backView);
		screen = GestureUtils.getScreenPix(this);

		Intent intent = getIntent();
		remote = (MultiRemote) intent.getSerializableExtra("remote");
		TextView title=(TextView) findViewById(R.id.title);
		String titlename=intent.getStringExtra("remoteName");
		// Titles longer than 7 characters get smaller 18-size text so they fit.
		if(titlename.length()>7){
			title.setTextSize(18.0f);
		}
		title.setText(titlename);

		// Created in onCreate, so it runs on the main thread; timer ticks come from the Timer's
		// own thread, and this handler is what lets them change the images.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On each tick, sends the key for the current direction and highlights its image
				// for 500 ms: UP lights ch_add, DOWN ch_desc, LEFT vol_desc and RIGHT vol_add.
				if (!isStop) {
					if (currentDerection == UP) {
						sendCode(remote, UP);
						ch_add.setImageResource(R.drawable.ch_add_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ch_add.setImageResource(R.drawable.ch_add);
							}
						}, 500);

					} else if (currentDerection == DOWN) {
						sendCode(remote, DOWN);
						ch_desc.setImageResource(R.drawable.ch_desc_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ch_desc.setImageResource(R.drawable.ch_desc);
							}
						}, 500);

					} else if (currentDerection == LEFT) {
						sendCode(remote, LEFT);
						vol_desc.setImageResource(R.drawable.vol_desc_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								vol_desc.setImageResource(R.drawable.vol_desc);
							}
						}, 500);

					} else if (currentDerection == RIGHT) {
						sendCode(remote, RIGHT);
						vol_add.setImageResource(R.drawable.vol_add_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								vol_add.setImageResource(R.drawable.vol_add);
							}
						}, 500);
					}
					Log.v("!!!!!!!!", String.valueOf(count));
				}
			}
		};

		// The tip overlay appears on the first start and again after each app version change.
		if (this.isFirstStart()) {
			addTipView();
		}
	}

	/**
	 * Records "gesture" as fromWhere in the remotePannel preferences and plays the shrink-down
	 * animation over a black background. It then finishes after 200 ms so the animation is seen.
	 */
	public void backToClickView(View view) {
		final SharedPreferences mSharedPreferences = getSharedPreferences("remotePannel", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("fromWhere", "gesture");
		editor.commit();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_translate_down_fast);
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(animation);
		animation.setFillAfter(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GestureActivity.this.finish();
			}
		}, 200);
	}

	// 开启定时器
	private void startTimer() {
		isStop = false;
		// An existing timer and task are reused. Scheduling fires first after 500 ms and then
		// every 1000 ms; for example, a 2.6 s hold ticks at 0.5, 1.5 and 2.5 s, which is three
		// sends.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (mHandler != null) {
						Message message = Message.obtain(mHandler);
						mHandler.sendMessage(message);
					}
					// Runs on the timer thread, not the main thread.
					count++;
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 500, 1000);
		}

	}

	// 停止定时器
	private void stopTimer() {
		// Both objects are cancelled and set to null, because a cancelled Timer or TimerTask
		// cannot be scheduled again; startTimer then builds fresh ones.
		isStop = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		count = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x, y;
		int action = event.getAction();
		// Coordinates are cut to whole pixels before they are stored as floats.
		x = (int) event.getX();
		y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.v("test", "ACTION_DOWN");
			bx = x;
			by = y;
			// A fling sets the direction after release, so each touch starts with none.
			currentDerection = -1;
			startTimer();
			break;

		case MotionEvent.ACTION_MOVE:
			Log.v("test", "ACTION_MOVE");
			ex = x;
			ey = y;
			// ex and ey update on every move, but the direction is worked out only once per 200
			// ms, from the latest point. For example, bx=100, by=300, ex=180, ey=280 gives vx=80
			// and vy=-20, so the result is RIGHT. A tie, where |vx| equals |vy|, or no movement
			// leaves the direction unchanged.
			if (!isCalculate) {
				isCalculate = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						float vx = ex - bx;
						float vy = ey - by;
						if (vx > 0 && Math.abs(vx) > Math.abs(vy)) {
							currentDerection = RIGHT;
						} else if (vx < 0 && Math.abs(vx) > Math.abs(vy)) {
							currentDerection = LEFT;
						} else if (vy < 0 && Math.abs(vy) > Math.abs(vx)) {
							currentDerection = UP;
						} else if (vy > 0 && Math.abs(vy) > Math.abs(vx)) {
							currentDerection = DOWN;
						}
						isCalculate = false;
					}
				}, 200);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.v("test", "ACTION_UP");
			// This runs before the detector sees the up event, and the detector may then fire
			// onFling and set a direction again.
			stopTimer();
			currentDerection = -1;
			break;

		}

		// Every event, including the ones handled above, also goes to the detector, whose result
		// is returned.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Fling handling uses the larger axis of the drag and acts only past one eighth of the screen
	 * on that axis. For example, with a width of 1080 the limit is 135, so dx=-200 and dy=50 sends
	 * LEFT and lights vol_desc, while dx=-100 sends nothing.
	 */
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			float x_limit = screen.widthPixels / 8;// 设定滑动距离大于屏幕多少像素才起作用
			float y_limit = screen.heightPixels / 8;
			float x_abs = Math.abs(x);
			float y_abs = Math.abs(y);
			if (x_abs >= y_abs) {
				if (x > x_limit || x < -x_limit) {
					if (x > 0) {
						sendCode(remote, RIGHT);
						vol_add.setImageResource(R.drawable.vol_add_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								vol_add.setImageResource(R.drawable.vol_add);
							}
						}, 500);
						// The fling comes after release, so the hold timer is already stopped; the
						// next touch down clears this direction again.
						currentDerection = RIGHT;

					} else if (x <= 0) {
						sendCode(remote, LEFT);
						vol_desc.setImageResource(R.drawable.vol_desc_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								vol_desc.setImageResource(R.drawable.vol_desc);
							}
						}, 500);
						currentDerection = LEFT;
					}

				}
			} else {
				if (y > y_limit || y < -y_limit) {
					if (y > 0) {
						sendCode(remote, DOWN);
						ch_desc.setImageResource(R.drawable.ch_desc_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ch_desc.setImageResource(R.drawable.ch_desc);
							}
						}, 500);
						currentDerection = DOWN;
					} else if (y <= 0) {
						sendCode(remote, UP);
						ch_add.setImageResource(R.drawable.ch_add_down);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ch_add.setImageResource(R.drawable.ch_add);
							}
						}, 500);
						currentDerection = UP;
					}

				}
			}
			// Returns true even when the fling was too short to send a key.
			return true;
		}

	};

	private void show(String value) {
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private int judgeDir(float vx, float vy) {
		if ((vx >= 0) && (Math.abs(vy / vx) <= (Math.sqrt(3) / 3))) {
			return RIGHT;
		}
		if ((vx < 0) && (Math.abs(vy / vx) <= (Math.sqrt(3) / 3))) {
			return LEFT;
		}
		if ((vy > 0) && (Math.abs(vx / vy) <= (Math.sqrt(3) / 3))) {
			return DOWN;
		}
		if ((vy < 0) && (Math.abs(vx / vy) <= (Math.sqrt(3) / 3))) {
			return UP;
		}
		return -1;
	}

	// 遥控类型 1 与 3 各自使用不同的按键码
	private void sendCode(MultiRemote remote, int keyType) {
		Utils.vibrator();
		switch (keyType) {
		case UP:
			if (remote.getRemoteType() == 1) {
				remote.processKey((short) 4);
			} else if (remote.getRemoteType() == 3) {
				remote.processKey((short) 525);
			}
			break;
		case DOWN:
			if (remote.getRemoteType() == 1) {
				remote.processKey((short) 5);
			} else if (remote.getRemoteType() == 3) {
				remote.processKey((short) 526);
			}
			break;
		case LEFT:
			if (remote.getRemoteType() == 1) {
				remote.processKey((short) 3);
			} else if (remote.getRemoteType() == 3) {
				remote.processKey((short) 528);
			}
			break;
		case RIGHT:
			if (remote.getRemoteType() == 1) {
				remote.processKey((short) 2);
			} else if (remote.getRemoteType() == 3) {
				remote.processKey((short) 527);
			}
			break;

		}
	}

	/**
	 * The back id opens RemoteMainFragmentActivity with a right-to-left transition; this activity
	 * is not finished here.
	 */
	public void onClicked(View view) {
		switch (view.getId()) {
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this, RemoteMainFragmentActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
			break;
		default:
			break;
		}
	}

	private void addTipView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		Display display = this.getWindowManager().getDefaultDisplay();
		params.topMargin = 0;
		TipView tv = new TipView(GestureActivity.this);
		// The overlay is sized to the full display and is given GESTURE_INFO (2).
		tv.addImageView(display.getWidth(), display.getHeight(), GESTURE_INFO);

		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		rootLayout.addView(tv, params);
	}

	/**
	 * Returns true when gesture_count is 0 or the stored version differs from the current one, and
	 * raises the count only in that case. The version is written back every time. For example, the
	 * first run gives count 0, so it returns true and the count becomes 1; the next run on the
	 * same version returns false; after an update it returns true again and the count becomes 2.
	 */
	private boolean isFirstStart() {
		boolean flag = false;
		SharedPreferences preferences = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		int count = preferences.getInt("gesture_count", 0);
		String version = preferences.getString("version", "");
		String currentVersion = getVersion();
		if (count == 0 || (!version.equals(currentVersion))) {
			flag = true;
			count++;
			ed.putInt("gesture_count", count);
		}
		ed.putString("version", currentVersion);
		ed.commit();
		return flag;
	}


	/**
	 * Returns an empty string if the package lookup throws.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its thread no longer posts to the handler once the activity is gone.
		stopTimer();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume calls happen only when GlobalVar.useUmeng is set.
        if(GlobalVar.useUmeng) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(GlobalVar.useUmeng) {
            MobclickAgent.onResume(this);
        }
    }
}
