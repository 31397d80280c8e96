/*
 * Follows the system auto-rotate setting and, while it is on, turns accelerometer readings into
 * portrait or reverse-portrait requests for one Activity. A ContentObserver on the setting and a
 * SensorEventListener both post messages to one Handler, which calls updateUnlockStatus or
 * rotationActivity on the Handler's thread. unlockStatus mirrors the setting (1 on, 0 off) and
 * decides whether the sensor listener is registered; lockRotation and unlockRotation change it
 * directly. The owning Activity forwards onResume, onPause and onDestroy so the sensor listener
 * and the observer are released.
 */
package com.rallevia.hremote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

@SuppressLint("HandlerLeak")
public class RotationManager {
	/**
	 * Message what codes telling RotationHandler which kind of event arrived; they only need to
	 * differ from each other.
	 */
	private static final int ORIENTATION_CHANGE_MSG_ID = 10000;
	private static final int ACCELEROMETER_SETTING_MSG_ID = 10001;
	private SensorManager sensorManager = null;
	private Sensor sensor = null;
	private Handler rotationHandler = null;
	private RotationListener rotationListener = null;
	private AccelerometerRotationObserver accelerometerObserver = null;

	private Activity activity = null;
	private ContentResolver contentResolver = null;

	/** 0 未解锁, 1 已解锁 */
	private int unlockStatus = 0;

	private RotationUpdateInterface rotationUpdate = null;

	/** 更新旋转锁定状态回调接口 */
	public interface RotationUpdateInterface {
		void updateUnlockStatus(int unlockStatus);
	}

	public RotationManager(Activity activity,
			RotationUpdateInterface rotationUpdate) {
		super();
		this.activity = activity;

		// 用senser的方法实现自动旋转
		rotationHandler = new RotationHandler(this);
		rotationListener = new RotationListener(rotationHandler);
		sensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// 用ContentResolver的方式监听重力感应开关
		contentResolver = activity.getContentResolver();
		accelerometerObserver = new AccelerometerRotationObserver(
				rotationHandler);

		// Must be assigned before updateUnlockStatus below, which calls it once during
		// construction with the current setting.
		this.rotationUpdate = rotationUpdate;

		// 注册旋转锁定监听
		registerContentObservers();
		updateUnlockStatus();
	}

	/** 注册重力感应器状态改变监听器 */
	private void registerContentObservers() {
		Uri accelerometerRotationUri = Settings.System
				.getUriFor(Settings.System.ACCELEROMETER_ROTATION);

		// false means only this exact settings URI is watched, not the URIs below it.
		contentResolver.registerContentObserver(accelerometerRotationUri,
				false, accelerometerObserver);
	}

