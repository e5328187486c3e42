/*
 * Robolectric tests drive CalendarActivity through its month grid, menu, day cells and record
 * list, checking what each shows and what it starts. Each test seeds periods or records through
 * the shared user and DBUtils before open() builds the activity, so the grid reads them when it is
 * set up. The helpers find a day cell by using the day of month as its view id and read the Cell
 * kept in its tag. They reduce a date to year*12+month, so months compare as single integers
 * across year ends.
 */
package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.obj.Cell;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.obj.Place;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.Utils;
import mobi.evmeria.lovetracker.view.CalendarCellView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarActivityTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist before any
	 * lookup.
	 */
	private CalendarActivity open() {
		return Robolectric.buildActivity(CalendarActivity.class).setup().get();
	}

	/**
	 * Day cells are found with their day of month as the view id, so day 1 is findViewById(1).
	 */
	private CalendarCellView cell(CalendarActivity calendar, int day) {
		return (CalendarCellView) calendar.findViewById(day);
	}

	private Cell data(CalendarActivity calendar, int day) {
		return (Cell) cell(calendar, day).getTag();
	}

	/**
	 * Reads the month from day 1's cell, so it reflects what the grid shows rather than the clock.
	 * January 2025 gives 2025*12+0 = 24300, one more than December 2024's 2024*12+11 = 24299.
	 */
	private int shownMonth(CalendarActivity calendar) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(data(calendar, 1).getDate());
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	private int thisMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}

	private int today() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

	/**
	 * Inserts a record for the current user directly in the database. Place id 3 matches the place
	 * that tappingADayListsItsRecordsOrShowsHelp adds before opening.
	 */
	private void record(long startTime, boolean condom, String pill) {
		Love love = new Love();
		love.setUid(user().getId());
		love.setStartTime(startTime);
		love.setHaveCondom(condom);
		love.setPill(pill);
		love.setPlace("[{\"id\":3}]");
		DBUtils.getInstance().insertLove(app, love);
	}

	/**
	 * Calls the handler directly rather than through a shown menu, then idles so work the handler
	 * posted finishes before the assertions.
	 */
	private void select(MenuItem item, CalendarActivity calendar) {
		calendar.onOptionsItemSelected(item);
		idle();
	}

	@Test
	public void gridPlacesDaysUnderTheirWeekdayAndMarksThem() {
		// The header assertion below expects Mon in the first column with this value, and the
		// column formula assumes Monday first.
		user().setFirstDayOfWeek(1);
		Pill pill = new Pill();
		pill.setId(7);
		pill.setName("P");
		user().getPillArray().add(pill);
		long todayZero = Utils.getTodayZero();
		addPeriod(todayZero);
		// Two records today, one with pill 7 and a condom and one with neither, give today's cell
		// a love array of two and its marks.
		record(todayZero + 60000, true, "[{\"id\":7}]");
		record(todayZero + 120000, false, "");
		CalendarActivity calendar = open();

		assertEquals("Mon", ((TextView) calendar.findViewById(R.id.first)).getText().toString());
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		// Column of the 1st with Monday first. A month starting on Wednesday gives (4 - 2 + 7) % 7
		// = 2; the +7 keeps Sunday (1) at (1 - 2 + 7) % 7 = 6 instead of -1.
		int column = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) calendar.findViewById(R.id.calendar_layout)).getChildAt(0);
		assertEquals(cell(calendar, 1), firstRow.getChildAt(column));

		CalendarCellView todayCell = cell(calendar, today());
		assertTrue(todayCell.isToday());
		assertEquals(PeriodInfo.PERIOD_START, data(calendar, today()).getState());
		assertEquals(2, data(calendar, today()).getLoveArray().size());

		// Draws the measured cell into an off-screen bitmap. NATIVE graphics mode renders real
		// pixels, so the mark colours can be read at fixed offsets: the second mark 24 px right of
		// the first, the third 12 px below it.
		Bitmap bitmap = Bitmap.createBitmap(todayCell.getMeasuredWidth(), todayCell.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		todayCell.draw(new Canvas(bitmap));
		assertEquals(0xFFE53935, bitmap.getPixel(6, 6));
		assertEquals(0xFF1E88E5, bitmap.getPixel(24 + 6, 6));
		assertEquals(0xFFFDD835, bitmap.getPixel(6, 12 + 6));
		// The state bar at the foot, above the selection frame: green for a period start.
		assertEquals(0xFF43A047, bitmap.getPixel(todayCell.getMeasuredWidth() / 2, todayCell.getMeasuredHeight() - 2));
	}

	@Test
	public void monthChangesByMenuFlingAndDatePicker() {
		CalendarActivity calendar = open();
		// Next once, then previous twice, nets one month before the current one.
		select(new RoboMenuItem(R.id.menu_next_month), calendar);
		assertEquals(thisMonth() + 1, shownMonth(calendar));
		select(new RoboMenuItem(R.id.menu_previous_month), calendar);
		select(new RoboMenuItem(R.id.menu_previous_month), calendar);
		assertEquals(thisMonth() - 1, shownMonth(calendar));

		View grid = calendar.findViewById(R.id.calendar_layout);
		long t = SystemClock.uptimeMillis();
		// A right-to-left swipe from x=250 to x=50 over 40 ms, all three events sharing the down
		// time t. Starting one month back, it must land on the current month, so this swipe moves
		// one month forward.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 50, 0));
		idle();
		assertEquals(thisMonth(), shownMonth(calendar));

		select(new RoboMenuItem(R.id.menu_date), calendar);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A picked date jumps straight to May 2025, and the second options-menu item then carries
		// that month as its title.
		picker.updateDate(2025, Calendar.MAY, 10);
		tap(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2025 * 12 + Calendar.MAY, shownMonth(calendar));
		String title = Shadows.shadowOf(calendar).getOptionsMenu().getItem(1).getTitle().toString();
		assertEquals("2025/05", title);
	}

	@Test
	public void tappingADayListsItsRecordsOrShowsHelp() {
		Place bed = new Place();
		bed.setId(3);
		user().getPlaceArray().add(bed);
		record(Utils.getTodayZero() + 60000, false, "");
		CalendarActivity calendar = open();
		ListView list = (ListView) calendar.findViewById(R.id.listview);
		View help = calendar.findViewById(R.id.help_layout);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, help.getVisibility());
		// Makes the ListView create its row views so the place text of row 0 can be read.
		Shadows.shadowOf(list).populateItems();
		assertEquals("Place: Bed", ((TextView) list.getChildAt(0).findViewById(R.id.place)).getText().toString());

		// Picks a day other than today so the selection must move: day 2 when today is the 1st.
		int other = today() == 1 ? 2 : 1;
		cell(calendar, other).performClick();
		assertTrue(cell(calendar, other).isSelect());
		assertFalse(cell(calendar, today()).isSelect());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, help.getVisibility());

		help.performClick();
		// Tapping the help area, shown for a day without records, starts HelpActivity.
		assertEquals(HelpActivity.class.getName(), Shadows.shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressMarksAndDeletesPeriodStartAndRecords() {
		// Today is never in the future; tomorrow is, unless it belongs to the next month.
		record(Utils.getTodayZero() + 60000, false, "");
		CalendarActivity calendar = open();

		cell(calendar, today()).performLongClick();
		AlertDialog actions = latestDialog();
		// Today offers three actions, used below as 0 add, 1 delete the day's records and 2 mark
		// or delete the period start.
		assertEquals(3, actions.getListView().getCount());
		pick(actions, 2);
		assertEquals(Utils.getTodayZero(), user().getPeriodArray().get(0).getStartDate());
		assertEquals(PeriodInfo.PERIOD_START, data(calendar, today()).getState());

		// The start marked a moment ago turns item 2 into a delete, which removes the period
		// again.
		cell(calendar, today()).performLongClick();
		actions = latestDialog();
		assertEquals("Delete period start", actions.getListView().getAdapter().getItem(2));
		pick(actions, 2);
		assertEquals(0, user().getPeriodArray().size());

		cell(calendar, today()).performLongClick();
		// Item 1 asks for confirmation before the day's records are deleted.
		pick(latestDialog(), 1);
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, DBUtils.getInstance().getAllRecordByUid(app, user().getId()).size());

		cell(calendar, today()).performLongClick();
		pick(latestDialog(), 0);
		Intent add = Shadows.shadowOf(calendar).getNextStartedActivity();
		assertEquals(RecordEditActivity.class.getName(), add.getComponent().getClassName());
		// The add screen receives a time no earlier than today's midnight.
		assertTrue(add.getLongExtra(RecordEditActivity.TIME, 0) >= Utils.getTodayZero());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Skipped when tomorrow is the 1st, since cell 1 of the shown grid is then a past day.
		if (tomorrow.get(Calendar.DATE) != 1) {
			// Clears the dialog record so the null check proves the long press opened none.
			ShadowDialog.reset();
			cell(calendar, tomorrow.get(Calendar.DATE)).performLongClick();
			assertEquals("A future day can't be recorded", ShadowToast.getTextOfLatestToast());
			assertEquals(null, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void tappingARecordEditsOrDeletesIt() {
		record(Utils.getTodayZero() + 60000, false, "");
		// The record's id is kept to compare with the ID extra of the edit intent.
		long id = DBUtils.getInstance().getAllRecordByUid(app, user().getId()).get(0).getId();
		CalendarActivity calendar = open();
		ListView list = (ListView) calendar.findViewById(R.id.listview);

		tapRow(list, 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Drives the popup through its listener with the edit item.
		Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_edit));
		Intent edit = Shadows.shadowOf(calendar).getNextStartedActivity();
		assertEquals(RecordEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getLongExtra(RecordEditActivity.ID, 0));

		tapRow(list, 0);
		popup = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
		// Lets the delete confirmation dialog appear before latestDialog() reads it.
		idle();
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, DBUtils.getInstance().getAllRecordByUid(app, user().getId()).size());
		// The list empties after the delete as well.
		assertEquals(0, list.getAdapter().getCount());
	}
}
