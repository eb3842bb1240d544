/*
 * Writes messages under the fixed TelmeLia tag; the throwable variant appends the stack trace
 * after a newline.
 */
package ad.log;

import android.util.Log;

public class Logger {
    public static final String TAG = "TelmeLia";

    public static void log(int priority, String message) {
        Log.println(priority, TAG, message);
    }

    public static void log(int priority, String message, Throwable throwable) {
        Log.println(priority, TAG, message + '\n' + Log.getStackTraceString(throwable));
    }
}
