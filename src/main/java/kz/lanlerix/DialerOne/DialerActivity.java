/*
 * Main dialer screen: a T9 keypad grows three parallel filter strings, and each key press starts
 * content-provider queries whose cursors fill several list sections that a MergeAdapter joins into
 * one list. startQuery builds a selection, GLOB arguments, URI and sort order for each section
 * mode and hands them to QueryHandler, which runs them off the main thread. onQueryComplete drops
 * any result whose cookie is not mLastRequestId, gives the cursor to the section's adapter,
 * records whether it was empty, and swaps between the list and the empty panel.
 * ContactItemListAdapter draws rows and section headers, and for the call log it resolves callers
 * on a background QueryThread that writes names back into the call log. Lifecycle callbacks share
 * flags (mJustCreated, mRefreshDataRequired, mScrollToTop, mItemClicked, isAfterCallIntent) that
 * onResume reads to choose between reloading a mode, restoring the last query and only redrawing.
 */
package kz.lanlerix.DialerOne;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import java.util.HashMap;
import java.util.Locale;

import kz.lanlerix.DialerOne.accessor.ContactAbstractAccessor;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.VersionHelper;
import kz.lanlerix.DialerOne.utils.loaders.ContactInfoLoader;
import kz.lanlerix.DialerOne.utils.loaders.ContactPhotoLoader;
import kz.lanlerix.DialerOne.utils.loaders.RawInfoLoader;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;
import kz.lanlerix.DialerOne.vc.FixedListView;
import kz.lanlerix.DialerOne.vc.SwipeListViewTouchListener;

import net.simonvt.menudrawer.MenuDrawer;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import java.util.Calendar;
import kz.lanlerix.DialerOne.cr.CrashReportHandler;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.prefs.T9Preference;
import kz.lanlerix.DialerOne.vc.MenuScrollView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import java.util.List;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.ya.db.YaWordsDatabaseHelper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.widget.RelativeLayout;
import android.widget.TextView;
import kz.lanlerix.DialerOne.utils.KoreanT9Utils;
import kz.lanlerix.DialerOne.utils.T9Utils;
import kz.lanlerix.DialerOne.utils.Utils;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;
import com.actionbarsherlock.view.Menu;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils;
import android.view.ContextMenu;
import com.actionbarsherlock.view.MenuItem;
import kz.lanlerix.DialerOne.speeddial.SpeedDialListActivity;
import kz.lanlerix.DialerOne.speeddial.SpeedDialSetActivity;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.ViewTreeObserver;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import kz.lanlerix.DialerOne.mergecur.IDoAdapter;
import kz.lanlerix.DialerOne.ya.YaCompanyResultActivity;
import android.util.TypedValue;
import android.widget.ImageView;
import android.provider.ContactsContract.QuickContact;
import android.text.format.DateUtils;
import kz.lanlerix.DialerOne.utils.ContactPresenceIconUtil;
import android.content.AsyncQueryHandler;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Looper;
import java.lang.ref.WeakReference;

