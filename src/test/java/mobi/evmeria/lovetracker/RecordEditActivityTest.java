/*
 * Robolectric tests run RecordEditActivity in add and edit mode and check what reaches the
 * database. Picker rows start other screens whose results answer() feeds back, time and duration
 * use dialogs, and back or the home item saves; a new record left untouched is not saved. The time
 * arrows step to the neighbouring record on the same day, then to blank days, and refuse a future
 * day.
 */
package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midedor.baselib.utils.DateFormatUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.setting.NoteActivity;
import mobi.evmeria.lovetracker.setting.PlaceActivity;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class RecordEditActivityTest extends AppTest {

	private RecordEditActivity open(Intent intent) {
		return Robolectric.buildActivity(RecordEditActivity.class, intent).setup().get();
	}

	/**
	 * Add mode: only a start time is passed.
	 */
	private Intent at(long time) {
		return new Intent(app, RecordEditActivity.class).putExtra(RecordEditActivity.TIME, time);
	}

	/** Opens the picker row and answers as the picker screen would. */
	private Intent answer(RecordEditActivity edit, int row, String key, String value) {
		// The click starts the picker; receiveResult then hands the activity the extra as that
		// screen's RESULT_OK answer. The request is returned so callers can check its target and
		// model.
		edit.findViewById(row).performClick();
		ShadowActivity shadow = Shadows.shadowOf(edit);
		Intent request = shadow.getNextStartedActivity();
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(key, value));
		return request;
	}

	private ArrayList<Love> records() {
		return DBUtils.getInstance().getAllRecordByUid(app, user().getId());
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private long insert(long time) {
		Love love = new Love();
		love.setUid(user().getId());
		love.setStartTime(time);
		// Each inserted record lasts 60 seconds, shown as 0:01.
		love.setSeconds(60);
		DBUtils.getInstance().insertLove(app, love);
		return records().get(0).getId();
	}

	@Test
	public void addRecordWithEveryFieldAndBackSaves() {
		// Starts an hour past today's midnight; the time dialog below replaces this with a fixed
		// date and time.
		RecordEditActivity edit = open(at(Utils.getTodayZero() + 3600000));
		edit.findViewById(R.id.time_layout).performClick();
		AlertDialog timeDialog = latestDialog();
		((DatePicker) Shadows.shadowOf(timeDialog).getView().findViewById(R.id.datePicker)).updateDate(2026, Calendar.JUNE, 2);
		((TimePicker) Shadows.shadowOf(timeDialog).getView().findViewById(R.id.timePicker)).setHour(21);
		((TimePicker) Shadows.shadowOf(timeDialog).getView().findViewById(R.id.timePicker)).setMinute(15);
		tap(timeDialog, AlertDialog.BUTTON_POSITIVE);
		edit.findViewById(R.id.duration_layout).performClick();
		TimePickerDialog duration = (TimePickerDialog) latestDialog();
		// One hour thirty is stored as 1*3600 + 30*60 = 5400 seconds and shown as 1:30.
		duration.updateTime(1, 30);
		tap(duration, AlertDialog.BUTTON_POSITIVE);
		assertEquals("1:30", text(edit, R.id.duration));

		Intent place = answer(edit, R.id.place_layout, "selectValue", "[{\"id\":1}]");
		assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
		// The place row opens PlaceActivity with model 0; the position and type rows send model 1
		// and 2.
		assertEquals(0, place.getIntExtra("model", -1));
		assertEquals(1, answer(edit, R.id.position_layout, "selectValue", "[{\"id\":2}]").getIntExtra("model", -1));
		assertEquals(2, answer(edit, R.id.type_layout, "selectValue", "[{\"id\":3}]").getIntExtra("model", -1));
		assertEquals(PillActivity.class.getName(), answer(edit, R.id.pill_layout, "pill", "[{\"id\":9}]").getComponent().getClassName());
		assertEquals(NoteActivity.class.getName(), answer(edit, R.id.note_layout, "note", "nice").getComponent().getClassName());
		assertEquals("nice", text(edit, R.id.note));
		// Clicking the condom row sets the flag, stored as true below.
		edit.findViewById(R.id.condom_layout).performClick();
		((RatingBar) edit.findViewById(R.id.rate)).setRating(4);
		// Back saves the new record and returns RESULT_OK.
		back(edit);

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
		Love love = records().get(0);
		Calendar start = Calendar.getInstance();
		// Seconds and milliseconds are zeroed because the dialog sets only the date, hour and
		// minute.
		start.set(2026, Calendar.JUNE, 2, 21, 15, 0);
		start.set(Calendar.MILLISECOND, 0);
		assertEquals(start.getTimeInMillis(), love.getStartTime());
		assertEquals(5400, love.getSeconds());
		assertEquals("[{\"id\":1}]", love.getPlace());
		assertEquals("[{\"id\":2}]", love.getPosition());
		assertEquals("[{\"id\":3}]", love.getType());
		assertEquals("[{\"id\":9}]", love.getPill());
		assertEquals("nice", love.getNote());
		assertTrue(love.isHaveCondom());
		assertEquals(4f, love.getRate(), 0f);
	}

	@Test
	public void emptyNewRecordIsNotSaved() {
		RecordEditActivity edit = open(at(Utils.getTodayZero()));
		// Back on a new record with nothing entered finishes with RESULT_CANCELED and writes
		// nothing.
		back(edit);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(edit).getResultCode());
		assertEquals(0, records().size());
	}

	@Test
	public void editingARecordAndHomeUpdatesIt() {
		long id = insert(Utils.getTodayZero() + 3600000);
		RecordEditActivity edit = open(new Intent(app, RecordEditActivity.class).putExtra(RecordEditActivity.ID, id));
		// An ID extra opens the record in edit mode, titled Edit.
		assertEquals("Edit", edit.getActionBar().getTitle().toString());
		assertEquals("0:01", text(edit, R.id.duration));
		answer(edit, R.id.note_layout, "note", "changed");
		// The home item saves like back: still one record, now with the new note.
		edit.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertEquals(1, records().size());
		assertEquals("changed", records().get(0).getNote());
	}

	@Test
	public void arrowsStepToNeighboursThenBlankDays() {
		// Two records one second apart, both early today and so never in the future.
		long morning = Utils.getTodayZero() + 1000;
		long firstId = insert(morning);
		long second = Utils.getTodayZero() + 2000;
		long secondId = insert(second);
		RecordEditActivity edit = open(new Intent(app, RecordEditActivity.class).putExtra(RecordEditActivity.ID, secondId));

		// Left from the later record moves to the earlier one on the same day and stays in edit
		// mode.
		edit.findViewById(R.id.time_left).performClick();
		assertEquals("Edit", edit.getActionBar().getTitle().toString());
		assertEquals(DateFormatUtils.getYMDHM(edit, morning, 0), text(edit, R.id.time));
		assertTrue(firstId != secondId);

		// Left from the day's first record moves to yesterday in add mode; only the date part is
		// compared, since the test does not fix the time.
		edit.findViewById(R.id.time_left).performClick();
		assertEquals("Add", edit.getActionBar().getTitle().toString());
		assertEquals(DateFormatUtils.getYMD(edit, Utils.getTodayZero() - Utils.getOneDay(), 0), text(edit, R.id.time).split(" ")[0]);

		// Two steps right lead back to the first record, then to the second.
		edit.findViewById(R.id.time_right).performClick();
		edit.findViewById(R.id.time_right).performClick();
		assertEquals(DateFormatUtils.getYMDHM(edit, second, 0), text(edit, R.id.time));
		// Another step would reach tomorrow, so a toast refuses it and the shown time stays put.
		edit.findViewById(R.id.time_right).performClick();
		assertEquals("A future day can't be recorded", ShadowToast.getTextOfLatestToast());
		assertEquals(DateFormatUtils.getYMDHM(edit, second, 0), text(edit, R.id.time));
	}
}
