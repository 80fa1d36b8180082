package kz.lanlerix.DialerOne;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

import kz.lanlerix.DialerOne.accessor.ContactAbstractAccessor;
import kz.lanlerix.DialerOne.mergecur.IDoAdapter;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.VersionHelper;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;
import kz.lanlerix.DialerOne.vc.FixedListView;
import kz.lanlerix.DialerOne.ya.YaCompanyResultActivity;

import net.simonvt.menudrawer.MenuDrawer;

public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
	private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		private static final int MAJOR_MOVE = 90;
		private static final float MAJOR_TRACKBALLMOVE = 0.7f;

		private static final int MOVE_LEFT = 1;
		private static final int MOVE_RIGHT = 0;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Either event can be null, and both are needed to compute the deltas.
			if(e1 == null || e2 == null)
				return false;

			final float xdiff = e1.getX() - e2.getX();
			final float ydiff = e1.getY() - e2.getY();

			boolean retvalTMP = false;
			// A fling that is mostly horizontal switches screens, and only when swiping is
			// enabled. xdiff is start minus end, so a negative value means the finger moved right.
			// Moves shorter than MAJOR_MOVE (90 px) on the main axis are ignored.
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
				// An upward fling (ydiff > 0) that starts inside the dial text's height shows the
				// dialpad. Any other vertical fling hides it, except in landscape, where the
				// dialpad stays.
				if(ydiff > 0 && e1.getY() > 0 && e1.getY() <= dialText.getHeight()) {
					showDialpad();
				} else {
					if(!isLandscapeOrientation()) hideDialpad();
				}
			}

			// SimpleOnGestureListener.onFling returns false, so the fling is never reported as
			// consumed, even after a screen or dialpad change.
			retvalTMP = super.onFling(e1, e2, velocityX, velocityY);

			return retvalTMP;
		}
	}

	private MenuDrawer mMenuDrawer;

	private Context mContext;

	private long mWhenSwipeStarted = 0;
	static final class CursorState {
		final Cursor cursor;
		final int position;

		public CursorState(Cursor c, int p) {
			cursor = c;
			position = p;
		}
	}

	private int[] mSwipeList;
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
		public void writeToParcel(Parcel dest, int flags) {
			// The read order in SavedState(Parcel) must match this write order.
			dest.writeString(digitsToSave);
			dest.writeString(queryToSave);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			digitsToSave = in.readString();
			queryToSave = in.readString();
		}
	}

	/**
	 * The index comments are the column numbers that cursor readers rely on. Index 8 falls back to
	 * DISPLAY_NAME below SDK 8 so that the column count stays the same.
	 */
	private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			//0
			Phone._ID,
			//1
			Phone.DISPLAY_NAME,
			//2
			Contacts.STARRED,
			//3
			Contacts.TIMES_CONTACTED,
			//4
			Contacts.CONTACT_PRESENCE,
			//5
			Contacts.PHOTO_ID,
			//6
			Contacts.HAS_PHONE_NUMBER,
			//7
			Contacts.LOOKUP_KEY,
			//8
			Constants.SDK_VERSION >= 8 ? Contacts.DISPLAY_NAME_ALTERNATIVE : Contacts.DISPLAY_NAME,
	};


	private static final String[] PHONES_PROJECTION = new String[] {
			//0
			Phone._ID, 
			//1
			Phone.TYPE, 
			//2
			Phone.LABEL, 
			//3
			Phone.NUMBER, 
			//4
			Phone.CONTACT_PRESENCE,
			//5
			Phone.PHOTO_ID,
			//6 
			Phone.DISPLAY_NAME,
			//7
			Phone.LOOKUP_KEY,
			//8
			Phone.CONTACT_ID,
			//9
			Phone.STARRED,			
			//10
			Constants.SDK_VERSION >= 8 ? Phone.DISPLAY_NAME_ALTERNATIVE : Phone.DISPLAY_NAME,
			//11
			Phone.IS_SUPER_PRIMARY
	};



	public static final String[] CALL_LOG_PROJECTION = new String[] {
			//0
			CallLog.Calls._ID, 
			//1
			CallLog.Calls.NUMBER, 
			//2
			CallLog.Calls.DATE,
			//3
			CallLog.Calls.DURATION, 
			//4
			CallLog.Calls.TYPE,
			//5
			CallLog.Calls.CACHED_NAME, 
			//6
			CallLog.Calls.CACHED_NUMBER_TYPE,
			//7
			CallLog.Calls.CACHED_NUMBER_LABEL
	};

	private static final String[] YA_KEYWORDS_PROJECTION = new String[] {
			"_id",
			"rating",
			"word",
			"cat_id",
	};
	
	private static final class ContactInfo {
		/**
		 * EMPTY is a single shared instance.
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
		String number;
		int numberType;
		String numberLabel;
		String name;
	}

	private QueryHandler mQueryHandler;

	private ContactItemListAdapter mCallsAdapter;
	private ContactItemListAdapter mContactsAdapter;
	private ContactItemListAdapter mYandexAdapter;
	private MergeAdapter mAdapter;

	private ContactAbstractAccessor contactAccessor;

	private Resources res;
	private SharedPreferences sp;
	private Prefs mPrefs;

	private AutoResizeEditText dialText;
	private View keypadView;
	private FixedListView mList;

	private long mGroupId;
	private int mLastRequestId;
	private boolean mRefreshCacheDataRequired;
	private String mGroupData = null;
	private String mCompanyData = null;

	private void actualizeSwipeList() {
		// The stored value holds screen names joined by "XseparatorX". The default maps to {50, 10
		// or 40, 20}. An unknown name leaves 0 in its slot. An empty value sets mSwipeList to
		// null.
		String strList = sp.getString("swipe_list_screens_pref", "Call LogXseparatorXContactsXseparatorXFavorites");
		if(!TextUtils.isEmpty(strList)) {
			String[] swList = strList.split("XseparatorX");
			int size = swList.length;
			mSwipeList = new int[size];
			for(int i = 0; i < size; i++) {
				if("Call Log".equals(swList[i])) {
					mSwipeList[i] = 50;
				} else if("Contacts".equals(swList[i])) {
					// Contacts maps to mode 40 when names are shown together with phone numbers,
					// and to mode 10 otherwise.
					mSwipeList[i] = mPrefs.isDisplayNameAndPhones() ? 40 : 10;
				} else if("Favorites".equals(swList[i])) {
					mSwipeList[i] = 20;
				} else if("Frequent".equals(swList[i])) {
					mSwipeList[i] = 30;
				}
			}
		} else {
			mSwipeList = null;
		}
	}

	private void launchYandexSearch(Cursor cursor) {
		// Column 2 of YA_KEYWORDS_PROJECTION is "word".
		String key = cursor.getString(2);
		launchYandexSearch(key);
	}

	private void launchYandexSearch(String key) {
		Intent searchActivity = new Intent(mContext, YaCompanyResultActivity.class);
		searchActivity.putExtra("searchKeyword", key);
		searchActivity.setFlags(14680064);
		startActivity(searchActivity);
	}

	private void deleteFrequentlyList() {
		try {
			int cnt = contactAccessor.deleteFrequentlyList(getContentResolver());
			Toast.makeText(mContext, cnt + "Frequently called list cleared.", Toast.LENGTH_SHORT).show();
			Debug.log("deleteFrequentlyList cnt=" + cnt);
		} catch(Exception ex) {
			Debug.err("Error in deleteFrequentlyList", ex);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// D-pad up or down while the list has focus hides the dialpad. Returning false
				// still lets the list move its selection.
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
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// When no data comes back, orgId stays 0 and orgName stays null. Request 2 sets the
			// group, 1 sets the company, and 3 peeks the drawer and shows dialog 1.
			long orgId = 0;
			String orgName = null;
			if(data != null) {
				orgId = data.getLongExtra("ORG_ID", 0);
				orgName = data.getStringExtra("ORG_NAME");
			}
			if(requestCode == 2) {
				mGroupData = orgName;
				mGroupId = orgId;
			} else if(requestCode == 1) {
				mCompanyData = orgName;
			} else if(requestCode == 3) {
				mMenuDrawer.peekDrawer();
				showDialog(1);
			}
		}
	}

	// Hidden telephony API, reached through reflection
	private boolean cancelMissedCallsNotificationByReflection() {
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
			// The method returns true only once cancelMissedCallsNotification has actually been
			// invoked. Every other path logs and falls through to false.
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

	/**
	 * The unchecked cast to T is erased at runtime, so the Throwable is thrown as is, checked or
	 * not. The RuntimeException return type only lets callers write "throw rethrow$(...)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private final class ContactsObserver extends ContentObserver {
		public ContactsObserver() {
			// onChange is delivered on mHandler's thread.
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Debug.log(">>> ContactsObserver onChange >>> selfChange=" + selfChange);
			// A contacts change only marks cached data as stale. A call-log change re-queries mode
			// 50 right away.
			mRefreshCacheDataRequired = true;
		}
	}

	private final class CallsObserver extends ContentObserver {
		public CallsObserver() {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Debug.log(">>> CallsObserver start query >>> selfChange=" + selfChange);
			startQuery(50);
		}
	}

//{{{ ContactItemListAdapter
	private final class ContactItemListAdapter extends ResourceCursorAdapter implements 
		IDoAdapter, View.OnClickListener, View.OnLongClickListener, ViewTreeObserver.OnPreDrawListener {

		private final HashMap<String, ContactInfo> mContactInfo;		 

		private int mAdapterMode;
		private boolean mLoading = true;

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

		private QueryThread mCallerIdThread;

		private ViewTreeObserver mViewTreeObserver;
		private boolean mFirst;

//{{{ constructor
		public ContactItemListAdapter(Context context, int mode) {
			super(context,  
					mPrefs.isLeftHandLayout() ? 
							R.layout.contacts_list_item_lefthand : R.layout.contacts_list_item, 
			null, false);
			mAdapterMode = mode;
			mContactInfo = new HashMap<String, ContactInfo>();
			mRequests = new LinkedList<CallerInfoQuery>();
			// Call-type icons are loaded only in mode 50. In the other modes they stay null.
			if(mode == 50) {
				mDrawableIncoming = res.getDrawable(R.drawable.ic_call_log_list_incoming_call);
				mDrawableOutgoing = res.getDrawable(R.drawable.ic_call_log_list_outgoing_call);
				mDrawableMissed = res.getDrawable(R.drawable.ic_call_log_list_missed_call);
			}
		}
//}}}

		@Override
		public boolean onPreDraw() {
			// The first draw schedules the caller-id thread to start 500 ms later. Clearing mFirst
			// keeps later draws from scheduling it again.
			if (mFirst) {
				mHandlerCaller.sendEmptyMessageDelayed(START_THREAD, 500);

				mFirst = false;
			}

			return true;
		}

		@Override
		public void setLoading(boolean loading){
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
			// While a query is pending the adapter never reports empty, so the list's empty view
			// does not flash up before the results arrive.
			if (mLoading) {
				return false;
			} else {
				return super.isEmpty();
			}
		}

//{{{ getItemViewType
		@Override
		public int getItemViewType(int position) {
			// Separator rows report IGNORE_ITEM_VIEW_TYPE, so ListView never recycles them as
			// contact rows.
			return getSeparatorId(position) != 0 ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
		}
//}}}

//{{{ changeCursor
		@SuppressLint("NewApi")
		@Override
		public void changeCursor(Cursor cursor) {
			// Every new cursor starts with no separators, so positions from an earlier result
			// never carry over to a shorter one.
			mFrequentSeparatorPos = ListView.INVALID_POSITION;
			mYaSeparatorPos = ListView.INVALID_POSITION;
			mCallsSeparatorPos = ListView.INVALID_POSITION;
			mContactsSeparatorPos = ListView.INVALID_POSITION;
			mPhonesSeparatorPos = ListView.INVALID_POSITION;

			// Favorites cursor: starred rows come first. The separator goes at the first unstarred
			// row, but only if at least one starred row comes before it. Example: rows 0 to 2
			// starred and row 3 unstarred put the separator at 3. A list with no starred rows gets
			// no separator.
			if(mAdapterMode == 35 && cursor != null && cursor.getCount()>0) {
				cursor.move(-1);
				int displayOrder = 0;
				while(cursor.moveToNext()) {
					int starred = cursor.getInt(2);
					if(starred == 0){
						if(displayOrder > 0)
							mFrequentSeparatorPos = displayOrder;
						break;
					}
					displayOrder++;
				}
			} else if(mAdapterMode == 80 && cursor != null && cursor.getCount()>0) {
				// Modes 80, 50, 10/40 and 41 put a header at position 0, and only when digits have
				// been entered.
				if(!isDigitsEmpty()) 
					mYaSeparatorPos = 0;
			} else if(mAdapterMode == 50 && cursor != null && cursor.getCount()>0) {
				if(!isDigitsEmpty()) 
					mCallsSeparatorPos = 0;
			} else if((mAdapterMode == 10 || mAdapterMode == 40)
					&& cursor != null && cursor.getCount()>0){
				if(!isDigitsEmpty()) { 
					mContactsSeparatorPos = 0;
				}
			} else if(mAdapterMode == 41 && cursor != null && cursor.getCount()>0){
				if(!isDigitsEmpty())  {
					mPhonesSeparatorPos = 0;
				}
			}

			// The cursor swap and the merged adapter's refresh run under the lock on mAdapter that
			// the sibling adapters also take. Below Honeycomb, changeCursor closes the old cursor;
			// swapCursor returns it without closing it.
			synchronized (mAdapter) {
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
			int separatorId = 0;

			if(position == mFrequentSeparatorPos) {
				separatorId = R.string.favoritesFrquentSeparator;
			} else if(position == mYaSeparatorPos && mAdapterMode == 80) {
				separatorId = R.string.yaSearchSeparator;
			} else if(position == mCallsSeparatorPos && mAdapterMode == 50) {
				separatorId = R.string.menu_call_log;
			} else if(position == mContactsSeparatorPos && 
					(mAdapterMode == 10 || mAdapterMode == 40)) {
				separatorId = R.string.menu_all_contacts;
			} else if(position == mPhonesSeparatorPos && mAdapterMode == 41) {				
				separatorId = R.string.menu_phones;
			}
   
			return separatorId;
		}
//}}}

//{{{ doFilter
		@Override
		public void doFilter(String charSequence) {
			switch(mAdapterMode) {
				case 10: {
					Uri uri;
					if(TextUtils.isEmpty(charSequence)) {
						uri = Contacts.CONTENT_URI;
					} else {
						uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(charSequence));
					}

					// Cancelling token 42 first means only the latest filter's result arrives.
					// Modes 10 and 40 share token 42, so either one cancels the other's pending
					// query. mLastRequestId travels as the cookie.
					mQueryHandler.cancelOperation(42);
					mContactsAdapter.setLoading(true);
					mQueryHandler.startQuery(42, mLastRequestId, uri,
							CONTACTS_SUMMARY_PROJECTION, 
							getContactSelection(mAdapterMode), null, getSortOrder(mAdapterMode));

					break;
					}

				case 40: {
					mQueryHandler.cancelOperation(42);
					mContactsAdapter.setLoading(true);
					String additionalSelectionItems = getContactSelection(mAdapterMode);
					String[] searchArgs = null;
					if(!TextUtils.isEmpty(charSequence)) {
						// case-insensitive GLOB pattern, one [Xx] class per character
						StringBuilder strQuery = new StringBuilder();
						int ll = charSequence.length();
						for (int i=0; i<ll; i++) {
							strQuery.append("[");
							strQuery.append(charSequence.toUpperCase().charAt(i));
							strQuery.append(charSequence.toLowerCase().charAt(i));
							strQuery.append("]");
						}

						// Apostrophes and double quotes are stripped from display_name before
						// matching, so a name written with an apostrophe still matches input typed
						// without it.
						additionalSelectionItems += " AND (REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ? OR REPLACE(REPLACE(display_name, '''', ''), '\"', '') GLOB ?)";
						// Example: typing "ab" builds "[Aa][Bb]", giving the patterns "[Aa][Bb]*"
						// (the name starts with "ab") and "*[ ]"+"[Aa][Bb]*" (any later word
						// starts with "ab"). SQLite GLOB is case-sensitive, so the character
						// classes are what make the match ignore case.
						searchArgs = new String[] {strQuery.toString()+"*", "*[ ]"+strQuery.toString()+"*"};
					}
					mQueryHandler.startQuery(42,mLastRequestId, 
							Phone.CONTENT_URI, PHONES_PROJECTION,
							additionalSelectionItems, 
							searchArgs, getSortOrder(mAdapterMode));

					break;
				}

				case 50: {
					Uri uri;
					if(TextUtils.isEmpty(charSequence)) {
						uri = CallLog.Calls.CONTENT_URI;
					} else {
						uri = Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI, Uri.encode(charSequence));
					}

					mQueryHandler.cancelOperation(43);
					mCallsAdapter.setLoading(true);
					mQueryHandler.startQuery(43, mLastRequestId, uri,
							CALL_LOG_PROJECTION, null, null, getSortOrder(mAdapterMode));

					break;
				}

				case 80: {
					if(mPrefs.isYandexSearch()) {
						mQueryHandler.cancelOperation(48);
						mYandexAdapter.setLoading(true);
						String whereClause = null;
						String[] queryParams = null;
						if(!TextUtils.isEmpty(charSequence)) {
							whereClause = "(word GLOB ? OR word GLOB ?)";

							// This uses the same "starts the text or a word" pattern as mode 40,
							// but with no case folding, so matching on word is case-sensitive.
							queryParams = new String[] {charSequence+"*", "*[ ]"+charSequence+"*"};
						}
						mQueryHandler.startQuery(48, mLastRequestId, getUriToQuery(80), 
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

		@Override
			public synchronized void startRequestProcessing() {
				// Calling this twice starts only one thread. Stop sets the field back to null, so
				// a later start creates a new thread.
				if(mCallerIdThread == null) {
					mCallerIdThread = new QueryThread();
					mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
					mCallerIdThread.start();
				}
			}

		@Override
			public synchronized void stopRequestProcessing() {
				if(mCallerIdThread != null) {
					mCallerIdThread.stopProcessing();
					// The interrupt wakes the thread if it is blocked. stopProcessing alone does
					// not.
					mCallerIdThread.interrupt();
					mCallerIdThread = null;
				}
			}

		private void enqueueRequest(String number, String name, int numberType, String numberLabel) {
			CallerInfoQuery ciq = new CallerInfoQuery();
			ciq.number = number;
			ciq.name = name;
			ciq.numberType = numberType;
			ciq.numberLabel = numberLabel;

			synchronized (mRequests) {
				mRequests.add(ciq);
				// notifyAll wakes any thread waiting on mRequests so it can take the new request.
				// The add and the notify happen under the same lock.
				mRequests.notifyAll();
			}
		}
//}}}

	}
//}}}
}
