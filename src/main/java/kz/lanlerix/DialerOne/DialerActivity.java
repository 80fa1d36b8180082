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

public class DialerActivity extends BaseActivity implements
        View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    /**
     * These indices must follow the order of CALL_LOG_PROJECTION, from "_id" at 0 to "numberlabel"
     * at 7.
     */
    public static final int CALLER_ID_COLUMN_INDEX = 0;
    public static final int CALLER_NUMBER_COLUMN_INDEX = 1;
    public static final int CALLER_DATE_COLUMN_INDEX = 2;
    public static final int CALLER_DURATION_COLUMN_INDEX = 3;
    public static final int CALLER_CALL_TYPE_COLUMN_INDEX = 4;
    public static final int CALLER_NAME_COLUMN_INDEX = 5;
    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 6;
    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 7;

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

    public static String oldLanguage;
    private static final String SAVED_STATE = "dialer_saved_state";

    private static final int CHANGE_LOCALIZATION = 1;
    /**
     * Column positions here are fixed by the PHONE_*_COLUMN_INDEX constants below. Index 10 falls
     * back to "display_name" before SDK 8, so the array keeps 12 entries on every version and the
     * alternative-name index stays valid.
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
     * Each index must equal the position of its column in PHONES_PROJECTION. Reordering the array
     * without updating these reads the wrong columns.
     */
    private static final int PHONE_ID_COLUMN_INDEX = 0;
    private static final int PHONE_TYPE_COLUMN_INDEX = 1;
    private static final int PHONE_LABEL_COLUMN_INDEX = 2;
    private static final int PHONE_NUMBER_COLUMN_INDEX = 3;
    private static final int PHONE_CONTACT_ID_COLUMN_INDEX = 8;
    private static final int PHONE_LOOKUP_KEY = 7;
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


    private int[] mSwipeList;
    /**
     * Index 8 repeats "display_name" before SDK 8, so
     * SUMMARY_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX still points at a real column.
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
    private static final int SUMMARY_ID_COLUMN_INDEX = 0;
    private static final int SUMMARY_NAME_COLUMN_INDEX = 1;
    private static final int SUMMARY_STARRED_COLUMN_INDEX = 2;
    private static final int SUMMARY_TIMES_CONTACTED_COLUMN_INDEX = 3;
    private static final int SUMMARY_PRESENCE_STATUS_COLUMN_INDEX = 4;
    private static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int SUMMARY_HAS_PHONE_COLUMN_INDEX = 6;
    private static final int SUMMARY_LOOKUP_KEY = 7;
    private static final int SUMMARY_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX = 8;

    private static final String[] LOOKUPS_PHONES_PROJECTION = {
            "_id", // 0
            "display_name", // 1
            "type", //2
            "label", //3
            "number", //4
            "photo_id", // 5
            "lookup" //6
    };
    /**
     * These indices must match the order of LOOKUPS_PHONES_PROJECTION.
     */
    private static final int LOOKUP_PERSON_ID_COLUMN_INDEX = 0;
    private static final int LOOKUP_NAME_COLUMN_INDEX = 1;
    private static final int LOOKUP_PHONE_TYPE_COLUMN_INDEX = 2;
    private static final int LOOKUP_LABEL_COLUMN_INDEX = 3;
    private static final int LOOKUP_MATCHED_NUMBER_COLUMN_INDEX = 4;
    private static final int LOOKUP_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int LOOKUP_KEY_COLUMN_INDEX = 6;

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
     * The index constants follow array order, not the data column numbers: index 6 is data7, index
     * 7 is data9 and index 8 is data8.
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
    private static final int PHONETIC_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int PHONETIC_ID_COLUMN_INDEX = 0;
    private static final int PHONETIC_LOOKUP_KEY = 1;
    private static final int PHONETIC_STARRED_COLUMN_INDEX = 2;
    private static final int PHONETIC_TIMES_CONTACTED_COLUMN_INDEX = 3;
    private static final int PHONETIC_PRESENCE_STATUS_COLUMN_INDEX = 4;
    private static final int PHONETIC_GIVEN_NAME = 6;
    private static final int PHONETIC_MIDDLE_NAME = 8;
    /**
     * Family name is index 7 (data9) and middle name is index 8 (data8), matching the array rather
     * than ascending data numbers.
     */
    private static final int PHONETIC_FAMILY_NAME = 7;
    private static final int PHONETIC_DISPLAY_NAME_COLUMN_INDEX = 9;
    private static final int PHONE_PHOTO_ID_COLUMN_INDEX = 5;
    private static final int PHONE_DISPLAY_NAME_COLUMN_INDEX = 6;
    private static final int PHONE_STARRED_COLUMN_INDEX = 9;
    private static final int PHONE_DISPLAY_NAME_ALTERNATIVE_COLUMN_INDEX = 10;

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
    /**
     * MENU_PASTE fills the gap at 13 in the options-menu ids, which run from 1 to 14. Context-menu
     * ids start at 20 and stay clear of them.
     */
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
    private static final int DIALOG_WHATS_NEW = 1;
    private static final int DIALOG_FILTER_CALLS = 2;
    private static final int DIALOG_EDIT_NUMBER = 3;
    /**
     * These three constants share the value 3 with DIALOG_EDIT_NUMBER, so each is only unique
     * within its own kind of use.
     */
    private static final int YANDEX_SEARCH_TRIGGER = 3;
    private static final int NUMBER_SEARCH_TRIGGER = 3;
    private static final int REQUEST_CODE_FIRST_LAUNCH = 3;
    private static final int REQUEST_CODE_COMPANY = 1;
    private static final int REQUEST_CODE_GROUPS = 2;
    /**
     * Each query token has a distinct value, so results for different lists can be told apart.
     * UPDATE_TOKEN is kept out of the 42..50 query range.
     */
    private static final int QUERY_TOKEN = 42;
    private static final int QUERY_CALLS_TOKEN = 43;
    private static final int QUERY_FAVS_TOKEN = 44;
    private static final int QUERY_QUERY_TOKEN = 45;
    private static final int QUERY_YANDEX_TOKEN = 48;
    private static final int QUERY_PHONETIC_TOKEN = 49;
    private static final int QUERY_FREQ_TOKEN = 47;
    private static final int QUERY_PHONES_TOKEN = 50;
    private static final int UPDATE_TOKEN = 54;
    private final CallsObserver mCallLogObserver = new CallsObserver();
    private final ContactsObserver mContactsObserver = new ContactsObserver();
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /** Apply the application language chosen in the preferences */
            switch (msg.what) {
                // The stored language is kept in the static oldLanguage even when it is "System".
                // In that case the device locale is left alone and nothing is refreshed.
                case CHANGE_LOCALIZATION: {
                    oldLanguage = sp.getString("application_lang_pref", "System");
                    if (!"System".equals(oldLanguage)) {
                        Locale locale = new Locale(oldLanguage);
                        Locale.setDefault(locale);
                        // The configuration is copied so that changing its locale does not alter
                        // the one the current Resources still hold.
                        Configuration config = new Configuration(res.getConfiguration());
                        config.locale = locale;
                        res.updateConfiguration(config, res.getDisplayMetrics());
                        // res is replaced by Resources built with the new configuration, so every
                        // later lookup through res uses the chosen locale. This must happen before
                        // the text refresh below.
                        res = new Resources(res.getAssets(), res.getDisplayMetrics(), config);
                        setCustomTitle(getMode());
                        // The action bar menu is refreshed only on SDK 11 and later.
                        if (Constants.SDK_VERSION >= 11) {
                            VersionHelper.refreshActionBarMenu(DialerActivity.this);
                        }
                        initMenuDrawerItems();
                        // Read after res was replaced, so the placeholder name comes out in the
                        // new language.
                        UNKNOWN_NAME = DialerActivity.this.res.getString(R.string.unknown);
                        btnToggleKeypad.setText(R.string.keypad_msg);
                    }
                }
            }
        }
    };
    private ToneGenerator mToneGenerator; // ToneGenerator instance for playing DTMF tones
    private final Object mToneGeneratorLock = new Object();
    private ClipboardManager mClipboard;
    private boolean mJustCreated;
    private boolean mNoDataFound = false;
    private boolean mNoDataPhonesFound = false;
    private boolean mNoDataCallsFound = false;
    private boolean mNoDataQueryFound = false;
    private boolean mNoDataYandexFound = false;
    private boolean mNoPhoneticNameFound = false;
    private boolean mIsDeepSearchDone = false;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private QueryHandler mQueryHandler;

    /**
     * Current T9 word predictions
     */
    private String[] currentT9;
    private String[] currentVisibleT9;
    /**
     * Prefs control
     */
    private Prefs mPrefs;

    /**
     * Swipe animations
     */
    private Animation swipe_right_to_left;
    private Animation swipe_left_to_right;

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
    private boolean isAfterCallIntent;
    private boolean mScrollToTop;
    /**
     * -1 means no list position is remembered.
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
    private final StringBuilder curFilterNumbers = new StringBuilder();
    private final StringBuilder curFilterForMatching = new StringBuilder();

    /**
     * Keyed by phone number.
     */
    private final HashMap<String, CallsCountInfo> mapCallsCount = new HashMap<String, CallsCountInfo>();
    private long mGroupId;
    private String mDisplayLangCurrentSelection;
    private int mDisplayLangCurrentSelectionPos = 0;

    private String mGroupData = null;
    private String mCompanyData = null;

    private boolean mIsArabic, mIsKorean;

    private final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The list is a MergeAdapter of several sections. getMode(position) picks the
            // section's mode so the number column matches that section's projection.
            Cursor cursor = (Cursor) mList.getAdapter().getItem(position);
            if (cursor != null) {
                try {
                    int currentMode = getMode(position);
                    Editable edt = dialText.getEditableText();

                    // The dial text is cleared first, so a row without a usable number leaves it
                    // empty.
                    edt.clear();
                    if (!cursor.isNull(getNumberColumnIndex(currentMode))) {
                        String phoneNumber = cursor.getString(getNumberColumnIndex(currentMode));
                        // The numbers "-1" and "-2" are not copied into the dial text.
                        if (!"-1".equals(phoneNumber) && !"-2".equals(phoneNumber)) {
                            edt.append(phoneNumber);
                        }
                    } else {
                        // A row with no number only records its position.
                        mCurrentListPosition = position;
                    }
                } catch (Exception e) {
                    Debug.err("Error in onItemSelected. ", e);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Item swiping is only enabled while the list is idle
            mSwipeItemTouchListener.setEnabled(scrollState == SCROLL_STATE_IDLE);

            // Only a finger-driven scroll collapses the keypad, and only in portrait. Flings and
            // landscape leave it open.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !isLandscapeOrientation()) {
                /*Collapse keypad if visible and not in landscape orientation*/
                hideDialpad();
            }
        }
    };
    private SharedPreferences sp;
    private Resources res;
    /**
     * Replaced by the localized R.string.unknown when an application language is applied.
     */
    private String UNKNOWN_NAME = "Unknown";
    private int mModeDefault;
    private int mModeToLoadFromShortcut;
    private int mMode;
    private int mLastRequestId;
    private ContactPhotoLoader mContactPhotoLoader;
    private ContactInfoLoader mContactInfoLoader;
    private RawInfoLoader mRawInfoLoader;

    private Uri mDialUri;

    //This is the object for the menu drawer, which will be used to toggle the menu drawer
    private MenuDrawer mMenuDrawer;
    private ThemeConfig mThemeConfig;
    /**
     * Built during field initialization, before the constructor body runs.
     */
    private final GestureDetector detect = new GestureDetector(mContext, new SwipeListener());
    private ContactAbstractAccessor contactAccessor;


    /**
     * Runs after all field initializers, so detect already exists here. Long-press detection is
     * switched off on it.
     */
    public DialerActivity() {
        //Modify LongPress strategy
        detect.setIsLongpressEnabled(false);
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
            // Any call-log change re-runs only the call-log query, whatever selfChange is.
            super.onChange(selfChange);
            Debug.log(">>> CallsObserver start query" + " >>> selfChange=" + selfChange);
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
            // No query is started here. The change is only recorded in mRefreshCacheDataRequired.
            mRefreshCacheDataRequired = true;
        }
    }

    /**
     * Per-number call counts. status is never set by the constructor, so it starts at 0.
     */
    static final class CallsCountInfo {
        /**
         * The status markers are negative, so they cannot be confused with a real count, which is
         * 0 or more.
         */
        public static final int THERE_NO_MISSED = -2;
        public static final int DONT_CALC_MISSED = -3;
        public static final int CALC_MISSED = -4;

        public int countIncoming;
        public int countOutgoing;
        public int countMissed;
        public final String number;
        public int status;

        public CallsCountInfo(int mCountIncoming, int mCountOutgoing, int mCountMissed, String mNumber) {
            super();
            countIncoming = mCountIncoming;
            countOutgoing = mCountOutgoing;
            countMissed = mCountMissed;
            number = mNumber;
        }

        /**
         * @return total count
         */
        public int getCallsCount() {
            // For example, 2 incoming, 3 outgoing and 1 missed give 6.
            return countIncoming + countOutgoing + countMissed;
        }
    }


}
