package mobi.evmeria.lovetracker.utils;

import android.content.Context;

import java.util.Calendar;

import mobi.evmeria.lovetracker.obj.User;

public class Utils {

	private static User user;

	/**
	 * The current user, read once from the database and shared by every screen. An id of 0, as a
	 * restore leaves it, reads the user again.
	 */
	public static User getUser(Context context) {
		if (user == null || user.getId() == 0) {
			user = DBUtils.getInstance().getCurrentUser(context);
		}
		return user;
	}

	public static long getOneDay() {
		return 24L * 60 * 60 * 1000;
	}

	/**
	 * Whole days from b to a.
	 */
	public static int getDays(long a, long b) {
		return (int) ((a - b) / getOneDay());
	}

	/**
	 * Today's local midnight.
	 */
	public static long getTodayZero() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * A duration as hours and minutes, for example 5400 seconds gives 1:30.
	 */
	public static String secToTime(int seconds) {
		int minute = seconds / 60;
		return minute / 60 + ":" + (minute % 60 < 10 ? "0" : "") + minute % 60;
	}
}
