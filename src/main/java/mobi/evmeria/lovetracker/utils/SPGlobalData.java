/*
 * Reads and writes two global values in the private "love_tracker_global" preferences file: the
 * backup version and the start time of the hourly reminder alarm.
 */
package mobi.evmeria.lovetracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPGlobalData {
	
	private static SharedPreferences getSPGlobal(Context context) {
		return context.getSharedPreferences("love_tracker_global", Context.MODE_PRIVATE);
	}
	
	public static int getBackupVersion(Context context) {
		// Defaults to 1 when no version has been stored.
		return getSPGlobal(context).getInt("backup_version", 1);
	}
	
	public static void setBackupVersion(Context context, int backup_version) {
		getSPGlobal(context).edit().putInt("backup_version", backup_version).commit();
	}
	
	public static void setCycleReminderStartTime(Context context, long time) {
		getSPGlobal(context).edit().putLong("cycle_reminder_start_time", time).commit();
	}
	
	public static long getCycleReminderStartTime(Context context) {
		// Defaults to the current time when never set, so addReminder's window then starts now.
		return getSPGlobal(context).getLong("cycle_reminder_start_time", System.currentTimeMillis());
	}
	
}
