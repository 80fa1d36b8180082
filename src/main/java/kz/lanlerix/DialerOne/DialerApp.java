/*
 * On start, detects once whether SMS rows appear in the call log and caches the answer, then sets
 * up time settings and the debug flag. A lazily created ThemeConfig is served through
 * getSystemService under THEME_CONFIG_SERVICE. restartApp relaunches the launch activity and then
 * refreshes that ThemeConfig.
 */
package kz.lanlerix.DialerOne;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;
import kz.lanlerix.DialerOne.utils.ContactsUtils;
import kz.lanlerix.DialerOne.utils.Debug;

public class DialerApp extends Application {
	
	public final static String THEME_CONFIG_SERVICE = "ThemeConfig";
	
	private SharedPreferences sp;
	private ThemeConfig mThemeConfig;
	
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = getSharedPreferences();
		// The call log is probed only when the key is missing, so later starts reuse the stored
		// answer.
		boolean isHasLogType = sp.getAll().containsKey("PREF_IS_SMS_IN_CALL_LOG");		
		if (!isHasLogType) {			
			isHasLogType = ContactsUtils.isSmsInCallLog(getContentResolver());			
			sp.edit().putBoolean("PREF_IS_SMS_IN_CALL_LOG", isHasLogType).commit();
			Debug.warn("isHasLogType="+isHasLogType);
		}
		
		ContactsUtils.initTimeSettings(getApplicationContext());
		Debug.mIsDebugEnabled = sp.getBoolean("debug_mode_pref", false);		
	}
	
	@Override
	public Object getSystemService(String name) {
		// Built on the first request, then the same instance is returned every time.
		if (THEME_CONFIG_SERVICE.equals(name)) {			
			if (mThemeConfig == null) {
				mThemeConfig = ThemeConfig.createThemeConfig(getSharedPreferences());
			}
			return mThemeConfig;
		}
		return super.getSystemService(name);
	}
	
	public void restartApp(Activity currentActivity) {
		Intent intent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Below API 11 the current screen finishes first; otherwise the relaunch starts with its
		// transition animation suppressed.
		if (Constants.SDK_VERSION < 11) {
			currentActivity.finish();
			startActivity(intent);
		} else {			
			currentActivity.overridePendingTransition(0, 0);
			currentActivity.startActivity(intent);
		}
		// Needs an earlier THEME_CONFIG_SERVICE request to have created mThemeConfig.
		mThemeConfig.refresh(getSharedPreferences());
	}

	/**
	 * Same file name that About.whats_new writes to.
	 */
	public SharedPreferences getSharedPreferences() {
		if (sp == null) {
			sp = getSharedPreferences("kz.lanlerix.DialerOne_preferences", MODE_PRIVATE);
		}
		return sp;
	}	
	
}
