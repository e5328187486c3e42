/*
 * Caches bitmaps decoded from drawable resource ids in a static map of soft references, so the
 * memory can be reclaimed under pressure and the image decoded again on its next use.
 */
package mobi.evmeria.lovetracker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class IconCache {
	private static HashMap<Integer, SoftReference<Bitmap>> iconCache = new HashMap<Integer, SoftReference<Bitmap>>();
	
	public static Bitmap getIconFromCache(Context context, int key){
		Bitmap bitmap = null;
		try {
			if(iconCache == null)
				iconCache = new HashMap<Integer, SoftReference<Bitmap>>();
			SoftReference<Bitmap> srBitmap = iconCache.get(key);
			if(srBitmap == null){
				bitmap = BitmapFactory.decodeResource(context.getResources(), key);
				iconCache.put(key, new SoftReference<Bitmap>(bitmap));
			}else{
				bitmap = srBitmap.get();
				// A collected or recycled bitmap is decoded again and its entry replaced.
				if(bitmap == null || bitmap.isRecycled()){
					bitmap = BitmapFactory.decodeResource(context.getResources(), key);
					iconCache.put(key, new SoftReference<Bitmap>(bitmap));
				}	
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "IconCache/exception", e, false);
			clearIconCache();
			e.printStackTrace();
		} catch (Error e) {
			clearIconCache();
			GAUtils.sendExcetion(context, "IconCache/error", e, false);
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static void clearIconCache(){
		if(iconCache != null){
			iconCache.clear();
		}
	}
}
