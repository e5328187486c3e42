/*
 * Creates the app's SQLite database with a table of love records and a table of users. Each table
 * has an autoincrement _id and three spare text columns. On first creation it also inserts a
 * default user, marked as current, with an empty setting string. Love reuses the love column names
 * as its JSON keys, so renaming a constant changes both the schema and the serialized records.
 */
package mobi.evmeria.lovetracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.GAUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    public final static String LOVE_TABLE_NAME = "love_info";

    public final static String USER_TABEL_NAME = "user_setting";

    //love table
    public final static String LOVE_ID = "_id";
    public final static String LOVE_UID = "uid";
    public final static String LOVE_START_TIME = "start_time";
    public final static String LOVE_SECONDS = "seconds";
    public final static String LOVE_PLACE = "place";
    public final static String LOVE_TYPE = "type";
    public final static String LOVE_POSITION = "position";
    public final static String LOVE_OTHER = "other";

    //user table
    public final static String USER_ID = "_id";
    public final static String USER_NAME = "name";
    public final static String USER_CURRENT_USER = "current_user";
    public final static String USER_SETTING = "setting";

    private String loveInfo = "CREATE TABLE " + LOVE_TABLE_NAME + " (" + LOVE_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + LOVE_UID + " INTEGER," + LOVE_START_TIME
            + " INTEGER," + LOVE_SECONDS + " INTEGER," + LOVE_PLACE + " TEXT," + LOVE_TYPE
            + " TEXT," + LOVE_POSITION + " TEXT," + LOVE_OTHER + " TEXT," + "temp1 TEXT,"
            + "temp2 TEXT," + "temp3 TEXT)";

    private String userSetting = "CREATE TABLE " + USER_TABEL_NAME + " (" + USER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + USER_NAME + " TEXT," + USER_CURRENT_USER
            + " INTEGER," + USER_SETTING + " TEXT," + "temp1 TEXT," + "temp2 TEXT,"
            + "temp3 TEXT)";

    private Context context;

    public DatabaseHelper(Context context) {
        // Version 1 has no upgrade steps. onCreate runs only when the database file is first
        // created, so editing the table strings has no effect on a device that already has the
        // database.
        super(context, "love_tracker_db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(loveInfo);
        db.execSQL(userSetting);

        ContentValues cv = new ContentValues();
        cv.put(USER_NAME, context.getString(R.string.default_user));
        cv.put(USER_CURRENT_USER, User.CURRENT_USER);
        cv.put(USER_SETTING, "");

        // retry the default user insert up to two more times
        long rowId = -1;
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why each
        // attempt checks the row id.
        rowId = db.insert(USER_TABEL_NAME, null, cv);
        if (rowId == -1) {
            rowId = db.insert(USER_TABEL_NAME, null, cv);
        }
        if (rowId == -1) {
            rowId = db.insert(USER_TABEL_NAME, null, cv);
        }
        // After three failed inserts the failure is only reported through GAUtils.sendView.
        // onCreate still completes, leaving an empty user table.
        if (rowId == -1) {
            GAUtils.sendView(context, "数据库页面 初始化 错误");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
