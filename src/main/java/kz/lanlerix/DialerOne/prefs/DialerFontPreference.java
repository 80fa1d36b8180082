package kz.lanlerix.DialerOne.prefs;

import android.graphics.Color;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The keypad font settings: size, colours, shadow.
 */
public class DialerFontPreference extends SherlockPreferenceActivity {

	public static final int defKeypadShadowColor = Color.BLACK;
}
