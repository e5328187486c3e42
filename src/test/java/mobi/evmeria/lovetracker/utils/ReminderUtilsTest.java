/*
 * Tests ReminderUtils.checkAllReminder through Robolectric's shadow alarm manager.
 * alarmsAfterCheck sets the period reminder for zero days ahead at now plus the given minutes and
 * turns the other two reminders off. It then adds a period starting 28 days before the target
 * day's midnight, runs the check and returns the scheduled alarms.
 */
package mobi.evmeria.lovetracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.obj.Reminder;

public class ReminderUtilsTest extends AppTest {

	private List<ShadowAlarmManager.ScheduledAlarm> alarmsAfterCheck(int minutesAhead) {
		Calendar target = Calendar.getInstance();
		target.add(Calendar.MINUTE, minutesAhead);
		Reminder period = user().getPeriodReminder();
		period.setAheadDays(0);
		period.setHour(target.get(Calendar.HOUR_OF_DAY));
		period.setMinute(target.get(Calendar.MINUTE));
		user().getOvulationReminder().setOpen(false);
		user().getPregnancyChanceReminder().setOpen(false);
		// Truncating to midnight puts the period start a whole number of days before the reminder
		// day.
		target.set(Calendar.HOUR_OF_DAY, 0);
		target.set(Calendar.MINUTE, 0);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		addPeriod(target.getTimeInMillis() - 28 * Utils.getOneDay());
		ReminderUtils.getInstance().checkAllReminder(app);
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void reminderWithinTheHourIsScheduled() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsAfterCheck(30);
		assertEquals(2, alarms.size());
		// The reminder is taken as the alarm with interval 0, not by its position in the list.
		ShadowAlarmManager.ScheduledAlarm reminder = alarms.get(0).interval == 0 ? alarms.get(0) : alarms.get(1);
		// Integer division truncates and the target keeps only hour and minute, so 30 minutes
		// ahead can read as 28 to 30.
		long minutes = (reminder.triggerAtTime - System.currentTimeMillis()) / 60000;
		assertTrue(minutes >= 28 && minutes <= 30);
	}

	@Test
	public void reminderLaterThanTheHourWaitsForTheNextCheck() {
		// This gives one alarm where 30 minutes gave two, so the reminder itself is not scheduled.
		assertEquals(1, alarmsAfterCheck(120).size());
	}
}
