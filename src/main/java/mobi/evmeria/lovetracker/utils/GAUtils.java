/*
 * Forwards screen views, exceptions and events to GoogleAnalyticsUtils and adds the one tracking
 * id that getGAId returns, so callers pass only the context and the event details.
 */
package mobi.evmeria.lovetracker.utils;

import android.content.Context;

import com.midedor.baselib.utils.GoogleAnalyticsUtils;

public class GAUtils {
	private static String getGAId(){
		return "UA-XXXXXXXX-X";
	}

	public static void sendView(Context context, String screenName) {
		GoogleAnalyticsUtils.sendView(context, getGAId(),screenName);
	}

	public static void sendExcetion(Context context, String description,
			Throwable throwable, boolean fatal) {
		GoogleAnalyticsUtils.sendExcetion(context, getGAId(), description, throwable, fatal);
	}

	public static void sendEvent(Context context, String category,
			String action, String label) {
		GoogleAnalyticsUtils.sendEvent(context, getGAId(), category, action, label);
	}

}
