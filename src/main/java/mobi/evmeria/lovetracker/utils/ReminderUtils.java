/*
 * Schedules the period, ovulation and pregnancy-chance alarms through AlarmManager.
 * checkAllReminder cancels the three reminder alarms and restarts an hourly repeating alarm,
 * saving its start time. Then, for each enabled reminder, it walks forward through predicted
 * cycles from a stored period start date until it finds a notification time that is not in the
 * past. addReminder registers that time only within one hour of the saved start, so each call
 * schedules only reminders due in the coming hour. All alarms broadcast the same action and differ
 * by request code and "id" extra.
 */
package mobi.evmeria.lovetracker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.obj.Period;
import mobi.evmeria.lovetracker.obj.Reminder;
import mobi.evmeria.lovetracker.obj.ReminderConstant;

public class ReminderUtils {
	/**
	 * Created lazily; getInstance is synchronized so concurrent first calls build only one
	 * instance.
	 */
	private static ReminderUtils rUtils = null;
	
	private ReminderUtils() {
		
	}
	
	public static synchronized ReminderUtils getInstance() {
		if(rUtils == null) {
			rUtils = new ReminderUtils();
		}
		return rUtils;
	}
	
	/**
	 * startCycleReminder must run before the addReminder calls, because addReminder's window is
	 * measured from the start time it saves.
	 */
	public void checkAllReminder(Context context) {
		cancelReminder(context, ReminderConstant.getPeriodReminderId());
		cancelReminder(context, ReminderConstant.getOvulationReminderId());
		cancelReminder(context, ReminderConstant.getPregnancyChanceId());
		
		startCycleReminder(context);
		
		Reminder periodReminder = Utils.getUser(context).getPeriodReminder();
		if(periodReminder.isOpen()){
			PeriodInfo pInfo = new PeriodInfo(context);
			Period p = null;
			int cycle = 0;
			
			int size = Utils.getUser(context).getPeriodArray().size();
			if(size != 0){
				p = Utils.getUser(context).getPeriodArray().get(0);
				cycle = pInfo.periodCycleLength();
				// Steps i cycles forward from the first stored period. With a 28-day cycle, 2 days
				// ahead and i = 2, the candidate is start + 56 days, notified on start + 54 days
				// at the reminder's hour and minute. Gives up after 100 cycles.
				for (int i = 0; i < 100; i++) {
					long theday = p.getStartDate() + cycle * Utils.getOneDay() * i;
					long notificationTime = getNotificationTime(periodReminder, theday - periodReminder.getAheadDays() * Utils.getOneDay());
					
					if(notificationTime >= System.currentTimeMillis()){
						// 注册
						addReminder(context, notificationTime, periodReminder.getId());
						break;
					}
				}
			}
		}

		Reminder ovulationReminder = Utils.getUser(context).getOvulationReminder();
		if(ovulationReminder.isOpen()){
			PeriodInfo pInfo = new PeriodInfo(context);
			int cycle = pInfo.periodCycleLength();
			Period p = null;
			
			int size = Utils.getUser(context).getPeriodArray().size();
			if(size != 0){
				p = Utils.getUser(context).getPeriodArray().get(0);
			
				for (int i = 0; i < 50; i++) {
					// Ovulation is estimated as 14 days before each predicted period start, so i =
					// 0 gives a day 14 days before the stored start.
					long ovulationDay = p.getStartDate() + cycle * Utils.getOneDay() * i - 14 * Utils.getOneDay();
					long notificationTime = getNotificationTime(ovulationReminder, ovulationDay - ovulationReminder.getAheadDays() * Utils.getOneDay());
					
					if(notificationTime >= System.currentTimeMillis()){
						// 注册
						addReminder(context, notificationTime, ovulationReminder.getId());
						break;
					}
				}
			}
			
		}

		Reminder pregnancyChanceReminder = Utils.getUser(context).getPregnancyChanceReminder();
		if(pregnancyChanceReminder.isOpen()){
			PeriodInfo pInfo = new PeriodInfo(context);
			int cycle = pInfo.periodCycleLength();
			Period p = null;
			
			int size = Utils.getUser(context).getPeriodArray().size();
			if(size != 0){
				// Reads the last element of the period list, where the other two reminders read
				// the first.
				p = Utils.getUser(context).getPeriodArray().get(size - 1);
				long high, low;
				
				for (int i = 0; i < 100; i++) {
					long theday = p.getStartDate() + cycle * Utils.getOneDay() * i - 14 * Utils.getOneDay();
					low = theday - 5 * Utils.getOneDay();
					high = theday + 5 * Utils.getOneDay();
					// The candidate is today at the reminder's hour and minute, the same for every
					// i. The loop only checks whether it lies strictly within five days of some
					// cycle's estimated ovulation day.
					long notificationTime = getNotificationTime(pregnancyChanceReminder, System.currentTimeMillis());
					
					if(notificationTime >= System.currentTimeMillis()){
						if(notificationTime > low && notificationTime < high) {
							addReminder(context, notificationTime, pregnancyChanceReminder.getId());
							break;
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Keeps zeroTime's calendar date in the default time zone and replaces the time of day. For
	 * example, 15:30 with a 09:00 reminder yields 09:00 that day, earlier than zeroTime.
	 */
	private long getNotificationTime(Reminder reminder, long zeroTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(zeroTime);
		calendar.set(Calendar.HOUR_OF_DAY, reminder.getHour());
		calendar.set(Calendar.MINUTE, reminder.getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis();
	}
	
	private void addReminder(Context context, long notification_time, int notification_id) {
		// Times after the saved start plus one hour are left unscheduled on this call.
		if(notification_time 
				> System.currentTimeMillis() 
				&& notification_time 
					<= (SPGlobalData.getCycleReminderStartTime(context)
							+ cycleRepeatTime())) {
			Intent intent = new Intent();
			intent.setAction(ReminderConstant.getReminderAction());
			intent.putExtra("id", notification_id);
			
			PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, notification_time, pendingIntent);
		}
	}
	
	/**
	 * Rebuilds the same action and request code that addReminder uses, which is what AlarmManager
	 * matches when cancelling.
	 */
	private void cancelReminder(Context context, int notification_id) {
		Intent intent = new Intent();
		intent.setAction(ReminderConstant.getReminderAction());
		intent.putExtra("id", notification_id);
		
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Request code 0 carries a repeating alarm that first fires one hour from now, then hourly.
	 */
	private void startCycleReminder(Context context) {
		Intent intent = new Intent();
		intent.setAction(ReminderConstant.getReminderAction());
		intent.putExtra("id", 0);
		
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long currentTimeMillis = System.currentTimeMillis();
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeMillis + cycleRepeatTime(), 
				cycleRepeatTime(), pendingIntent);
		
		SPGlobalData.setCycleReminderStartTime(context, currentTimeMillis);
	}
	
	private long cycleRepeatTime() {
		// 60 * 60 * 1000 = 3,600,000 ms, one hour.
		return 60 * 60 * 1000;
	}
}
