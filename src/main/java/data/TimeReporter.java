package data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time stamp that starts each line of the local log.
 */
public class TimeReporter {
    public static String getNow() {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe and none may
        // be shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
