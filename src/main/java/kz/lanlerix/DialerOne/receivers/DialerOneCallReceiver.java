/*
 * Reacts to call-state broadcasts by feeding them to the shared CallStateInstance tracker and
 * handling its call-end callbacks. Outgoing calls and answered incoming calls vibrate for 200 ms
 * when that preference is on. Incoming calls, answered or not, then have their number looked up in
 * the contacts. A number with no match opens the new-contact dialog one second later through a
 * handler message.
 */
package kz.lanlerix.DialerOne.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import kz.lanlerix.DialerOne.DialerOneNewCallDialog;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.VibratorInstance;

public class DialerOneCallReceiver extends BroadcastReceiver implements
        CallStateInstance.CallEndListener {

    private static final int UNKNOWN_NUMBER_DETECTED = 1;

    /**
     * Delivers the delayed message on the thread that created the receiver; the dialog reads
     * mIncomingNumber when the message runs, so it shows whichever number was stored last.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (UNKNOWN_NUMBER_DETECTED == msg.what) {
                final Intent intentNew = new Intent(mContext,
                        DialerOneNewCallDialog.class);
                intentNew.putExtra("DialerOneNewNumber", mIncomingNumber);
                // NEW_TASK is required to start an activity from a non-activity context, and
                // combined with CLEAR_TASK it clears whatever the target task already held.
                intentNew
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intentNew);
            }
        }
    };

    private Context mContext;
    private String mIncomingNumber;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mContext = context;
        CallStateInstance.getInstance(this).checkCallState(intent);
    }

    @Override
    public void onOutgoingCallEnd() {
        if (Prefs.getInstance(mContext).isVibrateWhenCallEnd()) {
            VibratorInstance.getInstance(mContext).vibrate(200);
        }
    }

    @Override
    public void onIncomingAnsweredCallEnd(final String incomingNumber) {
        if (Prefs.getInstance(mContext).isVibrateWhenCallEnd()) {
            VibratorInstance.getInstance(mContext).vibrate(200);
        }
        processUnknownIncomingNumber(incomingNumber);
    }

    @Override
    public void onIncomingNotAnsweredCallEnd(final String incomingNumber) {
        processUnknownIncomingNumber(incomingNumber);
    }

    private void processUnknownIncomingNumber(final String incomingNumber) {
        // Skips the lookup when the dialog preference is off, or when the number is empty or one
        // of the private or unknown markers, none of which can match a contact.
        if (!Prefs.getInstance(mContext).isShowDialogNewContact()
                || TextUtils.isEmpty(incomingNumber) || Constants.PRIVATE_NUMBER.equals(incomingNumber)
                || Constants.UNKNOWN_NUMBER.equals(incomingNumber)) {
            return;
        }

        boolean isUnknown = false;
        Cursor cursor = null;
        try {
            final Uri contactUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(incomingNumber));
            cursor = mContext.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.PhoneLookup.NUMBER}, null, null, null);

            // A null cursor leaves isUnknown false, so only a query that returns zero rows counts
            // as an unknown number.
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    Debug.log("UNKNOWN NUMBER DETECTED " + incomingNumber);
                    isUnknown = true;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (isUnknown) {
            mIncomingNumber = incomingNumber;
            mHandler.sendEmptyMessageDelayed(UNKNOWN_NUMBER_DETECTED, 1000);
        }
    }

}
