/*
 * Writes a full backup into one file as a series of serialized strings, each passed through
 * FileUtils.encode: first a JSON settings header, then a JSON array of all users, then one JSON
 * array for each chunk of at most 200 love records. backup first copies the live database to a
 * temporary file, and all three writers read from that copy. The header's chunk count and the
 * number of chunks written use the same formula on the same copy.
 */
package mobi.evmeria.lovetracker.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupUtils {
	public static final String BACKUP_VERSION = "backup_version";
	public static final String BACKUP_TIME = "backup_time";
	public static final String LOVE_DATA_NUMS = "love_data_nums";

	/**
	 * The single instance, created lazily by getInstance.
	 */
	private static BackupUtils backupUtils;

	private BackupUtils() {
	}

	public static BackupUtils getInstance() {
		if (backupUtils == null)
			backupUtils = new BackupUtils();
		return backupUtils;
	}

	public String backup(Context context, boolean auto) {
		// An empty string is the failure result; the absolute path is returned only when every
		// step completed.
		String path = "";
		File file = FileUtils.getBackupFile(context, auto);

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			try {
				if (!file.exists())
					file.createNewFile();
				// copyDB returns "" when the copy or its check fails, and that value is still
				// passed on to the DBUtils reads.
				String copyPath = copyDB(context);
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);

				// This call order is the file format: header, then users, then love chunks.
				backupSetting(context, copyPath, oos);
				backupUser(context, copyPath, oos);
				backupLoveData(context, copyPath, oos);

				oos.flush();
				fos.flush();
				path = file.getAbsolutePath();
			} finally {
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			}
		} catch (Exception e) {
			path = "";
			// A partly written file is deleted so it does not appear as a backup.
			file.delete();
			GAUtils.sendExcetion(context,
					"BackupUtils/saveToFile/exception", e, true);
			e.printStackTrace();
		} catch (Error e) {
			path = "";
			file.delete();
			GAUtils.sendExcetion(context,
					"BackupUtils/saveToFile/error", e, true);
			e.printStackTrace();
		}
		// The stored backup version goes up only after a successful write, so this file's header
		// carries the value from before the increment; for example, version 4 is written and 5 is
		// stored for the next backup.
		if (!path.equals("")) {
			int backupVersion = SPGlobalData.getBackupVersion(context);
			SPGlobalData.setBackupVersion(context, ++backupVersion);
		}
		return path;
	}

	//备份数据设置
	private void backupSetting(Context context, String copyPath,
			ObjectOutputStream oos) throws IOException, JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(BACKUP_VERSION,
				SPGlobalData.getBackupVersion(context));
		jsonObject.put(BACKUP_TIME, System.currentTimeMillis());
		jsonObject.put(LOVE_DATA_NUMS,
				DBUtils.getInstance().getAllRecordNums(context, copyPath) / 200 + 1);
		oos.writeObject(FileUtils.encode(jsonObject.toString()));
	}

	// 备份用户数据
	private void backupUser(Context context, String copyPath,
			ObjectOutputStream oos) throws IOException {
		JSONArray settingJsonArray = new JSONArray();
		ArrayList<User> settingArray = DBUtils.getInstance().getAllUser(
				context, copyPath);
		for (int i = 0; i < settingArray.size(); i++) {
			settingJsonArray.put(settingArray.get(i).toJsonObj());
		}
		oos.writeObject(FileUtils.encode(settingJsonArray.toString()));
	}

	// 备份love数据
	private void backupLoveData(Context context, String copyPath,
			ObjectOutputStream oos) throws IOException {
		int case_num = 200;
		int findNums = DBUtils.getInstance().getAllRecordNums(context,
				copyPath);
		// Integer division plus one gives at least one chunk, so a database with no records still
		// writes one empty array.
		int case_count = findNums / case_num + 1;
		for (int i = 0; i < case_count; i++) {
			// SQL paging clause: chunk i starts at row i*200, so the third chunk is "LIMIT 200
			// OFFSET 400".
			String condition = "LIMIT " + case_num + " OFFSET " + i * case_num;
			JSONArray loveJsonArray = new JSONArray();
			ArrayList<Love> loveArray = DBUtils.getInstance().getAllRecord(
					context, copyPath, condition);
			for (int j = 0; j < loveArray.size(); j++) {
				loveJsonArray.put(loveArray.get(j).toJsonObj());
			}
			oos.writeObject(FileUtils.encode(loveJsonArray.toString()));
		}
	}

	// 复制数据库文件
	private String copyDB(Context context) {
		String path = "";
		// The copy always goes to the same name in the temp directory, so each backup overwrites
		// the previous copy.
		File newDB = new File(FileUtils.getTempDBDir(context), "LT");
		boolean successFlag = FileUtils.copyFile(context
				.getDatabasePath("love_tracker_db").getAbsolutePath(), newDB
				.getAbsolutePath());
		// The copy's path is returned only if FileUtils.checkDB accepts it with the table name
		// "love_info".
		successFlag = successFlag && FileUtils.checkDB(newDB.getAbsolutePath(),
				"love_info");
		if (successFlag)
			path = newDB.getAbsolutePath();
		return path;
	}

}
