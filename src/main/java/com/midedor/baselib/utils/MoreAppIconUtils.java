/*
 * Loads remote icons for display, keyed by their URL. getIconFromCache answers at once with a
 * cached drawable, or on a miss with the loading placeholder. It then starts a background thread
 * that downloads the image into the static soft-reference map and posts LOAD_ICON_FINISH with the
 * URL to the caller's Handler, after which the caller can ask again and get the real icon. Because
 * the map is static, destroyIcon empties it for all users.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.midedor.baselib.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoreAppIconUtils {
	
	public static final int LOAD_ICON_FINISH = 0;

	private static MoreAppIconUtils maiu;
	
	/** Filled by the download threads while the UI thread reads and clears it. */
	private static Map<String, SoftReference<Drawable>> image_map = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private MoreAppIconUtils() {
		
	}
	
	public static MoreAppIconUtils getInstance() {
		if (maiu == null) {
			maiu = new MoreAppIconUtils();
		}
		return maiu;
	}
	
	public void destroyIcon() {
		if (image_map != null) {
			image_map.clear();
		}
	}
	
	public Drawable getIconFromCache(Context context, final String key, final Handler handler) {
		Drawable result = null;
		try {
			if (image_map == null) {
				image_map = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
			}
			SoftReference<Drawable> soft_drawable = image_map.get(key);
			if (soft_drawable == null) {
				loadDrawable(key, handler);
			} else {
				result = soft_drawable.get();
				// The garbage collector may clear a soft reference under memory pressure, so a key
				// that is present but empty is fetched again like a miss.
				if (result == null) {
					loadDrawable(key, handler);
				}
			}
		} catch (Exception e) {
			GoogleAnalyticsUtils.sendExcetion(context, "MoreAppActivity/getIconFromCache/exception", e, false);
			e.printStackTrace();
		} catch (Error e) {
			GoogleAnalyticsUtils.sendExcetion(context, "MoreAppActivity/getIconFromCache/error", e, false);
			e.printStackTrace();
		}
		if (result == null) {
			result = context.getResources().getDrawable(R.drawable.loading);
		}
		return result;
	}
	
	/**
	 * Each call starts its own thread, so repeated misses for the same key before the first
	 * download ends fetch it more than once.
	 */
	private void loadDrawable(final String key, final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InputStream is = null;
 				HttpURLConnection http = null;
				try {
					URL url = new URL(key);
					http = (HttpURLConnection) url.openConnection();
					http.setConnectTimeout(30000);
					http.setReadTimeout(30000);
					http.setDoInput(true);
					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
						is = http.getInputStream();
						Drawable drawable = Drawable.createFromStream(is, "");
						if (drawable != null) {
							image_map.put(key, new SoftReference<Drawable>(drawable));
						}
					
						// The message is sent on any HTTP 200 response, even when decoding gave no
						// drawable; a non-200 response or an exception sends nothing.
						Message msg = Message.obtain();
						msg.what = LOAD_ICON_FINISH;
						msg.obj = key;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {	
						if (is != null) {
							is.close();
						}
						if (http != null) {
							http.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
	}
	
}
