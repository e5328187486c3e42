/*
 * Keeps one Facebook banner in static fields across screens, shown only when addFacebook allows
 * it. showAdView gets the banner from initFacebookAd and moves it into the given layout. The load
 * listener attaches it on the first success and sets hasAdView. destroyAdView destroys the banner
 * and clears every flag, including the one that makes addFacebook decide again.
 */
package com.midedor.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

public class FacebookAdUtils {

	private static com.facebook.ads.AdView facebookAdView = null;
	private static LinearLayout ad_layout;
	/**
	 * Stays 0 until addFacebook decides; destroyAdView resets it so the next check runs again.
	 */
	private static int firstInit = 0;
	private static boolean hasAdView = false;

	/**
	 * Cached result of addFacebook; it stays false until a check succeeds.
	 */
	private static boolean addFacebook;

	public static synchronized void showAdView(final Activity activity,
			String facebookAdId, LinearLayout ad_layout) {
		try {
			if (!addFacebook(activity))
				return;

			if (ad_layout != null) {
				if (ad_layout.getChildCount() > 0) {
					return;
				}
			}

			boolean isNew = facebookAdView == null;
			try {
				initFacebookAd(activity, facebookAdId);
			} catch (Exception e) {
				initFacebookAd(activity, facebookAdId);
				GoogleAnalyticsUtils.sendExcetion(activity,
						"FacebookAdUtils/showAdView/exception1", e, false);
				e.printStackTrace();
			} catch (Error e) {
				initFacebookAd(activity, facebookAdId);
				GoogleAnalyticsUtils.sendExcetion(activity,
						"FacebookAdUtils/showAdView/error1", e, false);
				e.printStackTrace();
			}

			if (facebookAdView != null) {
				FacebookAdUtils.ad_layout = ad_layout;

				ViewGroup parent_view = (ViewGroup) facebookAdView.getParent();
				if (parent_view != null) {
					parent_view.removeAllViews();
				}
				if (ad_layout != null) {
					ad_layout.removeAllViews();
					// A banner that has already loaded is added back without a new request.
					if (hasAdView) {
						ad_layout.addView(facebookAdView);
						Log.e("show facebook ad", "show facebook ad");
					} else if (!isNew) {
						// A banner kept from an earlier call that never loaded asks again.
						facebookAdView.loadAd();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/showAdView/exception2", e, false);
			// Any failure drops the banner and the cached decision, so the next call starts from
			// the beginning.
			destroyAdView(activity);
		} catch (Error e) {
			e.printStackTrace();
			GoogleAnalyticsUtils.sendExcetion(activity,
					"AdViewUtils/showAdView/error2", e, false);
			destroyAdView(activity);
		}
	}

	public static void destroyAdView(Context context) {

		try {
			hasAdView = false;
			addFacebook = false;
			firstInit = 0;
			if (facebookAdView != null) {
				facebookAdView.setAdListener(null);
				facebookAdView.destroy();
			}
		} catch (Error e) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"FacebookAdUtils/destroyAdView/exception", e, false);
			e.printStackTrace();
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context,
					"FacebookAdUtils/destroyAdView/error", e, false);
			e.printStackTrace();
		} finally {
			facebookAdView = null;
			ad_layout = null;
			hasAdView = false;
		}

	}

	public static void initFacebookAd(Context context, String facebookAdId) {
		if (addFacebook(context)) {
			try {
				if (facebookAdView == null) {
					// Builds the 320x50 banner only when none exists; an existing one is kept even
					// if facebookAdId differs. Throwables here are printed but not reported.
					facebookAdView = new com.facebook.ads.AdView(context,
							facebookAdId,
							com.facebook.ads.AdSize.BANNER_320_50);
					facebookAdView.loadAd();
					facebookAdView
							.setAdListener(new com.facebook.ads.AdListener() {

								@Override
								public void onError(Ad ad, AdError error) {
									if (error != null) {
										Log.e("fackebook ad",
												error.getErrorMessage() + "...");
									}
								}

								@Override
								public void onAdLoaded(Ad ad) {
									// Only the first success attaches the banner to the stored
									// layout; later loads only keep the flag true.
									if (facebookAdView != null && !hasAdView) {
										ViewGroup parent_view = (ViewGroup) facebookAdView
												.getParent();
										if (parent_view != null) {
											parent_view.removeAllViews();
										}
										if (ad_layout != null) {
											ad_layout.removeAllViews();
											ad_layout.addView(facebookAdView);
										}
										Log.e("request facebook success",
												"request facebook success");
									}
									hasAdView = true;
								}

								@Override
								public void onAdClicked(Ad ad) {

								}

							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

	}

	private static boolean addFacebook(Context context) {
		// Decided once per destroy cycle: ads only on API 11 or higher, with the Facebook app
		// installed, and with a system language other than Chinese. If the check throws, firstInit
		// is already 1 and addFacebook keeps its earlier value.
		if (firstInit == 0) {
			firstInit = 1;
			try {
				if (Build.VERSION.SDK_INT >= 11 && hasFacebook(context)) {
					if (!context.getResources().getConfiguration().locale
							.getLanguage().toLowerCase().equals("zh"))
						addFacebook = true;
					else
						addFacebook = false;
				} else {
					addFacebook = false;
				}
			} catch (Exception e) {
				GoogleAnalyticsUtils.sendExcetion(context,
						"FacebookAdUtils/addFacebook", e, false);
				e.printStackTrace();
			}
		}

		return addFacebook;
	}

	private static boolean hasFacebook(Context context) {
		boolean flag = false;
		try {
			PackageManager pm = context.getPackageManager();
			// getApplicationIcon throws when the package is not installed, so reaching the next
			// line means it is present.
			pm.getApplicationIcon("com.facebook.katana");
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return flag;

	}

}
