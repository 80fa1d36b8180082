/*
 * Checks the About screen from end to end. It checks the help page loaded into its web view, the
 * name and version shown by the About button's dialog, and the what's-new dialog. That dialog's
 * text must equal the bundled asset, and showing it must record the version in the app's shared
 * preferences.
 */
package kz.lanlerix.DialerOne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsHelpTheAboutDialogAndWhatsNew() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) about.findViewById(R.id.wvHelp)).getLastLoadedUrl());

		about.findViewById(R.id.btnAbout).performClick();
		// The dialog's custom view is a group whose first child is a column, and that column's
		// first child is the name-and-version text.
		ViewGroup column = (ViewGroup) ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
		assertEquals("DialerOne\nv1.0", ((TextView) column.getChildAt(0)).getText().toString());

		about.findViewById(R.id.btnWhatsNew).performClick();
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tvWhatsNew);
		// The path is relative to the working directory, so the test must run from the module's
		// root.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/whats_new.txt")), "UTF-8"), text.getText().toString());
		assertEquals("1.0", about.getApp().getSharedPreferences().getString(About.SHOW_WHATS_NEW_DIALOG, null));
	}
}
