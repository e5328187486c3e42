/*
 * Covers the reminder list, the editor for one reminder and the alarm receiver. The list shows
 * three reminders; its checkbox turns a reminder off, and a row tap starts ReminderEditActivity
 * with that reminder's id. The editor's three rows change ahead days, time and message through
 * dialogs. After resume and pause, the stored reminder holds the edits and one alarm repeating
 * every hour is scheduled. The receiver posts a notification that opens SafeActivity.
 */
package mobi.evmeria.lovetracker.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.SafeActivity;
import mobi.evmeria.lovetracker.broadcast.ReminderReceiver;
import mobi.evmeria.lovetracker.obj.Reminder;
import mobi.evmeria.lovetracker.obj.ReminderConstant;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class RemindersTest extends AppTest {

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Populates the list first so that its child views exist before a row's text view is read.
	 */
	private String text(ListView list, int position, int id) {
		Shadows.shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void switchEditAndStoreReminders() {
		ActivityController<RemindersActivity> controller = Robolectric.buildActivity(RemindersActivity.class).setup();
		RemindersActivity reminders = controller.get();
		ListView list = (ListView) reminders.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("High pregnancy chance reminder", text(list, 0, R.id.title));
		// Row 1 is the period reminder, shown at 08:00 AM before any edit.
		assertEquals("08:00 AM", text(list, 1, R.id.sub_title));
		list.getChildAt(1).findViewById(R.id.checkbox).performClick();
		assertFalse(user().getPeriodReminder().isOpen());

		tapRow(list, 1);
		Intent edit = Shadows.shadowOf(reminders).getNextStartedActivity();
		assertEquals(ReminderConstant.getPeriodReminderId(), edit.getIntExtra("id", 0));
		controller.pause();
		ReminderEditActivity editor = Robolectric.buildActivity(ReminderEditActivity.class, edit).setup().get();
		// When the editor is set up, the period reminder reads as open, even though its checkbox
		// was unticked before pausing.
		assertTrue(user().getPeriodReminder().isOpen());
		ListView rows = (ListView) editor.findViewById(R.id.listview);
		assertEquals("Your period is coming soon.", text(rows, 2, R.id.sub_title));

		tapRow(rows, 0);
		// Choice 3 in the ahead-days dialog shows 3 days.
		pick(latestDialog(), 3);
		assertEquals("3 days", text(rows, 0, R.id.sub_title));
		tapRow(rows, 1);
		TimePickerDialog time = (TimePickerDialog) latestDialog();
		// 21:05 entered on the picker is shown in 12-hour form as 09:05 PM.
		time.updateTime(21, 5);
		tap(time, AlertDialog.BUTTON_POSITIVE);
		assertEquals("09:05 PM", text(rows, 1, R.id.sub_title));
		tapRow(rows, 2);
		AlertDialog textDialog = latestDialog();
		((EditText) Shadows.shadowOf(textDialog).getView()).setText("Buy pads");
		tap(textDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Buy pads", text(rows, 2, R.id.sub_title));
		tapRow(rows, 2);
		textDialog = latestDialog();
		((EditText) Shadows.shadowOf(textDialog).getView()).setText("  ");
		tap(textDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your period is coming soon.", text(rows, 2, R.id.sub_title));

		// Clearing the recorded alarms makes the count below show only what this resume and pause
		// scheduled. The interval is 60 * 60 * 1000 = 3,600,000 ms, one hour.
		alarms().clear();
		controller.resume().pause();
		Reminder stored = DBUtils.getInstance().getCurrentUser(app).getPeriodReminder();
		assertTrue(stored.isOpen());
		assertEquals(3, stored.getAheadDays());
		assertEquals(21, stored.getHour());
		assertEquals(5, stored.getMinute());
		assertEquals(1, alarms().size());
		assertEquals(60 * 60 * 1000, alarms().get(0).interval);
	}

	@Test
	public void alarmPostsTheReminderAndReschedules() {
		user().getPeriodReminder().setMsg("Buy pads");
		save(user());
		// The receiver is called directly with the reminder action and the period reminder's id
		// under the key id.
		new ReminderReceiver().onReceive(app, new Intent(ReminderConstant.getReminderAction())
				.putExtra("id", ReminderConstant.getPeriodReminderId()));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(manager).getNotification(ReminderConstant.getPeriodReminderId());
		// The notification is looked up by the reminder's id, and its text is the custom message
		// saved above.
		assertEquals("Buy pads", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SafeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, alarms().size());
	}
}
