/*
 * Wraps FacebookAdUtils and supplies one fixed placement id: initAdView sets up the ad library for
 * an activity, setAdView fills the given layout with an ad, and initFullScreenAdView does nothing
 * and returns true.
 */
package mobi.evmeria.lovetracker.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.midedor.baselib.utils.FacebookAdUtils;

public class AdUtils {

	 public static boolean initFullScreenAdView(Context context) {
		return true;
	}
	 
	public static void setAdView(Activity context, LinearLayout ad_layout){
		FacebookAdUtils.showAdView(context, "YOUR_FACEBOOK_PLACEMENT_ID", ad_layout);
		
	}
	public static void initAdView(Activity context){
		FacebookAdUtils.initFacebookAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
	}
	
	
}
