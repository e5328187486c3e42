package com.midedor.baselib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FeedbackUtils {

	/**
	 * Starts an email to the feedback address, with the app's name as subject.
	 */
	public void feedback(Activity activity, String appName, String address) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			activity.startActivity(intent);
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(activity, "FeedbackUtils/feedback/exception", e, false);
			e.printStackTrace();
		}
	}

}
