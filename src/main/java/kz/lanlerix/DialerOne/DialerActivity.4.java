package kz.lanlerix.DialerOne;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import java.util.HashMap;

import kz.lanlerix.DialerOne.accessor.ContactAbstractAccessor;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.ya.db.YaWordsDatabaseHelper;

public class DialerActivity extends BaseActivity implements
    AdapterView.OnItemClickListener,
    View.OnCreateContextMenuListener,
    View.OnClickListener,
    View.OnLongClickListener,
    View.OnKeyListener
{

  /**
   * status defaults to 0, which is none of the negative constants below.
   */
  static final class CallsCountInfo {
    public final String number;
    public int countIncoming;
    public int countOutgoing;
    public int countMissed;
    public int getCallsCount() { return countIncoming + countOutgoing + countMissed; }

    public static final int THERE_NO_MISSED = -2;
    public static final int DONT_CALC_MISSED = -3;
    public static final int CALC_MISSED = -4;
    public int status;

    public CallsCountInfo(final int _countIncoming, final int _countOutgoing, final int _countMissed, final String _number) {
      this.countIncoming = _countIncoming;
      this.countOutgoing = _countOutgoing;
      this.countMissed = _countMissed;
      this.number = _number;
    }
  }

  private ContactItemListAdapter mCallsAdapter; // call history list

  private Context mContext;
  private ContactAbstractAccessor contactAccessor;

  private Prefs mPrefs;

  private boolean mItemClicked;
  private boolean mScrollToTop;
  private int mLastRequestId;

  private int mMode; // query mode

  private MergeAdapter mAdapter;

  private String UNKNOWN_NAME = "Unknown";

  private long mWhenSwipeStarted = 0L;

  // call log
  public static final String[] CALL_LOG_PROJECTION = new String[] {
    Calls._ID, // index: 0
    Calls.NUMBER, // 1
    Calls.DATE, // 2
    Calls.DURATION, // 3
    Calls.TYPE, // 4
    Calls.CACHED_NAME, // 5
    Calls.CACHED_NUMBER_TYPE, // 6
    Calls.CACHED_NUMBER_LABEL }; // 7

  private final StringBuilder curFilterNumbers = new StringBuilder();
  private final StringBuilder curFilterForMatching = new StringBuilder();

  private final HashMap<String, CallsCountInfo> mapCallsCount = new HashMap<String, CallsCountInfo>();

  @Override
  public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
    if (!mAdapter.isLoading()) {
      if (position == -1) {
        Debug.log("Position not in list bounds");
      } else if (System.currentTimeMillis() - mWhenSwipeStarted >= 500L) {
        // clicks right after a swipe started are ignored
        mItemClicked = true;
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (mPrefs.isCallByClick()) {
          // If the click already placed a call or sent a message, nothing else is done.
          final boolean isCalled = callOrSmsContact(cursor, position, false, false, false, false, false, false);
          if (isCalled) {
            return;
          }
        }
        final int adapterMode = getMode(position);
        if (adapterMode == 50) {
          try {
            // Columns 1 and 5 are the number and cached name in CALL_LOG_PROJECTION.
            final String phoneNumber = cursor.getString(1);
            final String contactName = cursor.getString(5);
            if (mPrefs.isOpenContact()) {
              final long personId = ContactsUtils.getPersonIdByPhoneNumber(getContentResolver(), phoneNumber);
              // Opens the contact only for a positive id; otherwise it falls through to the call
              // detail screen.
              if (personId > 0L) {
                try {
                  final Intent intentContact = new Intent("android.intent.action.VIEW",
                      ContentUris.withAppendedId(Contacts.CONTENT_URI, personId));
                  startActivity(intentContact);
                  return;
                } catch (ActivityNotFoundException anfe) {
                  Debug.err("Error in onListItemClick", anfe);
                  // A missing contact viewer ends the click here, with no fallback to call
                  // details.
                  return;
                }
              }
            }
            final Intent intentCalls = new Intent(mContext, CallDetailActivity.class);
            // For call log rows the list id is the call's _ID, from column 0 of the distinct
            // cursor.
            intentCalls.setData(ContentUris.withAppendedId(Calls.CONTENT_URI, id));
            intentCalls.putExtra("contactName", contactName);
            intentCalls.putExtra("contactNumber", phoneNumber);
            startActivity(intentCalls);
          } catch (CursorIndexOutOfBoundsException ciofe) {
            Debug.err("Error in onListItemClick", ciofe);
          }
        } else if (adapterMode == 80) {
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
   * Must agree with getProjectionForQuery for every mode; unknown modes fall back to contacts.
   */
  private Uri getUriToQuery(final int mode) {
    final Uri uri;
    switch (mode) {
      case 10:
      case 20:
      case 30:
      case 60:
        uri = Contacts.CONTENT_URI;
        break;
        
      case 35:
        uri = Contacts.CONTENT_STREQUENT_URI;
        break;

      case 40:
      case 41:
        uri = Phone.CONTENT_URI;
        break;

      case 50:
        uri = Calls.CONTENT_URI;
        break;

      case 80:
        uri = YaWordsDatabaseHelper.CONTENT_URI;
        break;

      case 100:
        uri = ContactsContract.Data.CONTENT_URI;
        break;

      default:
        uri = Contacts.CONTENT_URI;
        break;
    }
    return uri;
  }

  private String[] getProjectionForQuery( final int mode ) {
    final String[] undecided;
    switch (mode) {
      case 10:
      case 20:
      case 30:
      case 35:
      case 60:
        undecided = CONTACTS_SUMMARY_PROJECTION;
        break;
      case 40:
      case 41:
        undecided = PHONES_PROJECTION;
        break;

      case 50:
        undecided = CALL_LOG_PROJECTION;
        break;

      case 80:
        undecided = YA_KEYWORDS_PROJECTION;
        break;

      case 100:
        undecided = PHONETIC_PROJECTION;
        break;

      default:
        undecided = CONTACTS_SUMMARY_PROJECTION;
        break;
    }
    return undecided;
  }

  private String getSortOrder(final int mode) {
    final String sortOrder;
    switch (mode) {
      case 50:
        sortOrder = Calls.DEFAULT_SORT_ORDER;  // date + " DESC"
        break;
      case 80:
        sortOrder = "rating DESC, word ASC";
        break;
      case 100:
        sortOrder = ContactsContract.Data.DATA1 + " COLLATE LOCALIZED ASC";
        break;
      default:
        final String fin = contactAccessor.getSortOrder(mPrefs.isSortOrderAlternative());
        // The times_contacted ordering is put first only while digits are being filtered; its
        // trailing comma joins it to the accessor's order.
        sortOrder = (mPrefs.isSortByTimesContacted() && (curFilterNumbers.length() > 0) ? "times_contacted DESC," : "") + fin;
        break;
    }
    return sortOrder;
  }

  /**
   * Collapses the call log into one row per caller, in the order the source cursor gives, so with
   * the date-descending call log order the newest call of each caller is the row kept. Call counts
   * are gathered for every row, duplicates included, into mapCallsCount, which is rebuilt from
   * empty on each call.
   */
  private Cursor getDistinctCallLogCursor(final Cursor cursor) {
    mapCallsCount.clear(); // clear calls count list map

    final MatrixCursor matrixCursor = new MatrixCursor(CALL_LOG_PROJECTION);

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          final String NUMBER = cursor.getString(1);
          final String CACHED_NAME = cursor.getString(5);
          final int TYPE = cursor.getInt(4);
          final long DURATION = cursor.getLong(3);

          // Count key: cached name unless empty or "-1", then number under the same rule, else
          // UNKNOWN_NAME, so it is never null.
          final String sKey;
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
          if (matrixCursor.moveToFirst()) {
            do {
              if (TextUtils.isEmpty(CACHED_NAME)) {
                if (NUMBER != null && NUMBER.equals(matrixCursor.getString(1))) { isExists = true; break; }
              } else {
                if (CACHED_NAME != null && CACHED_NAME.equals(matrixCursor.getString(5))) { isExists = true; break; }
              }
            } while (matrixCursor.moveToNext());
          }

          if (!isExists) {
            final long _ID = cursor.getLong(0);
            final long DATE = cursor.getLong(2);

            final String CACHED_NUMBER_TYPE = cursor.isNull(6) ? "" : cursor.getString(6);
            final String numberLabel = cursor.isNull(7) ? "" : cursor.getString(7);

            // Values follow CALL_LOG_PROJECTION order, so readers can use the same column indexes
            // on this cursor as on the call log.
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
   * Expects rows newest first. In missed-only mode the first row seen for a key sets its status;
   * later rows only add to countMissed while it stays CALC_MISSED. Example: missed, missed,
   * incoming, missed gives countMissed 2, because the incoming call switches status to
   * DONT_CALC_MISSED.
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
            // A non-missed first call with zero duration leaves status at 0, which matches none of
            // the constants.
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

  private void startDeepSearch() {
    if ("Always".equals(mPrefs.getInclusiveSearch())) {
      startQuery(60);
    }
  }

  void startQuery() {
    startQuery(mMode);
  }

  void startQueryAll() {
    Debug.log("startQueryAll");
    // Bumped once per round, before any of the queries below are started.
    mLastRequestId++;
    mScrollToTop = true;
    if (mPrefs.isSearchInCalls()) {
      startQuery(50);
    } else if (mCallsAdapter.getCursor() != null) {
      // With call search off, the old call results are removed from the list.
      mCallsAdapter.changeCursor(null);
    }
    if (mPrefs.isDisplayNameAndPhones()) {
      startQuery(40);
    } else {
      startQuery(10);
      // The mode 41 phone query needs more than 3 filter characters, while mode 80 below needs 3
      // or more.
      if (curFilterForMatching.length() > 3) {
        startQuery(41);
      }
    }
    startDeepSearch();
    if (mPrefs.isYandexSearch() && curFilterForMatching.length() >= 3) {
      startQuery(80);
    }
    if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION < 11) {
      startQuery(100);
    }
  }

  /**
   * Rows are read by position, so the order of these columns must not change. Below SDK 8,
   * DISPLAY_NAME is repeated so that index 8 still exists. The same holds for index 10 in
   * PHONES_PROJECTION.
   */
  private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
    Contacts._ID, // 0
    Contacts.DISPLAY_NAME, // 1
    Contacts.STARRED, // 2
    Contacts.TIMES_CONTACTED, // 3
    Contacts.CONTACT_PRESENCE, // 4
    Contacts.PHOTO_ID, // 5
    Contacts.HAS_PHONE_NUMBER, // 6
    Contacts.LOOKUP_KEY, // 7
    Constants.SDK_VERSION >= 8 ? Contacts.DISPLAY_NAME_ALTERNATIVE : Contacts.DISPLAY_NAME // 8
   };

  private static final String[] PHONES_PROJECTION = new String[] {
    Phone._ID, //0
    Phone.TYPE, //1
    Phone.LABEL, //2
    Phone.NUMBER, //3
    Contacts.CONTACT_PRESENCE, //4
    Phone.PHOTO_ID, //5
    Phone.DISPLAY_NAME, //6
    Phone.LOOKUP_KEY, //7
    Phone.CONTACT_ID, //8
    Contacts.STARRED, // 9
    Constants.SDK_VERSION >= 8 ? Contacts.DISPLAY_NAME_ALTERNATIVE : Contacts.DISPLAY_NAME, // 10
    Phone.IS_SUPER_PRIMARY //11
  };

  private static final String[] YA_KEYWORDS_PROJECTION = new String[] {
    "_id", //0
    "rating", //1
    "word", //2
    "cat_id" //3
  };

  private static final String[] PHONETIC_PROJECTION = new String[] {
    ContactsContract.Data.CONTACT_ID, // 0
    ContactsContract.Data.LOOKUP_KEY, // 1
    ContactsContract.Data.STARRED, // 2
    ContactsContract.Data.TIMES_CONTACTED, // 3

    ContactsContract.Data.CONTACT_PRESENCE, // 4
    ContactsContract.Data.PHOTO_ID, // 5
    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, // 6
    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, // 7

    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, // 8
    ContactsContract.Data.DATA1,//9
    Contacts._ID//10

  };

}
