/*
 * Static helpers for id checks, file checks, quiet closing and activity state, plus two shared
 * string fields that start null.
 */
package ad.device;

import android.app.Activity;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class DeviceCache {
    public static String androidId;
    public static String userAgent;

    public static boolean isIdUnknown(String id) {
        return TextUtils.isEmpty(id);
    }

    public static boolean isValidFile(File file) {
        // A null, missing or zero-length file all count as invalid.
        return file != null && file.exists() && file.length() > 0;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity is treated as destroyed, as is one that is already finishing.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
