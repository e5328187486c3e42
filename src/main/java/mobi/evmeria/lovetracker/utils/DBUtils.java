/*
 * Reads and writes the love_info and user_setting tables of the app's SQLite database and turns
 * their rows into Love and User objects. Each method that touches the database opens its own
 * DatabaseHelper, or a database file at a given path for the backup variants. It runs one query or
 * write and closes everything in finally, so no connection state is shared between calls. The only
 * shared state is the lazily created singleton. Failures are passed to GAUtils.sendExcetion and
 * printed, and the method then returns its starting value: an empty list or map, zero, false, or a
 * freshly constructed object.
 */
package mobi.evmeria.lovetracker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.database.DatabaseHelper;
import mobi.evmeria.lovetracker.obj.Cell;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.User;

public class DBUtils {

	/**
	 * The single shared instance, created on the first getInstance call; the class has no other
	 * fields, so the instance carries nothing between calls.
	 */
	private static DBUtils dbUtils;

	private DBUtils() {

	}

	/**
	 * Synchronized so two threads making the first call at the same moment cannot each create an
	 * instance.
	 */
	public static synchronized DBUtils getInstance() {
		if (dbUtils == null) {
			dbUtils = new DBUtils();
		}
		return dbUtils;
	}

	/**
	 * Counts one user's records per calendar day. Keys are the local midnight of each record's
	 * start_time and values are how many records fall on that day; for example, three records on
	 * the same day give a single entry with value 3.
	 */
	public LinkedHashMap<Long, Integer> getAllRecord(Context context, long uid) {
		LinkedHashMap<Long, Integer> list = new LinkedHashMap<Long, Integer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			// Rows come newest first, so the newest day is inserted first and the LinkedHashMap
			// returns days in descending order.
			cursor = db.rawQuery("select * from love_info where uid=" + uid
					+ " order by start_time desc", null);
			if (cursor != null) {
				// One Calendar is reused for every row; each iteration overwrites its time and
				// clears hour through millisecond, so no value leaks from the previous row.
				Calendar c = Calendar.getInstance();
				while (cursor.moveToNext()) {
					long time = cursor.getLong(cursor
							.getColumnIndexOrThrow("start_time"));
					c.setTimeInMillis(time);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					// The first record of a day stores 1, and later records on the same midnight
					// increment that count.
					if (list.containsKey(c.getTimeInMillis())) {
						list.put(c.getTimeInMillis(),
								list.get(c.getTimeInMillis()) + 1);
					} else {
						list.put(c.getTimeInMillis(), 1);
					}

				}
			}
		} catch (Exception e) {
			// On any failure the map built so far is returned, which may be partly filled if the
			// error happened mid-iteration.
			GAUtils.sendExcetion(context, "DBUtils/getAllRecord", e, false);
			e.printStackTrace();
		} finally {
			// Each handle is null-checked because an exception can occur before it is assigned;
			// this block runs on success as well.
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns one user's records whose start_time lies in the half-open range from date up to date
	 * plus Utils.getOneDay(), newest first. The caller is expected to pass the start of the day it
	 * wants.
	 */
	public ArrayList<Love> getRecord(Context context, long uid, long date) {
		ArrayList<Love> list = new ArrayList<Love>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where uid=" + uid
					+ " and start_time>=" + date + " and start_time<"
					+ (Utils.getOneDay() + date)
					+ " order by start_time desc", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getLoveByCursor(cursor));
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getRecord", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * True when love_info holds at least one row for any user; there is no uid filter, and only
	 * the first row is looked at.
	 */
	public boolean hasRecord(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		boolean flag = false;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info", null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					flag = true;
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/hasRecord", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * Builds one Cell per day of the month containing date. Each cell carries the day number, that
	 * day's local midnight, a state taken from periodInfo, and the user's records that started on
	 * that day. All records for the month are fetched once through the range getRecord and then
	 * handed out to the cells.
	 */
	public ArrayList<Cell> getCalendarCellByDate(Context context, User u,
			PeriodInfo periodInfo, long date) {
		ArrayList<Cell> list = new ArrayList<Cell>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// The month length comes from date's month, for example 29 for a leap-year February. It
		// does not depend on the day field, so reading it before setting the day to 1 gives the
		// same result.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long start = calendar.getTimeInMillis();
		// Adding one month to the first of the month gives the exclusive end of the range; for
		// December, Calendar rolls it into January of the next year.
		calendar.add(Calendar.MONTH, 1);
		long end = calendar.getTimeInMillis();

		ArrayList<Love> loveArray = getRecord(context, u.getId(), start, end);

		for (int i = 0; i < maxDay; i++) {
			Cell cell = new Cell();
			cell.setDay(i + 1);
			// A fresh Calendar per cell; the day of month is set last, after the time is cleared,
			// so the cell date is midnight of day i + 1 in date's month and year.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.DAY_OF_MONTH, cell.getDay());
			cell.setDate(calendar.getTimeInMillis());
			// periodInfo is asked about the cell's midnight, so its state is computed per day, not
			// per record.
			cell.setState(periodInfo.getState(calendar.getTimeInMillis()));
			// Records are matched by day of month only, which is enough because the fetched range
			// covers just this one month.
			for (int j = 0; j < loveArray.size(); j++) {
				Love love = loveArray.get(j);
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(love.getStartTime());
				if (calendar.get(Calendar.DAY_OF_MONTH) == cell.getDay()) {
					cell.getLoveArray().add(love);
					// Removing a matched record shifts later items left. Setting j to -1 makes the
					// loop restart at index 0, so no item is skipped. Each record ends up in
					// exactly one cell, keeping its newest-first order, and later days scan a
					// shorter list.
					loveArray.remove(j);
					j = -1;
				}
			}
			list.add(cell);
		}
		return list;
	}

	/**
	 * Both times are truncated to local midnight before comparing, so the comparison is between
	 * calendar days, not between raw timestamps.
	 */
	private boolean isInOneDay(long d1, long d2) {
		boolean flag = false;
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(d1);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(d2);
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		// True when the two midnights are at most Utils.getOneDay() apart. If that span is one day
		// in milliseconds, both same-day times and times on neighbouring days pass.
		if (Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()) <= Utils
				.getOneDay()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Finds the user's record that started most recently before startTime. Its _id is returned
	 * only if isInOneDay accepts it; otherwise the method returns 0, which callers can read as no
	 * neighbour.
	 */
	public long getLeftId(Context context, long uid, long startTime) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		long retId = 0;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where uid=" + uid
					+ " and start_time<" + startTime
					+ " order by start_time desc", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long dbStartTime = cursor.getLong(cursor
							.getColumnIndexOrThrow("start_time"));
					if (isInOneDay(dbStartTime, startTime)) {
						retId = cursor.getLong(cursor
								.getColumnIndexOrThrow("_id"));
					}
					// Only the first, nearest row is examined; any later rows are further away and
					// would also fail the day test.
					break;
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getLeftId", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return retId;
	}

	/**
	 * Mirror of getLeftId. It looks at the earliest record after startTime, ascending, and returns
	 * its _id under the same day test, or 0. The argument order passed to isInOneDay does not
	 * matter because the difference is taken as an absolute value.
	 */
	public long getRightId(Context context, long uid, long startTime) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		long retId = 0;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where uid=" + uid
					+ " and start_time>" + startTime
					+ " order by start_time asc", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long dbStartTime = cursor.getLong(cursor
							.getColumnIndexOrThrow("start_time"));
					if (isInOneDay(startTime, dbStartTime)) {
						retId = cursor.getLong(cursor
								.getColumnIndexOrThrow("_id"));
					}
					break;
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getRightId", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return retId;
	}

	/**
	 * Counts a user's rows by loading them and reading the cursor's row count; it returns 0 on
	 * failure.
	 */
	public int getTotalRecordNums(Context context, long uid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		int num = 0;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where uid=" + uid,
					null);
			if (cursor != null) {
				num = cursor.getCount();
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getTotalRecordNums", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return num;
	}

	/**
	 * Returns a user's records with startTime <= start_time < endTime, newest first.
	 * getCalendarCellByDate uses this to load a whole month in one query.
	 */
	public ArrayList<Love> getRecord(Context context, long uid, long startTime,
			long endTime) {
		ArrayList<Love> list = new ArrayList<Love>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where uid=" + uid
					+ " and start_time>=" + startTime + " and start_time<"
					+ endTime + " order by start_time desc", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getLoveByCursor(cursor));
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getRecord", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Every record of one user, newest first, with no time limit.
	 */
	public ArrayList<Love> getAllRecordByUid(Context context, long uid) {
		ArrayList<Love> list = new ArrayList<Love>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where uid=" + uid
					+ " order by start_time desc", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getLoveByCursor(cursor));
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getAllRecordByUid", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reads love_info either from the app database or from the database file at backupDB. The
	 * condition text is appended to the query unchanged.
	 */
	public ArrayList<Love> getAllRecord(Context context, String backupDB,
			String condition) {
		ArrayList<Love> list = new ArrayList<Love>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			// A non-empty backupDB is treated as a file path and opened directly, so dbHelper
			// stays null and only db is closed afterwards. A null backupDB throws inside the try,
			// which leads to an empty list.
			if (!backupDB.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(backupDB, null);
			} else {
				dbHelper = new DatabaseHelper(context);
				db = dbHelper.getReadableDatabase();
			}
			// The condition follows the table name after a space, so the caller must supply its
			// own clause keyword, such as where or order by. An empty condition returns every row
			// for every user.
			cursor = db.rawQuery("select * from love_info " + condition, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getLoveByCursor(cursor));
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getAllRecord", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Total row count of love_info across all users, from the app database or a backup file chosen
	 * the same way as in getAllRecord.
	 */
	public int getAllRecordNums(Context context, String backupDB) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		int nums = 0;
		try {
			if (!backupDB.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(backupDB, null);
			} else {
				dbHelper = new DatabaseHelper(context);
				db = dbHelper.getReadableDatabase();
			}
			cursor = db.rawQuery("select count(_id) from love_info", null);
			if (cursor != null) {
				// The count query yields exactly one row; the loop keeps its value.
				while (cursor.moveToNext()) {
					nums = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getAllRecordNums", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return nums;
	}

	/**
	 * Stores a new record. _id is not written, so the database assigns it and any id already set
	 * on love is left out.
	 */
	public boolean insertLove(Context context, Love love) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		long id = -1;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues cvs = new ContentValues();
			cvs.put("uid", love.getUid());
			cvs.put("start_time", love.getStartTime());
			cvs.put("seconds", love.getSeconds());
			cvs.put("place", love.getPlace());
			cvs.put("type", love.getType());
			cvs.put("position", love.getPosition());
			cvs.put("other", love.getOther());

			id = db.insert("love_info", null, cvs);

		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/insertLove", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// db.insert returns -1 on failure; an exception leaves id at -1 too.
		return id != -1;
	}

	/**
	 * Overwrites every stored column, uid included, of the row whose _id equals love.getId().
	 */
	public boolean updateLove(Context context, Love love) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		int id = 0;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues cvs = new ContentValues();
			cvs.put("uid", love.getUid());
			cvs.put("start_time", love.getStartTime());
			cvs.put("seconds", love.getSeconds());
			cvs.put("place", love.getPlace());
			cvs.put("type", love.getType());
			cvs.put("position", love.getPosition());
			cvs.put("other", love.getOther());

			id = db.update("love_info", cvs, "_id="
					+ love.getId(), null);

		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/updateLove", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// True when at least one row changed. It is 0, and so false, when no row has that _id or
		// when the update threw.
		return id != 0;
	}

	/**
	 * Returns the row with this _id. When there is no such row or the query fails, a new Love with
	 * default fields is returned instead of null, so callers cannot tell a missing row by checking
	 * for null.
	 */
	public Love getLoveById(Context context, long id) {
		Love love = new Love();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from love_info where _id=" + id,
					null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					love = getLoveByCursor(cursor);
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getLoveById", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return love;
	}

	/**
	 * True only when the delete removed at least one row.
	 */
	public boolean deleteLoveById(Context context, long id) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		int i = 0;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			i = db.delete("love_info", "_id=" + id, null);
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/deleteLoveById", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return i != 0;
	}

	/**
	 * Maps the cursor's current row to a Love; the caller must already have moved the cursor onto
	 * a row.
	 */
	private Love getLoveByCursor(Cursor cursor) {
		Love love = new Love();
		love.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		love.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
		love.setStartTime(cursor.getLong(cursor
				.getColumnIndex("start_time")));
		love.setSeconds(cursor.getInt(cursor
				.getColumnIndex("seconds")));
		// Concatenating with an empty string turns a NULL column into the four-character text null
		// rather than a null reference; the same applies to the three text fields below.
		love.setPlace(""
				+ cursor.getString(cursor.getColumnIndex("place")));
		love.setType(""
				+ cursor.getString(cursor.getColumnIndex("type")));
		love.setPosition(""
				+ cursor.getString(cursor
						.getColumnIndex("position")));
		love.setOther(""
				+ cursor.getString(cursor.getColumnIndex("other")));
		return love;
	}

	/**
	 * Loads the first user_setting row flagged current_user = 1, or an empty User when none is
	 * flagged or the query fails.
	 */
	public User getCurrentUser(Context context) {
		User u = new User();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from user_setting"
					+ " where current_user = " + 1, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					u = getUserByCursor(cursor);
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getCurrentUser", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return u;
	}

	/**
	 * Every user_setting row, from the app database or from the backup file at backupDB, using the
	 * same file-or-helper choice as getAllRecord.
	 */
	public ArrayList<User> getAllUser(Context context, String backupDB) {
		ArrayList<User> list = new ArrayList<User>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DatabaseHelper dbHelper = null;
		try {
			if (!backupDB.equals("")) {
				db = SQLiteDatabase.openOrCreateDatabase(backupDB, null);
			} else {
				dbHelper = new DatabaseHelper(context);
				db = dbHelper.getReadableDatabase();
			}
			cursor = db.rawQuery("select * from user_setting", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(getUserByCursor(cursor));
				}
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/getAllSetting", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Rewrites name, current_user and setting of the row whose _id equals u.getId(). It returns
	 * true only when a row was changed.
	 */
	public boolean updateUserSettting(Context context, User u) {
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		int i = 0;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			ContentValues cvs = new ContentValues();
			cvs.put("name", u.getName());
			cvs.put("current_user", u.getCurrentUser());
			cvs.put("setting", u.getSettings());
			i = db.update("user_setting", cvs, "_id="
					+ u.getId(), null);
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "DBUtils/updateUserSetting", e, false);
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return i != 0;
	}

	/**
	 * Maps the cursor's current row to a User; text columns go through the same empty-string
	 * concatenation as in getLoveByCursor.
	 */
	private User getUserByCursor(Cursor cursor) {
		User user = new User();
		user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		user.setCurrentUser(cursor.getInt(cursor
				.getColumnIndex("current_user")));
		user.setName(""
				+ cursor.getString(cursor.getColumnIndex("name")));
		user.setSettings(""
				+ cursor.getString(cursor.getColumnIndex("setting")));
		return user;
	}

}
