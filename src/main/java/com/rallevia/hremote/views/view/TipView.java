/*
 * Full-screen overlay of guide images that the user clicks through. addImageView(w, h) starts a
 * three-image sequence: clicking tip1 swaps in tip2, clicking tip2 swaps in tip3, and clicking
 * tip3 removes all children. addImageView(w, h, type) shows a single image for the panel, gesture
 * or pair page, and one click clears it. onLayout stretches each child to the whole view, and all
 * images are decoded by readBitMap.
 */
package com.rallevia.hremote.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallevia.hremote.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 向导提示view
 * 
 */
public class TipView extends ViewGroup {

	/**
	 * Static, so the sizes from the last addImageView call are shared by every TipView.
	 */
	private static int _w;
	private static int _h;
	/**
	 * type values for the single-image addImageView. Any other value adds nothing.
	 */
	private static final int PANEL_INFO = 1;
	private static final int GESTURE_INFO = 2;
	private static final int PAIR_INFO = 3;
	/**
	 * The image that was clicked last, compared against tip1 and tip2 to choose the next step.
	 */
	private ImageView currentTip;
	private ImageView tip1;
	private ImageView tip2;
	private ImageView tip3;
	private ImageView tip4;
	private ImageView tip5;
	private ImageView tip6;

	private Context mContext;

	public TipView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Every child gets the full bounds. For example, l=0 and r=720 give each child a width of
		// 720, so images fill the view whatever their measured size.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(0, 0, r - l, b - t);
		}
	}

	/**
	 * Builds tip1 but does not add it. FIT_XY stretches the bitmap to the view, and the minimum
	 * size is the w, h given to addImageView.
	 */
	private void initTip1Image(int w, int h) {
		Bitmap bitmap = readBitMap(mContext, R.drawable.tip1);
		tip1 = new ImageView(mContext);
		tip1.setScaleType(ImageView.ScaleType.FIT_XY);
		// 将Bitmap设置到ImageView上
		tip1.setImageBitmap(bitmap);
		tip1.setMinimumWidth(w);
		tip1.setMinimumHeight(h);
		tip1.setOnClickListener(listener);
	}

	private void initTip2Image(int w, int h) {
		Bitmap bitmap = readBitMap(mContext, R.drawable.tip2);
		tip2 = new ImageView(mContext);
		tip2.setScaleType(ImageView.ScaleType.FIT_XY);
		// 将Bitmap设置到ImageView上
		tip2.setImageBitmap(bitmap);
		tip2.setMinimumWidth(w);
		tip2.setMinimumHeight(h);
		tip2.setOnClickListener(listener);
	}

	private void initTip3Image(int w, int h) {
		Bitmap bitmap = readBitMap(mContext, R.drawable.tip3);
		tip3 = new ImageView(mContext);
		tip3.setScaleType(ImageView.ScaleType.FIT_XY);
		// 将Bitmap设置到ImageView上
		tip3.setImageBitmap(bitmap);
		tip3.setMinimumWidth(w);
		tip3.setMinimumHeight(h);
		tip3.setOnClickListener(listener);
	}

	private void initTip4Image(int w, int h) {
		Bitmap bitmap = readBitMap(mContext, R.drawable.tip4);
		tip4 = new ImageView(mContext);
		tip4.setScaleType(ImageView.ScaleType.FIT_XY);
		// 将Bitmap设置到ImageView上
		tip4.setImageBitmap(bitmap);
		tip4.setMinimumWidth(w);
		tip4.setMinimumHeight(h);
		tip4.setOnClickListener(listener);
	}

	private void initTip5Image(int w, int h) {
		Bitmap bitmap = readBitMap(mContext, R.drawable.tip5);
		tip5 = new ImageView(mContext);
		tip5.setScaleType(ImageView.ScaleType.FIT_XY);
		// 将Bitmap设置到ImageView上
		tip5.setImageBitmap(bitmap);
		tip5.setMinimumWidth(w);
		tip5.setMinimumHeight(h);
		tip5.setOnClickListener(listener);
	}

	private void initTip6Image(int w, int h) {
		Bitmap bitmap = readBitMap(mContext, R.drawable.tip6);
		tip6 = new ImageView(mContext);
		tip6.setScaleType(ImageView.ScaleType.FIT_XY);
		// 将Bitmap设置到ImageView上
		tip6.setImageBitmap(bitmap);
		tip6.setMinimumWidth(w);
		tip6.setMinimumHeight(h);
		tip6.setOnClickListener(listener);
	}

	/**
	 * 添加imageview
	 * 
	 * @param type
	 *            哪个页面
	 */
	public void addImageView(int w, int h, int type) {

		_w = w;
		_h = h;
		// Only one image is created per call. Its click falls into the listener's last branch and
		// removes all children.
		if (type == PANEL_INFO) {
			initTip4Image(_w, _h);
			addView(tip4);
		} else if (type == GESTURE_INFO) {
			initTip5Image(_w, _h);
			addView(tip5);
		} else if (type == PAIR_INFO) {
			initTip6Image(_w, _h);
			addView(tip6);
		}

	}

	public void addImageView(int w, int h) {

		_w = w;
		_h = h;
		// All three sequence images are built up front so the listener can swap them in, and only
		// tip1 is shown at first.
		initTip1Image(_w, _h);
		initTip2Image(_w, _h);
		initTip3Image(_w, _h);
		addView(tip1);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			currentTip = (ImageView) v;
			// tip3 and the single images tip4 to tip6 all reach the else branch, which clears the
			// overlay.
			if (currentTip == tip1) {
				addView(tip2);
				removeView(currentTip);
			} else if (currentTip == tip2) {
				addView(tip3);
				removeView(currentTip);
			} else {
				removeAllViews();
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with their current size as an UNSPECIFIED hint. Their final
		// placement comes from onLayout, which gives each child the full bounds.
		for (int index = 0; index < getChildCount(); index++) {
			getChildAt(index).measure(
					MeasureSpec
							.makeMeasureSpec(
									getChildAt(index).getWidth(),
									MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(getChildAt(index).getHeight(),
							MeasureSpec.UNSPECIFIED));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four, halving the memory of these
		// full-screen images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 　获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// The stream is closed after decoding. A close failure is only printed, and the bitmap is
		// still returned.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
