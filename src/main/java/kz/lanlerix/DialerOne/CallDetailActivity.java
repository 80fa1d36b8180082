/*
 * Lists the call log entries for one contact, chosen by the contactName or contactNumber intent
 * extras. Each row shows date, duration, number, number label and a call-type icon. startQuery
 * runs an asynchronous query through QueryHandler, and the result replaces the adapter's cursor;
 * the handler holds the activity only weakly and closes the cursor itself when the activity is
 * gone or finishing. Tapping a row dials its number and closes the screen. The context menu sends
 * an SMS or deletes that one entry, and the options menu deletes every matching entry after
 * confirmation; each delete is followed by startQuery to refresh the list.
 */
package kz.lanlerix.DialerOne;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;

import kz.lanlerix.DialerOne.cr.CrashReportHandler;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.utils.ContactsUtils;

public class CallDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "<-->CallDetailActivity.Log<-->";

	/**
	 * Positions in CALL_LOG_PROJECTION. They must stay in step with the order of that array.
	 */
	static final int CALL_DATE_COLUMN_INDEX = 0;
	static final int CALL_DURATION_COLUMN_INDEX = 1;
	static final int CALL_NUMBER_COLUMN_INDEX = 2;
	static final int CALL_TYPE_COLUMN_INDEX = 3;
	static final int CALL_NAME_COLUMN_INDEX = 4;
	static final int CALL_ID_COLUMN_INDEX = 5;
	static final int CALL_NUMBERLABEL_COLUMN_INDEX = 6;
	static final int CALL_NUMBERTYPE_COLUMN_INDEX = 7;
	
	/**
	 * Positions in SMS_PROJECTION, kept in the same order as its names.
	 */
	static final int SMS_DATE_COLUMN_INDEX = 0;
	static final int SMS_ADDRESS_COLUMN_INDEX = 1;
	static final int SMS_PERSON_COLUMN_INDEX = 2;
	static final int SMS_PROTOCOL_COLUMN_INDEX = 3;
	static final int SMS_STATUS_COLUMN_INDEX = 4;
	static final int SMS_TYPE_COLUMN_INDEX = 5;
	static final int SMS_SUBJECT_COLUMN_INDEX = 6;
	static final int SMS_BODY_COLUMN_INDEX = 7;
	
	/**
	 * Token shared by startQuery and cancelOperation, so a new query can drop an earlier one that
	 * has not yet run.
	 */
	private static final int QUERY_TOKEN = 42;
	/**
	 * Item ids for the per-row context menu, checked in onContextItemSelected.
	 */
	private static final int ContextMenuSMS = 1;
	private static final int ContextMenuRemoveCall = 2;
	
	/**
	 * Item id for the options menu entry that deletes all matching calls.
	 */
	private static final int MENU_CLEAR_CALL_LOG = 10;
	
	final Uri SMS_IN_URI = Uri.parse("content://sms/inbox");
	final Uri SMS_OUT_URI = Uri.parse("content://sms/sent");
	
	static final String[] CALL_LOG_PROJECTION = new String[] {
		CallLog.Calls.DATE, 
		CallLog.Calls.DURATION, 
		CallLog.Calls.NUMBER,
		CallLog.Calls.TYPE,
		CallLog.Calls.CACHED_NAME,
		CallLog.Calls._ID,
		CallLog.Calls.CACHED_NUMBER_LABEL,
		CallLog.Calls.CACHED_NUMBER_TYPE,
	};
	
	static final String[] SMS_PROJECTION = new String[] {
		"date", 
		"address", 
		"person", 
		"protocol", 
		"status", 
		"type", 
		"subject", 
		"body" 
	};
	
	/** The adapter for the list, which contains the cursor and the observers. */
	private CallsItemListAdapter mAdapter;
	private QueryHandler mQueryHandler;
	private ListView mList;
	/**
	 * Filter values from the launching intent. Either may be null, and startQuery and the clear
	 * action branch on which one is empty.
	 */
	private String mName = null;
	private String mNumber = null;
	
	/* Call type icons */
	private Drawable mDrawableIncoming;
	/**
	 * Loaded once in the adapter constructor and shared by every row.
	 */
	private Drawable mDrawableOutgoing;
	private Drawable mDrawableMissed;

	@Override
	protected void onCreate(Bundle icicle) {
		setTheme(getThemeConfig().currentTheme.styleId);
		super.onCreate(icicle);
		CrashReportHandler.attach(this);	
       	if(Prefs.getInstance(getApplicationContext()).isFullScreen()){
       		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		   WindowManager.LayoutParams.FLAG_FULLSCREEN );
       	}
       	
		setContentView(R.layout.call_detail);

		mAdapter = new CallsItemListAdapter(this);		
		mList = (ListView) findViewById(R.id.callDetailList);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		// Long presses on rows reach onCreateContextMenu in this activity.
		mList.setOnCreateContextMenuListener(this);		
		View emptyText = findViewById(R.id.emptyText);
		// The empty view is shown while the adapter has no rows, including before the first query
		// returns.
		mList.setEmptyView(emptyText);
		
		mQueryHandler = new QueryHandler(this);
		mName = getIntent().getStringExtra("contactName");		
		mNumber = getIntent().getStringExtra("contactNumber");
		
		// The title falls back to the unknown string when no name was passed.
		getSupportActionBar().setTitle(TextUtils.isEmpty(mName)? getString(R.string.unknown) : mName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// First load. Later calls come only after a delete.
		startQuery();
	}
	
	/**
	 * Chooses the filter. A non-empty name matches CACHED_NAME; otherwise a non-empty number
	 * matches NUMBER; with neither, rows with no cached name are listed. Example: name null and
	 * number "5551234" give "number=?" with that one argument. Values go in as selection
	 * arguments, not spliced into the SQL.
	 */
	void startQuery() {
		// Drops a query with the same token that has not started yet, so an older result does not
		// overwrite a newer one.
		mQueryHandler.cancelOperation(QUERY_TOKEN);
		String where = "";
		String args[] = null;	
		if (TextUtils.isEmpty(mName)) {
			if (!TextUtils.isEmpty(mNumber)) {
				where = Calls.NUMBER+ "=?";
				args = new String[]{mNumber};
			}
			else {
				where = Calls.CACHED_NAME + " is null";
			}
		}
		else {
			where = Calls.CACHED_NAME + "=?";
			args = new String[]{mName};
		}			
		// With the SMS-in-call-log preference set, rows are also limited to logtype=100. Otherwise
		// "AND 1=1" leaves the row set unchanged.
		if (Prefs.getInstance(getApplicationContext()).isSmsInCallLog()) {	
			where += " AND logtype=100";
		}
		else {
			where += " AND 1=1";
		}
		// The cursor arrives later in QueryHandler.onQueryComplete, not here.
		mQueryHandler.startQuery(QUERY_TOKEN, null, Calls.CONTENT_URI,
				CALL_LOG_PROJECTION, where, args, Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * Only rows carrying the holder react. The screen closes after the tap even when the number is
	 * empty or shown as "Unknown" and nothing is dialed.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the number text shown in the row is used, so a number that bindView blanked to ""
		// is not dialed.
		if (view.getTag() instanceof CallsListItemCache) {
			CallsListItemCache entry = (CallsListItemCache) view.getTag();
			if (!TextUtils.isEmpty(entry.numberView.getText().toString()) && !"Unknown".equals(entry.numberView.getText().toString())) {
				ContactsUtils.initiateCall(getApplicationContext(), entry.numberView.getText().toString());
			}
			finish();			
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's cursor is closed with the screen.
		mAdapter.changeCursor(null);
	}

	public static void log(String str) {
		Log.d(TAG, str);
	}
	
	/*****************************************  I n n e r   C l a s s e s   **************************************************/ 
	
	static final class CallsListItemCache {
		public TextView callDate;
		public TextView callDuration;
		public TextView numberView;
		public TextView labelView;
		public ImageView callTypeIcon;
		/**
		 * Per-row 128-char buffer that bindView reuses to read the number on each bind.
		 */
		public CharArrayBuffer numberBuffer = new CharArrayBuffer(128);
	}
	
	private static class QueryHandler extends AsyncQueryHandler {
		/**
		 * Weak reference, so a pending query does not keep a destroyed activity reachable.
		 */
		protected final WeakReference<CallDetailActivity> mActivity;

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			// The cast means the handler must be built with a CallDetailActivity.
			mActivity = new WeakReference<CallDetailActivity>((CallDetailActivity) context);
		}

		/**
		 * Handles the query results.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			final CallDetailActivity activity = mActivity.get();
			// A result that arrives after the activity is gone or finishing is closed here, since
			// no adapter will take it.
			if (activity != null && !activity.isFinishing()) {
				// changeCursor also closes the cursor it replaces.
				activity.mAdapter.changeCursor(cursor);
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * The CursorAdapter for the calls of the selected contact.
	 */
	private final class CallsItemListAdapter extends ResourceCursorAdapter {
		
		public CallsItemListAdapter(Context context) {
			// Starts with no cursor and auto-requery off; the cursor comes from onQueryComplete.
			// Because this is an inner class, the drawables are stored in the activity's fields.
			super(context, R.layout.call_detail_list_item, null, false);			
			mDrawableIncoming = getResources().getDrawable(
					R.drawable.ic_call_log_list_incoming_call);
			mDrawableOutgoing = getResources().getDrawable(
					R.drawable.ic_call_log_list_outgoing_call);
			mDrawableMissed = getResources().getDrawable(
					R.drawable.ic_call_log_list_missed_call);
		}
		
		/**
		 * Each new row gets a holder with its child views, kept as the view tag that bindView and
		 * onItemClick read. Theme text colours are set once here, when the row view is created,
		 * not on every bind.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);
			CallsListItemCache cache = new CallsListItemCache();
			cache.callTypeIcon = (ImageView) v.findViewById(R.id.icon);
			cache.callDate = (TextView) v.findViewById(R.id.date);
			cache.callDuration = (TextView) v.findViewById(R.id.duration);
			cache.labelView = (TextView) v.findViewById(R.id.label);
			cache.numberView = (TextView) v.findViewById(R.id.number);
			v.setTag(cache);
			
			cache.callDate.setTextColor(getThemeConfig().currentTheme.fontColor1);
			cache.callDuration.setTextColor(getThemeConfig().currentTheme.fontColor2);
			cache.labelView.setTextColor(getThemeConfig().currentTheme.fontColor2);
			cache.numberView.setTextColor(getThemeConfig().currentTheme.fontColor2);
			
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			final CallsListItemCache cache = (CallsListItemCache) view.getTag();
			final TextView labelView = cache.labelView;
			
			if (!c.isNull(CALL_DATE_COLUMN_INDEX)) {
				// The timestamp is in milliseconds, and the same instant is passed as both start
				// and end, so one weekday, date and time are shown.
				long date = c.getLong(CALL_DATE_COLUMN_INDEX);				
				final int flags;
		        CharSequence dateClause;
		        flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
			            | DateUtils.FORMAT_SHOW_TIME;
			    dateClause = DateUtils.formatDateRange(getApplicationContext(), date, date, flags);			         
				cache.callDate.setText(dateClause);		        
			}	
			
			// The duration column is formatted by ContactsUtils.durationToMMSS.
			if (!c.isNull(CALL_DURATION_COLUMN_INDEX))
				cache.callDuration.setText(ContactsUtils
						.durationToMMSS(c.getLong(CALL_DURATION_COLUMN_INDEX)));
			
			c.copyStringToBuffer(CALL_NUMBER_COLUMN_INDEX, cache.numberBuffer);
			int numberLen = cache.numberBuffer.sizeCopied;
			// An empty number shows "Unknown", which onItemClick will not dial.
			if (numberLen != 0) {
				String number = new String(cache.numberBuffer.data, 0, numberLen);
				// These two literal values are shown as blank text.
				if ("-1".equals(number) || "-2".equals(number)) {
					number = "";
				}
				cache.numberView.setText(number);
			} else {
				cache.numberView.setText("Unknown");
			}
			
			// The label appears only when a number type is stored. A non-zero type gets its label
			// from Phone.getTypeLabel, using the stored custom label where that applies. Type 0
			// clears the label and hides it, keeping its space because of INVISIBLE.
			if (!c.isNull(CALL_NUMBERTYPE_COLUMN_INDEX)) {			
				labelView.setVisibility(View.VISIBLE);
				int numberType = c.getInt(CALL_NUMBERTYPE_COLUMN_INDEX);
				String numberLabel = c.getString(CALL_NUMBERLABEL_COLUMN_INDEX);
				labelView.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), numberType, numberLabel));
				if (numberType!=0) {
					labelView.setVisibility(View.VISIBLE);
				}
				else {
					labelView.setText("");
					labelView.setVisibility(View.INVISIBLE);
				}
			}
			
			// Set the icon
			int type = c.getInt(CALL_TYPE_COLUMN_INDEX);
			// Types other than incoming, outgoing and missed set no icon.
			switch (type) {
			case Calls.INCOMING_TYPE:
				cache.callTypeIcon.setImageDrawable(mDrawableIncoming);
				break;

			case Calls.OUTGOING_TYPE:
				cache.callTypeIcon.setImageDrawable(mDrawableOutgoing);
				break;

			case Calls.MISSED_TYPE:
				cache.callTypeIcon.setImageDrawable(mDrawableMissed);
				break;			
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_CLEAR_CALL_LOG, 0, R.string.menu_clear_call_log)
				    .setIcon(android.R.drawable.ic_menu_close_clear_cancel);			
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CLEAR_CALL_LOG:			
			// Deletes every entry matching the same name or number filter as startQuery, without
			// its logtype condition, and then reloads. Choosing No only closes the dialog.
			new AlertDialog.Builder(this)
	        .setTitle(R.string.msg_confirmation)
	        .setMessage(R.string.msg_clear_call_log)	        
	        .setPositiveButton(R.string.Yes, new AlertDialog.OnClickListener() {
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 String args[] = null;
	     			 String where = "";
	     			 if (TextUtils.isEmpty(mName)) {
	     				 if (!TextUtils.isEmpty(mNumber)) {
	     					 where = Calls.NUMBER + "=?";
	     					 args = new String[]{mNumber};
	     				 }
	     				 else {
	     					 where = Calls.CACHED_NAME + " is null";
	     				 }
	     			 }
	     			 else {
	     				 where = Calls.CACHED_NAME + "=?";
	     				 args = new String[]{mName};
	     			 }
	     			 getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, args);
	     			 startQuery();
	             }      
	        }) 
	        .setNegativeButton(R.string.No, null)      
	        .show(); 
	        break;
		default:
			// Other items, such as home/up, go to the base class.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu info that is not from an adapter view has no row position, so the menu is left
		// empty.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {				
			return;
		}
		// getItem returns the adapter's cursor moved to that row. The header prefers the cached
		// name, then the number.
		Cursor cursor = (Cursor) mAdapter.getItem(info.position);
		if (cursor != null) {
			if (!cursor.isNull(CALL_NAME_COLUMN_INDEX)) {
				menu.setHeaderTitle(cursor.getString(CALL_NAME_COLUMN_INDEX));
			} else if (!cursor.isNull(CALL_NUMBER_COLUMN_INDEX)) {
				menu.setHeaderTitle(cursor.getString(CALL_NUMBER_COLUMN_INDEX));
			}
			menu.add(0, ContextMenuSMS, 0, R.string.menu_send_sms);
			menu.add(0, ContextMenuRemoveCall, 0, R.string.menu_remove_from_call_log);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		try {
			// Any exception while reading the menu info or the row returns false, reporting the
			// item as not handled.
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();			
			Cursor cursor = (Cursor) mAdapter.getItem(menuInfo.position);
			switch (item.getItemId()) {
			case ContextMenuSMS:
				final String number = cursor.getString(CALL_NUMBER_COLUMN_INDEX);
				if (!TextUtils.isEmpty(number)) {
					// Opens an sms: compose target for the row's number in a new task. An empty
					// number does nothing, but the item still counts as handled.
					Intent intentSMS = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "sms", number, null )); 
					intentSMS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentSMS);
				}
				return true;
			case ContextMenuRemoveCall:
				long id = cursor.getLong(CALL_ID_COLUMN_INDEX);
				ContentResolver cr = getContentResolver(); 
				// Deletes only the long-pressed entry, matched by its _ID, then reloads the list.
				String where = CallLog.Calls._ID + "=?"; 
		        String[] selectionArgs = new String[] { String.valueOf(id) }; 
		        cr.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);
				startQuery();
				return true;
			}
		} catch (Exception e) {
			return false;
		} 		
		// Ids this class did not add go to the base class.
		return super.onContextItemSelected(item);
	}
}
