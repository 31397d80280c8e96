/*
 * Opens external apps through intents: a view intent aimed at the first entry of the weixin_util
 * string array, and a share chooser for image content. Each method returns whether startActivity
 * was reached without an exception, since every exception is caught.
 */
package com.rallevia.hremote.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rallevia.hremote.R;

/**
 * 对市场应用开发的类，包括微信公众平台和分享
 */
public class WeiXinFunction
{
	private Context context = null;

	public WeiXinFunction(Context context)
	{
		this.context = context;
	}

	/** 获取公众平台的关注 */
	public boolean getPublicAttention()
	{
		// Starts true; only a caught exception turns it false.
		boolean flag = true;
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String[] weixin_util = context.getResources().getStringArray(R.array.weixin_util);
			// The array needs at least one entry; an empty array throws and the method returns
			// false.
			String weixin_httpcode = weixin_util[0];
			String weixin_title = weixin_util[1];
			intent.setData(Uri.parse(weixin_httpcode));

			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			// NEW_TASK lets a non-Activity context start the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			flag = false;
		}
		catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}

	/** 分享软件 */
	public boolean shareMyApplication()
	{
		boolean flag = false;
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The cast requires an Activity context; otherwise the ClassCastException is caught
			// and false is returned.
			context.startActivity(Intent.createChooser(intent, ((Activity) context).getTitle()));
			flag = true;
		}
		catch (ActivityNotFoundException e)
		{
			flag = false;
		}
		catch (Exception e)
		{
			flag = false;
		}
		return flag;
	}
}
