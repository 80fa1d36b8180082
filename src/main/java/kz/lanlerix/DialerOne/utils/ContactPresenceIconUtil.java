package kz.lanlerix.DialerOne.utils;

import android.provider.ContactsContract;

import kz.lanlerix.DialerOne.R;

/**
 * Class to fetch the presence icon ID for a given presence integer ID, either through
 * the app's own mapping or through StatusUpdates.
 */
public final class ContactPresenceIconUtil {
    /**
     * Given a presence state ID, this returns the resource icon ID for the presence
     *
     * @param presence presence state ID
     * @return drawable resource ID, or -1 for an unknown state
     */
    public static int getPresenceIconResourceId(int presence) {
        // Several states share an icon: Idle and Away both use away, and Offline and Invisible
        // both use offline.
        int presenceID;
        switch (presence) {
            case ContactsContract.StatusUpdates.AVAILABLE:
                presenceID = R.drawable.available; // Available
                break;
            case ContactsContract.StatusUpdates.IDLE:
                presenceID = R.drawable.away; // Idle
                break;
            case ContactsContract.StatusUpdates.DO_NOT_DISTURB:
                presenceID = R.drawable.busy; // Do Not Disturb
                break;
            case ContactsContract.StatusUpdates.AWAY:
                presenceID = R.drawable.away; // Away
                break;
            case ContactsContract.StatusUpdates.OFFLINE:
                presenceID = R.drawable.offline; // Offline
                break;
            case ContactsContract.StatusUpdates.INVISIBLE:
                presenceID = R.drawable.offline; // Invisible
                break;
            default:
                // -1 is not a resource ID, so callers must check for it before loading a drawable.
                presenceID = -1;
                break;
        }
        return presenceID;
    }

    /**
     * Uses the platform's StatusUpdates mapping and icons instead of the app's own drawables
     * above.
     */
    public static int getPresenceIconResourceIdOld(int presence) {
        return ContactsContract.StatusUpdates.getPresenceIconResourceId(presence);
    }
}
