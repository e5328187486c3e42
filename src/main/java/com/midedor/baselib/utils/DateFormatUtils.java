/*
 * Formats millisecond timestamps as dates and times using a format index from 0 to 9 that is kept
 * in shared preferences. getFormatDateYMD lists today's date in each choice, and its positions
 * match the cases of getYMD. getYM gives the month-year form of the same choice. getYMDHM joins
 * the date to a clock time that follows the device's 12- or 24-hour setting.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.midedor.baselib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	/**
	 * Writes synchronously through commit; the index is not range-checked.
	 */
	public static void setDateFormatToShareP(Context context, int index) {
		BaseUtils.getSharedPreferences(context).edit()
				.putInt("date_format", index).commit();
	}

	public static int getDateFormatFromShareP(Context context) {
		// Defaults to 0, the device's own date format.
		return BaseUtils.getSharedPreferences(context).getInt("date_format", 0);
	}

	public static String getYMD(Context context, long date, int index) {
		// This result stands for any index outside 0 to 9, so such an index gives year/month/day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
				Locale.getDefault());
		Date dt = new Date();
		dt.setTime(date);
		String str = sdf.format(dt);
		switch (index) {
		case 0:
			// Index 0 follows the device's date setting instead of a fixed pattern.
			java.text.DateFormat df1 = DateFormat.getDateFormat(context);
			str = df1.format(date);
			break;
		case 1:
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd",
					Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 2:
			sdf1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 3:
			sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 4:
			sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 5:
			sdf1 = new SimpleDateFormat("yyyy MM dd", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 6:
			sdf1 = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 7:
			sdf1 = new SimpleDateFormat("d MMM,yyyy", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 8:
			sdf1 = new SimpleDateFormat("MMM d,yyyy", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		case 9:
			sdf1 = new SimpleDateFormat("yyyy MMM d", Locale.getDefault());
			str = sdf1.format(dt);
			break;
		}
		return str;

	}

	public static String getYM(Context context, long date, int index) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM",
				Locale.getDefault());
		Date dt = new Date();
		dt.setTime(date);
		String str = sdf.format(dt);
		// Each case is the matching getYMD pattern with the day removed. So 2 and 3 both give
		// MM/yyyy and 7 and 8 both give MMM,yyyy, while 0 matches 1 and any other index keeps
		// yyyy/MM.
		switch (index) {
		case 0:
			sdf = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 1:
			sdf = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 2:
			sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 3:
			sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 4:
			sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 5:
			sdf = new SimpleDateFormat("yyyy MM", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 6:
			sdf = new SimpleDateFormat("MM yyyy", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 7:
			sdf = new SimpleDateFormat("MMM,yyyy", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 8:
			sdf = new SimpleDateFormat("MMM,yyyy", Locale.getDefault());
			str = sdf.format(dt);
			break;
		case 9:
			sdf = new SimpleDateFormat("yyyy MMM", Locale.getDefault());
			str = sdf.format(dt);
			break;
		}
		return str;
	}

	public static String getYMDHM(Context context, long date, int index) {

		return getYMD(context, date, index) + " "
				+ getHourMinute(context, date);

	}

	public static String getHourMinute(Context context, long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a",
				Locale.getDefault());
		// Uses the 24-hour form when the device is set to it and otherwise the 12-hour form with
		// the locale's AM/PM marker. Example: 15:05 stays 15:05 or becomes 3:05 PM.
		if (DateFormat.is24HourFormat(context)) {
			sdf = new SimpleDateFormat("HH:mm");
		}
		Date time = new Date();
		time.setTime(date);
		return sdf.format(time);
	}

	public static String getHourMinuteSecond(Context context, long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a",
				Locale.getDefault());
		if (DateFormat.is24HourFormat(context)) {
			sdf = new SimpleDateFormat("HH:mm:ss");
		}
		Date time = new Date();
		time.setTime(date);
		return sdf.format(time);
	}

	/**
	 * Formats a picked hour and minute rather than a timestamp. In 12-hour mode the hour is
	 * zero-padded and the marker is English: hourOfDay 9 with minute 5 gives 09:05 AM.
	 */
	public static String getHourMinute(Context context, int hourOfDay,
			int minute) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
		if (DateFormat.is24HourFormat(context)) {
			sdf = new SimpleDateFormat("HH:mm");
		}
		// Today's date with hour and minute replaced; only those two fields appear in the output.
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		return sdf.format(date);
	}

	public static String[] getFormatDateYMD(Context context) {
		String[] temFormat = new String[10];
		Date date = new Date();
		date.setTime(System.currentTimeMillis());
		// Position 0 is a label from resources, because getYMD renders index 0 with the device
		// format rather than a fixed pattern.
		temFormat[0] = context.getResources().getString(R.string.default_text);
		temFormat[1] = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
				.format(date);
		temFormat[2] = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
				.format(date);
		temFormat[3] = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
				.format(date);
		temFormat[4] = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(date);
		temFormat[5] = new SimpleDateFormat("yyyy MM dd", Locale.getDefault())
				.format(date);
		temFormat[6] = new SimpleDateFormat("dd MM yyyy", Locale.getDefault())
				.format(date);
		temFormat[7] = new SimpleDateFormat("d MMM,yyyy", Locale.getDefault())
				.format(date);
		temFormat[8] = new SimpleDateFormat("MMM d,yyyy", Locale.getDefault())
				.format(date);
		temFormat[9] = new SimpleDateFormat("yyyy MMM d", Locale.getDefault())
				.format(date);
		return temFormat;
	}

}
