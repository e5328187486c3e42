/*
 * Restores a backup into the local database from a content Uri or a file. restoreThread shows a
 * progress dialog and runs restore on a new thread. That thread posts the outcome and a dismiss
 * request to handler, so UI work runs on the Looper of the thread that built this object. restore
 * reads a sequence of serialized strings: first a header JSON object with version, backup time and
 * a count of love chunks, then a JSON array of user settings, then that many JSON arrays of love
 * records. Both tables are cleared and refilled inside one transaction, committed only when every
 * step succeeds.
 */
package mobi.evmeria.lovetracker.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.midedor.baselib.utils.ProgressDialogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.SafeActivity;
import mobi.evmeria.lovetracker.database.DatabaseHelper;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreUtils {
	
	/**
	 * SUCCESS/FAILED travel in msg.arg1 and AUTO/NOT_AUTO in msg.arg2 of a RESTORE message.
	 */
	private final int SUCCESS = 100;
	private final int FAILED = 200;
	
	private final int AUTO = 3;
	private final int NOT_AUTO = 4;
	
	/**
	 * Values of Message.what that handler switches on.
	 */
	private final int RESTORE = 0;
	private final int DISSMISS_PD = 1;
	
	private Activity context;
	
	public RestoreUtils(Activity context) {
		this.context = context;
		
	}
	
	public void restoreByUri(Uri uri) {
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			
			// The stream is handed to the background thread. An exception while opening it is only
			// reported and logged, and no dialog or toast is shown.
			restoreThread(inputStream, false);
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "RestoreUtils/restoreByUri/exception", e, true);
			e.printStackTrace();
		} catch (Error e) {
			GAUtils.sendExcetion(context, "RestoreUtils/restoreByUri/error", e, true);
			e.printStackTrace();
		}
		
	}
	
	public void restoreByFile(File file, boolean auto) {
		// A missing or empty file is skipped silently, with no message to the user.
		if(!file.exists()) return;
		if(file.length() <= 0) return;
		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			restoreThread(inputStream, auto);
		} catch (Exception e) {
			GAUtils.sendExcetion(context, "RestoreUtils/restoreByFile/exception", e, true);
			e.printStackTrace();
		} catch (Error e) {
			GAUtils.sendExcetion(context, "RestoreUtils/restoreByFile/error", e, true);
			e.printStackTrace();
		}
	}
	
	private void restoreThread(final InputStream inputStream, final boolean auto) {
		// Shown before the thread starts; each path through the thread sends DISSMISS_PD to remove
		// it.
		ProgressDialogUtil.setMsg(context, context.getString(R.string.restore).toLowerCase()+"...", false);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					try {
						boolean flag = restore(inputStream, auto);
						Message msg = Message.obtain();
						msg.what = RESTORE;
						msg.arg1 = flag ? SUCCESS : FAILED;
						msg.arg2 = auto ? AUTO : NOT_AUTO;
						handler.sendMessage(msg);
					} finally {
						// Runs even when restore throws, so the dialog is dismissed whatever the
						// outcome.
						handler.sendEmptyMessage(DISSMISS_PD);
						if(inputStream != null) inputStream.close();
					}
				}catch (Exception e) {
					GAUtils.sendExcetion(context, "RestoreUtils/restoreThread/error", e, true);
					handler.sendEmptyMessage(DISSMISS_PD);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private boolean restore(InputStream inputStream, boolean auto) {
		boolean flag = false;
		
		ObjectInputStream objectInputStream = null;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		
		int version = 0;
		
		try {
			// Rejects every class in the stream except String, and every proxy class, so
			// readObject returns only strings. Anything else throws InvalidClassException and
			// fails the restore.
			objectInputStream = new ObjectInputStream(inputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in backup");
				}
			};
			
			String str = FileUtils.encode(objectInputStream.readObject().toString());
			
			JSONObject jsonObject = new JSONObject(str);
			
			version = jsonObject.optInt(BackupUtils.BACKUP_VERSION, 0);
			long backup_time = jsonObject.optLong(BackupUtils.BACKUP_TIME, 0L);
			int loveDataNums = jsonObject.optInt(BackupUtils.LOVE_DATA_NUMS, 0);
			
			// A header without version or backup time aborts before the database is opened.
			if(version == 0 || backup_time == 0L) return flag;
			
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			
			// Early returns and exceptions after this point skip setTransactionSuccessful.
			// endTransaction in finally then rolls back the deletes, and the previous data stays.
			db.beginTransaction();
			
			String setting = FileUtils.encode(objectInputStream.readObject().toString());
			JSONArray settingArray = new JSONArray(setting);
			
			// An empty settings array counts as failure and leaves both tables as they were.
			if(settingArray.length() == 0) return flag;
			
			db.delete("user_setting", null, null);
			for (int i = 0; i < settingArray.length(); i++) {
				User user = new User();
				user.parseJsonStr(settingArray.getJSONObject(i));
				
				ContentValues values = new ContentValues();
				
				values.put("_id", user.getId());
				values.put("name", user.getName());
				values.put("current_user", user.getCurrentUser());
				values.put("setting", user.getSettings());
				db.insert("user_setting", null, values);
			}
			
			db.delete("love_info", null, null);
			
			// Reads exactly loveDataNums further strings; if the stream holds fewer, readObject
			// throws and the whole restore fails.
			for (int i = 0; i < loveDataNums; i++) {
				String loveStr = FileUtils.encode(objectInputStream.readObject().toString());
				JSONArray loveArray = new JSONArray(loveStr);
				
				if(auto) {
					// For an automatic restore, a backup with a single empty love chunk is treated
					// as failure instead of wiping existing records.
					if((loveDataNums == 1) && loveArray.length() == 0) return flag;
				}
				
				for (int j = 0; j < loveArray.length(); j++) {
					Love love = new Love();
					love.parseJsonStr(loveArray.getJSONObject(j));
					
					ContentValues values = new ContentValues();
					
					values.put("uid", love.getUid());
					values.put("start_time", love.getStartTime());
					values.put("seconds", love.getSeconds());
					values.put("place", love.getPlace());
					values.put("type", love.getType());
					values.put("position", love.getPosition());
					values.put("other", love.getOther());
					db.insert("love_info", null, values);
				}
			}
			db.setTransactionSuccessful();
			flag = true;
		} catch (Exception e) {
			flag = false;
			GAUtils.sendExcetion(context, "RestoreUtils/restore/exception", e, true);
			e.printStackTrace();
		} catch (Error e) {
			flag = false;
			GAUtils.sendExcetion(context, "RestoreUtils/restore/error", e, true);
			e.printStackTrace();
		} finally {
			try {
				if(db != null) {
					db.endTransaction();
					db.close();
				}
				if(dbHelper != null) dbHelper.close();
				if(objectInputStream != null) objectInputStream.close();
				if(inputStream != null) inputStream.close();
				// Only after a committed restore: sets the cached user's id to 0 and stores the
				// backup's version.
				if(flag) {
					Utils.getUser(context).setId(0L);
					SPGlobalData.setBackupVersion(context, version);
				}
			} catch (Exception e) {
				flag = false;
				GAUtils.sendExcetion(context, "RestoreUtils/restore/exception", e, true);
				e.printStackTrace();
			} catch (Error e) {
				flag = false;
				GAUtils.sendExcetion(context, "RestoreUtils/restore/error", e, true);
				e.printStackTrace();
			}
		}
		
		return flag;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTORE:
				// On success the current activity is finished and SafeActivity started. On failure
				// a toast appears only for restores that were not automatic.
				if(msg.arg1 == SUCCESS) {
					context.finish();
					Toast.makeText(context, R.string.restore_successful, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context, SafeActivity.class);
					context.startActivity(intent);
				} else {
					if(msg.arg2 == NOT_AUTO) {
						Toast.makeText(context, R.string.restore_failed, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case DISSMISS_PD:
				ProgressDialogUtil.dismiss(context);
				break;
			}
		}
	};
}
