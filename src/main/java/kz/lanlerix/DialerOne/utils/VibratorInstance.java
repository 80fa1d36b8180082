/*
 * Lazily creates one shared holder of the system vibrator service on the first getInstance call.
 * Later calls return that holder and ignore their context argument.
 */
package kz.lanlerix.DialerOne.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorInstance {
    private static VibratorInstance instance;
    private Vibrator vibrator;

    private VibratorInstance(Context c) {
        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized VibratorInstance getInstance(Context c) {
        if (instance == null) {
            instance = new VibratorInstance(c);
        }
        return instance;
    }

    public void vibrate(long duration) {
        // The duration is in milliseconds.
        vibrator.vibrate(duration);
    }
}
