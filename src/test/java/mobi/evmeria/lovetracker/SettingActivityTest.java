/*
 * Robolectric tests open SettingActivity and tap rows of its list by position, so the row order is
 * fixed: 0 backup, 1 password, 2 reminders, 3 feedback, 4 rate, 5 date format, 6 share, 7 version
 * and 8 more apps. With no store installed there are eight rows. With a store package installed
 * and a cached app list, a ninth row appears and the version row gets a right-hand drawable.
 */
package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.midedor.baselib.utils.BaseUtils;
import com.midedor.baselib.utils.DateFormatUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import mobi.evmeria.lovetracker.setting.BackupAndRestoreActivity;
import mobi.evmeria.lovetracker.setting.RemindersActivity;
import mobi.evmeria.lovetracker.setting.SetPsdActivity;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class SettingActivityTest extends AppTest {

	private SettingActivity settings;
	private ListView list;

	/**
	 * populateItems creates the row views so getChildAt can reach each row.
	 */
	private void open() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		list = (ListView) settings.findViewById(R.id.listview);
		Shadows.shadowOf(list).populateItems();
	}

	/**
	 * Taps a row and takes the intent it started from the shadow's queue, or null when none
	 * started.
	 */
	private Intent tapSetting(int position) {
		tapRow(list, position);
		return Shadows.shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Registers a package under the store's name so the screen finds a store installed.
	 */
	private void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		Shadows.shadowOf(app.getPackageManager()).installPackage(store);
		// Robolectric answers getApplicationIcon only for packages given an icon, as a device does
		// for every installed one.
		Shadows.shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
	}

	@Test
	public void dateFormatIsStoredAndFollowed() {
		addPeriod(Utils.getTodayZero());
		open();
		// Row 5 opens the format list; choice 4 is stored as index 4 and writes dates as a
		// four-digit year, month and day joined by dashes.
		tapRow(list, 5);
		pick(latestDialog(), 4);
		assertEquals(4, DBUtils.getInstance().getCurrentUser(app).getDateFormatIndex());
		// Repopulates so the row shows the date in the new format.
		Shadows.shadowOf(list).populateItems();
		String today = DateFormatUtils.getYMD(app, System.currentTimeMillis(), 4);
		assertTrue(today.matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(today, ((TextView) list.getChildAt(5).findViewById(R.id.sub_title)).getText().toString());
		// A MainActivity built afterwards follows the stored format for the previous period, which
		// starts today.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Previous period: " + today, ((TextView) main.findViewById(R.id.previous_period)).getText().toString());
	}

	@Test
	public void rowsStartTheirIntents() {
		open();
		Intent share = tapSetting(6);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=mobi.evmeria.lovetracker"));
		Intent feedback = tapSetting(3);
		// Feedback opens a mailto URI; rate opens the app's store page on the web.
		assertEquals("mailto:service@app-service.example", feedback.getDataString());
		Intent rate = tapSetting(4);
		assertEquals("https://play.google.com/store/apps/details?id=mobi.evmeria.lovetracker", rate.getDataString());
		assertEquals(BackupAndRestoreActivity.class.getName(), tapSetting(0).getComponent().getClassName());
		assertEquals(SetPsdActivity.class.getName(), tapSetting(1).getComponent().getClassName());
		assertEquals(RemindersActivity.class.getName(), tapSetting(2).getComponent().getClassName());
		assertEquals(8, list.getAdapter().getCount());
		// Without a store there are eight rows and the version row has no right-hand drawable.
		assertNull(((TextView) list.getChildAt(7).findViewById(R.id.title)).getCompoundDrawables()[2]);
	}

	@Test
	public void storeShowsMoreAppsAndNewerVersionShowsRedDot() {
		installStore();
		// A cached list with this app at version code 2 and one other app; committed before open()
		// so the screen reads it.
		BaseUtils.getSharedPreferences(app).edit().putString("moreapp_data",
				"[{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":2},"
						+ "{\"name\":\"Cycle Notes\",\"package_name\":\"mobi.evmeria.cyclenotes\",\"version_code\":5}]").commit();
		open();
		assertEquals(9, list.getAdapter().getCount());
		assertNotNull(((TextView) list.getChildAt(7).findViewById(R.id.title)).getCompoundDrawables()[2]);
		assertEquals("Cycle Notes", ((TextView) list.getChildAt(8).findViewById(R.id.sub_title)).getText().toString());

		Intent version = tapSetting(7);
		// With a store present the version row sends a market URI to the store's package.
		assertEquals("market://details?id=mobi.evmeria.lovetracker", version.getDataString());
		assertEquals("com.android.vending", version.getPackage());
		Intent moreApps = tapSetting(8);
		// The more-apps row opens the listed app's market page.
		assertEquals("market://details?id=mobi.evmeria.cyclenotes", moreApps.getDataString());
	}

	@Test
	public void backReturnsToMain() {
		open();
		// Back finishes settings and starts MainActivity.
		settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
