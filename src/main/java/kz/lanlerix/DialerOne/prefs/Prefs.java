/*
 * Loads the app's settings once from one named SharedPreferences file into fields and serves them
 * through getters, as a single shared instance. getInstance(Context) builds the instance on its
 * first call; the no-argument getInstance only returns what that call built. init() copies every
 * cached setting from storage and also sets the static Debug.mIsDebugEnabled flag, so cached
 * getters show later edits only after init() runs again. A few getters skip the cache and read
 * storage on each call. The keys and defaults mirror those the settings screens write, such as
 * T9Preference.
 */
package kz.lanlerix.DialerOne.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.Debug;

public final class Prefs {

    /**
     * Storage key read by isSmsInCallLog; it is public, so other classes can name the same key
     * without repeating the literal.
     */
    public static final String PREF_IS_SMS_IN_CALL_LOG = "PREF_IS_SMS_IN_CALL_LOG";

    /**
     * Backing store opened once in the constructor; init() and the uncached getters all read from
     * it.
     */
    private SharedPreferences sp;
    private boolean isWallpaperAsBackground;
    private boolean isFullScreen;
    private boolean isActionbarVisible;
    private boolean isCloseAfterCall;
    private boolean isInternationalCalls;
    private boolean isDisplayPhotos;
    private boolean isDisplayPhotosCallLog;
    private boolean isSortByTimesContacted;
    private boolean isHideCallBtns;
    private boolean isBackBtnHidesT9;
    private boolean isCallByClick;
    private boolean isYandexSearch;
    private boolean isExactCallLog;
    private boolean isGroupCallLog;
    private boolean isShowOnlyMissedCount;
    private boolean isSearchInCalls;
    private boolean isDisplayNameAndPhones;
    private boolean isContactsWithPhones;
    private String inclusiveSearch;
    private boolean isHidePhoneNumber;
    private boolean isHideDuration;
    private boolean isSwipe;
    private boolean isSaveLastQuery;
    private boolean isOpenContact;
    private boolean isSearchByNameOn;
    private boolean isSortOrderAlternative;
    private boolean isDelFrequentlyCalled;
    private boolean isDontClearMissedCallNotification;
    private boolean isShadowDigitsKeypad;
    private long vibrateDuration;
    private long dtmfInterval;
    private String dtmfPrefix;
    private String prefix;
    private int dialpadSize;
    private int fontShadowColorDigitsKeypad;
    private boolean isLeftHandLayout;

    private boolean isMultilineNames;
    private boolean isSwipeItem;

    private boolean isPhoneticSearch;
    private boolean showGTalkStatusInCallLog;
    private boolean showCompanyAndJob;
    private boolean showAccountIcon;

    private boolean dtmfToneEnabled;
    private boolean isVibrateOnT9;
    private int fontSize;

    /**
     * Holds the one instance after the first getInstance(Context) call; it is never reset or
     * replaced here.
     */
    private static Prefs instance;

    /**
     * Private, so instances come only from getInstance(Context); the store is opened before init()
     * reads from it.
     */
    private Prefs(Context context) {
        sp = getSharedPreferences(context);
        init();
    }

    /**
     * The context is used only when no instance exists yet; on later calls the argument is ignored
     * and the first instance is returned.
     */
    public static Prefs getInstance(Context context) {
        if (instance == null) {
            instance = new Prefs(context);
        }
        return instance;
    }

