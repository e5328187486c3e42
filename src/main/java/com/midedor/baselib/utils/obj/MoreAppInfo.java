/*
 * Holds one entry of the more-apps JSON list; parseJson fills it, and missing keys leave an empty
 * name or package and a version code of 0.
 */
package com.midedor.baselib.utils.obj;

import org.json.JSONObject;

/**
 * One app of the more-apps list.
 */
public class MoreAppInfo {

	private String name = "";
	private String packageName = "";
	private int versionCode;

	public void parseJson(JSONObject jsonObj) {
		name = jsonObj.optString("name", "");
		packageName = jsonObj.optString("package_name", "");
		versionCode = jsonObj.optInt("version_code", 0);
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

}
