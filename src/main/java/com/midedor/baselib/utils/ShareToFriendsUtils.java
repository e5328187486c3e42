/*
 * Starts a plain-text ACTION_SEND intent with the app name as subject and a body made of the
 * caller's message, two fixed strings and this app's Google Play link. Failures, such as no
 * activity being able to handle the intent, are caught and reported to Google Analytics instead of
 * thrown.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.content.Intent;

import com.midedor.baselib.R;

public class ShareToFriendsUtils {
	
	/**
	 * The instance shares with the Context of the latest getInstance call.
	 */
	private static ShareToFriendsUtils stfu;
	private Context context;
	
	private ShareToFriendsUtils(Context context) {
		this.context = context;
	}
	
	public static ShareToFriendsUtils getInstance(Context context) {
		if (stfu == null) {
			stfu = new ShareToFriendsUtils(context);
		}
		stfu.context = context;
		return stfu;
	}
	
	public void share(String app_name, String shareMessage) {
		try {
			String it_is_free = context.getString(R.string.it_is_free);
			String please_download_from_here = context.getString(R.string.please_download_from_here);
			String share_link = GooglePlayUtils.getGooglePlayDetailsLink(context.getPackageName());
			Intent intent=new Intent(Intent.ACTION_SEND);   
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, app_name);   
			// The parts are joined with blank lines, except the link, which follows its lead-in on
			// the next line.
			intent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\n\n" + it_is_free + "\n\n"
					+ please_download_from_here + "\n" + share_link);   
			context.startActivity(intent);  
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context, "ShareToFriendsUtils/share/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			GoogleAnalyticsUtils.sendExcetion(context, "ShareToFriendsUtils/share/error", e, false);
			e.printStackTrace();
		}
	}
	
}
