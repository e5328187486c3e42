package mobi.evmeria.lovetracker.adapter;

import static org.junit.Assert.assertEquals;

import com.midedor.baselib.utils.DateFormatUtils;

import org.junit.Test;

import java.util.Calendar;

import mobi.evmeria.lovetracker.AppTest;

public class PeriodInfoTest extends AppTest {

	private long date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}

	@Test
	public void previousPeriodIsTheLatestStart() {
		addPeriod(date(2026, Calendar.MARCH, 1));
		addPeriod(date(2026, Calendar.MARCH, 30));
		assertEquals(DateFormatUtils.getYMD(app, date(2026, Calendar.MARCH, 30), 0), new PeriodInfo(app).getPreviousPeriod());
	}
}
