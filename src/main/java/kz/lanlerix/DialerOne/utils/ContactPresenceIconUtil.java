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
            case 5:
                presenceID = R.drawable.available; // Available
                break;
            case 3:
                presenceID = R.drawable.away; // Idle
                break;
            case 4:
                presenceID = R.drawable.busy; // Do Not Disturb
                break;
            case 2:
                presenceID = R.drawable.away; // Away
                break;
            case 0:
                presenceID = R.drawable.offline; // Offline
                break;
            case 1:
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
