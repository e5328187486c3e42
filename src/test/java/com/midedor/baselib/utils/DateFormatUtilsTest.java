/*
 * Checks DateFormatUtils against one fixed date and time in the US locale: each of the nine format
 * indexes for full and year-month dates, the fallback for an unknown index, the time formats and
 * the saved preference.
 */
package com.midedor.baselib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

import mobi.evmeria.lovetracker.AppTest;

public class DateFormatUtilsTest extends AppTest {

	@Test
	public void indexesPickTheirPatterns() {
		// The expected strings hold English month names and AM/PM, so the test needs the US
		// default locale.
		assertEquals(Locale.US, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2026, Calendar.MARCH, 5, 14, 7);
		long date = calendar.getTimeInMillis();
		String[] ymd = { "2026/03/05", "03/05/2026", "05/03/2026", "2026-03-05", "2026 03 05", "05 03 2026",
				"5 Mar,2026", "Mar 5,2026", "2026 Mar 5" };
		String[] ym = { "2026/03", "03/2026", "03/2026", "2026-03", "2026 03", "03 2026", "Mar,2026", "Mar,2026", "2026 Mar" };
		for (int i = 1; i <= 9; i++) {
			assertEquals(ymd[i - 1], DateFormatUtils.getYMD(app, date, i));
			assertEquals(ym[i - 1], DateFormatUtils.getYM(app, date, i));
			// Element i of the choice list previews index i.
			assertEquals(DateFormatUtils.getYMD(app, System.currentTimeMillis(), i), DateFormatUtils.getFormatDateYMD(app)[i]);
		}
		// An index outside 1 to 9 falls back to the first pattern.
		assertEquals("2026/03/05", DateFormatUtils.getYMD(app, date, 12));
		assertEquals("Default", DateFormatUtils.getFormatDateYMD(app)[0]);
		assertEquals("2026/03/05 2:07 PM", DateFormatUtils.getYMDHM(app, date, 1));
		assertEquals("01:05 PM", DateFormatUtils.getHourMinute(app, 13, 5));

		DateFormatUtils.setDateFormatToShareP(app, 7);
		assertEquals(7, DateFormatUtils.getDateFormatFromShareP(app));
	}
}
