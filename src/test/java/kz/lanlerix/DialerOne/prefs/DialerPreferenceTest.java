/*
 * Exercises the settings screens the way a user does. It opens PreferenceActivity subclasses
 * through Robolectric, finds a preference's row by its title in the root adapter and clicks it;
 * for list preferences it then clicks the wanted entry in the dialog that opens. Values chosen
 * this way are read back through the app's own readers, ThemeConfig and a freshly built Prefs.
 * Side effects are checked too: the restart flag, the status-bar broadcast and the configuration
 * locale. DialerPreference.isRestartRequired is static, so each test resets it just before the
 * action whose effect it checks.
 */
package kz.lanlerix.DialerOne.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kz.lanlerix.DialerOne.About;
import kz.lanlerix.DialerOne.DialerApp;
import kz.lanlerix.DialerOne.R;
import kz.lanlerix.DialerOne.theme.ThemeConfig;
import kz.lanlerix.DialerOne.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class DialerPreferenceTest {

	/** The keys that the code reads and only these screens write (notes, section 1.8). */
	private static final String[] KEYS = {"actionbar_visible_pref", "app_theme_pref", "application_lang_pref",
			"auto_add_plus_before_number_pref", "background_color_pref", "call_by_click_contact_pref",
			"close_app_after_call_pref", "custom_background_pref", "debug_mode_pref", "default_display_period_pref",
			"default_view_mode_pref", "dialpad_size_pref", "display_photo_calllog_pref", "display_photo_pref",
			"dont_clear_missed_call_notif_pref", "dtmf_tone_interval_pref", "dtmf_tone_prefix_pref", "event_with_str_pref",
			"font_size_pref", "foreground_color1_pref", "foreground_color2_pref", "keypad_fontcolor_pref",
			"keypad_fontcolor2_pref", "keypad_fontcolor_digits_pref", "highlight_color_pref", "freq_called_remover_pref",
			"full_screen_pref", "group_calls_by_contact_in_calllog_pref", "group_calls_by_unknown_contact_in_calllog_pref",
			"hide_call_btn_pref", "hide_call_duration_pref", "hide_dialpad_by_back_pref", "hide_phone_number_in_call_log_pref",
			"hide_underline_view_in_dialpad_pref", "is_exact_call_log_pref", "is_multiline_names_pref",
			"is_open_contact_info_in_calls_pref", "is_swipe_between_screens_enabled_pref", "is_swipe_to_action_pref",
			"keypad_shadow_color_digits_pref", "keypad_shadow_font_digits_pref", "left_hand_layout_pref", "nosensor_pref",
			"phone_prefix_str_pref", "pref_dialpad_padding_left_key", "pref_dialpad_padding_right_key",
			"pref_dialpad_padding_bottom_key", "show_account_icon_pref", "show_company_and_job_pref",
			"show_dialog_add_new_contact_pref", "show_im_status_in_calls_pref", "sort_by_family_pref",
			"start_app_with_hidden_keypad_pref", "status_bar_shortcut_integration_pref", "swipe_list_screens_pref",
			"t9_search_only_by_name_pref", "t9_touch_tones_pref", "t9_vibro_dur_pref", "t9_vibro_pref",
			"vibrate_when_call_end_pref", "volume_adjust_ring_pref", "wallpaper_as_background_pref", "web_search_number_pref"};

	private final DialerApp app = (DialerApp) RuntimeEnvironment.getApplication();

	/**
	 * Runs the screen through create, start and resume, then idles the main looper so anything
	 * posted while the preference list was built has run before rows are searched.
	 */
	private static <T extends PreferenceActivity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the row that shows the title, as the user does. */
	private static void tap(PreferenceActivity activity, CharSequence title) {
		// The root adapter lists preferences in the order the list view shows them, so adapter
		// index i is also the row position clicked below.
		ListAdapter rows = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(((Preference) rows.getItem(i)).getTitle())) {
				// Clicking through the list view runs the preference's own click handling, which
				// opens its dialog or starts its screen.
				activity.getListView().performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An unmatched title fails at once instead of the test going on without having clicked
		// anything.
		throw new AssertionError("no row " + title);
	}

	/** Taps the list's row and picks the entry of the value in its dialog. */
	private static void choose(PreferenceActivity activity, String key, String value) {
		// The title locates the list's row. findIndexOfValue then turns the wanted value into its
		// entry position in the dialog, or -1 if the value is not offered.
		ListPreference list = (ListPreference) activity.findPreference(key);
		tap(activity, list.getTitle());
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, list.findIndexOfValue(value), 0);
		// Idling after the entry click lets the selection be stored and any change listener run
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prefs is a singleton: a fresh one reads this test's preferences. */
	private Prefs freshPrefs() throws Exception {
		// Nulling the static field makes the next getInstance build a new object instead of
		// returning the one cached earlier.
		Field instance = Prefs.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return Prefs.getInstance(app);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the activity
	 * started by its own tap.
	 */
	private String started(PreferenceActivity from, int title) {
		tap(from, app.getString(title));
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsListEveryKeyAndOpenTheirScreens() {
		DialerPreference settings = open(DialerPreference.class, null);
		PreferenceActivity appearance = open(AppearancePreference.class, null);
		PreferenceActivity font = open(DialerFontPreference.class, null);
		// A key needs to appear on only one of the three screens; the assert message names the
		// first key found on none of them.
		for (String key : KEYS) {
			assertTrue(key, settings.findPreference(key) != null || appearance.findPreference(key) != null
					|| font.findPreference(key) != null);
		}
		assertEquals(AppearancePreference.class.getName(), started(settings, R.string.pref_appearance_settings));
		assertEquals(DialerFontPreference.class.getName(), started(settings, R.string.pref_keypad_font));
		assertEquals(About.class.getName(), started(settings, R.string.pref_help_about));
	}

	@Test
	public void appearanceAndFontChoicesAreReadByThemeConfigAndPrefs() throws Exception {
		// Reset first: the flag is static and may still be true from another test, which would let
		// the assert below pass without the change.
		DialerPreference.isRestartRequired = false;
		PreferenceActivity appearance = open(AppearancePreference.class, null);
		choose(appearance, "app_theme_pref", Constants.THEME_LIGHT);
		assertTrue(DialerPreference.isRestartRequired);
		ThemeConfig config = (ThemeConfig) app.getSystemService(DialerApp.THEME_CONFIG_SERVICE);
		// The config is refreshed from the shared preferences before its theme is read, so the
		// check sees the theme just chosen.
		config.refresh(app.getSharedPreferences());
		assertEquals(R.style.Theme_Sherlock_Light_DarkActionBar, config.currentTheme.styleId);

		choose(appearance, "dialpad_size_pref", "80");
		// This list stores color ints as decimal strings, so String.valueOf(Color.RED) selects the
		// red entry.
		choose(open(DialerFontPreference.class, null), "keypad_shadow_color_digits_pref", String.valueOf(Color.RED));
		// Built after both choices, so it reads them rather than values cached before.
		Prefs prefs = freshPrefs();
		assertEquals(80, prefs.getDialpadSize());
		assertEquals(Color.RED, prefs.getFontShadowColorDigitsKeypad());
		// A stored int shows as the chosen entry when the screen opens again.
		ListPreference shadow = (ListPreference) open(DialerFontPreference.class, null).findPreference("keypad_shadow_color_digits_pref");
		assertEquals(String.valueOf(Color.RED), shadow.getValue());
	}

	@Test
	public void statusBarChoiceIsBroadcastToTheReceiver() {
		choose(open(DialerPreference.class, null), "status_bar_shortcut_integration_pref", Constants.C_ADD_STATUS_BAR_SHORTCUT);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest broadcast is checked, as the one sent because of this choice.
		Intent intent = sent.get(sent.size() - 1);
		assertEquals(Constants.ACTION_UPDATE_STATUS_BAR, intent.getAction());
		assertEquals(Constants.C_ADD_STATUS_BAR_SHORTCUT, intent.getStringExtra(Constants.EXTRA_UPDATE_STATUS_BAR));
		// The package restricts delivery to this app's own receivers.
		assertEquals(app.getPackageName(), intent.getPackage());
		// The choice is also stored under the list's key, as a string.
		assertEquals(Constants.C_ADD_STATUS_BAR_SHORTCUT,
				app.getSharedPreferences().getString("status_bar_shortcut_integration_pref", null));
	}

	/** Opens the screen that the row starts and taps one of its settings, which asks for a restart. */
	private void changeIn(DialerPreference settings, int row, Class<? extends PreferenceActivity> screen, int setting) {
		tap(settings, app.getString(row));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Reset only after the settings row has been tapped, so only the tap inside the opened
		// screen can set the flag.
		DialerPreference.isRestartRequired = false;
		// The screen is built from the very intent that the settings tap started, with any extras
		// it carries.
		tap(open(screen, intent), app.getString(setting));
		assertTrue(DialerPreference.isRestartRequired);
	}

	@Test
	public void t9AndCompanySearchSettingsOpenFromSettingsAndAChangeAsksForARestart() {
		DialerPreference settings = open(DialerPreference.class, null);
		changeIn(settings, R.string.pref_t9_pref, T9Preference.class, R.string.pref_t9_name_and_number);
		// The tap on the name-and-number setting stores true under t9_names_and_phones_pref, a key
		// that is not in KEYS.
		assertTrue(app.getSharedPreferences().getBoolean("t9_names_and_phones_pref", false));
		changeIn(settings, R.string.pref_ya_search_settings, YaSearchPreference.class, R.string.ya_search_pref);
	}

	@Test
	public void updateConfigLangAppliesAChosenLanguageAndSystemLeavesIt() {
		// The default locale is saved and restored in finally because updateConfigLang may change
		// it, and later tests in this JVM expect the old one.
		Locale saved = Locale.getDefault();
		try {
			String before = app.getResources().getConfiguration().locale.getLanguage();
			app.getSharedPreferences().edit().putString("application_lang_pref", "System").commit();
			// With "System" the configuration keeps its language; the assertFalse below confirms
			// that switching to "ru" is a real change.
			DialerPreference.updateConfigLang(app);
			assertEquals(before, app.getResources().getConfiguration().locale.getLanguage());
			assertFalse("ru".equals(before));
			app.getSharedPreferences().edit().putString("application_lang_pref", "ru").commit();
			DialerPreference.updateConfigLang(app);
			assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