	/** 已解锁时恢复传感器监听(对外接口) */
	public void onResume() {
		// Re-registers the sensor listener only when the setting was on, matching what onPause
		// released.
		if (unlockStatus == 1) {
			sensorManager.registerListener(rotationListener, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** 已解锁时暂停传感器监听(对外接口) */
	public void onPause() {
		if (unlockStatus == 1) {
			sensorManager.unregisterListener(rotationListener);
		}
	}

	/** Stops listening to the rotation lock setting; the owning Activity calls it from onDestroy. */
	public void onDestroy() {
		contentResolver.unregisterContentObserver(accelerometerObserver);
	}

	/**
	 * 获取旋转解锁状态
	 * 
	 * @return 0 未解锁, 1 已解锁
	 */
	public int isUnlock() {
		return unlockStatus;
	}

	/** 更新解锁状态(对外接口) */
	public void updateUnlockStatus() {
		// getInt without a default throws when the setting is missing; the catch then leaves
		// unlockStatus and the callback untouched.
		try {
			// 读取系统自动旋转开关, 开启时接受手机重力感应事件
			unlockStatus = Settings.System.getInt(contentResolver,
					Settings.System.ACCELEROMETER_ROTATION);
			if (unlockStatus == 1) {
				// 用senser方法强制转屏
				sensorManager.registerListener(rotationListener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			} else {
				// 停止监听传感器
				sensorManager.unregisterListener(rotationListener);
			}

			rotationUpdate.updateUnlockStatus(unlockStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 强制解开重力感应开关(对外接口) */
	public void unlockRotation() {
		try {
			// Writing the system setting fires the content observer, which later calls
			// updateUnlockStatus through the handler.
			int ret = Settings.System.getInt(contentResolver,
					Settings.System.ACCELEROMETER_ROTATION);
			if (ret == 0) // 没有解锁
				Settings.System.putInt(contentResolver,
						Settings.System.ACCELEROMETER_ROTATION, 1);// 解锁强制转屏
			sensorManager.registerListener(rotationListener, sensor,
					SensorManager.SENSOR_DELAY_UI);
			// Set only after the write and registration succeeded; an exception leaves the old
			// status.
			unlockStatus = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 强制锁定重力感应开关(对外接口) */
	public void lockRotation() {
		// Changes only this manager's state, not the system setting, so a later change to the
		// setting recomputes unlockStatus through the observer.
		unlockStatus = 0;
		sensorManager.unregisterListener(rotationListener);
	}

	/** 根据传感器角度设置竖屏或反向竖屏 */
	public void rotationActivity(int orientation) {
		// Angles in 136–224 give reverse portrait and 1–44 or 316–359 give portrait; landscape
		// ranges, the exact boundaries 0, 45, 135, 225 and 315, and -1 leave the orientation
		// unchanged.
		if (orientation > 135 && orientation < 225) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if ((orientation > 315 && orientation < 360)
				|| (orientation > 0 && orientation < 45)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/** 监听转屏切换效果 */
	public class RotationListener implements SensorEventListener {
		private Handler rotationHandler = null;

		public RotationListener(Handler rotationHandler) {
			super();
			this.rotationHandler = rotationHandler;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent evt) {
			float[] values = evt.values; // 加速度传感器在x, y, z轴上的值

			float X = -values[0];
			float Y = -values[1];
			float Z = -values[2];
			// Squared length of the acceleration in the screen plane, compared below with the
			// squared z component.
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y
			// value
			int gensor_result = -1;
			// An angle is computed only when 4·(X²+Y²) ≥ Z²; a phone lying flat, for example with
			// values (0, 0, 9.8), fails the test and sends -1, which rotationActivity ignores.
			if (magnitude * 4 >= Z * Z) {
				// Converts radians to degrees.
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				// Example: values (1, 9.8, 0) give X = -1 and Y = -9.8, atan2(9.8, -1) ≈ 95.8°,
				// rounded to 96, and 90 - 96 = -6, which the loops below turn into 354, meaning
				// portrait; values (0, -9.8, 0) give 90 - (-90) = 180, meaning reverse portrait.
				gensor_result = 90 - (int) Math.round(angle);
				// normalize to 0 - 359 range
				while (gensor_result >= 360) {
					gensor_result -= 360;
				}
				while (gensor_result < 0) {
					gensor_result += 360;
				}
			}

			// The angle travels in arg1, so rotationActivity runs on the handler's thread instead
			// of the sensor callback.
			if (rotationHandler != null)
				rotationHandler.obtainMessage(ORIENTATION_CHANGE_MSG_ID,
						gensor_result, 0).sendToTarget();
		}
	};

	/** 监听旋转锁定 */
	public class AccelerometerRotationObserver extends ContentObserver {
		private Handler rotationHandler = null;

		public AccelerometerRotationObserver(Handler handler) {
			// Passing the handler makes the system deliver onChange on that handler's thread.
			super(handler);
			rotationHandler = handler;
		}

		public void onChange(boolean selfChange) {
			// selfChange travels as the message object but the handler does not read it; any
			// change simply triggers a fresh read of the setting.
			if (rotationHandler != null)
				rotationHandler.obtainMessage(ACCELEROMETER_SETTING_MSG_ID,
						selfChange).sendToTarget();
		}
	}

	/** 消息处理 */
	public static class RotationHandler extends Handler {
		private RotationManager rotationManager = null;

		public RotationHandler(RotationManager rotationManager) {
			super();
			this.rotationManager = rotationManager;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on what: sensor angles go to rotationActivity and setting changes to
			// updateUnlockStatus.
			if (msg.what == ORIENTATION_CHANGE_MSG_ID) {
				rotationManager.rotationActivity(msg.arg1);
			} else if (msg.what == ACCELEROMETER_SETTING_MSG_ID) { // 开关监听
				rotationManager.updateUnlockStatus();
			}
			super.handleMessage(msg);
		}
	}
}
