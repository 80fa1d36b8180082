/*
 * Sends synthetic touch events to a three-row list that carries SwipeListViewTouchListener, and
 * checks which swipe the callback reports and which row frame shows during the drag. A long drag
 * right reports a right swipe with the call frame, a long drag left reports a left swipe with the
 * SMS frame, and a short drag reports nothing.
 */
package kz.lanlerix.DialerOne.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.lanlerix.DialerOne.R;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTouchListenerTest {

	/**
	 * The callback writes left or right plus the first swiped position; null means no swipe was
	 * reported.
	 */
	private String swiped;
	private ListView list;

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void reportsTheSwipedRowAndShowsItsFrame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new FixedListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.contacts_list_item, R.id.name,
				new String[] { "Ann", "Bob", "Cid" }));
		activity.setContentView(list);
		// Idling lets the list lay out, so getChildAt returns rows that have sizes and positions.
		shadowOf(Looper.getMainLooper()).idle();

		list.setOnTouchListener(new SwipeListViewTouchListener(list, new SwipeListViewTouchListener.OnSwipeCallback() {
			@Override
			public void onSwipeLeft(ListView listView, int[] positions) {
				swiped = "left " + positions[0];
			}

			@Override
			public void onSwipeRight(ListView listView, int[] positions) {
				swiped = "right " + positions[0];
			}
		}, false, false, R.id.swipe_call_frame, R.id.swipe_sms_frame));

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		float width = row.getWidth();
		touch(MotionEvent.ACTION_DOWN, 10, y);
		// A drag of 0.7 width minus 10 px to the right shows the call frame and keeps the SMS
		// frame hidden until release.
		touch(MotionEvent.ACTION_MOVE, width * 0.7f, y);
		assertEquals(View.VISIBLE, row.findViewById(R.id.swipe_call_frame).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.swipe_sms_frame).getVisibility());
		touch(MotionEvent.ACTION_UP, width * 0.7f, y);
		assertEquals("right 1", swiped);
		assertEquals(View.GONE, row.findViewById(R.id.swipe_call_frame).getVisibility());

		swiped = null;
		touch(MotionEvent.ACTION_DOWN, width - 10, y);
		touch(MotionEvent.ACTION_MOVE, width * 0.8f, y);
		// This leftward drag covers only 0.2 width minus 10 px, and nothing is reported; the 0.7
		// width minus 10 px drags around it are reported, so the threshold lies between the two.
		touch(MotionEvent.ACTION_UP, width * 0.8f, y);
		assertNull(swiped);

		row = list.getChildAt(2);
		y = row.getTop() + row.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, width - 10, y);
		touch(MotionEvent.ACTION_MOVE, width * 0.3f, y);
		assertEquals(View.VISIBLE, row.findViewById(R.id.swipe_sms_frame).getVisibility());
		touch(MotionEvent.ACTION_UP, width * 0.3f, y);
		assertEquals("left 2", swiped);
	}
}
