package kz.lanlerix.DialerOne.prefs;

import java.util.Locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import kz.lanlerix.DialerOne.utils.Constants;

/**
 * The settings screen.
 */
public class DialerPreference extends SherlockPreferenceActivity {

	/** Set where a change needs the main screen rebuilt; DialerActivity.onRestart reads and clears it. */
	public static boolean isRestartRequired;

	/**
	 * Applies application_lang_pref to the resources' configuration, as DialerActivity does;
	 * "System" leaves the locale as it is.
	 */
	public static void updateConfigLang(Context context) {
		String lang = context.getSharedPreferences(Constants.PREFS_NAME, 0).getString("application_lang_pref", "System");
		if (!"System".equals(lang)) {
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Resources res = context.getResources();
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
}
