/*
 * Tests DBUtils against the app database of AppTest's app and user(), using records placed at
 * chosen hours of days in one fixed month. day() builds the timestamps and insert() stores a
 * record and reads its id back. The tests check per-day counts, month calendar cells with their
 * period states, left and right neighbour ids, and that insertLove reports failure.
 */
package mobi.evmeria.lovetracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.obj.Cell;
import mobi.evmeria.lovetracker.obj.Love;

public class DBUtilsTest extends AppTest {

	private static final long HOUR = 60L * 60 * 1000;

	/**
	 * clear() drops the current time of day and milliseconds first, so each call for the same day
	 * gives the same local midnight; the map-key and cell-date assertions compare against it.
	 */
	private long day(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2025, Calendar.FEBRUARY, day);
		return calendar.getTimeInMillis();
	}

	/**
	 * Finds the new id by reading back the records between time and time + 1 and taking the first,
	 * so two records at one millisecond would be ambiguous.
	 */
	private long insert(long time) {
		Love love = new Love();
		love.setUid(user().getId());
		love.setStartTime(time);
		DBUtils.getInstance().insertLove(app, love);
		return DBUtils.getInstance().getRecord(app, user().getId(), time, time + 1).get(0).getId();
	}

	@Test
	public void recordsAreCountedPerDayNewestFirst() {
		insert(day(3) + 8 * HOUR);
		insert(day(3) + 21 * HOUR);
		insert(day(4) + 9 * HOUR);
		// Three records over two days give two keys: day 4, the later, comes first, and day 3
		// counts its two records.
		LinkedHashMap<Long, Integer> counts = DBUtils.getInstance().getAllRecord(app, user().getId());
		assertEquals(2, counts.size());
		assertEquals(Long.valueOf(day(4)), counts.keySet().iterator().next());
		assertEquals(Integer.valueOf(2), counts.get(day(3)));
		assertEquals(2, DBUtils.getInstance().getRecord(app, user().getId(), day(3)).size());
		assertEquals(3, DBUtils.getInstance().getTotalRecordNums(app, user().getId()));
	}

	@Test
	public void monthCellsHoldTheirDaysRecordsAndStates() {
		insert(day(1) + HOUR);
		insert(day(28) + 23 * HOUR);
		insert(day(28) + 2 * HOUR);
		// One hour before day 1 lies in the previous month, so cell 0 still holds only the one
		// record; both day-28 records fall into the last cell whatever their insert order.
		insert(day(1) - HOUR);
		addPeriod(day(10));
		ArrayList<Cell> cells = DBUtils.getInstance().getCalendarCellByDate(app, user(), new PeriodInfo(app), day(15));
		// Index i holds day i + 1, so day 10's period start is cell 9 and cell 23, day 24, is 14
		// days after it.
		assertEquals(28, cells.size());
		assertEquals(1, cells.get(0).getDay());
		assertEquals(day(1), cells.get(0).getDate());
		assertEquals(1, cells.get(0).getLoveArray().size());
		assertEquals(2, cells.get(27).getLoveArray().size());
		assertEquals(0, cells.get(14).getLoveArray().size());
		assertEquals(PeriodInfo.PERIOD_START, cells.get(9).getState());
		assertEquals(PeriodInfo.UNKNOW, cells.get(8).getState());
		assertEquals(PeriodInfo.OVULATION, cells.get(23).getState());
	}

	@Test
	public void neighboursAreTheNearestWithinADay() {
		long early = insert(day(3) + 8 * HOUR);
		long late = insert(day(4) + 22 * HOUR);
		insert(day(7) + HOUR);
		// early sits 25 hours before day 4 09:00, and late 37 hours after day 3 09:00.
		assertEquals(early, DBUtils.getInstance().getLeftId(app, user().getId(), day(4) + 9 * HOUR));
		assertEquals(late, DBUtils.getInstance().getRightId(app, user().getId(), day(3) + 9 * HOUR));
		// A record at exactly the query time is not its own left neighbour, and 0 stands for none.
		assertEquals(0, DBUtils.getInstance().getLeftId(app, user().getId(), day(3) + 8 * HOUR));
		assertEquals(0, DBUtils.getInstance().getRightId(app, user().getId(), day(4) + 23 * HOUR));
		// The nearest earlier record, late, is 50 hours back, and no left id is expected.
		assertEquals(0, DBUtils.getInstance().getLeftId(app, user().getId(), day(7)));
	}

	@Test
	public void insertFailsWhenTheDatabaseCannotOpen() {
		assertTrue(DBUtils.getInstance().insertLove(app, new Love()));
		File db = app.getDatabasePath("love_tracker_db");
		// Deleting the database and then making a directory at its path leaves nothing it can
		// open, so the second insertLove gives false instead of throwing.
		app.deleteDatabase("love_tracker_db");
		assertTrue(db.mkdirs());
		assertFalse(DBUtils.getInstance().insertLove(app, new Love()));
	}
}
