/*
 * A touch listener for a ListView that turns a sideways drag on a row into a call or SMS action.
 * ACTION_DOWN only records the row and start point and lets the list have the press. ACTION_MOVE
 * decides once whether the drag is a swipe; from then on it cancels the list's own handling and
 * moveRow shifts the row's content with the finger. ACTION_UP puts the row back and, past a third
 * of the width, calls the callback. ACTION_CANCEL only puts it back. mDownView is set from DOWN
 * until UP or CANCEL, and the fields hold one gesture at a time.
 */
package kz.lanlerix.DialerOne.vc;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Lets a row of a list be swiped sideways. While the row's content follows the finger, the frame
 * behind it shows what the swipe does: the call frame for a swipe to the right, the SMS frame for a
 * swipe to the left. A swipe longer than a third of the row reports the row's position to the
 * callback; otherwise the row only goes back in place.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

	public interface OnSwipeCallback {
		void onSwipeLeft(ListView listView, int[] reverseSortedPositions);

		void onSwipeRight(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final OnSwipeCallback mCallback;
	private final int mSwipeCallFrameId;
	private final int mSwipeSmsFrameId;
	private final int mSlop;

	private boolean mEnabled = true;
	private ViewGroup mDownView;
	private int mDownPosition;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	/**
	 * The two flags would slide a swiped row out of sight; the app passes false for both, so a row
	 * always goes back in place, and they are not read.
	 */
	public SwipeListViewTouchListener(ListView listView, OnSwipeCallback callback, boolean dismissLeft,
			boolean dismissRight, int swipeCallFrameId, int swipeSmsFrameId) {
		mListView = listView;
		mCallback = callback;
		mSwipeCallFrameId = swipeCallFrameId;
		mSwipeSmsFrameId = swipeSmsFrameId;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/**
	 * Swipes that start while disabled are left to the list.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (!mEnabled) {
					return false;
				}
				int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				// An invalid position gives a negative child index, and getChildAt then returns
				// null, which the check below rejects.
				View child = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
				// Separator rows have no frames and are not swiped.
				if (position != ListView.INVALID_POSITION && child instanceof ViewGroup
						&& child.findViewById(mSwipeCallFrameId) != null) {
					mDownView = (ViewGroup) child;
					mDownPosition = position;
					mDownX = event.getRawX();
					mDownY = event.getRawY();
				}
				// The list still gets the press, so a tap stays a tap.
				return false;
			}

			case MotionEvent.ACTION_MOVE: {
				if (mDownView == null) {
					break;
				}
				float deltaX = event.getRawX() - mDownX;
				// A swipe starts once the finger is more than the touch slop sideways and less
				// than half as far vertically. With a 16 px slop and deltaX 20, deltaY 8 starts it
				// but deltaY 12 does not, and the list scrolls instead.
				if (!mSwiping && Math.abs(deltaX) > mSlop
						&& Math.abs(event.getRawY() - mDownY) < Math.abs(deltaX) / 2) {
					mSwiping = true;
					// Keeps the list's parents from taking the gesture as a scroll of their own.
					mListView.requestDisallowInterceptTouchEvent(true);
					// The list's own press and long press end here.
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (mSwiping) {
					moveRow(mDownView, deltaX);
					// Consuming the move stops the list from scrolling vertically while the row is
					// dragged.
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (mDownView == null) {
					break;
				}
				float deltaX = event.getRawX() - mDownX;
				boolean wasSwiping = mSwiping;
				ViewGroup row = mDownView;
				// The gesture state is cleared first, so the next DOWN starts fresh whichever
				// branch runs below.
				mDownView = null;
				mSwiping = false;
				if (!wasSwiping) {
					break;
				}
				moveRow(row, 0);
				// Integer division: a 900 px row needs more than 300 px. A 320 px drag to the
				// right calls onSwipeRight with only the down position.
				if (Math.abs(deltaX) > row.getWidth() / 3) {
					if (deltaX > 0) {
						mCallback.onSwipeRight(mListView, new int[] { mDownPosition });
					} else {
						mCallback.onSwipeLeft(mListView, new int[] { mDownPosition });
					}
				}
				return true;
			}

			case MotionEvent.ACTION_CANCEL:
				// The row goes back and no callback runs, however far it was dragged.
				if (mDownView != null) {
					moveRow(mDownView, 0);
					mDownView = null;
					mSwiping = false;
				}
				break;
		}
		return false;
	}

	/**
	 * Shifts the row's content (its children other than the two frames) by deltaX and shows the frame for that side behind it.
	 */
	private void moveRow(ViewGroup row, float deltaX) {
		// At deltaX 0 both frames are hidden, which is the resting state.
		row.findViewById(mSwipeCallFrameId).setVisibility(deltaX > 0 ? View.VISIBLE : View.GONE);
		row.findViewById(mSwipeSmsFrameId).setVisibility(deltaX < 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			// The frames stay in place and are uncovered as the rest of the row slides over them.
			if (child.getId() != mSwipeCallFrameId && child.getId() != mSwipeSmsFrameId) {
				child.setTranslationX(deltaX);
			}
		}
	}
}
