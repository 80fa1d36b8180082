package kz.lanlerix.DialerOne;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Toast;
import com.actionbarsherlock.view.Menu;
import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.DialerPreference;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.prefs.T9Preference;
import kz.lanlerix.DialerOne.speeddial.SpeedDialUtils;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.vc.AutoResizeEditText;
import kz.lanlerix.DialerOne.vc.FixedListView;

import net.simonvt.menudrawer.MenuDrawer;

public class DialerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener,
		View.OnKeyListener {

	public static String oldLanguage;
	private String[] currentT9;

	private Context mContext;
	private FixedListView mList;
	private AutoResizeEditText dialText;
	private ClipboardManager mClipboard;

	private ContactItemListAdapter mFavsAdapter;
	private ContactItemListAdapter mFreqAdapter;
	private ContactItemListAdapter mContactsAdapter;
	private ContactItemListAdapter mCallsAdapter;

	private MenuDrawer mMenuDrawer;

	private MergeAdapter mAdapter;

	private boolean mRefreshDataRequired;
	private boolean mNoDataFound = false;
	private boolean mNoDataPhonesFound = false;
	private boolean mNoDataCallsFound = false;
	private boolean mNoDataQueryFound = false;
	private boolean mNoDataYandexFound = false;
	private boolean mNoPhoneticNameFound = false;

	private String mCallLogLimitWhere = null;
	private View keypadView;
	private long mWhenSwipeStarted = 0;
	private int mModeDefault;
	private int[] mSwipeList;

	private Vibrator vibrator;
	private ToneGenerator mToneGenerator;
	private final Object mToneGeneratorLock = new Object();

	private Prefs mPrefs;
	private SharedPreferences sp;

	private Animation swipe_right_to_left;
	private Animation swipe_left_to_right;

	private final StringBuilder curFilter = new StringBuilder();
	private final StringBuilder curFilterNumbers = new StringBuilder();
	private final StringBuilder curFilterForMatching = new StringBuilder();

	private int mDisplayLangCurrentSelectionPos = 0;
	private String mDisplayLangCurrentSelection;

	private String mGroupData = null;
	private String mCompanyData = null;

	/**
	 * The detector sees every touch first through dispatchTouchEvent, so swipes are detected
	 * before any child view handles the touch.
	 */
	private final GestureDetector detect = new GestureDetector(mContext,
			new SwipeListener());

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnDial:
			vibrate();

			if (!isDigitsEmpty()) {
				callSmsActionPerformed(false);
			} else {
				// The first row after the separator is the most recent call log entry, and column
				// 1 holds its number.
				Cursor cursor = (Cursor) mCallsAdapter
						.getItem(mCallsAdapter.mCallsSeparatorPos + 1);
				if (cursor != null && cursor.getCount() > 0) {
					String number = cursor.getString(1);
					if (!TextUtils.isEmpty(number)
							&& !"-2".equals(number) // попытка избежать
													// номеров вскрытых
													// контактов
							&& !"-1".equals(number) // попытка игнорировать
													// звонки с неизвесного
													// номера
					) {
						setNewNumberAndRefresh(number);
					}
				}
			}
			break;
		case R.id.dialTxt:
			// ignore taps that are part of a recent swipe
			if (System.currentTimeMillis() - mWhenSwipeStarted >= 500) {
				if (!isDigitsEmpty()) {
					t9BackSpaceLong(); // backspace очищает
				}
				if (!keypadView.isShown()) {
					showDialpad();
				}
			}
			break;
		case R.id.T9Delete:
			resetNoDataFound();
			t9BackSpace();
			break;
		case R.id.btnToggleKeypad:
			showDialpad();
			break;

		case R.id.btnOne:
			playTone(1);
			keyPressed('1', currentT9[0], KeyEvent.KEYCODE_1);
			break;
		case R.id.btnTwo:
			playTone(2);
			keyPressed('2', currentT9[1], KeyEvent.KEYCODE_2);
			break;
		case R.id.btnThree:
			playTone(3);
			keyPressed('3', currentT9[2], KeyEvent.KEYCODE_3);
			break;
		case R.id.btnFour:
			playTone(4);
			keyPressed('4', currentT9[3], KeyEvent.KEYCODE_4);
			break;
		case R.id.btnFive:
			playTone(5);
			keyPressed('5', currentT9[4], KeyEvent.KEYCODE_5);
			break;
		case R.id.btnSix:
			playTone(6);
			keyPressed('6', currentT9[5], KeyEvent.KEYCODE_6);
			break;
		case R.id.btnSeven:
			playTone(7);
			keyPressed('7', currentT9[6], KeyEvent.KEYCODE_7);
			break;
		case R.id.btnEight:
			playTone(8);
			keyPressed('8', currentT9[7], KeyEvent.KEYCODE_8);
			break;
		case R.id.btnNine:
			playTone(9);
			keyPressed('9', currentT9[8], KeyEvent.KEYCODE_9);
			break;
		case R.id.btnStar:
			playTone(ToneGenerator.TONE_DTMF_S);
			keyPressed('*', "*", KeyEvent.KEYCODE_STAR);
			break;
		case R.id.btnZero:
			playTone(0);
			// Key 0 searches the letters of slots 0 and 9, so currentT9 needs at least ten
			// entries.
			keyPressed('0',
					currentT9[0] + currentT9[9],
					KeyEvent.KEYCODE_0);
			break;
		case R.id.btnPound:
			playTone(ToneGenerator.TONE_DTMF_P);
			keyPressed('#', "#", KeyEvent.KEYCODE_POUND);
			break;

		case R.id.itemFavorites:
			startSingleMode(20);
			break;
		case R.id.itemContacts:
			startSingleMode(mContactsAdapter.mAdapterMode);
			break;
		case R.id.itemCalls:
			mCallLogLimitWhere = null;
			startSingleMode(50);
			break;
		case R.id.itemFreqs:
			startSingleMode(30);
			break;
		case R.id.itemAll:
			mCallLogLimitWhere = null;
			startSingleMode(50);
			// The all-calls view clears the call-log filter, while the typed views below set one
			// before startSingleMode starts the query.
			mRefreshDataRequired = false;
			break;
		case R.id.itemMissed:
			mCallLogLimitWhere = "type=3";
			startSingleMode(50);
			mRefreshDataRequired = true;
			break;
		case R.id.itemIn:
			mCallLogLimitWhere = "type=1";
			startSingleMode(50);
			mRefreshDataRequired = true;
			break;
		case R.id.itemOut:
			mCallLogLimitWhere = "type=2";
			startSingleMode(50);
			mRefreshDataRequired = true;
			break;
		case R.id.itemUnknowns:
			// Matches the same unknown numbers, -1 and -2, that the dial button skips.
			mCallLogLimitWhere = "number=-1 OR number=-2 OR name is null";
			startSingleMode(50);
			mRefreshDataRequired = true;
			break;
		case R.id.itemGroups:
            Intent intentOrg = new Intent(mContext, OrgActivity.class);
            intentOrg.putExtra("MODE_NAME", 20);
            startActivityForResult(intentOrg, 2);
			break;
		case R.id.itemOrganization:
            Intent intentOrg1 = new Intent(mContext, OrgActivity.class);
            intentOrg1.putExtra("MODE_NAME", 10);
            startActivityForResult(intentOrg1, 1);
			break;
		case R.id.itemSettings:
			Intent launchPreferencesIntent = new Intent(this,
					DialerPreference.class);
			startActivity(launchPreferencesIntent);
			break;

		case R.id.btnEmptyCreateAdd:
			ContactsUtils.createAddContact(mContext, dialText.getText()
					.toString());
			break;
		case R.id.btnEmptySendSms:
			ContactsUtils.initiateSms(this, dialText.getText().toString());
			break;
		case R.id.btnEmptyYaSearch:
			if (!TextUtils.isEmpty(mList.getTextFilter())) {
				launchYandexSearch(mList.getTextFilter().toString());
			} else {
				// Turns the search on both in the running prefs and in stored preferences, then
				// runs query mode 80.
				mPrefs.setYandexSearch(true);
				sp.edit()
						.putBoolean(
								"ya_search_enabled_pref",
								true).commit();
				startQuery(80);
			}
			break;
		}

	}

	@Override
	public boolean onLongClick(View view) {
		boolean consumed = true;

		switch (view.getId()) {
		case R.id.dialTxt:
			showDialog(3);
			break;
		case R.id.T9Delete:
			t9BackSpaceLong();
			break;
		case R.id.btnOne:
			// One digit typed means a two-digit speed dial. An empty field dials slot 1, or
			// voicemail when slot 1 is empty. Any other length is left to the normal click.
			if (dialText.getText().toString().length() == 1) { // т.е. была нажата 1 цифра
				consumed = doSpeedDial(view);
			} else
            // а здесь нажимаем на 1 сразу, и делаем исходящий вызов на Speed dial #1
            if (dialText.getText().toString().length() == 0) {
                SpeedDialUtils.SpeedDialItem sdi =
                        SpeedDialUtils.findSpeedDialItem(getContentResolver(), 1);
                if (sdi == null) {
                    callVoicemail();
                }
                else {
                    ContactsUtils.initiateCall(this, sdi.phoneNumber);
                    view.setPressed(false);
                    if (mPrefs.isCloseAfterCall()) {
                        hideApp();
                    }
                }
            } else consumed = false;
			break;
		case R.id.btnStar:
			new AlertDialog.Builder(this)
					.setTitle(R.string.msg_select_lang)
					.setSingleChoiceItems(
							T9Preference.mDisplayLangs,
							mDisplayLangCurrentSelectionPos,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The T9 table is switched before the choice is saved and the
									// keypad labels and colours are redrawn from it.
									mDisplayLangCurrentSelection = T9Preference.mDisplayLangs[which];
									mDisplayLangCurrentSelectionPos = which;
									setCurrentT9();
									sp.edit()
											.putString(
													"t9_search_def_lang_pref",
													mDisplayLangCurrentSelection)
											.commit();
                                    setupTextOnKeypadButtons();
									setupKeypadColors();
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.Cancel, null).show();
			break;
		case R.id.btnZero:
			if (dialText.getText().toString().length() == 1) { // т.е. была нажата 1 цифра
				consumed = doSpeedDial(view);
			} else {
				curFilter.append("[").append("+").append("]");
				curFilterNumbers.append("[").append("+").append("]");
				curFilterForMatching.append("+");
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_PLUS);
				dialText.onKeyDown(KeyEvent.KEYCODE_PLUS, event);

				startQuery();
			}
			break;
		case R.id.btnPound:
			mMenuDrawer.openMenu(true);
			break;
		default:
			consumed = doSpeedDial(view);
			break;
		}

		return consumed;
	}

	/**
	 * @param num числа просто
	 */
	private void keyPressed(char num, String strKey, int keyCode) {
		vibrate();
		/*
		 * curFilter - на входе по английскому ключ, на выходе - regexp шаблон
		 * для сканирования
		 *
		 * curFilterForMatching - на входе по английскому ключ, на выходе - по числом ключ
		 */
		if ("*".equals(strKey)) {
			curFilter.append(strKey);
		} else
		if ("#".equals(strKey)) {
			curFilter.append("[").append(strKey).append("]");
		} else
		if (('1' == num) || ('0' == num)) { // ничего особого не делаем
			curFilter.append("[").append(num).append(strKey).append("]");
		}
		else curFilter
				.append("[").append(num).append(strKey)
				.append(strKey.toLowerCase()) // шаблон надо допилить основательно
				.append("]");

		curFilterNumbers.append("[").append(num).append("]");
		curFilterForMatching.append(num);
		dialText.setText(curFilterForMatching);
		dialText.resizeText();
		startQueryAll();

		// drop favorites and frequents while a filter is typed
		if (mFavsAdapter.getCursor() != null) {
			mFavsAdapter.changeCursor(null);
		}
		if (mFreqAdapter.getCursor() != null) {
			mFreqAdapter.changeCursor(null);
		}
	}

	/**
	 * Joins the single typed digit with the long-pressed key to form the speed-dial slot. For
	 * example, "2" then a long press on 5 gives 25. Input that does not parse, such as "*", is
	 * caught and logged, and the press still counts as consumed.
	 */
	private boolean doSpeedDial(View view) {
		boolean consumed = true;

		String sNum = dialText.getText().toString();
		// With two or more digits, returning false lets the normal click type the digit.
		if (sNum.length() > 1) {
			consumed = false;
		} else try {
			int num = 0;

			switch (view.getId()) {
			case R.id.btnOne:
				num = 1;
				break;
			case R.id.btnTwo:
				num = 2;
				break;
			case R.id.btnThree:
				num = 3;
				break;
			case R.id.btnFour:
				num = 4;
				break;
			case R.id.btnFive:
				num = 5;
				break;
			case R.id.btnSix:
				num = 6;
				break;
			case R.id.btnSeven:
				num = 7;
				break;
			case R.id.btnEight:
				num = 8;
				break;
			case R.id.btnNine:
				num = 9;
				break;
			case R.id.btnStar:
				break;
			case R.id.btnZero:
				num = 0;
				break;
			case R.id.btnPound:
				break;

			}

			final int speedNums = Integer.parseInt(sNum + num);
			SpeedDialUtils.SpeedDialItem sdi = SpeedDialUtils
					.findSpeedDialItem(getContentResolver(), speedNums);
			if (sdi != null) {
				ContactsUtils.initiateCall(this, sdi.phoneNumber);
				view.setPressed(false);

				if (mPrefs.isCloseAfterCall()) {
					hideApp();
				}
			} else {
				Toast.makeText(
						mContext,
						speedNums + getString(R.string.msg_speed_dial_not_found), Toast.LENGTH_LONG)
						.show();
			}
		} catch (final Exception ex) {
			Debug.err("Error in doSpeedDial", ex);
		}

		return consumed;
	}

	/**
	 * Removes one key's worth of input. curFilter and curFilterNumbers lose their last "[...]"
	 * group, or their last character when the filter does not end in ']'. A number set by
	 * setNewNumberAndRefresh is therefore removed one character per press.
	 */
	private void t9BackSpace() {
		try {
			vibrate();

			// BACKSPACE with t9 filter
			final int len = curFilterForMatching.length();
			if (len > 0) {
				curFilterForMatching.delete(len - 1, len);
			}

			dialText.setText(curFilterForMatching);
			dialText.resizeText();

			final int lenghtFilter = curFilter.length();
			if (lenghtFilter > 0) {
				if (curFilter.charAt(lenghtFilter - 1) == ']') {
					curFilter
							.delete(curFilter.lastIndexOf("["), lenghtFilter);
					curFilterNumbers.delete(curFilterNumbers.lastIndexOf("["),
							curFilterNumbers.length());
				} else {
					curFilter.deleteCharAt(lenghtFilter - 1);
					if (curFilterNumbers.length() > 0) {
						curFilterNumbers.deleteCharAt(curFilterNumbers.length() - 1);
					}
				}

				// если единственный символ
				if (len == 1) { // перезагрузить старый
					clearAllAdapters();
					startQuery(mModeDefault);
				} else {
					startQueryAll();
				}
			}
		} catch (final Exception ex) {
			Debug.err("Error in t9BackSpace. ", ex);
		}
	}

	/**
	 * Resets everything a search can set, including the group, company and call-log filters. It
	 * then reloads the default mode.
	 */
	private void t9BackSpaceLong() {
		resetNoDataFound();

		mGroupData = null;
		mCompanyData = null;
		mCallLogLimitWhere = null;
		mList.clearTextFilter();
		resetSearchCondition();

		clearAllAdapters();
		startQuery(mModeDefault);
	}

	private void resetNoDataFound() {
		// clear the no-data-found flags
		mNoDataFound = false;
		mNoDataPhonesFound = false;
		mNoDataCallsFound = false;
		mNoDataQueryFound = false;
		mNoDataYandexFound = false;
		mNoPhoneticNameFound = false;
	}

	private void resetSearchCondition() {
		curFilter.delete(0, curFilter.length());
		curFilterNumbers.delete(0, curFilterNumbers.length());
		curFilterForMatching.delete(0, curFilterForMatching.length());
		dialText.getText().clear();
	}

	void playTone(int tone) {
		if (!mPrefs.isDtmfToneEnabled()) {

			return;
		}
		// Also do nothing if the phone is in silent or vibrate mode.
		int cur_mode = Settings.System.getInt(getContentResolver(),
				Settings.System.MODE_RINGER,
				AudioManager.RINGER_MODE_NORMAL);
		if ((cur_mode == AudioManager.RINGER_MODE_SILENT)
				|| (cur_mode == AudioManager.RINGER_MODE_VIBRATE)) {

			return;
		}

		// The lock keeps the null check and startTone together, so the generator cannot be
		// replaced between them.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Debug.warn("playTone: mToneGenerator == null, tone: "
						+ tone);
				return;
			}

			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, 150);
		}
	}

	private void vibrate() {
		if (mPrefs.isVibrateOnT9()) {
			try {
				// The service is fetched once and reused. Any failure is only logged, so key
				// handling goes on without vibration.
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				}
				vibrator.vibrate(mPrefs.getVibrateDuration());
			} catch (final Exception ex) {
				Debug.err("error in vibrate(). ", ex);
			}
		}
	}

	/**
	 * A CALL key held past the long-press timeout opens voice command. A shorter press is handled
	 * like DPAD_DOWN.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			long callPressDiff = SystemClock.uptimeMillis() - event.getDownTime();
			if (callPressDiff >= ViewConfiguration.getLongPressTimeout()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			// a short press falls through to the DPAD_DOWN handling
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// When the keypad is visible, DPAD_DOWN only hides it. When it is hidden, the key
			// continues to the DPAD_UP check and then to the default handler.
			mList.requestFocus();
			if (keypadView.getVisibility() == View.VISIBLE) {
				keypadView.setVisibility(View.GONE);
				break;
			}
			// falls through
		case KeyEvent.KEYCODE_DPAD_UP:
			if (keypadView.getVisibility() == View.VISIBLE) {
				break;
			}
			// falls through
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed;

		switch (keyCode) {

		// A selected call-log row (mode 50) dials column 1, and modes 40/41 dial column 3. Other
		// modes go through callOrSmsContact. With nothing selected, the typed number is dialled,
		// or the latest call log number when the field is empty.
		case KeyEvent.KEYCODE_CALL:
			int position = mList.getSelectedItemPosition();
			if (position >= 0) {
				// item selected
				Cursor cur = (Cursor) mAdapter.getItem(position);
				int mode = getMode(cur);
				int colInt;

				if (cur != null && cur.getCount() > 0) {
					String phoneNumber = null;

					switch (mode) {

					case 50:
						colInt = 1;
						break;
					case 40:
					case 41:
						colInt = 3;
						break;
					default:
						callOrSmsContact(cur, position,
								false, false, false, false, false, false);
						return true;
					}
					phoneNumber = cur.getString(colInt);
					ContactsUtils.initiateCall(this, phoneNumber);
				}
			} else {
				// nothing selected
				String phoneNumber = dialText.getText().toString();
				if (!TextUtils.isEmpty(phoneNumber)) {
					ContactsUtils.initiateCall(this, phoneNumber);
				}
				else {
					Cursor cursor = (Cursor) mCallsAdapter.getItem(mCallsAdapter.mCallsSeparatorPos + 1);
					if (cursor != null && cursor.getCount() > 0) {
					    phoneNumber = cursor.getString(1);
					    ContactsUtils.initiateCall(this, phoneNumber);
					}
				}
			}
			consumed = true;
			break;

		case KeyEvent.KEYCODE_SEARCH:
			onSearchClick();
			// falls through
		default:
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		return consumed;
	}

	private void updateDialString(String newDigits) {
		curFilter.append(newDigits);
        int selectionStart;
        int selectionEnd;

        // SelectionStart is the start index of the selected area. While selectionEnd
        // is the end index of the selected area. If nothing has been selected, they
        // both point to the position of the cursor.
        selectionStart = dialText.getSelectionStart();
        selectionEnd = dialText.getSelectionEnd();

        // SelectionStart can not be larger than selectionEnd.
        if (selectionStart > selectionEnd) {
            int tmp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = tmp;
        }

        Editable digits = dialText.getText();

        if (selectionStart != -1)
        {
             if (selectionStart == selectionEnd)
             {
                 // then there is no selection. So insert the pressed digit at the
                 // cursor position.
                digits.replace(selectionStart, selectionStart,
                               newDigits);
            } else {
                digits.replace(selectionStart, selectionEnd,
                                newDigits);
                // Unselect: back to a regular cursor, just pass the character inserted.
                dialText.setSelection(selectionStart + 1);
            }
        } else {
            // A selection start of -1 means there is no cursor, so the digits are appended at the
            // end.
            int len = dialText.length();
            digits.replace(len, len, newDigits);
        }
	}

	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent) {
		boolean consumed = false;

		// Only purely horizontal rolls of at least 0.7 switch modes. Rolling right goes to the
		// previous mode and rolling left to the next.
		if (MotionEvent.ACTION_MOVE == motionEvent.getAction()
				&& motionEvent.getY() == 0) {
			float xValue = motionEvent.getX();
			if (!(Math.abs(xValue) < 0.7f)) {
				if (xValue >= 0.7f) {
					startModeAfterSwipe(0);
				} else if (xValue <= -0.7f) {
					startModeAfterSwipe(1);
				}

				consumed = true;
			}
		} else {
			consumed = super.onTrackballEvent(motionEvent);
		}

		return consumed;
	}

	private boolean isLandscapeOrientation() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		detect.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Switches to the neighbouring mode of the swipe list.
	 *
	 * @param direction: 1 for the next mode, 0 for the previous one
	 */
	void startModeAfterSwipe(int direction) {

		int modeToLoad = 0;
		int size;
		int[] modeCircle = mSwipeList;
		if (modeCircle != null) {
			size = modeCircle.length;
			if (size > 0) {
				modeToLoad = modeCircle[0];
			} else return;
		} else return;

		int curMode = getMode();
		for (int i = 0; i < size; i++) {
			if (curMode == modeCircle[i]) {
				if (direction == 1) {
					if (i + 1 < size) {
						modeToLoad = modeCircle[i + 1];
					} else {
						modeToLoad = modeCircle[0];
					}
				} else {
					if (i - 1 >= 0) {
						modeToLoad = modeCircle[i - 1];
					} else {
						modeToLoad = modeCircle[size - 1];
					}
				}
				// предотвратить переключение на эту же страницу
				if (curMode != modeToLoad)
					break;
			}
		}

		mList.startAnimation(direction == 1
				? swipe_right_to_left
				: swipe_left_to_right);

		startSingleMode(modeToLoad);
	}

	/**
	 * The mode is set before the filters are cleared and the query is started.
	 */
	private void startSingleMode(int modeToLoad) {

		setMode(modeToLoad);

		resetSearchCondition();
		resetNoDataFound();

		clearAllAdapters();
		startQuery(modeToLoad);
	}

	/**
	 * The number goes unbracketed into all three filters.
	 */
	private void setNewNumberAndRefresh(CharSequence newPhoneNumber) {
		
		resetSearchCondition();
		
		dialText.getEditableText().append(newPhoneNumber);
		dialText.resizeText();
		curFilterForMatching.append(newPhoneNumber);
		curFilter.append(newPhoneNumber);
		curFilterNumbers.append(newPhoneNumber);

		resetNoDataFound();

		startQueryAll();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (dialText != null) {
			CharSequence digits = dialText.getText();
			// The four items need at least one non-whitespace character in the field.
			if (digits != null && TextUtils.isGraphic(digits)) {
				menu.findItem(5).setVisible(true);
				menu.findItem(6).setVisible(true);
				menu.findItem(11).setVisible(true);
				menu.findItem(12).setVisible(true);
			} else {
				menu.findItem(5).setVisible(false);
				menu.findItem(6).setVisible(false);
				menu.findItem(11).setVisible(false);
				menu.findItem(12).setVisible(false);
			}
		}
		CharSequence pasteData = null;
		try {
			pasteData = mClipboard.getText();
		} catch (Exception ex) {
		}

		// Paste is enabled only for digits, '+' and '-'. A clipboard error leaves it disabled.
		if (pasteData != null && pasteData.length() > 0
				&& pasteData.toString().matches("^[+0-9\\-]*$")) {
			menu.findItem(13).setEnabled(true);
		} else {
			menu.findItem(13).setEnabled(false);
		}

		if (getMode() == 50) {
			menu.findItem(7).setVisible(true);
		} else {
			menu.findItem(7).setVisible(false);
		}

		// Titles are reloaded from resources unless oldLanguage is "System".
		if (!"System".equals(oldLanguage)) {
			menu.findItem(13).setTitle(R.string.menu_paste);
			menu.findItem(5).setTitle(R.string.add_2sec_pause);
			menu.findItem(6).setTitle(R.string.add_wait);
			menu.findItem(11).setTitle(R.string.pref_dtmf_play);
			menu.findItem(12).setTitle(R.string.menu_send_sms);
			menu.findItem(7).setTitle(R.string.menu_clear_call_log);

			menu.findItem(4).setTitle(R.string.menu_speeddial);
			menu.findItem(2).setTitle(R.string.menu_settings);
		}

		// Items 1 and 3 are hidden while the drawer is open.
		if (mMenuDrawer.isMenuVisible()) {
			menu.findItem(1).setVisible(false);
			menu.findItem(3).setVisible(false);
		} else {
			menu.findItem(1).setVisible(true);
			menu.findItem(3).setVisible(true);
		}

		return true;
	}
}
