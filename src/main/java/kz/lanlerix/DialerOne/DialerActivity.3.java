package kz.lanlerix.DialerOne;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import java.util.List;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.loaders.ContactInfoLoader;
import kz.lanlerix.DialerOne.utils.loaders.ContactPhotoLoader;
import kz.lanlerix.DialerOne.utils.loaders.RawInfoLoader;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;
import kz.lanlerix.DialerOne.vc.FixedListView;

import net.simonvt.menudrawer.MenuDrawer;

public class DialerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener, View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener {
	
	private String mCallLogLimitWhere = null;
	
	private ContactItemListAdapter mCallsAdapter;
	private ContactItemListAdapter mContactsAdapter;
	
	private Uri mDialUri;

	private final Object mToneGeneratorLock = new Object();
	private ToneGenerator mToneGenerator;

	private MergeAdapter mAdapter;
	
	private Prefs mPrefs;
	private SharedPreferences sp;
	
	private QueryHandler mQueryHandler;
	private ContactInfoLoader mContactInfoLoader;
	private ContactPhotoLoader mContactPhotoLoader;
	private RawInfoLoader mRawInfoLoader;

	private boolean mJustCreated;
	
	private int mMode;
	private int mModeDefault;
	
	private boolean mScrollToTop;
	
	private boolean isAfterCallIntent;
	
	private boolean mRefreshDataRequired;
	
	private boolean mItemClicked;
	
	private int mModeToLoadFromShortcut;
	
	private int mLastRequestId;
	
	private View keypadView;
	
	private ThemeConfig mThemeConfig;

	private MenuDrawer mMenuDrawer;
	
	private final StringBuilder curFilter = new StringBuilder();
	private final StringBuilder curFilterNumbers = new StringBuilder();
	private final StringBuilder curFilterForMatching = new StringBuilder();
	
	
	private long mGroupId;
	private String mGroupData = null;
	private String mCompanyData = null;
	
	private FixedListView mList;
	private AutoResizeEditText dialText;

	private final CallsObserver mCallLogObserver = new CallsObserver();
	private final ContactsObserver mContactsObserver = new ContactsObserver();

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
        public void writeToParcel(Parcel parcel, int i) {
            // The write order must match the read order in the Parcel constructor.
            parcel.writeString(digitsToSave);
            parcel.writeString(queryToSave);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            digitsToSave = in.readString();
            queryToSave = in.readString();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		Debug.log("onResume start");
		
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactsObserver);
		
		// Request ids start again from 0 on each resume.
		mLastRequestId = 0;
		
		mList.clearTextFilter();
		
		if (!mPrefs.isDontClearMissedCallNotification()) {
			resetNewCallsFlag();
		}
		
		// The generator is created here and released in onPause under the same lock. It stays null
		// when creation fails, so any use must check for null.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					int DIAL_TONE_STREAM_TYPE;

