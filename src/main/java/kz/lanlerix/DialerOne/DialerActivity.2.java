package kz.lanlerix.DialerOne;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import java.util.Calendar;
import java.util.Locale;

import kz.lanlerix.DialerOne.accessor.ContactAbstractAccessor;
import kz.lanlerix.DialerOne.cr.CrashReportHandler;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.prefs.T9Preference;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.VersionHelper;
import kz.lanlerix.DialerOne.utils.loaders.ContactInfoLoader;
import kz.lanlerix.DialerOne.utils.loaders.ContactPhotoLoader;
import kz.lanlerix.DialerOne.utils.loaders.RawInfoLoader;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;
import kz.lanlerix.DialerOne.vc.FixedListView;
import kz.lanlerix.DialerOne.vc.MenuScrollView;
import kz.lanlerix.DialerOne.vc.SwipeListViewTouchListener;

import net.simonvt.menudrawer.MenuDrawer;

public class DialerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener,
        View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    public static String oldLanguage;

    private boolean mScrollToTop;
    private boolean isAfterCallIntent;

    private ActionBar mActionBar;
    private MenuDrawer mMenuDrawer;
    private LayoutInflater mLayoutInflater;
    private Button btnToggleKeypad;
    private View keypadView;
    private LinearLayout layoutEmpty;

    private FixedListView mList;
    private MergeAdapter mAdapter;
    private ContactItemListAdapter mContactsAdapter;
    private ContactItemListAdapter mCallsAdapter;
    private ContactItemListAdapter mFavsAdapter;
    private ContactItemListAdapter mPhonesAdapter;
    private ContactItemListAdapter mFreqAdapter;
    private ContactItemListAdapter mPhoneticAdapter;
    private ContactItemListAdapter mQueryAdapter;
    private ContactItemListAdapter mYandexAdapter;

    private String mDisplayLangCurrentSelection;

    private final AdapterView.OnItemSelectedListener onItemSelectedListener;

    private AutoResizeEditText dialText;
    private Uri mDialUri;

    private View dialPanel;
    private Animation swipe_right_to_left;
    private Animation swipe_left_to_right;

    private ContactAbstractAccessor contactAccessor;

    private Context mContext;
    private Resources res;
    private SharedPreferences sp;
    private Vibrator vibrator;
    private ClipboardManager mClipboard;
    private Prefs mPrefs;

    private ContactInfoLoader mContactInfoLoader;
    private RawInfoLoader mRawInfoLoader;
    private ContactPhotoLoader mContactPhotoLoader;

    private SwipeListViewTouchListener mSwipeItemTouchListener;
    private QueryHandler mQueryHandler;
    private String mCallLogLimitWhere = null;
    private int mDisplayLangCurrentSelectionPos = 0;

    private boolean mJustCreated;
    private boolean mRefreshDataRequired;
    private boolean mRefreshCacheDataRequired;

    private final CallsObserver mCallLogObserver = new CallsObserver();

    private ThemeConfig mThemeConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mThemeConfig = getThemeConfig();
        // The theme has to be set before super.onCreate and before any view is inflated, or the
        // views take the manifest theme instead.
        setTheme(mThemeConfig.currentTheme.styleId);

        super.onCreate(savedInstanceState);

        // Report Errors
        CrashReportHandler.attach(this);

        // The application context lives as long as the process, so the prefs and loaders built
        // from it do not hold on to this activity.
        mContext = getApplicationContext();
        mPrefs = Prefs.getInstance(mContext);

        Debug.log("onCreate start");

        sp = getApp().getSharedPreferences();
        res = getBaseContext().getResources();

        if (mPrefs.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mActionBar = getSupportActionBar();

        if (!mPrefs.isActionbarVisible()) {
            mActionBar.hide();
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
        }

        // The layout goes into the drawer rather than straight into the activity. Every
        // findViewById below depends on this call and on setMenuView having run first.
        mMenuDrawer = MenuDrawer.attach(this, 0);
        mMenuDrawer.setContentView(R.layout.main_list);
        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {

                // Only states 0 and 8 are handled. Any other drawer state leaves the action bar as
                // it is.
                switch (newState) {
                    // Drawer closed
                    case 0:
                        mActionBar.setDisplayHomeAsUpEnabled(true);
                        mActionBar.setDisplayShowHomeEnabled(false);
                        setCustomTitle(getMode());

                        // The action bar menu is refreshed only on Honeycomb and later.
                        if (Constants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                            VersionHelper.refreshActionBarMenu(DialerActivity.this);

                        break;

                    // Drawer open
                    case 8:
                        mActionBar.setDisplayHomeAsUpEnabled(false);
                        mActionBar.setDisplayShowHomeEnabled(true);
                        mActionBar.setTitle(R.string.app_name);

                        if (Constants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                            VersionHelper.refreshActionBarMenu(DialerActivity.this);

                        break;
                }
            }
        });

        initMenuDrawerItems();

        mContactInfoLoader = new ContactInfoLoader(mContext);
        mContactPhotoLoader = new ContactPhotoLoader(mContext, mThemeConfig.currentTheme.photoResID);
        mRawInfoLoader = new RawInfoLoader(mContext);
        contactAccessor = ContactAbstractAccessor.getInstance();

        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        oldLanguage = sp.getString("application_lang_pref", "System");

        mQueryHandler = new QueryHandler(this);

        initDialerUI();
        // Key presses the activity does not handle start a local search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        isDialIntent(getIntent());

        if (sp.getBoolean("is_first_launch_pref", true)) {

            Intent firstRun = new Intent(this, FirstRunActivity.class);
            startActivityForResult(firstRun, 3);

            // The flag is committed right away, so the first-run screen (request code 3) starts
            // only once, even if the activity is recreated.
            sp.edit().putBoolean("is_first_launch_pref", false).commit();

            // getCountry returns upper-case codes such as "RU", so the comparison ignores case.
            // oldLanguage holds the language preference, so a language code there matches too.
            if ("ru".equalsIgnoreCase(Locale.getDefault().getCountry()) || "ru".equalsIgnoreCase(oldLanguage) ||
                        "uk".equalsIgnoreCase(Locale.getDefault().getCountry()) || "uk".equalsIgnoreCase(oldLanguage)) {

                mPrefs.setYandexSearch(true);
                sp.edit().putBoolean("ya_search_enabled_pref", true).commit();

                mDisplayLangCurrentSelection = "Russian";
                sp.edit().putString("t9_search_def_lang_pref", mDisplayLangCurrentSelection).commit();

                // If "Russian" is not in the list, the position keeps the value initDialerUI
                // found.
                for (int i = 0, size = T9Preference.mDisplayLangs.length; i < size; i++) {
                    if (mDisplayLangCurrentSelection.equals(T9Preference.mDisplayLangs[i])) {
                        mDisplayLangCurrentSelectionPos = i;
                        break;
                    }
                }

                // These run again because initDialerUI already built the keypad for the language
                // stored before this change.
                setCurrentT9();
                setupKeypad();
            }
        } else if (!sp.getString("show_whatsnew_dialog_prefs", "").equals(About.getAppVersion(mContext))) {
            showDialog(1);
        }

        // The listener is built in every case but attached only when item swiping is on. Only the
        // first swiped position is used. Rows whose item is not a Cursor, such as non-data rows,
        // are ignored.
        mSwipeItemTouchListener = new SwipeListViewTouchListener(mList, new SwipeListViewTouchListener.OnSwipeCallback() {

                    @Override
                    public void onSwipeLeft(ListView listView, int[] reverseSortedPositions) {

                        if (listView.getItemAtPosition(reverseSortedPositions[0]) instanceof Cursor) {

                            int position = reverseSortedPositions[0];
                            Cursor cur = (Cursor) listView.getItemAtPosition(position);

                            // A left swipe passes true as the third argument, and a right swipe
                            // passes false.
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

        if (mPrefs.isSwipeItem())
            mList.setOnTouchListener(mSwipeItemTouchListener);

        // When swiping is off, both animations stay null.
        if (mPrefs.isSwipe()) {
            swipe_right_to_left = AnimationUtils.loadAnimation(this, R.anim.swipe_right_to_left);
            swipe_left_to_right = AnimationUtils.loadAnimation(this, R.anim.swipe_left_to_right);
        }

        // If "nosensor_pref" is false, the sensor is ignored. If it is true or missing, the user's
        // rotation setting applies.
        if (!sp.getBoolean("nosensor_pref", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        runAfterRestart();

        mJustCreated = true;
        mRefreshCacheDataRequired = true;
        mRefreshDataRequired = true;
        mScrollToTop = true;
        isAfterCallIntent = false;

        // Passing true also reports changes to URIs below the call log URI.
        getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.CallLog.CONTENT_URI,
                true, mCallLogObserver);

        checkShortCutLaunching(getIntent());

        Debug.log("onCreate end");
    }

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

        // Custom paddings apply only in portrait. setPadding takes pixels, so the stored values
        // are used as pixels.
        if (!isLandscapeOrientation()) {
            // Dialpad paddings
            final int paddingLeft = sp.getInt("pref_dialpad_padding_left_key", 0);
            final int paddingRight = sp.getInt("pref_dialpad_padding_right_key", 0);
            final int paddingBottom = sp.getInt("pref_dialpad_padding_bottom_key", 0);

            // Set paddings
            keypadView.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            dialPanel.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // A ViewStub can be inflated only once, because it replaces itself in the layout. This
        // method must therefore run once per view hierarchy.
        layoutEmpty = (LinearLayout) ((ViewStub) findViewById(R.id.btnEmpty_stub)).inflate();
        layoutEmpty.findViewById(R.id.btnEmptyCreateAdd).setOnClickListener(this);
        layoutEmpty.findViewById(R.id.btnEmptyYaSearch).setOnClickListener(this);
        layoutEmpty.findViewById(R.id.btnEmptySendSms).setOnClickListener(this);

        dialText = (AutoResizeEditText) findViewById(R.id.dialTxt);
        dialText.setKeyListener(DialerKeyListener.getInstance());
        dialText.setOnClickListener(this);
        dialText.setOnLongClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening, so digits come from the on-screen
        // keypad. The key listener limits hardware keys to dialable characters.
        dialText.setInputType(InputType.TYPE_NULL);
        dialText.setBackgroundResource(mThemeConfig.currentTheme.dialbarResID);

        final ImageButton t9Delete = (ImageButton) findViewById(R.id.T9Delete);
        t9Delete.setOnClickListener(this);
        t9Delete.setOnLongClickListener(this);
        t9Delete.setBackgroundResource(mThemeConfig.currentTheme.dialdelResID);

        // The first language is the default. If the stored name is not in the list, the position
        // stays at its current value.
        mDisplayLangCurrentSelection = sp.getString("t9_search_def_lang_pref", T9Preference.mDisplayLangs[0]);

        for (int i = 0, size = T9Preference.mDisplayLangs.length; i < size; i++) {
            if (mDisplayLangCurrentSelection.equals(T9Preference.mDisplayLangs[i])) {
                mDisplayLangCurrentSelectionPos = i;
                break;
            }
        }

        setCurrentT9();
        setupKeypad();

        mContactsAdapter = new ContactItemListAdapter(this, 10);
        mPhonesAdapter = new ContactItemListAdapter(this, 41);
        mCallsAdapter = new ContactItemListAdapter(this, 50);
        mFavsAdapter = new ContactItemListAdapter(this, 35);
        mFreqAdapter = new ContactItemListAdapter(this, 30);
        mQueryAdapter = new ContactItemListAdapter(this, 60);
        mYandexAdapter = new ContactItemListAdapter(this, 80);

        // The order of addAdapter calls sets the order of sections in the list. Contacts come
        // before calls only when sorting by times contacted.
        mAdapter = new MergeAdapter();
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
        // The phonetic adapter exists only before Honeycomb with the preference on. Otherwise it
        // stays null, which is why the loops below check each adapter for null.
        if (mPrefs.isPhoneticSearch() && (Constants.SDK_VERSION < Build.VERSION_CODES.HONEYCOMB)) {
            mPhoneticAdapter = new ContactItemListAdapter(this, 100);
            mAdapter.addAdapter(mPhoneticAdapter);
        }
        mAdapter.addAdapter(mYandexAdapter);

        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(onScrollListener);
        mList.setTextFilterEnabled(true);

        if (mPrefs.isWallpaperAsBackground()) {

            final WallpaperManager wallpaperManager =
                    WallpaperManager.getInstance(this);

            // setBackgroundDrawable is deprecated from Jelly Bean on, so newer versions go through
            // VersionHelper.
            if (Constants.SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN)
                root.setBackgroundDrawable(wallpaperManager.getDrawable());
            else VersionHelper.setBackground(root, wallpaperManager.getDrawable());

        } else if (sp.getBoolean("custom_background_pref", false)) {

            // -1 marks "no colour set". That is also the int value of opaque white, so a stored
            // white leaves the themed background in place.
            final int backgroundColor = sp.getInt("background_color_pref", -1);
            if (backgroundColor != -1)
                root.setBackgroundColor(backgroundColor);
        }
    }

    private void initMenuDrawerItems() {

        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        mMenuDrawer.getMenuContainer().setBackgroundResource(mThemeConfig.currentTheme.menuDrawerBackground);

        final MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
        // The drawer is redrawn each time the menu content scrolls.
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
     * Each adapter is checked for null because the phonetic adapter may never have been created.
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
     * This clears the cache at most once per request. The flag is reset here and raised again by
     * whoever needs a fresh cache.
     */
    private void clearCacheData() {

        if (mRefreshCacheDataRequired) {

            clearAdapterCache();

            mRefreshCacheDataRequired = false;
        }
    }

    /**
     * This applies settings that can change while the activity is stopped. It runs from both
     * onCreate and onRestart.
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

        // The default is a display string that is not a number. It fails the parse and leaves the
        // call log unfiltered.
        final String callLogLimit =
                sp.getString("default_display_period_pref", getString(R.string.msg_all));

        try {
            // The number is parsed only to test that the value is numeric, and the result is
            // discarded.
            Integer.parseInt(callLogLimit);

            final Calendar cal3 = Calendar.getInstance();
            // Hour 24 rolls over to midnight that starts tomorrow. Seconds and milliseconds keep
            // their current values. For example, at 15:42 on the 10th, the value "7" gives 00:00
            // on the 4th, which covers the 4th through the 10th.
            cal3.set(Calendar.HOUR_OF_DAY, 24);
            cal3.set(Calendar.MINUTE, 0);

            if (callLogLimit.equals("3"))
                cal3.add(Calendar.DAY_OF_YEAR, -3);
            else if (callLogLimit.equals("7"))
                cal3.add(Calendar.DAY_OF_YEAR, -7);
            else if (callLogLimit.equals("15"))
                cal3.add(Calendar.DAY_OF_YEAR, -15);
            else if (callLogLimit.equals("30"))
                cal3.add(Calendar.DAY_OF_YEAR, -30);

            // The call log's date column holds epoch milliseconds, so the cutoff is compared as a
            // number.
            mCallLogLimitWhere = CallLog.Calls.DATE + " >= " + cal3.getTimeInMillis();

        } catch (NumberFormatException e) {
            mCallLogLimitWhere = null;
        }

        if (mPrefs.isDisplayNameAndPhones()) {
            mContactsAdapter.mAdapterMode = 40;
        } else {
            mContactsAdapter.mAdapterMode = 10;
        }

        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Debug.log("onRestart");

        // The static flag is cleared before restart(), so the restarted activity does not restart
        // again.
        if (DialerPreference.isRestartRequired) {
            DialerPreference.isRestartRequired = false;
            restart();
        }

        if (mMenuDrawer.isMenuVisible()) {
            mMenuDrawer.closeMenu();
        }

        // Prefs are reloaded before runAfterRestart reads them, so changes made in settings take
        // effect.
        mPrefs.init();
        runAfterRestart();
    }
}
