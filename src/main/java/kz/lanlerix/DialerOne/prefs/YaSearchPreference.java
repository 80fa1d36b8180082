/*
 * Shows the settings screen for the search feature and its word database. It uses the same
 * theme-first onCreate as the other settings screens. The check box raises the shared restart flag
 * on each tap. A plain button preference calls YaUtils.updateDB and reports the outcome in a
 * toast. onCreateDialog can build an indeterminate progress dialog for DIALOG_KEY_UPDATE.
 */
package kz.lanlerix.DialerOne.prefs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Debug;
import kz.lanlerix.DialerOne.ya.YaUtils;

/**
 * Yandex preferences
 */
public class YaSearchPreference extends SherlockPreferenceActivity {

  /**
   * Id that onCreateDialog maps to the progress dialog; other ids get no dialog.
   */
  private static final int DIALOG_KEY_UPDATE = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setTheme(((ThemeConfig) getApplicationContext().getSystemService("ThemeConfig")).currentTheme.styleId);
    super.onCreate(savedInstanceState);

    setPreferenceScreen(createPreferenceHierarchy());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  private PreferenceScreen createPreferenceHierarchy() {
    setTitle(R.string.pref_ya_search_settings);
    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    setPreferenceScreen(root);

    CheckBoxPreference toggleYaSearch = new CheckBoxPreference(this);
    toggleYaSearch.setKey("ya_search_enabled_pref");
    toggleYaSearch.setDefaultValue(false);
    toggleYaSearch.setTitle(R.string.ya_search_pref);
    toggleYaSearch.setSummaryOn(R.string.ya_search_on_pref);
    toggleYaSearch.setSummaryOff(R.string.ya_search_off_pref);
    // A click listener, not a change listener: the box still toggles and saves, and every tap, on
    // or off, also raises the restart flag.
    toggleYaSearch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			DialerPreference.isRestartRequired = true;
			return true;
		}
    });
    root.addPreference(toggleYaSearch);

    Preference updateDB = new Preference(this);
    updateDB.setTitle(R.string.ya_update_dbwords_pref);
    updateDB.setKey("ya_update_dbwords_pref");
    // A plain Preference with no stored value that acts as a button; its key only identifies it.
    updateDB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference preference) {
	  try {
                  // The "Updating..." toast and the restart flag happen only if updateDB returns
                  // without throwing; any exception instead shows its text in a toast and is
                  // logged.
                  YaUtils.updateDB(getApplicationContext());
                  DialerPreference.isRestartRequired = true;
                  Toast.makeText(getApplicationContext(), "Updating...", Toast.LENGTH_SHORT).show();
	  } catch (Exception ex) {
		  Toast.makeText(getApplicationContext(), "Error while updating: " + ex, Toast.LENGTH_SHORT).show();
	    Debug.err("Error while updating DB.", ex);
	  }
	  return true;
	}
    });
    root.addPreference(updateDB);

    return root;
  }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than DIALOG_KEY_UPDATE, which is returned as is.
        ProgressDialog dialog = null;
        switch (id) {
            case DIALOG_KEY_UPDATE:
                dialog = new ProgressDialog(this);
                dialog.setMessage("Please wait while loading...");
                dialog.setIndeterminate(true);
                // Cancelable, so the user can dismiss it with Back.
                dialog.setCancelable(true);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only Home has an action, which finishes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

}
