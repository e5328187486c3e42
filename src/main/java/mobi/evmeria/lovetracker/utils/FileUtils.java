package mobi.evmeria.lovetracker.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	/**
	 * The app's backup folder on external storage, made when missing.
	 */
	public static String getBackupFileDir(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "LoveDiary");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * A new backup file named from the current time: 20260317_213005_120.love, or .auto.love for
	 * the automatic backup.
	 */
	public static File getBackupFile(Context context, boolean auto) {
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(getBackupFileDir(context), name + (auto ? ".auto.love" : ".love"));
	}

	public static String getTempDBDir(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static boolean copyFile(String src, String dst) {
		InputStream is = null;
		OutputStream os = null;
		try {
			try {
				is = new FileInputStream(src);
				os = new FileOutputStream(dst);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				return true;
			} finally {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when the database at path opens and holds the table.
	 */
	public static boolean checkDB(String path, String table) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { table });
			return cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * The backup file's text encoding: each character is flipped by a fixed mask, so encoding an
	 * encoded text gives it back.
	 */
	public static String encode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 0x5A);
		}
		return new String(chars);
	}
}
