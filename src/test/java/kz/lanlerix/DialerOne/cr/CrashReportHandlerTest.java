/*
 * Replaces the default uncaught-exception handler with a recorder, attaches CrashReportHandler to
 * an activity twice and hands it an exception. The test then checks that the application started a
 * chooser wrapping an ACTION_SEND whose text holds the stack trace. It also checks that the
 * recorder received the same exception object exactly once, even after two attach calls. The
 * finally block restores the previous default handler so later tests in the same JVM are not
 * affected.
 */
package kz.lanlerix.DialerOne.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class CrashReportHandlerTest {

	@Test
	public void offersTheStackTraceThenHandsTheCrashOn() {
		final ArrayList<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			CrashReportHandler.attach(activity);
			CrashReportHandler.attach(activity);
			RuntimeException crash = new RuntimeException("boom");
			// Calling the installed handler directly, instead of throwing, lets the test thread
			// survive to run its checks.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			// The chooser is read from the application's shadow, so it must be started through the
			// application context.
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("RuntimeException: boom"));
			assertEquals(1, handedOn.size());
			assertSame(crash, handedOn.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
