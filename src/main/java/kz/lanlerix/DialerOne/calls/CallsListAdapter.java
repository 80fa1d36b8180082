/*
 * Feeds call-log rows into a list and enriches each row with a contact photo fetched in the
 * background. getView reads the row from the cursor, fills a recycled row view, and checks a
 * number-keyed cache of contact details. A number not yet in the cache is marked pending with a
 * sentinel and queued. One low-priority worker thread drains the queue, queries the phone-lookup
 * provider, fills the cache, and asks the UI thread to redraw once the queue is empty. The worker
 * starts one second after the list first draws and stops when stopRequestProcessing is called.
 */
package kz.lanlerix.DialerOne.calls;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.phones.PhoneLookupLoader;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.loaders.ContactPhotoLoader;

public class CallsListAdapter extends BaseAdapter implements ViewTreeObserver.OnPreDrawListener {
	/**
	 * Handler message codes: REDRAW refreshes the list, and START_THREAD launches the lookup
	 * worker.
	 */
	private static final int REDRAW = 1;
	private static final int START_THREAD = 2;

    private final Context mContext;

    /**
     * Only one worker exists at a time. It is null before the first start and after a stop.
     */
    private QueryThread mCallerIdThread;
	private Cursor mCursor;
	private final LayoutInflater mLayoutInflater;
	private String UNKNOWN_NAME;
	
    /**
     * Set when the pre-draw listener is registered; the first pre-draw clears it so the worker
     * start is scheduled only once.
     */
    private boolean mFirst;

    /**
     * Keyed by the displayed number. ContactInfo.EMPTY means a lookup was queued but has not yet
     * found a contact. Synchronized, since the lookup thread writes it while rows are bound.
     */
    private Map<String, ContactInfo> mContactInfo;
    
    /**
     * Also acts as a marker that the pre-draw listener has already been registered.
     */
    private ViewTreeObserver mViewTreeObserver = null;
    
    /**
     * Contact details found for a number. The field order matches the columns read in
     * queryContactInfo.
     */
    static final class ContactInfo {
        public long personId;
        public String name;
        public int type;
        public String label;
    	public long photoId;
    	public String number;
    	public String lookupKey;
        
        /**
         * Pending or unmatched sentinel, compared by identity. Its fields keep their defaults, so
         * its photoId is 0.
         */
        public static ContactInfo EMPTY = new ContactInfo();
    }    
    