public class DialerActivity extends BaseActivity implements
        View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    /**
     * Column positions in CALL_LOG_PROJECTION. getDistinctCallLogCursor builds its MatrixCursor
     * rows in the same order, so grouped and raw call-log cursors are read with the same indexes,
     * and code that gets a call-log row from either source never has to know which one it holds.
     */
    public static final int CALLER_ID_COLUMN_INDEX = 0;
    public static final int CALLER_NUMBER_COLUMN_INDEX = 1;
    public static final int CALLER_DATE_COLUMN_INDEX = 2;
    public static final int CALLER_DURATION_COLUMN_INDEX = 3;
    public static final int CALLER_CALL_TYPE_COLUMN_INDEX = 4;
    public static final int CALLER_NAME_COLUMN_INDEX = 5;
    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 6;
    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 7;

    /**
     * List modes. Each ContactItemListAdapter carries one in mAdapterMode and getMode(position)
     * reads it back to choose the URI, projection and column indexes for a row. The values are
     * tags that are compared for equality; onResume also treats any value above zero as a real
     * mode and uses -1 to mean that nothing should be loaded.
     */
    protected static final int MODE_STARRED = 20;
    protected static final int MODE_NAME = 10;
    protected static final int MODE_CALL_LOG = 50;
    private static final int MODE_FREQUENT = 30;
    private static final int MODE_STREQUENT = 35;
    private static final int MODE_PHONE = 40;
    private static final int MODE_PHONE_EXT = 41;
    private static final int MODE_QUERY = 60;
    private static final int MODE_YANDEX = 80;
    private static final int MODE_GROUP = 90;
    private static final int MODE_COMPANY = 95;
    private static final int MODE_PHONETIC_NAME = 100;

    /**
     * Language last chosen in application_lang_pref, or "System". It is static, so every instance
     * shares it. onPrepareOptionsMenu reads it to decide whether menu titles must be reloaded from
     * the locale-specific resources, and the CHANGE_LOCALIZATION message refreshes it.
     */
    public static String oldLanguage;
    private static final String SAVED_STATE = "dialer_saved_state";

    /**
     * The only message that mHandler handles. runAfterRestart sends it after every create and
     * every restart, so a language changed in the settings screen takes effect when the user
     * returns.
     */
    private static final int CHANGE_LOCALIZATION = 1;
    /**
     * Projection for Phone.CONTENT_URI rows, used by MODE_PHONE and MODE_PHONE_EXT. The PHONE_*
     * index constants point into it, so reordering the entries means changing those constants too.
     * Below SDK 8, index 10 repeats display_name so that the array keeps twelve columns and index
     * 10 stays valid on every version.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            "_id", //  0
            "data2", //  1
            "data3", //  2
            "data1", //  3
            "contact_presence", //  4
            "photo_id", //  5
            "display_name", // 6
            "lookup", //7
            "contact_id", // 8
            "starred",  // 9
            (Constants.SDK_VERSION >= 8 ? "display_name_alt" : "display_name"), // 10
            "is_super_primary", // 11
    };
    /**
     * Indexes into PHONES_PROJECTION. The photo, name, starred and alternative-name indexes are
     * declared further down, next to the phonetic indexes.
     */
    private static final int PHONE_ID_COLUMN_INDEX = 0;
    private static final int PHONE_TYPE_COLUMN_INDEX = 1;
    private static final int PHONE_LABEL_COLUMN_INDEX = 2;
    private static final int PHONE_NUMBER_COLUMN_INDEX = 3;
    private static final int PHONE_CONTACT_ID_COLUMN_INDEX = 8;
    private static final int PHONE_LOOKUP_KEY = 7;
    /**
     * Projection for the system call log. Its order is also the MatrixCursor layout that
     * getDistinctCallLogCursor builds, and the CALLER_* constants above index both.
     */
    public static final String[] CALL_LOG_PROJECTION = new String[]{
            "_id", // 0
            "number", // 1
            "date", // 2
            "duration", // 3
            "type",  // 4
            "name", // 5
            "numbertype", // 6
            "numberlabel" // 7
    };


    /**
     * Ordered modes that horizontal swipes cycle through. actualizeSwipeList fills it from
     * swipe_list_screens_pref and sets it to null when that preference is empty, in which case
     * startModeAfterSwipe returns at once.
     */
    private int[] mSwipeList;
    /**
     * Projection for contact summary rows in the MODE_NAME, MODE_STARRED, MODE_FREQUENT,
     * MODE_STREQUENT and MODE_QUERY sections. Column 6 is the has-phone flag that callOrSmsContact
     * reads by literal index. Column 4 is contact_presence here, in PHONES_PROJECTION and in
     * PHONETIC_PROJECTION alike, which is why bindView can read presence with a literal 4 for
     * every contact-type section.
     */
    private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
            "_id", // 0
            "display_name", // 1
            "starred", // 2
            "times_contacted", // 3
            "contact_presence", // 4
            "photo_id", // 5
            "has_phone_number", // 6
            "lookup", //7
            (Constants.SDK_VERSION >= 8 ? "display_name_alt" : "display_name"), // 8
    };
    /**
     * Indexes into CONTACTS_SUMMARY_PROJECTION. Index 8 holds the alternative name form that
     * getSummaryDisplayNameColumnIndex picks when the alternative sort order is on.
     */
    private static final int SUMMARY_ID_COLUMN_INDEX = 0;
    private static final int SUMMARY_NAME_COLUMN_INDEX = 1;
    private static final int SUMMARY_STARRED_COLUMN_INDEX = 2;
    private static final int SUMMARY_TIMES_CONTACTED_COLUMN_INDEX = 3;
    private static final int SUMMARY_PRESENCE_STATUS_COLUMN_INDEX = 4;
    private static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int SUMMARY_HAS_PHONE_COLUMN_INDEX = 6;
    private static final int SUMMARY_LOOKUP_KEY = 7;
    private static final int SUMMARY_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX = 8;

    /**
     * Projection for the PhoneLookup filter query that queryContactInfo runs once for each
     * call-log number. The LOOKUP_* indexes below follow this order.
     */
    private static final String[] LOOKUPS_PHONES_PROJECTION = {
            "_id", // 0
            "display_name", // 1
            "type", //2
            "label", //3
            "number", //4
            "photo_id", // 5
            "lookup" //6
    };
    private static final int LOOKUP_PERSON_ID_COLUMN_INDEX = 0;
    private static final int LOOKUP_NAME_COLUMN_INDEX = 1;
    private static final int LOOKUP_PHONE_TYPE_COLUMN_INDEX = 2;
    private static final int LOOKUP_LABEL_COLUMN_INDEX = 3;
    private static final int LOOKUP_MATCHED_NUMBER_COLUMN_INDEX = 4;
    private static final int LOOKUP_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int LOOKUP_KEY_COLUMN_INDEX = 6;

    /**
     * Projection and indexes for the keyword table behind YaWordsDatabaseHelper.CONTENT_URI, used
     * by MODE_YANDEX. getSortOrder sorts it by rating first and then by word.
     */
    private static final String[] YA_KEYWORDS_PROJECTION = new String[]{
            "_id",
            "rating",
            "word",
            "cat_id"
    };
    private static final int YA_KEY_WORD_ID_COLUMN_INDEX = 0;
    private static final int YA_KEY_WORD_RATING_COLUMN_INDEX = 1;
    private static final int YA_KEY_WORD_NAME_COLUMN_INDEX = 2;
    private static final int YA_KEY_WORD_CAT_ID_COLUMN_INDEX = 3;

    /**
     * Projection for StructuredName rows of ContactsContract.Data, used by MODE_PHONETIC_NAME
     * below SDK 11. Its first column is contact_id, so PHONETIC_ID_COLUMN_INDEX (0) gives the
     * contact and not the data row, and the lookup and starred columns let these rows open and
     * star contacts like the other contact sections.
     */
    private static final String[] PHONETIC_PROJECTION = new String[]{
            "contact_id",
            "lookup",
            "starred",
            "times_contacted",
            "contact_presence",
            "photo_id",
            "data7",
            "data9",
            "data8",
            "data1",
            "_id"
    };
    /**
     * Indexes into PHONETIC_PROJECTION. Family, middle and given name point at data9, data8 and
     * data7, which bindView joins in that order with single spaces.
     */
    private static final int PHONETIC_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int PHONETIC_ID_COLUMN_INDEX = 0;
    private static final int PHONETIC_LOOKUP_KEY = 1;
    private static final int PHONETIC_STARRED_COLUMN_INDEX = 2;
    private static final int PHONETIC_TIMES_CONTACTED_COLUMN_INDEX = 3;
    private static final int PHONETIC_PRESENCE_STATUS_COLUMN_INDEX = 4;
    private static final int PHONETIC_GIVEN_NAME = 6;
    private static final int PHONETIC_MIDDLE_NAME = 8;
    private static final int PHONETIC_FAMILY_NAME = 7;
    private static final int PHONETIC_DISPLAY_NAME_COLUMN_INDEX = 9;
    /**
     * Remaining indexes into PHONES_PROJECTION. getSummaryDisplayNameColumnIndex chooses between
     * the plain display name (6) and the alternative one (10) according to the sort-order
     * preference.
     */
    private static final int PHONE_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int PHONE_DISPLAY_NAME_COLUMN_INDEX = 6;
    private static final int PHONE_STARRED_COLUMN_INDEX = 9;
    private static final int PHONE_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX = 10;

    /**
     * Options-menu ids. onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected write
     * the same numbers as bare literals, so a value changed here has to be changed in all three.
     */
    private static final int MENU_ADD_CONTACTS = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_SEARCH = 3;
    private static final int MENU_SPEED_DIAL = 4;
    private static final int MENU_2S_PAUSE = 5;
    private static final int MENU_WAIT = 6;
    private static final int MENU_CLEAR_CALL_LOG = 7;
    private static final int MENU_FAVS = 8;
    private static final int MENU_ALL_CONTACTS = 9;
    private static final int MENU_CALL_LOG = 10;
    private static final int MENU_DTMF = 11;
    private static final int MENU_SEND_SMS = 12;
    private static final int MENU_LAUNCH_CONTACTS = 14;
    /**
     * Context menu item ids
     */
    private static final int ContextMenuSpeedDial = 20;
    /**
     * The context-menu methods add and match these ids as bare numbers (for example 24 for open,
     * 33 for the favourite toggle, 41 for the dial-button SMS item), so the numbers here and there
     * have to stay in step.
     */
    private static final int ContextMenuCalendarEvent = 21;
    private static final int ContextMenuCreateAdd = 22;
    private static final int ContextMenuEditBeforeCall = 23;
    private static final int ContextMenuOpen = 24;
    private static final int ContextMenuRemoveCall = 25;
    private static final int ContextMenuRemovePersonsCall = 26;
    private static final int ContextMenuSMS = 27;
    private static final int ContextMenuShare = 28;
    private static final int ContextMenuSendContact = 29;
    private static final int ContextMenuSkypeOut = 38;
    private static final int ContextMenuWebSearch = 37;
    private static final int MENU_PASTE = 13;
    private static final int ContextMenuCopyToClipboard = 30;
    private static final int ContextMenuOpenCalls = 31;
    private static final int ContextMenuDTMF = 32;
    private static final int ContextMenuFavorite = 33;
    private static final int ContextMenuDelFrequently = 34;
    private static final int ContextMenuDelAllFrequently = 35;
    private static final int ContextMenuCallViaViber = 36;
    private static final int ContextMenuDialSkypeOut = 39;
    private static final int ContextMenuDialAddPrefix = 40;
    private static final int ContextMenuDialSendSms = 41;
    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * refills DIALOG_EDIT_NUMBER with the current dial text every time it is shown.
     */
    private static final int DIALOG_WHATS_NEW = 1;
    private static final int DIALOG_FILTER_CALLS = 2;
    private static final int DIALOG_EDIT_NUMBER = 3;
    private static final int YANDEX_SEARCH_TRIGGER = 3;
    private static final int NUMBER_SEARCH_TRIGGER = 3;
    /**
     * Request codes for startActivityForResult. onActivityResult stores the group or company that
     * comes back, and after the first-run screen it peeks the drawer and shows the what's-new
     * dialog.
     */
    private static final int REQUEST_CODE_FIRST_LAUNCH = 3;
    private static final int REQUEST_CODE_COMPANY = 1;
    private static final int REQUEST_CODE_GROUPS = 2;
    /**
     * AsyncQueryHandler tokens, one per list section, so that cancelOperation on one section
     * leaves the others running. MODE_NAME, MODE_PHONE, MODE_GROUP and MODE_COMPANY, and
     * doFilter's name and phone queries, all share QUERY_TOKEN, so they cancel one another and
     * their results all land in mContactsAdapter.
     */
    private static final int QUERY_TOKEN = 42;
    private static final int QUERY_CALLS_TOKEN = 43;
    private static final int QUERY_FAVS_TOKEN = 44;
    private static final int QUERY_QUERY_TOKEN = 45;
    private static final int QUERY_YANDEX_TOKEN = 48;
    private static final int QUERY_PHONETIC_TOKEN = 49;
    private static final int QUERY_FREQ_TOKEN = 47;
    private static final int QUERY_PHONES_TOKEN = 50;
    /**
     * Token of the update in resetNewCallsFlag; onUpdateComplete then tries to clear the
     * missed-call notification.
     */
    private static final int UPDATE_TOKEN = 54;
    /**
     * Main-thread handler. Both content observers are built from it, and they are declared after
     * this field, so it is already set when they are constructed. onQueryComplete also posts its
     * scroll-to-top runnable to it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /** Apply the application language chosen in the preferences */
            switch (msg.what) {
                case CHANGE_LOCALIZATION: {
                    // The preference is read again here because this message runs after every
                    // restart, when the settings screen may have changed it since onCreate.
                    oldLanguage = sp.getString("application_lang_pref", "System");
                    // With "System" nothing is overridden and the device locale stays in effect,
                    // so the titles and labels loaded at startup are kept.
                    if (!"System".equals(oldLanguage)) {
                        Locale locale = new Locale(oldLanguage);
                        Locale.setDefault(locale);
                        // Copies the current configuration so that only the locale changes.
                        // updateConfiguration applies it to the existing resources, and a new
                        // Resources object is then built on the same assets so that the res field
                        // used by later string lookups carries the chosen locale.
                        Configuration config = new Configuration(res.getConfiguration());
                        config.locale = locale;
                        res.updateConfiguration(config, res.getDisplayMetrics());
                        res = new Resources(res.getAssets(), res.getDisplayMetrics(), config);
                        // The title, action-bar menu, drawer labels, unknown-caller label and
                        // keypad toggle text were loaded before the locale changed, so each one is
                        // reloaded from the new res here.
                        setCustomTitle(getMode());
                        if (Constants.SDK_VERSION >= 11) {
                            VersionHelper.refreshActionBarMenu(DialerActivity.this);
                        }
                        // Re-inflates the drawer menu so its labels come from the new locale;
                        // initMenuDrawerItems registers the item click listeners again on the new
                        // views.
                        initMenuDrawerItems();
                        UNKNOWN_NAME = DialerActivity.this.res.getString(R.string.unknown);
                        btnToggleKeypad.setText(R.string.keypad_msg);
                    }
                }
            }
        }
    };
    /**
     * Call-log changes re-query at once, while contact changes only mark the caches stale for the
     * next onResume. The call-log observer stays registered from onCreate to onDestroy; the
     * contacts observer only between onResume and onPause.
     */
    private final CallsObserver mCallLogObserver = new CallsObserver();
    private final ContactsObserver mContactsObserver = new ContactsObserver();
    private ToneGenerator mToneGenerator; // ToneGenerator instance for playing DTMF tones
    /**
     * Guards mToneGenerator, which onResume creates and onPause releases while playTone on the
     * main thread and the playDTMF worker thread may be using it.
     */
    private final Object mToneGeneratorLock = new Object();
    private ClipboardManager mClipboard;
    /**
     * True from onCreate until the first onResume finishes; it makes that resume load the default
     * mode instead of only redrawing.
     */
    private boolean mJustCreated;
    /**
     * Per-section no-result flags, set from each query's row count in onQueryComplete.
     * isNoDataFound combines them so that startQuery is skipped while nothing matches, since a
     * longer filter cannot match more rows. resetNoDataFound clears them on delete, mode changes
     * and new numbers.
     */
    private boolean mNoDataFound = false;
    private boolean mNoDataPhonesFound = false;
    private boolean mNoDataCallsFound = false;
    private boolean mNoDataQueryFound = false;
    private boolean mNoDataYandexFound = false;
    private boolean mNoPhoneticNameFound = false;
    /**
     * Set when a FailedT9 deep search has been started, so onQueryComplete starts it at most once
     * until a result breaks the all-empty condition and clears it again.
     */
    private boolean mIsDeepSearchDone = false;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Runs every content query and the missed-call update off the main thread; results come back
     * to onQueryComplete and onUpdateComplete on the main thread.
     */
    private QueryHandler mQueryHandler;

    /**
     * Current T9 word predictions
     */
    private String[] currentT9;
    /**
     * Letters drawn under the keypad digits, or null when keys show digits only. currentT9 holds
     * the letters used for matching; for most languages each entry is the local letters of that
     * key followed by the English ones, so both alphabets match the same key.
     */
    private String[] currentVisibleT9;
    /**
     * Prefs control
     */
    private Prefs mPrefs;

    /**
     * Swipe animations
     */
    private Animation swipe_right_to_left;
    /**
     * Loaded only when mode swiping is enabled; startModeAfterSwipe plays one of them on the list
     * before switching mode, chosen by the swipe direction.
     */
    private Animation swipe_left_to_right;

    /**
     * Extra call-log WHERE clause: a date cutoff from runAfterRestart, or a call-type or
     * unknown-caller filter from the drawer or the filter dialog. Null means the whole log.
     * startQuery wraps it in brackets and ANDs it onto any name or number filter.
     */
    private String mCallLogLimitWhere = null;

    /**
     * List Adapter of Contacts list
     */
    private ContactItemListAdapter mContactsAdapter;
    private ContactItemListAdapter mCallsAdapter;
    private ContactItemListAdapter mQueryAdapter;

    /**
     * List Adapter of Frequently contacts list
     */
    private ContactItemListAdapter mFreqAdapter;

    private ContactItemListAdapter mYandexAdapter;
    /**
     * Present only when phonetic search is on below Honeycomb and null otherwise, which is why
     * clearAdapterCache and cancelAdapterLoading check every adapter for null before using it.
     */
    private ContactItemListAdapter mPhoneticAdapter;
    private ContactItemListAdapter mFavsAdapter;
    private ContactItemListAdapter mPhonesAdapter;

    /**
     * List Adapter that can concatenate multiple lists serially
     */
    private MergeAdapter mAdapter;
    /**
     * Contact items list
     */
    private FixedListView mList;
    /**
     * Dialpad elements
     */
    private View keypadView;
    private View dialPanel;
    private AutoResizeEditText dialText;
    private Button btnToggleKeypad;
    private SwipeListViewTouchListener mSwipeItemTouchListener;
    /**
     * Time when the current swipe started
     */
    private long mWhenSwipeStarted = 0;

    /**
     * When set, the next onResume reloads the default mode instead of keeping the list; onStop
     * sets it when the shown mode is not the default one. mRefreshCacheDataRequired instead makes
     * the next resume empty the adapters' caller-info caches.
     */
    private boolean mRefreshDataRequired;
    private boolean mRefreshCacheDataRequired;

    /**
     * Views and data
     */
    private LinearLayout layoutEmpty;
    /**
     * Action Bar references and control
     */
    private ActionBar mActionBar;
    /**
     * True when the activity was opened with the call-log content type. The next onResume then
     * switches to the call log and, depending on preferences, moves the app to the back or clears
     * the frequent list.
     */
    private boolean isAfterCallIntent;
    /**
     * Asks the next query result, or the next resume, to scroll the list back to its first row; it
     * is cleared once that happens.
     */
    private boolean mScrollToTop;
    /**
     * Position of a row selected by keypad or trackball whose number column is null, or -1.
     * callSmsActionPerformed uses it instead of the dial text and then resets it to -1.
     */
    private int mCurrentListPosition = -1;
    /**
     * verifies if item was clicked
     */
    private boolean mItemClicked;
    private Vibrator vibrator;
    /**
     * Dial text control
     */
    private final StringBuilder curFilter = new StringBuilder();
    /**
     * The three filters grow in step with each key. curFilter gets a GLOB class holding the digit
     * and its letters in both cases, curFilterNumbers only the digit class, and
     * curFilterForMatching the raw digit shown in dialText; for key 5, if currentT9[4] were "JKL",
     * they would gain "[5JKLjkl]", "[5]" and "5". t9BackSpace removes the last bracket group from
     * the first two and the last character from the third.
     */
    private final StringBuilder curFilterNumbers = new StringBuilder();
    private final StringBuilder curFilterForMatching = new StringBuilder();

    /**
     * Per-caller call counts, rebuilt by getDistinctCallLogCursor on every grouped call-log result
     * and read by bindView. Keys are the cached name, else the number, else the unknown label.
     */
    private final HashMap<String, CallsCountInfo> mapCallsCount = new HashMap<String, CallsCountInfo>();
    /**
     * Group chosen in the group picker or through a shortcut; MODE_GROUP limits contacts to its
     * members. A QUERY_TOKEN result clears it together with mGroupData and mCompanyData, so the
     * selection applies to one load.
     */
    private long mGroupId;
    private String mDisplayLangCurrentSelection;
    /**
     * Position of mDisplayLangCurrentSelection in T9Preference.mDisplayLangs, preselected in the
     * language chooser that long-pressing the star key opens.
     */
    private int mDisplayLangCurrentSelectionPos = 0;

    private String mGroupData = null;
    private String mCompanyData = null;

    /**
     * Set by setCurrentT9. Korean makes the name and phone queries use KoreanT9Utils selections;
     * Arabic, also set for Persian, draws the keypad letters at a smaller size.
     */
    private boolean mIsArabic, mIsKorean;

    /**
     * On keypad or trackball selection, copies the row's number into the dial text, skipping the
     * -1 and -2 values stored for calls without a dialable number; a row whose number column is
     * null is remembered in mCurrentListPosition so the dial button can act on it.
     */
    private final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) mList.getAdapter().getItem(position);
            if (cursor != null) {
                try {
                    int currentMode = getMode(position);
                    Editable edt = dialText.getEditableText();

                    edt.clear();
                    if (!cursor.isNull(getNumberColumnIndex(currentMode))) {
                        String phoneNumber = cursor.getString(getNumberColumnIndex(currentMode));
                        if (!"-1".equals(phoneNumber) && !"-2".equals(phoneNumber)) {
                            edt.append(phoneNumber);
                        }
                    } else {
                        mCurrentListPosition = position;
                    }
                } catch (Exception e) {
                    Debug.err("Error in onItemSelected. ", e);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Item swiping is only enabled while the list is idle
            mSwipeItemTouchListener.setEnabled(scrollState == SCROLL_STATE_IDLE);

            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLandscapeOrientation()) {
                /*Collapse keypad if visible and not in landscape orientation*/
                hideDialpad();
            }
        }
    };
    /**
     * Preferences and resources used throughout the activity. res is replaced by a locale-specific
     * Resources object when the CHANGE_LOCALIZATION message runs, so string lookups go through res
     * instead of getResources.
     */
    private SharedPreferences sp;
    private Resources res;
    /**
     * Label for callers with neither name nor number; reloaded from res after a locale change.
     */
    private String UNKNOWN_NAME = "Unknown";
    /**
     * Mode chosen from default_view_mode_pref on the last full resume. Deleting the last digit or
     * long-pressing delete returns the list to this mode.
     */
    private int mModeDefault;
    /**
     * Mode requested through a shortcut intent's shortcutActionMode extra, or -1. onResume loads
     * it and then resets it to -1.
     */
    private int mModeToLoadFromShortcut;
    private int mMode;
    /**
     * Incremented by startQueryAll and reset to 0 in onResume, and passed as the cookie of every
     * query, so onQueryComplete can drop results from older requests. For example, typing 2 then 3
     * quickly starts requests 1 and 2; a late result of request 1 is closed unseen.
     */
    private int mLastRequestId;
    private ContactPhotoLoader mContactPhotoLoader;
    private ContactInfoLoader mContactInfoLoader;
    private RawInfoLoader mRawInfoLoader;

    /**
     * tel: URI from a dial intent or from restored state. While it is set, onResume searches for
     * the number and runAfterRestart keeps the keypad open when the URI has a number; onResume
     * clears it afterwards.
     */
    private Uri mDialUri;

    //This is the object for the menu drawer, which will be used to toggle the menu drawer
    private MenuDrawer mMenuDrawer;
    private ThemeConfig mThemeConfig;
    /**
     * Receives every touch through dispatchTouchEvent and reports flings to SwipeListener, which
     * switches modes or shows and hides the keypad.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(mContext, new SwipeListener());
    /**
     * Contacts accessor used for the contacts sort order and for clearing the frequent list.
     */
    private ContactAbstractAccessor contactAccessor;


    /**
     * Runs after all field initializers, so mGestureDetector already exists here. Long-press detection is
     * switched off on it.
     */
    public DialerActivity() {
        //Modify LongPress strategy
        mGestureDetector.setIsLongpressEnabled(false);
    }



    /**
     * Reloads the call log when it changes
     */
    private final class CallsObserver
            extends ContentObserver {
        public CallsObserver() {
            super(DialerActivity.this.mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any call-log change re-runs only the call-log query, whatever selfChange is, where
            // the list shows calls: the call log or a search.
            super.onChange(selfChange);
            Debug.log(">>> CallsObserver start query" + " >>> selfChange=" + selfChange);
            if (getMode() == MODE_CALL_LOG || !isDigitsEmpty())
                startQuery(MODE_CALL_LOG);
        }
    }

    /**
     * Marks cached contact data as stale when contacts change
     */
    private final class ContactsObserver
            extends ContentObserver {
        public ContactsObserver() {
            super(DialerActivity.this.mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Debug.log(">>> ContactsObserver onChange >>>" + " selfChange=" + selfChange);
            // Only the flag is set here; the next onResume runs clearCacheData, which empties
            // every adapter's caller-info cache so changed names are looked up again.
            mRefreshCacheDataRequired = true;
        }
    }

    /**
     * Counts for one caller in the grouped call log. When only missed calls are counted, status
     * records the state of the newest calls seen so far: CALC_MISSED while they have all been
     * missed, DONT_CALC_MISSED after the first non-missed call, THERE_NO_MISSED when the newest
     * call had a duration.
     */
    static final class CallsCountInfo {
        public static final int THERE_NO_MISSED = -2;
        public static final int DONT_CALC_MISSED = -3;
        public static final int CALC_MISSED = -4;

        public int countIncoming;
        public int countOutgoing;
        public int countMissed;
        public final String number;
        public int status;

        public CallsCountInfo(int incoming, int outgoing, int missed, String phoneNumber) {
            super();
            countIncoming = incoming;
            countOutgoing = outgoing;
            countMissed = missed;
            number = phoneNumber;
        }

        /**
         * @return total count
         */
        public int getCallsCount() {
            // Total of the three counters. bindView shows it in brackets when it is above 1 and
            // missed-only counting is off.
            return countIncoming + countOutgoing + countMissed;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and before any view is inflated, so the
        // theme config is read first.
        mThemeConfig = getThemeConfig();
        setTheme(mThemeConfig.currentTheme.styleId);

        super.onCreate(savedInstanceState);

        // Report Errors
        CrashReportHandler.attach(this);

        mContext = getApplicationContext();
        mPrefs = Prefs.getInstance(mContext);

        Debug.log("onCreate start");

        // Preferences and resources are fetched before any UI setup because initDialerUI, the
        // keypad setup and the locale handler all read them.
        sp = getApp().getSharedPreferences();
        res = getBaseContext().getResources();

        if (mPrefs.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mActionBar = getSupportActionBar();

        if (!mPrefs.isActionbarVisible()) {
            mActionBar.hide();
        } else {
            // With the action bar shown, the home area acts as the drawer toggle, handled as
            // android.R.id.home in onOptionsItemSelected.
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
        }

        mMenuDrawer = MenuDrawer.attach(this); // Type.BEHIND, Position.LEFT, MENU_DRAG_CONTENT (0)
        // The drawer owns the content view, so findViewById can only find the list and keypad
        // after this call.
        mMenuDrawer.setContentView(R.layout.main_list);
        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {

                // The home icon shows while the drawer is open and the up caret while it is
                // closed. Both states refresh the action-bar menu, because onPrepareOptionsMenu
                // hides the add and search items while the drawer is visible, and the closed state
                // restores the mode title.
                switch (newState) {
                    // Drawer closed
                    case MenuDrawer.STATE_CLOSED:
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                        mActionBar.setDisplayShowHomeEnabled(false);
                        setCustomTitle(getMode());

                        if (Constants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                            VersionHelper.refreshActionBarMenu(DialerActivity.this);

                        break;

                    // Drawer open
                    case MenuDrawer.STATE_OPEN:
                        mActionBar.setDisplayHomeAsUpEnabled(false);
                        mActionBar.setDisplayShowHomeEnabled(true);
                        mActionBar.setTitle(R.string.app_name);

                        if (Constants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                            VersionHelper.refreshActionBarMenu(DialerActivity.this);

                        break;
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });

        // Drawer items are looked up in the menu view, which exists only after setContentView
        // above.
        initMenuDrawerItems();

        // Loaders that fill photos, company and job text, and account icons into list rows;
        // onPause pauses them, onResume resumes them and onDestroy stops them.
        mContactInfoLoader = new ContactInfoLoader(mContext);
        mContactPhotoLoader = new ContactPhotoLoader(mContext, mThemeConfig.currentTheme.photoResID);
        mRawInfoLoader = new RawInfoLoader(mContext);
        contactAccessor = ContactAbstractAccessor.getInstance();

        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Stored before the UI is built so that onPrepareOptionsMenu and the locale handler
        // compare against the current preference.
        oldLanguage = sp.getString("application_lang_pref", "System");

        mQueryHandler = new QueryHandler(this);

        // Builds the list, keypad and section adapters; everything below that touches mList,
        // dialText or an adapter depends on this call.
        initDialerUI();
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        // A tel: dial intent fills the dial text and all three filters and sets mDialUri; the
        // call-log content type instead marks an after-call launch.
        isDialIntent(getIntent());

        // First launch shows the first-run screen and stores the flag so it shows only once. For a
        // Russian or Ukrainian device locale or app language it also turns on the MODE_YANDEX
        // keyword search and selects the Russian T9 layout.
        if (sp.getBoolean("is_first_launch_pref", true)) {

            Intent firstRun = new Intent(this, FirstRunActivity.class);
            startActivityForResult(firstRun, REQUEST_CODE_FIRST_LAUNCH);

            sp.edit().putBoolean("is_first_launch_pref", false).commit();

            if ("ru".equalsIgnoreCase(Locale.getDefault().getCountry()) || "ru".equalsIgnoreCase(oldLanguage) ||
                        "ua".equalsIgnoreCase(Locale.getDefault().getCountry()) || "uk".equalsIgnoreCase(oldLanguage)) {

                mPrefs.setYandexSearch(true);
                sp.edit().putBoolean("ya_search_enabled_pref", true).commit();

                mDisplayLangCurrentSelection = "Russian";
                sp.edit().putString("t9_search_def_lang_pref", mDisplayLangCurrentSelection).commit();

                // Finds the chosen language's position in T9Preference.mDisplayLangs for the
                // chooser dialog; the position stays 0 when the name is not in the list.
                for (int i = 0, size = T9Preference.mDisplayLangs.length; i < size; i++) {
                    if (mDisplayLangCurrentSelection.equals(T9Preference.mDisplayLangs[i])) {
                        mDisplayLangCurrentSelectionPos = i;
                        break;
                    }
                }

                // initDialerUI already built the keypad for the previous language, so the T9
                // letters are reloaded and the keypad set up again.
                setCurrentT9();
                setupKeypad();
            }
        } else if (!sp.getString("show_whatsnew_dialog_prefs", "").equals(About.getAppVersion(mContext))) {
            showDialog(DIALOG_WHATS_NEW);
        }

        // Item swipes: a left swipe sends an SMS to the row (isSMS true) and a right swipe calls
        // it. Only the first of the reported positions is used, and the instanceof check skips
        // items that are not cursors.
        mSwipeItemTouchListener = new SwipeListViewTouchListener(mList, new SwipeListViewTouchListener.OnSwipeCallback() {

                    @Override
                    public void onSwipeLeft(ListView listView, int[] reverseSortedPositions) {

                        if (listView.getItemAtPosition(reverseSortedPositions[0]) instanceof Cursor) {

                            int position = reverseSortedPositions[0];
                            Cursor cur = (Cursor) listView.getItemAtPosition(position);

                            callOrSmsContact(cur, position, true, false, false, false, false, false);
                        }
                    }

                    @Override
                    public void onSwipeRight(ListView listView, int[] reverseSortedPositions) {

                        if (listView.getItemAtPosition(reverseSortedPositions[0]) instanceof Cursor) {

                            int position = reverseSortedPositions[0];
                            Cursor cur = (Cursor) listView.getItemAtPosition(position);

                            callOrSmsContact(cur, position, false, false, false, false, false, false);
                        }
                    }
                },
                false, false,
                R.id.swipe_call_frame, R.id.swipe_sms_frame);

        // The swipe listener is built either way because onScrollListener toggles it, but it
        // receives touches only when item swiping is enabled.
        if (mPrefs.isSwipeItem())
            mList.setOnTouchListener(mSwipeItemTouchListener);

        // Swipe animations are loaded only when mode swiping is enabled.
        if (mPrefs.isSwipe()) {
            swipe_right_to_left = AnimationUtils.loadAnimation(this, R.anim.swipe_right_to_left);
            swipe_left_to_right = AnimationUtils.loadAnimation(this, R.anim.swipe_left_to_right);
        }

        // When nosensor_pref is false the orientation ignores the sensor; the default true leaves
        // rotation to the user's setting.
        if (!sp.getBoolean("nosensor_pref", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // Applies the settings shared with onRestart: swipe list, keypad colours, keypad
        // visibility, call-log date limit, contacts mode and locale.
        runAfterRestart();

        // These flags steer the first onResume into loading the default mode, scrolling to the top
        // and clearing caches.
        mJustCreated = true;
        mRefreshCacheDataRequired = true;
        mRefreshDataRequired = true;
        mScrollToTop = true;
        isAfterCallIntent = false;

        // Registered on the application context for the whole life of the activity and removed in
        // onDestroy, whereas contact changes are observed only while resumed.
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.CallLog.CONTENT_URI,
                true, mCallLogObserver);

        // Shortcut extras may choose the first mode to load, or a group or company to show.
        checkShortCutLaunching(getIntent());

        Debug.log("onCreate end");
    }

    /**
     * Looks up the views, applies theme resources and dialpad padding, restores the T9 language,
     * and builds the merged adapter; the order of addAdapter calls is the order the sections
     * appear in the list.
     */
    private void initDialerUI() {

        final View root = findViewById(R.id.root_layout);
        root.setBackgroundResource(mThemeConfig.currentTheme.listBackground);
        root.getBackground().setDither(true);

        mList = (FixedListView) findViewById(R.id.list);
        mList.setOnCreateContextMenuListener(this);
        mList.setOnKeyListener(this);
        mList.setOnItemClickListener(this);
        mList.setOnItemSelectedListener(onItemSelectedListener);
        mList.setSelector(mThemeConfig.currentTheme.listSelectorResID);

        keypadView = findViewById(R.id.keypad);
        keypadView.setBackgroundResource(mThemeConfig.currentTheme.keyboardResID);

        btnToggleKeypad = (Button) findViewById(R.id.btnToggleKeypad);
        btnToggleKeypad.setOnClickListener(this);
        btnToggleKeypad.setBackgroundResource(mThemeConfig.currentTheme.dialbarResID);
        btnToggleKeypad.setTextColor(mThemeConfig.currentTheme.fontColorDigitsKeypad);

        dialPanel = findViewById(R.id.dialPanel);
        dialPanel.setBackgroundResource(mThemeConfig.currentTheme.keyboardResID);

        // Custom dialpad padding applies in portrait only; landscape keeps the layout's own
        // padding.
        if (!isLandscapeOrientation()) {
            // Dialpad paddings
            final int paddingLeft = sp.getInt("pref_dialpad_padding_left_key", 0);
            final int paddingRight = sp.getInt("pref_dialpad_padding_right_key", 0);
            final int paddingBottom = sp.getInt("pref_dialpad_padding_bottom_key", 0);

            // Set paddings
            keypadView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            dialPanel.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // The empty-state panel is inflated once from its stub; onQueryComplete swaps it with the
        // list when nothing matched.
        layoutEmpty = (LinearLayout) ((ViewStub) findViewById(R.id.btnEmpty_stub)).inflate();
        layoutEmpty.findViewById(R.id.btnEmptyCreateAdd).setOnClickListener(this);
        layoutEmpty.findViewById(R.id.btnEmptyYaSearch).setOnClickListener(this);
        layoutEmpty.findViewById(R.id.btnEmptySendSms).setOnClickListener(this);

        dialText = (AutoResizeEditText) findViewById(R.id.dialTxt);
        // DialerKeyListener limits hardware key input to dial characters, and TYPE_NULL stops the
        // soft keyboard from opening for this field, since digits come from the on-screen keypad.
        dialText.setKeyListener(DialerKeyListener.getInstance());
        dialText.setOnClickListener(this);
        dialText.setOnLongClickListener(this);
        dialText.setInputType(InputType.TYPE_NULL);
        dialText.setBackgroundResource(mThemeConfig.currentTheme.dialbarResID);

        final ImageButton t9Delete = (ImageButton) findViewById(R.id.T9Delete);
        t9Delete.setOnClickListener(this);
        t9Delete.setOnLongClickListener(this);
        t9Delete.setBackgroundResource(mThemeConfig.currentTheme.dialdelResID);

        // Restores the saved T9 language, defaulting to the first entry of
        // T9Preference.mDisplayLangs.
        mDisplayLangCurrentSelection = sp.getString("t9_search_def_lang_pref", T9Preference.mDisplayLangs[0]);

        for (int i = 0, size = T9Preference.mDisplayLangs.length; i < size; i++) {
            if (mDisplayLangCurrentSelection.equals(T9Preference.mDisplayLangs[i])) {
                mDisplayLangCurrentSelectionPos = i;
                break;
            }
        }

        // setCurrentT9 must run before setupKeypad, which labels the keys from currentVisibleT9.
        setCurrentT9();
        setupKeypad();

        // One adapter per list section. mContactsAdapter's mode is switched between MODE_NAME and
        // MODE_PHONE later by runAfterRestart, while the others keep the mode given here.
        mContactsAdapter = new ContactItemListAdapter(this, MODE_NAME);
        mPhonesAdapter = new ContactItemListAdapter(this, MODE_PHONE_EXT);
        mCallsAdapter = new ContactItemListAdapter(this, MODE_CALL_LOG);
        mFavsAdapter = new ContactItemListAdapter(this, MODE_STREQUENT);
        mFreqAdapter = new ContactItemListAdapter(this, MODE_FREQUENT);
        mQueryAdapter = new ContactItemListAdapter(this, MODE_QUERY);
        mYandexAdapter = new ContactItemListAdapter(this, MODE_YANDEX);

        mAdapter = new MergeAdapter();
        // Section order in the merged list: with sort-by-times-contacted the contacts come before
        // the calls, otherwise the calls come first; the remaining sections follow in fixed order,
        // with the keyword section last.
        if (mPrefs.isSortByTimesContacted()) {
            mAdapter.addAdapter(mContactsAdapter);
            mAdapter.addAdapter(mCallsAdapter);
        } else {
            mAdapter.addAdapter(mCallsAdapter);
            mAdapter.addAdapter(mContactsAdapter);
        }
        mAdapter.addAdapter(mPhonesAdapter);
        mAdapter.addAdapter(mFavsAdapter);
        mAdapter.addAdapter(mFreqAdapter);
        mAdapter.addAdapter(mQueryAdapter);
        // The phonetic section exists only below Honeycomb; from SDK 11 on, phonetic matches are
        // added to the name and phone queries instead.
        if (mPrefs.isPhoneticSearch() && (Constants.SDK_VERSION < Build.VERSION_CODES.HONEYCOMB)) {
            mPhoneticAdapter = new ContactItemListAdapter(this, MODE_PHONETIC_NAME);
            mAdapter.addAdapter(mPhoneticAdapter);
        }
        mAdapter.addAdapter(mYandexAdapter);

        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(onScrollListener);
        mList.setTextFilterEnabled(true);

        // Wallpaper takes priority over a custom colour. setBackgroundDrawable is used below Jelly
        // Bean and VersionHelper.setBackground from it on.
        if (mPrefs.isWallpaperAsBackground()) {

            final WallpaperManager wallpaperManager =
                    WallpaperManager.getInstance(this);

            if (Constants.SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN)
                root.setBackgroundDrawable(wallpaperManager.getDrawable());
            else VersionHelper.setBackground(root, wallpaperManager.getDrawable());

        } else if (sp.getBoolean("custom_background_pref", false)) {

            // A colour is applied only once one is stored; opaque white (-1) included.
            final int backgroundColor = sp.getInt("background_color_pref", -1);
            if (sp.contains("background_color_pref"))
                root.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Inflates the drawer menu view and sends each item's clicks to onClick. It runs again after a
     * locale change to pick up new labels, registering the same listeners on the new views.
     */
    private void initMenuDrawerItems() {

        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        mMenuDrawer.getMenuContainer().setBackgroundResource(mThemeConfig.currentTheme.menuDrawerBackground);

        final MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
        msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mMenuDrawer.invalidate();
            }
        });

        // Register all the click listeners for the drawer items.
        findViewById(R.id.itemAll).setOnClickListener(this);
        findViewById(R.id.itemIn).setOnClickListener(this);
        findViewById(R.id.itemOut).setOnClickListener(this);
        findViewById(R.id.itemMissed).setOnClickListener(this);
        findViewById(R.id.itemUnknowns).setOnClickListener(this);
        findViewById(R.id.itemFavorites).setOnClickListener(this);
        findViewById(R.id.itemContacts).setOnClickListener(this);
        findViewById(R.id.itemCalls).setOnClickListener(this);
        findViewById(R.id.itemFreqs).setOnClickListener(this);
        findViewById(R.id.itemGroups).setOnClickListener(this);
        findViewById(R.id.itemOrganization).setOnClickListener(this);
        findViewById(R.id.itemSettings).setOnClickListener(this);
    }

    /**
     * Empties each existing adapter's caller-info cache. The null checks cover mPhoneticAdapter,
     * which exists only with phonetic search below SDK 11.
     */
    private void clearAdapterCache() {

        if (mContactsAdapter != null)
            mContactsAdapter.clearCache();
        if (mPhonesAdapter != null)
            mPhonesAdapter.clearCache();
        if (mCallsAdapter != null)
            mCallsAdapter.clearCache();
        if (mFavsAdapter != null)
            mFavsAdapter.clearCache();
        if (mFreqAdapter != null)
            mFreqAdapter.clearCache();
        if (mQueryAdapter != null)
            mQueryAdapter.clearCache();
        if (mYandexAdapter != null)
            mYandexAdapter.clearCache();
        if (mPhoneticAdapter != null)
            mPhoneticAdapter.clearCache();
    }

    /**
     * Resets each section's loading flag, so its isEmpty reports the real state of its cursor
     * again; onResume calls this before deciding what to load.
     */
    private void cancelAdapterLoading() {

        if (mContactsAdapter != null)
            mContactsAdapter.setLoading(false);
        if (mPhonesAdapter != null)
            mPhonesAdapter.setLoading(false);
        if (mCallsAdapter != null)
            mCallsAdapter.setLoading(false);
        if (mFavsAdapter != null)
            mFavsAdapter.setLoading(false);
        if (mFreqAdapter != null)
            mFreqAdapter.setLoading(false);
        if (mQueryAdapter != null)
            mQueryAdapter.setLoading(false);
        if (mYandexAdapter != null)
            mYandexAdapter.setLoading(false);
        if (mPhoneticAdapter != null)
            mPhoneticAdapter.setLoading(false);
    }

    /**
     * Caches are cleared only when ContactsObserver or onCreate marked them stale, and the flag is
     * reset right after.
     */
    private void clearCacheData() {

        if (mRefreshCacheDataRequired) {

            clearAdapterCache();

            mRefreshCacheDataRequired = false;
        }
    }

    /**
     * Applies settings that may have changed while the activity was stopped; onCreate and
     * onRestart both call it.
     */
    private void runAfterRestart() {

        if (mPrefs.isSwipe())
            actualizeSwipeList();

        setupKeypadColors();

        boolean hideKeypadOn = sp.getBoolean("start_app_with_hidden_keypad_pref", false);

        // Keep the dialpad visible when a number to dial was passed in
        if (hideKeypadOn && (mDialUri == null || TextUtils.isEmpty(mDialUri.getSchemeSpecificPart()))) {
            hideDialpad();
        } else {
            showDialpad();
        }

        // default_display_period_pref holds a day count or a non-numeric label. parseInt is used
        // only to test for a number: a non-numeric value throws, and the catch leaves the call log
        // unlimited.
        final String callLogLimit =
                sp.getString("default_display_period_pref", getString(R.string.msg_all));

        try {
            Integer.parseInt(callLogLimit);

            // The cutoff starts at hour 24 of today, which Calendar rolls to the coming midnight,
            // and then goes back the chosen number of days; "7" therefore keeps today and the six
            // days before it. Seconds and milliseconds keep their current values.
            final Calendar cutoff = Calendar.getInstance();
            cutoff.set(Calendar.HOUR_OF_DAY, 24);
            cutoff.set(Calendar.MINUTE, 0);

            if (callLogLimit.equals("3"))
                cutoff.add(Calendar.DAY_OF_YEAR, -3);
            else if (callLogLimit.equals("7"))
                cutoff.add(Calendar.DAY_OF_YEAR, -7);
            else if (callLogLimit.equals("15"))
                cutoff.add(Calendar.DAY_OF_YEAR, -15);
            else if (callLogLimit.equals("30"))
                cutoff.add(Calendar.DAY_OF_YEAR, -30);

            mCallLogLimitWhere = CallLog.Calls.DATE + " >= " + cutoff.getTimeInMillis();

        } catch (NumberFormatException e) {
            mCallLogLimitWhere = null;
        }

        // mContactsAdapter shows either contact rows (MODE_NAME) or one row per phone number
        // (MODE_PHONE); this choice changes the URI, projection and columns that its later queries
        // and bindView use.
        if (mPrefs.isDisplayNameAndPhones()) {
            mContactsAdapter.mAdapterMode = MODE_PHONE;
        } else {
            mContactsAdapter.mAdapterMode = MODE_NAME;
        }

        // The locale is applied through the handler, so it runs after the current lifecycle
        // callback returns.
        mHandler.sendEmptyMessage(CHANGE_LOCALIZATION);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Debug.log("onRestart");

        // When DialerPreference.isRestartRequired is set, it is cleared before restarting so that
        // the restart happens only once.
        if (DialerPreference.isRestartRequired) {
            DialerPreference.isRestartRequired = false;
            restart();
        }

        if (mMenuDrawer.isMenuVisible()) {
            mMenuDrawer.closeMenu();
        }

        // Reloads cached preference values before runAfterRestart reads them.
        mPrefs.init();
        runAfterRestart();
    }

	/**
	 * Parcelable kept in the instance-state bundle: the dial text and the three filters joined
	 * with ";;" in the same format as last_query_pref. writeToParcel and the Parcel constructor
	 * handle the two strings in the same order, which a Parcel requires.
	 */
	static final class SavedState implements Parcelable {
		String digitsToSave;
        String queryToSave;

        public SavedState() {
        }

		@Override
		public int describeContents() {
			return 0;
		}

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(digitsToSave);
            parcel.writeString(queryToSave);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            digitsToSave = in.readString();
            queryToSave = in.readString();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		Debug.log("onResume start");
		
        // Contact changes are observed only while resumed; a change marks the caches stale, and
        // this method clears them on the next resume.
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactsObserver);
		
		// Request ids restart at 0 on every resume.
		mLastRequestId = 0;
		
		mList.clearTextFilter();
		
		// Unless disabled, marks new missed calls as seen; the update's completion then tries to
		// clear the missed-call notification.
		if (!mPrefs.isDontClearMissedCallNotification()) {
			resetNewCallsFlag();
		}
		
		// The tone generator is created on resume and released in onPause. If creation fails it
		// stays null, and playTone and playDTMF then log and play nothing.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					int DIAL_TONE_STREAM_TYPE;

					// Tones use the ring stream by default, or the music stream, and the hardware
					// volume keys are pointed at the same stream. 80 is the tone volume on
					// ToneGenerator's 0 to 100 scale.
					if (sp.getBoolean("volume_adjust_ring_pref",true)) {
						DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_RING ;
					} else {
						DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC ;
					}
					mToneGenerator = new ToneGenerator(
							DIAL_TONE_STREAM_TYPE, 80);
					setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					Debug.warn("Exception caught while creating local tone generator: " + e);
					mToneGenerator = null;
				}
			}
		}
		
		// Loading flags are reset and stale caches cleared before deciding what to load.
		cancelAdapterLoading();
		clearCacheData();
		
		// Coming back after opening an item, with nothing else pending, keeps the current list and
		// only redraws it. The redraw happens only when relative call times are shown, since exact
		// dates do not go out of date.
		if (mItemClicked && !mScrollToTop && !mJustCreated && !isAfterCallIntent && !mRefreshDataRequired) {
			if (! mPrefs.isExactCallLog()) {
				Debug.log(">>> invalidateViews");  
				mList.invalidateViews();
			}
			mItemClicked = false;
			mContactInfoLoader.resume();
			mContactPhotoLoader.resume();
			mRawInfoLoader.resume();
		} else {
			// set mode by default value
			String VIEW_DEFAULT = sp.getString("default_view_mode_pref", "Call Log");
			Debug.log("VIEW_DEFAULT="+VIEW_DEFAULT);
			
			int modeToLoad;
			
			if ("Call Log".equals(VIEW_DEFAULT)) {
				modeToLoad = MODE_CALL_LOG;
			} else if ("Favorites".equals(VIEW_DEFAULT)) {
				modeToLoad = MODE_STARRED;
			} else if ("Frequent".equals(VIEW_DEFAULT)) {
				modeToLoad = MODE_FREQUENT;
			} else {
				modeToLoad = mContactsAdapter.mAdapterMode;
			}
			
			// setMode does nothing while the merged adapter reports loading, leaving mMode
			// unchanged.
			setMode(modeToLoad);
			
			mModeDefault = modeToLoad;
			resetNoDataFound();
			
			// After a call the call log is shown, and preferences may move the app to the back or
			// clear the frequent list.
			if (isAfterCallIntent) { 
				if (mPrefs.isCloseAfterCall()) {
					hideApp();
				}
				// call log mode
				modeToLoad = MODE_CALL_LOG;
				setMode(modeToLoad);
				if (mPrefs.isDelFrequentlyCalled()) {
					Debug.log("isDelFrequentlyCalled");
					runOnUiThread(new Runnable() {
						public void run() {
							deleteFrequentlyList();
						}
					});
				}
			}
			

			// The last query saved in onPause is restored unless this resume is for a dial intent
			// or follows a call. A non-empty restored filter runs a full search and sets
			// modeToLoad to -1 so the single-mode branches below are skipped.
			if (mPrefs.isSaveLastQuery() && !isAfterCallIntent && (mDialUri == null)) {
				try {
					String queryStr = sp.getString("last_query_pref", "");

					initSavedQuery(queryStr);
					if (!TextUtils.isEmpty(curFilterForMatching)) {
						modeToLoad = -1;
						startQueryAll();
					}

				} catch (Exception ex) {
					Debug.err("exception while restoring last query#", ex);
				}
			}
			
			// A mode requested by a shortcut overrides the default.
			if (mModeToLoadFromShortcut > 0) {
				setMode(mModeToLoadFromShortcut);
				modeToLoad = mModeToLoadFromShortcut;
			}
			
			Debug.log(">>> mScrollToTop=" + mScrollToTop + "; mJustCreated=" + mJustCreated + 
					 "; isAfterCallIntent=" + isAfterCallIntent + "; mRefreshDataRequired=" + mRefreshDataRequired + 
					 "; modeToLoad=" + modeToLoad + "; mModeDefault=" + mModeDefault + 
					 "; mModeToLoadFromShortcut=" + mModeToLoadFromShortcut + "; mDialUri=" + mDialUri );
			
			// Branches in priority order: group, company, dial number, fresh load of one mode,
			// clearing a stale search, or only scrolling to the top. A group or company waiting
			// from a picker is not shown when this resume follows a call.
			if (!TextUtils.isEmpty(mGroupData) && !isAfterCallIntent) {
				// start load groups
				Debug.log("final modeToLoad = MODE_GROUP");
				startSingleMode(MODE_GROUP);
			} else if (!TextUtils.isEmpty(mCompanyData) && !isAfterCallIntent) {
				// start load companies
				Debug.log("final modeToLoad = MODE_COMPANY");
				startSingleMode(MODE_COMPANY);
			} else if (mDialUri != null) {
				Debug.log("startQueryAll");
				startQueryAll();
			} else if (modeToLoad > 0 && (mJustCreated || mRefreshDataRequired || mModeToLoadFromShortcut > 0)) {
				Debug.log("final modeToLoad = " + modeToLoad);
				startSingleMode(modeToLoad);
			} else if (modeToLoad > 0 && mScrollToTop && !isDigitsEmpty()) {
				Debug.log("dialText.getText().clear(); modeToLoad = " + modeToLoad);
				dialText.getText().clear();
				resetFilter();
				startSingleMode(modeToLoad);
			} else if (mScrollToTop && isDigitsEmpty()) {
				Debug.log(">>> Scroll to Top");
				// Posted so the scroll runs after the list has laid out its rows.
				mList.post( new Runnable() {
					public void run() {
						mList.setSelectionFromTop(0, 0);
					}
				});
				mScrollToTop = false;
				if (! mPrefs.isExactCallLog()) {
					mList.invalidateViews();
				}
			}
			
			// Dropping the observer reference lets the next call-log bindView register the
			// pre-draw listener again, which schedules startRequestProcessing 500 ms after the
			// first draw.
			mCallsAdapter.mViewTreeObserver = null;
			
			mDialUri = null;
			
			mContactInfoLoader.resume();
			mContactPhotoLoader.resume();
			mRawInfoLoader.resume();
			
			// One-shot flags are cleared, so a later resume with nothing new takes the light path
			// above.
			isAfterCallIntent = false;
			mJustCreated = false;
			
			mRefreshDataRequired = false;
			
			mModeToLoadFromShortcut = -1;
			
			Debug.log("onResume end");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Debug.log("onPause");
		
		getApplicationContext().getContentResolver().unregisterContentObserver(mContactsObserver);

		// Stops the caller-info lookups while the activity is paused.
		mAdapter.stopRequestProcessing();
		
		mContactInfoLoader.pause();
		mContactPhotoLoader.pause();
		mRawInfoLoader.pause();
		
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		
		// Saves the three filters joined by ";;" for initSavedQuery; after keys 2 and 3 the value
		// starts with "23;;[2][3];;" followed by the two letter groups of curFilter.
		if (mPrefs.isSaveLastQuery()) {
			String queryToSave =   		curFilterForMatching.toString() + ";;" +
	 		curFilterNumbers.toString() + ";;" +
	 		curFilter.toString();
			
			sp.edit().putString("last_query_pref",queryToSave).commit();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.log("onStop");
		
		// Decides what the next onResume does. After an item click the list is kept as it is.
		// Otherwise the list scrolls to the top, and it is reloaded unless the default mode is
		// both the current mode and the mode of the first section in the merged list.
		if (mItemClicked) {
			mScrollToTop = false;
			mRefreshDataRequired = false;
		} else {
			mScrollToTop = true;
			
			if (! (mMode == mModeDefault && getMode(0) == mModeDefault)) {
				mRefreshDataRequired = true;
			}
		}
		
		// search mode
		if (getMode() == MODE_QUERY) {
			// Dismisses the system search UI if it was left open in query mode.
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchManager.stopSearch();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug.log("onDestroy");
		
        getApplicationContext().getContentResolver().unregisterContentObserver(mCallLogObserver);
		getApplicationContext().getContentResolver().unregisterContentObserver(mContactsObserver);
		
		// The dial button was registered for a context menu in setupDialbarButtons.
		unregisterForContextMenu(findViewById(R.id.btnDial));
		
		// Clears all sections before the photo and info loaders are stopped.
		clearAllAdapters();
		
		mContactInfoLoader.stop();
		mContactPhotoLoader.stop();
		mRawInfoLoader.stop();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		Debug.log("onNewIntent. type=" + newIntent.getType() 
				+ "; action=" + newIntent.getAction() 
				+ "; data=" + newIntent.getData());
		
		// Reuses the running instance: a dial URI fills the filters, a call-log intent requests a
		// scroll to the top, and shortcut extras are read again; onResume then acts on them.
		isDialIntent(newIntent);
		
		// This only raises a scroll request; it never clears one that is already pending.
		if (!mScrollToTop) {
			mScrollToTop = "vnd.android.cursor.dir/calls"
					.equals(newIntent.getType());
		}
		
		checkShortCutLaunching(newIntent);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open or opening drawer first. As task root it hides the keypad when that
		// preference is set and the keypad is visible, or else moves the task to the back instead
		// of finishing, so the activity and its lists stay alive.
		int drawerState = mMenuDrawer.getDrawerState();
		
		if ((drawerState == MenuDrawer.STATE_OPEN) || (drawerState == MenuDrawer.STATE_OPENING)) {
			mMenuDrawer.closeMenu();
		} else {			
			if (isTaskRoot()) {
				if (mPrefs.isBackBtnHidesT9() &&
					(keypadView.getVisibility() == View.VISIBLE)) {
					hideDialpad();
				} else {					
					moveTaskToBack(false);
				}
			} else {
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Moves to the back only when this activity is the task root; otherwise it does nothing.
	 */
	private void hideApp() {
		if (isTaskRoot()) {
			moveTaskToBack(false);
		}
    }
	
	/**
	 * Reads shortcut extras. shortcutActionMode picks the first mode, with MODE_NAME turned into
	 * MODE_PHONE when phones are listed. ORG_NAME with a MODE_NAME extra of 20 (the default)
	 * selects a group by ORG_ID, and 10 selects a company by name.
	 */
	private void checkShortCutLaunching(Intent intent) {
		mModeToLoadFromShortcut = intent.getIntExtra("shortcutActionMode", -1);
		
		if (mModeToLoadFromShortcut == MODE_NAME && mPrefs.isDisplayNameAndPhones()) {
			mModeToLoadFromShortcut = MODE_PHONE;
		}
		
		String orgName = intent.getStringExtra("ORG_NAME");
		
		if (!TextUtils.isEmpty(orgName)) {
			int shortcutMode = intent.getIntExtra("MODE_NAME", 20);
			
			if (shortcutMode == 20) {
				mGroupData = orgName;
				mGroupId = intent.getLongExtra("ORG_ID", 0);
			} else if (shortcutMode == 10) {
				mCompanyData = orgName;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		// 1: about box, 2: call log filter, 3: edit number before call
		if (DIALOG_WHATS_NEW == id) {

			// Showing what's new also broadcasts the current status-bar shortcut preference, so
			// that setting is sent out again.
			String status=sp.getString("status_bar_shortcut_integration_pref",
					"Do not add");
			Intent intentUpdateStatusBar =
					new Intent("kz.lanlerix.DialerOne.ACTION_UPDATE_STATUS_BAR");
			intentUpdateStatusBar.putExtra("EXTRA_UPDATE_STATUS_BAR",
					status);
			sendBroadcast(intentUpdateStatusBar);
			
			result = About.whats_new(this, mThemeConfig);
		} else if (DIALOG_FILTER_CALLS == id) {
			// Item order must match the which values handled below: 0 incoming, 1 outgoing, 2
			// missed, 3 unknown, 4 all.
			String [] filters = { 
					getString(R.string.type_call_incoming), 
					getString(R.string.type_call_outgoing),
					getString(R.string.type_call_missed), 
					getString(R.string.type_call_unknown),
					getString(R.string.type_call_all)
					};
			
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.filter_call_dialog)
					.setItems(filters, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								mCallLogLimitWhere = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
								break;
							case 1:
								mCallLogLimitWhere = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
								break;
							case 2:
								mCallLogLimitWhere = Calls.TYPE + "=" + Calls.MISSED_TYPE;
								break;
							case 3:
								// Unknown callers are numbers stored as -1 or -2, or calls with no
								// cached name.
								mCallLogLimitWhere = Calls.NUMBER + "=-1 OR " + Calls.NUMBER
									+ "=-2 OR " + Calls.CACHED_NAME + " is null";
								break;
							case 4:
								mCallLogLimitWhere = null;
								break;
							default:
								break;
							}
							// reload the call log
							startSingleMode(MODE_CALL_LOG);
						}
					})
					.create();
		} else if (DIALOG_EDIT_NUMBER == id) {
			// The fixed id 3 lets onPrepareDialog find this field again each time the cached
			// dialog is shown.
			final EditText textEntryView = new EditText(this);
			textEntryView.setId(3);
			textEntryView.setInputType(InputType.TYPE_CLASS_PHONE);
			
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_edt_before_call)
					.setView(textEntryView)
					.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (imm != null && imm.isActive(textEntryView)) {
								imm.hideSoftInputFromWindow(textEntryView.getApplicationWindowToken(), 0);
							}
							// The edited number replaces the search and runs a full query.
							setNewNumberAndRefresh(textEntryView.getText());
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (imm != null && imm.isActive(textEntryView)) {
								imm.hideSoftInputFromWindow(textEntryView.getApplicationWindowToken(), 0);
							}
							dialog.dismiss();
						}
					}).create();
					result = dialog;
			
			// Forces the soft keyboard visible once the number field is focused.
			textEntryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		} else {
			result = super.onCreateDialog(id);
		}
		
		return result;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialogs are created once and reused, so the edit field is refilled with the current dial
		// text on every show.
		if (DIALOG_EDIT_NUMBER == id) {
			final EditText textEntryView = (EditText) dialog.findViewById(3);
			textEntryView.getEditableText().clear();
			textEntryView.getEditableText().append(dialText.getText());
		}
	}
	
	private void restart() {
		getApp().restartApp(this);
	}
	
	/**
	 * Splits a saved "matching;;numbers;;pattern" string into the three filters and shows the
	 * matching digits. For "23;;[2][3];;P" it sets curFilterForMatching 23, curFilterNumbers
	 * [2][3] and curFilter P. The second search starts after the first separator, so any field may
	 * be empty. A non-empty string without ";;" makes substring throw; onResume catches that.
	 */
	private void initSavedQuery(String queryStr) {
		if (!TextUtils.isEmpty(queryStr)) {
			String curFilterForMatchingS = queryStr.substring(0,queryStr.indexOf(";;"));
			int lengthFirst= curFilterForMatchingS.length()+2;
			String curFilterNumbersS =
				queryStr.substring(lengthFirst,queryStr.indexOf(";;",lengthFirst));
			int lengthSecond = lengthFirst + curFilterNumbersS.length()+2;
			
			String curFilterS = queryStr.substring(lengthSecond,queryStr.length());
			
			curFilterForMatching.setLength(0);
			curFilterForMatching.append(curFilterForMatchingS);
			curFilterNumbers.setLength(0);
			curFilterNumbers.append(curFilterNumbersS);
			curFilter.setLength(0);
			curFilter.append(curFilterS);
			
			dialText.setText(curFilterForMatchingS);
		}
	}

	private void resetFilter() {
		curFilter.setLength(0);
		curFilterNumbers.setLength(0);
		curFilterForMatching.setLength(0);
	}
	
	private void clearAllAdapters() {
		mAdapter.clearAllAdapters();
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Hides any soft keyboard each time the window regains focus, since digits come from the
		// on-screen keypad.
		if (hasFocus && dialText != null) {
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(dialText.getWindowToken(), 0);
			} catch (Exception ex) {
				Debug.err("Exception in onWindowFocusChanged.", ex);
			}
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        // Saves the dial text and the filters so a recreated activity restores the search;
        // onRestoreInstanceState turns the digits into mDialUri so onResume searches for them.
        super.onSaveInstanceState(icicle);
        
        SavedState state = new SavedState();
        state.digitsToSave = dialText.getText().toString();
        state.queryToSave =
    		curFilterForMatching.toString() + ";;" +
    		curFilterNumbers.toString() + ";;" +
    		curFilter.toString();
        
        icicle.putParcelable(SAVED_STATE, state);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        SavedState state = (SavedState) icicle.getParcelable(SAVED_STATE);

        if (state != null && !TextUtils.isEmpty(state.digitsToSave)) {
            dialText.getEditableText().append(state.digitsToSave);
            // Builds a tel URI with an empty scheme-specific part and the digits as fragment.
            // onResume only checks it for null to run startQueryAll, and runAfterRestart sees an
            // empty number, so the keypad may stay hidden.
            mDialUri = Uri.fromParts("tel", "", state.digitsToSave);
            
            initSavedQuery(state.queryToSave);
        }
    }
    
	/**
	 * Second way to clear the missed-call notification: finds an activity that views the call-log
	 * type and whose package name starts with one of the listed prefixes, launches it, waits one
	 * second on the current thread, then restarts this app. Without such an activity nothing
	 * happens.
	 */
	private void cancelMissedCallNotification() {
		boolean isNeedRestart = false;
		
        Intent filterPhoneIntent = new Intent(Intent.ACTION_VIEW);
        filterPhoneIntent.addCategory("android.intent.category.BROWSABLE");
        filterPhoneIntent.setType("vnd.android.cursor.dir/calls");
        
        List<ResolveInfo> rList = getPackageManager().queryIntentActivities(filterPhoneIntent, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);

        if (rList != null) {
        	int N = rList.size();
        	
        	if (N > 0) {
        		for (int i = 0; i < N; i++) {
        			ResolveInfo ri = rList.get(i);
        						
        			String packageName = ri.activityInfo.packageName;
        			
        			// only the stock call log activities of known vendors
        			if (packageName.startsWith("com.android.") || 
        				packageName.startsWith("com.sec.android.") || 
        				packageName.startsWith("com.motorola.") || 
        				packageName.startsWith("com.sonyericsson.") || 
        				packageName.startsWith("com.sony")) {
                        filterPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | 
                        							Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						filterPhoneIntent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
						startActivity(filterPhoneIntent);
						isNeedRestart = true;
						break;
        			}
        		}
        	}
        }
		
		if (isNeedRestart) {
			try {
				Thread.currentThread();
				Thread.sleep(1000);
				restart();
			} catch (Exception ex) {
				Debug.err("Error while restart app after clear missed call notification.", ex);
			}
		}
	}
	
	private void resetNewCallsFlag() {
		// Starts an asynchronous update that sets NEW to 0 on missed calls still marked new;
		// onUpdateComplete acts only when some rows changed.
		ContentValues values = new ContentValues(1);
		values.put(Calls.NEW, "0");
		try {
			mQueryHandler.startUpdate(UPDATE_TOKEN, null, Calls.CONTENT_URI, values,
					Calls.TYPE + "=" + Calls.MISSED_TYPE + " AND " + Calls.NEW + "=1", null);
		} catch (Exception e) {
			Debug.warn("Exception while updating call log info", e);
		}
	}
	
	private void isDialIntent(Intent intent) {
		// Handles VIEW and DIAL intents. A tel: URI shows the formatted number in dialText while
		// all three filters get the raw scheme-specific part, so the search uses the number as it
		// arrived. The call-log content type instead marks an after-call launch and a scroll to
		// the top.
		final String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_DIAL.equals(action)) {
			Uri data = intent.getData();
			if (data != null && "tel".equals(data.getScheme())) {
				String phoneNumber = data.getSchemeSpecificPart();
				
				setFormattedDigits(phoneNumber);
				resetFilter();

				curFilter.append(phoneNumber);
				curFilterForMatching.append(phoneNumber);
				curFilterNumbers.append(phoneNumber);
				
				mDialUri = data;
			} else if ("vnd.android.cursor.dir/calls".equals(intent
					.getType())) {
				isAfterCallIntent = true;
				mScrollToTop = true;
			}
		}
	}
	
	private void setFormattedDigits(String data) {
        // strip the non-dialable numbers out of the data string.
        String dialString = PhoneNumberUtils.extractNetworkPortion(data);
        if (!TextUtils.isEmpty(dialString)) {
        	dialString = PhoneNumberUtils.formatNumber(dialString);
        	
        	if (!TextUtils.isEmpty(dialString)) {
			    Editable digits = dialText.getText();
		        digits.replace(0, digits.length(), dialString);
        	}
        }
	}	

  @Override
  public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
    // Ignored while any section loads. With call-by-click, a successful call or SMS ends the
    // handling. Otherwise call-log rows open the contact (when configured and known) or the call
    // details, MODE_YANDEX rows open the keyword search, and other rows with an id open the
    // contact by lookup URI.
    if (!mAdapter.isLoading()) {
      if (position == -1) {
        Debug.log("Position not in list bounds");
      } else if (System.currentTimeMillis() - mWhenSwipeStarted >= 500L) {
        // clicks right after a swipe started are ignored
        mItemClicked = true;
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (mPrefs.isCallByClick()) {
          final boolean isCalled = callOrSmsContact(cursor, position, false, false, false, false, false, false);
          if (isCalled) {
            return;
          }
        }
        final int adapterMode = getMode(position);
        if (adapterMode == MODE_CALL_LOG) {
          try {
            final String phoneNumber = cursor.getString(CALLER_NUMBER_COLUMN_INDEX);
            final String contactName = cursor.getString(CALLER_NAME_COLUMN_INDEX);
            if (mPrefs.isOpenContact()) {
              // Looks the number up in contacts; a result of 0 or less means no match, and the
              // call details open instead.
              final long personId = ContactsUtils.getPersonIdByPhoneNumber(getContentResolver(), phoneNumber);
              if (personId > 0L) {
                try {
                  final Intent intentContact = new Intent("android.intent.action.VIEW",
                      ContentUris.withAppendedId(Contacts.CONTENT_URI, personId));
                  startActivity(intentContact);
                  return;
                } catch (ActivityNotFoundException anfe) {
                  Debug.err("Error in onListItemClick", anfe);
                  return;
                }
              }
            }
            final Intent intentCalls = new Intent(mContext, CallDetailActivity.class);
            // The row id is the call-log _id. For grouped rows it is the id of the newest call
            // from that caller, because the grouped cursor keeps the first row it meets and the
            // log is sorted newest first.
            intentCalls.setData(ContentUris.withAppendedId(Calls.CONTENT_URI, id));
            intentCalls.putExtra("contactName", contactName);
            intentCalls.putExtra("contactNumber", phoneNumber);
            startActivity(intentCalls);
          } catch (CursorIndexOutOfBoundsException ciofe) {
            Debug.err("Error in onListItemClick", ciofe);
          }
        } else if (adapterMode == MODE_YANDEX) {
          launchYandexSearch(cursor);
        } else if (id != -1L) {
          try {
            final Uri uri = getSelectedUri(position);
            final Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
          } catch (Exception ex) {
            Debug.err("Error in onListItemClick. ", ex);
          }
        }
      }
    }
  }
  
  /**
   * Content URI per mode. MODE_GROUP and MODE_COMPANY fall to the default here, but startQuery
   * replaces their URI with that of the name or phone mode.
   */
  private Uri getUriToQuery(final int mode) {
    final Uri uri;
    switch (mode) {
      case MODE_NAME:
      case MODE_STARRED:
      case MODE_FREQUENT:
      case MODE_QUERY:
        uri = Contacts.CONTENT_URI;
        break;
        
      // The strequent URI returns starred contacts followed by frequently contacted ones, which is
      // why changeCursor looks for the first unstarred row to place the frequent separator.
      case MODE_STREQUENT:
        uri = Contacts.CONTENT_STREQUENT_URI;
        break;

      case MODE_PHONE:
      case MODE_PHONE_EXT:
        uri = Phone.CONTENT_URI;
        break;

      case MODE_CALL_LOG:
        uri = Calls.CONTENT_URI;
        break;

      case MODE_YANDEX:
        uri = YaWordsDatabaseHelper.CONTENT_URI;
        break;

      case MODE_PHONETIC_NAME:
        uri = ContactsContract.Data.CONTENT_URI;
        break;

      default:
        uri = Contacts.CONTENT_URI;
        break;
    }
    return uri;
  }

  /**
   * Projection per mode. It has to agree with getUriToQuery and with the column-index getters,
   * because rows are read by column position.
   */
  private String[] getProjectionForQuery( final int mode ) {
    final String[] projection;
    switch (mode) {
      case MODE_NAME:
      case MODE_STARRED:
      case MODE_FREQUENT:
      case MODE_STREQUENT:
      case MODE_QUERY:
        projection = CONTACTS_SUMMARY_PROJECTION;
        break;
      case MODE_PHONE:
      case MODE_PHONE_EXT:
        projection = PHONES_PROJECTION;
        break;

      case MODE_CALL_LOG:
        projection = CALL_LOG_PROJECTION;
        break;

      case MODE_YANDEX:
        projection = YA_KEYWORDS_PROJECTION;
        break;

      case MODE_PHONETIC_NAME:
        projection = PHONETIC_PROJECTION;
        break;

      default:
        projection = CONTACTS_SUMMARY_PROJECTION;
        break;
    }
    return projection;
  }

  /**
   * Call log newest first, keywords by rating then word, phonetic rows by localized display name.
   * Contact modes use the accessor's name order, with times_contacted DESC in front only while
   * digits are typed and that sort preference is on.
   */
  private String getSortOrder(final int mode) {
    final String sortOrder;
    switch (mode) {
      case MODE_CALL_LOG:
        sortOrder = Calls.DEFAULT_SORT_ORDER;  // date + " DESC"
        break;
      case MODE_YANDEX:
        sortOrder = "rating DESC, word ASC";
        break;
      case MODE_PHONETIC_NAME:
        sortOrder = ContactsContract.Data.DATA1 + " COLLATE LOCALIZED ASC";
        break;
      default:
        final String contactsOrder = contactAccessor.getSortOrder(mPrefs.isSortOrderAlternative());
        sortOrder = (mPrefs.isSortByTimesContacted() && (curFilterNumbers.length() > 0) ? "times_contacted DESC," : "") + contactsOrder;
        break;
    }
    return sortOrder;
  }

  /**
   * Collapses the call log to one row per caller while counting each caller's calls into
   * mapCallsCount. The input is newest first, so the row kept for a caller is its latest call.
   * Each call is checked against every kept row, so the work grows with the number of calls times
   * the number of distinct callers.
   */
  private Cursor getDistinctCallLogCursor(final Cursor cursor) {
    mapCallsCount.clear(); // clear calls count list map

    final MatrixCursor matrixCursor = new MatrixCursor(CALL_LOG_PROJECTION);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          final String NUMBER = cursor.getString(CALLER_NUMBER_COLUMN_INDEX);
          final String CACHED_NAME = cursor.getString(CALLER_NAME_COLUMN_INDEX);
          final int TYPE = cursor.getInt(CALLER_CALL_TYPE_COLUMN_INDEX);
          final long DURATION = cursor.getLong(CALLER_DURATION_COLUMN_INDEX);

          final String sKey;
          // Count key: the cached name unless it is empty or -1, then the number unless it is
          // empty or -1, then the unknown label; so calls from two numbers of the same contact
          // share one count.
          if (!TextUtils.isEmpty(CACHED_NAME) && !"-1".equals(CACHED_NAME)) {
            sKey = CACHED_NAME;
          } else {
            if (!TextUtils.isEmpty(NUMBER) && !"-1".equals(NUMBER)) {
              sKey = NUMBER;
            } else {
              sKey = UNKNOWN_NAME;
            }
          }
          addCallCount(sKey, DURATION, TYPE);

          // keep only one row per name (or per number when there is no name)
          boolean isExists = false;
          // Calls without a cached name match any kept row with the same number; named calls match
          // only by name.
          if (matrixCursor.moveToFirst()) {
            do {
              if (TextUtils.isEmpty(CACHED_NAME)) {
                if (NUMBER != null && NUMBER.equals(matrixCursor.getString(CALLER_NUMBER_COLUMN_INDEX))) { isExists = true; break; }
              } else {
                if (CACHED_NAME != null && CACHED_NAME.equals(matrixCursor.getString(CALLER_NAME_COLUMN_INDEX))) { isExists = true; break; }
              }
            } while (matrixCursor.moveToNext());
          }

          if (!isExists) {
            final long _ID = cursor.getLong(CALLER_ID_COLUMN_INDEX);
            final long DATE = cursor.getLong(CALLER_DATE_COLUMN_INDEX);

            // Null type and label become empty strings so the MatrixCursor never holds null there.
            // MatrixCursor.getInt on an empty string throws NumberFormatException, which bindView
            // catches when it reads the type.
            final String CACHED_NUMBER_TYPE = cursor.isNull(CALLER_NUMBERTYPE_COLUMN_INDEX) ? "" : cursor.getString(CALLER_NUMBERTYPE_COLUMN_INDEX);
            final String numberLabel = cursor.isNull(CALLER_NUMBERLABEL_COLUMN_INDEX) ? "" : cursor.getString(CALLER_NUMBERLABEL_COLUMN_INDEX);

            final String[] row = new String[] {
                String.valueOf(_ID),
                NUMBER,
                String.valueOf(DATE),
                String.valueOf(DURATION),
                String.valueOf(TYPE),
                CACHED_NAME,
                CACHED_NUMBER_TYPE,
                numberLabel
            };
            matrixCursor.addRow(row);
          }
        } while (cursor.moveToNext());
      }
    }
    return matrixCursor;
  }

  /**
   * Updates one caller's counters for one call; null keys are ignored. With missed-only counting
   * it counts the run of missed calls starting at the newest, so missed, missed, answered, missed
   * gives 2. Otherwise every call is counted by type, and any type other than incoming or outgoing
   * counts as missed.
   */
  private void addCallCount(final String key, final long duration, final int callsType) {
    if (key != null) {
      if (mPrefs.isShowOnlyMissedCount()) {
        if (mapCallsCount.containsKey(key)) {
          CallsCountInfo cci = mapCallsCount.get(key);
          if (cci == null) {
            cci = new CallsCountInfo(0, 0, 0, key);
          }
          if (Calls.MISSED_TYPE != callsType) {
            if (cci.status == CallsCountInfo.CALC_MISSED) { cci.status = CallsCountInfo.DONT_CALC_MISSED; }
          } else {
            if (cci.status == CallsCountInfo.CALC_MISSED) { cci.countMissed++; }
          }
        } else {
          CallsCountInfo cci = new CallsCountInfo(0, 0, 0, key);
          if (Calls.MISSED_TYPE == callsType) {
            cci.countMissed = 1;
            cci.status = CallsCountInfo.CALC_MISSED;
          } else {
            // A newest non-missed call with a duration marks THERE_NO_MISSED; one with zero
            // duration leaves status at 0. Either way later missed calls are not counted, because
            // counting needs CALC_MISSED.
            if (duration > 0) { cci.status = CallsCountInfo.THERE_NO_MISSED; }
          }
          mapCallsCount.put(key, cci);
        }
      } else {
        CallsCountInfo cci;
        if (mapCallsCount.containsKey(key)) {
          cci = mapCallsCount.get(key);
          if (cci == null) {
            cci = new CallsCountInfo(0, 0, 0, key);
          }
          if (Calls.INCOMING_TYPE == callsType) {
            cci.countIncoming++;
          } else if (Calls.OUTGOING_TYPE == callsType) {
            cci.countOutgoing++;
          } else {
            cci.countMissed++;
          }
        } else {
          cci = new CallsCountInfo(0, 0, 0, key);
          if (Calls.INCOMING_TYPE == callsType) {
            cci.countIncoming = 1;
          } else if (Calls.OUTGOING_TYPE == callsType) {
            cci.countOutgoing = 1;
          } else {
            cci.countMissed = 1;
          }
        }
        mapCallsCount.put(key, cci);
      }
    }
  }

  /**
   * The deep search across notes, companies, nicknames, addresses and emails runs on every key
   * press only with the "Always" setting; with "FailedT9", onQueryComplete starts it instead.
   */
  private void startDeepSearch() {
    if ("Always".equals(mPrefs.getInclusiveSearch())) {
      startQuery(MODE_QUERY);
    }
  }

  /**
   * Re-queries only the current mode, keeping the request id.
   */
  void startQuery() {
    startQuery(mMode);
  }

  /**
   * Starts every section for the current filter under a new request id, so results of earlier key
   * presses are dropped. Calls are searched only when enabled, otherwise their old cursor is
   * removed. Names or phones go to the contacts section, and the phone-number section joins once
   * more than 3 digits are typed; keyword search needs at least 3.
   */
  void startQueryAll() {
    Debug.log("startQueryAll");
    mLastRequestId++;
    mScrollToTop = true;
    if (mPrefs.isSearchInCalls()) {
      startQuery(MODE_CALL_LOG);
    } else if (mCallsAdapter.getCursor() != null) {
      mCallsAdapter.changeCursor(null);
    }
    if (mPrefs.isDisplayNameAndPhones()) {
      startQuery(MODE_PHONE);
    } else {
      startQuery(MODE_NAME);
      if (curFilterForMatching.length() > 3) {
        startQuery(MODE_PHONE_EXT);
      }
    }
    startDeepSearch();
    if (mPrefs.isYandexSearch() && curFilterForMatching.length() >= 3) {
      startQuery(MODE_YANDEX);
    }
    if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION < 11) {
      startQuery(MODE_PHONETIC_NAME);
    }
  }

    /**
     * Builds selection, arguments, URI and order for one section and starts it under the current
     * request id, cancelling that section's pending query first. It is skipped when every section
     * last came back empty, since a longer filter only narrows the GLOB match, or when the pattern
     * is longer than 16500 characters.
     */
    private void startQuery(int modeToLoad) {
        Debug.log("startQuery start; modeToLoad=" + modeToLoad + "; mLastRequestId=" + mLastRequestId);
        Debug.log("curFilter=" + curFilter);

        // Prevent unnecessary query data loading
        if (isNoDataFound()) return;

        if (curFilter.length() > 16500)
            return;

        String[] projection = getProjectionForQuery(modeToLoad);
        Uri uri = getUriToQuery(modeToLoad);
        String order = getSortOrder(modeToLoad);

        switch (modeToLoad) {
            case MODE_NAME: {
                mQueryHandler.cancelOperation(QUERY_TOKEN);
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(getContactSelection(modeToLoad));
                String[] filterArgs = null;

                if (mIsKorean) {
                    strWhere.append(KoreanT9Utils.addKoreanWhere(" AND ", curFilterForMatching));
                } else if (!TextUtils.isEmpty(curFilter)) {
                    // Apostrophes and double quotes are removed from the name before the GLOB, so
                    // names containing them still match the typed letters; T9Utils.getNameSqlArgs
                    // supplies the two patterns.
                    strWhere.append(" AND ").append("(REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)");
                    filterArgs = T9Utils.getNameSqlArgs(curFilter.toString());

                    // From SDK 11, phonetic names are searched here instead of in a separate
                    // section; Utils.combine appends their two arguments after the name ones, in
                    // the order of the placeholders.
                    if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION >= 11) {
                        strWhere.append(" OR ")
                                .append("(phonetic_name GLOB ? OR phonetic_name GLOB ?)");
                        filterArgs = Utils.combine(filterArgs, T9Utils.getPhoneticNameSqlArgsSDK11(curFilter.toString()));
                    }
                }
                mQueryHandler.startQuery(QUERY_TOKEN, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                break;
            }
            case MODE_PHONE_EXT: {
                mQueryHandler.cancelOperation(QUERY_PHONES_TOKEN);
                mPhonesAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(getContactSelection(modeToLoad));
                String[] filterArgs;
                if (mIsKorean) {
                    // Digits in data1 are compared after removing hyphens, brackets, spaces and
                    // dots, so "(555) 123-45" becomes 55512345, which "*[5][5][5]*" matches.
                    strWhere.append(" AND ").append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)")
                            .append(KoreanT9Utils.addKoreanWhere(" OR ", curFilterForMatching));

                    filterArgs = new String[]{"*" + curFilterNumbers + "*"};
                } else {
                    strWhere.append(" AND ").append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)");

                    filterArgs = new String[]{"*" + curFilterNumbers + "*"};
                }

                mQueryHandler.startQuery(QUERY_PHONES_TOKEN, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                break;
            }
            // With search by name on, only names are matched; otherwise the cleaned number or the
            // name may match, with three arguments in the order of the three placeholders.
            case MODE_PHONE: {
                mQueryHandler.cancelOperation(QUERY_TOKEN);
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(getContactSelection(modeToLoad));
                String[] filterArgs = null;
                if (mIsKorean) {
                    if (mPrefs.isSearchByNameOn()) {
                        strWhere.append(KoreanT9Utils.addKoreanWhere(" AND ", curFilterForMatching));
                    } else {
                        strWhere.append(" AND ")
                                .append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)")
                                .append(KoreanT9Utils.addKoreanWhere(" OR ", curFilterForMatching));

                        filterArgs = new String[]{"*" + curFilterNumbers + "*"};
                    }
                } else {
                    if (mPrefs.isSearchByNameOn()) {
                        strWhere.append(" AND ").append("(REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)");

                        // The two patterns match names that start with the typed letters or that
                        // have a word starting with them after a space; for pattern P, "Paul" and
                        // "Ann Page" both match.
                        filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*"};
                    } else {
                        strWhere.append(" AND ")
                                .append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)")
                                .append(" OR ")
                                .append("(REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)");

                        filterArgs = new String[]{"*" + curFilterNumbers + "*", curFilter + "*", "*[ ]" + curFilter + "*"};
                    }

                    if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION >= 11) {
                        strWhere.append(" OR ").append("(phonetic_name GLOB ? OR phonetic_name GLOB ?)");
                        filterArgs = Utils.combine(filterArgs, T9Utils.getPhoneticNameSqlArgsSDK11(curFilter.toString()));
                    }
                }

                mQueryHandler.startQuery(QUERY_TOKEN, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                break;
            }
            case MODE_CALL_LOG: {
                mQueryHandler.cancelOperation(QUERY_CALLS_TOKEN);
                mCallsAdapter.setLoading(true);
                // Cancel any pending queries
                String strWhere = null;
                String[] filterArgs = null;
                if (!TextUtils.isEmpty(curFilter)) {
                    if (curFilterForMatching.length() > 3) {
                        strWhere = "(name GLOB ? OR name GLOB ?) OR (REPLACE(number, '-', '') GLOB ?)";

                        filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*", "*" + curFilterNumbers + "*"};
                    } else {
                        strWhere = "(name GLOB ? OR name GLOB ?)";

                        filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*"};
                    }
                }
                // The call log limit is joined to the filter with AND, each in parentheses, or used
                // alone when there is no filter.
                if (mCallLogLimitWhere != null) {
                    if (!TextUtils.isEmpty(strWhere)) {
                        strWhere = "(" + strWhere + ") AND (" + mCallLogLimitWhere + ")";
                    } else {
                        strWhere = mCallLogLimitWhere;
                    }
                }

                mQueryHandler.startQuery(QUERY_CALLS_TOKEN, mLastRequestId, uri, projection, strWhere, filterArgs, order);
                break;
            }
            case MODE_PHONETIC_NAME: {
                mQueryHandler.cancelOperation(QUERY_PHONETIC_TOKEN);
                // Only StructuredName rows in visible groups are searched, across the phonetic
                // given, middle and family columns, and the query starts only when a filter
                // exists.
                mPhoneticAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(Data.IN_VISIBLE_GROUP).append("=1")
                        .append(" AND ")
                        .append(Data.MIMETYPE).append("='").append(StructuredName.CONTENT_ITEM_TYPE).append("'");

                if (!TextUtils.isEmpty(curFilter)) {
                    strWhere.append(" AND ")

                            .append("((data9 GLOB ? OR data9 GLOB ?)")
                            .append(" OR ")
                            .append("(data7 GLOB ? OR data7 GLOB ?)")
                            .append(" OR ")
                            .append("(data8 GLOB ? OR data8 GLOB ?))")
                    ;
                    String[] filterArgs = T9Utils.getPhoneticNameSqlArgsSDK8(curFilter.toString());
                    mQueryHandler.startQuery(QUERY_PHONETIC_TOKEN, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                }

                break;
            }
            case MODE_GROUP: {
                mQueryHandler.cancelOperation(QUERY_TOKEN);
                // Loads a group's members into the contacts section using the URI, projection and
                // order of the name or phone mode. Phone rows are filtered on contact_id and
                // contact rows on _id, and an empty member list becomes "1=2" so nothing matches.
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                int mode;
                if (mPrefs.isDisplayNameAndPhones()) {
                    mode = MODE_PHONE;
                } else {
                    mode = MODE_NAME;
                }
                String strWhere = getContactSelection(mode);
                uri = getUriToQuery(mode);
                String contactsIds = ContactsUtils.getContactsIdByGroupId(getContentResolver(), mGroupId);
                if (!TextUtils.isEmpty(contactsIds))
                    strWhere += " AND " + (mPrefs.isDisplayNameAndPhones() ? ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID : ContactsContract.CommonDataKinds.StructuredName._ID) + " IN (" + contactsIds + ")";
                else
                    strWhere = "1=2";

                mQueryHandler.startQuery(QUERY_TOKEN, mLastRequestId, uri, getProjectionForQuery(mode), strWhere, null,
                        getSortOrder(mode));
                break;
            }
            case MODE_QUERY: {
                mQueryHandler.cancelOperation(QUERY_QUERY_TOKEN);
                // Builds an OR of _id lists from notes, companies, nicknames, addresses and emails
                // that contain the typed pattern. The first term falls back to 1=0 so every later
                // term can begin with OR. Single quotes are doubled and the pattern is wrapped in
                // * before it is passed on.
                mQueryAdapter.setLoading(true);
                // Cancel any pending queries
                String queryData = curFilter.toString();
                if (TextUtils.isEmpty(queryData))
                    return;
                queryData = "*" + queryData.replace("'", "''") + "*";
                StringBuilder strWhere = new StringBuilder();

                String personIDs = ContactsUtils.personIDsByNote(getContentResolver(), queryData);
                if (personIDs.length() > 0)
                    personIDs = "_id in (" + personIDs + ")";
                else
                    personIDs = "1=0";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByCompany(getContentResolver(), queryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByNickname(getContentResolver(), queryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByAddress(getContentResolver(), queryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByEmail(getContentResolver(), queryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);
                mQueryHandler.startQuery(QUERY_QUERY_TOKEN, mLastRequestId, uri, projection, strWhere.toString(), null, order);
                break;
            }
            case MODE_STREQUENT:
            case MODE_STARRED: {
                // MODE_STARRED filters the plain contacts URI on starred=1; MODE_STREQUENT uses
                // the strequent URI with a null order, keeping the order that URI returns.
                mQueryHandler.cancelOperation(QUERY_FAVS_TOKEN);
                mFavsAdapter.setLoading(true);
                // Cancel any pending queries
                String strWhere = null;
                if (modeToLoad == MODE_STARRED) {
                    strWhere = Phone.STARRED + "=1";
                } else {
                    order = null;
                }
                mQueryHandler.startQuery(QUERY_FAVS_TOKEN, mLastRequestId, uri, projection, strWhere, null, order);
                break;
            }
            case MODE_YANDEX: {
                mQueryHandler.cancelOperation(QUERY_YANDEX_TOKEN);
                mYandexAdapter.setLoading(true);
                // Cancel any pending queries
                String strWhere = null;
                String[] filterArgs = null;

                if (!TextUtils.isEmpty(curFilter)) {
                    strWhere = "(word GLOB ? OR word GLOB ?)";
                    filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*"};
                }

                mQueryHandler.startQuery(QUERY_YANDEX_TOKEN, mLastRequestId, uri, projection, strWhere, filterArgs, order);
                break;
            }
            case MODE_FREQUENT: {
                mQueryHandler.cancelOperation(QUERY_FREQ_TOKEN);
                // Frequent contacts are those with times_contacted above 0, most contacted first,
                // then in name order.
                mFreqAdapter.setLoading(true);
                // Cancel any pending queries
                order = "times_contacted DESC, " + order;
                String strWhere = Phone.TIMES_CONTACTED + " > 0";
                mQueryHandler.startQuery(QUERY_FREQ_TOKEN, mLastRequestId, uri, projection, strWhere, null, order);
                break;
            }
            case MODE_COMPANY: { // contacts of the company in mCompanyData
                mQueryHandler.cancelOperation(QUERY_TOKEN);
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                int mode;
                if (mPrefs.isDisplayNameAndPhones()) {
                    mode = MODE_PHONE;
                } else {
                    mode = MODE_NAME;
                }

                uri = getUriToQuery(mode);
                // Members are the contacts whose organization matches mCompanyData; like
                // MODE_GROUP, phone rows are filtered on contact_id and contact rows on _id.
                String contactsIds = ContactsUtils.getContactsIdByOrg(getContentResolver(), mCompanyData);
                String strWhere = getContactSelection(mode)
                        + " AND " + (mPrefs.isDisplayNameAndPhones() ? ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID : ContactsContract.CommonDataKinds.StructuredName._ID) + " IN (" + contactsIds + ")";
                mQueryHandler.startQuery(QUERY_TOKEN, mLastRequestId, uri, getProjectionForQuery(mode),
                        strWhere, null, getSortOrder(mode));
                break;
            }
            default:
                break;
        }
        Debug.log("startQuery end; modeToLoad=" + modeToLoad);
    }

    private String getContactSelection(final int modeToLoad) {

        // Limits rows to visible groups; with the contacts-with-phones preference, MODE_NAME also
        // requires has_phone_number=1.
        return mPrefs.isContactsWithPhones() ?
                Data.IN_VISIBLE_GROUP + "=1" + (modeToLoad == MODE_NAME ? " AND " + Contacts.HAS_PHONE_NUMBER + "=1" : "") :
                Data.IN_VISIBLE_GROUP + "=1";
    }

    private Uri getSelectedUri(final int position) {
        // Builds a lookup URI from the row's contact id and lookup key; position -1 is rejected
        // before the list is read.
        if (position == -1) {
            throw new IllegalArgumentException(
                    "Position not in list bounds");
        }
        return getContactUri(position);
    }

    private Uri getContactUri(final int position) {
        if (position == -1) {
            throw new IllegalArgumentException(
                    "Position not in list bounds");

        }
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
        // Both column indexes come from the mode of the section that holds the position.
        final long id = cursor.getLong(getContactIdColumnIndex(getMode(position)));
        final String lookup = cursor.getString(getLookupColumnIndex(getMode(position)));
        return ContactsContract.Contacts.getLookupUri(id, lookup);
    }


    /**
     * Sets up the dialpad buttons and the dial bar, and hides the digit underlines when configured
     */
    private void setupKeypad() {
        // Setup Entire keypad

        setupKeypadButton(R.id.btnOne);
        setupKeypadButton(R.id.btnTwo);
        setupKeypadButton(R.id.btnThree);
        setupKeypadButton(R.id.btnFour);
        setupKeypadButton(R.id.btnFive);
        setupKeypadButton(R.id.btnSix);
        setupKeypadButton(R.id.btnSeven);
        setupKeypadButton(R.id.btnEight);
        setupKeypadButton(R.id.btnNine);

        setupKeypadButton(R.id.btnStar);
        setupKeypadButton(R.id.btnZero);
        setupKeypadButton(R.id.btnPound);

        setupTextOnKeypadButtons();

        setupDialbarButtons();

        // When underlines are hidden by preference or theme, the digit views get a 6 dp bottom
        // margin instead.
        if (sp.getBoolean("hide_underline_view_in_dialpad_pref", false) || !mThemeConfig.currentTheme.showUnderline) {
            findViewById(R.id.oneUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.twoUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.threeUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.fourUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.fiveUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.sixUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.sevenUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.eightUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.nineUnder).setVisibility(View.INVISIBLE);
            findViewById(R.id.zeroUnder).setVisibility(View.INVISIBLE);

            TextView[] arr = new TextView[]{(TextView) findViewById(R.id.one),
                    (TextView) findViewById(R.id.two),
                    (TextView) findViewById(R.id.three),
                    (TextView) findViewById(R.id.four),
                    (TextView) findViewById(R.id.five),
                    (TextView) findViewById(R.id.six),
                    (TextView) findViewById(R.id.seven),
                    (TextView) findViewById(R.id.eight),
                    (TextView) findViewById(R.id.nine),
                    (TextView) findViewById(R.id.zero)};

            for (TextView btnDigit : arr) {
                RelativeLayout.LayoutParams layoutParamsCenterInParent = (RelativeLayout.LayoutParams) btnDigit.getLayoutParams();
                layoutParamsCenterInParent.setMargins(0, 0, 0, Utils.convertDipToPix(mContext, 6));
                btnDigit.setLayoutParams(layoutParamsCenterInParent);
            }
        }
    }

    /**
     * Applies theme colours to each key's primary and secondary text, digit and underline; -1
     * skips a view, since star and pound have only a digit.
     */
    private void setupKeypadColors() {
        setupKeypadColor(R.id.onePrimary, R.id.oneSecondary, R.id.one, R.id.oneUnder);
        setupKeypadColor(R.id.twoPrimary, R.id.twoSecondary, R.id.two, R.id.twoUnder);
        setupKeypadColor(R.id.threePrimary, R.id.threeSecondary, R.id.three, R.id.threeUnder);
        setupKeypadColor(R.id.fourPrimary, R.id.fourSecondary, R.id.four, R.id.fourUnder);
        setupKeypadColor(R.id.fivePrimary, R.id.fiveSecondary, R.id.five, R.id.fiveUnder);
        setupKeypadColor(R.id.sixPrimary, R.id.sixSecondary, R.id.six, R.id.sixUnder);
        setupKeypadColor(R.id.sevenPrimary, R.id.sevenSecondary, R.id.seven, R.id.sevenUnder);
        setupKeypadColor(R.id.eightPrimary, R.id.eightSecondary, R.id.eight, R.id.eightUnder);
        setupKeypadColor(R.id.ninePrimary, R.id.nineSecondary, R.id.nine, R.id.nineUnder);
        setupKeypadColor(R.id.zeroPrimary, R.id.zeroSecondary, R.id.zero, R.id.zeroUnder);
        setupKeypadColor(-1, -1, R.id.star, -1);
        setupKeypadColor(-1, -1, R.id.pound, -1);
    }

    /**
     * Each key sends clicks to onClick and long presses to onLongClick, and its height follows the
     * dialpad size preference in dp.
     */
    private void setupKeypadButton(final int res) {
        RelativeLayout button = (RelativeLayout) findViewById(res);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setBackgroundResource(mThemeConfig.currentTheme.dialpadResID);
        button.getLayoutParams().height = Utils.convertDipToPix(mContext, mPrefs.getDialpadSize());
    }

    private void setupKeypadColor(final int res1, final int res2, final int res3, final int res4) {
        if (res1 != -1) {
            TextView tv = (TextView) findViewById(res1);
            tv.setTextColor(mThemeConfig.currentTheme.fontColorKeypad1);
        }
        if (res2 != -1) {
            TextView tv = (TextView) findViewById(res2);
            tv.setTextColor(mThemeConfig.currentTheme.fontColorKeypad2);
        }
        if (res3 != -1) {
            TextView tv = (TextView) findViewById(res3);
            tv.setTextColor(mThemeConfig.currentTheme.fontColorDigitsKeypad);
            if (mPrefs.isShadowDigitsKeypad()) {
                tv.setShadowLayer(1, 2, 2, mPrefs.getFontShadowColorDigitsKeypad());
            } else {
                tv.setShadowLayer(0, 0, 0, mPrefs.getFontShadowColorDigitsKeypad());
            }
        }
        if (res4 != -1) {
            View view = findViewById(res4);
            view.setBackgroundColor(mThemeConfig.currentTheme.fontColorDigitsKeypad);
        }
    }

    /**
     * The dial button's context menu (SMS, alternate call, add prefix) comes from
     * onCreateContextMenu; when the button gains focus, for example by D-pad, the keypad is shown
     * again.
     */
    private void setupDialbarButtons() {
        ImageButton button = (ImageButton) findViewById(R.id.btnDial);
        button.setOnClickListener(this);
        button.setBackgroundResource(mThemeConfig.currentTheme.dialactionResID);
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !keypadView.isShown()) {
                    showDialpad();
                }
            }
        });
        registerForContextMenu(button);
    }

    private void setupTextOnKeypadButtons() {
        // With visible letters, each digit is moved to the top above its letter row and styled as
        // primary; without them the digit is centred alone and the letter views are hidden. Each
        // branch clears the rules the other sets, because the same layout params are reused when
        // the language changes.
        TextView oneView = (TextView) findViewById(R.id.onePrimary);
        TextView twoView = (TextView) findViewById(R.id.twoPrimary);
        TextView threeView = (TextView) findViewById(R.id.threePrimary);
        TextView fourView = (TextView) findViewById(R.id.fourPrimary);
        TextView fiveView = (TextView) findViewById(R.id.fivePrimary);
        TextView sixView = (TextView) findViewById(R.id.sixPrimary);
        TextView sevenView = (TextView) findViewById(R.id.sevenPrimary);
        TextView eightView = (TextView) findViewById(R.id.eightPrimary);
        TextView nineView = (TextView) findViewById(R.id.ninePrimary);
        TextView zeroView = (TextView) findViewById(R.id.zeroPrimary);
        TextView oneT9 = (TextView) findViewById(R.id.oneSecondary);
        TextView twoT9 = (TextView) findViewById(R.id.twoSecondary);
        TextView threeT9 = (TextView) findViewById(R.id.threeSecondary);
        TextView fourT9 = (TextView) findViewById(R.id.fourSecondary);
        TextView fiveT9 = (TextView) findViewById(R.id.fiveSecondary);
        TextView sixT9 = (TextView) findViewById(R.id.sixSecondary);
        TextView sevenT9 = (TextView) findViewById(R.id.sevenSecondary);
        TextView eightT9 = (TextView) findViewById(R.id.eightSecondary);
        TextView nineT9 = (TextView) findViewById(R.id.nineSecondary);
        TextView zeroT9 = (TextView) findViewById(R.id.zeroSecondary);

        int primaryButtonStyle;
        int secondaryButtonVisibility;
        // currentVisibleT9 needs at least ten entries here: keys 1 to 9, then 0.
        if (currentVisibleT9 != null) {
            primaryButtonStyle = R.style.text_style_dialer_button_primary_alphabet;
            secondaryButtonVisibility = View.VISIBLE;
            oneT9.setText(currentVisibleT9[0]);
            twoT9.setText(currentVisibleT9[1]);
            threeT9.setText(currentVisibleT9[2]);
            fourT9.setText(currentVisibleT9[3]);
            fiveT9.setText(currentVisibleT9[4]);
            sixT9.setText(currentVisibleT9[5]);
            sevenT9.setText(currentVisibleT9[6]);
            eightT9.setText(currentVisibleT9[7]);
            nineT9.setText(currentVisibleT9[8]);
            zeroT9.setText(currentVisibleT9[9]);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, oneT9.getId());
            oneView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) twoView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, twoT9.getId());
            twoView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) threeView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, threeT9.getId());
            threeView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fourView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, fourT9.getId());
            fourView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fiveView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, fiveT9.getId());
            fiveView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sixView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, sixT9.getId());
            sixView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sevenView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, sevenT9.getId());
            sevenView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) eightView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, eightT9.getId());
            eightView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) nineView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, nineT9.getId());
            nineView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) zeroView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, zeroT9.getId());
            zeroView.setLayoutParams(params);
        } else {
            primaryButtonStyle = R.style.text_style_dialer_button_alphabet_alone;
            secondaryButtonVisibility = View.GONE;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            oneView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) twoView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            twoView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) threeView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            threeView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fourView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            fourView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) fiveView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            fiveView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sixView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            sixView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) sevenView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            sevenView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) eightView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            eightView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) nineView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            nineView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) zeroView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ABOVE, 0);
            zeroView.setLayoutParams(params);
        }

        oneView.setTextAppearance(mContext, primaryButtonStyle);
        twoView.setTextAppearance(mContext, primaryButtonStyle);
        threeView.setTextAppearance(mContext, primaryButtonStyle);
        fourView.setTextAppearance(mContext, primaryButtonStyle);
        fiveView.setTextAppearance(mContext, primaryButtonStyle);
        sixView.setTextAppearance(mContext, primaryButtonStyle);
        sevenView.setTextAppearance(mContext, primaryButtonStyle);
        eightView.setTextAppearance(mContext, primaryButtonStyle);
        nineView.setTextAppearance(mContext, primaryButtonStyle);
        zeroView.setTextAppearance(mContext, primaryButtonStyle);

        oneT9.setVisibility(secondaryButtonVisibility);
        twoT9.setVisibility(secondaryButtonVisibility);
        threeT9.setVisibility(secondaryButtonVisibility);
        fourT9.setVisibility(secondaryButtonVisibility);
        fiveT9.setVisibility(secondaryButtonVisibility);
        sixT9.setVisibility(secondaryButtonVisibility);
        sevenT9.setVisibility(secondaryButtonVisibility);
        eightT9.setVisibility(secondaryButtonVisibility);
        nineT9.setVisibility(secondaryButtonVisibility);
        zeroT9.setVisibility(secondaryButtonVisibility);
        // The zero key's digit stays shown, above its letter view when letters are shown.
        zeroView.setVisibility(View.VISIBLE);

        // Arabic and Persian letter strings are drawn at 70 percent of their size; setCurrentT9
        // sets currentVisibleT9 for both languages.
        if (mIsArabic) {
            RelativeSizeSpan styleDialpadNumArabic = new RelativeSizeSpan(0.7f);
            twoT9.setText(currentVisibleT9[1], TextView.BufferType.SPANNABLE);
            threeT9.setText(currentVisibleT9[2], TextView.BufferType.SPANNABLE);
            fourT9.setText(currentVisibleT9[3], TextView.BufferType.SPANNABLE);
            fiveT9.setText(currentVisibleT9[4], TextView.BufferType.SPANNABLE);
            sixT9.setText(currentVisibleT9[5], TextView.BufferType.SPANNABLE);
            sevenT9.setText(currentVisibleT9[6], TextView.BufferType.SPANNABLE);
            eightT9.setText(currentVisibleT9[7], TextView.BufferType.SPANNABLE);
            nineT9.setText(currentVisibleT9[8], TextView.BufferType.SPANNABLE);

            ((Spannable) twoT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) threeT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) fourT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[3].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) fiveT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) sixT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[5].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) sevenT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[6].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) eightT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[7].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) nineT9.getText()).setSpan(styleDialpadNumArabic, 0, currentVisibleT9[8].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /*
     * Different languages such as Russian will need a set of
     * translated characters.
     */
    private void setCurrentT9() {
        // Both flags are reset first so only the chosen branch can set them. Each branch sets
        // currentT9 to the letters used for matching, usually local and English letters joined key
        // by key, and currentVisibleT9 to the letters drawn on the keys, or null where keys show
        // digits only.
        mIsKorean = false;
        mIsArabic = false;
        if ("Russian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.RU);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if("English".equals(mDisplayLangCurrentSelection)) {
            currentT9 = res.getStringArray(R.array.EN);
            currentVisibleT9 = null;
        }
        else if("German".equals(mDisplayLangCurrentSelection)){
            currentVisibleT9 = res.getStringArray(R.array.DE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            // German and several other languages match local plus English letters but draw digits
            // only on the keys.
            currentVisibleT9 = null;
        }
        else if ("Hebrew".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.HE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Swedish".equals(mDisplayLangCurrentSelection) || "Finnish".equals(mDisplayLangCurrentSelection)) {//values are the same
            currentVisibleT9 = res.getStringArray(R.array.SWE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Czech".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.CZH);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Romanian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.ROM);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Polish".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.POL);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Greek".equals(mDisplayLangCurrentSelection)) {
            // Greek draws a different array from the one it matches with; Japanese below does the
            // same.
            currentT9 = concat(res.getStringArray(R.array.GRE), res.getStringArray(R.array.EN));
            currentVisibleT9 = res.getStringArray(R.array.GRE_DIS);
        }
        else if ("简体中文".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.SIMPL_CN);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("繁體中文".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.TRAD_CN);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("French".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.FR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Ukrainian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.UK);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Kazakh".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.KZ);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Korean".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.KO);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            mIsKorean = true;
        }
        else if ("Danish/Norwegian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.DA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Arabic".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.AR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            mIsArabic = true;
        }
        else if ("Bulgarian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.BG);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Persian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.FA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            mIsArabic = true;
        }
        else if ("Hungarian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.HU);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Turkish".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.TR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Croatian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.HR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Czecho-Slovak extended".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.CS);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Georgian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.KA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Spanish".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.ES);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Vietnamese".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.VI);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Portuguese".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.POR);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = null;
        }
        else if ("Latvian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.LV);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Belarusian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.BE);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("Estonian".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.EST);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
        }
        else if ("日本語".equals(mDisplayLangCurrentSelection)) {
            currentVisibleT9 = res.getStringArray(R.array.JA);
            currentT9 = concat(currentVisibleT9, res.getStringArray(R.array.EN));
            currentVisibleT9 = res.getStringArray(R.array.JA_VIS);
        }
        else {
            // Names not listed fall back to English matching with digit-only keys.
            currentT9 = res.getStringArray(R.array.EN);
            currentVisibleT9 = null;
        }
    }
    
    /**
     * Joins two arrays element by element; {"x","y"} and {"a","b"} give {"xa","yb"}. The result
     * has the left array's length, so the right one must be at least as long.
     */
    private static String[] concat(String[] left, String[] right) {
    	int len = left.length;
    	String[] result = new String[len];
    	for(int i = 0; i < len; i++) {
    		result[i] = left[i] + right[i];
    	}
    	return result;
    }

    /**
     * Places a call to voicemail.
     */
    private void callVoicemail() {
        // A voicemail: URI with ACTION_CALL dials the voicemail number; it is used when key 1 is
        // long-pressed with an empty dial text and speed dial 1 is not set.
        Intent i = new Intent(Intent.ACTION_CALL,
                Uri.fromParts("voicemail", "", null));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

	@Override
	public void onClick(View view) {
		// One handler for keypad keys, dial bar, drawer items and empty-state buttons, chosen by
		// view id.
		switch (view.getId()) {
		case R.id.btnDial:
			vibrate();

			// With digits typed, calls them. With an empty dial text, copies the newest call-log
			// number into the search; mCallsSeparatorPos + 1 is 0 without a header and 1 with one,
			// and both map to cursor row 0.
			if (!isDigitsEmpty()) {
				callSmsActionPerformed(false);
			} else {
				Cursor cursor = (Cursor) mCallsAdapter
						.getItem(mCallsAdapter.mCallsSeparatorPos + 1);
				if (cursor != null && cursor.getCount() > 0) {
					String number = cursor.getString(CALLER_NUMBER_COLUMN_INDEX);
					if (!TextUtils.isEmpty(number)
							&& !"-2".equals(number) // попытка избежать
													// номеров вскрытых
													// контактов
							&& !"-1".equals(number) // попытка игнорировать
													// звонки с неизвесного
													// номера
					) {
						setNewNumberAndRefresh(number);
					}
				}
			}
			break;
		case R.id.dialTxt:
			// ignore taps that are part of a recent swipe
			if (System.currentTimeMillis() - mWhenSwipeStarted >= 500) {
				if (!isDigitsEmpty()) {
					t9BackSpaceLong(); // backspace очищает
				}
				if (!keypadView.isShown()) {
					showDialpad();
				}
			}
			break;
		case R.id.T9Delete:
			resetNoDataFound();
			t9BackSpace();
			break;
		case R.id.btnToggleKeypad:
			showDialpad();
			break;

		case R.id.btnOne:
			// playTone gets the digit itself, which equals the ToneGenerator DTMF tone id, and
			// keyPressed adds the digit with its letters from currentT9.
			playTone(1);
			keyPressed('1', currentT9[0], KeyEvent.KEYCODE_1);
			break;
		case R.id.btnTwo:
			playTone(2);
			keyPressed('2', currentT9[1], KeyEvent.KEYCODE_2);
			break;
		case R.id.btnThree:
			playTone(3);
			keyPressed('3', currentT9[2], KeyEvent.KEYCODE_3);
			break;
		case R.id.btnFour:
			playTone(4);
			keyPressed('4', currentT9[3], KeyEvent.KEYCODE_4);
			break;
		case R.id.btnFive:
			playTone(5);
			keyPressed('5', currentT9[4], KeyEvent.KEYCODE_5);
			break;
		case R.id.btnSix:
			playTone(6);
			keyPressed('6', currentT9[5], KeyEvent.KEYCODE_6);
			break;
		case R.id.btnSeven:
			playTone(7);
			keyPressed('7', currentT9[6], KeyEvent.KEYCODE_7);
			break;
		case R.id.btnEight:
			playTone(8);
			keyPressed('8', currentT9[7], KeyEvent.KEYCODE_8);
			break;
		case R.id.btnNine:
			playTone(9);
			keyPressed('9', currentT9[8], KeyEvent.KEYCODE_9);
			break;
		case R.id.btnStar:
			playTone(ToneGenerator.TONE_DTMF_S);
			keyPressed('*', "*", KeyEvent.KEYCODE_STAR);
			break;
		case R.id.btnZero:
			playTone(0);
			// Zero's pattern includes the letters of key 1 together with those of key 0.
			keyPressed('0',
					currentT9[0] + currentT9[9],
					KeyEvent.KEYCODE_0);
			break;
		case R.id.btnPound:
			playTone(ToneGenerator.TONE_DTMF_P);
			keyPressed('#', "#", KeyEvent.KEYCODE_POUND);
			break;

		// Drawer items switch the list mode. The call-type items set mCallLogLimitWhere (type 1
		// incoming, 2 outgoing, 3 missed, as in CallLog.Calls) and ask for a reload on the next
		// resume, while All clears both the limit and that request.
		case R.id.itemFavorites:
			startSingleMode(MODE_STARRED);
			break;
		case R.id.itemContacts:
			startSingleMode(mContactsAdapter.mAdapterMode);
			break;
		case R.id.itemCalls:
			mCallLogLimitWhere = null;
			startSingleMode(MODE_CALL_LOG);
			break;
		case R.id.itemFreqs:
			startSingleMode(MODE_FREQUENT);
			break;
		case R.id.itemAll:
			mCallLogLimitWhere = null;
			startSingleMode(MODE_CALL_LOG);
			mRefreshDataRequired = false;
			break;
		case R.id.itemMissed:
			mCallLogLimitWhere = "type=3";
			startSingleMode(MODE_CALL_LOG);
			mRefreshDataRequired = true;
			break;
		case R.id.itemIn:
			mCallLogLimitWhere = "type=1";
			startSingleMode(MODE_CALL_LOG);
			mRefreshDataRequired = true;
			break;
		case R.id.itemOut:
			mCallLogLimitWhere = "type=2";
			startSingleMode(MODE_CALL_LOG);
			mRefreshDataRequired = true;
			break;
		case R.id.itemUnknowns:
			mCallLogLimitWhere = "number=-1 OR number=-2 OR name is null";
			startSingleMode(MODE_CALL_LOG);
			mRefreshDataRequired = true;
			break;
		// The pickers return through onActivityResult; the extra is 20 for groups and 10 for
		// companies, the same values checkShortCutLaunching reads.
		case R.id.itemGroups:
            Intent intentGroups = new Intent(mContext, OrgActivity.class);
            intentGroups.putExtra("MODE_NAME", 20);
            startActivityForResult(intentGroups, REQUEST_CODE_GROUPS);
			break;
		case R.id.itemOrganization:
            Intent intentCompany = new Intent(mContext, OrgActivity.class);
            intentCompany.putExtra("MODE_NAME", 10);
            startActivityForResult(intentCompany, REQUEST_CODE_COMPANY);
			break;
		case R.id.itemSettings:
			Intent launchPreferencesIntent = new Intent(this,
					DialerPreference.class);
			startActivity(launchPreferencesIntent);
			break;

		case R.id.btnEmptyCreateAdd:
			ContactsUtils.createAddContact(mContext, dialText.getText()
					.toString());
			break;
		case R.id.btnEmptySendSms:
			ContactsUtils.initiateSms(this, dialText.getText().toString());
			break;
		case R.id.btnEmptyYaSearch:
			// With a list text filter, the keyword search opens for it; otherwise keyword search
			// is switched on and queried with the current filter.
			if (!TextUtils.isEmpty(mList.getTextFilter())) {
				launchYandexSearch(mList.getTextFilter().toString());
			} else {
				mPrefs.setYandexSearch(true);
				sp.edit()
						.putBoolean(
								"ya_search_enabled_pref",
								true).commit();
				startQuery(MODE_YANDEX);
			}
			break;
		}

	}

	@Override
	public boolean onLongClick(View view) {
		// Returns whether the long press was consumed; returning false lets the normal click run
		// when the key is released.
		boolean consumed = true;

		switch (view.getId()) {
		case R.id.dialTxt:
			// A long press on the dial text opens the edit-number dialog.
			showDialog(DIALOG_EDIT_NUMBER);
			break;
		case R.id.T9Delete:
			t9BackSpaceLong();
			break;
		case R.id.btnOne:
			// Key 1: with one digit typed, tries the two-digit speed dial; with none, calls speed
			// dial 1 or voicemail when it is unset; with more, the press is not consumed so the
			// click adds the digit.
			if (dialText.getText().toString().length() == 1) { // т.е. была нажата 1 цифра
				consumed = doSpeedDial(view);
			} else
            // а здесь нажимаем на 1 сразу, и делаем исходящий вызов на Speed dial #1
            if (dialText.getText().toString().length() == 0) {
                SpeedDialUtils.SpeedDialItem sdi =
                        SpeedDialUtils.findSpeedDialItem(getContentResolver(), 1);
                if (sdi == null) {
                    callVoicemail();
                }
                else {
                    ContactsUtils.initiateCall(this, sdi.phoneNumber);
                    view.setPressed(false);
                    if (mPrefs.isCloseAfterCall()) {
                        hideApp();
                    }
                }
            } else consumed = false;
			break;
		case R.id.btnStar:
			// Star opens the T9 language chooser; the choice is saved and the key letters and
			// colours redrawn.
			new AlertDialog.Builder(this)
					.setTitle(R.string.msg_select_lang)
					.setSingleChoiceItems(
							T9Preference.mDisplayLangs,
							mDisplayLangCurrentSelectionPos,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDisplayLangCurrentSelection = T9Preference.mDisplayLangs[which];
									mDisplayLangCurrentSelectionPos = which;
									setCurrentT9();
									sp.edit()
											.putString(
													"t9_search_def_lang_pref",
													mDisplayLangCurrentSelection)
											.commit();
                                    setupTextOnKeypadButtons();
									setupKeypadColors();
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.Cancel, null).show();
			break;
		case R.id.btnZero:
			// Zero: with one digit typed, tries the two-digit speed dial; otherwise a + is added
			// to all three filters and the dial text, and the current mode is queried again.
			if (dialText.getText().toString().length() == 1) { // т.е. была нажата 1 цифра
				consumed = doSpeedDial(view);
			} else {
				curFilter.append("[").append("+").append("]");
				curFilterNumbers.append("[").append("+").append("]");
				curFilterForMatching.append("+");
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_PLUS);
				dialText.onKeyDown(KeyEvent.KEYCODE_PLUS, event);

				startQuery();
			}
			break;
		case R.id.btnPound:
			// Pound opens the drawer.
			mMenuDrawer.openMenu(true);
			break;
		default:
			// Keys 2 to 9 try a speed dial.
			consumed = doSpeedDial(view);
			break;
		}

		return consumed;
	}

	/**
	 * @param num числа просто
	 */
	private void keyPressed(char num, String strKey, int keyCode) {
		// Adds one key to the three filters, shows the digits, runs a full search under a new
		// request id, and removes the favourites and frequents cursors, which are shown only
		// without a filter.
		vibrate();
		/*
		 * curFilter - на входе по английскому ключ, на выходе - regexp шаблон
		 * для сканирования
		 *
		 * curFilterForMatching - на входе по английскому ключ, на выходе - по числом ключ
		 */
		if ("*".equals(strKey)) {
			// Star is appended bare, so in curFilter and curFilterNumbers it works as a GLOB
			// wildcard matching any text.
			curFilter.append(strKey);
		} else
		if ("#".equals(strKey)) {
			// Pound is wrapped in brackets so it matches a literal #.
			curFilter.append("[").append(strKey).append("]");
		} else
		if (('1' == num) || ('0' == num)) { // ничего особого не делаем
			// Keys 1 and 0 add their letters as given, without an added lower-case copy.
			curFilter.append("[").append(num).append(strKey).append("]");
		}
		else curFilter
				.append("[").append(num).append(strKey)
				.append(strKey.toLowerCase()) // шаблон надо допилить основательно
				.append("]");

		curFilterNumbers.append("*".equals(strKey) ? strKey : "[" + num + "]");
		curFilterForMatching.append(num);
		dialText.setText(curFilterForMatching);
		dialText.setSelection(dialText.length());
		dialText.resizeText();
		startQueryAll();

		// drop favorites and frequents while a filter is typed
		if (mFavsAdapter.getCursor() != null) {
			mFavsAdapter.changeCursor(null);
		}
		if (mFreqAdapter.getCursor() != null) {
			mFreqAdapter.changeCursor(null);
		}
	}

	/**
	 * Dials the speed-dial slot formed by the dial text followed by this key: with "2" typed, a
	 * long press on 5 looks up 25, and with nothing typed, a long press on 3 looks up 3. Star and
	 * pound add 0. More than one typed digit leaves the press unconsumed, and a missing slot shows
	 * a toast.
	 */
	private boolean doSpeedDial(View view) {
		boolean consumed = true;

		String sNum = dialText.getText().toString();
		if (sNum.length() > 1) {
			consumed = false;
		} else try {
			int num = 0;

			switch (view.getId()) {
			case R.id.btnOne:
				num = 1;
				break;
			case R.id.btnTwo:
				num = 2;
				break;
			case R.id.btnThree:
				num = 3;
				break;
			case R.id.btnFour:
				num = 4;
				break;
			case R.id.btnFive:
				num = 5;
				break;
			case R.id.btnSix:
				num = 6;
				break;
			case R.id.btnSeven:
				num = 7;
				break;
			case R.id.btnEight:
				num = 8;
				break;
			case R.id.btnNine:
				num = 9;
				break;
			case R.id.btnStar:
				break;
			case R.id.btnZero:
				num = 0;
				break;
			case R.id.btnPound:
				break;

			}

			final int speedNums = Integer.parseInt(sNum + num);
			SpeedDialUtils.SpeedDialItem sdi = SpeedDialUtils
					.findSpeedDialItem(getContentResolver(), speedNums);
			if (sdi != null) {
				ContactsUtils.initiateCall(this, sdi.phoneNumber);
				view.setPressed(false);

				if (mPrefs.isCloseAfterCall()) {
					hideApp();
				}
			} else {
				Toast.makeText(
						mContext,
						speedNums + getString(R.string.msg_speed_dial_not_found), Toast.LENGTH_LONG)
						.show();
			}
		} catch (final Exception ex) {
			Debug.err("Error in doSpeedDial", ex);
		}

		return consumed;
	}

	private void t9BackSpace() {
		// Removes the last key from all three filters: a trailing bracket group is cut from
		// curFilter and curFilterNumbers, otherwise a single character such as a bare *. When the
		// last digit goes, all sections are cleared and the default mode reloaded; otherwise a
		// full search runs again.
		try {
			vibrate();

			// BACKSPACE with t9 filter
			final int len = curFilterForMatching.length();
			if (len > 0) {
				curFilterForMatching.delete(len - 1, len);
			}

			dialText.setText(curFilterForMatching);
			dialText.resizeText();

			final int filterLength = curFilter.length();
			if (filterLength > 0) {
				// For curFilter "[2..][5..]" and curFilterNumbers "[2][5]", the "[5..]" and "[5]"
				// groups are removed.
				if (curFilter.charAt(filterLength - 1) == ']') {
					curFilter
							.delete(curFilter.lastIndexOf("["), filterLength);
					curFilterNumbers.delete(curFilterNumbers.lastIndexOf("["),
							curFilterNumbers.length());
				} else {
					curFilter.deleteCharAt(filterLength - 1);
					if (curFilterNumbers.length() > 0) {
						curFilterNumbers.deleteCharAt(curFilterNumbers.length() - 1);
					}
				}

				// если единственный символ
				if (len == 1) { // перезагрузить старый
					clearAllAdapters();
					startQuery(mModeDefault);
				} else {
					startQueryAll();
				}
			}
		} catch (final Exception ex) {
			Debug.err("Error in t9BackSpace. ", ex);
		}
	}

	private void t9BackSpaceLong() {
		// Clears the whole search, including the group, company and call-log limits and the text
		// filter, then reloads the default mode.
		resetNoDataFound();

		mGroupData = null;
		mCompanyData = null;
		mCallLogLimitWhere = null;
		mList.clearTextFilter();
		resetSearchCondition();

		clearAllAdapters();
		startQuery(mModeDefault);
	}

	private void resetNoDataFound() {
		// clear the no-data-found flags
		mNoDataFound = false;
		mNoDataPhonesFound = false;
		mNoDataCallsFound = false;
		mNoDataQueryFound = false;
		mNoDataYandexFound = false;
		mNoPhoneticNameFound = false;
	}

	/**
	 * Clears the three filters and the dial text, but not the group or company selection.
	 */
	private void resetSearchCondition() {
		curFilter.delete(0, curFilter.length());
		curFilterNumbers.delete(0, curFilterNumbers.length());
		curFilterForMatching.delete(0, curFilterForMatching.length());
		dialText.getText().clear();
	}

	void playTone(int tone) {
		// Plays a 150 ms tone only when DTMF tones are on and the ringer is in normal mode. The
		// lock keeps onPause from releasing the generator during the call.
		if (!mPrefs.isDtmfToneEnabled()) {

			return;
		}
		// Also do nothing if the phone is in silent or vibrate mode.
		int cur_mode = Settings.System.getInt(getContentResolver(),
				Settings.System.MODE_RINGER,
				AudioManager.RINGER_MODE_NORMAL);
		if ((cur_mode == AudioManager.RINGER_MODE_SILENT)
				|| (cur_mode == AudioManager.RINGER_MODE_VIBRATE)) {

			return;
		}

		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Debug.warn("playTone: mToneGenerator == null, tone: "
						+ tone);
				return;
			}

			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, 150);
		}
	}

	private void vibrate() {
		// Vibrates for the configured duration when key vibration is on; the service is fetched
		// again if missing, and errors are only logged.
		if (mPrefs.isVibrateOnT9()) {
			try {
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				}
				vibrator.vibrate(mPrefs.getVibrateDuration());
			} catch (final Exception ex) {
				Debug.err("error in vibrate(). ", ex);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A CALL key held past the long-press timeout starts voice command. A short CALL press,
		// like D-pad down, moves focus to the list and hides a visible keypad. Up and down are
		// consumed while the keypad is visible, and all other keys go to the activity.
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			long callPressDiff = SystemClock.uptimeMillis() - event.getDownTime();
			if (callPressDiff >= ViewConfiguration.getLongPressTimeout()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			// a short press falls through to the DPAD_DOWN handling
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mList.requestFocus();
			if (keypadView.getVisibility() == View.VISIBLE) {
				keypadView.setVisibility(View.GONE);
				break;
			}
			// falls through
		case KeyEvent.KEYCODE_DPAD_UP:
			if (keypadView.getVisibility() == View.VISIBLE) {
				break;
			}
			// falls through
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// CALL release: a long press was already handled. Otherwise it dials the selected row
		// (call-log and phone rows by their number, others through callOrSmsContact), or else the
		// typed digits, or else the newest call-log number.
		boolean consumed;

		switch (keyCode) {

		case KeyEvent.KEYCODE_CALL:
			// A press held past the long-press timeout opened voice command in onKeyDown.
			if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				return true;
			}
			int position = mList.getSelectedItemPosition();
			if (position >= 0) {
				// item selected
				Cursor cur = (Cursor) mAdapter.getItem(position);
				int mode = getMode(cur);
				int colInt;

				if (cur != null && cur.getCount() > 0) {
					String phoneNumber = null;

					switch (mode) {

					case MODE_CALL_LOG:
						colInt = CALLER_NUMBER_COLUMN_INDEX;
						break;
					case MODE_PHONE:
					case MODE_PHONE_EXT:
						colInt = PHONE_NUMBER_COLUMN_INDEX;
						break;
					default:
						callOrSmsContact(cur, position,
								false, false, false, false, false, false);
						return true;
					}
					phoneNumber = cur.getString(colInt);
					ContactsUtils.initiateCall(this, phoneNumber);
				}
			} else {
				// nothing selected
				String phoneNumber = dialText.getText().toString();
				if (!TextUtils.isEmpty(phoneNumber)) {
					ContactsUtils.initiateCall(this, phoneNumber);
				}
				else {
					Cursor cursor = (Cursor) mCallsAdapter.getItem(mCallsAdapter.mCallsSeparatorPos + 1);
					if (cursor != null && cursor.getCount() > 0) {
					    phoneNumber = cursor.getString(CALLER_NUMBER_COLUMN_INDEX);
					    ContactsUtils.initiateCall(this, phoneNumber);
					}
				}
			}
			consumed = true;
			break;

		case KeyEvent.KEYCODE_SEARCH:
			// The search key opens the list's text-filter keyboard and is also passed to the
			// activity.
			onSearchClick();
			// falls through
		default:
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		return consumed;
	}

	private void updateDialString(String newDigits) {
		// Inserts a pause or wait character at the dial text's cursor, replacing any selection,
		// and appends it to curFilter; with no cursor (-1) it goes at the end.
		curFilter.append(newDigits);
        int selectionStart;
        int selectionEnd;

        // SelectionStart is the start index of the selected area. While selectionEnd
        // is the end index of the selected area. If nothing has been selected, they
        // both point to the position of the cursor.
        selectionStart = dialText.getSelectionStart();
        selectionEnd = dialText.getSelectionEnd();

        // SelectionStart can not be larger than selectionEnd.
        if (selectionStart > selectionEnd) {
            int tmp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = tmp;
        }

        Editable digits = dialText.getText();

        if (selectionStart != -1)
        {
             if (selectionStart == selectionEnd)
             {
                 // then there is no selection. So insert the pressed digit at the
                 // cursor position.
                digits.replace(selectionStart, selectionStart,
                               newDigits);
            } else {
                digits.replace(selectionStart, selectionEnd,
                                newDigits);
                // Unselect: back to a regular cursor, just pass the character inserted.
                dialText.setSelection(selectionStart + 1);
            }
        } else {
            int len = dialText.length();
            digits.replace(len, len, newDigits);
        }
	}

	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent) {
		// A horizontal trackball move of at least 0.7 with no vertical part switches mode like a
		// swipe: a move right goes to the previous mode (direction 0) and a move left to the next.
		boolean consumed = false;

		if (MotionEvent.ACTION_MOVE == motionEvent.getAction()
				&& motionEvent.getY() == 0) {
			float xValue = motionEvent.getX();
			if (!(Math.abs(xValue) < 0.7f)) {
				if (xValue >= 0.7f) {
					startModeAfterSwipe(0);
				} else if (xValue <= -0.7f) {
					startModeAfterSwipe(1);
				}

				consumed = true;
			}
		} else {
			consumed = super.onTrackballEvent(motionEvent);
		}

		return consumed;
	}

	private boolean isLandscapeOrientation() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Every touch goes to the gesture detector first, for mode and keypad flings, and then
		// still reaches the views.
		mGestureDetector.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Switches to the neighbouring mode of the swipe list.
	 *
	 * @param direction: 1 for the next mode, 0 for the previous one
	 */
	void startModeAfterSwipe(int direction) {

		// Finds the current mode in mSwipeList and takes its neighbour, wrapping at both ends:
		// with [50, 10, 20] and mode 20, next is 50 and previous is 10. When the current mode is
		// not in the list, the first entry is used; when the neighbour equals the current mode,
		// the search moves on to later entries.
		int modeToLoad = 0;
		int size;
		int[] modeCircle = mSwipeList;
		if (modeCircle != null) {
			size = modeCircle.length;
			if (size > 0) {
				modeToLoad = modeCircle[0];
			} else return;
		} else return;

		int curMode = getMode();
		for (int i = 0; i < size; i++) {
			if (curMode == modeCircle[i]) {
				if (direction == 1) {
					if (i + 1 < size) {
						modeToLoad = modeCircle[i + 1];
					} else {
						modeToLoad = modeCircle[0];
					}
				} else {
					if (i - 1 >= 0) {
						modeToLoad = modeCircle[i - 1];
					} else {
						modeToLoad = modeCircle[size - 1];
					}
				}
				// предотвратить переключение на эту же страницу
				if (curMode != modeToLoad)
					break;
			}
		}

		mList.startAnimation(direction == 1
				? swipe_right_to_left
				: swipe_left_to_right);

		startSingleMode(modeToLoad);
	}

	private void startSingleMode(int modeToLoad) {

		// Shows one mode alone: clears the search, the no-data flags and all sections, then
		// queries only that mode.
		setMode(modeToLoad);

		resetSearchCondition();
		resetNoDataFound();

		clearAllAdapters();
		startQuery(modeToLoad);
	}

	private void setNewNumberAndRefresh(CharSequence newPhoneNumber) {
		
		// Replaces the search with a raw number (pasted, edited or taken from the call log)
		// written unchanged into all three filters, then runs a full search.
		resetSearchCondition();
		
		dialText.getEditableText().append(newPhoneNumber);
		dialText.resizeText();
		curFilterForMatching.append(newPhoneNumber);
		curFilter.append(newPhoneNumber);
		curFilterNumbers.append(newPhoneNumber);

		resetNoDataFound();

		startQueryAll();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Pause, wait, DTMF and SMS items show only when the dial text has visible characters.
		// Paste is enabled only for clipboard text made of digits, + and -, and clear-call-log
		// shows only in call-log mode. With a chosen app language the titles are reloaded from the
		// locale resources, and add and search hide while the drawer is open.
		if (dialText != null) {
			CharSequence digits = dialText.getText();
			if (digits != null && TextUtils.isGraphic(digits)) {
				menu.findItem(5).setVisible(true);
				menu.findItem(6).setVisible(true);
				menu.findItem(11).setVisible(true);
				menu.findItem(12).setVisible(true);
			} else {
				menu.findItem(5).setVisible(false);
				menu.findItem(6).setVisible(false);
				menu.findItem(11).setVisible(false);
				menu.findItem(12).setVisible(false);
			}
		}
		CharSequence pasteData = null;
		try {
			pasteData = mClipboard.getText();
		} catch (Exception ex) {
		}

		if (pasteData != null && pasteData.length() > 0
				&& pasteData.toString().matches("^[+0-9\\-]*$")) {
			menu.findItem(13).setEnabled(true);
		} else {
			menu.findItem(13).setEnabled(false);
		}

		if (getMode() == MODE_CALL_LOG) {
			menu.findItem(7).setVisible(true);
		} else {
			menu.findItem(7).setVisible(false);
		}

		if (!"System".equals(oldLanguage)) {
			menu.findItem(13).setTitle(R.string.menu_paste);
			menu.findItem(5).setTitle(R.string.add_2sec_pause);
			menu.findItem(6).setTitle(R.string.add_wait);
			menu.findItem(11).setTitle(R.string.pref_dtmf_play);
			menu.findItem(12).setTitle(R.string.menu_send_sms);
			menu.findItem(7).setTitle(R.string.menu_clear_call_log);

			menu.findItem(4).setTitle(R.string.menu_speeddial);
			menu.findItem(2).setTitle(R.string.menu_settings);
		}

		if (mMenuDrawer.isMenuVisible()) {
			menu.findItem(1).setVisible(false);
			menu.findItem(3).setVisible(false);
		} else {
			menu.findItem(1).setVisible(true);
			menu.findItem(3).setVisible(true);
		}

		return true;
	}


    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // ActionBar icons
        // Add contact and search are always shown as actions

        menu.add( 0, 13, 0, R.string.menu_paste ).setIcon( R.drawable.ic_menu_paste );
        menu.add( 0, 5, 0, R.string.add_2sec_pause ).setIcon( R.drawable.ic_menu_2sec_pause );
        menu.add( 0, 6, 0, R.string.add_wait ).setIcon( R.drawable.ic_menu_wait );
        menu.add( 0, 11, 0, R.string.pref_dtmf_play ).setIcon( R.drawable.ic_menu_dtmf );
        menu.add( 0, 12, 0, R.string.menu_send_sms ).setIcon( R.drawable.ic_menu_send );
        menu.add( 0, 7, 0, R.string.menu_clear_call_log ).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel );
        menu.add( 0, 4, 0, R.string.menu_speeddial ).setIcon(
                android.R.drawable.ic_menu_my_calendar );
        menu.add( 0, 2, 0, R.string.menu_settings ).setIcon(
                android.R.drawable.ic_menu_preferences );
        menu.add( 0, 14, 0, R.string.menu_call_log ).setIcon( android.R.drawable.ic_menu_recent_history );

        MenuItem addMenuItem;
        addMenuItem = menu.add( 0, 1, 0, R.string.menu_create_add ).setIcon(
                R.drawable.ic_add_contact_holo_dark );
        addMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        MenuItem searchMenuItem;
        searchMenuItem = menu.add( 0, 3, 0, R.string.menu_search ).setIcon(
                android.R.drawable.ic_menu_search );
        searchMenuItem.setAlphabeticShortcut( 's' );
        searchMenuItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Ids match those added in onCreateOptionsMenu.
        switch ( item.getItemId() )
        {
            case 2: // settings
                final Intent launchPreferencesIntent = new Intent().setClass( this, DialerPreference.class );
                startActivity( launchPreferencesIntent );
                break;
            case 4: // speed dial list
                final Intent intentSD = new Intent( this, SpeedDialListActivity.class );
                startActivity( intentSD );
                break;
            case 7: // clear call log
                new AlertDialog.Builder( this )
                        .setTitle( R.string.msg_confirmation )
                        .setMessage( R.string.msg_clear_call_log )
                        .setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int whichButton )
                            {
                                // Deletes every call-log row, then reloads the current mode.
                                getContentResolver().delete( CallLog.Calls.CONTENT_URI, null, null );
                                startQuery();
                            }
                        } ).setNegativeButton( R.string.No,
                                                   null ).show();
                break;
            case 11: // play DTMF
                playDTMF( dialText.getText().toString() );
                break;
            case 12: // send SMS
                ContactsUtils.initiateSms( this, dialText.getText().toString() );

                break;
            case 3: // search
                onSearchClick();
                break;
            case 1: // add contact
                ContactsUtils.createAddContact( mContext, dialText.getText().toString() );
                break;
            case 14: // pager
                final Intent launchPagerIntent = new Intent().setClass( this, MainActivity.class );
                startActivity( launchPagerIntent );
                break;
            case 5: // 2 sec pause
                // A comma (two-second pause) or semicolon (wait) is inserted at the cursor.
                updateDialString( "," );
                break;
            case 6: // wait
                updateDialString( ";" );
                break;
            case 8:
                startSingleMode( MODE_STARRED );
                break;
            case 9:
                startSingleMode( MODE_NAME );
                break;
            case 10:
                startSingleMode( MODE_CALL_LOG );
                break;
            case 13: // paste from clipboard
                // Clipboard text replaces the search; onPrepareOptionsMenu enables this item only
                // for number-like text.
                final CharSequence pasteData = mClipboard.getText();
                setNewNumberAndRefresh( pasteData );
                break;
            case android.R.id.home:
                // called when the up affordance/carat in actionbar is pressed
                mMenuDrawer.toggleMenu();
                break;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo )
    {
        // The dial button gets SMS, alternate-call and add-prefix items. List rows get items by
        // mode: contact-type rows get open, SMS, calendar, send, share, copy, speed dial and a
        // favourite toggle, and call-log rows vary with whether a name exists and whether the
        // number is hidden. Nothing is added while sections load or when the menu info is not an
        // adapter row.
        if ( view.getId() == R.id.btnDial )
        {
            menu.add( 0, 41, 0, R.string.menu_send_sms );
            menu.add( 0, 39, 0, R.string.menu_skype_out );
            menu.add( 0, 40, 0, R.string.menu_add_prefix );
            return;
        }
        if ( mAdapter.isLoading() )
        {
            return;
        }

        AdapterView.AdapterContextMenuInfo info;
        try
        {
            info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        }
        catch ( ClassCastException e )
        {
            return;
        }

        // get cursor for current list item
        final Cursor cursor = (Cursor)mList.getAdapter().getItem( info.position );
        if ( cursor == null )
        {
            return;
        }

        // get list mode of current item
        int mode = getMode( info.position );

        // header title: name, or number if there is no name
        String name = "";
        // The header shows the name, else the number, with -1 shown as the unknown label.
        if ( !cursor.isNull( getNameColumnIndex( mode ) ) )
        {
            name = cursor.getString( getNameColumnIndex( mode ) );
        }
        else if ( !cursor.isNull( getNumberColumnIndex( mode ) ) )
        {
            name = cursor.getString( getNumberColumnIndex( mode ) );
            if ( "-1".equals( name ) )
            {
                name = UNKNOWN_NAME;
            }
        }

        menu.setHeaderTitle( name );

        switch ( mode )
        {
            case MODE_NAME:
            case MODE_STARRED:
            case MODE_FREQUENT:
            case MODE_STREQUENT:
            case MODE_PHONE:
            case MODE_PHONE_EXT:
                {
                    menu.add( 0, 24, 0, R.string.menu_open );
                    menu.add( 0, 27, 0, R.string.menu_send_sms );
                    menu.add( 0, 21, 0, R.string.add_event_in_cal );
                    menu.add( 0, 29, 0, R.string.msg_send_contact );
                    menu.add( 0, 28, 0, R.string.menu_share );
                    menu.add( 0, 30, 0, R.string.copy_to_clipboard );
                    menu.add( 0, 20, 0, R.string.menu_speeddial );
                    menu.add(
                            0,
                            33,
                            0,
                            ( isStarred( cursor, mode ) ? R.string.menu_remove_from_fav : R.string.menu_add_to_fav ) );
                    break;
                }
            case MODE_CALL_LOG: // call log
                {
                    // bSDflag means the call has a cached name, so open and speed dial apply;
                    // bAddFlag false means the number is hidden (-1 or -2), so SMS, copy and edit
                    // are left out.
                    boolean bSDflag = false, bAddFlag = true;

                    menu.add( 0, 31, 0, R.string.menu_open_calls );
                    String nameOrNumber = cursor.getString( CALLER_NAME_COLUMN_INDEX );

                    if ( ( !cursor.isNull( CALLER_NAME_COLUMN_INDEX ) ) && ( !TextUtils.isEmpty( nameOrNumber ) ) )
                    {
                        menu.add( 0, 24, 0, R.string.menu_open );
                        bSDflag = true;
                    }
                    else
                    // No contact name, check the number
                    if ( !cursor.isNull( CALLER_NUMBER_COLUMN_INDEX ) )
                    {
                        nameOrNumber = cursor.getString( CALLER_NUMBER_COLUMN_INDEX );
                        if ( "-1".equals( nameOrNumber ) || "-2".equals( nameOrNumber ) )
                        {
                            bAddFlag = false;
                        }
                        else
                        // Add menu for Add and Search number
                        {
                            menu.add( 0, 22, 0, R.string.menu_create_add );
                            menu.add( 0, 37, 0, R.string.menu_web_search );
                        }
                    }
                    menu.add( 0, 21, 0, R.string.add_event_in_cal );

                    if ( bAddFlag )
                    {
                        menu.add( 0, 27, 0, R.string.menu_send_sms );
                    }

                    // Send-contact is offered only when the open item was added.
                    if ( menu.findItem( 24 ) != null )
                        menu.add( 0, 29, 0, R.string.msg_send_contact );
                    if ( bAddFlag )
                    {
                        menu.add( 0, 30, 0, R.string.copy_to_clipboard );
                        menu.add( 0, 23, 0, R.string.menu_edt_before_call );
                    }
                    menu.add( 0, 25, 0, R.string.menu_remove_from_call_log );
                    menu.add( 0, 26, 0, R.string.menu_remove_persons_calls );
                    if ( bSDflag )
                        menu.add( 0, 20, 0, R.string.menu_speeddial );
                    break;
                }
        }

        // Add generic menu
        menu.add( 0, 32, 0, R.string.pref_dtmf_play );
        if ( Utils.isViberInstalled( mContext ) )
            menu.add( 0, 36, 0, R.string.menu_call_viber );

        if ( Utils.isSkypeInstalled( mContext ) )
            menu.add( 0, 38, 0, R.string.menu_skype_out );
        // Remove-from-frequent items appear for frequent rows and for unstarred rows of the
        // strequent list.
        if ( ( ( MODE_STREQUENT == mode ) && ( false == isStarred( cursor, mode ) ) )
                || ( MODE_FREQUENT == mode ) )
        {
            menu.add( 0, 34, 0, R.string.pref_remove_from_freq );
            menu.add( 0, 35, 0, R.string.pref_remove_all_from_freq );
        }
    }

    private int getSummaryDisplayNameColumnIndex( int mode )
    {
        // Name column per mode, following the alternative name order; phone rows and summary rows
        // keep their names at different indexes.
        switch ( mode )
        {
            case MODE_PHONE:
            case MODE_PHONE_EXT:
                return mPrefs.isSortOrderAlternative() ? PHONE_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX : PHONE_DISPLAY_NAME_COLUMN_INDEX;
            default:
                return mPrefs.isSortOrderAlternative() ? SUMMARY_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX : SUMMARY_NAME_COLUMN_INDEX;
        }
    }

    @Override
    public boolean onContextItemSelected( android.view.MenuItem item )
    {
        // Dial-button items work on the dial text and need no list row, so they are handled before
        // the loading check.
        if ( 41 == item.getItemId() )
        {
            ContactsUtils.initiateSms( mContext, dialText.getText().toString() );
            return true;
        }
        if ( 39 == item.getItemId() )
        {
            Utils.callViaSkype( mContext, dialText.getText().toString() );
            return true;
        }
        if ( 40 == item.getItemId() )
        {
            // The prefix is placed in front of the dial text; prefix 8 and text 555 give 8555.
            final String prefixStr = sp.getString( "phone_prefix_str_pref", "" );
            if ( !TextUtils.isEmpty( prefixStr ) )
            {
                Editable edt = dialText.getEditableText();
                // get old edt
                String oldTxt = edt.toString();
                // clear field
                edt.clear();
                // prepend prefix to old text
                edt.append( prefixStr ).append( oldTxt );
                // resize text to fit
                dialText.resizeText();
            }
            else
            {
                Toast.makeText( mContext, "Dial prefix not found", Toast.LENGTH_SHORT ).show();
            }
            return true;
        }

        if ( mAdapter.isLoading() )
            return false;

        // Get cursor from current list item
        try
        {

            // Any failure below is logged and the item is reported as not handled.
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

            // get cursor for selected list item
            final Cursor cursor = (Cursor)mList.getAdapter().getItem( info.position );
            int mode = getMode( info.position );

            switch ( item.getItemId() )
            {
                case 36: // call via Viber
                    try
                    {
                        callOrSmsContact( cursor, info.position, false, false, true, false, false, false );
                    }
                    catch ( Exception ex )
                    {
                        Debug.err( "Error in ContextMenuCallViaViber.", ex );
                    }
                    return true;
                case 38: // call via Skype
                    callOrSmsContact( cursor, info.position, false, false, false, false, true, false );
                    break;
                case 24: // open contact
                    long personId;

                    // Get person ID
                    if ( getMode( info.position ) == MODE_CALL_LOG )
                    {
                        String contactNumber = cursor.getString( CALLER_NUMBER_COLUMN_INDEX );
                        personId = ContactsUtils.getPersonIdByPhoneNumber( this.getContentResolver(), contactNumber );
                    }
                    else
                    {
                        personId = cursor.getLong( getContactIdColumnIndex( getMode( info.position ) ) );
                    }
                    // Launch contact details activity
                    mItemClicked = true;
                    Intent intent = new Intent( Intent.ACTION_VIEW,
                            ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, personId ) );
                    startActivity( intent );
                    break;
                case 31: // call details
                    // Launch call details activity
                    mItemClicked = true;
                    Intent intentLog = new Intent( mContext, CallDetailActivity.class );
                    intentLog.putExtra( "contactName", cursor.getString( CALLER_NAME_COLUMN_INDEX ) );
                    intentLog.putExtra( "contactNumber", cursor.getString( CALLER_NUMBER_COLUMN_INDEX ) );
                    startActivity( intentLog );
                    break;

                case 20: // speed dial
                    final Intent intentSpeedDial = new Intent( mContext, SpeedDialSetActivity.class );
                    long contactId = 0;
                    // The speed-dial screen opens only when a contact id above 0 is found.
                    if ( mode == MODE_CALL_LOG )
                    {
                        String contactNumber = cursor.getString( CALLER_NUMBER_COLUMN_INDEX );
                        contactId = ContactsUtils.getPersonIdByPhoneNumber( this.getContentResolver(), contactNumber );
                    }
                    else
                    {
                        int idxContactID = getContactIdColumnIndex( mode );
                        if ( idxContactID != -1 )
                            contactId = cursor.getLong( getContactIdColumnIndex( mode ) );
                    }
                    // Launch speed dial setup
                    if ( contactId > 0 )
                    {
                        intentSpeedDial.putExtra( "contactName", cursor.getString( getNameColumnIndex( mode ) ) );
                        intentSpeedDial.putExtra( "contactID", contactId );
                        startActivity( intentSpeedDial );
                    }
                    break;
                case 21: // calendar event
                    // Calendar event: the title comes from event_with_str_pref formatted with the
                    // name (or the name appended if formatting fails), the description is the
                    // number, and the location is the contact's first address for contact rows;
                    // the event starts in one hour and lasts one hour.
                    String numberStr = new String(), name = new String(), place = new String();

                    if ( cursor.isNull( getNameColumnIndex( mode ) ) )
                    {
                        if ( ( mode == MODE_CALL_LOG ) )
                        {
                            if ( cursor.isNull( getNumberColumnIndex( mode ) ) )
                                numberStr = new String();
                            else
                                numberStr = cursor.getString( getNumberColumnIndex( mode ) );
                        }
                    }
                    else
                    {
                        name = cursor.getString( getNameColumnIndex( getMode( cursor ) ) );

                        if ( ( mode == MODE_CALL_LOG ) )
                        {
                            if ( cursor.isNull( getNumberColumnIndex( mode ) ) )
                                numberStr = new String();
                            else
                                numberStr = cursor.getString( getNumberColumnIndex( mode ) );
                        }
                        else
                        {
                            numberStr = ContactsUtils.getPrimaryNumberByContactName( getContentResolver(), name );
                            place = ContactsUtils.getFirstAddressByContactID( getContentResolver(),
                                    cursor.getLong( getContactIdColumnIndex( mode ) ) );

                        }
                    }
                    String event_with = sp.getString( "event_with_str_pref", getString( R.string.event_with ) );
                    try
                    {
                        event_with = String.format( event_with, name );
                    }
                    catch ( Exception ex )
                    {
                        event_with = event_with + " " + name;
                    }
                    Intent eventIntent = new Intent( Intent.ACTION_EDIT );
                    eventIntent.setType( "vnd.android.cursor.item/event" );
                    eventIntent.putExtra( "title", event_with );
                    eventIntent.putExtra( "description", numberStr );
                    eventIntent.putExtra( "eventLocation", place );
                    eventIntent.putExtra( "beginTime",
                            System.currentTimeMillis() + 60 * 60 * 1000 );
                    eventIntent.putExtra( "endTime",
                            System.currentTimeMillis() + 2 * 60 * 60 * 1000 );
                    eventIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( eventIntent );
                    break;
                case 29: // send contact as text
                    int idxContactID = getContactIdColumnIndex( getMode( info.position ) );
                    long sendContactId;

                    // Modes without a contact id column, such as the call log, find the contact by
                    // the number in column 1.
                    if ( idxContactID == -1 )
                    {
                        String contactNumber = cursor.getString( 1 );
                        sendContactId = ContactsUtils.getPersonIdByPhoneNumber( this.getContentResolver(),
                                contactNumber );
                    }
                    else
                    {
                        sendContactId = cursor.getLong( idxContactID );
                    }

                    final Intent intentSend = new Intent( android.content.Intent.ACTION_SEND );
                    intentSend.setType( "text/plain" );
                    intentSend.putExtra( android.content.Intent.EXTRA_TEXT,
                            ContactsUtils.getContactInfo( mContext, cursor.getString( getNameColumnIndex( getMode( info.position ) ) ),
                                    sendContactId ) );
                    intentSend.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( intentSend );
                    break;

                case 30: // copy to clipboard
                    // Number rows copy their number; contact rows go through callOrSmsContact,
                    // which may ask which number to copy.
                    if ( ( getMode( info.position ) == MODE_CALL_LOG )
                            || ( getMode( info.position ) == MODE_PHONE )
                            || ( getMode( info.position ) == MODE_PHONE_EXT ) )
                    {
                        try
                        {
                            String number = cursor.getString( getNumberColumnIndex( ( getMode( info.position ) ) ) );

                            if ( !TextUtils.isEmpty( number ) )
                                mClipboard.setText( number );
                        }
                        catch ( Exception ex )
                        {
                            Debug.err( "error in ContextMenuCopyToClipboard. ", ex );
                        }
                    }
                    else
                    {
                        callOrSmsContact( cursor, info.position, false, false, false, true, false, false );
                    }
                    break;
                case 27: // send SMS
                    if ( ( getMode( info.position ) == MODE_CALL_LOG )
                            || ( getMode( info.position ) == MODE_PHONE ) )
                    {
                        try
                        {
                            String number = cursor.getString( getNumberColumnIndex( ( getMode( info.position ) ) ) );

                            if ( !TextUtils.isEmpty( number ) )
                            {
                                Intent sndMsg = new Intent( Intent.ACTION_SENDTO, Uri.fromParts( "sms", number, null ) );
                                sndMsg.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                startActivity( sndMsg );
                            }
                        }
                        catch ( Exception ex )
                        {
                            Debug.err( "error in ContextMenuSMS. ", ex );
                        }
                    }
                    else
                    {
                        callOrSmsContact( cursor, info.position, true, false, false, false, false, false );
                    }
                    break;
                case 28: // share vCard
                    final String lookupKey = cursor.getString( getLookupColumnIndex( getMode( info.position ) ) );
                    final Uri contactUri = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey );
                    final Intent shareIntent = new Intent( Intent.ACTION_SEND );
                    shareIntent.setType( "text/x-vcard" );
                    shareIntent.putExtra( Intent.EXTRA_STREAM, contactUri );
                    final CharSequence chooseTitle = getText( R.string.share_via );
                    final Intent chooseIntent = Intent.createChooser( shareIntent, chooseTitle );

                    try
                    {
                        startActivity( chooseIntent );
                    }
                    catch ( ActivityNotFoundException ex )
                    {
                        Toast.makeText( this, R.string.share_error, Toast.LENGTH_SHORT ).show();
                    }
                    break;
                case 32: // play DTMF
                    // Hidden numbers (-1 and -2) play nothing.
                    if ( ( getMode( info.position ) == MODE_CALL_LOG )
                            || ( getMode( info.position ) == MODE_PHONE ) )
                    {
                        String phoneNumber = cursor.getString( getNumberColumnIndex( getMode( info.position ) ) );
                        if ( !"-2".equals( phoneNumber ) && !"-1".equals( phoneNumber ) )
                        {
                            playDTMF( phoneNumber );
                        }
                    }
                    else
                    {
                        callOrSmsContact( cursor, info.position, false, true, false, false, false, false );
                    }
                    break;

                case 37: // web search for number
                {
                    String full_string = sp.getString( "web_search_number_pref", "http://google.com/#hl=en&q=" );
                    if ( !full_string.startsWith( "https://" ) && !full_string.startsWith( "http://" ) )
                    {
                        full_string = "http://" + full_string;
                    }
                    full_string = full_string + cursor.getString( CALLER_NUMBER_COLUMN_INDEX );
                    Intent myIntent = new Intent( android.content.Intent.ACTION_VIEW );
                    myIntent.setData( Uri.parse( full_string ) );
                    startActivity( myIntent );
                    break;
                }

                case 23:
                    // Send data to edit text to edit before call
                    String phoneNumberEd = cursor.getString( CALLER_NUMBER_COLUMN_INDEX );
                    if ( !TextUtils.isEmpty( phoneNumberEd ) )
                    {
                        Uri number1 = Uri.fromParts( "tel", phoneNumberEd, null );
                        Intent dialIntent;
                        dialIntent = new Intent( Intent.ACTION_DIAL, number1 );
                        startActivity( dialIntent );

                    }
                    break;
                case 25: // remove call from call log
                {
                    // Column 0 is the call-log _id, so only that call is deleted; for grouped rows
                    // it is the caller's newest call.
                    final long callID = cursor.getLong( 0 );
                    this.getContentResolver().delete( CallLog.Calls.CONTENT_URI, "_id=?",
                            new String[] { String.valueOf( callID ) } );
                    startQuery();
                    break;
                }
                case 26: // remove all calls of this number
                {
                    final String number = cursor.getString( CALLER_NUMBER_COLUMN_INDEX );
                    new AlertDialog.Builder( this )
                            .setTitle( R.string.msg_confirmation )
                            .setMessage( R.string.menu_remove_persons_calls )
                            .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int whichButton )
                                {
                                    // Hidden callers (-1 or -2 with no name) delete only nameless
                                    // rows with that number; other callers delete every row with
                                    // the number.
                                    if ( ( cursor.isNull( CALLER_NAME_COLUMN_INDEX ) )
                                            && ( ( "-1".equals( number ) || ( "-2".equals( number ) ) ) ) )
                                    {
                                        int cnt = getContentResolver().delete( CallLog.Calls.CONTENT_URI,
                                                                              "name is null AND number=?",
                                                                              new String[] { number } );

                                        Toast.makeText( mContext, cnt + " row(s) deleted.", Toast.LENGTH_SHORT ).show();
                                    }
                                    else
                                    {
                                        int cnt = getContentResolver().delete( CallLog.Calls.CONTENT_URI, "number=?",
                                                                              new String[] { number } );
                                        Toast.makeText( mContext, cnt + " row(s) deleted.", Toast.LENGTH_SHORT ).show();
                                    }
                                    startQuery();
                                }
                            } ).setNegativeButton( android.R.string.cancel,
                                                   null ).show();
                    break;
                }
                case 33: // toggle favorite
                {
                    // Flips starred through the row's lookup URI.
                    final boolean isStarred = isStarred( cursor, mode );
                    int new_value = isStarred ? 0 : 1;
                    final ContentValues values = new ContentValues( 1 );
                    values.put( ContactsContract.Contacts.STARRED, new_value );
                    getContentResolver().update( getContactUri( info.position ), values, null, null );
                    break;
                }
                case 35: // clear frequents list

                    new AlertDialog.Builder( this )
                            .setTitle( R.string.msg_confirmation )
                            .setMessage( R.string.msg_clear_freq_list )
                            .setPositiveButton( R.string.Yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int whichButton )
                                {
                                    deleteFrequentlyList();
                                    startQuery();
                                }
                            } ).setNegativeButton( R.string.No,
                                                   null ).show();
                    break;
                case 22: // add number to contacts

                    ContactsUtils.createAddContact( mContext, cursor.getString( CALLER_NUMBER_COLUMN_INDEX ) );
                    break;
                case 34: // remove from frequents
                    // Resets the contact's times_contacted to 0, which drops it from
                    // MODE_FREQUENT's times_contacted > 0 filter.
                    long contactID = cursor.getLong( getContactIdColumnIndex( mode ) );
                    final ContentValues updateValues = new ContentValues( 1 );
                    updateValues.put( ContactsContract.Contacts.TIMES_CONTACTED, 0 );
                    getContentResolver().update( ContactsContract.Contacts.CONTENT_URI, updateValues, "_id=?",
                            new String[] { String.valueOf( contactID ) } );
                    break;

                default:
                    return super.onContextItemSelected( item );
            }
        }
        catch ( Exception ex )
        {
            Debug.err( "Exception while onContextItemSelected().", ex );
            return false;
        }
        return true;
    }
	
	/**
	 * A cursor and the row a call icon belongs to, stored as that icon's tag when the row has no
	 * number column, so callOrSms can move the cursor back to that row when the icon is tapped.
	 */
	static final class CursorState {
        final Cursor cursor;
        final int position;

        public CursorState(Cursor cursor, int position) {
            this.cursor = cursor;
            this.position = position;
        }
    }

	private int getNameColumnIndex(int mode) {
		switch (mode) {
		case MODE_CALL_LOG:
			return CALLER_NAME_COLUMN_INDEX;
		case MODE_YANDEX:
			return YA_KEY_WORD_NAME_COLUMN_INDEX;
		default:
			return getSummaryDisplayNameColumnIndex(mode);
		}
	}

	/**
	 * Contact id column per mode, -1 where rows carry none (call log); for MODE_YANDEX it is the
	 * keyword _id.
	 */
	private int getContactIdColumnIndex(int mode) {
		switch (mode) {
		case MODE_NAME:
		case MODE_STARRED:
		case MODE_FREQUENT:
		case MODE_STREQUENT:
		case MODE_QUERY:
			return SUMMARY_ID_COLUMN_INDEX;
		case MODE_PHONE:
		case MODE_PHONE_EXT:
			return PHONE_CONTACT_ID_COLUMN_INDEX;
		case MODE_YANDEX:
			return YA_KEY_WORD_ID_COLUMN_INDEX;
		case MODE_PHONETIC_NAME:
			return PHONETIC_ID_COLUMN_INDEX;
		default:
			return -1;
		}
	}

	/**
	 * A number column exists only for phone and call-log rows; other modes get -1.
	 */
	private int getNumberColumnIndex(int currentMode) {
		switch (currentMode) {
		case MODE_PHONE:
		case MODE_PHONE_EXT:
			return PHONE_NUMBER_COLUMN_INDEX;
		case MODE_CALL_LOG:
			return CALLER_NUMBER_COLUMN_INDEX;
		default:
				return -1;		
		}
	}

	/**
	 * Lookup key column, -1 for call-log and keyword rows.
	 */
	private int getLookupColumnIndex(int mode) {
		switch (mode) {
		case MODE_NAME:
		case MODE_STARRED:
		case MODE_FREQUENT:
		case MODE_STREQUENT:
		case MODE_QUERY:
			return SUMMARY_LOOKUP_KEY;
		case MODE_PHONE:
		case MODE_PHONE_EXT:
			return PHONE_LOOKUP_KEY;
		case MODE_PHONETIC_NAME:
			return PHONETIC_LOOKUP_KEY;
		default:
			return -1;
		}
	}

	private int getStarredColumnIndex(int currentMode) {
		switch (currentMode) {
		case MODE_NAME:
		case MODE_STARRED:
		case MODE_FREQUENT:
		case MODE_STREQUENT:
		case MODE_QUERY:
			return SUMMARY_STARRED_COLUMN_INDEX;
		case MODE_PHONE:
		case MODE_PHONE_EXT:
			return PHONE_STARRED_COLUMN_INDEX;
		case MODE_PHONETIC_NAME:
			return PHONETIC_STARRED_COLUMN_INDEX;
		default:
			return -1;
		}
	}

	private boolean isStarred(Cursor cursor, int mode) {
		// Any failure to read the column, such as a mode without a starred column, reports not
		// starred.
		try {
			return cursor.getInt(getStarredColumnIndex(mode)) == 1;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isDigitsEmpty() {
		return dialText.getText().length() == 0;
	}

	private void hideDialpad() {
		// Hides keypad and dial panel and shows the toggle bar in their place; does nothing when
		// already hidden. showDialpad does the reverse.
		if (keypadView.getVisibility() == View.VISIBLE) {
			keypadView.setVisibility(View.GONE);
			btnToggleKeypad.setVisibility(View.VISIBLE);
			dialPanel.setVisibility(View.GONE);
		}
	}

	private void showDialpad() {
		if(keypadView.getVisibility() != View.VISIBLE){
			keypadView.setVisibility(View.VISIBLE);
		    btnToggleKeypad.setVisibility(View.GONE);
		    dialPanel.setVisibility(View.VISIBLE);
		}
	}

	private boolean callOrSmsContact(Cursor cursor, int position, boolean isSMS, boolean isDTMFPlay, boolean callViaViber, boolean copyToClipboard, boolean callViaSkypeOut, boolean usePrefix) {
		// Acts on one list row with the first flag that is set: DTMF, one of the two
		// alternate-call flags, copy, else SMS or a call with optional prefix. Phone and call-log
		// rows use their own number. Contact rows look up the contact's phones: a single number,
		// or the super-primary one, is used at once, and otherwise a chooser dialog opens. Returns
		// true when it acted or showed the chooser.
		Cursor phonesCursor = null;
		try {
			if (cursor == null)
				return false;

			String number = null;
			String prefix = usePrefix ? mPrefs.getPrefix() : null;
			int curMode;
			// Positions above 0 find the mode through the merged list; 0 and -1 (callers that pass
			// only a cursor) match the cursor against each section's cursor instead.
			if (position > 0) {
				curMode = getMode(position);
			} else {
				curMode = getMode(cursor);
			}
			if (curMode == MODE_CALL_LOG || curMode == MODE_PHONE || curMode == MODE_PHONE_EXT) {
				int columnIndex = getNumberColumnIndex(curMode);
				number = cursor.getString(columnIndex);
				if (TextUtils.isEmpty(number) || "-1".equals(number) || "-2".equals(number)) {
					Toast.makeText(mContext, "There is no phone number.", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (callViaViber) {
					long contactId = 0;
					int columnId = getContactIdColumnIndex(curMode);
					// An index above 0 counts as a contact id column; call-log rows have -1, so
					// the contact is looked up by number.
					if (columnId > 0) {
						contactId = cursor.getLong(columnId);
					} else {
						contactId = ContactsUtils.getPersonIdByPhoneNumber(getContentResolver(), number);
					}
					Utils.callViaViber(mContext, number, contactId);
				} else if (callViaSkypeOut) {
					Utils.callViaSkype(mContext, number);
				} else if(copyToClipboard){
					mClipboard.setText(number);
				} else {
					if (!isSMS)
						ContactsUtils.initiateCall(this, !TextUtils.isEmpty(prefix)?prefix + number : number);
					else
						ContactsUtils.initiateSms(this, number);
				}
				if(mPrefs.isCloseAfterCall())
					hideApp();
				return true;
			} else if (curMode == MODE_YANDEX){ 
				launchYandexSearch(cursor);
				return true;
			}
			// column 6 holds the has-phone-number flag
			boolean hasPhoneNumber = (cursor.getInt(6) != 0) ? true	: false;
			if (!hasPhoneNumber) {
				Toast.makeText(mContext, "There is no phone number.", Toast.LENGTH_SHORT).show();
				return false;
			}

			long contactId = cursor.getLong(getContactIdColumnIndex(getMode(cursor)));
			phonesCursor = ContactsUtils.queryPhoneNumbers(getContentResolver(), contactId);
			if (phonesCursor == null || phonesCursor.getCount() == 0)
				return false;
			
			// One number is used directly; with several, the super-primary one is preferred, and
			// when none is marked the user picks in showPhoneDialog.
			if (phonesCursor.getCount() == 1) {
				number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
			} else {
				phonesCursor.moveToPosition(-1);
				while (phonesCursor.moveToNext()) {
					if (phonesCursor.getInt(phonesCursor.getColumnIndex(Data.IS_SUPER_PRIMARY)) != 0) {
						number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
						break;
					}
				}
			}

			if(number == null){
				// phonesCursor is closed in finally; showPhoneDialog copies its rows into an
				// adapter before it returns, so the dialog does not need the cursor.
				showPhoneDialog(phonesCursor, isSMS, isDTMFPlay, callViaViber, copyToClipboard, callViaSkypeOut,usePrefix);
			} else {	
				if (isDTMFPlay) {
					playDTMF(number);
				} else if (callViaViber) {
					Utils.callViaViber(mContext, number, contactId);
				} else if (callViaSkypeOut) {
					Utils.callViaSkype(mContext, number);
				} else if (copyToClipboard) {
					mClipboard.setText(number);
				} else {
					if (isSMS)
						ContactsUtils.initiateSms(this, number);
					else
						ContactsUtils.initiateCall(this, !TextUtils.isEmpty(prefix)?prefix + number : number);
					// Close-after-call applies here only to a direct call or SMS, not to the other
					// actions.
					if(mPrefs.isCloseAfterCall())
						hideApp();
				}	
			}
			return true;
		} catch (Exception e) {
			Debug.err("Exception in callOrSmsContact.",e);
		} finally {
			ContactsUtils.close(phonesCursor);
		}
		return false;
	}

	private void callOrSms(View view, boolean isSMS, boolean usePrefix) {
		// Handles a row's call icon: a String tag is a number that is called or texted directly; a
		// CursorState tag moves its cursor back to the row and lets callOrSmsContact find the
		// contact's number.
		String prefix = usePrefix ? mPrefs.getPrefix() : null;
		if (view.getTag() instanceof String) {
			try {
				String phoneNumber = (String) view.getTag();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (!isSMS) {
						ContactsUtils.initiateCall(this, !TextUtils.isEmpty(prefix) ? prefix + phoneNumber : phoneNumber);
					} else
						ContactsUtils.initiateSms(this, phoneNumber);
					if(mPrefs.isCloseAfterCall())
						hideApp();
				}
			} catch (Exception e) {
				Debug.err("error in CallOrSms. ", e);
			}
		} else if (view.getTag() instanceof CursorState) {
			try {
				CursorState curState = (CursorState) view.getTag();
				int position = curState.position;
				Cursor c = curState.cursor;
				if (c != null) {
					c.moveToPosition(position);
					// Position -1 makes callOrSmsContact find the mode by matching this cursor to
					// a section.
					callOrSmsContact(c, -1, isSMS, false, false, false, false, usePrefix);
				}
			} catch (Exception e) {
				Debug.err("Error in CallOrSms. ", e);
			}
		}

	}

	private void callSmsActionPerformed(boolean isSMS) {
		// Dial button action: the typed digits are called or texted unless a row without a number
		// was selected; then the first section's cursor is moved to that remembered position and
		// resolved by callOrSmsContact. An empty list does nothing.
		String digit = dialText.getText().toString();
		boolean callByDialString = !TextUtils.isEmpty(digit) && mCurrentListPosition == -1;
		if (callByDialString) {
			if (!isSMS) {
				ContactsUtils.initiateCall(this, digit);
			} else
				ContactsUtils.initiateSms(this, digit);
			if(mPrefs.isCloseAfterCall())
				hideApp();
			return;
		}
		if (mAdapter.getCount() == 0)
			return;
		Cursor cursor = (Cursor) mAdapter.getItem(0);
		if (cursor != null) {
			if (mCurrentListPosition != -1) {
				cursor.moveToPosition(mCurrentListPosition);
				mCurrentListPosition = -1;
			}
			callOrSmsContact(cursor, -1, isSMS, false, false, false, false, false);
		}
	}

	private void playDTMF(final String sPhoneNumber) {
		// Plays each digit, * and # of the number (with the DTMF prefix first, if set) on a new
		// thread, 150 ms per tone with the configured interval after each tone. Other characters
		// are skipped and add no delay, so "1-2" plays tones 1 and 2 with one pause between them.
		Thread t = new Thread() {
			public void run() {
				String phoneNumber = sPhoneNumber;
				if (!TextUtils.isEmpty(mPrefs.getDtmfPrefix()))
					phoneNumber = mPrefs.getDtmfPrefix() + phoneNumber;
				int ch;
				int ctone = 0;
				int size = phoneNumber.length();
				for (int i = 0; i < size; i++) {
					ch = phoneNumber.charAt(i);
					// Values match ToneGenerator's DTMF constants: digits map to 0–9, '*' to 10
					// and '#' to 11. Other characters, such as '+', ' ' or '-', play no tone.
					switch (ch) {
					case '1':
						ctone = 1;
						break;
					case '2':
						ctone = 2;
						break;
					case '3':
						ctone = 3;
						break;
					case '4':
						ctone = 4;
						break;
					case '5':
						ctone = 5;
						break;
					case '6':
						ctone = 6;
						break;
					case '7':
						ctone = 7;
						break;
					case '8':
						ctone = 8;
						break;
					case '9':
						ctone = 9;
						break;
					case '0':
						ctone = 0;
						break;
					case '*':
						ctone = 10;
						break;
					case '#':
						ctone = 11;
						break;
					default:
						continue;
					}

					// The generator is checked under the lock for every tone, since onPause may
					// release it while this thread runs; when it is gone the thread ends.
					synchronized (mToneGeneratorLock) {
						if (mToneGenerator == null) {
							Debug.warn("playTone: mToneGenerator == null, tone: " + ctone);
							return;
						}

						// Start the new tone (will stop any playing tone)
						mToneGenerator.startTone(ctone, 150);
					}
					
					try {
						Thread.currentThread().sleep(mPrefs.getDtmfInterval());
					} catch (InterruptedException e) {
						Debug.err("Error in playDTMF", e);
					}
				}
			}
		};

		t.start();
	}

	private void showPhoneDialog(Cursor phonesCursor, final boolean isSMS, final boolean isDTMFPlay, final boolean callViaViber, final boolean copyToClipboard, final boolean callViaSkypeOut, final boolean usePrefix) {
		// Lists a contact's numbers for the user to choose from, then performs the requested
		// action on the chosen number. The themed context makes the dialog rows use the current
		// theme.
		Context dialogContext = new ContextThemeWrapper(this, mThemeConfig.currentTheme.styleId);
		final LayoutInflater dialogInflater = (LayoutInflater) dialogContext.getSystemService(LAYOUT_INFLATER_SERVICE);

		// One chooser entry; isPrimary 1 draws it in bold, and contactId is passed to the
		// alternate-call action.
		final class PhoneItem {
			final String type;
			final String number;
			final int isPrimary;
			final long contactId;

			public PhoneItem(String type, String number, int isPrimary, long contactId) {
				this.type = type;
				this.number = number;
				this.isPrimary = isPrimary;
				this.contactId = contactId;
			}
		}

		final ArrayAdapter<PhoneItem> adapter = new ArrayAdapter<PhoneItem>(this, R.layout.list_item_dialog) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = null;

				if (convertView == null) {
					row = dialogInflater.inflate(R.layout.list_item_dialog, parent, false);
				} else {
					row = convertView;
				}

				PhoneItem pi = getItem(position);

				TextView type = (TextView) row.findViewById(R.id.text1);								
				TextView number = (TextView) row.findViewById(R.id.text2);
				
				type.setText(pi.type + ": ");
				number.setText(pi.number);	
				
				if(pi.isPrimary == 1){
					number.setTypeface(Typeface.DEFAULT_BOLD);
					type.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					number.setTypeface(Typeface.DEFAULT);
					type.setTypeface(Typeface.DEFAULT);
				}


				return row;
			}
		};

		if (phonesCursor != null && phonesCursor.moveToFirst()) {
			do {
				String number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
				int typeI = phonesCursor.getInt(phonesCursor.getColumnIndex(Phone.TYPE));
				String label = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.LABEL));
				int isPrimary = phonesCursor.getInt(phonesCursor.getColumnIndex(Data.IS_PRIMARY));
				String type = (String) Phone.getTypeLabel(res, typeI, label);
				long contactId = phonesCursor.getLong(phonesCursor.getColumnIndex(Phone.CONTACT_ID));
				boolean isExist = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					PhoneItem pItem = adapter.getItem(i);
					// Numbers are compared after T9Utils.normalizeNumber, so numbers that
					// normalize the same are listed once.
					if (T9Utils.normalizeNumber(pItem.number).equals(T9Utils.normalizeNumber(number))) {
						isExist = true;
						break;
					}
				}
				if (!isExist)
					adapter.add(new PhoneItem(type, number, isPrimary, contactId));
			} while (phonesCursor.moveToNext());
		}

		// DTMF takes precedence over the other actions here, and only a direct call applies
		// close-after-call.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				String number = adapter.getItem(which).number;
				if (isDTMFPlay) {
					playDTMF(number);
				} else if (callViaViber){
					Utils.callViaViber(mContext, number, adapter.getItem(which).contactId);
				} else if (callViaSkypeOut){
					Utils.callViaSkype(mContext, number);
				} else if (copyToClipboard) {
					mClipboard.setText(number);
				} else {
					if (isSMS)
						ContactsUtils.initiateSms(DialerActivity.this, number);
					else {
						String prefix = usePrefix ? mPrefs.getPrefix() : null;
						ContactsUtils.initiateCall(DialerActivity.this, !TextUtils.isEmpty(prefix)?prefix + number : number);
						if(mPrefs.isCloseAfterCall())
							hideApp();
					}
				}
			}

		};
		new AlertDialog.Builder(this).setTitle(R.string.phone_numbers).setNegativeButton(R.string.Cancel, null).setSingleChoiceItems(adapter, -1, clickListener).show();

	}


	private boolean setMode(int mode) {
		// Refused while the merged adapter reports loading, so the current mode does not change
		// during a query; otherwise it also clears the no-data flags.
		if (mAdapter.isLoading())
			return false;
		mMode = mode;
		resetNoDataFound();
		return true;
	}

	private int getMode(Cursor cursor) {
		// Finds a cursor's mode by comparing it with each section's current cursor: call log,
		// strequent, frequent, then the keyword, phonetic or phone section depending on
		// preferences. Any other cursor is taken to have the contacts adapter's mode.
		if (cursor.equals(mCallsAdapter.getCursor()))
			return MODE_CALL_LOG;
		else if (cursor.equals(mFavsAdapter.getCursor()))
			return MODE_STREQUENT;
		else if (cursor.equals(mFreqAdapter.getCursor()))
			return MODE_FREQUENT;
		if (mPrefs.isYandexSearch()) {
			if (cursor.equals(mYandexAdapter.getCursor()))
				return MODE_YANDEX;
		} else if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION < 11) {
			if (cursor.equals(mPhoneticAdapter.getCursor()))
				return MODE_PHONETIC_NAME;
		} else if (cursor.equals(mPhonesAdapter.getCursor())) {
			return MODE_PHONE;
		}
		return mContactsAdapter.mAdapterMode;
	}
	
	private int getMode(int position) {
		// Mode of the section that holds a merged-list position, or -1 for an empty list.
		if (mAdapter.getCount() == 0)
			return -1;
		return ((ContactItemListAdapter) mAdapter.getAdapterByPos(position)).mAdapterMode;
		
	}

	private int getMode() {
		return mMode;
	}
	
	private boolean isNoDataFound(){
		// True only when every active section last returned nothing. Contacts, calls and phones
		// always count; the deep-search, keyword and phonetic flags count only when that search
		// can run.
		return mNoDataFound && mNoDataCallsFound && mNoDataPhonesFound && (mNoDataQueryFound || "Never".equals(mPrefs.getInclusiveSearch())) && (mNoDataYandexFound || !mPrefs.isYandexSearch()) && (mNoPhoneticNameFound || Constants.SDK_VERSION >= 11 || !mPrefs.isPhoneticSearch());
	}
    
    private void setCustomTitle(int mode){
    	// Title priority: search while digits are typed, then the group name, then the company
    	// name, else a title for the mode. The contacts count is added only when contacts are
    	// listed by name, and modes without a case keep the current title.
    	if(!TextUtils.isEmpty(dialText.getText())){
    		mActionBar.setTitle(res.getString(R.string.menu_search));
    		return;
    	} else if (!TextUtils.isEmpty(mGroupData)){
    		mActionBar.setTitle(mGroupData);
    		return;
    	} else if (!TextUtils.isEmpty(mCompanyData)){
    		mActionBar.setTitle(mCompanyData);
    		return;
    	} else {	
    		switch(mode){
	    		case MODE_NAME:	
	    			String title = (mPrefs.isDisplayNameAndPhones())?res.getString(R.string.menu_all_contacts) : res.getString(R.string.menu_all_contacts) + " (" + mContactsAdapter.getCount() + ")";
	    			mActionBar.setTitle(title);
	    			break;
	    		case MODE_STARRED:	
	    		case MODE_STREQUENT:
	    			mActionBar.setTitle(res.getString(R.string.menu_favs));
	    			break;
	    		case MODE_FREQUENT:
	    			mActionBar.setTitle(res.getString(R.string.favoritesFrquentSeparator));
	    			break;
	    		case MODE_PHONE:
	    			mActionBar.setTitle(res.getString(R.string.menu_phones));
	    			break;
	    		case MODE_CALL_LOG:
	    			mActionBar.setTitle(res.getString(R.string.menu_call_log));
	    			break;
    		}
        	
    	}
    	
	}

	/**
	 * Flings that are mostly horizontal and at least 90 px switch the mode (a finger moving right
	 * goes to the previous mode) and record the time, so onClick and onItemClick ignore taps
	 * within 500 ms. Vertical flings of 90 px show the keypad when upward and starting within
	 * dialText's height from the top of the window; other vertical flings hide it in portrait.
	 */
	private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		private static final int MAJOR_MOVE = 90;
		private static final float MAJOR_TRACKBALLMOVE = 0.7f;

		private static final int MOVE_LEFT = 1;
		private static final int MOVE_RIGHT = 0;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(e1 == null || e2 == null)
				return false;

			final float xdiff = e1.getX() - e2.getX();
			final float ydiff = e1.getY() - e2.getY();

			boolean retvalTMP = false;
			if((Math.abs(xdiff) > Math.abs(ydiff))) {
				if(!mPrefs.isSwipe()) return retvalTMP;
				if(Math.abs(xdiff) < MAJOR_MOVE) return retvalTMP;
				mWhenSwipeStarted = System.currentTimeMillis();
				if(xdiff < 0) {
					startModeAfterSwipe(MOVE_RIGHT);
				} else {
					startModeAfterSwipe(MOVE_LEFT);
				}
			} else {
				if(Math.abs(ydiff) < MAJOR_MOVE) return retvalTMP;
				if(ydiff > 0 && e1.getY() > 0 && e1.getY() <= dialText.getHeight()) {
					showDialpad();
				} else {
					if(!isLandscapeOrientation()) hideDialpad();
				}
			}

			retvalTMP = super.onFling(e1, e2, velocityX, velocityY);

			return retvalTMP;
		}
	}
	
	private static final class ContactInfo {
		/**
		 * Caller details for one call-log number, cached per number in the adapter. EMPTY is one
		 * shared marker, compared by identity, meaning a lookup has been queued but not answered.
		 */
		public static final ContactInfo EMPTY = new ContactInfo();

		public String name;
		public int type;
		public String label;
		public String number;
		public String lookupKey;
		public long personId;

		public int presence;
		public long photoId;
		public boolean hasPresence;
		
		public String company;
		public String job;
	}

	private static final class CallerInfoQuery {
		/**
		 * One queued caller lookup: the number plus the name, type and label the call log
		 * currently holds for it, which updateCallLog compares against the contact.
		 */
		String number;
		int numberType;
		String numberLabel;
		String name;
	}

	private void actualizeSwipeList() {
		// Parses swipe_list_screens_pref, names joined by "XseparatorX", into modes; the default
		// gives the call log, the contacts mode, then MODE_STARRED. A name not listed leaves 0 in
		// its slot.
		String strList = sp.getString("swipe_list_screens_pref", "Call LogXseparatorXContactsXseparatorXFavorites");
		if(!TextUtils.isEmpty(strList)) {
			String[] swList = strList.split("XseparatorX");
			int size = swList.length;
			mSwipeList = new int[size];
			for(int i = 0; i < size; i++) {
				if("Call Log".equals(swList[i])) {
					mSwipeList[i] = MODE_CALL_LOG;
				} else if("Contacts".equals(swList[i])) {
					mSwipeList[i] = mPrefs.isDisplayNameAndPhones() ? MODE_PHONE : MODE_NAME;
				} else if("Favorites".equals(swList[i])) {
					mSwipeList[i] = MODE_STARRED;
				} else if("Frequent".equals(swList[i])) {
					mSwipeList[i] = MODE_FREQUENT;
				}
			}
		} else {
			mSwipeList = null;
		}
	}

	private void launchYandexSearch(Cursor cursor) {
		// Opens the keyword search screen for the row's word.
		String key = cursor.getString(YA_KEY_WORD_NAME_COLUMN_INDEX);
		launchYandexSearch(key);
	}

	private void launchYandexSearch(String key) {
		Intent searchActivity = new Intent(mContext, YaCompanyResultActivity.class);
		searchActivity.putExtra("searchKeyword", key);
		searchActivity.setFlags(14680064);
		startActivity(searchActivity);
	}

	private void deleteFrequentlyList() {
		// Resets the frequent list through the contacts accessor and shows the returned count in a
		// toast; failures are only logged.
		try {
			int cnt = contactAccessor.deleteFrequentlyList(getContentResolver());
			Toast.makeText(mContext, cnt + " Frequently called list cleared.", Toast.LENGTH_SHORT).show();
			Debug.log("deleteFrequentlyList cnt=" + cnt);
		} catch(Exception ex) {
			Debug.err("Error in deleteFrequentlyList", ex);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Up or down while the list has focus hides a visible keypad; returning false lets the
		// list still move its selection.
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(mList.hasFocus() && keypadView.isShown()) {
					hideDialpad();
				}
				break;
			default:
				break;
		}
		return false;
	}

	private void onSearchClick() {
		// Clears the list's text filter, focuses the list and forces the soft keyboard open so
		// typed letters filter it.
		mList.clearTextFilter();
		mList.requestFocus();
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(mList, InputMethodManager.SHOW_FORCED);
		} catch(Exception ex) {
			Debug.err("Exception in onSearchClick.", ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the chosen group (name and id) or company for the next onResume, which loads
		// MODE_GROUP or MODE_COMPANY; after the first-run screen it peeks the drawer and shows
		// what's new. Results that are not RESULT_OK change nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			long orgId = 0;
			String orgName = null;
			if(data != null) {
				orgId = data.getLongExtra("ORG_ID", 0);
				orgName = data.getStringExtra("ORG_NAME");
			}
			if(requestCode == REQUEST_CODE_GROUPS) {
				mGroupData = orgName;
				mGroupId = orgId;
			} else if(requestCode == REQUEST_CODE_COMPANY) {
				mCompanyData = orgName;
			} else if(requestCode == REQUEST_CODE_FIRST_LAUNCH) {
				mMenuDrawer.peekDrawer();
				showDialog(DIALOG_WHATS_NEW);
			}
		}
	}

	// Hidden telephony API, reached through reflection
	private boolean cancelMissedCallsNotificationByReflection() {
		// Calls the phone service's cancelMissedCallsNotification through reflection and returns
		// true only if the call went through. Any failure, such as a missing class or method, is
		// logged and gives false, and onUpdateComplete then falls back to
		// cancelMissedCallNotification.
		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
			Object phoneService = getServiceMethod.invoke(null, "phone");
			Class<?> iTelephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
			Class<?> iTelephonyStubClass = null;
			for(Class<?> clazz : iTelephonyClass.getDeclaredClasses()) {
				if(clazz.getSimpleName().equals("Stub")) {
					iTelephonyStubClass = clazz;
					break;
				}
			}
			if(iTelephonyStubClass != null) {
				Class<?> iBinderClass = Class.forName("android.os.IBinder");
				Method asInterfaceMethod = iTelephonyStubClass.getDeclaredMethod("asInterface", iBinderClass);
				Object iTelephony = asInterfaceMethod.invoke(null, phoneService);
				if(iTelephony != null) {
					Method cancelMissedCallsNotificationMethod = iTelephony.getClass()
							.getMethod("cancelMissedCallsNotification");
					Debug.log("cancelMissedCallsNotificationMethod=" + cancelMissedCallsNotificationMethod);
					cancelMissedCallsNotificationMethod.invoke(iTelephony);
					return true;
				}
				Debug.log("Telephony service is null, can't call cancelMissedCallsNotification");
			} else {
				Debug.log("Unable to locate ITelephony.Stub class!");
			}
		} catch(ClassNotFoundException ex) {
			Debug.err("Failed to clear missed calls notification due to ClassNotFoundException!", ex);
		} catch(InvocationTargetException ex) {
			Debug.err("Failed to clear missed calls notification due to InvocationTargetException!", ex);
		} catch(NoSuchMethodException ex) {
			Debug.err("Failed to clear missed calls notification due to NoSuchMethodException!", ex);
		} catch(Throwable ex) {
			Debug.err("Failed to clear missed calls notification due to Throwable!", ex);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

//{{{ ContactItemListAdapter
	private final class ContactItemListAdapter extends ResourceCursorAdapter implements 
		IDoAdapter, View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener {

		/**
		 * Caller info per call-log number, filled by the QueryThread and read by bindView;
		 * clearCache empties it when contacts change.
		 */
		private final HashMap<String, ContactInfo> mContactInfo;		 

		/**
		 * Section mode, fixed at construction, except for mContactsAdapter, which runAfterRestart
		 * switches between MODE_NAME and MODE_PHONE.
		 */
		private int mAdapterMode;
		/**
		 * Starts true so a section that has had no result yet reports non-empty from isEmpty.
		 */
		private boolean mLoading = true;

		/**
		 * Header positions. At most one is set per section: 0 for the headers shown while digits
		 * are typed, or the row before the first unstarred strequent row for the frequent header.
		 * INVALID_POSITION means unset.
		 */
		private int mFrequentSeparatorPos = ListView.INVALID_POSITION;
		private int mYaSeparatorPos = ListView.INVALID_POSITION;
		private int mCallsSeparatorPos = ListView.INVALID_POSITION;
		private int mContactsSeparatorPos = ListView.INVALID_POSITION;
		private int mPhonesSeparatorPos = ListView.INVALID_POSITION;

		private Drawable mDrawableIncoming;
		private Drawable mDrawableOutgoing;
		private Drawable mDrawableMissed;
		
		// Query data
		private final LinkedList<CallerInfoQuery> mRequests;

		/**
		 * Background lookup thread; startRequestProcessing creates it only when none is running.
		 */
		private QueryThread mCallerIdThread;

		/**
		 * Observer the pre-draw listener is added to. Null means the next call-log bind adds it
		 * again, and mFirst makes onPreDraw start the thread once per registration.
		 */
		private ViewTreeObserver mViewTreeObserver;
		private boolean mFirst;

//{{{ constructor
		public ContactItemListAdapter(Context context, int mode) {
			// The row layout follows the left-hand preference; there is no cursor yet and
			// auto-requery is off. Call-type icons are loaded only for the call-log adapter.
			super(context,  
					mPrefs.isLeftHandLayout() ? 
							R.layout.contacts_list_item_lefthand : R.layout.contacts_list_item, 
			null, false);
			mAdapterMode = mode;
			mContactInfo = new HashMap<String, ContactInfo>();
			mRequests = new LinkedList<CallerInfoQuery>();
			if(mode == MODE_CALL_LOG) {
				mDrawableIncoming = res.getDrawable(R.drawable.ic_call_log_list_incoming_call);
				mDrawableOutgoing = res.getDrawable(R.drawable.ic_call_log_list_outgoing_call);
				mDrawableMissed = res.getDrawable(R.drawable.ic_call_log_list_missed_call);
			}
		}
//}}}

		@Override
		public boolean onPreDraw() {
			// On the first draw after registration, starts the caller-info thread 500 ms later;
			// returning true lets the draw go ahead.
			if (mFirst) {
				mHandlerCaller.sendEmptyMessageDelayed(START_THREAD, 500);

				mFirst = false;
			}

			return true;
		}

		@Override
		public void setLoading(boolean loading){
			// Set true by startQuery and doFilter when a query starts and false by onQueryComplete
			// or cancelAdapterLoading.
			mLoading = loading;
		}

		@Override
		public boolean isLoading() {
			return mLoading;
		}

		@Override
		public void closeCursor() {
			Cursor c = getCursor();
			if(c!=null && !c.isClosed()) {
				c.close();
			}
		}

		@Override
		public boolean isEmpty() {
			// While loading, the section reports non-empty whatever its cursor holds.
			if (mLoading) {
				return false;
			} else {
				return super.isEmpty();
			}
		}

//{{{ getItemViewType
		@Override
		public int getItemViewType(int position) {
			// Header rows return IGNORE_ITEM_VIEW_TYPE so the list does not recycle them for data
			// rows.
			return getSeparatorId(position) != 0 ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
		}
//}}}

//{{{ changeCursor
		@SuppressLint("NewApi")
		@Override
		public void changeCursor(Cursor cursor) {
			// Recomputes headers for the new cursor. Strequent rows get a frequent header before
			// the first unstarred row when starred rows come first; other sections get a header at
			// 0 only while digits are typed. The swap and the merged notify run under the merged
			// adapter's lock.
			mFrequentSeparatorPos = ListView.INVALID_POSITION;
			mYaSeparatorPos = ListView.INVALID_POSITION;
			mCallsSeparatorPos = ListView.INVALID_POSITION;
			mContactsSeparatorPos = ListView.INVALID_POSITION;
			mPhonesSeparatorPos = ListView.INVALID_POSITION;

			if(mAdapterMode == MODE_STREQUENT && cursor != null && cursor.getCount()>0) {
				cursor.move(-1);
				int displayOrder = 0;
				while(cursor.moveToNext()) {
					int starred = cursor.getInt(SUMMARY_STARRED_COLUMN_INDEX);
					// Starred, starred, unstarred puts the header at 2; when the first row is
					// unstarred, no header is set.
					if(starred == 0){
						if(displayOrder > 0)
							mFrequentSeparatorPos = displayOrder;
						break;
					}
					displayOrder++;
				}
			} else if(mAdapterMode == MODE_YANDEX && cursor != null && cursor.getCount()>0) {
				if(!isDigitsEmpty()) 
					mYaSeparatorPos = 0;
			} else if(mAdapterMode == MODE_CALL_LOG && cursor != null && cursor.getCount()>0) {
				if(!isDigitsEmpty()) 
					mCallsSeparatorPos = 0;
			} else if((mAdapterMode == MODE_NAME || mAdapterMode == MODE_PHONE)
					&& cursor != null && cursor.getCount()>0){
				if(!isDigitsEmpty()) { 
					mContactsSeparatorPos = 0;
				}
			} else if(mAdapterMode == MODE_PHONE_EXT && cursor != null && cursor.getCount()>0){
				if(!isDigitsEmpty())  {
					mPhonesSeparatorPos = 0;
				}
			}

			synchronized (mAdapter) {
				// changeCursor is used below Honeycomb and VersionHelper.swapCursor from it on.
				if(Constants.SDK_VERSION < Build.VERSION_CODES.HONEYCOMB) {
					super.changeCursor(cursor);
				} else {
					VersionHelper.swapCursor(this, cursor);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
//}}}

//{{{ getSeparatorId
		private int getSeparatorId(int position) {
			// String id of the header at a position, or 0 for data rows; each header position
			// counts only in its own section's mode.
			int separatorId = 0;

			if(position == mFrequentSeparatorPos) {
				separatorId = R.string.favoritesFrquentSeparator;
			} else if(position == mYaSeparatorPos && mAdapterMode == MODE_YANDEX) {
				separatorId = R.string.yaSearchSeparator;
			} else if(position == mCallsSeparatorPos && mAdapterMode == MODE_CALL_LOG) {
				separatorId = R.string.menu_call_log;
			} else if(position == mContactsSeparatorPos && 
					(mAdapterMode == MODE_NAME || mAdapterMode == MODE_PHONE)) {
				separatorId = R.string.menu_all_contacts;
			} else if(position == mPhonesSeparatorPos && mAdapterMode == MODE_PHONE_EXT) {				
				separatorId = R.string.menu_phones;
			}
   
			return separatorId;
		}
//}}}

//{{{ doFilter
		@Override
		public void doFilter(String charSequence) {
			// Text-filter queries per mode: contacts use the filter URI, phones a case-insensitive
			// name GLOB, the call log its filter URI, and keywords a word GLOB, each with the
			// current request id; other modes ignore the filter.
			switch(mAdapterMode) {
				case MODE_NAME: {
					Uri uri;
					if(TextUtils.isEmpty(charSequence)) {
						uri = Contacts.CONTENT_URI;
					} else {
						uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(charSequence));
					}

					mQueryHandler.cancelOperation(QUERY_TOKEN);
					mContactsAdapter.setLoading(true);
					mQueryHandler.startQuery(QUERY_TOKEN, mLastRequestId, uri,
							CONTACTS_SUMMARY_PROJECTION, 
							getContactSelection(mAdapterMode), null, getSortOrder(mAdapterMode));

					break;
					}

				case MODE_PHONE: {
					mQueryHandler.cancelOperation(QUERY_TOKEN);
					mContactsAdapter.setLoading(true);
					String additionalSelectionItems = getContactSelection(mAdapterMode);
					String[] searchArgs = null;
					if(!TextUtils.isEmpty(charSequence)) {
						// case-insensitive GLOB pattern, one [Xx] class per character
						StringBuilder strQuery = new StringBuilder();
						int ll = charSequence.length();
						// "ab" becomes [Aa][Bb], used as "[Aa][Bb]*" or "*[ ][Aa][Bb]*" on the
						// cleaned name.
						for (int i=0; i<ll; i++) {
							strQuery.append("[");
							strQuery.append(charSequence.toUpperCase().charAt(i));
							strQuery.append(charSequence.toLowerCase().charAt(i));
							strQuery.append("]");
						}

						additionalSelectionItems += " AND (REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)";
						searchArgs = new String[] {strQuery.toString()+"*", "*[ ]"+strQuery.toString()+"*"};
					}
					mQueryHandler.startQuery(QUERY_TOKEN,mLastRequestId, 
							Phone.CONTENT_URI, PHONES_PROJECTION,
							additionalSelectionItems, 
							searchArgs, getSortOrder(mAdapterMode));

					break;
				}

				case MODE_CALL_LOG: {
					Uri uri;
					if(TextUtils.isEmpty(charSequence)) {
						uri = CallLog.Calls.CONTENT_URI;
					} else {
						uri = Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI, Uri.encode(charSequence));
					}

					mQueryHandler.cancelOperation(QUERY_CALLS_TOKEN);
					mCallsAdapter.setLoading(true);
					mQueryHandler.startQuery(QUERY_CALLS_TOKEN, mLastRequestId, uri,
							CALL_LOG_PROJECTION, null, null, getSortOrder(mAdapterMode));

					break;
				}

				case MODE_YANDEX: {
					if(mPrefs.isYandexSearch()) {
						mQueryHandler.cancelOperation(QUERY_YANDEX_TOKEN);
						mYandexAdapter.setLoading(true);
						String whereClause = null;
						String[] queryParams = null;
						if(!TextUtils.isEmpty(charSequence)) {
							whereClause = "(word GLOB ? OR word GLOB ?)";

							queryParams = new String[] {charSequence+"*", "*[ ]"+charSequence+"*"};
						}
						mQueryHandler.startQuery(QUERY_YANDEX_TOKEN, mLastRequestId, getUriToQuery(MODE_YANDEX), 
								YA_KEYWORDS_PROJECTION, whereClause, queryParams, getSortOrder(mAdapterMode));
					}

					break;
				}

				default:
					break;
			}
		}
//}}}	

		//{{{ threads: startRequestProcessing, stopRequestProcessing, enqueueRequest
		private final Handler mHandlerCaller = new Handler() {
			// Main-thread handler for the lookup thread: REDRAW refreshes the merged list after
			// lookups changed something, and START_THREAD starts the thread from onPreDraw's
			// delayed message.
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case REDRAW:    				
						Debug.log("REDRAW");
						mAdapter.notifyDataSetChanged();
						break;
					case START_THREAD:
						Debug.log("START_THREAD");
						startRequestProcessing();
						break;
				}
			}
		};   
		private static final int REDRAW= 1;
		private static final int START_THREAD= 2;	

		/**
		 * Synchronized with stopRequestProcessing so at most one lookup thread exists; it runs at
		 * minimum priority.
		 */
		@Override
			public synchronized void startRequestProcessing() {
				if(mCallerIdThread == null) {
					mCallerIdThread = new QueryThread();
					mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
					mCallerIdThread.start();
				}
			}

		/**
		 * Tells the loop to end and interrupts its wait; requests still queued stay in mRequests.
		 */
		@Override
			public synchronized void stopRequestProcessing() {
				if(mCallerIdThread != null) {
					mCallerIdThread.stopProcessing();
					mCallerIdThread.interrupt();
					mCallerIdThread = null;
				}
			}

		/**
		 * Adds a lookup and wakes the thread waiting on mRequests.
		 */
		private void enqueueRequest(String number, String name, int numberType, String numberLabel) {
			CallerInfoQuery ciq = new CallerInfoQuery();
			ciq.number = number;
			ciq.name = name;
			ciq.numberType = numberType;
			ciq.numberLabel = numberLabel;

			synchronized (mRequests) {
				mRequests.add(ciq);
				mRequests.notifyAll();
			}
		}


        /**
         * Looks a number up through PhoneLookup when it is not cached or only marked EMPTY: fills
         * name (in alternative form if preferred), type, label, matched number, photo, lookup key,
         * optional presence, company and job, caches the result and returns true. The result, when
         * not null, then goes to updateCallLog.
         */
        private boolean queryContactInfo(CallerInfoQuery ciq) {
            boolean isChanged = false;

            ContactInfo ci = mContactInfo.get(ciq.number);
            if (ci == null || ci == ContactInfo.EMPTY) {
                if (!TextUtils.isEmpty(ciq.number)) {
                    Cursor phonesCursor = null;
                    try {
                        phonesCursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number)),
                                LOOKUPS_PHONES_PROJECTION, null, null, null);

                        if (phonesCursor != null) {
                            if (phonesCursor.moveToFirst()) {
                                ci = new ContactInfo();
                                ci.personId = phonesCursor.getLong(LOOKUP_PERSON_ID_COLUMN_INDEX);
                                ci.name = phonesCursor.getString(LOOKUP_NAME_COLUMN_INDEX);

                                ci.type = phonesCursor.getInt(LOOKUP_PHONE_TYPE_COLUMN_INDEX);
                                ci.label = phonesCursor.getString(LOOKUP_LABEL_COLUMN_INDEX);
                                ci.number = phonesCursor.getString(LOOKUP_MATCHED_NUMBER_COLUMN_INDEX);
                                ci.photoId = phonesCursor.getLong(LOOKUP_PHOTO_ID_COLUMN_INDEX);
                                ci.lookupKey = phonesCursor.getString(LOOKUP_KEY_COLUMN_INDEX);

                                if (mPrefs.isSortOrderAlternative()) {
                                    ci.name = ContactsUtils.getContactNameAlt(getContentResolver(), ci.name);
                                }

                                if (mPrefs.isShowGTalkStatusInCallLog()) {
                                    String presence = (String) ContactsUtils.getContactInfo(getContentResolver(), ci.personId).get(ContactsContract.Contacts.CONTACT_PRESENCE);

                                    try {
                                        ci.presence = Integer.parseInt(presence);
                                        ci.hasPresence = true;
                                    } catch (NumberFormatException nfe) {
                                        ci.hasPresence = false;
                                    }
                                }

                                HashMap<String, String> mapComp = ContactsUtils.getCompanyAndJobByContactID(getContentResolver(), ci.personId);
                                ci.company = mapComp.get(ContactsContract.CommonDataKinds.Organization.COMPANY);
                                ci.job = mapComp.get(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION);

                                mContactInfo.put(ciq.number, ci);
                                isChanged = true;
                            }
                        }
                    } catch (Exception e) {
                        Debug.err("Exception in queryContactInfo.", e);
                    } finally {
                        ContactsUtils.close(phonesCursor);
                    }

                    if (ci != null) {
                        updateCallLog(ciq, ci);
                    }
                }
            }
            return isChanged;
        }

        /**
         * Writes name, type and label into every call-log row with this number when any of them
         * differs from what the queued row carried; a contact renamed from A to B updates all
         * calls from its number, and the call-log observer may then query again.
         */
        private void updateCallLog(CallerInfoQuery ciq, ContactInfo ci) {
            if ((ci.name != null && !TextUtils.equals(ciq.name, ci.name))
                    || (ci.label != null && !TextUtils.equals(ciq.numberLabel, ci.label))
                    || ciq.numberType != ci.type) {
                ContentValues values = new ContentValues(3);
                values.put(CallLog.Calls.CACHED_NAME, ci.name);
                values.put(CallLog.Calls.CACHED_NUMBER_TYPE, ci.type);
                values.put(CallLog.Calls.CACHED_NUMBER_LABEL, ci.label);

                try {
                    getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NUMBER + "=?", new String[] { ciq.number });
                } catch (Exception e) {
                    Debug.warn("Exception while updating call info", e);
                }
            }
        }

        private void clearCache() {
            synchronized (mContactInfo) {
                mContactInfo.clear();
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates a row and keeps its child views in a ContactListItemCache tag, applying
            // font size, theme colours, photo visibility and multi-line names once per view; the
            // call icon's clicks go to this adapter.
            View retView = super.newView(context, cursor, parent);

            ContactListItemCache cache = new ContactListItemCache();
            cache.nameView = (TextView) retView.findViewById(R.id.name);
            if (mPrefs.getFontSize() > 0) {
                cache.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPrefs.getFontSize());
            }
            cache.callTypeIconView = (TextView) retView.findViewById(R.id.call_type_icon_view);
            cache.callDate = (TextView) retView.findViewById(R.id.call_date);
            cache.labelView = (TextView) retView.findViewById(R.id.label);
            cache.dataView = (TextView) retView.findViewById(R.id.data);
            cache.infoView = (TextView) retView.findViewById(R.id.info);
            cache.accountsView = (LinearLayout) retView.findViewById(R.id.accounts);
            cache.callCount = (TextView) retView.findViewById(R.id.call_cnt);
            cache.presenceView = (ImageView) retView.findViewById(R.id.presence_new);
            cache.photoView = (ImageView) retView.findViewById(R.id.photo);
            cache.callIconView = retView.findViewById(R.id.call_view);
            cache.callIconView.setOnClickListener(this);
            cache.callIconView.setOnLongClickListener(this);
            cache.callButton = (ImageView) retView.findViewById(R.id.call_button);

            retView.setTag(cache);


            if (mPrefs.isDisplayPhotos()) {
                cache.photoView.setVisibility(View.VISIBLE);
                cache.presenceView.setVisibility(View.VISIBLE);
            } else {
                cache.photoView.setVisibility(View.GONE);
                cache.presenceView.setVisibility(View.GONE);
            }

            cache.nameView.setTextColor(mThemeConfig.currentTheme.fontColor1);
            cache.dataView.setTextColor(mThemeConfig.currentTheme.fontColor2);
            cache.callDate.setTextColor(mThemeConfig.currentTheme.fontColor2);
            cache.labelView.setTextColor(mThemeConfig.currentTheme.fontColor2);
            cache.infoView.setTextColor(mThemeConfig.currentTheme.fontColor1);
            cache.callCount.setTextColor(mThemeConfig.currentTheme.fontColor1);

            if (mPrefs.isMultilineNames()) {
                cache.nameView.setSingleLine(false);
            }

            return retView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header positions get a new header view each time and are never recycled. Data
            // positions move the cursor to the real row, past any header, and reuse convertView
            // only when it carries a row cache tag, so a header view is never bound as a row.
            View v;
            int layoutID;

            if ((layoutID = getSeparatorId(position)) != 0) {
                // Mode 80 uses the Yandex search separator layout
                if (mAdapterMode == MODE_YANDEX) {
                    RelativeLayout rlLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.list_separator_dark_ya, parent, false);
                    v = rlLayout;
                    TextView tvView = (TextView) rlLayout.findViewById(R.id.yaSearchTxt);
                    tvView.setText(layoutID);
                } else {
                    TextView tvLayout = (TextView) mLayoutInflater.inflate(mThemeConfig.currentTheme.listSeparatorResID, parent, false);
                    v = tvLayout;
                    tvLayout.setText(layoutID);
                }
            } else {
                final Cursor cursor = getCursor();
                final int realPosition = getRealPosition(position);
                if (!cursor.moveToPosition(realPosition)) {
                    Debug.log("couldn't move cursor to position " + position);
                }

                if (convertView == null || convertView.getTag() == null) {
                    v = newView(mContext, cursor, parent);
                } else {
                    v = convertView;
                }
                bindView(v, mContext, cursor);
            }
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Fills a row for this section's mode: picks the column indexes, sets the
            // T9-highlighted name, number, photo, presence, extra info and labels; call-log rows
            // also get counts, caller info, date, duration and a type icon.
            final ContactListItemCache cache = (ContactListItemCache) view.getTag();

            // Views are reused across rows and modes, so info text and account icons left by an
            // earlier row are cleared first.
            if (cache.infoView.getVisibility() != View.GONE) {
                cache.infoView.setText(null);
                cache.infoView.setVisibility(View.GONE);
            }
            if (cache.accountsView.getChildCount() > 0) cache.accountsView.removeAllViews();

            int nameColumnIndex;
            int numberColumnIndex;
            int typeColumnIndex;
            int labelColumnIndex;
            int photoColumnIndex;
            boolean displayAdditionalData = false;
            boolean isModeYandex = false;
            boolean isModeCallLog = false;
            boolean isModePhoneticName = false;

            switch (mAdapterMode) {
                case MODE_PHONE:
                case MODE_PHONE_EXT:
                    nameColumnIndex = PHONE_DISPLAY_NAME_COLUMN_INDEX;
                    numberColumnIndex = PHONE_NUMBER_COLUMN_INDEX;
                    typeColumnIndex = PHONE_TYPE_COLUMN_INDEX;
                    labelColumnIndex = PHONE_LABEL_COLUMN_INDEX;
                    photoColumnIndex = PHONE_PHOTO_ID_COLUMN_INDEX;
                    displayAdditionalData = true;
                    break;

                case MODE_YANDEX:
                    nameColumnIndex = YA_KEY_WORD_NAME_COLUMN_INDEX;
                    numberColumnIndex = -1;
                    typeColumnIndex = -1;
                    labelColumnIndex = -1;
                    photoColumnIndex = -1;
                    displayAdditionalData = true;
                    isModeYandex = true;

                    cache.photoView.setVisibility(View.GONE);
                    cache.labelView.setVisibility(View.GONE);
                    cache.dataView.setVisibility(View.GONE);
                    cache.callButton.setVisibility(View.GONE);
                    break;
                case MODE_CALL_LOG:
                    nameColumnIndex = CALLER_NAME_COLUMN_INDEX;
                    numberColumnIndex = CALLER_NUMBER_COLUMN_INDEX;
                    typeColumnIndex = CALLER_NUMBERTYPE_COLUMN_INDEX;
                    labelColumnIndex = CALLER_NUMBERLABEL_COLUMN_INDEX;
                    photoColumnIndex = -1;
                    displayAdditionalData = true;
                    isModeCallLog = true;
                    break;
                case MODE_PHONETIC_NAME:
                    nameColumnIndex = PHONETIC_DISPLAY_NAME_COLUMN_INDEX;
                    numberColumnIndex = -1;
                    typeColumnIndex = -1;
                    labelColumnIndex = -1;
                    photoColumnIndex = PHONETIC_PHOTO_ID_COLUMN_INDEX;
                    displayAdditionalData = false;
                    isModePhoneticName = true;
                    break;
                default:
                    nameColumnIndex = getSummaryDisplayNameColumnIndex(mAdapterMode);
                    numberColumnIndex = -1;
                    typeColumnIndex = -1;
                    labelColumnIndex = -1;
                    photoColumnIndex = SUMMARY_PHOTO_ID_COLUMN_INDEX;
                    break;
            }

            try {
                //noinspection ConstantConditions
                String name = isModePhoneticName ? "" : cursor.getString(nameColumnIndex);
                boolean stringEmpty = TextUtils.isEmpty(name);

                if (isModePhoneticName) {
                    // Phonetic name is built from three separate columns
                    if (!cursor.isNull(PHONETIC_FAMILY_NAME)) {
                        name = cursor.getString(PHONETIC_FAMILY_NAME);
                    }
                    if (!cursor.isNull(PHONETIC_MIDDLE_NAME)) {
                        name += " " + cursor.getString(PHONETIC_MIDDLE_NAME);
                    }
                    if (!cursor.isNull(PHONETIC_GIVEN_NAME)) {
                        name += " " + cursor.getString(PHONETIC_GIVEN_NAME);
                    }
                    name = name.trim();
                    stringEmpty = (name.length() == 0);
                    cache.nameView.setText(name, TextView.BufferType.SPANNABLE);
                    T9Utils.highlightName((Spannable) cache.nameView.getText(), curFilterForMatching.toString(),
                            false, currentT9, mThemeConfig.currentTheme.highlightColor, mIsKorean);
                } else if (!stringEmpty) {
                    cache.nameView.setText(name, TextView.BufferType.SPANNABLE);
                    T9Utils.highlightName((Spannable) cache.nameView.getText(), curFilterForMatching.toString(),
                            false, currentT9, mThemeConfig.currentTheme.highlightColor, mIsKorean);
                } else {
                    name = UNKNOWN_NAME;
                    cache.nameView.setText(name, TextView.BufferType.SPANNABLE);
                }

                String number = "";
                if (numberColumnIndex != -1) {
                    number = cursor.getString(numberColumnIndex);
                    // -1, -2 and the text "null" are treated as no number.
                    if ("-1".equals(number) || "-2".equals(number) || "null".equalsIgnoreCase(number))
                        number = "";
                    // The call icon's tag is the number for rows with a number column, or the
                    // cursor and row for contact rows; callOrSms acts on the tag's type.
                    cache.callIconView.setTag(number); // Number
                } else {
                    cache.callIconView.setTag(new CursorState(cursor, cursor.getPosition()));
                }

                if (!mPrefs.isHideCallBtns()) {
                    cache.callIconView.setVisibility(View.VISIBLE);
                }

                // A row without a name shows its number in the name field.
                if (stringEmpty && !TextUtils.isEmpty(number)) {
                    name = number;
                    cache.nameView.setText(name, TextView.BufferType.SPANNABLE);
                }

                // Contact rows: the photo comes from the photo column, and tapping it opens the
                // quick-contact badge, or the contact itself when that fails.
                if (!isModeCallLog && mPrefs.isDisplayPhotos() && !isModeYandex) {
                    long photoId = 0L;
                    if (!cursor.isNull(photoColumnIndex)) {
                        photoId = cursor.getLong(photoColumnIndex);
                    }
                    final ImageView viewToUse = cache.photoView;
                    long personId = cursor.getLong(getContactIdColumnIndex(mAdapterMode));
                    String lookup = cursor.getString(getLookupColumnIndex(mAdapterMode));
                    final Uri personUri = Contacts.getLookupUri(personId, lookup);

                    viewToUse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                QuickContact.showQuickContact(ContactItemListAdapter.this.mContext, viewToUse, personUri, QuickContact.MODE_MEDIUM, null);
                                mItemClicked = true;
                            } catch (Exception e1) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, personUri);
                                    startActivity(i);
                                } catch (ActivityNotFoundException e2) {
                                    Toast.makeText(ContactItemListAdapter.this.mContext, "Activity not found.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    int position = cursor.getPosition();
                    viewToUse.setTag(new PhotoInfo(position, photoId, personUri));
                    mContactPhotoLoader.loadPhoto(viewToUse, photoId);
                }

                // Column 4 is contact_presence in the summary, phone and phonetic projections.
                if (!isModeCallLog && !isModeYandex && !cursor.isNull(4)) {
                    cache.presenceView.setImageResource(ContactPresenceIconUtil.getPresenceIconResourceId(
                            cursor.getInt(4)));

                } else {
                    cache.presenceView.setImageResource(0);
                }
                if (!isModeCallLog && !isModeYandex && mPrefs.isShowCompanyAndJob()) {
                    mContactInfoLoader.loadInfo(cache.infoView,
                            cursor.getLong(getContactIdColumnIndex(mAdapterMode)));
                }
                if (!isModeCallLog && !isModeYandex && mPrefs.isShowAccountIcon()) {
                    mRawInfoLoader.loadInfo(cache.accountsView,
                            cursor.getLong(getContactIdColumnIndex(mAdapterMode)));
                }

                // Contact summary and phonetic rows end here, with no number or label.
                if (!displayAdditionalData) {
                    cache.dataView.setVisibility(View.INVISIBLE);
                    cache.labelView.setVisibility(View.INVISIBLE);
                    return;
                }

                String labelText;

                if (!stringEmpty && !TextUtils.isEmpty(number)) {
                    cache.dataView.setVisibility(View.VISIBLE);
                    cache.dataView.setText(number, TextView.BufferType.SPANNABLE);
                    if (((mAdapterMode == MODE_PHONE ||
                            mAdapterMode == MODE_PHONE_EXT)
                            && !mPrefs.isSearchByNameOn()) || isModeCallLog) {
                        T9Utils.highlightName((Spannable) cache.dataView.getText(), curFilterForMatching.toString(), true,
                                currentT9, mThemeConfig.currentTheme.highlightColor, mIsKorean);
                    }
                } else {
                    cache.dataView.setVisibility(View.INVISIBLE);
                }

                int labelType = 0;
                if (!isModeYandex) {
                    try {
                        labelType = cursor.getInt(typeColumnIndex);
                    } catch (Exception e) {
                        Debug.log("NumberFormatException in bindView() while trying to get number type. Set the label.");
                    }
                    if (labelType != 0) {
                        final String customLabel = cursor.getString(labelColumnIndex);
                        labelText = Phone.getTypeLabel(res, labelType, customLabel).toString();
                        if (isModeCallLog) {
                            // In the call log only the first letter of the number type is shown; a
                            // "Mobile" label shows "M".
                            cache.labelView.setText(labelText.length() > 0 ?
                                    new StringBuilder(labelText).subSequence(0, 1) : labelText);
                            cache.labelView.setVisibility(View.VISIBLE);
                        } else {
                            cache.labelView.setText(labelText);
                            cache.labelView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cache.labelView.setVisibility(View.GONE);
                    }
                }

                if (isModeCallLog) {
                    if (mPrefs.isGroupCallLog()) {
                        StringBuilder s = new StringBuilder(3);
                        // Counts are looked up by the row's shown name, which follows the same
                        // name-then-number order as the keys built by getDistinctCallLogCursor.
                        CallsCountInfo cci = mapCallsCount.get(name);
                        if (cci != null) {
                            int callsCount = mPrefs.isShowOnlyMissedCount()
                                    ? cci.countMissed : cci.getCallsCount();
                            // A count of 1 shows nothing; 3 calls show "(3)".
                            if (callsCount > 1)
                                s.append("(").append(callsCount).append(")");
                        }
                        cache.callCount.setText(s.toString());
                    }

                    if (mPrefs.isHidePhoneNumber()) {
                        cache.dataView.setVisibility(View.INVISIBLE);
                        cache.labelView.setVisibility(View.INVISIBLE);
                    }

                    String callNumberlabel = cursor.getString(CALLER_NUMBERLABEL_COLUMN_INDEX);

                    int callNumbertype = 0;
                    try {
                        callNumbertype = cursor.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);
                    } catch (NumberFormatException e) {
                        Debug.log("NumberFormatException in bindView() while trying to get CALLER_NUMBERTYPE_COLUMN_INDEX.");
                    }

                    // A number seen for the first time gets EMPTY and is queued, so it is queued
                    // only once until answered. A cached result that differs from the row's name,
                    // type or label is queued again so updateCallLog can refresh the call log.
                    ContactInfo info = mContactInfo.get(number);
                    if (info == null) {
                        info = ContactInfo.EMPTY;
                        mContactInfo.put(number, info);
                        enqueueRequest(number, name, callNumbertype, callNumberlabel);
                    } else if (info != ContactInfo.EMPTY) {
                        if (!TextUtils.equals(info.name, name) || info.type != callNumbertype || !TextUtils.equals(info.label, callNumberlabel)) {
                            enqueueRequest(number, name, callNumbertype, callNumberlabel);
                        }
                    }
                    if (info != null && info != ContactInfo.EMPTY) {
                        if (info.hasPresence && mPrefs.isShowGTalkStatusInCallLog() && mPrefs.isDisplayPhotosCallLog()
                                && mPrefs.isDisplayPhotos()) {
                            cache.presenceView.setImageResource(ContactPresenceIconUtil.getPresenceIconResourceId(
                                    info.presence));
                        } else {
                            cache.presenceView.setImageResource(0);
                        }
                        if (mPrefs.isShowCompanyAndJob()) {
                            ContactInfoLoader.showLoadedInfoOnView(cache.infoView, info.company, info.job);
                        }
                    }

                    long date = cursor.getLong(CALLER_DATE_COLUMN_INDEX);
                    CharSequence dateString;
                    // Relative time unless exact times are chosen; the duration, formatted by
                    // durationToMMSS, is appended unless hidden.
                    if (!mPrefs.isExactCallLog()) {
                        dateString = DateUtils.getRelativeTimeSpanString(date,
                                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    } else {
                        dateString = ContactsUtils.dtStr(date);
                    }
                    cache.callDate.setText(dateString);

                    if (!mPrefs.isHideDuration()) {
                        long duration = cursor.getLong(CALLER_DURATION_COLUMN_INDEX);
                        String time = ContactsUtils.durationToMMSS(duration);
                        cache.callDate.setText(cache.callDate.getText() + ", " + time);
                    }

                    int callType = 0;
                    try {
                        callType = cursor.getInt(CALLER_CALL_TYPE_COLUMN_INDEX);
                    } catch (NumberFormatException e) {
                        Debug.log("NumberFormatException in bindView() while trying to get CALLER_CALL_TYPE_COLUMN_INDEX.");
                    }

                    switch (callType) {
                        case Calls.INCOMING_TYPE:
                            cache.callTypeIconView.setCompoundDrawablesWithIntrinsicBounds(mDrawableIncoming, null, null, null);
                            break;

                        case Calls.OUTGOING_TYPE:
                            cache.callTypeIconView.setCompoundDrawablesWithIntrinsicBounds(mDrawableOutgoing, null, null, null);
                            break;

                        case Calls.MISSED_TYPE:
                            cache.callTypeIconView.setCompoundDrawablesWithIntrinsicBounds(mDrawableMissed, null, null, null);
                            break;
                    }

                    if (mPrefs.isDisplayPhotosCallLog() && mPrefs.isDisplayPhotos()) {
                        // info may still be EMPTY here, giving photo and person 0 until the lookup
                        // finishes and a REDRAW binds the row again.
                        final long photoId = info.photoId;
                        final long personId = info.personId;
                        final String lookupKey = info.lookupKey;
                        final Uri personUri = Contacts.getLookupUri(personId, lookupKey);
                        final String phoneNumber = number;

                        int position = cursor.getPosition();
                        final ImageView viewToUse = cache.photoView;

                        // Unknown callers: tapping the photo looks the number up at that moment
                        // and opens the contact, or offers to add a new one.
                        if (personId == 0) {
                            viewToUse.setTag(new PhotoInfo(position, photoId));

                            // Unknown contact: look it up by number on click, or offer to add it
                            viewToUse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(phoneNumber)) {
                                        HashMap<String, String> personMap = ContactsUtils.getPersonByPhoneNumber(
                                                ContactItemListAdapter.this.mContext.getContentResolver(), phoneNumber);
                                        if (personMap.size() > 0) {
                                            long personId = Long.parseLong(personMap.get("_id"));
                                            String lookupKey = personMap.get("lookup");
                                            Uri personUri = Contacts.getLookupUri(personId, lookupKey);
                                            try {
                                                QuickContact.showQuickContact(ContactItemListAdapter.this.mContext, viewToUse, personUri, QuickContact.MODE_MEDIUM, null);
                                                mItemClicked = true;
                                            } catch (Exception e1) {
                                                try {
                                                    Intent i = new Intent(Intent.ACTION_VIEW, personUri);
                                                    ContactItemListAdapter.this.mContext.startActivity(i);
                                                } catch (ActivityNotFoundException e2) {
                                                    Toast.makeText(ContactItemListAdapter.this.mContext, "Activity not found.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            ContactsUtils.createAddContact(ContactItemListAdapter.this.mContext, phoneNumber);
                                        }
                                    }
                                }
                            });
                        } else {
                            viewToUse.setTag(new PhotoInfo(position, photoId, personUri));

                            viewToUse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        QuickContact.showQuickContact(ContactItemListAdapter.this.mContext, viewToUse, personUri, QuickContact.MODE_MEDIUM, null);
                                        mItemClicked = true;
                                    } catch (Exception e1) {
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW, personUri);
                                            startActivity(i);
                                        } catch (ActivityNotFoundException e2) {
                                            Toast.makeText(ContactItemListAdapter.this.mContext, "Activity not found.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }

                        mContactPhotoLoader.loadPhoto(viewToUse, photoId);
                    } else {
                        if (cache.photoView != null) {
                            cache.photoView.setVisibility(View.GONE);
                        }
                    }

                    // The first call-log bind adds the pre-draw listener that starts the lookup
                    // thread.
                    if (mViewTreeObserver == null) {
                        mFirst = true;
                        mViewTreeObserver = view.getViewTreeObserver();
                        mViewTreeObserver.addOnPreDrawListener(this);
                    }
                }
            } catch (Exception e) {
                Debug.err("Error in bindView.", e);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked or selected.
            return (position != mFrequentSeparatorPos &&
                    position != mYaSeparatorPos &&
                    position != mCallsSeparatorPos &&
                    position != mContactsSeparatorPos &&
                    position != mPhonesSeparatorPos);
        }

        @Override
        public int getCount() {
            // At most one row is added, however many separators are set, and none to a closed or
            // empty cursor.
            int cnt = super.getCount();
            if (cnt > 0 && (mFrequentSeparatorPos != ListView.INVALID_POSITION ||
                    mYaSeparatorPos != ListView.INVALID_POSITION ||
                    mCallsSeparatorPos != ListView.INVALID_POSITION ||
                    mContactsSeparatorPos != ListView.INVALID_POSITION ||
                    mPhonesSeparatorPos != ListView.INVALID_POSITION)) {
                cnt++;
            }
            return cnt;
        }

        /**
         * Maps a list position to a cursor row. With no header the position is used as is;
         * otherwise positions after mFrequentSeparatorPos drop by one. The other headers sit at 0
         * while mFrequentSeparatorPos is then -1, so with a call-log header, position 1 reads row
         * 0.
         */
        private int getRealPosition(int pos) {
            if (mFrequentSeparatorPos == ListView.INVALID_POSITION &&
                    mYaSeparatorPos == ListView.INVALID_POSITION &&
                    mCallsSeparatorPos == ListView.INVALID_POSITION &&
                    mContactsSeparatorPos == ListView.INVALID_POSITION &&
                    mPhonesSeparatorPos == ListView.INVALID_POSITION) {
                return pos;
            } else {
                return (pos > mFrequentSeparatorPos) ? pos - 1 : pos;
            }
        }

        @Override
        public Object getItem(int pos) {
            // getItem and getItemId shift by the header as getRealPosition does, so both refer to
            // the same cursor row.
            return super.getItem(getRealPosition(pos));
        }

        @Override
        public long getItemId(int pos) {
            return super.getItemId(getRealPosition(pos));
        }

        @Override
        public void onClick(View v) {
            // Call icon tap: vibrates, restores the selector background while pressed, and calls
            // through callOrSms; ignored while sections load.
            if (!mAdapter.isLoading()) {
                int id = v.getId();
                switch (id) {
                    case R.id.call_view:
                        vibrate();

                        if (v.isPressed()) {
                            v.setBackgroundResource(mThemeConfig.currentTheme.listSelectorResID);
                        }

                        callOrSms(v, false, false);
                        break;
                }
            }
        }
        
        @Override
        public boolean onLongClick(final View view) {
            // Call icon long press: sends an SMS directly when no prefix is configured; otherwise
            // a dialog offers SMS, an alternate call, or a call with the prefix.
            final boolean retval;
            if (mAdapter.isLoading()) {
                retval = false;
            } else {
                if (TextUtils.isEmpty(mPrefs.getPrefix())) {
                    callOrSms(view, true, false);
                } else {
                    final CharSequence[] actionList = {getString(R.string.menu_send_sms),
                            getString(R.string.menu_skype_out),
                            getString(R.string.dial_prefix),};
                    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (which == 0) {
                                callOrSms(view, true, false);
                            } else if (which == 1) {
                                if (view.getTag() instanceof String) {
                                    final String phoneNumber = (String)view.getTag();
                                    if (!TextUtils.isEmpty(phoneNumber)) {
                                        Utils.callViaSkype(mContext, phoneNumber);
                                    }
                                } else if (view.getTag() instanceof CursorState) {
                                    final CursorState curState = (CursorState)view.getTag();
                                    int position = curState.position;
                                    final Cursor curCursor = curState.cursor;
                                    if (curCursor != null) {
                                        curCursor.moveToPosition(position);
                                        callOrSmsContact(curCursor, position, false, false, false, false, true, false);
                                    }
                                }
                            } else {
                                callOrSms(view, false, true);
                            }
                            dialog.dismiss();
                        }
                    };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(DialerActivity.this);
                    builder.setItems(actionList, clickListener);
                    builder.setCancelable(true);
                    final AlertDialog resultDialog = builder.create();
                    resultDialog.show();
                    
                }
                retval = true;
            }
            return retval;
        }
        
        private class QueryThread extends Thread {
            /**
             * Worker that drains mRequests. Each lookup runs outside the lock; when the queue
             * empties after at least one change it posts one REDRAW, then waits up to a second for
             * new work. mDone is volatile so a stop from the main thread reaches the loop.
             */
            private volatile boolean mDone = false;
            public QueryThread() {
                super("DialerOne.QueryThread");
            }
            
            public void stopProcessing() {
                mDone = true;
            }
            
            @Override
            public void run() {
                boolean needNotify = false;
                while (!mDone) {
                    CallerInfoQuery ciq = null;
                    synchronized (mRequests) {
                        if (!mRequests.isEmpty()) {
                            ciq = mRequests.removeFirst();
                        } else {
                            if (needNotify) {
                                needNotify = false;
                                mHandlerCaller.sendEmptyMessage(REDRAW);
                            }
                            try {
                                // Taking the same lock again is allowed for Java monitors; wait
                                // releases it until notifyAll or the one-second timeout.
                                synchronized (mRequests) {
                                    mRequests.wait(1000);
                                }
                            } catch (InterruptedException e) {
                                // Do nothing; just loop again.
                            }
                        }
                    }
                    if (ciq != null) {
                        if (queryContactInfo(ciq)) {
                            needNotify = true;
                        }
                    }
                }
            }
        }