    /**
     * A fixed file name in MODE_PRIVATE means every instance reads the same store, whatever
     * context is passed.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("kz.lanlerix.DialerOne_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static Prefs getInstance() {
        return instance;
    }

    /**
     * Rereads every cached field from storage, replacing earlier values, including any set through
     * setYandexSearch.
     */
    public void init() {
        // Side effect on a static flag in Debug, so the debug setting changes as soon as
        // preferences are loaded.
        Debug.mIsDebugEnabled = sp.getBoolean("debug_mode_pref", false);
        isWallpaperAsBackground = sp.getBoolean("wallpaper_as_background_pref", false);
        isFullScreen = sp.getBoolean("full_screen_pref", false);
        isActionbarVisible = sp.getBoolean("actionbar_visible_pref", true);
        isYandexSearch = sp.getBoolean("ya_search_enabled_pref", false);
        isLeftHandLayout = sp.getBoolean("left_hand_layout_pref", false);
        isCloseAfterCall = sp.getBoolean("close_app_after_call_pref", false);
        // The size is stored as a string and parsed here; unlike the font size below, a
        // non-numeric value is not caught and its NumberFormatException leaves init().
        dialpadSize = Integer.parseInt(sp.getString("dialpad_size_pref",
                AppearancePreference.DEFAULT_DIALPAD_SIZE));
        isInternationalCalls = sp.getBoolean("auto_add_plus_before_number_pref", false);
        isDisplayPhotos = sp.getBoolean("display_photo_pref", true);
        isDisplayPhotosCallLog = sp.getBoolean("display_photo_calllog_pref", true);
        isSortByTimesContacted = sp.getBoolean("sort_by_times_contacted_pref", false);
        isExactCallLog = sp.getBoolean("is_exact_call_log_pref", true);
        isGroupCallLog = sp.getBoolean("group_calls_by_contact_in_calllog_pref", true);
        isShowOnlyMissedCount = sp.getBoolean("group_calls_by_unknown_contact_in_calllog_pref", false);
        isHideCallBtns = sp.getBoolean("hide_call_btn_pref", true);
        isBackBtnHidesT9 = sp.getBoolean("hide_dialpad_by_back_pref", false);
        isCallByClick = sp.getBoolean("call_by_click_contact_pref", false);
        isShadowDigitsKeypad = sp.getBoolean("keypad_shadow_font_digits_pref", false);
        // Holds one of the tokens "Never", "Always" or "FailedT9" that T9Preference's deep-search
        // list stores; "Never" matches that list's default.
        inclusiveSearch = sp.getString("inclusive_search_pref", "Never");
        isDisplayNameAndPhones = sp.getBoolean("t9_names_and_phones_pref", false);
        isContactsWithPhones = sp.getBoolean("contacts_with_phones_pref", false);
        isSearchByNameOn = sp.getBoolean("t9_search_only_by_name_pref", false);
        isHidePhoneNumber = sp.getBoolean("hide_phone_number_in_call_log_pref", false);
        isSaveLastQuery = sp.getBoolean("save_and_show_last_query_pref", false);
        isHideDuration = sp.getBoolean("hide_call_duration_pref", true);
        isSwipe = sp.getBoolean("is_swipe_between_screens_enabled_pref", false);
        isSearchInCalls = sp.getBoolean("is_search_in_calls_pref", true);
        isOpenContact = sp.getBoolean("is_open_contact_info_in_calls_pref", true);
        // True only when the stored flag is set and SDK_VERSION is at least 8; for example, with
        // the flag on and SDK_VERSION 7 the result is false.
        isSortOrderAlternative = sp.getBoolean("sort_by_family_pref", false) && Constants.SDK_VERSION >= 8;
        isDelFrequentlyCalled = sp.getBoolean("freq_called_remover_pref", false);
        isDontClearMissedCallNotification = sp.getBoolean("dont_clear_missed_call_notif_pref", false);
        // Stored as an int colour; the default comes from
        // DialerFontPreference.defKeypadShadowColor.
        fontShadowColorDigitsKeypad = sp.getInt("keypad_shadow_color_digits_pref", DialerFontPreference.defKeypadShadowColor);
        // Text that does not parse, such as "large", leaves fontSize at -1 instead of failing the
        // whole load.
        try {
            fontSize = Integer.parseInt(sp.getString("font_size_pref", "20"));
        } catch (NumberFormatException e) {
            fontSize = -1;
        }
        dtmfToneEnabled = sp.getBoolean("t9_touch_tones_pref", false);
        isVibrateOnT9 = sp.getBoolean("t9_vibro_pref", true);
        // Both durations are stored as strings and parsed as longs, with defaults of 20 and 200;
        // bad text throws out of init().
        vibrateDuration = Long.parseLong(sp.getString("t9_vibro_dur_pref", "20"));
        dtmfInterval = Long.parseLong(sp.getString("dtmf_tone_interval_pref", "200"));
        // Both prefixes default to the empty string when nothing is stored.
        dtmfPrefix = sp.getString("dtmf_tone_prefix_pref", "");
        prefix = sp.getString("phone_prefix_str_pref", "");
        showGTalkStatusInCallLog = sp.getBoolean("show_im_status_in_calls_pref", true);
        showCompanyAndJob = sp.getBoolean("show_company_and_job_pref", true);

        isMultilineNames = sp.getBoolean("is_multiline_names_pref", false);
        isSwipeItem = sp.getBoolean("is_swipe_to_action_pref", true);
        showAccountIcon = sp.getBoolean("show_account_icon_pref", true);
        isPhoneticSearch = sp.getBoolean("search_in_phonetic_name_pref", false);
    }

