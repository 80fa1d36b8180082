package kz.lanlerix.DialerOne.utils;

import android.os.Build;

/**
 * Misc constants used all around the app.
 */
public final class Constants {
    // Default preferences (stored inside an xml) filename
    public static final String PREFS_NAME = "kz.lanlerix.DialerOne_preferences";

    // Values used in call logs to indicate private or unknown number
    public static final String PRIVATE_NUMBER = "-2";
    /**
     * Call log rows store these strings in place of a number when it is private or unknown. They
     * are compared as text, so they must stay strings.
     */
    public static final String UNKNOWN_NUMBER = "-1";

    // Tab names
    public static final String CALL_LOG = "Call Log";
    public static final String CONTACTS = "Contacts";
    public static final String FAVORITES = "Favorites";
    public static final String SYSTEM = "System";

    // Theme constants
    public static final String THEME_CLASSIC = "Classic";
    public static final String THEME_LIGHT = "Light";
    public static final String THEME_FROYO = "Froyo";
    public static final String THEME_ICS = "ICS";
    public static final String THEME_TRANSPARENT = "Transparent";

    public static final String FREQUENT = "Frequent";

    // Keypress tone settings
    public static final int TONE_LENGTH_MS = 150;      // Length of the beep tone
    public static final int TONE_RELATIVE_VOLUME = 80; // Relative volume of the beep tone

    // Deep search values
    public static final String ALWAYS_DEEP_SEARCH = "Always";
    public static final String FAILEDT9_DEEP_SEARCH = "FailedT9";
    public static final String NEVER_DEEP_SEARCH = "Never";

    // Parameter keys for passing contact data
    public static final String CONTACT_NUMBER_PARAM = "contactNumber";
    public static final String CONTACT_NAME_PARAM = "contactName";
    public static final String CONTACT_ID_PARAM = "contactID";
    public static final String DISPLAY_NAME_ALT = "display_name_alt";
    public static final String HUGE_SIZE = "Huge";
    public static final String LARGE_SIZE = "Large";
    public static final String NORMAL_SIZE = "Normal";
    public static final String SMALL_SIZE = "Small";
    // Shortcuts in statusbar
    public static final String C_ADD_AND_HIDE_STATUS_BAR_SHORTCUT = "Add & hide icon";
    public static final String C_ADD_STATUS_BAR_SHORTCUT = "Add";
    public static final String C_DO_NOT_ADD_STATUS_BAR_SHORTCUT = "Do not add";
    /**
     * Build.VERSION.SDK is the API level as text, parsed once when the class loads, e.g. "8"
     * becomes 8. A non-numeric value would make class initialization fail.
     */
    public static final int SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
    /**
     * Prefixed with the app package so the broadcast action does not clash with other apps'
     * actions.
     */
    public static final String ACTION_UPDATE_STATUS_BAR = "kz.lanlerix.DialerOne.ACTION_UPDATE_STATUS_BAR";
    public static final String EXTRA_UPDATE_STATUS_BAR = "EXTRA_UPDATE_STATUS_BAR";
}
