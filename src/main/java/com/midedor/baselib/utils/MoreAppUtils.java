/*
 * Keeps a list of other apps, fetched from a web service at most once every five days and cached
 * as a JSON string in shared preferences. downloadAppData posts device details on a background
 * thread and stores a non-empty JSON array together with the download time. getAppList parses the
 * stored string into the static list only while that list is empty. hasUpdate, getMoreAppName and
 * toMoreApp each reload through getAppList and then read it, so they see the data from the last
 * successful download.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.midedor.baselib.utils.obj.MoreAppInfo;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class MoreAppUtils {
	
	private static ArrayList<MoreAppInfo> list = new ArrayList<MoreAppInfo>();
	
	//---------------- basic ----

	public static boolean hasUpdate(Context context) {
		// Only an entry with this app's own package name counts. The result is true when its
		// listed version code is higher than the installed one, e.g. 12 listed against 11
		// installed. A missing entry or any exception leaves it false.
		boolean hasUpdate = false;
		if (context != null) {
			list = getAppList(context);
			if (list != null && list.size() != 0) {
				String self_package_name = context.getPackageName();
				try {
					int self_version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					for (int i = 0; i < list.size(); i++) {
						String moreapp_package_name = list.get(i).getPackageName();
						if (self_package_name.equals(moreapp_package_name)) {
							int moreapp_version_code = list.get(i).getVersionCode();
							if (self_version_code < moreapp_version_code) {
								hasUpdate = true;
								break;
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return hasUpdate;
	}
	
	public static String getMoreAppName(Context context) {
		String result = "";
		ArrayList<MoreAppInfo> temp_list = new ArrayList<MoreAppInfo>();
		if (context != null) {
			list = getAppList(context);
			if (list != null && list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					boolean isInstallApp = true;
					MoreAppInfo app_info = list.get(i);
					// getApplicationIcon serves as an install check: NameNotFoundException marks
					// the app as not installed, while any other failure leaves it counted as
					// installed and so skipped.
					try {
						context.getPackageManager().getApplicationIcon(app_info.getPackageName());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						isInstallApp = false;
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					if (!isInstallApp) {
						temp_list.add(app_info);
					}
				}
				// One name is picked at random among the apps that are not installed, e.g. with
				// three candidates nextInt(3) gives index 0, 1 or 2; with none, the empty string
				// is returned.
				if (temp_list.size() > 0) {
					Random rand = new Random();
					result = temp_list.get(rand.nextInt(temp_list.size())).getName();
				}
			}
		}
		return result;
	}
	
	public static void toMoreApp(Context context, String appName) {
		String packageName = "";
		if (context != null) {
			list = getAppList(context);
			if (list != null && list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					MoreAppInfo mai = list.get(i);
					// The first entry whose name equals appName wins; if none matches, packageName
					// stays empty and no Play page opens.
					if (mai.getName().equals(appName)) {
						packageName = mai.getPackageName();
						break;
					}
				}
				if (!packageName.equals("")) {
					new GooglePlayUtils(context).jumpToGooglePlayDetailPage(packageName);			
				}
			}
		}
	}
	
	//---------------- service ----
	
	public static void downloadAppData(final Context context, final String appname) {
		// The time check comes first, so within five days of the last stored download this returns
		// without touching the network or the cached list.
		if (context != null && isDownload(context)) {
			// Clearing the list here makes a getAppList call during the download parse the stored
			// data again.
			if (list != null) {
				list.clear();
			}
			/* post data */
			final int sdk_version = Build.VERSION.SDK_INT;
			final float density = context.getResources().getDisplayMetrics().density;
			// The language code gets the country appended after an underscore when there is one,
			// e.g. "en" and "US" give "en_US"; it stays plain "en" when the country is empty.
			String country = Locale.getDefault().getCountry() + "";
			if (!country.equals("")) {
				country = "_" + country;
			}
			final String lang = Locale.getDefault().getLanguage() + country;
			int version_code = 0;
			try {
				version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final int app_version = version_code;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					OutputStream os = null;
					InputStreamReader reader = null;
					HttpURLConnection http = null;
					try {
						String connection_url = "http://service.example/moreapp/app_info.php";
						URL url = new URL(connection_url);
						http = (HttpURLConnection) url.openConnection();
						http.setDoOutput(true);
						http.setDoInput(true);
						http.setConnectTimeout(30000);
						http.setReadTimeout(30000);
						http.setRequestMethod("POST");
						http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						http.setRequestProperty("Charset", "utf-8");
						os = http.getOutputStream();
						StringBuffer post_data = new StringBuffer();
						post_data.append("os=").append(sdk_version);
						post_data.append("&lang=").append(lang);
						post_data.append("&den=").append(density);
						// Only appname is URL-encoded; the other fields are numbers or a locale
						// code written as they are.
						post_data.append("&from=").append(URLEncoder.encode(appname, "UTF-8"));
						post_data.append("&app_version=").append(app_version);
						
						Log.e("post_data", post_data.toString());
						
						os.write(post_data.toString().getBytes());
						int code = http.getResponseCode();
						if (HttpURLConnection.HTTP_OK == code) {
							reader = new InputStreamReader(http.getInputStream());
							int tempchar;
							char cbuf[] = new char[1024];
							StringBuffer result = new StringBuffer();
							// The body is read in chunks of up to 1024 chars, appending only the
							// count each read returns.
							while ((tempchar = reader.read(cbuf)) != -1) {
								result.append(cbuf, 0, tempchar);
							}
							
							Log.e("result", result.toString());
							
							JSONArray json_array = new JSONArray(result.toString());
							// A body that is not a JSON array throws here and is caught, and an
							// empty array is ignored. In both cases the old stored data and
							// download time stay, so the next call tries again.
							if (json_array.length() > 0) {
								setMoreAppData(context, result.toString());
								setDownloadTime(context);
								// A list filled from the old data meanwhile is dropped, so the
								// next getAppList parses the new one.
								list = new ArrayList<MoreAppInfo>();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					} finally {
						try {
							if (os != null) {
								os.flush();
								os.close();
							}
							if (reader != null) {
								reader.close();
							}
							if (http != null) {
								http.disconnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				}
				
			}).start();
		}
	}
	
	/**
	 * Stored data that is "", "{}" or "null" yields an empty list. This app's own package stays in,
	 * so hasUpdate can find it. A JSON error partway through keeps the entries parsed before it.
	 */
	public static ArrayList<MoreAppInfo> getAppList(Context context) {
		if (list == null) {
			list = new ArrayList<MoreAppInfo>();
		}
		if (list.size() == 0) {
			String data = getMoreAppData(context);
			if (data != null && !data.equals("") && !data.equals("{}") && !data.equalsIgnoreCase("null")) {
				JSONArray appArray;
				try {
					appArray = new JSONArray(data);
					for (int i = 0; i < appArray.length(); i++) {
						MoreAppInfo app = new MoreAppInfo();
						app.parseJson(appArray.getJSONObject(i));
						list.add(app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
		
	private static boolean isDownload(Context context) {
		boolean result = false;
		long download_time = getDownloadTime(context);
		long cha = System.currentTimeMillis() - download_time;
		// Five days in milliseconds is 5 × 24 × 60 × 60 × 1000 = 432,000,000, which fits in an
		// int. A stored time of 0, the default when none was saved, makes the difference large, so
		// the first call downloads.
		if (cha > 5 * 24 * 60 * 60 * 1000) {
			result = true;
		}
		return result;
	}

	private static long getDownloadTime(Context context) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		return sharedPreferences.getLong("download_time", 0L);
	}
	
	private static void setDownloadTime(Context context) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		sharedPreferences.edit().putLong("download_time", System.currentTimeMillis()).commit();
	}
	
	private static void setMoreAppData(Context context, String data) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		sharedPreferences.edit().putString("moreapp_data", data).commit();
	}
	
	private static String getMoreAppData(Context context) {
		SharedPreferences sharedPreferences = BaseUtils.getSharedPreferences(context);
		return sharedPreferences.getString("moreapp_data", "");
	}

}