    /**
     * Read from storage on every call rather than cached, so it reflects changes without calling
     * init().
     */
    public boolean isSmsInCallLog() {
        return sp.getBoolean(PREF_IS_SMS_IN_CALL_LOG, false);
    }

    public boolean isVibrateWhenCallEnd() {
        return sp.getBoolean("vibrate_when_call_end_pref", true);
    }

    public boolean isShowDialogNewContact() {
        return sp.getBoolean("show_dialog_add_new_contact_pref", true);
    }

    public boolean isShowGTalkStatusInCallLog() {
        return showGTalkStatusInCallLog;
    }

    public boolean isShowCompanyAndJob() {
        return showCompanyAndJob;
    }

    public boolean isMultilineNames() {
        return isMultilineNames;
    }

    public boolean isSwipeItem() {
        return isSwipeItem;
    }

    public boolean isShowAccountIcon() {
        return showAccountIcon;
    }

    public boolean isWallpaperAsBackground() {
        return isWallpaperAsBackground;
    }

    public boolean isCloseAfterCall() {
        return isCloseAfterCall;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isActionbarVisible() {
        return isActionbarVisible;
    }

    public int getDialpadSize() {
        return dialpadSize;
    }

    public boolean isPhoneticSearch() {
        return isPhoneticSearch;
    }

    public boolean isYandexSearch() {
        return isYandexSearch;
    }

    /**
     * Changes only the cached field; the stored value stays the same, and the next init()
     * overwrites this setting.
     */
    public void setYandexSearch(final boolean yandexSearch) {
        isYandexSearch = yandexSearch;
    }

    public boolean isLeftHandLayout() {
        return isLeftHandLayout;
    }

    public boolean isInternationalCalls() {
        return isInternationalCalls;
    }

    public boolean isDisplayPhotos() {
        return isDisplayPhotos;
    }

    public boolean isDisplayPhotosCallLog() {
        return isDisplayPhotosCallLog;
    }

    public boolean isSortByTimesContacted() {
        return isSortByTimesContacted;
    }

    public boolean isHideCallBtns() {
        return isHideCallBtns;
    }

    public boolean isBackBtnHidesT9() {
        return isBackBtnHidesT9;
    }

    public boolean isCallByClick() {
        return isCallByClick;
    }

    public boolean isExactCallLog() {
        return isExactCallLog;
    }

    public boolean isGroupCallLog() {
        return isGroupCallLog;
    }

    public boolean isShowOnlyMissedCount() {
        return isShowOnlyMissedCount;
    }

    public boolean isSearchInCalls() {
        return isSearchInCalls;
    }

    public boolean isDisplayNameAndPhones() {
        return isDisplayNameAndPhones;
    }

    public boolean isContactsWithPhones() {
        return isContactsWithPhones;
    }

    public String getInclusiveSearch() {
        return inclusiveSearch;
    }

    public boolean isHidePhoneNumber() {
        return isHidePhoneNumber;
    }

    public boolean isHideDuration() {
        return isHideDuration;
    }

    public boolean isSwipe() {
        return isSwipe;
    }

    public boolean isSaveLastQuery() {
        return isSaveLastQuery;
    }

    public boolean isOpenContact() {
        return isOpenContact;
    }

    public boolean isSearchByNameOn() {
        return isSearchByNameOn;
    }

    public boolean isSortOrderAlternative() {
        return isSortOrderAlternative;
    }

    public boolean isDelFrequentlyCalled() {
        return isDelFrequentlyCalled;
    }

    public boolean isDontClearMissedCallNotification() {
        return isDontClearMissedCallNotification;
    }

    public boolean isShadowDigitsKeypad() {
        return isShadowDigitsKeypad;
    }

    public int getFontShadowColorDigitsKeypad() {
        return fontShadowColorDigitsKeypad;
    }

    /**
     * Returns -1 when the stored text could not be parsed as an integer.
     */
    public int getFontSize() {
        return fontSize;
    }

    public boolean isVibrateOnT9() {
        return isVibrateOnT9;
    }

    public long getVibrateDuration() {
        return vibrateDuration;
    }

    public long getDtmfInterval() {
        return dtmfInterval;
    }

    public String getDtmfPrefix() {
        return dtmfPrefix;
    }

    public boolean isDtmfToneEnabled() {
        return dtmfToneEnabled;
    }

    public String getPrefix() {
        return prefix;
    }
}
