/*
 * Thin wrappers that forward to invalidateOptionsMenu, swapCursor and setBackground on the given
 * objects. Each passes its arguments straight through and returns nothing.
 */
package kz.lanlerix.DialerOne.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;

/**
 * Used for common helper functions dealing with specific sdk levels
 */
public final class VersionHelper {
    public static void refreshActionBarMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    public static void swapCursor(ResourceCursorAdapter adapter, Cursor cursor) {
        // Unlike changeCursor, swapCursor leaves the old cursor open.
        adapter.swapCursor(cursor);
    }

    public static void setBackground(View view, Drawable d) {
        view.setBackground(d);
    }
}
