/*
 * A base class for loading per-view values in the background and showing them in the foreground.
 * request records view → id in mPending and, unless paused, start posts load to a single worker
 * HandlerThread, created lazily. The result is posted back to the main looper and shown only if
 * mPending still maps that view to the same id. Showing it removes the entry. pause and resume
 * hold and replay the pending map, and stop clears it and ends the thread. A later start creates a
 * new thread.
 */
package kz.lanlerix.DialerOne.utils.loaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

/**
 * Loads a value for a view on one background thread and shows it on the main thread, unless the
 * view was handed another id meanwhile (list rows are recycled). While paused, new requests wait
 * for resume().
 */
abstract class ViewLoader<V extends View, T> {

	protected final Context mContext;
	private final HashMap<V, Long> mPending = new HashMap<V, Long>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private HandlerThread mThread;
	private Handler mWorker;
	private boolean mPaused;

	ViewLoader(Context context) {
		mContext = context;
	}

	/** Reads the value for the id, on the background thread. */
	abstract T load(long id);

	/** Shows the value, on the main thread. */
	abstract void show(V view, T value);

	void request(V view, long id) {
		// A second request for the same view overwrites the first. If the view is asked for 5 and
		// then 9, the result for 5 finds 9 wanted and is dropped.
		mPending.put(view, id);
		if (!mPaused) {
			start(view, id);
		}
	}

	private void start(final V view, final long id) {
		if (mThread == null) {
			// The thread is named after the subclass, for example ContactPhotoLoader.
			mThread = new HandlerThread(getClass().getSimpleName());
			mThread.start();
			mWorker = new Handler(mThread.getLooper());
		}
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				final T value = load(id);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Long wanted = mPending.get(view);
						// wanted is unboxed, so the ids are compared by value, not by Long
						// identity.
						if (wanted != null && wanted == id) {
							mPending.remove(view);
							show(view, value);
						}
					}
				});
			}
		});
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		// Requests whose loads were already queued before the pause are posted again. The first
		// result to arrive is shown and removes the entry, so the duplicate is dropped.
		for (Map.Entry<V, Long> request : new ArrayList<Map.Entry<V, Long>>(mPending.entrySet())) {
			start(request.getKey(), request.getValue());
		}
	}

	public void stop() {
		// With the map empty, results still in flight find no wanted id and are not shown.
		// Quitting the looper discards loads not yet started.
		mPending.clear();
		if (mThread != null) {
			mThread.quit();
			mThread = null;
		}
	}
}
