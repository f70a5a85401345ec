package data;

import android.content.Context;

/**
 * Opens the same database as MyDBHelper, for the code that works on bed_values.
 */
public class MyBedDBHelper extends MyDBHelper {
    public MyBedDBHelper(Context context) {
        // Uses the same name and version as MyDBHelper, so both helpers open one file.
        super(context);
    }
}