					if (sp.getBoolean("volume_adjust_ring_pref",true)) {
						DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_RING ;
					} else {
						DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC ;
					}
					// 80 is the tone volume on ToneGenerator's 0-100 scale.
					mToneGenerator = new ToneGenerator(
							DIAL_TONE_STREAM_TYPE, 80);
					// Hardware volume keys then adjust the same stream the key tones use.
					setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					Debug.warn("Exception caught while creating local tone generator: " + e);
					mToneGenerator = null;
				}
			}
		}
		
		// Pending loads and cached data are dropped before the resume decides what to show.
		cancelAdapterLoading();
		clearCacheData();
		
		// Coming back after an item click, with no pending scroll, new activity, after-call intent
		// or refresh, keeps the current data and only redraws rows.
		if (mItemClicked && !mScrollToTop && !mJustCreated && !isAfterCallIntent && !mRefreshDataRequired) {
			if (! mPrefs.isExactCallLog()) {
				Debug.log(">>> invalidateViews");  
				mList.invalidateViews();
			}
			mItemClicked = false;
		} else {
			// set mode by default value
			String VIEW_DEFAULT = sp.getString("default_view_mode_pref", "Call Log");
			Debug.log("VIEW_DEFAULT="+VIEW_DEFAULT);
			
			int modeToLoad;
			
			if ("Call Log".equals(VIEW_DEFAULT)) {
				modeToLoad = 50;
			} else if ("Favorites".equals(VIEW_DEFAULT)) {
				modeToLoad = 20;
			} else if ("Frequent".equals(VIEW_DEFAULT)) {
				modeToLoad = 30;
			} else {
				// Any other preference value keeps the mode the contacts adapter already has.
				modeToLoad = mContactsAdapter.mAdapterMode;
			}
			
			setMode(modeToLoad);
			
			// mModeDefault keeps the preference mode even when the after-call or shortcut branches
			// below change modeToLoad. onStop compares against it.
			mModeDefault = modeToLoad;
			resetNoDataFound();
			
			if (isAfterCallIntent) { 
				if (mPrefs.isCloseAfterCall()) {
					hideApp();
				}
				// call log mode
				modeToLoad = 50;
				setMode(modeToLoad);
				if (mPrefs.isDelFrequentlyCalled()) {
					Debug.log("isDelFrequentlyCalled");
					runOnUiThread(new Runnable() {
						public void run() {
							deleteFrequentlyList();
						}
					});
				}
			}
			

			if (mPrefs.isSaveLastQuery() && !isAfterCallIntent && (mDialUri == null)) {
				try {
					String queryStr = sp.getString("last_query_pref", "");

					initSavedQuery(queryStr);
					if (!TextUtils.isEmpty(curFilterForMatching)) {
						// -1 stops the modeToLoad > 0 branches below from reloading over the
						// restored query, unless a shortcut mode replaces it.
						modeToLoad = -1;
						startQueryAll();
					}

				} catch (Exception ex) {
					Debug.err("exception while restoring last query#", ex);
				}
			}
			
			if (mModeToLoadFromShortcut > 0) {
				setMode(mModeToLoadFromShortcut);
				modeToLoad = mModeToLoadFromShortcut;
			}
			
			Debug.log(">>> mScrollToTop=" + mScrollToTop + "; mJustCreated=" + mJustCreated + 
					 "; isAfterCallIntent=" + isAfterCallIntent + "; mRefreshDataRequired=" + mRefreshDataRequired + 
					 "; modeToLoad=" + modeToLoad + "; mModeDefault=" + mModeDefault + 
					 "; mModeToLoadFromShortcut=" + mModeToLoadFromShortcut + "; mDialUri=" + mDialUri );
			
			// The order decides precedence: group, then company, then dial URI, then a single
			// mode. Group and company are ignored right after a call.
			if (!TextUtils.isEmpty(mGroupData) && !isAfterCallIntent) {
				// start load groups
				Debug.log("final modeToLoad = MODE_GROUP");
				startSingleMode(90);
			} else if (!TextUtils.isEmpty(mCompanyData) && !isAfterCallIntent) {
				// start load companies
				Debug.log("final modeToLoad = MODE_COMPANY");
				startSingleMode(95);
			} else if (mDialUri != null) {
				Debug.log("startQueryAll");
				startQueryAll();
			} else if (modeToLoad > 0 && (mJustCreated || mRefreshDataRequired || mModeToLoadFromShortcut > 0)) {
				Debug.log("final modeToLoad = " + modeToLoad);
				startSingleMode(modeToLoad);
			} else if (modeToLoad > 0 && mScrollToTop && !isDigitsEmpty()) {
				Debug.log("dialText.getText().clear(); modeToLoad = " + modeToLoad);
				dialText.getText().clear();
				resetFilter();
				startSingleMode(modeToLoad);
			} else if (mScrollToTop && isDigitsEmpty()) {
				Debug.log(">>> Scroll to Top");
				mList.post( new Runnable() {
					public void run() {
						mList.setSelectionFromTop(0, 0);
					}
				});
				mScrollToTop = false;
				if (! mPrefs.isExactCallLog()) {
					mList.invalidateViews();
				}
			}
			
			mCallsAdapter.mViewTreeObserver = null;
			
			// The dial URI and the one-shot flags below are consumed by this resume, so the next
			// resume does not repeat the same load.
			mDialUri = null;
			
			mContactInfoLoader.resume();
			mContactPhotoLoader.resume();
			mRawInfoLoader.resume();
			
			isAfterCallIntent = false;
			mJustCreated = false;
			
			mRefreshDataRequired = false;
			
			// -1 means no shortcut mode. Only values above 0 are applied.
			mModeToLoadFromShortcut = -1;
			
			Debug.log("onResume end");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Debug.log("onPause");
		
		getApplicationContext().getContentResolver().unregisterContentObserver(mContactsObserver);

		mAdapter.stopRequestProcessing();
		
		mContactInfoLoader.pause();
		mContactPhotoLoader.pause();
		mRawInfoLoader.pause();
		
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		
		if (mPrefs.isSaveLastQuery()) {
			// The layout must stay in step with initSavedQuery, which splits on the first two ";;"
			// separators.
			String queryToSave =   		curFilterForMatching.toString() + ";;" +
	 		curFilterNumbers.toString() + ";;" +
	 		curFilter.toString();
			
			sp.edit().putString("last_query_pref",queryToSave).commit();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.log("onStop");
		
		// With no item click, the next onResume scrolls to top. A reload is needed unless both the
		// current mode and getMode(0) equal the default mode.
		if (mItemClicked) {
			mScrollToTop = false;
			mRefreshDataRequired = false;
		} else {
			mScrollToTop = true;
			
			if (! (mMode == mModeDefault && getMode(0) == mModeDefault)) {
				mRefreshDataRequired = true;
			}
		}
		
		// search mode
		if (getMode() == 60) {
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchManager.stopSearch();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug.log("onDestroy");
		
        getApplicationContext().getContentResolver().unregisterContentObserver(mCallLogObserver);
		getApplicationContext().getContentResolver().unregisterContentObserver(mContactsObserver);
		
		unregisterForContextMenu(findViewById(R.id.btnDial));
		
		clearAllAdapters();
		
		mContactInfoLoader.stop();
		mContactPhotoLoader.stop();
		mRawInfoLoader.stop();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		Debug.log("onNewIntent. type=" + newIntent.getType() 
				+ "; action=" + newIntent.getAction() 
				+ "; data=" + newIntent.getData());
		
		isDialIntent(newIntent);
		
		// This only ever sets the flag to true. A true value from onStop is never cleared here.
		if (!mScrollToTop) {
			mScrollToTop = "vnd.android.cursor.dir/calls"
					.equals(newIntent.getType());
		}
		
		// This runs on every new intent and resets the shortcut mode to -1 when the extra is
		// absent.
		checkShortCutLaunching(newIntent);
	}

	@Override
	public void onBackPressed() {
		int drawerState = mMenuDrawer.getDrawerState();
		
		if ((drawerState == MenuDrawer.STATE_OPEN) || (drawerState == MenuDrawer.STATE_OPENING)) {
			mMenuDrawer.closeMenu();
		} else {			
			// As task root the activity goes to the background instead of finishing, or first
			// hides a visible dialpad if that preference is on.
			if (isTaskRoot()) {
				if (mPrefs.isBackBtnHidesT9() &&
					(keypadView.getVisibility() == View.VISIBLE)) {
					hideDialpad();
				} else {					
					moveTaskToBack(false);
				}
			} else {
				super.onBackPressed();
			}
		}
	}
	
	private void hideApp() {
		if (isTaskRoot()) {
			moveTaskToBack(false);
		}
    }
	
	private void checkShortCutLaunching(Intent intent) {
		mModeToLoadFromShortcut = intent.getIntExtra("shortcutActionMode", -1);
		
		// Mode 10 is replaced by 40 when the names-and-phones preference is on.
		if (mModeToLoadFromShortcut == 10 && mPrefs.isDisplayNameAndPhones()) {
			mModeToLoadFromShortcut = 40;
		}
		
		String orgName = intent.getStringExtra("ORG_NAME");
		
		// With no ORG_NAME, the earlier group and company values are kept. MODE_NAME defaults to
		// 20, which selects a group.
		if (!TextUtils.isEmpty(orgName)) {
			int shortcutMode = intent.getIntExtra("MODE_NAME", 20);
			
			if (shortcutMode == 20) {
				mGroupData = orgName;
				mGroupId = intent.getLongExtra("ORG_ID", 0);
			} else if (shortcutMode == 10) {
				mCompanyData = orgName;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		// 1: about box, 2: call log filter, 3: edit number before call
		if (1 == id) {

			String status=sp.getString("status_bar_shortcut_integration_pref",
					"Do not add");
			Intent intentUpdateStatusBalah =
					new Intent("kz.lanlerix.DialerOne.ACTION_UPDATE_STATUS_BAR");
			intentUpdateStatusBalah.putExtra("EXTRA_UPDATE_STATUS_BAR",
					status);
			sendBroadcast(intentUpdateStatusBalah);
			
			result = About.whats_new(this, mThemeConfig);
		} else if (2 == id) {
			String [] filters = { 
					getString(R.string.type_call_incoming), 
					getString(R.string.type_call_outgoing),
					getString(R.string.type_call_missed), 
					getString(R.string.type_call_unknown),
					getString(R.string.type_call_all)
					};
			
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.filter_call_dialog)
					.setItems(filters, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The indexes follow the order of the filters array above. Index 4,
							// "all", removes the limit.
							switch (which) {
							case 0:
								mCallLogLimitWhere = Calls.TYPE + "=" + Calls.INCOMING_TYPE;
								break;
							case 1:
								mCallLogLimitWhere = Calls.TYPE + "=" + Calls.OUTGOING_TYPE;
								break;
							case 2:
								mCallLogLimitWhere = Calls.TYPE + "=" + Calls.MISSED_TYPE;
								break;
							case 3:
								mCallLogLimitWhere = Calls.NUMBER + "=-1 OR " + Calls.NUMBER
									+ "=-2 OR " + Calls.CACHED_NAME + " is null";
								break;
							case 4:
								mCallLogLimitWhere = null;
								break;
							default:
								break;
							}
							// reload the call log
							startSingleMode(50);
						}
					})
					.create();
		} else if (3 == id) {
			final EditText textEntryView = new EditText(this);
			// onPrepareDialog finds this field by the id 3, so the two must match.
			textEntryView.setId(3);
			textEntryView.setInputType(InputType.TYPE_CLASS_PHONE);
			
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_edt_before_call)
					.setView(textEntryView)
					.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (imm != null && imm.isActive(textEntryView)) {
								imm.hideSoftInputFromWindow(textEntryView.getApplicationWindowToken(), 0);
							}
							setNewNumberAndRefresh(textEntryView.getText());
						}
					})
					.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (imm != null && imm.isActive(textEntryView)) {
								imm.hideSoftInputFromWindow(textEntryView.getApplicationWindowToken(), 0);
							}
							dialog.dismiss();
						}
					}).create();
					result = dialog;
			
			textEntryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		} else {
			result = super.onCreateDialog(id);
		}
		
		return result;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The dialog is created once and reused, so the field is refilled with the current digits
		// each time it is shown.
		if (3 == id) {
			final EditText textEntryView = (EditText) dialog.findViewById(3);
			textEntryView.getEditableText().clear();
			textEntryView.getEditableText().append(dialText.getText());
		}
	}
	
	private void restart() {
		getApp().restartApp(this);
	}
	
	private void initSavedQuery(String queryStr) {
		if (!TextUtils.isEmpty(queryStr)) {
			// Parses the "matching;;numbers;;filter" layout written by onPause and
			// onSaveInstanceState. For "5;;5;;", lengthFirst is 1 + 2 = 3, the numbers part is the
			// text from 3 up to the next ";;" at 4, which is "5", and lengthSecond is 3 + 1 + 2 =
			// 6, so the filter part is empty. A string with fewer than two ";;" separators makes
			// substring throw.
			String curFilterForMatchingS = queryStr.substring(0,queryStr.indexOf(";;"));
			int lengthFirst= curFilterForMatchingS.length()+2;
			String curFilterNumbersS =
				queryStr.substring(lengthFirst,queryStr.indexOf(";;",lengthFirst));
			int lengthSecond = lengthFirst + curFilterNumbersS.length()+2;
			
			String curFilterS = queryStr.substring(lengthSecond,queryStr.length());
			
			curFilterForMatching.setLength(0);
			curFilterForMatching.append(curFilterForMatchingS);
			curFilterNumbers.setLength(0);
			curFilterNumbers.append(curFilterNumbersS);
			curFilter.setLength(0);
			curFilter.append(curFilterS);
			
			dialText.setText(curFilterForMatchingS);
		}
	}

	private void resetFilter() {
		curFilter.setLength(0);
		curFilterNumbers.setLength(0);
		curFilterForMatching.setLength(0);
	}
	
	private void clearAllAdapters() {
		mAdapter.clearAllAdapters();
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Hides the soft keyboard whenever the window regains focus. Failures are only logged.
		if (hasFocus && dialText != null) {
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(dialText.getWindowToken(), 0);
			} catch (Exception ex) {
				Debug.err("Exception in onWindowFocusChanged.", ex);
			}
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        
        SavedState state = new SavedState();
        state.digitsToSave = dialText.getText().toString();
        // This uses the same ";;" layout as onPause, so initSavedQuery can read it back in
        // onRestoreInstanceState.
        state.queryToSave =
    		curFilterForMatching.toString() + ";;" +
    		curFilterNumbers.toString() + ";;" +
    		curFilter.toString();
        
        icicle.putParcelable("dialer_saved_state", state);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        SavedState state = (SavedState) icicle.getParcelable("dialer_saved_state");

        // Nothing is restored when the digits are empty. Setting mDialUri sends the next onResume
        // to startQueryAll and skips the saved-preference query.
        if (state != null && !TextUtils.isEmpty(state.digitsToSave)) {
            dialText.getEditableText().append(state.digitsToSave);
            mDialUri = Uri.fromParts("tel", "", state.digitsToSave);
            
            initSavedQuery(state.queryToSave);
        }
    }
    
	private void cancelMissedCallNotification() {
		boolean isNeedRestart = false;
		
        Intent filterPhoneIntent = new Intent(Intent.ACTION_VIEW);
        filterPhoneIntent.addCategory("android.intent.category.BROWSABLE");
        filterPhoneIntent.setType("vnd.android.cursor.dir/calls");
        
        List<ResolveInfo> rList = getPackageManager().queryIntentActivities(filterPhoneIntent, PackageManager.MATCH_DEFAULT_ONLY|PackageManager.GET_RESOLVED_FILTER);

        if (rList != null) {
        	int N = rList.size();
        	
        	if (N > 0) {
        		for (int i = 0; i < N; i++) {
        			ResolveInfo ri = rList.get(i);
        						
        			String packageName = ri.activityInfo.packageName;
        			
        			// only the stock call log activities of known vendors
        			if (packageName.startsWith("com.android.") || 
        				packageName.startsWith("com.sec.android.") || 
        				packageName.startsWith("com.motorola.") || 
        				packageName.startsWith("com.sonyericsson.") || 
        				packageName.startsWith("com.sony")) {
                        filterPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | 
                        							Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						filterPhoneIntent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
						startActivity(filterPhoneIntent);
						isNeedRestart = true;
						break;
        			}
        		}
        	}
        }
		
		// The calling thread is blocked for one second before the app restarts.
		if (isNeedRestart) {
			try {
				Thread.currentThread();
				Thread.sleep(1000);
				restart();
			} catch (Exception ex) {
				Debug.err("Error while restart app after clear missed call notification.", ex);
			}
		}
	}
	
	private void resetNewCallsFlag() {
		ContentValues values = new ContentValues(1);
		values.put(Calls.NEW, "0");
		try {
			// Marks unseen missed calls as seen, asynchronously with token 54. Failures are only
			// logged.
			mQueryHandler.startUpdate(54, null, Calls.CONTENT_URI, values,
					Calls.TYPE + "=" + Calls.MISSED_TYPE + " AND " + Calls.NEW + "=1", null);
		} catch (Exception e) {
			Debug.warn("Exception while updating call log info", e);
		}
	}
	
	private void isDialIntent(Intent intent) {
		final String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_DIAL.equals(action)) {
			Uri data = intent.getData();
			if (data != null && "tel".equals(data.getScheme())) {
				String phoneNumber = data.getSchemeSpecificPart();
				
				// The field shows the formatted number, while all three filters get the raw
				// scheme-specific part.
				setFormattedDigits(phoneNumber);
				resetFilter();

				curFilter.append(phoneNumber);
				curFilterForMatching.append(phoneNumber);
				curFilterNumbers.append(phoneNumber);
				
				mDialUri = data;
			} else if ("vnd.android.cursor.dir/calls".equals(intent
					.getType())) {
				// A call-log view intent forces call-log mode and a scroll to top on the next
				// onResume.
				isAfterCallIntent = true;
				mScrollToTop = true;
			}
		}
	}
	
	private void setFormattedDigits(String data) {
        // strip the non-dialable numbers out of the data string.
        String dialString = PhoneNumberUtils.extractNetworkPortion(data);
        // If extraction or formatting gives an empty string, the field keeps its old text.
        if (!TextUtils.isEmpty(dialString)) {
        	dialString = PhoneNumberUtils.formatNumber(dialString);
        	
        	if (!TextUtils.isEmpty(dialString)) {
			    Editable digits = dialText.getText();
		        digits.replace(0, digits.length(), dialString);
        	}
        }
	}	
	
}
