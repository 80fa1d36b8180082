/*
 * Shows the device call log as a list. The hosting activity's context and a shared photo loader
 * are captured on attach and handed to the adapter built in onCreateView. onStart starts a cursor
 * loader, and its callbacks give the finished cursor to the adapter. Tapping a row opens the call
 * detail screen for that row's name and number. On detach, the photo loader and the adapter's
 * caller-lookup thread are stopped and the context is dropped.
 */
package kz.lanlerix.DialerOne.calls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import kz.lanlerix.DialerOne.CallDetailActivity;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.utils.loaders.ContactPhotoLoader;

public class CallsFragment extends Fragment {
    private static final int LOADER_CALLS = 1;
    private ListView mListView;
    private TextView mEmptyView;
    private CallsListAdapter mAdapter;
    private Context mContext;
    private Cursor mCallsListCursor;    
    private View mRootView;

    private ContactPhotoLoader mContactPhotoLoader;
    


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setHasOptionsMenu(true);
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Must run before onCreateView, which passes mContext and mContactPhotoLoader to the
        // adapter.
        mContext = activity;
        
        // The drawable is the loader's placeholder for rows without a photo.
        mContactPhotoLoader = new ContactPhotoLoader(mContext, R.drawable.person_white);
        
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        // Stops both background workers so they no longer post work for a detached fragment.
        mContactPhotoLoader.stop();
        mAdapter.stopRequestProcessing();
        
        mContext = null;
    }


    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
		// initLoader reuses a loader that already exists for this id, so a restart gets the
		// existing cursor instead of running a new query.
		getLoaderManager().initLoader(LOADER_CALLS, null, mCallsLoaderListener);        

        super.onStart();

    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 
		mRootView = inflater.inflate(R.layout.contact_list, container, false);
		// The empty-state text comes from a ViewStub, and the list shows it only while the adapter
		// reports zero rows.
		mEmptyView = (TextView) ((ViewStub) mRootView.findViewById(R.id.txtEmpty_stub)).inflate();
		
		mAdapter = new CallsListAdapter(mContext, mContactPhotoLoader);
		
		mListView = (ListView) mRootView.findViewById(R.id.contactList);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mEmptyView);
		// The row's cached name and number are passed as extras. The name may be null when the
		// call log has no cached name for that call.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		        CallsListItem entry = mAdapter.getItem(position);
		        
		        Intent intent = new Intent(mContext, CallDetailActivity.class);
		        intent.putExtra("contactName", entry.getName());
		        intent.putExtra("contactNumber", entry.getNumber());
		        
		        startActivity(intent);
				
			}
			
		});
		
		return mRootView;
		
    }

    /**
     * The empty text is set only once a load has finished, so "empty" is not shown while the query
     * is still running.
     */
    private void bindCallsList() {
		mEmptyView.setText(R.string.empty);
        // Bind to the list
        if (mCallsListCursor != null) {
        	mAdapter.setCursor(mCallsListCursor);
        }
    }
    
	private final LoaderManager.LoaderCallbacks<Cursor> mCallsLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>() {
		
        @Override
        public CursorLoader onCreateLoader(int id, Bundle args) {
        	Log.d("DO", "onCreateLoader");
        	// Clears the empty text so a blank list during loading shows no message.
        	mEmptyView.setText(null);

            return new CallsListLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        	// The cursor belongs to the loader; the adapter only reads it.
        	mCallsListCursor = data;
        	bindCallsList();
        	Log.d("DO", "onLoadFinished cnt = " + mCallsListCursor.getCount());
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        	
        }
    };
    
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.org_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// Consumes this item without any further action.
	    	case R.id.menu_group_source:
			    return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}    
}
