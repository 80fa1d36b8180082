package kz.lanlerix.DialerOne.utils;

import android.content.Context;
import android.util.Log;

/**
 * Simple wrapper class to provide logging functionality and toggle this functionality
 */
public final class Debug {
    // Tag shown in LogCat before the actual debug message
    private static final String TAG = "DialerOne.Log-->";
    // Flag that toggles the debug log calls, false means they are silent, true means
    // they are printed out
    public static boolean mIsDebugEnabled = false;

    /**
     * Method for DEBUG logging, takes in a string and prints it out to LogCat prefixed
     */
    public static void log(String message) {
        // Only the print is skipped when disabled. The caller has already built the message
        // string.
        if (mIsDebugEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Error wrapper for Log.e, this will always be logged
     */
    public static void err(String message) {
        // Errors ignore mIsDebugEnabled, so they print even in silent mode.
        Log.e(TAG, message);
    }

    /**
     * Error wrapper for Log.e, this will always be logged
     */
    public static void err(String message, Throwable exception) {
        Log.e(TAG, message, exception);
    }

    /**
     * Warning wrapper for Log.w, this will always be logged
     */
    public static void warn(String message) {
        Log.w(TAG, message);
    }

    /**
     * Warning wrapper for Log.w, this will always be logged
     */
    public static void warn(String message, Throwable exception) {
        Log.w(TAG, message, exception);
    }

    /**
     * Prints out current memory info, this will always be logged
     *
     * @param context Context to use
     */
    public static void logMemory(Context context) {
        // Calls Log.d directly and skips the mIsDebugEnabled check, so this prints even when debug
        // logging is off.
        Log.d(TAG, "*** " + ContactsUtils.getUsedMemoryInfo(context) + " ***");
    }
}
