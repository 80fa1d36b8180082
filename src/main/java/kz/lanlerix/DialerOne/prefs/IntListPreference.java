/*
 * Turns the int values into strings for the list dialog, then overrides the persist hooks so the
 * chosen string is saved as an int and read back as a string.
 */
package kz.lanlerix.DialerOne.prefs;

import android.content.Context;
import android.preference.ListPreference;

/**
 * A list of int values (colours, pixel sizes) stored with putInt, for readers that call getInt.
 * It has no default, so nothing is stored until a value is chosen: an unset colour keeps the
 * theme's own.
 */
class IntListPreference extends ListPreference {

	IntListPreference(Context context, String key, int title, String[] entries, int[] values) {
		super(context);
		setKey(key);
		setTitle(title);
		setDialogTitle(title);
		setEntries(entries);
		// Negative colour ints become text such as "-16777216", which Integer.parseInt in
		// persistString turns back into the same int.
		String[] entryValues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			entryValues[i] = String.valueOf(values[i]);
		}
		setEntryValues(entryValues);
		setOnPreferenceChangeListener(DialerPreference.RESTART);
	}

	@Override
	protected boolean persistString(String value) {
		// parseInt undoes the String.valueOf done in the constructor; for example, "20" is stored
		// as 20.
		return persistInt(Integer.parseInt(value));
	}

	/** Called only when the key is stored. */
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Turns the stored int back into the same string form as entryValues, so the dialog can
		// mark the current choice.
		return String.valueOf(getPersistedInt(0));
	}
}
