/*
 * Keeps one AdMob banner and one interstitial in static fields shared by every caller, so an ad
 * outlives a screen until destroyAdView clears it. showAdView gets the banner from initAdView and
 * moves it into the given layout. The banner's listener attaches it on its first successful load
 * and sets hasAdView, which decides whether later calls add it at once. initInterstitialAd must
 * run before either display method, and those methods only show an ad that has finished loading.
 */
package com.midedor.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdViewUtils {

	private static AdView adView = null;
	/**
	 * Last layout given to showAdView; the load listener adds the banner here, so it must be the
	 * current screen's container.
	 */
	private static LinearLayout ad_layout;
	/**
	 * Set by the listener on a successful load and reset only by destroyAdView; while false,
	 * showAdView leaves attaching to the listener.
	 */
	private static boolean hasAdView = false;

	private static InterstitialAd interstitialAd = null;

	public static synchronized void showAdView(final Activity activity,
			String adId, LinearLayout ad_layout) {
		try {
			if (ad_layout != null) {
				// A layout that already holds a view is left alone, so a repeat call for the same
				// screen sends no request.
				if (ad_layout.getChildCount() > 0) {
					return;
				}
			}
			// Read before initAdView, because afterwards adView is non-null on success; a new
			// banner has already sent its first request inside initAdView.
			boolean isNew = adView == null;
			try {
				adView = initAdView(activity, adId);
			} catch (Exception e) {
				adView = initAdView(activity, adId);
				GoogleAnalyticsUtils.sendExcetion(activity,
						"AdViewUtils/showAdView/exception1", e, false);
				e.printStackTrace();
			} catch (Error e) {
				adView = initAdView(activity, adId);
				GoogleAnalyticsUtils.sendExcetion(activity,
						"AdViewUtils/showAdView/error1", e, false);
				e.printStackTrace();
			}

			if (adView != null) {
				AdViewUtils.ad_layout = ad_layout;

				// A view can have only one parent, so the banner leaves an earlier screen's layout
				// first; this clears every child of that parent, not only the banner.
				ViewGroup parent_view = (ViewGroup) adView.getParent();
				if (parent_view != null) {
					parent_view.removeAllViews();
				}
				if (ad_layout != null) {
					ad_layout.removeAllViews();
					// Before the first successful load the listener attaches the view instead, and a
					// banner kept from an earlier call asks again; after it, each call requests a
					// fresh ad.
					if (hasAdView) {
						AdRequest.Builder request = new AdRequest.Builder();
						adView.loadAd(request.build());
						ad_layout.addView(adView);
						Log.e("show admob", "show admob");
					} else if (!isNew) {
						adView.loadAd(new AdRequest.Builder().build());
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/showAdView/exception2", e, false);
			adView = null;
		} catch (Error e) {
			e.printStackTrace();
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/showAdView/error2", e, false);
			adView = null;
		}
	}

	/**
	 * Destroys the banner, and the finally block resets all static state even if destroy throws,
	 * so the next showAdView starts as on first use.
	 */
	public static void destroyAdView(Context context) {

		try {
			if (adView != null) {
				adView.setAdListener(null);
				adView.destroy();
			}
			if (interstitialAd != null) {
				interstitialAd = null;
			}
		} catch (Error e) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"AdViewUtils/destroyAdView/exception", e, false);
			e.printStackTrace();
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"AdViewUtils/destroyAdView/error", e, false);
			e.printStackTrace();
		} finally {
			adView = null;
			ad_layout = null;
			hasAdView = false;
			interstitialAd = null;
		}

	}

	/**
	 * Builds the banner only when none exists, with the standard banner size, the given unit id
	 * and an immediate request. An existing banner is returned unchanged and adId is ignored.
	 */
	public static AdView initAdView(final Activity activity, String adId) {

		try {
			if (adView == null) {
				adView = new AdView(activity);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(adId);

				AdRequest.Builder request = new AdRequest.Builder();
				adView.loadAd(request.build());
				adView.setAdListener(new AdListener() {
					public void onAdLoaded() {
						// Only the first success attaches the banner; later loads only keep the
						// flag true.
						if (adView != null && !hasAdView) {
							ViewGroup parent_view = (ViewGroup) adView
									.getParent();
							if (parent_view != null) {
								parent_view.removeAllViews();
							}
							if (ad_layout != null) {
								ad_layout.removeAllViews();
								ad_layout.addView(adView);
							}
							Log.e("request admob success",
									"request admob success");
						}
						hasAdView = true;
					}

					// A failure leaves hasAdView false, so a later showAdView on an empty layout
					// asks the kept banner to load again.
					public void onAdFailedToLoad(int errorcode) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/getAdView/exception", e, false);
		} catch (Error e) {
			e.printStackTrace();
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/getAdView/error", e, false);
		}
		return adView;
	}

	/**
	 * Returns true only when a loaded interstitial was shown, and false when none was prepared, it
	 * is still loading, or show threw.
	 */
	public static boolean displayInterstitial(Context context) {
		boolean flag = false;
		try {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
				flag = true;
			}
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"AdViewUtils/displayInterstitial/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"AdViewUtils/displayInterstitial/error", e, false);
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean displayFullAdAndFinish(final Activity activity) {
		boolean flag = false;
		try {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
				flag = true;
				// Replaces the listener from initInterstitialAd so that closing this ad finishes
				// the activity; a false result leaves the activity open.
				interstitialAd.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						activity.finish();
					}

				});
			}
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/displayInterstitial/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/displayInterstitial/error", e, false);
			e.printStackTrace();
		}
		return flag;
	}

	public static boolean initInterstitialAd(Context context, String id) {
		boolean flag = false;
		try {
			// A loaded interstitial is kept for display. Otherwise, including while one is still
			// loading, a new one replaces it and sends a fresh request.
			if (interstitialAd == null || !interstitialAd.isLoaded()) {
				interstitialAd = new InterstitialAd(context);
				interstitialAd.setAdUnitId(id);
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						Log.e("full mob ad", "request suceess");
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						Log.e("full mob ad", "request failed");
					}

				});
			}

			// True means nothing was thrown, not that an ad loaded; the result of the load arrives
			// later in the listener.
			flag = true;
		} catch (Exception e) {
			interstitialAd = null;
			GoogleAnalyticsUtils.sendExcetion(context,
					"AdViewUtils/initInterstitialAd/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			interstitialAd = null;
			GoogleAnalyticsUtils.sendExcetion(context,
					"AdViewUtils/initInterstitialAd/error", e, false);
			e.printStackTrace();
		}
		return flag;
	}

}
