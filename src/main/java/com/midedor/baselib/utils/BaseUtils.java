/*
 * Helpers used by the other utility classes: teardown of the ad and dialog helpers, startup setup,
 * the library's one preferences file, and showing or hiding the soft keyboard.
 */
package com.midedor.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseUtils {

	/**
	 * Clears the static state of both ad helpers, the progress dialog and the icon helper, so
	 * later show calls start over.
	 */
	public static void destory(Context context) {
		AdViewUtils.destroyAdView(context);
		FacebookAdUtils.destroyAdView(context);
		ProgressDialogUtil.destroy(context);
		MoreAppIconUtils.getInstance().destroyIcon();
	}

	public static void init(Context context) {
		try {
			// The task is only built, never executed; a throwable from building it is printed and
			// startup goes on.
			new AsyncTask<Integer, Integer, String>() {
				@Override
				protected String doInBackground(Integer... params) {
					return null;
				}
			};
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
		try {
			// Replaces the process-wide handler used by every thread that has no
			// uncaught-exception handler of its own.
			Thread.setDefaultUncaughtExceptionHandler(new UncatchHandler(
					context));
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}

	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// Private file that DateFormatUtils also uses for the date format index; a null result is
		// retried twice more with the same call.
		SharedPreferences sp = context.getSharedPreferences("midedor_baselib",
				Activity.MODE_PRIVATE);
		if (sp == null)
			sp = context.getSharedPreferences("midedor_baselib",
					Activity.MODE_PRIVATE);
		if (sp == null)
			sp = context.getSharedPreferences("midedor_baselib",
					Activity.MODE_PRIVATE);
		return sp;
	}

	public static void rejectKeyborad(final Context context) {
		try {
			// new Handler() binds to the calling thread's Looper, so the caller needs one, such as
			// the main thread; the toggle runs 100 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					final InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggling shows the keyboard when it is hidden and hides it when it is shown.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}, 100);
		} catch (Exception exception) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"BaseUtils/rejectKeyborad/exception", exception, false);
			exception.printStackTrace();
		} catch (Error error) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"BaseUtils/rejectKeyborad/error", error, false);
			error.printStackTrace();
		}
	}

	public static void dismissKeyBorad(Context context, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard for the view's window; a null view throws, and the throwable is
			// reported instead of crashing.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception exception) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"BaseUtils/dismissKeyBorad/exception", exception, false);
			exception.printStackTrace();
		} catch (Error error) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"BaseUtils/dismissKeyBorad/error", error, false);
			error.printStackTrace();
		}
	}

}
