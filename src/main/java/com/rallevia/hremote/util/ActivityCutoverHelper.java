/*
 * Starts one Activity from another with an Intent built at construction, then may play a pair of
 * transition animations and finish the source. Each constructor creates or takes the Intent, adds
 * the caller's class name under the extra "backActivity" and keeps the caller as context.
 * setIntentFlag, putExtraData and setAnimation then edit that Intent and the chosen
 * AnimateParameter, so they must run before a start method reads them. The start variants differ
 * only in whether they call overridePendingTransition and whether they finish the source, and
 * every one of them casts the context to Activity. The two startAnima methods play a view
 * animation first and start or finish when it ends.
 */
package com.rallevia.hremote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rallevia.hremote.R;

import java.io.Serializable;

/** Activity切换助手 */
public final class ActivityCutoverHelper {
	// -----------------------------------动画参数------------------------------------------
	// 左右移动
	public static final AnimateParameter TRANS_LEFT_RIGHT = new AnimateParameter(
			R.anim.trans_come_to_left, R.anim.trans_hide_to_left);
	/**
	 * Each constant pairs the animation for the incoming screen (first argument) with the one for
	 * the outgoing screen (second), in the order the start methods pass them to
	 * overridePendingTransition.
	 */
	public static final AnimateParameter TRANS_RIGHT_LEFT = new AnimateParameter(
			R.anim.trans_come_to_right, R.anim.trans_hide_to_right);
	public static final AnimateParameter TRANS_LEFT_NO = new AnimateParameter(
			android.R.anim.fade_in, android.R.anim.slide_out_right);
	public static final AnimateParameter TRANS_NO_RIGHT = new AnimateParameter(
			R.anim.trans_come_to_left, R.anim.fade_no);
	public static final AnimateParameter TRANS_NO_LEFT = new AnimateParameter(
			R.anim.trans_come_to_right, android.R.anim.fade_out);
	// 上下移动
	public static final AnimateParameter TRANS_UP_DOWN = new AnimateParameter(
			R.anim.trans_come_to_up, R.anim.trans_hide_to_up);
	public static final AnimateParameter TRANS_DOWN_UP = new AnimateParameter(
			R.anim.trans_come_to_down, R.anim.trans_hide_to_down);
	public static final AnimateParameter TRANS_UP_NO = new AnimateParameter(
			R.anim.trans_hide_to_up, R.anim.fade_no);
	public static final AnimateParameter TRANS_NO_UP = new AnimateParameter(
			R.anim.trans_come_to_down, R.anim.fade_no);
	public static final AnimateParameter TRANS_NO_DOWN = new AnimateParameter(
			R.anim.trans_come_to_up, R.anim.fade_no);
	// 透明入场出场
	public static final AnimateParameter FADE_IN_OUT = new AnimateParameter(
			android.R.anim.fade_in, android.R.anim.fade_out);
	// 缩放
	public static final AnimateParameter ZOOM_IN_OUT = new AnimateParameter(
			R.anim.scale_zoom_out, R.anim.scale_zoom_in);
	// 无动画
	public static final AnimateParameter TRANS_NO_NO = new AnimateParameter(0,
			0);
	// 放大下移
	public static final AnimateParameter SCALE_TRANSLATE_DOWN = new AnimateParameter(
			R.anim.scale_translate_down, R.anim.scale_translate);
	// 缩小上移
	public static final AnimateParameter SCALE_TRANSLATE = new AnimateParameter(
			R.anim.scale_translate, R.anim.scale_translate_down);

	/**
	 * Used when setAnimation is never called; a null set later is swapped for TRANS_NO_NO by the
	 * first animated start.
	 */
	private AnimateParameter animateParameter = TRANS_LEFT_RIGHT;

	private Intent intent = null;

	// -----------------------------------------------------------------------------------
	private Context context = null; // 上下文
	/**
	 * Set only by the Intent-taking constructor; finishActivity prefers it over the context when
	 * it is present.
	 */
	private Activity fromActivity; // 源Activity

