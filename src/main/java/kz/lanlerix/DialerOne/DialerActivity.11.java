package kz.lanlerix.DialerOne;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.HashMap;
import kz.lanlerix.DialerOne.mergecur.IDoAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;

public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    /**
     * View holder stored as the row view's tag, so bindView can reach child views without
     * searching for them again.
     */
    static final class ContactListItemCache {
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

    /** Cached contact details for a phone number */
    private static final class ContactInfo {
        /**
         * Shared sentinel compared by identity; queryContactInfo treats it the same as a missing
         * entry.
         */
        public static final ContactInfo EMPTY = new ContactInfo();

        public long personId;
        public String name;
        public int type;
        public String label;
        public String number;
        public long photoId;
        public boolean hasPresence;
        public int presence;
        public String company;
        public String job;
        public String lookupKey;

    }

    private final class ContactItemListAdapter extends ResourceCursorAdapter implements IDoAdapter, View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener {

        /** Cache of contacts */
        private final HashMap<String, ContactInfo> mContactInfo;
        private int mAdapterMode;


        /**
         * Returns true only when a fresh lookup stored a new cache entry; cache hits and failed
         * lookups return false.
         */
        private boolean queryContactInfo(CallerInfoQuery ciq) {
            boolean isChanged = false;

            ContactInfo ci = mContactInfo.get(ciq.number);
            // The EMPTY sentinel counts as a miss, so a number cached as EMPTY is looked up again
            // on every call.
            if (ci == null || ci == ContactInfo.EMPTY) {
                // With an empty or null number the lookup is skipped and nothing is cached or
                // written.
                if (!TextUtils.isEmpty(ciq.number)) {
                    Cursor phonesCursor = null;
                    try {
                        phonesCursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number)),
                                LOOKUPS_PHONES_PROJECTION, null, null, null);

                        if (phonesCursor != null) {
                            if (phonesCursor.moveToFirst()) {
                                ci = new ContactInfo();
                                // Column indexes 0 to 6 follow the order of
                                // LOOKUPS_PHONES_PROJECTION; reordering that array breaks these
                                // reads.
                                ci.personId = phonesCursor.getLong(0);
                                ci.name = phonesCursor.getString(1);

                                ci.type = phonesCursor.getInt(2);
                                ci.label = phonesCursor.getString(3);
                                ci.number = phonesCursor.getString(4);
                                ci.photoId = phonesCursor.getLong(5);
                                ci.lookupKey = phonesCursor.getString(6);

                                if (mPrefs.isSortOrderAlternative()) {
                                    ci.name = ContactsUtils.getContactNameAlt(getContentResolver(), ci.name);
                                }

                                if (mPrefs.isShowGTalkStatusInCallLog()) {
                                    // Integer.parseInt throws NumberFormatException on null as
                                    // well as on non-numeric text, so a missing presence value
                                    // leaves hasPresence false.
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

                                // The entry is cached only after every field is filled, so a
                                // lookup that throws part-way caches nothing.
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

        private void updateCallLog(CallerInfoQuery ciq, ContactInfo ci) {
            // A null name or label from the lookup never triggers a write by itself, but any
            // difference in number type does.
            if ((ci.name != null && !TextUtils.equals(ciq.name, ci.name))
                    || (ci.label != null && !TextUtils.equals(ciq.numberLabel, ci.label))
                    || ciq.numberType != ci.type) {
                // The capacity of 3 matches the three columns put below.
                ContentValues values = new ContentValues(3);
                values.put(CallLog.Calls.CACHED_NAME, ci.name);
                values.put(CallLog.Calls.CACHED_NUMBER_TYPE, ci.type);
                values.put(CallLog.Calls.CACHED_NUMBER_LABEL, ci.label);

                try {
                    // Updates every call log row with exactly this number string, not just the row
                    // being shown.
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
            View retView = super.newView(context, cursor, parent);

            ContactListItemCache cache = new ContactListItemCache();
            cache.nameView = (TextView) retView.findViewById(R.id.name);
            // A size of 0 or below keeps the size set in the layout.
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

            // getView reuses a convertView only if it carries this tag, so views built elsewhere
            // without a tag are never rebound as rows.
            retView.setTag(cache);


            // Photo and presence are shown or hidden together.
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
            View v;
            int layoutID;

            // A non-zero id marks a separator row and is used as the string resource for its text.
            if ((layoutID = getSeparatorId(position)) != 0) {
                // Mode 80 uses the Yandex search separator layout
                if (mAdapterMode == 80) {
                    // Separator views are inflated fresh each time and never reuse convertView.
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
                // List positions include separators, so the cursor row is found through
                // getRealPosition.
                final int realPosition = getRealPosition(position);
                // A failed move is only logged; the row is still bound from wherever the cursor
                // is.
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

    }

    /** DB Query projection */
    private static final String[] LOOKUPS_PHONES_PROJECTION = new String[] { "_id", "display_name", "type", "label",
            "number", "photo_id", "lookup" };

    /** Information that a caller wishes to retrieve. */
    private static final class CallerInfoQuery {
        String name;
        int numberType;
        String numberLabel;
        String number;
    }


    private Prefs mPrefs;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ThemeConfig mThemeConfig;

}
