/*
 * Keeps an ongoing status bar notification that opens the dialer, driven by a shortcut setting
 * string. At boot the setting is read from the app preferences, and on the app's update action it
 * comes from an intent extra. For any other action it stays "Do not add". The previous
 * notification is always cancelled, and then it is either reposted or left off.
 */
package kz.lanlerix.DialerOne.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kz.lanlerix.DialerOne.DialerActivity;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.utils.Constants;

public class StatusBarReceiver extends BroadcastReceiver {

    /**
     * A string resource id used only as a fixed integer, so every cancel and notify call targets
     * the same notification.
     */
    private static final int SHORTCUT_NOTIFICATION_ID = R.string.app_name;

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String shortcutSetting = "Do not add";
        final String action = intent.getAction();
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            shortcutSetting = context
                    .getSharedPreferences(
                            "kz.lanlerix.DialerOne_preferences", Context.MODE_PRIVATE)
                    .getString(
                            "status_bar_shortcut_integration_pref",
                            "Do not add");
        } else if ("kz.lanlerix.DialerOne.ACTION_UPDATE_STATUS_BAR"
                .equals(action)) {
            shortcutSetting = intent.getStringExtra("EXTRA_UPDATE_STATUS_BAR");
        }

        // Removes the existing entry before a new one is built, so the "Do not add" path ends with
        // no notification.
        mNotificationManager.cancel(SHORTCUT_NOTIFICATION_ID);
        sendNotification(context, shortcutSetting);
    }

    private synchronized void sendNotification(final Context context,
                                               final String shortcutSetting) {
        int iconResId = R.drawable.icon;
        boolean showIcon;
        long when;
        PendingIntent contentIntent, pendingIntent;

        mNotification = new Notification(R.drawable.icon, null, 0);
        // Ongoing and no-clear together keep the shortcut from being removed by the user's
        // clear-all action.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        if (!"Do not add".equals(shortcutSetting)) {
            final Intent intentDialer = new Intent(context,
                    DialerActivity.class);
            intentDialer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            contentIntent = PendingIntent.getActivity(context, 0, intentDialer,
                    0);
            mNotification.contentIntent = contentIntent;
            // This uses the same intent and request code as contentIntent, so the platform returns
            // the same PendingIntent with its extras updated; setLatestEventInfo then assigns it
            // as the notification's contentIntent.
            pendingIntent = PendingIntent.getActivity(context, 0, intentDialer,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.setLatestEventInfo(context,
                    context.getString(R.string.app_name),
                    context.getString(R.string.quick_launch),
                    pendingIntent);

            // Any setting other than "Do not add" and "Add & hide icon" shows the app icon; the
            // hide option swaps in the placeholder drawable instead.
            showIcon = !shortcutSetting.equals("Add & hide icon");
            if (!showIcon) {
                iconResId = R.drawable.ic_placeholder;
            }
            mNotification.icon = iconResId;

            if (Constants.SDK_VERSION >= 9) {
                when = showIcon ? 0 : -Long.MAX_VALUE;
            } else {
                when = showIcon ? 0 : Long.MAX_VALUE;
            }
            mNotification.when = when;

            mNotificationManager.notify(SHORTCUT_NOTIFICATION_ID, mNotification);
        } else {
            mNotificationManager.cancel(SHORTCUT_NOTIFICATION_ID);
        }
    }

}
