/*
 * Base class for the app's screens that hands out the shared ThemeConfig and the DialerApp, both
 * reached through the application object rather than the activity.
 */
package kz.lanlerix.DialerOne;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import kz.lanlerix.DialerOne.theme.ThemeConfig;

/**
 * The app's screens share the ThemeConfig and the preferences that DialerApp hands out.
 */
public class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Called before super.onCreate, so it goes through the application, not this activity's base
	 * context.
	 */
	public ThemeConfig getThemeConfig() {
		return (ThemeConfig) getApplicationContext().getSystemService(DialerApp.THEME_CONFIG_SERVICE);
	}

	public DialerApp getApp() {
		// Throws ClassCastException if the application object is not a DialerApp.
		return (DialerApp) getApplication();
	}
}