    /**
     * The Handler is bound to the looper of the thread that constructs the adapter, so
     * notifyDataSetChanged and the thread start run there instead of on the worker.
     */
    private Handler mHandlerCaller = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REDRAW:
                    Debug.log("REDRAW");
                	notifyDataSetChanged();
                    break;
                case START_THREAD:
                	Debug.log("START_THREAD");
                	startRequestProcessing();
                    break;
            }
        }
    };	
    
    /**
     * A queued lookup: the number, plus the name and number type and label that the row showed
     * when it was queued.
     */
    static final class CallerInfoQuery {
        String number;
        String name;
        int numberType;
        String numberLabel;
    }    
    
    /**
     * The request queue. It is guarded by its own monitor, which the worker also waits on.
     */
    private final LinkedList<CallerInfoQuery> mRequests;
	private ContactPhotoLoader mContactPhotoLoader;
	private Drawable mDrawableIncoming;
	private Drawable mDrawableOutgoing;
	private Drawable mDrawableMissed;    
    
    /**
     * Constructor.
     *
     * @param context of the associated ListActivity.
     * @param contactPhotoLoader loader used for the contact photos.
     */
    public CallsListAdapter(Context context, ContactPhotoLoader contactPhotoLoader) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        
        mContactPhotoLoader = contactPhotoLoader;
		UNKNOWN_NAME = mContext.getResources().getString(R.string.unknown);
	    
	    Resources r = context.getResources();
	    mDrawableIncoming = r.getDrawable(R.drawable.ic_call_log_list_incoming_call);
	    mDrawableOutgoing = r.getDrawable(R.drawable.ic_call_log_list_outgoing_call);
	    mDrawableMissed = r.getDrawable(R.drawable.ic_call_log_list_missed_call);
	    
		// Wrapped so that the worker's puts and getView's reads and writes do not interleave.
		mContactInfo = Collections.synchronizedMap(new HashMap<String, ContactInfo>());
		
	    mRequests = new LinkedList<CallerInfoQuery>();
    }

    /**
     * The adapter does not close the previous cursor.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // No cursor means an empty list, which lets the list show its empty view.
        return mCursor == null ? 0 : mCursor.getCount();
    }
    
    @Override
    public long getItemId(int position) {
        // The position stands in for the id, so ids change when the cursor's order changes.
        return position;
    }
    
    /**
     * Returns null if there is no cursor, the cursor is closed, or the position cannot be reached.
     */
    @Override
    public CallsListItem getItem(int position) {
    	
        CallsListItem entry = null;
		
        if (mCursor != null &&
        		!mCursor.isClosed() &&
        		mCursor.moveToPosition(position)) {
            // The from columns are:
            // CallsListLoader.COLUMNS
            String number = mCursor.getString(CallsListLoader.CALLER_NUMBER_COLUMN_INDEX);
            
            long date = mCursor.getLong(CallsListLoader.CALLER_DATE_COLUMN_INDEX);
            long duration = mCursor.getLong(CallsListLoader.CALLER_DURATION_COLUMN_INDEX);
            int type = mCursor.getInt(CallsListLoader.CALLER_CALL_TYPE_COLUMN_INDEX);
            
            String cached_name = mCursor.getString(CallsListLoader.CALLER_NAME_COLUMN_INDEX);
            int cached_number_type = mCursor.getInt(CallsListLoader.CALLER_NUMBERTYPE_COLUMN_INDEX);
            String cached_number_label = mCursor.getString(CallsListLoader.CALLER_NUMBERLABEL_COLUMN_INDEX);
            
            entry = new CallsListItem(number, date, type, cached_name , cached_number_type, cached_number_label, duration);
        }
        
        return entry;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row view is inflated only when there is no view to recycle. Its view cache is kept
    	// as the tag so later binds skip the findViewById calls.
    	CallsListItem entry = getItem(position);
    	View result;
        CallsListItemViewCache viewCache;
        if (convertView != null) {
            result = convertView;
            viewCache = (CallsListItemViewCache) result.getTag();
        } else {
            result = mLayoutInflater.inflate(R.layout.contacts_list_item, parent, false);
            viewCache = new CallsListItemViewCache(result);
            result.setTag(viewCache);
        }
        
        String number = entry.getNumber();
    	String name = entry.getName();
    	
		viewCache.number.setText(number);
        viewCache.name.setText(name);
        // With no cached name, the number takes the name slot. The number line is hidden but keeps
        // its space (INVISIBLE, not GONE); a recycled row with a name shows it again.
        if(TextUtils.isEmpty(name)) {
        	viewCache.name.setText(number);
        	viewCache.number.setVisibility(View.INVISIBLE);
        } else {
        	viewCache.number.setVisibility(View.VISIBLE);
        }
        
        // From here on, name holds the text compared against cached contact names and queued with
        // a lookup; a nameless row uses the "unknown" string.
        if(TextUtils.isEmpty(name)) {
        	name = UNKNOWN_NAME;
        }
        
        // These two numbers become an empty string, after the display text was already set. They
        // then share one cache key, the lookup query skips them, and the photo click does nothing.
        if("-1".equals(number) || "-2".equals(number)) {
            number = "";
        }

        
		// The date line reads as the formatted date, a comma, then the formatted duration.
		String dur = ContactsUtils.durationToMMSS(entry.getDuration());

		String date = ContactsUtils.dtStr(entry.getDate());
		viewCache.date.setText(date + ", " + dur);
		
		int type = entry.getNumberType();
        String label = entry.getNumberLabel();
        // getTypeLabel returns the stored label when the type is custom, and the standard name for
        // the type otherwise.
        CharSequence phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type, label);
        viewCache.numberType.setText(phoneTypeLabel); 
 
        
        switch (entry.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                    viewCache.callTypeIcon.setCompoundDrawablesWithIntrinsicBounds(mDrawableIncoming, null, null, null);
                    break;

            case CallLog.Calls.OUTGOING_TYPE:
                    viewCache.callTypeIcon.setCompoundDrawablesWithIntrinsicBounds(mDrawableOutgoing, null, null, null);
                    break;

            case CallLog.Calls.MISSED_TYPE:
                    viewCache.callTypeIcon.setCompoundDrawablesWithIntrinsicBounds(mDrawableMissed, null, null, null);
                    break;
            default:
                // Do nothing.
                break;
        }

		// Look for the name in the cache
		ContactInfo info = mContactInfo.get(number);

		if (info == null) {
            // Mark it as EMPTY to indicate that a query is in progress
			info = ContactInfo.EMPTY;
            // Add it to the cache so we don't have another query
            // in progress
			mContactInfo.put(number, info);

            // Submit the request for processing
            enqueueRequest(number, name, entry.getNumberType(), entry.getNumberLabel());
		} else if (info != ContactInfo.EMPTY) {
            // If a query is in progress or failed, we don't have to do anything.
            // Otherwise, check to see if this query is for the same info
            if (!TextUtils.equals(info.name, name) ||
                    info.type != entry.getNumberType() ||
                    !TextUtils.equals(info.label, entry.getNumberLabel())) {
                enqueueRequest(number, name, entry.getNumberType(), entry.getNumberLabel());
            }
        }
		
		// For a pending or unmatched number, info is EMPTY, so the photo id passed is 0.
		mContactPhotoLoader.loadPhoto(viewCache.photoView, info.photoId);
		
		final String phoneNumber = number;
		final ImageView photo = viewCache.photoView;
		// The click looks up the contact by number. It opens the quick-contact card, falls back to
		// a view intent if that throws, and offers to add a new contact when nothing matches.
		viewCache.photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                	HashMap<String, String> data = ContactsUtils.getPersonByPhoneNumber(mContext.getContentResolver(), phoneNumber);
                	if(data.size() > 0) {

                		// Assumes the lookup map keys the contact id as "_id" and the lookup key
                		// as "lookup".
                		long contactId = Long.parseLong(data.get("_id"));
                		String lookupKey = data.get("lookup");

                        Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                        
                        try {
        					ContactsContract.QuickContact.showQuickContact(mContext, photo, contactUri, ContactsContract.QuickContact.MODE_MEDIUM, null);
        				} catch (Exception e) {
        					Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
        					mContext.startActivity(intent);
        				}
                        
            		} else {
            			ContactsUtils.createAddContact(mContext, phoneNumber);
            		}
                }
			}


		});
        
        // Runs only on the first bind: it registers for the first pre-draw so that the lookups
        // start after the list is on screen.
        if(mViewTreeObserver == null) {
        	mFirst = true;
        	mViewTreeObserver = result.getViewTreeObserver();
        	mViewTreeObserver.addOnPreDrawListener(this);
        }
        
        return result;
    }
    
    /**
     * Returns true so that drawing goes ahead. The one-second delay lets the first rows appear
     * before the worker begins querying.
     */
    public boolean onPreDraw() {
    	if (mFirst) {
    		mHandlerCaller.sendEmptyMessageDelayed(START_THREAD, 1000);
    		mFirst = false;
    	}
		return true;
	}
    
    /**
     * Holds the row's child views, found once per inflated row.
     */
    public final static class CallsListItemViewCache {
    	public TextView number;
        public TextView name;
        public TextView date;
        public TextView numberType;
        
        public TextView callTypeIcon;
        public ImageView photoView;
        
        public CallsListItemViewCache(View view) {
            
            
            number = (TextView) view.findViewById(R.id.data);
            name = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.call_date);
            numberType = (TextView) view.findViewById(R.id.label);
            callTypeIcon = (TextView) view.findViewById(R.id.call_type_icon_view);
            photoView = (ImageView) view.findViewById(R.id.photo);
        }
    }

    /**
     * Thread worker class that handles the task of querying the caller
     * id information.
     */
    private class QueryThread extends Thread {
        /**
         * Volatile because the UI thread sets it while the worker reads it.
         */
        private volatile boolean mDone = false;

        public QueryThread() {
            super("CallsListAdapter.QueryThread");
        }

        /**
         * The loop only checks this flag between iterations, so a lookup that is running finishes
         * first.
         */
        public void stopProcessing() {
            mDone = true;
        }

        /**
         * Takes requests one at a time. When the queue empties after at least one successful
         * lookup, it posts a single REDRAW, then waits up to a second for more work. The provider
         * query runs outside the lock, so enqueueRequest is not blocked by it.
         */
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
                        	// Wait up to a second for new requests.
                        	synchronized (mRequests) {
                        		mRequests.wait(1000);
                        	}
                        } catch (InterruptedException ie) {
                        }
                    }
                }
                // Only a lookup that stored new contact details triggers a redraw.
                if (ciq != null && queryContactInfo(ciq)) {
                	needNotify = true;
                }
            }
        }
    }

    /**
    *  Queries the caller id information for the number in ciq.  If the name is
    *  found, cache the value and return true.
    */
	private boolean queryContactInfo(CallerInfoQuery ciq) {
    	boolean retVal = false;
    	
 	    ContactInfo info = mContactInfo.get(ciq.number);

 	    // Check to see if another request for the same number
 	    // succeeded and was inserted into the cache.
 	    if ((info == null || info == ContactInfo.EMPTY) && !TextUtils.isEmpty(ciq.number)) {
 	        Cursor cursor = null;
             try {
                 cursor = mContext.getContentResolver().query(
                		 Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number)), 
                		 PhoneLookupLoader.COLUMNS, 
                		 null, 
                		 null, 
                		 null
                 );
                 if (cursor != null && cursor.moveToFirst()) {
                     info = new ContactInfo();
                     info.personId = cursor.getLong(0);
                     info.name = cursor.getString(1);
                     info.type = cursor.getInt(2);
                     info.label = cursor.getString(3);
                     info.number = cursor.getString(4);
                     info.photoId = cursor.getLong(5);
                     info.lookupKey = cursor.getString(6);
                     
                     // Replacing EMPTY lets the next getView use the real photo id.
                     mContactInfo.put(ciq.number, info);

                     retVal = true;
                 }
             } catch (Exception e) {
            	 // A failed or empty query leaves the cache entry EMPTY, so later binds of that
            	 // number do not queue it again.
            	 Debug.err("Exception in queryContactInfo. " + e.getMessage());
             } finally {
                 ContactsUtils.close(cursor);
             }
 	    }

	    return retVal;
    }  
	
	/**
	* Synchronized calls to mCallerIdThread to make sure that there is
	* only one thread running.
	*/
	public synchronized void startRequestProcessing() {
		// Idempotent: a second call while a worker exists does nothing.
		if (mCallerIdThread == null) {
			mCallerIdThread = new QueryThread();
			// Minimum priority keeps the lookups from competing with UI work.
			mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
			mCallerIdThread.start();
		}
	}

	/**
	* Stops the thread used to process Caller Id requests.
	*/
	public synchronized void stopRequestProcessing() {
		// The flag ends the loop and the interrupt cuts a one-second wait short. Pending requests
		// stay queued for a worker started later.
		if (mCallerIdThread != null) {
		  mCallerIdThread.stopProcessing();
		  mCallerIdThread.interrupt();
		  mCallerIdThread = null;
		}
	}	
	
    /**
     * notifyAll wakes the worker if it is waiting on the empty queue.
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
	 
}
