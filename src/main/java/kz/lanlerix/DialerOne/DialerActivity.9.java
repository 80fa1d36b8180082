package kz.lanlerix.DialerOne;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.ToneGenerator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.utils.T9Utils;
import kz.lanlerix.DialerOne.utils.Utils;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;

public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
															View.OnCreateContextMenuListener, 
															View.OnClickListener,
															View.OnLongClickListener, View.OnKeyListener {

	private Context mContext;
	private AutoResizeEditText dialText;

	private View dialPanel;

	private Button btnToggleKeypad;
	
	private View keypadView;
	private MergeAdapter mAdapter;
	private Resources res;
	private ThemeConfig mThemeConfig;
	private ClipboardManager mClipboard;
	private Prefs mPrefs;
	private ContactItemListAdapter mContactsAdapter;
	private ContactItemListAdapter mFreqAdapter;
	private ContactItemListAdapter mFavsAdapter;
	private ContactItemListAdapter mCallsAdapter;
	private ContactItemListAdapter mPhonesAdapter;
	private ContactItemListAdapter mPhoneticAdapter;
	private ContactItemListAdapter mYandexAdapter;
	
	private ToneGenerator mToneGenerator;
	private int mMode;
	private boolean mNoDataFound = false;
	private boolean mNoDataPhonesFound = false;
	private boolean mNoDataCallsFound = false;
	private boolean mNoDataQueryFound = false;
	private boolean mNoDataYandexFound = false;
	private boolean mNoPhoneticNameFound = false;
	private int mCurrentListPosition = -1;
	private final Object mToneGeneratorLock = new Object();
	private String mGroupData = null;
	private String mCompanyData = null;
	private ActionBar mActionBar;
	
	/**
	 * Ties a shared cursor to a row so a tagged view can move the cursor back to that row before
	 * acting on it.
	 */
	static final class CursorState {
        final Cursor cursor;
        final int position;

        public CursorState(Cursor cursor, int position) {
            this.cursor = cursor;
            this.position = position;
        }
    }

	private int getNameColumnIndex(int mode) {
		switch (mode) {
		case 50:
			return 5;
		case 80:
			return 2;
		default:
			return getSummaryDisplayNameColumnIndex(mode);
		}
	}

	/**
	 * Column positions follow each mode's cursor projection. -1 means the mode has no such column,
	 * so a read with it fails.
	 */
	private int getContactIdColumnIndex(int mode) {
		switch (mode) {
		case 10:
		case 20:
		case 30:
		case 35:
		case 60:
			return 0;
		case 40:
		case 41:
			return 8;
		case 80:
			return 0;
		case 100:
			return 0;
		default:
			return -1;
		}
	}

	private int getNumberColumnIndex(int currentMode) {
		switch (currentMode) {
		case 40:
		case 41:
			return 3;
		case 50:
			return 1;
		default:
				return -1;		
		}
	}

	private int getLookupColumnIndex(int mode) {
		switch (mode) {
		case 10:
		case 20:
		case 30:
		case 35:
		case 60:
			return 7;
		case 40:
		case 41:
			return 7;
		case 100:
			return 1;
		default:
			return -1;
		}
	}

	private int getStarredColumnIndex(int currentMode) {
		switch (currentMode) {
		case 10:
		case 20:
		case 30:
		case 35:
		case 60:
			return 2;
		case 40:
		case 41:
			return 9;
		case 100:
			return 2;
		default:
			return -1;
		}
	}

	/**
	 * Any read failure counts as not starred, including the -1 index for modes without a starred
	 * column.
	 */
	private boolean isStarred(Cursor cursor, int mode) {
		try {
			return cursor.getInt(getStarredColumnIndex(mode)) == 1;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean isDigitsEmpty() {
		return dialText.getText().length() == 0;
	}

	/**
	 * The keypad, toggle button and dial panel switch together. The visibility guard makes
	 * repeated calls no-ops.
	 */
	private void hideDialpad() {
		if (keypadView.getVisibility() == View.VISIBLE) {
			keypadView.setVisibility(View.GONE);
			btnToggleKeypad.setVisibility(View.VISIBLE);
			dialPanel.setVisibility(View.GONE);
		}
	}

	private void showDialpad() {
		if(keypadView.getVisibility() != View.VISIBLE){
			keypadView.setVisibility(View.VISIBLE);
		    btnToggleKeypad.setVisibility(View.GONE);
		    dialPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The cursor must already sit on the target row. The first true flag among Viber, Skype and
	 * clipboard wins over call or SMS. Returns true once an action starts or the picker dialog
	 * opens. Returns false when there is no number or an exception is logged.
	 */
	private boolean callOrSmsContact(Cursor cursor, int position, boolean isSMS, boolean isDTMFPlay, boolean callViaViber, boolean copyToClipboard, boolean callViaSkypeOut, boolean usePrefix) {
		Cursor phonesCursor = null;
		try {
			if (cursor == null)
				return false;

			String number = null;
			String prefix = usePrefix ? mPrefs.getPrefix() : null;
			int curMode;
			// A positive position resolves the mode through the merged adapter. Otherwise the mode
			// comes from which adapter owns the cursor.
			if (position > 0) {
				curMode = getMode(position);
			} else {
				curMode = getMode(cursor);
			}
			// These modes carry the number on the row itself, so no per-contact phone query is
			// made. "-1" and "-2" count as no number.
			if (curMode == 50 || curMode == 40 || curMode == 41) {
				int columnIndex = getNumberColumnIndex(curMode);
				number = cursor.getString(columnIndex);
				if (TextUtils.isEmpty(number) || "-1".equals(number) || "-2".equals(number)) {
					Toast.makeText(mContext, "There is no phone number.", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (callViaViber) {
					long contactId = 0;
					int columnId = getContactIdColumnIndex(curMode);
					// Mode 50 has no contact id column (-1), so the id is looked up from the
					// number.
					if (columnId > 0) {
						contactId = cursor.getLong(columnId);
					} else {
						contactId = ContactsUtils.getPersonIdByPhoneNumber(getContentResolver(), number);
					}
					Utils.callViaViber(mContext, number, contactId);
				} else if (callViaSkypeOut) {
					Utils.callViaSkype(mContext, number);
				} else if(copyToClipboard){
					mClipboard.setText(number);
				} else {
					if (!isSMS)
						ContactsUtils.initiateCall(this, !TextUtils.isEmpty(prefix)?prefix + number : number);
					else
						ContactsUtils.initiateSms(this, number);
				}
				if(mPrefs.isCloseAfterCall())
					hideApp();
				return true;
			} else if (curMode == 80){ 
				launchYandexSearch(cursor);
				return true;
			}
			// column 6 holds the has-phone-number flag
			boolean hasPhoneNumber = (cursor.getInt(6) != 0) ? true	: false;
			if (!hasPhoneNumber) {
				Toast.makeText(mContext, "There is no phone number.", Toast.LENGTH_SHORT).show();
				return false;
			}

			long contactId = cursor.getLong(getContactIdColumnIndex(getMode(cursor)));
			phonesCursor = ContactsUtils.queryPhoneNumbers(getContentResolver(), contactId);
			if (phonesCursor == null || phonesCursor.getCount() == 0)
				return false;
			
			// With one number it is used directly. With several, the super-primary one is used. If
			// none is super-primary, the choice goes to the dialog.
			if (phonesCursor.getCount() == 1) {
				number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
			} else {
				phonesCursor.moveToPosition(-1);
				while (phonesCursor.moveToNext()) {
					if (phonesCursor.getInt(phonesCursor.getColumnIndex(Data.IS_SUPER_PRIMARY)) != 0) {
						number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
						break;
					}
				}
			}

			if(number == null){
				showPhoneDialog(phonesCursor, isSMS, isDTMFPlay, callViaViber, copyToClipboard, callViaSkypeOut,usePrefix);
			} else {	
				// The DTMF path neither calls nor hides the app.
				if (isDTMFPlay) {
					playDTMF(number);
				} else {
					if (isSMS)
						ContactsUtils.initiateSms(this, number);
					else
						ContactsUtils.initiateCall(this, !TextUtils.isEmpty(prefix)?prefix + number : number);
					if(mPrefs.isCloseAfterCall())
						hideApp();
				}	
			}
			return true;
		} catch (Exception e) {
			Debug.err("Exception in callOrSmsContact.",e);
		} finally {
			// Closing here is fine because showPhoneDialog copies every row into its adapter
			// before returning.
			ContactsUtils.close(phonesCursor);
		}
		return false;
	}

	private void callOrSms(View view, boolean isSMS, boolean usePrefix) {
		String prefix = usePrefix ? mPrefs.getPrefix() : null;
		if (view.getTag() instanceof String) {
			try {
				String phoneNumber = (String) view.getTag();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (!isSMS) {
						ContactsUtils.initiateCall(this, !TextUtils.isEmpty(prefix) ? prefix + phoneNumber : phoneNumber);
					} else
						ContactsUtils.initiateSms(this, phoneNumber);
					if(mPrefs.isCloseAfterCall())
						hideApp();
				}
			} catch (Exception e) {
				Debug.err("error in CallOrSms. ", e);
			}
		} else if (view.getTag() instanceof CursorState) {
			try {
				CursorState curState = (CursorState) view.getTag();
				int position = curState.position;
				Cursor c = curState.cursor;
				if (c != null) {
					c.moveToPosition(position);
					callOrSmsContact(c, -1, isSMS, false, false, false, false, usePrefix);
				}
			} catch (Exception e) {
				Debug.err("Error in CallOrSms. ", e);
			}
		}

	}

	/**
	 * Typed digits are dialed as they stand, with no prefix, only when no list row is selected.
	 * Otherwise the cursor of item 0 is moved to the selected row.
	 */
	private void callSmsActionPerformed(boolean isSMS) {
		String digit = dialText.getText().toString();
		boolean callByDialString = !TextUtils.isEmpty(digit) && mCurrentListPosition == -1;
		if (callByDialString) {
			if (!isSMS) {
				ContactsUtils.initiateCall(this, digit);
			} else
				ContactsUtils.initiateSms(this, digit);
			if(mPrefs.isCloseAfterCall())
				hideApp();
			return;
		}
		if (mAdapter.getCount() == 0)
			return;
		Cursor cursor = (Cursor) mAdapter.getItem(0);
		if (cursor != null) {
			if (mCurrentListPosition != -1) {
				cursor.moveToPosition(mCurrentListPosition);
				// The selection is cleared so the next action falls back to the typed digits.
				mCurrentListPosition = -1;
			}
			callOrSmsContact(cursor, -1, isSMS, false, false, false, false, false);
		}
	}

	/**
	 * Runs on its own thread because it sleeps between tones. The DTMF prefix is prepended first.
	 * Each tone plays for 150 ms, then the thread waits the configured interval. For example,
	 * "123" with a 200 ms interval takes about 600 ms. With an interval under 150 ms, each tone
	 * cuts off the one before.
	 */
	private void playDTMF(final String sPhoneNumber) {
		Thread t = new Thread() {
			public void run() {
				String phoneNumber = sPhoneNumber;
				if (!TextUtils.isEmpty(mPrefs.getDtmfPrefix()))
					phoneNumber = mPrefs.getDtmfPrefix() + phoneNumber;
				int ch;
				int ctone = 0;
				int size = phoneNumber.length();
				for (int i = 0; i < size; i++) {
					ch = phoneNumber.charAt(i);
					// Values match ToneGenerator's DTMF constants: digits map to 0–9, '*' to 10
					// and '#' to 11.
					switch (ch) {
					case '1':
						ctone = 1;
						break;
					case '2':
						ctone = 2;
						break;
					case '3':
						ctone = 3;
						break;
					case '4':
						ctone = 4;
						break;
					case '5':
						ctone = 5;
						break;
					case '6':
						ctone = 6;
						break;
					case '7':
						ctone = 7;
						break;
					case '8':
						ctone = 8;
						break;
					case '9':
						ctone = 9;
						break;
					case '0':
						ctone = 0;
						break;
					case '*':
						ctone = 10;
						break;
					case '#':
						ctone = 11;
						break;
					default:
						break;
					}

					// The generator is read under the shared lock. If it is null, the rest of the
					// sequence is dropped, not just this tone.
					synchronized (mToneGeneratorLock) {
						if (mToneGenerator == null) {
							Debug.warn("playTone: mToneGenerator == null, tone: " + ctone);
							return;
						}

						// Start the new tone (will stop any playing tone)
						mToneGenerator.startTone(ctone, 150);
					}
					
					// An interrupt is only logged, and the loop goes on to the next character.
					try {
						Thread.currentThread().sleep(mPrefs.getDtmfInterval());
					} catch (InterruptedException e) {
						Debug.err("Error in playDTMF", e);
					}
				}
			}
		};

		t.start();
	}

	/**
	 * Rows are copied out of the cursor here, so the caller may close it once this returns.
	 * Numbers equal after normalization are listed once, keeping the first row's type and primary
	 * flag. Primary numbers show in bold.
	 */
	private void showPhoneDialog(Cursor phonesCursor, final boolean isSMS, final boolean isDTMFPlay, final boolean callViaViber, final boolean copyToClipboard, final boolean callViaSkypeOut, final boolean usePrefix) {
		// The themed context only inflates rows; the dialog itself is built on the activity.
		Context dialogContext = new ContextThemeWrapper(this, mThemeConfig.currentTheme.styleId);
		final LayoutInflater dialogInflater = (LayoutInflater) dialogContext.getSystemService(LAYOUT_INFLATER_SERVICE);

		final class PhoneItem {
			final String type;
			final String number;
			final int isPrimary;
			final long contactId;

			public PhoneItem(String type, String number, int isPrimary, long contactId) {
				this.type = type;
				this.number = number;
				this.isPrimary = isPrimary;
				this.contactId = contactId;
			}
		}

		final ArrayAdapter<PhoneItem> adapter = new ArrayAdapter<PhoneItem>(this, R.layout.list_item_dialog) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = null;

				if (convertView == null) {
					row = dialogInflater.inflate(R.layout.list_item_dialog, parent, false);
				} else {
					row = convertView;
				}

				PhoneItem pi = getItem(position);

				TextView type = (TextView) row.findViewById(R.id.text1);								
				TextView number = (TextView) row.findViewById(R.id.text2);
				
				type.setText(pi.type + ": ");
				number.setText(pi.number);	
				
				if(pi.isPrimary == 1){
					number.setTypeface(Typeface.DEFAULT_BOLD);
					type.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					number.setTypeface(Typeface.DEFAULT);
					type.setTypeface(Typeface.DEFAULT);
				}


				return row;
			}
		};

		if (phonesCursor != null && phonesCursor.moveToFirst()) {
			do {
				String number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
				int typeI = phonesCursor.getInt(phonesCursor.getColumnIndex(Phone.TYPE));
				String label = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.LABEL));
				int isPrimary = phonesCursor.getInt(phonesCursor.getColumnIndex(Data.IS_PRIMARY));
				String type = (String) Phone.getTypeLabel(res, typeI, label);
				long contactId = phonesCursor.getLong(phonesCursor.getColumnIndex(Phone.CONTACT_ID));
				boolean isExist = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					PhoneItem pItem = adapter.getItem(i);
					if (T9Utils.normalizeNumber(pItem.number).equals(T9Utils.normalizeNumber(number))) {
						isExist = true;
						break;
					}
				}
				if (!isExist)
					adapter.add(new PhoneItem(type, number, isPrimary, contactId));
			} while (phonesCursor.moveToNext());
		}

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The dialog is dismissed before acting, so the action runs after it closes.
				dialog.dismiss();

				String number = adapter.getItem(which).number;
				if (isDTMFPlay) {
					playDTMF(number);
				} else if (callViaViber){
					Utils.callViaViber(mContext, number, adapter.getItem(which).contactId);
				} else if (callViaSkypeOut){
					Utils.callViaSkype(mContext, number);
				} else if (copyToClipboard) {
					mClipboard.setText(number);
				} else {
					if (isSMS)
						ContactsUtils.initiateSms(DialerActivity.this, number);
					else {
						String prefix = usePrefix ? mPrefs.getPrefix() : null;
						ContactsUtils.initiateCall(DialerActivity.this, !TextUtils.isEmpty(prefix)?prefix + number : number);
						if(mPrefs.isCloseAfterCall())
							hideApp();
					}
				}
			}

		};
		// Initial checked item -1 leaves no row preselected.
		new AlertDialog.Builder(this).setTitle(R.string.phone_numbers).setNegativeButton(R.string.Cancel, null).setSingleChoiceItems(adapter, -1, clickListener).show();

	}


	/**
	 * Refused while the merged adapter is loading. A false result means the mode did not change.
	 * On success the no-data flags are reset for the new mode.
	 */
	private boolean setMode(int mode) {
		if (mAdapter.isLoading())
			return false;
		mMode = mode;
		resetNoDataFound();
		return true;
	}

	/**
	 * The cursor is matched against each adapter's cursor with equals. The call, favourite and
	 * frequent adapters are checked first. Then only one search adapter is checked, chosen by
	 * preferences; the phonetic one applies only below SDK 11. Anything else takes the contacts
	 * adapter's mode.
	 */
	private int getMode(Cursor cursor) {
		if (cursor.equals(mCallsAdapter.getCursor()))
			return 50;
		else if (cursor.equals(mFavsAdapter.getCursor()))
			return 35;
		else if (cursor.equals(mFreqAdapter.getCursor()))
			return 30;
		if (mPrefs.isYandexSearch()) {
			if (cursor.equals(mYandexAdapter.getCursor()))
				return 80;
		} else if (mPrefs.isPhoneticSearch() && Constants.SDK_VERSION < 11) {
			if (cursor.equals(mPhoneticAdapter.getCursor()))
				return 100;
		} else if (cursor.equals(mPhonesAdapter.getCursor())) {
			return 40;
		}
		return mContactsAdapter.mAdapterMode;
	}
	
	/**
	 * Returns -1 when the merged adapter is empty.
	 */
	private int getMode(int position) {
		if (mAdapter.getCount() == 0)
			return -1;
		return ((ContactItemListAdapter) mAdapter.getAdapterByPos(position)).mAdapterMode;
		
	}

	private int getMode() {
		return mMode;
	}
	
	/**
	 * True only when every enabled source came back empty. Sources turned off in preferences, or
	 * phonetic search on SDK 11 and above, count as empty.
	 */
	private boolean isNoDataFound(){
		return mNoDataFound && mNoDataCallsFound && mNoDataPhonesFound && (mNoDataQueryFound || "Never".equals(mPrefs.getInclusiveSearch())) && (mNoDataYandexFound || !mPrefs.isYandexSearch()) && ((mNoPhoneticNameFound && Constants.SDK_VERSION < 11) || !mPrefs.isPhoneticSearch());
	}
    
    /**
     * Title priority: typed text, then group, then company, then mode. Mode 10 adds the contact
     * count unless names with phones are shown. Unlisted modes keep the current title.
     */
    private void setCustomTitle(int mode){
    	if(!TextUtils.isEmpty(dialText.getText())){
    		mActionBar.setTitle(res.getString(R.string.menu_search));
    		return;
    	} else if (!TextUtils.isEmpty(mGroupData)){
    		mActionBar.setTitle(mGroupData);
    		return;
    	} else if (!TextUtils.isEmpty(mCompanyData)){
    		mActionBar.setTitle(mCompanyData);
    		return;
    	} else {	
    		switch(mode){
	    		case 10:	
	    			String title = (mPrefs.isDisplayNameAndPhones())?res.getString(R.string.menu_all_contacts) : res.getString(R.string.menu_all_contacts) + " (" + mContactsAdapter.getCount() + ")";
	    			mActionBar.setTitle(title);
	    			break;
	    		case 20:	
	    		case 35:
	    			mActionBar.setTitle(res.getString(R.string.menu_favs));
	    			break;
	    		case 30:
	    			mActionBar.setTitle(res.getString(R.string.favoritesFrquentSeparator));
	    			break;
	    		case 40:
	    			mActionBar.setTitle(res.getString(R.string.menu_phones));
	    			break;
	    		case 50:
	    			mActionBar.setTitle(res.getString(R.string.menu_call_log));
	    			break;
    		}
        	
    	}
    	
	}
}
