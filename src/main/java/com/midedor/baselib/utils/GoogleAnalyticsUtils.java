/*
 * Sends Google Analytics screen views, events and exception reports through one tracker kept in a
 * static field. The first send that builds the tracker uses the id it was given and turns on
 * advertising id collection; later ids are stored in tracker_id but do not replace the tracker.
 * The overloads without an id reuse the last stored id and send nothing until a call with an id
 * has stored a non-empty one. Each send catches Exception and Error and only prints them, so a
 * failed send never reaches the caller.
 */
package com.midedor.baselib.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtils extends Application {
	
	private static String tracker_id;
	
	private static Tracker tracker;
		
	/**
	 * Synchronized so two threads cannot both see null and build two trackers. If building fails,
	 * the catch leaves tracker null and null is returned, so the caller's send throws and the
	 * caller's own catch absorbs it.
	 */
	private static synchronized Tracker getTracker(Context context, String traker_id) {
		try {
			if (tracker == null) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
				tracker = analytics.newTracker(traker_id);
				tracker.enableAdvertisingIdCollection(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}		
		return tracker;
	}
	
	public static void sendView(Context context, String tracker_id, String view) {
		GoogleAnalyticsUtils.tracker_id = tracker_id;
		try {
			getTracker(context, tracker_id).setScreenName(view);
			getTracker(context, tracker_id).send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}		
	}
	
	public static void sendExcetion(Context context, String tracker_id, String description, Throwable t, boolean error_state) {
		GoogleAnalyticsUtils.tracker_id = tracker_id;
		try {
			getTracker(context, tracker_id).send(new HitBuilders.ExceptionBuilder()
				.setDescription(description)
				.setFatal(error_state)
				.build());
			// Each report sends two hits: the first with the plain description, and this one with
			// the description, an underscore and the text UncatchHandler.getExceptionMessage gives
			// for t.
			getTracker(context, tracker_id).send(new HitBuilders.ExceptionBuilder()
	        	.setDescription(description + "_" + UncatchHandler.getExceptionMessage(context, t))
	        	.setFatal(error_state)
				.build());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static void sendExcetion(Context context, String description, Throwable t, boolean error_state) {
		if (tracker_id != null && !tracker_id.equals("")) {
			sendExcetion(context, tracker_id, description, t, error_state);
		}
	}
	
	public static void sendEvent(Context context, String tracker_id, String category, String action, String label) {
		GoogleAnalyticsUtils.tracker_id = tracker_id;
		try {
			getTracker(context, tracker_id).send(new HitBuilders.EventBuilder()
				.setCategory(category)
	        	.setAction(action)
	        	.setLabel(label)
				.build());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static void sendEvent(Context context, String category, String action, String label) {
		if (tracker_id != null && !tracker_id.equals("")) {
			sendEvent(context, tracker_id, category, action, label);
		}
	}
	
}
