/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It puts the stack
 * trace into a plain-text share intent, opens a chooser for it, and then passes the exception to
 * whatever handler was in place before the first attach.
 */
package kz.lanlerix.DialerOne.cr;

import java.io.PrintWriter;
import java.io.StringWriter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kz.lanlerix.DialerOne.R;

/**
 * On an uncaught exception, offers to send its stack trace, then hands it on to the handler that
 * was there before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mPrevious;

	private CrashReportHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		mContext = context;
		mPrevious = previous;
	}

	/** Each screen calls this first in onCreate; the handler installed by an earlier one is replaced. */
	public static void attach(Activity activity) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Unwraps a handler installed by an earlier attach, so repeated calls keep one link to the
		// first previous handler instead of a growing chain that would offer the report several
		// times.
		if (previous instanceof CrashReportHandler) {
			previous = ((CrashReportHandler) previous).mPrevious;
		}
		// The application context is kept, so the handler does not hold on to the activity that
		// attached it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(activity.getApplicationContext(), previous));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.crash_report))
				.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.crash_report_msg) + "\n\n" + trace);
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
		mContext.startActivity(Intent.createChooser(send, mContext.getString(R.string.crash_report))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// With no previous handler, the method returns right after starting the chooser.
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
