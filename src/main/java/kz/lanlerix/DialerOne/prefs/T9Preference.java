/*
 * Shows the T9 search settings screen, built in code instead of from XML. onCreate applies the
 * theme from the ThemeConfig service before super.onCreate, fills the localized labels for the
 * deep-search list, and then builds a PreferenceScreen of check boxes and lists. Their keys are
 * the ones Prefs.init reads back. Several change listeners raise the shared
 * DialerPreference.isRestartRequired flag. The Home button closes the activity.
 */
package kz.lanlerix.DialerOne.prefs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.theme.ThemeConfig;

public class T9Preference extends SherlockPreferenceActivity {

  /**
   * Localized labels, filled in onCreate from string resources before the list is built; entry i
   * labels value i of mInclusiveSearchListVals.
   */
  private static String[] mInclusiveSearchList;
  /**
   * Tokens actually stored under inclusive_search_pref, so Prefs.getInclusiveSearch returns one of
   * these, not the localized label.
   */
  private static final String[] mInclusiveSearchListVals = {
          "Never",
          "Always",
          "FailedT9",};

  /**
   * Serves both as display entries and as stored values, so the saved language is the literal
   * string shown; the first item is the list's default.
   */
  public static final String[] mDisplayLangs = {
          "English",
          "Russian",
          "German",
          "Hebrew",
          "Swedish",
          "Finnish",
          "Czech",
          "Romanian",
          "Polish",
          "Greek",
          "简体中文", // simplified chinese
          "繁體中文", // traditional chinese
          "French",
          "Ukrainian",
          "Kazakh",
          "Korean",
          "Danish/Norwegian",
          "Arabic",
          "Bulgarian",
          "Persian",
          "Hungarian",
          "Turkish",
          "Croatian",
          "Czecho-Slovak extended", // czech and slovak
          "Georgian",
          "Spanish",
          "Vietnamese",
          "Portuguese",
          "Latvian",
          "Belarusian",
          "Estonian",
          "日本語", // japanese
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so the activity is created with it.
    setTheme(((ThemeConfig) getApplicationContext().getSystemService("ThemeConfig")).currentTheme.styleId);
    super.onCreate(savedInstanceState);

    // Built here because getString needs a live context; it must come before
    // createPreferenceHierarchy, which reads this array.
    mInclusiveSearchList = new String[]{getString(R.string.pref_never_search),
                                        getString(R.string.pref_always_search),
                                        getString(R.string.pref_failed_search)};
    // createPreferenceHierarchy also sets this screen itself; this call sets the same root again.
    setPreferenceScreen(createPreferenceHierarchy());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  private PreferenceScreen createPreferenceHierarchy() {   
	  setTitle(R.string.pref_t9_pref);
	  PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	  setPreferenceScreen(root);

    CheckBoxPreference togglePrefPhones = new CheckBoxPreference(this);
    togglePrefPhones.setKey("contacts_with_phones_pref");
    togglePrefPhones.setDefaultValue(false);
    togglePrefPhones.setTitle(R.string.pref_contacts_with_phones);
    togglePrefPhones.setSummary(R.string.pref_contacts_with_phones_summary);
    root.addPreference(togglePrefPhones);

	  CheckBoxPreference togglePrefNameAndPhone = new CheckBoxPreference(this);
	  togglePrefNameAndPhone.setKey("t9_names_and_phones_pref");
	  togglePrefNameAndPhone.setDefaultValue(false);
	  togglePrefNameAndPhone.setTitle(R.string.pref_t9_name_and_number);
	  togglePrefNameAndPhone.setSummary(R.string.pref_t9_name_and_number_summary);
	  // Returning true lets the new value be saved; every change to this option also raises the
	  // restart flag.
	  togglePrefNameAndPhone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		  @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
			  DialerPreference.isRestartRequired = true;
	    	return true;
	    }
	    });
	  root.addPreference(togglePrefNameAndPhone);

	  ListPreference listT9LangPref = new ListPreference(this);
	  listT9LangPref.setEntries(mDisplayLangs);
	  // Entries and values are the same array, so what is stored equals the chosen label.
	  listT9LangPref.setEntryValues(mDisplayLangs);
	  listT9LangPref.setKey("t9_search_def_lang_pref");
	  listT9LangPref.setTitle(R.string.pref_t9_lang);
	  listT9LangPref.setSummary(R.string.pref_t9_lang_summary);
	  listT9LangPref.setDialogTitle(R.string.msg_select_lang);
	  listT9LangPref.setDefaultValue(mDisplayLangs[0]);
	  listT9LangPref.setNegativeButtonText(R.string.Cancel);
	  listT9LangPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		  @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
			  DialerPreference.isRestartRequired = true;
	    	return true;
	    }
	    });
	  root.addPreference(listT9LangPref);

      ListPreference listDeepSearch= new ListPreference(this);
      listDeepSearch.setEntries(mInclusiveSearchList);
      // Labels come from resources but the stored values are fixed tokens, so a change of locale
      // does not change what is saved.
      listDeepSearch.setEntryValues(mInclusiveSearchListVals);
      listDeepSearch.setKey("inclusive_search_pref");
      listDeepSearch.setTitle(R.string.pref_deep_search);
      listDeepSearch.setSummary(R.string.pref_deep_search_summary);
      listDeepSearch.setDialogTitle(R.string.pref_deep_search_dialog);
      listDeepSearch.setDefaultValue(mInclusiveSearchListVals[0]);
      listDeepSearch.setNegativeButtonText(R.string.Cancel);
      root.addPreference(listDeepSearch);

      CheckBoxPreference toggleSearchInCalls = new CheckBoxPreference(this);
      toggleSearchInCalls.setKey("is_search_in_calls_pref");
      // Default true agrees with the default Prefs.init uses for this key, so the screen and the
      // cached value start the same.
      toggleSearchInCalls.setDefaultValue(true);
      toggleSearchInCalls.setTitle(R.string.pref_search_calls);
      toggleSearchInCalls.setSummary(R.string.pref_search_calls_summary);
      root.addPreference(toggleSearchInCalls);

      CheckBoxPreference togglePrefSortByTimesContacted = new CheckBoxPreference(this);
      togglePrefSortByTimesContacted.setKey("sort_by_times_contacted_pref");
      togglePrefSortByTimesContacted.setDefaultValue(false);
      togglePrefSortByTimesContacted.setTitle(R.string.pref_sort_times_contacted);
      togglePrefSortByTimesContacted.setSummary(R.string.pref_sort_times_contacted_summary);
      // Sorting by contact frequency raises the restart flag on each change, like the other
      // search-affecting options.
      togglePrefSortByTimesContacted.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          DialerPreference.isRestartRequired = true;
          return true;
        }
      });
      root.addPreference(togglePrefSortByTimesContacted);

      CheckBoxPreference toggleSearchInPhoneticName = new CheckBoxPreference(this);
      toggleSearchInPhoneticName.setKey("search_in_phonetic_name_pref");
      toggleSearchInPhoneticName.setDefaultValue(false);
      toggleSearchInPhoneticName.setTitle(R.string.phonetic_name_search_pref);
      // The summary uses the same string resource as the title.
      toggleSearchInPhoneticName.setSummary(R.string.phonetic_name_search_pref);
      toggleSearchInPhoneticName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          DialerPreference.isRestartRequired = true;
          return true;
        }
      });
      root.addPreference(toggleSearchInPhoneticName);

      // No listener here, so changing this option does not raise the restart flag.
      CheckBoxPreference toggleSaveQuery = new CheckBoxPreference(this);
      toggleSaveQuery.setKey("save_and_show_last_query_pref");
      toggleSaveQuery.setDefaultValue(false);
      toggleSaveQuery.setTitle(R.string.pref_save_query);
      toggleSaveQuery.setSummary(R.string.pref_save_query_summary);
      root.addPreference(toggleSaveQuery);

	  return root;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DialerPreference.updateConfigLang(getApplicationContext());
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
