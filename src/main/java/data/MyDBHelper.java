package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: login_values (what the last login saved, read by the service) and
 * bed_values (the user's beds, read for the call bell's resident name).
 */
public class MyDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mwg.db";
    /**
     * onUpgrade is empty, so raising this number leaves the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    public MyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are made only when mwg.db does not yet exist on the device.
        db.execSQL("CREATE TABLE login_values (_id INTEGER PRIMARY KEY AUTOINCREMENT, _title TEXT, _content TEXT)");
        // AUTOINCREMENT keeps the sqlite_sequence row that GETTask resets
        db.execSQL("CREATE TABLE bed_values (_id INTEGER PRIMARY KEY AUTOINCREMENT, _bedid INTEGER, _resident TEXT, _siteid INTEGER, _zoneid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
