package kz.lanlerix.DialerOne.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemeUtils {

	public static SharedPreferences getSharedPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("kz.lanlerix.DialerOne_preferences", 0);
	}

}
