package kz.lanlerix.DialerOne;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.QuickContact;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.HashMap;
import kz.lanlerix.DialerOne.mergecur.IDoAdapter;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.ContactPresenceIconUtil;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.T9Utils;
import kz.lanlerix.DialerOne.utils.loaders.ContactInfoLoader;
import kz.lanlerix.DialerOne.utils.loaders.ContactPhotoLoader;
import kz.lanlerix.DialerOne.utils.loaders.RawInfoLoader;

public class DialerActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener,
        View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    private String UNKNOWN_NAME = "Unknown";

    /**
     * Filter text the user has typed so far; bindView highlights matches of it in names and
     * numbers.
     */
    private final StringBuilder curFilterForMatching = new StringBuilder();
    private String[] currentT9;

    private Context mContext;
    private Resources res;
    private ContactInfoLoader mContactInfoLoader;
    private RawInfoLoader mRawInfoLoader;
    private ContactPhotoLoader mContactPhotoLoader;
    private MergeAdapter mAdapter;
    private boolean mIsKorean;
    private ThemeConfig mThemeConfig;
    private boolean mItemClicked;
    private Prefs mPrefs;

    /**
     * Grouped call counts keyed by the row's displayed name, so for a row with no name the key is
     * its number.
     */
    private final HashMap<String, CallsCountInfo> mapCallsCount = new HashMap<String, CallsCountInfo>();

    /**
     * Keeps the cursor with the row position at bind time, so a later click handler can move back
     * to that row even after the cursor has moved on.
     */
    static final class CursorState {
        final Cursor cursor;
        final int position;

        public CursorState(Cursor c, int pos){
            this.cursor = c;
            this.position = pos;
        }
    }

    /**
     * The two-argument form leaves contactUri null; bindView uses it for call log rows whose
     * contact id is 0.
     */
    static final class PhotoInfo {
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
     * getCallsCount sums all three counts, so the status constants are never part of the total.
     */
    static final class CallsCountInfo {
        public static final int THERE_NO_MISSED = -2;
        public static final int DONT_CALC_MISSED = -3;
        public static final int CALC_MISSED = -4;
        public int countIncoming;
        public int countOutgoing;
        public int countMissed;
        public int status;
        public final String number;

        public CallsCountInfo(int count_incoming, int count_outgoing, int count_missed, String number) {
            this.countIncoming = count_incoming;
            this.countOutgoing = count_outgoing;
            this.countMissed = count_missed;
            this.number = number;
        }

        /**
         * Example: 2 incoming, 1 outgoing and 3 missed give 6.
         */
        public int getCallsCount() {
            return countIncoming + countOutgoing + countMissed;
        }
    }

    static final class ContactListItemCache {
        public ImageView presenceView;
        public ImageView photoView;
        public TextView nameView;
        public TextView labelView;
        public TextView dataView;
        public TextView infoView;
        public LinearLayout accountsView;
        public ImageView callButton;
        public View callIconView;

        // CallLog
        public TextView callTypeIconView;
        public TextView callCount;
        public TextView callDate;
    }

    private static final class ContactInfo {
        /**
         * Shared marker object. bindView tells it apart from a loaded entry by reference, never by
         * its fields.
         */
        public static final ContactInfo EMPTY = new ContactInfo();

        public String name;
        public String label;
        public String lookupKey;
        public long photoId;
        public String number;
        public int type;
        public String company;
        public String job;
        public boolean hasPresence;
        public int presence;
        public long personId;
    }

    private final class ContactItemListAdapter extends ResourceCursorAdapter
            implements IDoAdapter, View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener {
        private int mFrequentSeparatorPos = ListView.INVALID_POSITION;
        private int mYaSeparatorPos = ListView.INVALID_POSITION;
        private int mCallsSeparatorPos = ListView.INVALID_POSITION;
        private int mContactsSeparatorPos = ListView.INVALID_POSITION;
        private int mPhonesSeparatorPos = ListView.INVALID_POSITION;
        private Drawable mDrawableIncoming;
        private Drawable mDrawableOutgoing;
        private Drawable mDrawableMissed;
        private final HashMap<String, ContactInfo> mContactInfo;
        private int mAdapterMode;
        private ViewTreeObserver mViewTreeObserver;
        private boolean mFirst;

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Views are recycled, so the extra info line and account icons from the previous row
            // are cleared before anything is bound.
            final ContactListItemCache cache = (ContactListItemCache) view.getTag();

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

            // Column indexes depend on the query used by each mode. A value of -1 means the mode
            // has no such column, and the code below must not read it.
            switch (mAdapterMode) {
                case 40:
                case 41:
                    nameColumnIndex = 6;
                    numberColumnIndex = 3;
                    typeColumnIndex = 1;
                    labelColumnIndex = 2;
                    photoColumnIndex = 5;
                    displayAdditionalData = true;
                    break;

                case 80:
                    nameColumnIndex = 2;
                    numberColumnIndex = -1;
                    typeColumnIndex = -1;
                    labelColumnIndex = -1;
                    photoColumnIndex = -1;
                    displayAdditionalData = true;
                    isModeYandex = true;

                    // Mode 80 rows show only a name. Photo, label, number and call button are
                    // hidden here, and the photo, presence, label and call log steps below are
                    // skipped for this mode.
                    cache.photoView.setVisibility(View.GONE);
                    cache.labelView.setVisibility(View.GONE);
                    cache.dataView.setVisibility(View.GONE);
                    cache.callButton.setVisibility(View.GONE);
                    break;
                case 50:
                    nameColumnIndex = 5;
                    numberColumnIndex = 1;
                    typeColumnIndex = 6;
                    labelColumnIndex = 6;
                    photoColumnIndex = -1;
                    displayAdditionalData = true;
                    isModeCallLog = true;
                    break;
                case 100:
                    nameColumnIndex = 9;
                    numberColumnIndex = -1;
                    typeColumnIndex = -1;
                    labelColumnIndex = -1;
                    photoColumnIndex = 5;
                    displayAdditionalData = false;
                    isModePhoneticName = true;
                    break;
                default:
                    nameColumnIndex = getSummaryDisplayNameColumnIndex(mAdapterMode);
                    numberColumnIndex = -1;
                    typeColumnIndex = -1;
                    labelColumnIndex = -1;
                    photoColumnIndex = 5;
                    break;
            }

            try {
                //noinspection ConstantConditions
                String name = isModePhoneticName ? "" : cursor.getString(nameColumnIndex);
                boolean stringEmpty = TextUtils.isEmpty(name);

                if (isModePhoneticName) {
                    // Phonetic name is built from three separate columns
                    if (!cursor.isNull(7)) {
                        name = cursor.getString(7);
                    }
                    if (!cursor.isNull(8)) {
                        name += " " + cursor.getString(8);
                    }
                    if (!cursor.isNull(6)) {
                        name += " " + cursor.getString(6);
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
                    // These values are treated as "no number", so the row falls back to its name
                    // and no number is shown or used as a cache key.
                    if ("-1".equals(number) || "-2".equals(number) || "null".equalsIgnoreCase(number))
                        number = "";
                    // The call button's tag is a String number in modes with a number column and a
                    // CursorState otherwise, so its click handler has to accept both types.
                    cache.callIconView.setTag(number); // Number
                } else {
                    cache.callIconView.setTag(new CursorState(cursor, cursor.getPosition()));
                }

                if (!mPrefs.isHideCallBtns()) {
                    cache.callIconView.setVisibility(View.VISIBLE);
                }

                // A row with no name but a number shows the number. From here on, name is also the
                // key for call counts and contact lookups.
                if (stringEmpty && !TextUtils.isEmpty(number)) {
                    name = number;
                    cache.nameView.setText(name, TextView.BufferType.SPANNABLE);
                }

                if (!isModeCallLog && mPrefs.isDisplayPhotos() && !isModeYandex) {
                    long photoId = 0L;
                    // A null photo column gives photoId 0, which is passed to the loader as is.
                    if (!cursor.isNull(photoColumnIndex)) {
                        photoId = cursor.getLong(photoColumnIndex);
                    }
                    final ImageView viewToUse = cache.photoView;
                    long personId = cursor.getLong(getContactIdColumnIndex(mAdapterMode));
                    String lookup = cursor.getString(getLookupColumnIndex(mAdapterMode));
                    final Uri personUri = Contacts.getLookupUri(personId, lookup);

                    // Tapping the photo opens the quick contact card. If that throws, it falls
                    // back to a plain view intent, and a toast is shown only if no activity
                    // handles that either.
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
                    // The tag records the bound position and contact so the loader and click
                    // handler refer to this row and not to a recycled one.
                    viewToUse.setTag(new PhotoInfo(position, photoId, personUri));
                    mContactPhotoLoader.loadPhoto(viewToUse, photoId);
                }

                // In call log mode column 4 holds the call type, not presence, so presence is read
                // only in the other modes. Resource 0 clears an icon left by a recycled row.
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

                // Modes without extra data stop here, so the label, number and call log steps
                // below never run for them.
                if (!displayAdditionalData) {
                    cache.dataView.setVisibility(View.INVISIBLE);
                    cache.labelView.setVisibility(View.INVISIBLE);
                    return;
                }

                String labelText;

                if (!stringEmpty && !TextUtils.isEmpty(number)) {
                    cache.dataView.setVisibility(View.VISIBLE);
                    cache.dataView.setText(number, TextView.BufferType.SPANNABLE);
                    // Numbers are highlighted in modes 40 and 41 only while searching by digits,
                    // and always in the call log.
                    if (((mAdapterMode == 40 ||
                            mAdapterMode == 41)
                            && !mPrefs.isSearchByNameOn()) || isModeCallLog) {
                        T9Utils.highlightName((Spannable) cache.dataView.getText(), curFilterForMatching.toString(), true,
                                currentT9, mThemeConfig.currentTheme.highlightColor, mIsKorean);
                    }
                } else {
                    cache.dataView.setVisibility(View.INVISIBLE);
                }

                int labelType = 0;
                if (!isModeYandex) {
                    // A failed type read leaves labelType at 0, which hides the label instead of
                    // aborting the bind.
                    try {
                        labelType = cursor.getInt(typeColumnIndex);
                    } catch (Exception e) {
                        Debug.log("NumberFormatException in bindView() while trying to get number type. Set the label.");
                    }
                    if (labelType != 0) {
                        final String customLabel = cursor.getString(labelColumnIndex);
                        labelText = Phone.getTypeLabel(res, labelType, customLabel).toString();
                        if (isModeCallLog) {
                            // The call log shows only the first character of the label. Example: a
                            // label "Mobile" is shown as "M". An empty label is left as is.
                            cache.labelView.setText(labelText.length() > 0 ?
                                    new StringBuilder(labelText).subSequence(0, 1) : labelText);
                            cache.labelView.setVisibility(View.VISIBLE);
                        } else {
                            cache.labelView.setText(labelText);
                        }
                    } else {
                        cache.labelView.setVisibility(View.GONE);
                    }
                }

                if (isModeCallLog) {
                    if (mPrefs.isGroupCallLog()) {
                        // The count is shown only when it is above 1. Example: 3 grouped calls
                        // show "(3)" and a single call shows nothing.
                        StringBuilder s = new StringBuilder(3);
                        CallsCountInfo cci = mapCallsCount.get(name);
                        if (cci != null) {
                            int callsCount = mPrefs.isShowOnlyMissedCount()
                                    ? cci.countMissed : cci.getCallsCount();
                            if (callsCount > 1)
                                s.append("(").append(callsCount).append(")");
                        }
                        cache.callCount.setText(s.toString());
                    }

                    // This runs after number and label visibility were set above, so the
                    // preference overrides them.
                    if (mPrefs.isHidePhoneNumber()) {
                        cache.dataView.setVisibility(View.INVISIBLE);
                        cache.labelView.setVisibility(View.INVISIBLE);
                    }

                    String callNumberlabel = cursor.getString(7);

                    int callNumbertype = 0;
                    try {
                        callNumbertype = cursor.getInt(6);
                    } catch (NumberFormatException e) {
                        Debug.log("NumberFormatException in bindView() while trying to get CALLER_NUMBERTYPE_COLUMN_INDEX.");
                    }

                    // EMPTY is stored before the request is queued, so binding the same number
                    // again before the lookup finishes does not queue it a second time.
                    ContactInfo info = mContactInfo.get(number);
                    if (info == null) {
                        info = ContactInfo.EMPTY;
                        mContactInfo.put(number, info);
                        enqueueRequest(number, name, callNumbertype, callNumberlabel);
                    } else if (info != ContactInfo.EMPTY) {
                        // A loaded entry is queued again when its name, type or label differs from
                        // the values cached in the call log row.
                        if (!TextUtils.equals(info.name, name) || info.type != callNumbertype || !TextUtils.equals(info.label, callNumberlabel)) {
                            enqueueRequest(number, name, callNumbertype, callNumberlabel);
                        }
                    }
                    // While the lookup is pending, info is EMPTY, so presence and company are left
                    // as bound above.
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

                    long date = cursor.getLong(2);
                    CharSequence dateString;
                    if (!mPrefs.isExactCallLog()) {
                        // Relative time with minute resolution, abbreviated, unless the exact call
                        // log preference is on.
                        dateString = DateUtils.getRelativeTimeSpanString(date,
                                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    } else {
                        dateString = ContactsUtils.dtStr(date);
                    }
                    cache.callDate.setText(dateString);

                    if (!mPrefs.isHideDuration()) {
                        long duration = cursor.getLong(3);
                        String time = ContactsUtils.durationToMMSS(duration);
                        // The duration is appended to the date text set just above, so this must
                        // run after it.
                        cache.callDate.setText(cache.callDate.getText() + ", " + time);
                    }

                    int callType = 0;
                    try {
                        callType = cursor.getInt(4);
                    } catch (NumberFormatException e) {
                        Debug.log("NumberFormatException in bindView() while trying to get CALLER_CALL_TYPE_COLUMN_INDEX.");
                    }

                    // Only incoming, outgoing and missed calls get an icon. Other types leave the
                    // icon unchanged.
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
                        // For an EMPTY entry all ids are 0, so such rows take the unknown contact
                        // path below.
                        final long photoId = info.photoId;
                        final long personId = info.personId;
                        final String lookupKey = info.lookupKey;
                        final Uri personUri = Contacts.getLookupUri(personId, lookupKey);
                        final String phoneNumber = number;

                        int position = cursor.getPosition();
                        final ImageView viewToUse = cache.photoView;

                        // Id 0 means the number is not linked to a contact yet. The lookup is done
                        // again by number when the photo is tapped.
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
                                            // The contact is found only at click time, so a
                                            // contact added after binding is still opened.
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
                                            // No contact has this number, so the user is offered
                                            // to add one.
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

                    // The pre-draw listener is registered only once per adapter, on the first call
                    // log row bound. mFirst marks the first pass after that.
                    if (mViewTreeObserver == null) {
                        mFirst = true;
                        mViewTreeObserver = view.getViewTreeObserver();
                        mViewTreeObserver.addOnPreDrawListener(this);
                    }
                }
            } catch (Exception e) {
                // Any failure leaves the row partly bound and is only logged, so one bad row does
                // not stop the list.
                Debug.err("Error in bindView.", e);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Separator rows cannot be clicked or selected.
            return (position != mFrequentSeparatorPos &&
                    position != mYaSeparatorPos &&
                    position != mCallsSeparatorPos &&
                    position != mContactsSeparatorPos &&
                    position != mPhonesSeparatorPos);
        }

        @Override
        public int getCount() {
            // At most one row is added, however many separators are set.
            int cnt = super.getCount();
            if (mFrequentSeparatorPos != ListView.INVALID_POSITION ||
                    mYaSeparatorPos != ListView.INVALID_POSITION ||
                    mCallsSeparatorPos != ListView.INVALID_POSITION ||
                    mContactsSeparatorPos != ListView.INVALID_POSITION ||
                    mPhonesSeparatorPos != ListView.INVALID_POSITION) {
                cnt++;
            }
            return cnt;
        }

        private int getRealPosition(int pos) {
            if (mFrequentSeparatorPos == ListView.INVALID_POSITION &&
                    mYaSeparatorPos == ListView.INVALID_POSITION &&
                    mCallsSeparatorPos == ListView.INVALID_POSITION &&
                    mContactsSeparatorPos == ListView.INVALID_POSITION &&
                    mPhonesSeparatorPos == ListView.INVALID_POSITION) {
                return pos;
            } else {
                // Positions after the frequent separator map back by one to the cursor. Example:
                // with the separator at 3, list position 5 reads cursor row 4.
                return (pos > mFrequentSeparatorPos) ? pos - 1 : pos;
            }
        }

        @Override
        public Object getItem(int pos) {
            return super.getItem(getRealPosition(pos));
        }

        @Override
        public long getItemId(int pos) {
            return super.getItemId(getRealPosition(pos));
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while the adapter is loading.
            if (!mAdapter.isLoading()) {
                int id = v.getId();
                switch (id) {
                    case R.id.call_view:
                        vibrate();

                        if (v.isPressed()) {
                            // A pressed button gets the theme's selector background back before
                            // the call or SMS starts.
                            v.setBackgroundResource(mThemeConfig.currentTheme.listSelectorResID);
                        }

                        callOrSms(v, false, false);
                        break;
                }
            }
        }

    }

}
