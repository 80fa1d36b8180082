/*
 * Returns the app's private SharedPreferences file whose name ends in _preferences.
 */
package kz.lanlerix.DialerOne.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemeUtils {

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("kz.lanlerix.DialerOne_preferences", Context.MODE_PRIVATE);
	}

}
