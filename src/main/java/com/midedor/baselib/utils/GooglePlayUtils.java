/*
 * Opens an app's store page. jumpToGooglePlayDetailPage tries a market: link bound to the store
 * package when isHaveGooglePlay finds that package, and otherwise, or when no activity takes that
 * intent, opens the https details link from getGooglePlayDetailsLink; other failures go to
 * analytics and are swallowed.
 */
package com.midedor.baselib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtils {

	private static final String PLAY_PACKAGE = "com.android.vending";

	private Context context;

	public GooglePlayUtils(Context context) {
		this.context = context;
	}

	public static String getGooglePlayDetailsLink(String packageName) {
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}

	public boolean isHaveGooglePlay() {
		try {
			// getPackageInfo throws when the package is absent, so reaching the next line means
			// the store is installed.
			context.getPackageManager().getPackageInfo(PLAY_PACKAGE, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the app's page in the store app; without the store, or when it can't open, the page
	 * opens as a web link.
	 */
	public void jumpToGooglePlayDetailPage(String packageName) {
		try {
			if (isHaveGooglePlay()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					intent.setPackage(PLAY_PACKAGE);
					context.startActivity(intent);
					// Returning here skips the web link below.
					return;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getGooglePlayDetailsLink(packageName))));
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context, "GooglePlayUtils/jumpToGooglePlayDetailPage/exception", e, false);
			e.printStackTrace();
		}
	}

}
