/*
 * Crash reporting hook: the constructor captures whatever default handler is set at that moment,
 * and uncaughtException reports the throwable to analytics as fatal before passing it on to that
 * earlier handler, so the usual crash handling still runs.
 */
package com.midedor.baselib.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception, then hands it on to the handler that was installed before.
 */
public class UncatchHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public UncatchHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		GoogleAnalyticsUtils.sendExcetion(context, "UncatchHandler/" + thread.getName(), throwable, true);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}

	public static String getExceptionMessage(Context context, Throwable t) {
		StringWriter writer = new StringWriter();
		// Gives the full stack trace, headed by the exception's class and message, as one string.
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

}
