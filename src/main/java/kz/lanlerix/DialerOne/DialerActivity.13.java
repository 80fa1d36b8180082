package kz.lanlerix.DialerOne;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import kz.lanlerix.DialerOne.mergecur.IDoAdapter;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.Utils;
import kz.lanlerix.DialerOne.vc.FixedListView;

import net.simonvt.menudrawer.MenuDrawer;

public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {

    /**
     * The constants are negative so they cannot be confused with a real count. status is not set
     * by the constructor and starts at 0.
     */
    static final class CallsCountInfo {
        public static final int DONT_CALC_MISSED = -3;
        public static final int THERE_NO_MISSED = -2;
        public static final int CALC_MISSED = -4;
        public int countIncoming;
        public int countOutgoing;
        public int countMissed;
        public int status;
        public final String number;

        public CallsCountInfo(int mCountIncoming, int mCountOutgoing, int mCountMissed, String mNumber) {
            this.countIncoming = mCountIncoming;
            this.countOutgoing = mCountOutgoing;
            this.countMissed = mCountMissed;
            this.number = mNumber;
        }

        /**
         * The total of all three counts, e.g. 2 incoming, 3 outgoing and 1 missed give 6.
         */
        public int getCallsCount() {
            return this.countIncoming + this.countOutgoing + this.countMissed;
        }
    }

    private static final class CallerInfoQuery {
        String name;
        String number;
        String numberLabel;
        int numberType;
    }

    private final class ContactItemListAdapter extends ResourceCursorAdapter implements IDoAdapter,
            View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener {
        private final LinkedList<CallerInfoQuery> mRequests;
        
        @Override
        public boolean onLongClick(final View view) {
            final boolean retval;
            // Returning false while loading leaves the long press unconsumed, so no action runs on
            // a list that is about to change.
            if (mAdapter.isLoading()) {
                retval = false;
            } else {
                // With no dial prefix there is nothing to choose, so the first action runs
                // straight away.
                if (TextUtils.isEmpty(mPrefs.getPrefix())) {
                    callOrSms(view, true, false);
                } else {
                    // The dialog's item order fixes the which values below: 0 is SMS, 1 is Skype,
                    // anything else dials with the prefix.
                    final CharSequence[] actionList = {getString(R.string.menu_send_sms),
                            getString(R.string.menu_skype_out),
                            getString(R.string.dial_prefix),};
                    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            if (which == 0) {
                                callOrSms(view, true, false);
                            } else if (which == 1) {
                                // A row's tag is either a plain number string or a CursorState;
                                // any other tag makes the Skype choice do nothing.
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
                                        // The shared cursor may have moved while other rows were
                                        // bound, so it is set back to this row before it is read.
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
                // mDone is volatile so a stopProcessing call from another thread is seen here
                // without further locking.
                while (!mDone) {
                    CallerInfoQuery ciq = null;
                    synchronized (mRequests) {
                        if (!mRequests.isEmpty()) {
                            ciq = mRequests.removeFirst();
                        } else {
                            // Message 1 goes out only once the queue has drained after at least
                            // one successful lookup, so a burst of answered requests costs one
                            // notification, not one per request.
                            if (needNotify) {
                                needNotify = false;
                                mHandlerCaller.sendEmptyMessage(1);
                            }
                            // The one-second timeout makes the loop re-check mDone even when
                            // nothing calls notify on mRequests, so stopProcessing takes effect
                            // within about a second.
                            try {
                                // This lock is already held, so nesting it changes nothing; wait
                                // releases the monitor so producers can add requests meanwhile.
                                synchronized (mRequests) {
                                    mRequests.wait(1000);
                                }
                            } catch (InterruptedException e) {
                                // Do nothing; just loop again.
                            }
                        }
                    }
                    // The lookup runs outside the lock so that new requests can be queued while it
                    // is in progress.
                    if (ciq != null) {
                        if (queryContactInfo(ciq)) {
                            needNotify = true;
                        }
                    }
                }
            }
        }
    }

    static final class PhotoInfo {
        public int position;
        public long photoId;
        public Uri contactUri;
        public PhotoInfo(int position, long photoId) {
            // Leaves contactUri null.
            this(position, photoId, null);
        }
        public PhotoInfo(int position, long photoId, final Uri contactUri) {
            this.position = position;
            this.photoId = photoId;
            this.contactUri = contactUri;
        }
    }

    /**
     * Records a row's cursor together with its position so the row can be read again later, after
     * the cursor has moved on.
     */
    static final class CursorState {
        final Cursor cursor;
        final int position;
        public CursorState(final Cursor cursorValue, final int positionValue) {
            this.cursor = cursorValue;
            this.position = positionValue;
        }
    }

    static final class ContactListItemCache {
        public TextView nameView;
        public View callIconView;
        public TextView labelView;
        public ImageView callButton;
        public TextView dataView;
        public TextView callTypeIconView;
        public TextView callDate;
        public TextView callCount;
        public ImageView photoView;
        public TextView infoView;
        public ImageView presenceView;
        public LinearLayout accountsView;
    }

    /**
     * The activity is held weakly so that a query still running does not keep a finished activity
     * in memory. The context passed in must be a DialerActivity or the cast throws.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<DialerActivity> mActivity;
        public QueryHandler(final Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<DialerActivity>((DialerActivity)context);
        }
        
        @Override
        protected Handler createHandler(final Looper looper) {
            // Provide our special handler that catches exceptions
            return new CatchingWorkerHandler(looper);
        }
        
        @Override
        protected synchronized void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            Debug.log("onQueryComplete start with token " + token);
            final DialerActivity activity = mActivity.get();
            // The cookie must be a non-null Integer; any other value throws here.
            final int requestId = (Integer) cookie;
            // Only the result of the latest request is applied; older results that finish late are
            // skipped so they cannot overwrite newer data.
            if (activity != null && requestId != activity.mLastRequestId) {
                Debug.log("IGNORE! cookie=" + requestId + "; mLastRequestId=" + activity.mLastRequestId);
            } else {
                if (activity != null && !activity.isFinishing()) {
                    if (cursor != null) {
                        int newTitleMode;
                        final int cursorSize = cursor.getCount();
                        switch (token) {
                            // Every token not listed below, including 42 and the deep-search token
                            // 60, is handled as a contacts result.
                            default:
                                Debug.log("ContactsMode");
                                activity.mNoDataFound = cursorSize > 0 ? false : true;
                                newTitleMode = 10;
                                activity.mContactsAdapter.setLoading(false);
                                activity.mContactsAdapter.changeCursor(cursor);
                                break;

                            case 50:
                                Debug.log("PhonesMode");
                                activity.mNoDataPhonesFound = cursorSize > 0 ? false : true;
                                newTitleMode = 40;
                                activity.mPhonesAdapter.setLoading(false);
                                activity.mPhonesAdapter.changeCursor(cursor);
                                break;
                                
                            case 49:
                                Debug.log("PhoneticMode");
                                activity.mNoPhoneticNameFound = cursorSize > 0 ? false : true;
                                newTitleMode = 100;
                                activity.mPhoneticAdapter.setLoading(false);
                                activity.mPhoneticAdapter.changeCursor(cursor);
                                break;

                            // Frequent and favourite results set no no-data flag, so they never
                            // affect the emptiness checks below.
                            case 47:
                                Debug.log("FreqMode");
                                newTitleMode = 30;
                                activity.mFreqAdapter.setLoading(false);
                                activity.mFreqAdapter.changeCursor(cursor);
                                break;
                                
                            case 44:
                                Debug.log("FavsMode");
                                newTitleMode = 35;
                                activity.mFavsAdapter.setLoading(false);
                                activity.mFavsAdapter.changeCursor(cursor);
                                break;
                                
                            // When grouping is on, the adapter gets the distinct cursor, but the
                            // no-data flag below still comes from the row count of the raw cursor.
                            case 43:
                                Debug.log("CallLogMode");
                                final Cursor usedCursor;
                                if (activity.mPrefs.isGroupCallLog()) {
                                    usedCursor = activity.getDistinctCallLogCursor(cursor);
                                } else {
                                    usedCursor = cursor;
                                }
                                activity.mNoDataCallsFound = cursorSize > 0 ? false : true;
                                newTitleMode = 50;
                                activity.mCallsAdapter.setLoading(false);
                                activity.mCallsAdapter.changeCursor(usedCursor);
                                break;
                                
                            case 45:
                                Debug.log("QueryMode");
                                activity.mNoDataQueryFound = cursorSize > 0 ? false : true;
                                // Title mode 40 matches the phones result and 10 the contacts
                                // result, following the display preference.
                                newTitleMode = activity.mPrefs.isDisplayNameAndPhones() ? 40 : 10;
                                activity.mQueryAdapter.setLoading(false);
                                activity.mQueryAdapter.changeCursor(cursor);
                                break;
                                
                            case 48:
                                Debug.log("YandexMode");
                                activity.mNoDataYandexFound = cursorSize > 0 ? false : true;
                                newTitleMode = 80;
                                activity.mYandexAdapter.setLoading(false);
                                activity.mYandexAdapter.changeCursor(cursor);
                                break;
                        }
                        
                        // Posted rather than run now so the jump to the top happens after the list
                        // has handled the cursor change.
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
                        
                        // A plain contacts result clears any group or company filter, with 0 as
                        // the no-group id.
                        if (token == 42) {
                            activity.mGroupData = null;
                            activity.mGroupId = 0;
                            activity.mCompanyData = null;
                        }
                        Debug.log("cursor.getCount()=" + cursorSize + "; mode=" + newTitleMode);
                        
                        // With this setting, a deep search (token 60) runs when contacts, calls
                        // and phones all came back empty, the query result did not, and a filter
                        // is typed. The flag is set before starting so it runs only once per miss;
                        // the next result that breaks the condition clears it again.
                        if ("FailedT9".equals(activity.mPrefs.getInclusiveSearch())) {
                            if (activity.mNoDataFound && activity.mNoDataCallsFound && activity.mNoDataPhonesFound
                                    && !activity.mNoDataQueryFound && !activity.mIsDeepSearchDone && (activity.curFilter.length() > 0)) {
                                activity.mIsDeepSearchDone = true;
                                activity.startQuery(60);
                                // Returning here leaves the empty view and the drawer as they are
                                // until the deep-search result arrives.
                                return;
                            } else {
                                activity.mIsDeepSearchDone = false;
                            }
                        }
                        
                        if (activity.isNoDataFound() || activity.mAdapter.getCount() == 0) {
                            // Visibility is switched only when it actually changes. The Yandex
                            // search button is shown only if that option is on and the list has
                            // filter text.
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
                    // With no live activity the cursor has no adapter to own it, so it is closed
                    // here to free it.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (activity != null && activity.mMenuDrawer.isMenuVisible()) {
                    activity.mMenuDrawer.closeMenu();
                }
                Debug.log("onQueryComplete   end with token " + token);
            }
        }
        
        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result) {
            final DialerActivity activity = mActivity.get();
            // A result above zero means rows were updated. The reflective cancel is tried first
            // and the plain one is used only when it reports failure.
            if (activity != null && result > 0) {
                boolean wasNotify = activity.cancelMissedCallsNotificationByReflection();
                if (!wasNotify) {
                    activity.cancelMissedCallNotification();
                }
            }
        }

        /**
         * Logs any exception thrown while a query or update runs instead of letting it escape the
         * worker thread's looper. The narrower SQLite types must come before SQLiteException, and
         * all of them before Exception, or the catches will not compile.
         */
        private final class CatchingWorkerHandler extends WorkerHandler {
            public CatchingWorkerHandler(final Looper looper) {
                super(looper);
            }
            
            @Override
            public void handleMessage(final Message msg) {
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

    private static final class ContactInfo {
        /**
         * One shared instance, so writing to its public fields changes it for every holder.
         */
        public static final ContactInfo EMPTY = new ContactInfo();
        public String name;
        public long personId;
        public int presence;
        public int type;
        public String label;
        public String number;
        public String company;
        public String job;
        public long photoId;
        public boolean hasPresence;
        public String lookupKey;
    }
    
    private MergeAdapter mAdapter;
    private ContactItemListAdapter mCallsAdapter;
    private ContactItemListAdapter mContactsAdapter;
    private ContactItemListAdapter mPhonesAdapter;
    private ContactItemListAdapter mQueryAdapter;
    private ContactItemListAdapter mFavsAdapter;
    private ContactItemListAdapter mFreqAdapter;
    private ContactItemListAdapter mPhoneticAdapter;
    private ContactItemListAdapter mYandexAdapter;
    private LinearLayout layoutEmpty;
    private FixedListView mList;
    private Prefs mPrefs;

    private Context mContext;
    private int mLastRequestId;
    private MenuDrawer mMenuDrawer;
    private boolean mNoDataFound = false;
    private boolean mNoDataPhonesFound = false;
    private boolean mNoDataCallsFound = false;
    private boolean mNoDataQueryFound = false;
    private boolean mNoDataYandexFound = false;
    private boolean mNoPhoneticNameFound = false;
    private boolean mIsDeepSearchDone = false;
    
    /**
     * Deep search only starts when this filter has at least one character.
     */
    private final StringBuilder curFilter = new StringBuilder();
    private long mGroupId;
    private boolean mScrollToTop;
    private String mGroupData = null;
    private String mCompanyData = null;
}
