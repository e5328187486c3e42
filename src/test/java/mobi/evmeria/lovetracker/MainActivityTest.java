/*
 * Robolectric tests check MainActivity's three summary lines, the service it starts, its fetched
 * app list and where two of its buttons lead. With a period that started ten days ago, the next
 * period is forecast 28 days after the start and ovulation 14 days after it. With no periods
 * stored, all three lines read Unknown.
 */
package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.midedor.baselib.utils.DateFormatUtils;
import com.midedor.baselib.utils.MoreAppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import mobi.evmeria.lovetracker.service.AutoBackupService;
import mobi.evmeria.lovetracker.utils.Utils;

public class MainActivityTest extends AppTest {

	private String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPeriodsStartsBackupAndFetchesMoreApps() throws Exception {
		startStandIn();
		// A start ten days back puts the forecast period 18 days ahead of today and ovulation 4
		// days ahead.
		long start = Utils.getTodayZero() - 10 * Utils.getOneDay();
		addPeriod(start);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Previous period: " + DateFormatUtils.getYMD(main, start, 0), text(main, R.id.previous_period));
		assertEquals("Forecast period: " + DateFormatUtils.getYMD(main, start + 28 * Utils.getOneDay(), 0), text(main, R.id.forecast_period));
		assertEquals("Forecast ovulation: " + DateFormatUtils.getYMD(main, start + 14 * Utils.getOneDay(), 0), text(main, R.id.forecast_ovulation));
		assertEquals(AutoBackupService.class.getName(), Shadows.shadowOf(main).getNextStartedService().getComponent().getClassName());
		// The app list fills asynchronously, so the test idles until it has entries before reading
		// index 1.
		idleUntil(() -> MoreAppUtils.getAppList(main).size() > 0);
		assertEquals("Cycle Notes", MoreAppUtils.getAppList(main).get(1).getName());

		main.findViewById(R.id.calendar).performClick();
		assertEquals(CalendarActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening settings also finishes MainActivity, which isFinishing confirms below.
		main.findViewById(R.id.setting).performClick();
		Intent setting = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutPeriodsShowsUnknown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Previous period: Unknown", text(main, R.id.previous_period));
		assertEquals("Forecast period: Unknown", text(main, R.id.forecast_period));
		assertEquals("Forecast ovulation: Unknown", text(main, R.id.forecast_ovulation));
	}
}
