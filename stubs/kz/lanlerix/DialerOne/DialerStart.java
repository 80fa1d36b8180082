// Stand-in: the program's start under Robolectric, which stands in for the phone (see the class comment).
package kz.lanlerix.DialerOne;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kz.lanlerix.DialerOne.mergecur.MergeAdapter;
import kz.lanlerix.DialerOne.prefs.Prefs;
import kz.lanlerix.DialerOne.providers.PhoneProviders;
import kz.lanlerix.DialerOne.ya.YaSearchServer;

/**
 * The program's start on this machine, where Robolectric stands in for the phone: TestDialerApp
 * brings the stand-in contacts and call log, YaSearchServer stands in for the company search, and
 * DialerActivity starts from the launcher intent as the phone's launcher starts it. It prints the
 * screen's title and the rows it shows and saves the window as target/dialer-start.png.
 * Run: mvn -B test -Dtest=DialerStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DialerStart {

	/** The started screen's lifecycle, for a return from another screen. */
	public static ActivityController<DialerActivity> controller;

	/** Fills the stand-in contacts and call log, starts the company-search stand-in, then DialerActivity by the launcher intent. */
	public static DialerActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The same with the intent another app starts the main screen with. */
	public static DialerActivity launch(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Prefs is a singleton that outlives Robolectric's application between runs: a fresh one
		// reads this run's preferences.
		Field prefs = Prefs.class.getDeclaredField("instance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		PhoneProviders.loadSampleData(app);
		YaSearchServer.start(app);
		// A phone's screen is in touch mode while its keys are tapped, so the list selects no row.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		controller = Robolectric.buildActivity(DialerActivity.class, intent).setup();
		DialerActivity activity = controller.get();
		settle(activity);
		return activity;
	}

	/** Lets what the screen posted run: content observers, the caller-id thread's redraws, the list's layout. */
	public static ListView settle(DialerActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A frame's time each, so the list also lays out its rows; longer while a query is running.
		for (int i = 0; i < 10 || (i < 100 && ((MergeAdapter) list.getAdapter()).isLoading()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(30);
		}
		return list;
	}

	/** The texts a row shows, joined by " | ". */
	public static String rowText(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		appendTexts(adapter.getView(position, null, list), out);
		return out.toString();
	}

	private static void appendTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		DialerActivity activity = launch();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("Row " + i + ": " + rowText(list, i));
		}
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/dialer-start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
