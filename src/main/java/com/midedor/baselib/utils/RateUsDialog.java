/*
 * Decides when to ask the user to rate the app, using three values in shared preferences: a run
 * counter, the count at which to ask (10 by default) and a flag that turns the prompt off. Each
 * showRateUsDialog call counts one run and shows the dialog when the count before this run equals
 * that threshold.
 */
package com.midedor.baselib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.midedor.baselib.R;

public class RateUsDialog {

	private Context context;
	
	public RateUsDialog(Context context) {
		this.context = context;
	}
	
	// ---------------------- show rate us ----
	
	public boolean showRateUsDialog() {
		boolean flag = false;
		int app_run_count = getAppRunCount(context);
		// The counter goes up on every call, even after the prompt is turned off, while the check
		// below uses the value read before the increment: the eleventh call reads 10 and matches
		// the default threshold.
		setAppRunCount(context, app_run_count + 1);
		if (isShowRateUs(context) == true) {
			final int rate_us_count = getRateUsCount(context);
			if (app_run_count == rate_us_count) {
				flag = true;
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.rate_us);
				alert.setMessage(R.string.rate_us_tip);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Choosing OK turns the prompt off for good before opening this app's Play
						// page.
						setShowRateUs(context, false);
						new GooglePlayUtils(context).jumpToGooglePlayDetailPage(context.getPackageName());
					}
				});
				alert.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Choosing later or cancelling moves the threshold ten runs on from its
						// current value, e.g. from 10 to 20, so the dialog returns on the call
						// that reads 20.
						setRateUsCount(context, rate_us_count + 10);
					}
				});
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						setRateUsCount(context, rate_us_count + 10);
					}
					
				});
				alert.show();
			}
		}
		return flag;
	}

	public static int getAppRunCount(Context context) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		return sharedPreferences.getInt("run_count", 0);
	}

	private void setAppRunCount(Context context, int run_count) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		sharedPreferences.edit().putInt("run_count", run_count).commit();
	}

	private int getRateUsCount(Context context) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		return sharedPreferences.getInt("rate_us", 10);
	}

	private void setRateUsCount(Context context, int count) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		sharedPreferences.edit().putInt("rate_us", count).commit();
	}
	
	private void setShowRateUs(Context context, boolean bl) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		sharedPreferences.edit().putBoolean("rate_us_show", bl).commit();
	}	
	
	private boolean isShowRateUs(Context context) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		return sharedPreferences.getBoolean("rate_us_show", true);
	}
	
}
