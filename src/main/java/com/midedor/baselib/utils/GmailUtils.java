package com.midedor.baselib.utils;

import android.content.Context;

public class GmailUtils {

	/**
	 * True when the Gmail app is installed, so a mail intent can be sent straight to it.
	 */
	public static boolean hasGmail(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gm", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