	private String fromActivityString = null; // 用于存储启动Activity,将来返回时可以作为参数传递

	private String toActivityString = null; // 目标Activity的类名

	/**
	 * The target is resolved by reflection, so toActivity must be a fully qualified class name
	 * that the class loader can find.
	 */
	public ActivityCutoverHelper(Activity fromActivity, String toActivity) {
		try {
			this.fromActivityString = fromActivity.getClass().getName();
			toActivityString = toActivity;
			Class<?> toActivityClass = Class.forName(toActivity);
			// The source Activity serves as the Context that the explicit Intent needs to name its
			// target component.
			this.intent = new Intent(fromActivity, toActivityClass);
			// Passes the caller's class name on, so the started screen can know where it came
			// from.
			intent.putExtra("backActivity", fromActivityString);

			// Assigned last inside the try, so a ClassNotFoundException leaves context null, and
			// every start method then only prints a stack trace instead of launching.
			context = fromActivity;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a caller-built Intent as it is, including its flags and extras, and records the
	 * Activity so that finishActivity finishes it directly.
	 */
	private ActivityCutoverHelper(Activity fromActivity, Intent intent) {
		this.intent = intent;

		context = fromActivity;
		this.fromActivity = fromActivity;

		intent.putExtra("backActivity", fromActivityString);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            当前上下文
	 * @param toActivity
	 *            将要启动的Activity类
	 */
	public ActivityCutoverHelper(Context context, Class<?> toActivity) {
		// The start methods cast this context to Activity, so a Context that is not an Activity
		// fails there with a ClassCastException.
		intent = new Intent(context, toActivity); // 初始化Intent
		fromActivityString = context.getClass().getName();
		toActivityString = toActivity.getName();
		intent.putExtra("backActivity", fromActivityString);

		this.context = context;
	}

	/**
	 * 设置意图的flag
	 * 
	 * @param intentFlag
	 *            意图Flag, Intent.xxxx.
	 */
	public void setIntentFlag(int intentFlag) {
		// setFlags replaces every flag already on the Intent rather than adding to them; to
		// combine flags, OR them into one value first.
		intent.setFlags(intentFlag);
	}

	/**
	 * 给相同启动的Activity添加参数
	 */
	public void putExtraData(String key, String value) {
		// Extras go onto the Intent shared by all start calls; putting the same key again replaces
		// the earlier value.
		intent.putExtra(key, value);
	}

	/**
	 * 给相同启动的Activity添加参数
	 */
	public void putExtraData(String key, int value) {
		intent.putExtra(key, value);
	}

	/**
	 * 给相同启动的Activity添加参数, 参数类型必须实现Serializable
	 */
	public void putExtraData(String key, Serializable value) {
		intent.putExtra(key, value);
	}

	/** 设置动画参数, 默认为TRANS_LEFT_RIGHT, 传入null时使用TRANS_NO_NO */
	public void setAnimation(AnimateParameter animateParameter) {
		// Only the reference is stored; a null is resolved at start time, where it becomes
		// TRANS_NO_NO.
		this.animateParameter = animateParameter;
	}

	/**
	 * 启动Activity 原Activity会被finish
	 * 
	 * @see #startActivity(boolean)
	 */
	public void startActivity() {
		// The exception is created only to print a stack trace; the caller gets no error and
		// nothing is launched.
		if (context == null) {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// overridePendingTransition takes effect only when called right after startActivity,
			// so that order must stay; finish then removes the source from the back stack.
			context.startActivity(intent);
			if (animateParameter == null)
				animateParameter = TRANS_NO_NO;
			// The SDK level is only logged and does not change which animation is used.
			int currentSDK = android.os.Build.VERSION.SDK_INT;
			Log.d("ActivityCutoverHelper.class", "System.os.Version.SDK_INT="
					+ currentSDK);

			((Activity) context).overridePendingTransition(
					animateParameter.enterAnimation,
					animateParameter.exitAnimation);
			((Activity) context).finish();
		}
	}

	/**
	 * 启动Activity 原Activity被finish
	 * 
	 * @see #startActivity()
	 */
	public void startActivityWithoutAnimate() {
		// Without overridePendingTransition the platform's default transition plays.
		if (context == null) {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}

	/**
	 * 启动Activity
	 * 
	 * @param isFinish
	 *            是否播放切换动画并finish掉当前Activity
	 * @see #startActivityWithoutFinish()
	 */
	public void startActivity(boolean isFinish) {
		if (context == null) {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With isFinish false only the launch happens: there is no custom transition and the
			// source stays open underneath.
			context.startActivity(intent);
			if (isFinish) {
				if (animateParameter == null)
					animateParameter = TRANS_NO_NO;
				int currentSDK = android.os.Build.VERSION.SDK_INT;
				Log.d("ActivityCutoverHelper.class",
						"System.os.Version.SDK_INT=" + currentSDK);

				((Activity) context).overridePendingTransition(
						animateParameter.enterAnimation,
						animateParameter.exitAnimation);
				((Activity) context).finish();
			}
		}
	}

	/**
	 * 启动Activity 原Activity不会被finish
	 * 
	 * @see #startActivity()
	 */
	public void startActivityWithoutFinish() {
		if (context == null) {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Same as startActivity() but without finish, so pressing back returns to the source.
			context.startActivity(intent);
			if (animateParameter == null)
				animateParameter = TRANS_NO_NO;
			int currentSDK = android.os.Build.VERSION.SDK_INT;
			Log.d("ActivityCutoverHelper.class", "System.os.Version.SDK_INT="
					+ currentSDK);

			((Activity) context).overridePendingTransition(
					animateParameter.enterAnimation,
					animateParameter.exitAnimation);
		}
	}

	/**
	 * 启动Activity 原Activity不会被finish
	 * 
	 * @param isAnimate
	 *            是否启动动画
	 * @see #startActivity()
	 */
	public void startActivityWithoutFinish(boolean isAnimate) {
		if (context == null) {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// isAnimate only decides whether the configured AnimateParameter replaces the default
			// transition.
			context.startActivity(intent);
			if (isAnimate) {
				if (animateParameter == null)
					animateParameter = TRANS_NO_NO;
				int currentSDK = android.os.Build.VERSION.SDK_INT;
				Log.d("ActivityCutoverHelper.class",
						"System.os.Version.SDK_INT=" + currentSDK);

				((Activity) context).overridePendingTransition(
						animateParameter.enterAnimation,
						animateParameter.exitAnimation);
			}
		}
	}

	/** 播放动画然后启动Activity */
	public void startAnimaWithStart(Context context, int animationRes, View view) {
		// The context parameter is used only to load the animation resource; the launch itself
		// uses the context given to the constructor.
		Animation ani = AnimationUtils.loadAnimation(context, animationRes);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once the view animation has ended, so the screen change starts only after
				// the animation has played, and without a custom transition or finish.
				ActivityCutoverHelper.this.startActivity(false);
			}
		});
		view.startAnimation(ani);
		// Fill-after keeps the view at its final animated state, so it does not snap back before
		// the new screen appears.
		ani.setFillAfter(true);
	}

	/** 播放动画然后关闭Activity */
	public void startAnimaWithFinsh(Context context, int animationRes, View view) {
		Animation ani = AnimationUtils.loadAnimation(context, animationRes);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The source closes only after the view animation has ended.
				ActivityCutoverHelper.this.finishActivity();
			}
		});
		view.startAnimation(ani);
		ani.setFillAfter(true);
	}

	/** 关闭当前Activity */
	private void finishActivity() {
		// Prefers the stored Activity; otherwise falls back to casting the context, which must
		// then be an Activity.
		if (context == null) {
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (fromActivity != null)
			fromActivity.finish();
		else
			((Activity) context).finish();
	}
}
