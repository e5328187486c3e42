package com.midedor.baselib.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps at most one ProgressDialog for all callers. It stays bound to the Context it was built
 * with until dismiss or destroy clears it, or it is hidden when setMsg is called.
 */
public class ProgressDialogUtil {

	private static ProgressDialog pd;
	
	private static void show(Context context, String msg, boolean isCancel) {
		try {
			if (pd == null) {
				pd = new ProgressDialog(context);
			}
			pd.setCancelable(isCancel);
			// Appending "" turns a null message into the text "null".
			pd.setMessage(msg + "");
			pd.show();
		} catch (Exception e) {
			// Any failure drops the dialog, so the next call builds a new one.
			destroy(context);
			GoogleAnalyticsUtils.sendExcetion(context, "ProgressDialogUtil/getProgressDialog/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			destroy(context);
			GoogleAnalyticsUtils.sendExcetion(context, "ProgressDialogUtil/getProgressDialog/error", e, false);
			e.printStackTrace();
		}
	}
	
	public static void setMsg(Context context, String msg, boolean isCancel) {
		try {
			if (pd != null && pd.isShowing()) {
				pd.setMessage(msg + "");
			} else {
				// When the dialog is missing or hidden, a new one is built for this context, shown
				// and given isCancel. A dialog that is already showing only gets the new message.
				pd = null;
				show(context, msg, isCancel);
			}
		} catch (Exception e) {
			destroy(context);
			GoogleAnalyticsUtils.sendExcetion(context, "ProgressDialogUtil/setMsg/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			destroy(context);
			GoogleAnalyticsUtils.sendExcetion(context, "ProgressDialogUtil/show/error", e, false);
			e.printStackTrace();
		}
	}
	
	public static void dismiss(Context context) {
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// Cleared even when the dialog is not showing, so the next show builds a dialog for
			// the current context.
			pd = null;
		} catch (Exception e) {
			destroy(context);
			GoogleAnalyticsUtils.sendExcetion(context, "ProgressDialogUtil/dismiss/exception", e, false);
			e.printStackTrace();
		}
	}
	
	public static void destroy(Context context) {
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			pd = null;
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context, "ProgressDialogUtil/destroy/exception", e, false);
			e.printStackTrace();
		}
	}
	
}
