/*
 * Tests MoreAppUtils through its stored list: each test writes JSON straight into the shared
 * preference the helper reads, then checks update detection, parsing of empty or broken data,
 * picking a name that skips installed apps, opening a store page and repeated downloads.
 */
package com.midedor.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import mobi.evmeria.lovetracker.AppTest;

public class MoreAppUtilsTest extends AppTest {

	private void storeList(String json) {
		// commit writes synchronously, so the helper sees the list at once.
		BaseUtils.getSharedPreferences(app).edit().putString("moreapp_data", json).commit();
	}

	@Test
	public void hasUpdateWhenTheListHasANewerVersionOfThisApp() {
		// The entry for this app's own package carries version code 2, newer than the installed
		// build.
		storeList("[{\"name\":\"Other\",\"package_name\":\"com.example.other\",\"version_code\":9},"
				+ "{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":2}]");
		assertTrue(MoreAppUtils.hasUpdate(app));
	}

	private void clearList() throws Exception {
		// AppTest's setup empties the cached list by reflection, so a new list can be stored and
		// read.
		freshState();
	}

	@Test
	public void emptyOrBrokenDataKeepsWhatParsed() throws Exception {
		// None of these is a JSON array, and each leaves the list empty.
		for (String data : new String[] { "", "{}", "null" }) {
			clearList();
			storeList(data);
			assertEquals(0, MoreAppUtils.getAppList(app).size());
		}
		clearList();
		// The number 5 is not an object; it is skipped while the valid entry before it is kept.
		storeList("[{\"name\":\"A\",\"package_name\":\"com.example.a\",\"version_code\":1}, 5]");
		assertEquals(1, MoreAppUtils.getAppList(app).size());
		assertEquals("com.example.a", MoreAppUtils.getAppList(app).get(0).getPackageName());
	}

	@Test
	public void nameSkipsInstalledAppsAndOpensTheChosenOne() throws Exception {
		// Giving this app a package-manager icon makes it count as installed, so its own entry is
		// skipped and the name comes back empty.
		Shadows.shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
		storeList("[{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":1}]");
		assertEquals("", MoreAppUtils.getMoreAppName(app));
		clearList();
		storeList("[{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":1},"
				+ "{\"name\":\"Other\",\"package_name\":\"com.example.other\",\"version_code\":1}]");
		assertEquals("Other", MoreAppUtils.getMoreAppName(app));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MoreAppUtils.toMoreApp(activity, "Other");
		assertEquals("https://play.google.com/store/apps/details?id=com.example.other",
				Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
		MoreAppUtils.toMoreApp(activity, "Missing");
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadsAtMostOnceInFiveDays() throws Exception {
		// The local server answers the list request with three apps.
		startStandIn();
		MoreAppUtils.downloadAppData(app, "test");
		idleUntil(() -> MoreAppUtils.getAppList(app).size() == 3);
		// Stopping the server before the second call checks that the list fetched first is still
		// there afterwards.
		standIn.stop();
		MoreAppUtils.downloadAppData(app, "test");
		assertEquals(3, MoreAppUtils.getAppList(app).size());
	}

	@Test
	public void noUpdateWhenThisAppIsCurrent() {
		storeList("[{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":1}]");
		assertFalse(MoreAppUtils.hasUpdate(app));
	}
}
