/*
 * Builds the whole settings tree in code. onCreate applies the app theme, then asks
 * createPreferenceHierarchy for a root screen, which subclasses override to build their own
 * sub-screens with the shared helpers category, link, colour, check, list and text. Entries whose
 * change needs the main screen rebuilt carry RESTART, which only raises the static
 * isRestartRequired flag. updateConfigLang sets the resources' locale from the stored language
 * choice and is applied again after configuration changes.
 */
package kz.lanlerix.DialerOne.prefs;

import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import kz.lanlerix.DialerOne.About;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.theme.BaseTheme;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;

/**
 * The settings screen. AppearancePreference and DialerFontPreference are its sub-screens: they
 * share its onCreate and build their own hierarchy.
 */
public class DialerPreference extends SherlockPreferenceActivity {

	/** Set where a change needs the main screen rebuilt; DialerActivity.onRestart reads and clears it. */
	public static boolean isRestartRequired;

	/** Sets isRestartRequired and accepts the new value, so it is saved. */
	static final Preference.OnPreferenceChangeListener RESTART = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			isRestartRequired = true;
			return true;
		}
	};

	/** The colours that R.array.color_names names, in its order. */
	private static final int[] COLORS = {Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK,
			Color.parseColor(BaseTheme.HOLO_BLUE_LIGHT_COLOR), Color.GREEN, Color.RED, Color.YELLOW};

	/**
	 * Applies application_lang_pref to the resources' configuration, as DialerActivity does;
	 * "System" leaves the locale as it is.
	 */
	public static void updateConfigLang(Context context) {
		// Read from the Constants.PREFS_NAME file; with no stored value, the default "System"
		// keeps the device locale.
		String lang = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("application_lang_pref", "System");
		if (!"System".equals(lang)) {
			// The stored value, taken from langsShortList, is passed straight in as the language
			// code.
			Locale locale = new Locale(lang);
			// Changing the default locale affects the whole process, including formatting done
			// elsewhere.
			Locale.setDefault(locale);
			Resources res = context.getResources();
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = locale;
			// Resources now return strings for the new locale; views built before this call keep
			// their old text until they are recreated.
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so views built there use it.
		setTheme(((ThemeConfig) getApplicationContext().getSystemService("ThemeConfig")).currentTheme.styleId);
		super.onCreate(savedInstanceState);
		// Subclasses override createPreferenceHierarchy, so the same onCreate builds whichever
		// screen this activity is.
		setPreferenceScreen(createPreferenceHierarchy());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Builds the top-level screen; the root is set here and set again by onCreate with the same
	 * object.
	 */
	protected PreferenceScreen createPreferenceHierarchy() {
		setTitle(R.string.menu_settings);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(root);

		// Each link starts its screen as a separate activity, so each of them must be declared in
		// the manifest.
		link(root, R.string.pref_appearance_settings, AppearancePreference.class);
		link(root, R.string.pref_keypad_font, DialerFontPreference.class);
		link(root, R.string.pref_t9_pref, T9Preference.class);
		link(root, R.string.pref_ya_search_settings, YaSearchPreference.class);

		PreferenceGroup group = category(root, R.string.pref_general_settings);
		// Labels come from langsList and stored values from langsShortList at the same index; the
		// default "System" is the value updateConfigLang treats as keeping the device locale.
		list(group, "application_lang_pref", R.string.pref_app_language, getResources().getStringArray(R.array.langsList),
				getResources().getStringArray(R.array.langsShortList), "System").setOnPreferenceChangeListener(RESTART);
		String[] views = {Constants.CALL_LOG, Constants.CONTACTS, Constants.FAVORITES, Constants.FREQUENT};
		// Labels and values are the same Constants strings; the default is the literal "Call Log",
		// which marks an entry only if it equals one of them.
		list(group, "default_view_mode_pref", R.string.pref_def_load_view, views, views, "Call Log");
		String[] statusBar = {Constants.C_ADD_STATUS_BAR_SHORTCUT, Constants.C_ADD_AND_HIDE_STATUS_BAR_SHORTCUT,
				Constants.C_DO_NOT_ADD_STATUS_BAR_SHORTCUT};
		list(group, "status_bar_shortcut_integration_pref", R.string.pref_statusbar, statusBar, statusBar,
				Constants.C_DO_NOT_ADD_STATUS_BAR_SHORTCUT).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// StatusBarReceiver, declared in the manifest, shows or removes the shortcut.
				Intent intent = new Intent(Constants.ACTION_UPDATE_STATUS_BAR);
				// newValue is sent rather than read back from storage, because this listener runs
				// before the list saves the value.
				intent.putExtra(Constants.EXTRA_UPDATE_STATUS_BAR, (String) newValue);
				// Limiting the broadcast to this package keeps other apps from receiving it.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				return true;
			}
		});
		check(group, "call_by_click_contact_pref", R.string.pref_call_on_click, false);
		check(group, "close_app_after_call_pref", R.string.pref_colse_afer_call, false);
		check(group, "auto_add_plus_before_number_pref", R.string.pref_auto_add_plus, false);
		text(group, "phone_prefix_str_pref", R.string.pref_phone_prefix_str, "");
		check(group, "show_dialog_add_new_contact_pref", R.string.pref_show_dialog, true);
		check(group, "vibrate_when_call_end_pref", R.string.pref_vibrate_when_call_end_str, true);
		check(group, "volume_adjust_ring_pref", R.string.pref_adjust_ring_volume, true);
		check(group, "nosensor_pref", R.string.pref_nosensor, true);
		text(group, "web_search_number_pref", R.string.pref_web_search_number_str, "http://google.com/#hl=en&q=");
		// The default comes from a string resource, so it is in the language that is active when
		// this screen is built.
		text(group, "event_with_str_pref", R.string.pref_event_with_str, getString(R.string.event_with));

		group = category(root, R.string.pref_dialpad);
		check(group, "hide_call_btn_pref", R.string.pref_hide_call_btn, true).setOnPreferenceChangeListener(RESTART);
		check(group, "hide_dialpad_by_back_pref", R.string.pref_t9_hide_on_back, false);
		check(group, "start_app_with_hidden_keypad_pref", R.string.pref_t9_hide_on_start, false);
		check(group, "t9_search_only_by_name_pref", R.string.pref_t9_search_only_by_name, false);
		check(group, "t9_touch_tones_pref", R.string.pref_t9_touch_tones, false);
		String[] intervals = {"100", "200", "300", "500", "1000"};
		list(group, "dtmf_tone_interval_pref", R.string.pref_dtmf_interval, intervals, intervals, "200");
		text(group, "dtmf_tone_prefix_pref", R.string.pref_msg_dtmf_prefix, "");
		check(group, "t9_vibro_pref", R.string.pref_t9_vibro, true);
		// Like the DTMF intervals, these durations are stored as strings, and readers parse them
		// themselves.
		String[] durations = {"10", "20", "30", "50", "100"};
		list(group, "t9_vibro_dur_pref", R.string.pref_vibro_duration, durations, durations, "20");

		group = category(root, R.string.pref_calllog_pref);
		// The "all" entry stores its localized label as its value, while the other periods store
		// plain numbers as text.
		String all = getString(R.string.msg_all);
		String[] periods = {all, "3", "7", "15", "30"};
		list(group, "default_display_period_pref", R.string.pref_calllog_period, periods, periods, all);
		check(group, "is_exact_call_log_pref", R.string.pref_exact_call_log, true);
		check(group, "group_calls_by_contact_in_calllog_pref", R.string.pref_group_call_log, true);
		check(group, "group_calls_by_unknown_contact_in_calllog_pref", R.string.pref_group_unknown_call_log, false);
		check(group, "hide_phone_number_in_call_log_pref", R.string.pref_hide_phone_number, false);
		check(group, "hide_call_duration_pref", R.string.pref_hide_duration, true);
		check(group, "is_open_contact_info_in_calls_pref", R.string.pref_open_contact_info_in_calls, true);
		check(group, "show_im_status_in_calls_pref", R.string.pref_show_im_status__in_call_log, true);
		check(group, "dont_clear_missed_call_notif_pref", R.string.pref_dont_clear_missed_call, false);

		group = category(root, R.string.pref_contacts_list);
		check(group, "sort_by_family_pref", R.string.pref_order_by_family, false).setOnPreferenceChangeListener(RESTART);
		check(group, "show_company_and_job_pref", R.string.pref_show_company_and_job, true);
		check(group, "show_account_icon_pref", R.string.pref_show_account_icons, true);
		check(group, "is_multiline_names_pref", R.string.pref_show_multiline_names, false);
		check(group, "is_swipe_to_action_pref", R.string.pref_swipe_item, true);
		check(group, "freq_called_remover_pref", R.string.pref_freq_called_remover, false);

		group = category(root, R.string.pref_swype_pref);
		check(group, "is_swipe_between_screens_enabled_pref", R.string.pref_swype_enabled, false).setOnPreferenceChangeListener(RESTART);
		// Screen names joined by "XseparatorX", as DialerActivity splits them.
		String[] swipeLists = {"Call LogXseparatorXContactsXseparatorXFavorites", "ContactsXseparatorXCall LogXseparatorXFavorites",
				"Call LogXseparatorXContacts", "Call LogXseparatorXContactsXseparatorXFavoritesXseparatorXFrequent"};
		// Builds display labels from the stored values; for example, "Call LogXseparatorXContacts"
		// becomes "Call Log, Contacts".
		String[] swipeNames = new String[swipeLists.length];
		for (int i = 0; i < swipeLists.length; i++) {
			swipeNames[i] = swipeLists[i].replace("XseparatorX", ", ");
		}
		// Labels and values share indices; the default is the first value, Call Log, Contacts,
		// Favorites.
		list(group, "swipe_list_screens_pref", R.string.pref_swype_list, swipeNames, swipeLists, swipeLists[0])
				.setOnPreferenceChangeListener(RESTART);

		group = category(root, R.string.pref_other_pref);
		check(group, "debug_mode_pref", R.string.pref_debug, false);
		link(group, R.string.pref_help_about, About.class);
		return root;
	}

	PreferenceGroup category(PreferenceGroup parent, int title) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		// Added to the parent before it is returned, because a group must already be in the
		// hierarchy before preferences can be added to it.
		parent.addPreference(category);
		return category;
	}

	/** An entry that opens the given screen. */
	void link(PreferenceGroup group, int title, Class<?> screen) {
		// With no click listener set, tapping the entry starts its intent.
		Preference link = new Preference(this);
		link.setTitle(title);
		link.setIntent(new Intent(this, screen));
		group.addPreference(link);
	}

	/** A colour list for a key that its reader reads with getInt. */
	void colour(PreferenceGroup group, String key, int title) {
		// color_names supplies the labels and COLORS the stored ints, paired by index.
		group.addPreference(new IntListPreference(this, key, title, getResources().getStringArray(R.array.color_names), COLORS));
	}

	/** The default must equal the one the key's reader uses, so the box shows what the app does. */
	CheckBoxPreference check(PreferenceGroup group, String key, int title, boolean defaultValue) {
		CheckBoxPreference check = new CheckBoxPreference(this);
		check.setKey(key);
		check.setTitle(title);
		// When the key has no stored value yet, the default is written when the box is attached,
		// so the reader and the box agree from the first run.
		check.setDefaultValue(defaultValue);
		group.addPreference(check);
		return check;
	}

	/** Stores the entry value that the reader compares, not the label. */
	ListPreference list(PreferenceGroup group, String key, int title, String[] entries, String[] values, String defaultValue) {
		ListPreference list = new ListPreference(this);
		list.setKey(key);
		list.setTitle(title);
		list.setDialogTitle(title);
		list.setEntries(entries);
		list.setEntryValues(values);
		// Must be one of the values for the dialog to mark it, as "200" is among the DTMF
		// intervals.
		list.setDefaultValue(defaultValue);
		list.setNegativeButtonText(R.string.Cancel);
		group.addPreference(list);
		return list;
	}

	void text(PreferenceGroup group, String key, int title, String defaultValue) {
		EditTextPreference text = new EditTextPreference(this);
		text.setKey(key);
		text.setTitle(title);
		text.setDialogTitle(title);
		text.setDefaultValue(defaultValue);
		group.addPreference(text);
	}

	/**
	 * Reapplies the app's chosen language, which a configuration change would otherwise reset.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called only for changes the manifest lets this activity handle itself; otherwise the
		// activity is recreated and onCreate runs instead.
		super.onConfigurationChanged(newConfig);
		updateConfigLang(getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up works like back: the screen closes and returns to whichever screen opened it.
			finish();
		}
		return true;
	}
}
