package kz.lanlerix.DialerOne;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.KoreanT9Utils;
import kz.lanlerix.DialerOne.utils.T9Utils;
import kz.lanlerix.DialerOne.utils.Utils;

public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    private long mGroupId;
    private String mCompanyData = null;

    private int mLastRequestId;

    private QueryHandler mQueryHandler;
    private ContactItemListAdapter mCallsAdapter;
    private ContactItemListAdapter mQueryAdapter;
    private ContactItemListAdapter mContactsAdapter;
    private ContactItemListAdapter mFavsAdapter;
    private ContactItemListAdapter mPhonesAdapter;
    private ContactItemListAdapter mYandexAdapter;
    private ContactItemListAdapter mFreqAdapter;
    private ContactItemListAdapter mPhoneticAdapter;

    private MergeAdapter mAdapter;

    private View keypadView;
    private ThemeConfig mThemeConfig;
    private Prefs mPrefs;
    private Context mContext;
    private SharedPreferences sp;
    private boolean mIsKorean;

    /* query temprorary info */
    private String mCallLogLimitWhere = null;

    /**
     * curFilter is the typed text, curFilterNumbers is its digit form used for number patterns,
     * and curFilterForMatching feeds the Korean clauses and the call-log length check.
     */
    private final StringBuilder curFilter = new StringBuilder();

    private final StringBuilder curFilterNumbers = new StringBuilder();
    private final StringBuilder curFilterForMatching = new StringBuilder();

    /**
     * Each mode cancels the pending query for its own token before starting a new one. Every query
     * carries mLastRequestId as its cookie.
     */
    private void startQuery(int modeToLoad) {
        Debug.log("startQuery start; modeToLoad=" + modeToLoad + "; mLastRequestId=" + mLastRequestId);
        Debug.log("curFilter=" + curFilter);

        // Prevent unnecessary query data loading
        if (isNoDataFound()) return;

        // Filters longer than 16500 characters are not queried.
        if (curFilter.length() > 16500)
            return;

        String[] projection = getProjectionForQuery(modeToLoad);
        Uri uri = getUriToQuery(modeToLoad);
        String order = getSortOrder(modeToLoad);

        switch (modeToLoad) {
            case 10: {
                // Modes 10, 40, 90 and 95 all use token 42 and the contacts adapter. Cancelling 42
                // first leaves at most one contacts query pending.
                mQueryHandler.cancelOperation(42);
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(getContactSelection(modeToLoad));
                String[] filterArgs = null;

                if (mIsKorean) {
                    // filterArgs stays null on this path, so the Korean clause must not contain
                    // any ? placeholders.
                    strWhere.append(KoreanT9Utils.addKoreanWhere(" AND ", curFilterForMatching));
                } else if (!TextUtils.isEmpty(curFilter)) {
                    strWhere.append(" AND ").append("(REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)");
                    filterArgs = T9Utils.getNameSqlArgs(curFilter.toString());

                    if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION >= 11) {
                        strWhere.append(" OR ")
                                .append("(phonetic_name GLOB ? OR phonetic_name GLOB ?)");
                        // The phonetic placeholders come after the name placeholders in the SQL,
                        // so their arguments must come after the name arguments in the array.
                        filterArgs = Utils.combine(filterArgs, T9Utils.getPhoneticNameSqlArgsSDK11(curFilter.toString()));
                    }
                }
                mQueryHandler.startQuery(42, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                break;
            }
            case 41: {
                mQueryHandler.cancelOperation(50);
                mPhonesAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(getContactSelection(modeToLoad));
                String[] filterArgs;
                if (mIsKorean) {
                    // Dashes, parentheses, spaces and dots are stripped from the stored number
                    // before matching. For example, "+1 (555) 123-4567" becomes "+15551234567",
                    // which matches "*5551*".
                    strWhere.append(" AND ").append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)")
                            .append(KoreanT9Utils.addKoreanWhere(" OR ", curFilterForMatching));

                    // When curFilterNumbers is empty, the pattern is "**", which matches every
                    // non-null number.
                    filterArgs = new String[]{"*" + curFilterNumbers + "*"};
                } else {
                    strWhere.append(" AND ").append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)");

                    filterArgs = new String[]{"*" + curFilterNumbers + "*"};
                }

                mQueryHandler.startQuery(50, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                break;
            }
            case 40: {
                mQueryHandler.cancelOperation(42);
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

                        // The first pattern matches names that start with the filter and the
                        // second matches any later word that starts with it. For example, "Jo"
                        // matches both "John Smith" and "Anna Jones". GLOB is case-sensitive, so
                        // the filter must already be in the stored case.
                        filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*"};
                    } else {
                        strWhere.append(" AND ")
                                .append("(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(data1, '-', ''), '(', ''), ')', ''), ' ', ''), '.', '') GLOB ?)")
                                .append(" OR ")
                                .append("(REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)");

                        // The arguments must follow placeholder order: the number pattern first,
                        // then the two name patterns.
                        filterArgs = new String[]{"*" + curFilterNumbers + "*", curFilter + "*", "*[ ]" + curFilter + "*"};
                    }

                    if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION >= 11) {
                        strWhere.append(" OR ").append("(phonetic_name GLOB ? OR phonetic_name GLOB ?)");
                        filterArgs = Utils.combine(filterArgs, T9Utils.getPhoneticNameSqlArgsSDK11(curFilter.toString()));
                    }
                }

                mQueryHandler.startQuery(42, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                break;
            }
            case 50: {
                mQueryHandler.cancelOperation(43);
                mCallsAdapter.setLoading(true);
                // Cancel any pending queries
                String strWhere = null;
                String[] filterArgs = null;
                if (!TextUtils.isEmpty(curFilter)) {
                    // The number clause is added only after more than three characters are typed.
                    // Shorter input searches the call log by name alone.
                    if (curFilterForMatching.length() > 3) {
                        strWhere = "(name GLOB ? OR name GLOB ?) OR (REPLACE(number, '-', '') GLOB ?)";

                        filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*", "*" + curFilterNumbers + "*"};
                    } else {
                        strWhere = "(name GLOB ? OR name GLOB ?)";

                        filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*"};
                    }
                }
                // The call log limit is joined to the filter with AND, or used alone when there is
                // no filter.
                if (mCallLogLimitWhere != null) {
                    if (!TextUtils.isEmpty(strWhere)) {
                        strWhere = strWhere + " AND " + mCallLogLimitWhere;
                    } else {
                        strWhere = mCallLogLimitWhere;
                    }
                }

                mQueryHandler.startQuery(43, mLastRequestId, uri, projection, strWhere, filterArgs, order);
                break;
            }
            case 100: {
                mQueryHandler.cancelOperation(49);
                mPhoneticAdapter.setLoading(true);
                // Cancel any pending queries
                StringBuilder strWhere = new StringBuilder(Data.IN_VISIBLE_GROUP).append("=1")
                        .append(" AND ")
                        .append(Data.MIMETYPE).append("='").append(StructuredName.CONTENT_ITEM_TYPE).append("'");

                // The phonetic query runs only when there is a filter.
                if (!TextUtils.isEmpty(curFilter)) {
                    strWhere.append(" AND ")

                            .append("((data9 GLOB ? OR data9 GLOB ?)")
                            .append(" OR ")
                            .append("(data7 GLOB ? OR data7 GLOB ?)")
                            .append(" OR ")
                            .append("(data8 GLOB ? OR data8 GLOB ?))")
                    ;
                    String[] filterArgs = T9Utils.getPhoneticNameSqlArgsSDK8(curFilter.toString());
                    mQueryHandler.startQuery(49, mLastRequestId, uri, projection, strWhere.toString(), filterArgs, order);
                }

                break;
            }
            case 90: {
                mQueryHandler.cancelOperation(42);
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                int mode;
                if (mPrefs.isDisplayNameAndPhones()) {
                    // The group view reuses the URI, projection, selection and sort order of mode
                    // 40 or 10, not those computed for mode 90 above.
                    mode = 40;
                } else {
                    mode = 10;
                }
                String strWhere = getContactSelection(mode);
                uri = getUriToQuery(mode);
                String contactsIds = ContactsUtils.getContactsIdByGroupId(getContentResolver(), mGroupId);
                // An empty group yields "1=2", which replaces the whole selection so the query
                // returns no rows.
                if (!TextUtils.isEmpty(contactsIds))
                    strWhere += " AND " + (mPrefs.isDisplayNameAndPhones() ? ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID : ContactsContract.CommonDataKinds.StructuredName._ID) + " IN (" + contactsIds + ")";
                else
                    strWhere = "1=2";

                mQueryHandler.startQuery(42, mLastRequestId, uri, getProjectionForQuery(mode), strWhere, null,
                        getSortOrder(mode));
                break;
            }
            case 60: {
                mQueryHandler.cancelOperation(45);
                mQueryAdapter.setLoading(true);
                // Cancel any pending queries
                String mQueryData = curFilter.toString();
                if (TextUtils.isEmpty(mQueryData))
                    return;
                // Single quotes are doubled so the text can sit inside a SQL string literal. It is
                // wrapped in "*" for a contains-style match.
                mQueryData = "*" + mQueryData.replace("'", "''") + "*";
                StringBuilder strWhere = new StringBuilder();

                // The selection starts with "1=0" when no note matches. That keeps the later " OR
                // _id in (...)" pieces valid SQL, and nothing matches if every lookup is empty.
                String personIDs = ContactsUtils.personIDsByNote(getContentResolver(), mQueryData);
                if (personIDs.length() > 0)
                    personIDs = "_id in (" + personIDs + ")";
                else
                    personIDs = "1=0";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByCompany(getContentResolver(), mQueryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByNickname(getContentResolver(), mQueryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personIDsByAddress(getContentResolver(), mQueryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);

                personIDs = ContactsUtils.personNamesByEmail(getContentResolver(), mQueryData);
                if (personIDs.length() > 0)
                    personIDs = " OR _id in (" + personIDs + ")";
                else
                    personIDs = "";
                strWhere.append(personIDs);
                mQueryHandler.startQuery(45, mLastRequestId, uri, projection, strWhere.toString(), null, order);
                break;
            }
            case 35:
            case 20: {
                mQueryHandler.cancelOperation(44);
                mFavsAdapter.setLoading(true);
                // Cancel any pending queries
                String strWhere = null;
                // Favourites (20) are limited to starred rows. Mode 35 has no selection and passes
                // a null order, leaving ordering to the provider.
                if (modeToLoad == 20) {
                    strWhere = Phone.STARRED + "=1";
                } else {
                    order = null;
                }
                mQueryHandler.startQuery(44, mLastRequestId, uri, projection, strWhere, null, order);
                break;
            }
            case 80: {
                mQueryHandler.cancelOperation(48);
                mYandexAdapter.setLoading(true);
                // Cancel any pending queries
                String strWhere = null;
                String[] filterArgs = null;

                if (!TextUtils.isEmpty(curFilter)) {
                    strWhere = "(word GLOB ? OR word GLOB ?)";
                    // This is the same pattern as for names: a match at the start of the word or
                    // after a space.
                    filterArgs = new String[]{curFilter + "*", "*[ ]" + curFilter + "*"};
                }

                mQueryHandler.startQuery(48, mLastRequestId, uri, projection, strWhere, filterArgs, order);
                break;
            }
            case 30: {
                mQueryHandler.cancelOperation(47);
                mFreqAdapter.setLoading(true);
                // Cancel any pending queries
                order = "times_contacted DESC, " + order;
                String strWhere = Phone.TIMES_CONTACTED + " > 0";
                mQueryHandler.startQuery(47, mLastRequestId, uri, projection, strWhere, null, order);
                break;
            }
            case 95: { // contacts of the company in mCompanyData
                mQueryHandler.cancelOperation(42);
                mContactsAdapter.setLoading(true);
                // Cancel any pending queries
                int mode;
                if (mPrefs.isDisplayNameAndPhones()) {
                    mode = 40;
                } else {
                    mode = 10;
                }

                uri = getUriToQuery(mode);
                String contactsIds = ContactsUtils.getContactsIdByOrg(getContentResolver(), mCompanyData);
                // The contact id column is chosen the same way as in the group mode, following the
                // display preference.
                String strWhere = getContactSelection(mode)
                        + " AND " + (mPrefs.isDisplayNameAndPhones() ? ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID : ContactsContract.CommonDataKinds.StructuredName._ID) + " IN (" + contactsIds + ")";
                mQueryHandler.startQuery(42, mLastRequestId, uri, getProjectionForQuery(mode),
                        strWhere, null, getSortOrder(mode));
                break;
            }
            default:
                break;
        }
        Debug.log("startQuery end; modeToLoad=" + modeToLoad);
    }

    /**
     * Only mode 10 adds the has-phone-number condition. Every other mode, and the "with phones"
     * preference turned off, filter by visible group alone.
     */
    private String getContactSelection(final int modeToLoad) {

        return mPrefs.isContactsWithPhones() ?
                Data.IN_VISIBLE_GROUP + "=1" + (modeToLoad == 10 ? " AND " + Contacts.HAS_PHONE_NUMBER + "=1" : "") :
                Data.IN_VISIBLE_GROUP + "=1";
    }

    /**
     * -1 is the "no position" value and is rejected. Other out-of-range positions are not checked
     * here.
     */
    private Uri getSelectedUri(final int position) {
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
        // The merged list mixes sections with different column layouts, so both column indexes
        // depend on the mode of the row.
        final long id = cursor.getLong(getContactIdColumnIndex(getMode(position)));
        final String lookup = cursor.getString(getLookupColumnIndex(getMode(position)));
        // A lookup URI carries both the id and the lookup key, so it can still resolve the contact
        // if the id changes.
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

        // Underlines are hidden when either the preference or the theme asks for it. INVISIBLE
        // keeps their space in the layout.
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
                // With the underline hidden, each digit gets a 6dp bottom margin.
                layoutParamsCenterInParent.setMargins(0, 0, 0, Utils.convertDipToPix(mContext, 6));
                btnDigit.setLayoutParams(layoutParamsCenterInParent);
            }
        }
    }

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

    private void setupKeypadButton(final int res) {
        RelativeLayout button = (RelativeLayout) findViewById(res);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setBackgroundResource(mThemeConfig.currentTheme.dialpadResID);
        // The stored dialpad size is in dp and is converted to pixels. The layout params are
        // changed in place and take effect on the next layout pass.
        button.getLayoutParams().height = Utils.convertDipToPix(mContext, mPrefs.getDialpadSize());
    }

    /**
     * -1 for any id skips that view. Star and pound have only a centre label.
     */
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
                // A zero radius removes any shadow left from a previous setup.
                tv.setShadowLayer(0, 0, 0, mPrefs.getFontShadowColorDigitsKeypad());
            }
        }
        if (res4 != -1) {
            View view = findViewById(res4);
            // The underline uses the digit colour so both stay matched.
            view.setBackgroundColor(mThemeConfig.currentTheme.fontColorDigitsKeypad);
        }
    }

    private void setupDialbarButtons() {
        ImageButton button = (ImageButton) findViewById(R.id.btnDial);
        button.setOnClickListener(this);
        button.setBackgroundResource(mThemeConfig.currentTheme.dialactionResID);
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the dial button while the keypad is hidden brings the dialpad back.
                if (hasFocus && !keypadView.isShown()) {
                    showDialpad();
                }
            }
        });
        // Registering the dial button gives it a long-press context menu.
        registerForContextMenu(button);
    }

}
