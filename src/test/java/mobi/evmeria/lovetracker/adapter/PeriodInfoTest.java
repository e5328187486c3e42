/*
 * Checks PeriodInfo's date rules against period starts stored through the inherited addPeriod
 * helper. Each block builds its PeriodInfo only after the periods it depends on have been added.
 * Dates come from a cleared Calendar, so they fall at local midnight, and offsets are added as
 * whole multiples of DAY.
 */
package mobi.evmeria.lovetracker.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midedor.baselib.utils.DateFormatUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.utils.Utils;

public class PeriodInfoTest extends AppTest {

	/**
	 * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000. It is a long so that products such
	 * as 60 * DAY do not overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private long date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes every time field, so the result is local midnight of the given day. Months
		// are zero-based Calendar constants.
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	@Test
	public void previousPeriodIsTheLatestStart() {
		addPeriod(date(2026, Calendar.MARCH, 1));
		addPeriod(date(2026, Calendar.MARCH, 30));
		// With starts on March 1 and March 30, the previous period is the later one, compared in
		// the getYMD format with offset 0.
		assertEquals(DateFormatUtils.getYMD(app, date(2026, Calendar.MARCH, 30), 0), new PeriodInfo(app).getPreviousPeriod());
	}

	@Test
	public void periodStartNeedsTwentyFourDaysOnEachSide() {
		PeriodInfo none = new PeriodInfo(app);
		// With no stored starts, a past day is accepted and a future day refused. The second
		// argument is true only on the calls whose toast is checked right after.
		assertTrue(none.canInputPeriodStart(date(2025, Calendar.JUNE, 1), false));
		assertFalse(none.canInputPeriodStart(System.currentTimeMillis() + DAY, true));
		assertEquals("A future day can't be recorded", ShadowToast.getTextOfLatestToast());

		long older = date(2025, Calendar.JUNE, 1);
		long newer = older + 60 * DAY;
		addPeriod(older);
		addPeriod(newer);
		PeriodInfo info = new PeriodInfo(app);
		// Starts are 60 days apart. A new start within 23 days of either stored start is refused,
		// and one at 24 days is accepted. So older + 24 and newer − 24 both pass, each being 36
		// days from the other stored start.
		assertFalse(info.canInputPeriodStart(older, false));
		assertFalse(info.canInputPeriodStart(older - 23 * DAY, false));
		assertTrue(info.canInputPeriodStart(older - 24 * DAY, false));
		assertFalse(info.canInputPeriodStart(older + 23 * DAY, false));
		assertTrue(info.canInputPeriodStart(older + 24 * DAY, false));
		assertTrue(info.canInputPeriodStart(newer - 24 * DAY, false));
		assertFalse(info.canInputPeriodStart(newer - 23 * DAY, true));
		assertEquals("A period start must be at least 24 days from the next one", ShadowToast.getTextOfLatestToast());
		assertFalse(info.canInputPeriodStart(newer, false));
		assertFalse(info.canInputPeriodStart(newer + 23 * DAY, false));
		assertTrue(info.canInputPeriodStart(newer + 24 * DAY, false));
	}

	@Test
	public void statesOfStartsForecastOvulationHighAndLow() {
		long first = date(2025, Calendar.JUNE, 1);
		// With no stored starts, even the day that later becomes a start reads as UNKNOW.
		assertEquals(PeriodInfo.UNKNOW, new PeriodInfo(app).getState(first));
		long latest = first + 28 * DAY;
		addPeriod(first);
		addPeriod(latest);
		PeriodInfo info = new PeriodInfo(app);
		assertEquals(PeriodInfo.PERIOD_START, info.getState(first));
		assertEquals(PeriodInfo.PERIOD_START, info.getState(latest));
		assertEquals(PeriodInfo.UNKNOW, info.getState(first - DAY));
		// Between the starts, counted back from the newer one.
		assertEquals(PeriodInfo.OVULATION, info.getState(latest - 14 * DAY));
		assertEquals(PeriodInfo.HIGH, info.getState(latest - 19 * DAY));
		assertEquals(PeriodInfo.HIGH, info.getState(latest - 15 * DAY));
		assertEquals(PeriodInfo.LOW, info.getState(latest - 20 * DAY));
		assertEquals(PeriodInfo.LOW, info.getState(latest - 12 * DAY));
		// After the latest start, by the average cycle of 28 days.
		assertEquals(PeriodInfo.FORECAST_PERIOD_START, info.getState(latest + 28 * DAY));
		assertEquals(PeriodInfo.FORECAST_PERIOD_START, info.getState(latest + 56 * DAY));
		// Forward from latest, ovulation falls at 28 − 14 = 14 days. HIGH starts at 28 − 19 = 9,
		// so day 8 and day 16 are LOW, and the forecast start repeats every 28 days.
		assertEquals(PeriodInfo.OVULATION, info.getState(latest + 14 * DAY));
		assertEquals(PeriodInfo.HIGH, info.getState(latest + 9 * DAY));
		assertEquals(PeriodInfo.LOW, info.getState(latest + 8 * DAY));
		assertEquals(PeriodInfo.LOW, info.getState(latest + 16 * DAY));
	}

	@Test
	public void cycleLengthAveragesTheNewestFourStarts() {
		// No starts or one start gives the default 28. Starts at 0 and 30 give 30. Adding 57 gives
		// gaps 30 and 27, and 57 / 2 = 28.5 shows as 29. Adding 89 gives gaps 30, 27 and 32, and
		// 89 / 3 ≈ 29.7 shows as 30.
		assertEquals(28, new PeriodInfo(app).periodCycleLength());
		long start = date(2025, Calendar.JANUARY, 10);
		addPeriod(start);
		assertEquals(28, new PeriodInfo(app).periodCycleLength());
		addPeriod(start + 30 * DAY);
		assertEquals(30, new PeriodInfo(app).periodCycleLength());
		addPeriod(start + 57 * DAY);
		assertEquals(29, new PeriodInfo(app).periodCycleLength());
		addPeriod(start + 89 * DAY);
		assertEquals(30, new PeriodInfo(app).periodCycleLength());
		// A start 100 days earlier is older than the four newest starts, so its 100-day gap is
		// left out and the average stays 30.
		addPeriod(start - 100 * DAY);
		assertEquals(30, new PeriodInfo(app).periodCycleLength());
	}

	@Test
	public void forecastStepsWholeCyclesPastToday() {
		// The start is 40 days before today with the default 28-day cycle. Day 28 is already past,
		// so the forecast steps to day 56. Ovulation is 56 − 14 = 42, still after today.
		long start = Utils.getTodayZero() - 40 * DAY;
		addPeriod(start);
		PeriodInfo info = new PeriodInfo(app);
		assertEquals(DateFormatUtils.getYMD(app, start + 56 * DAY, 0), info.getForecastPeriod());
		assertEquals(DateFormatUtils.getYMD(app, start + 42 * DAY, 0), info.getForecastOvulation());
	}
}
