/*
 * Robolectric tests of the shared helper library through its public calls: the rate-us prompt's
 * schedule, the share message, the progress dialog, the crash handler chain, and that the ad and
 * analytics calls run without ads, adding no view and throwing nothing. Each test builds its own
 * activity and relies on AppTest for fresh state.
 */
package com.midedor.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import mobi.evmeria.lovetracker.AppTest;

public class BaseLibTest extends AppTest {

	private Activity activity() {
		// setup runs the activity through create, start and resume, so dialogs can attach to it.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void rateUsShowsOnItsRunCountAndLaterPostpones() {
		Activity activity = activity();
		RateUsDialog rateUs = new RateUsDialog(activity);
		// The first ten calls only count runs; the eleventh shows the dialog.
		for (int i = 0; i < 10; i++) {
			assertFalse(rateUs.showRateUsDialog());
		}
		assertTrue(rateUs.showRateUsDialog());
		// The negative button postpones: the next nine calls stay silent and the dialog returns on
		// call twenty-one.
		tap(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		for (int i = 11; i < 20; i++) {
			assertFalse(rateUs.showRateUsDialog());
		}
		assertTrue(rateUs.showRateUsDialog());
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
		// After rating, nineteen further calls stay silent.
		for (int i = 21; i < 40; i++) {
			assertFalse(rateUs.showRateUsDialog());
		}
	}

	@Test
	public void shareSendsTheMessageWithTheStoreLink() {
		Activity activity = activity();
		ShareToFriendsUtils.getInstance(activity).share("App", "Hello");
		Intent share = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The text is the message, a line saying the app is free, and the store details link for
		// this app's package.
		assertEquals("Hello\n\nIt is free.\n\nDownload it here:\nhttps://play.google.com/store/apps/details?id=mobi.evmeria.lovetracker",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// A later screen shares through its own context, not the first one's.
		final Intent[] started = new Intent[1];
		// startActivity is overridden to capture the intent, so the assertion sees only what went
		// through this context.
		Context later = new ContextWrapper(activity()) {
			@Override
			public void startActivity(Intent intent) {
				started[0] = intent;
			}
		};
		ShareToFriendsUtils.getInstance(later).share("App", "Again");
		assertEquals("App", started[0].getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void progressDialogShowsUpdatesAndDismisses() {
		Activity activity = activity();
		ProgressDialogUtil.setMsg(activity, "one", false);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ProgressDialogUtil.setMsg(activity, "two", true);
		// Updating the message reuses the one dialog instead of opening a second.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("two", Shadows.shadowOf(dialog).getMessage().toString());
		ProgressDialogUtil.dismiss(activity);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void initInstallsAHandlerThatHandsOn() {
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A recording handler is set first, so the handler init installs captures it as the one to
		// hand on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
		try {
			BaseUtils.init(app);
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncatchHandler);
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			assertTrue(UncatchHandler.getExceptionMessage(app, crash).contains("RuntimeException: crash"));
		} finally {
			// Restores the JVM-wide handler so later tests keep their own crash handling.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void adsAndAnalyticsRunWithoutAds() {
		Activity activity = activity();
		LinearLayout layout = new LinearLayout(activity);
		AdViewUtils.showAdView(activity, "id", layout);
		FacebookAdUtils.showAdView(activity, "id", layout);
		// With no ads, both banner calls leave the container empty, and the interstitial can be
		// initialised but never shown.
		assertEquals(0, layout.getChildCount());
		assertTrue(AdViewUtils.initInterstitialAd(activity, "id"));
		assertFalse(AdViewUtils.displayInterstitial(activity));
		assertFalse(AdViewUtils.displayFullAdAndFinish(activity));
		GoogleAnalyticsUtils.sendView(activity, "UA-1", "screen");
		GoogleAnalyticsUtils.sendEvent(activity, "category", "action", "label");
		GoogleAnalyticsUtils.sendExcetion(activity, "description", new RuntimeException(), false);
		BaseUtils.destory(activity);
		assertFalse(activity.isFinishing());
	}
}
