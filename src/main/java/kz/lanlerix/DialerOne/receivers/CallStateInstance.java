/*
 * Recognises the end of a phone call from the sequence of telephony state broadcasts passed to
 * checkCallState, keeping the states seen so far in one shared instance. Each state is appended
 * and the list is tested against three state sets. The first set that is fully present fires the
 * matching listener callback with the number captured while ringing, and then the list and the
 * number are cleared for the next call.
 */
package kz.lanlerix.DialerOne.receivers;

import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallStateInstance {

    private static final List<String> OUTGOING_CALL = Arrays.asList(
            TelephonyManager.EXTRA_STATE_OFFHOOK,
            TelephonyManager.EXTRA_STATE_IDLE);
    private static final List<String> INCOMING_NOT_ANSWERED_CALL = Arrays.asList(
            TelephonyManager.EXTRA_STATE_RINGING,
            TelephonyManager.EXTRA_STATE_IDLE);
    private static final List<String> INCOMING_ANSWERED_CALL = Arrays.asList(
            TelephonyManager.EXTRA_STATE_RINGING,
            TelephonyManager.EXTRA_STATE_OFFHOOK,
            TelephonyManager.EXTRA_STATE_IDLE);

    /**
     * Created on the first getInstance call; the listener given then is the one kept, and later
     * calls ignore their argument.
     */
    private static CallStateInstance instance;

    private final List<String> stateSeq = new ArrayList<String>(3);

    private final CallEndListener callEndListener;

    private String incomingNumber;

    private CallStateInstance(final CallEndListener listener) {
        this.callEndListener = listener;
    }

    public static CallStateInstance getInstance(final CallEndListener listener) {
        if (instance == null) {
            instance = new CallStateInstance(listener);
        }
        return instance;
    }

    private void reset() {
        stateSeq.clear();
        incomingNumber = null;
    }

    public void checkCallState(final Intent intent) {
        final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Only the ringing broadcast carries the caller number, so it is kept until reset and
            // the callback fired on IDLE can report it.
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }
        addStateToSequence(state);
    }

    private void addStateToSequence(final String stateToAdd) {
        stateSeq.add(stateToAdd);
        // containsAll ignores order, and the answered set contains both other sets, so it must be
        // tested first: otherwise RINGING, OFFHOOK, IDLE would already match the outgoing set when
        // IDLE arrives. Example: OFFHOOK then IDLE matches only the outgoing set, and RINGING then
        // IDLE matches only the not-answered set.
        if (stateSeq.containsAll(INCOMING_ANSWERED_CALL)) {
            callEndListener.onIncomingAnsweredCallEnd(incomingNumber);
            reset();
        } else if (stateSeq.containsAll(OUTGOING_CALL)) {
            callEndListener.onOutgoingCallEnd();
            reset();
        } else if (stateSeq.containsAll(INCOMING_NOT_ANSWERED_CALL)) {
            callEndListener.onIncomingNotAnsweredCallEnd(incomingNumber);
            reset();
        }
    }

    public interface CallEndListener {
        void onOutgoingCallEnd();

        void onIncomingAnsweredCallEnd(String incomingNumber);

        void onIncomingNotAnsweredCallEnd(String incomingNumber);
    }

}