//}}}

	}
//}}}


    static final class ContactListItemCache {
        /**
         * Child views of one row, found once in newView and kept as the row's tag, so bindView
         * does not search for them again.
         */
        public TextView nameView;
        public TextView callTypeIconView;
        public TextView callDate;
        public ImageView callButton;
        public TextView dataView;
        public ImageView photoView;
        public View callIconView;
        public ImageView presenceView;
        public TextView labelView;
        public TextView infoView;
        public LinearLayout accountsView;
        public TextView callCount;
    }

    static final class PhotoInfo {
        /**
         * Tag on a photo view: the row position, the photo id and, for known contacts, the contact
         * URI.
         */
        public int position;
        public long photoId;
        public Uri contactUri;

        public PhotoInfo(int pos, long _photoId){
            this.position = pos;
            this.photoId = _photoId;
        }

        public PhotoInfo(int pos, long _photoId, Uri c){
            this.position = pos;
            this.photoId = _photoId;
            this.contactUri = c;
        }
    }

    /**
     * AsyncQueryHandler that holds the activity through a weak reference, so a pending query does
     * not keep it in memory; results that arrive after the activity is gone are closed.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<DialerActivity> mActivity;
        public QueryHandler(final Context context) {
            // The context passed in must be a DialerActivity; the cast throws otherwise.
            super(context.getContentResolver());
            mActivity = new WeakReference<DialerActivity>((DialerActivity)context);
        }
        
        /**
         * The worker-thread handler logs and discards exceptions from a query, so no completion is
         * delivered for a query that fails.
         */
        @Override
        protected Handler createHandler(final Looper looper) {
            // Provide our special handler that catches exceptions
            return new CatchingWorkerHandler(looper);
        }
        
        /**
         * Runs on the main thread, synchronized on this handler.
         */
        @Override
        protected synchronized void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            Debug.log("onQueryComplete start with token " + token);
            final DialerActivity activity = mActivity.get();
            // The cookie is the request id that startQuery passed; a different value means
            // startQueryAll has run again since.
            final int requestId = (Integer) cookie;
            // Only the result of the latest request is applied; older results that finish late are
            // closed and skipped so they cannot overwrite newer data.
            if (activity != null && requestId != activity.mLastRequestId) {
                Debug.log("IGNORE! cookie=" + requestId + "; mLastRequestId=" + activity.mLastRequestId);
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    if (cursor != null) {
                        int newTitleMode;
                        final int cursorSize = cursor.getCount();
                        // Each token feeds its own section and no-data flag; frequent and
                        // favourite results leave the flags alone.
                        switch (token) {
                            // Every token not listed below, QUERY_TOKEN among them, is handled as a
                            // contacts result.
                            default:
                                Debug.log("ContactsMode");
                                activity.mNoDataFound = cursorSize > 0 ? false : true;
                                newTitleMode = MODE_NAME;
                                activity.mContactsAdapter.setLoading(false);
                                activity.mContactsAdapter.changeCursor(cursor);
                                break;

                            case QUERY_PHONES_TOKEN:
                                Debug.log("PhonesMode");
                                activity.mNoDataPhonesFound = cursorSize > 0 ? false : true;
                                newTitleMode = MODE_PHONE;
                                activity.mPhonesAdapter.setLoading(false);
                                activity.mPhonesAdapter.changeCursor(cursor);
                                break;
                                
                            case QUERY_PHONETIC_TOKEN:
                                Debug.log("PhoneticMode");
                                activity.mNoPhoneticNameFound = cursorSize > 0 ? false : true;
                                newTitleMode = MODE_PHONETIC_NAME;
                                activity.mPhoneticAdapter.setLoading(false);
                                activity.mPhoneticAdapter.changeCursor(cursor);
                                break;

                            case QUERY_FREQ_TOKEN:
                                Debug.log("FreqMode");
                                newTitleMode = MODE_FREQUENT;
                                activity.mFreqAdapter.setLoading(false);
                                activity.mFreqAdapter.changeCursor(cursor);
                                break;
                                
                            case QUERY_FAVS_TOKEN:
                                Debug.log("FavsMode");
                                newTitleMode = MODE_STREQUENT;
                                activity.mFavsAdapter.setLoading(false);
                                activity.mFavsAdapter.changeCursor(cursor);
                                break;
                                
                            case QUERY_CALLS_TOKEN:
                                Debug.log("CallLogMode");
                                final Cursor usedCursor;
                                // Grouped call log: the raw rows are read into a new MatrixCursor,
                                // while the no-data flag still uses the raw count.
                                if (activity.mPrefs.isGroupCallLog()) {
                                    usedCursor = activity.getDistinctCallLogCursor(cursor);
                                } else {
                                    usedCursor = cursor;
                                }
                                activity.mNoDataCallsFound = cursorSize > 0 ? false : true;
                                newTitleMode = MODE_CALL_LOG;
                                activity.mCallsAdapter.setLoading(false);
                                activity.mCallsAdapter.changeCursor(usedCursor);
                                break;
                                
                            case QUERY_QUERY_TOKEN:
                                Debug.log("QueryMode");
                                activity.mNoDataQueryFound = cursorSize > 0 ? false : true;
                                newTitleMode = activity.mPrefs.isDisplayNameAndPhones() ? MODE_PHONE : MODE_NAME;
                                activity.mQueryAdapter.setLoading(false);
                                activity.mQueryAdapter.changeCursor(cursor);
                                break;
                                
                            case QUERY_YANDEX_TOKEN:
                                Debug.log("YandexMode");
                                activity.mNoDataYandexFound = cursorSize > 0 ? false : true;
                                newTitleMode = MODE_YANDEX;
                                activity.mYandexAdapter.setLoading(false);
                                activity.mYandexAdapter.changeCursor(cursor);
                                break;
                        }
                        
                        // Posted so the scroll runs after the list has taken the new data.
                        if (activity.mScrollToTop) {
                            activity.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.mList.setSelectionFromTop(0, 0);
                                }
                            });
                            activity.mScrollToTop = false;
                        }
                        
                        activity.setCustomTitle(newTitleMode);
                        
                        // The title was set just above, so a group or company view lasts for one
                        // contacts load and is then cleared.
                        if (token == QUERY_TOKEN) {
                            activity.mGroupData = null;
                            activity.mGroupId = 0;
                            activity.mCompanyData = null;
                        }
                        Debug.log("cursor.getCount()=" + cursorSize + "; mode=" + newTitleMode);
                        
                        // With this setting, a deep search (MODE_QUERY) runs when contacts, calls
                        // and phones all came back empty, the query result did not, and a filter
                        // is typed. The flag is set before starting so it runs only once per miss;
                        // the next result that breaks the condition clears it again.
                        if ("FailedT9".equals(activity.mPrefs.getInclusiveSearch())) {
                            if (activity.mNoDataFound && activity.mNoDataCallsFound && activity.mNoDataPhonesFound
                                    && !activity.mNoDataQueryFound && !activity.mIsDeepSearchDone && (activity.curFilter.length() > 0)) {
                                activity.mIsDeepSearchDone = true;
                                activity.startQuery(MODE_QUERY);
                                return;
                            } else {
                                activity.mIsDeepSearchDone = false;
                            }
                        }
                        
                        // Shows the empty panel when every section is empty or the merged list has
                        // no rows, with the keyword button only when keyword search is on and a
                        // text filter exists; otherwise brings back the list.
                        if (activity.isNoDataFound() || activity.mAdapter.getCount() == 0) {
                            if (activity.layoutEmpty.getVisibility() != View.VISIBLE) {
                                activity.mList.setVisibility(View.GONE);
                                activity.layoutEmpty.setVisibility(View.VISIBLE);
                                activity.layoutEmpty.findViewById(R.id.btnEmptyYaSearch).setVisibility(
                                        activity.mPrefs.isYandexSearch() && !TextUtils.isEmpty(activity.mList.getTextFilter())
                                                ? View.VISIBLE : View.GONE);
                            }
                        } else if (activity.mList.getVisibility() != View.VISIBLE) {
                            activity.mList.setVisibility(View.VISIBLE);
                            activity.layoutEmpty.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Any completed query closes the drawer, for example after choosing a drawer item.
                if (activity != null && activity.mMenuDrawer.isMenuVisible()) {
                    activity.mMenuDrawer.closeMenu();
                }
                Debug.log("onQueryComplete   end with token " + token);
            }
        }
        
        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result) {
            // After missed calls were marked seen (result above 0 rows), the notification is
            // cleared by reflection first and by the launch-and-restart fallback otherwise.
            final DialerActivity activity = mActivity.get();
            if (activity != null && result > 0) {
                boolean wasNotify = activity.cancelMissedCallsNotificationByReflection();
                if (!wasNotify) {
                    activity.cancelMissedCallNotification();
                }
            }
        }

        private final class CatchingWorkerHandler extends WorkerHandler {
            public CatchingWorkerHandler(final Looper looper) {
                super(looper);
            }
            
            @Override
            public void handleMessage(final Message msg) {
                // Catches SQLite, security, argument and state exceptions, and any other Exception
                // from the query on the worker thread, and logs each by type.
                try {
                    super.handleMessage(msg);
                } catch (SQLiteDiskIOException e) {
                    Debug.err("SQLiteDiskIOException on background worker thread", e);
                } catch (SQLiteFullException e) {
                    Debug.err("SQLiteFullException on background worker thread", e);
                } catch (SQLiteDatabaseCorruptException e) {
                    Debug.err("SQLiteDatabaseCorruptException on background worker thread", e);
                } catch (SQLiteException e) {
                    Debug.err("SQLiteException on background worker thread", e);
                } catch (SecurityException e) {
                    Debug.err("SecurityException on background worker thread", e);
                } catch (IllegalArgumentException e) {
                    Debug.err("IllegalArgumentException on background worker thread", e);
                } catch (IllegalStateException e) {
                    Debug.err("IllegalStateException on background worker thread", e);
                } catch (Exception e) {
                    Debug.err("Exception on background worker thread", e);
                }
            }
        }
    }


}
