/*
 * A ScrollView that calls one listener after every scroll change, once the super call has updated
 * the view. The listener gets no positions and must read them from the view. Setting another
 * listener replaces the old one, and null stops the calls.
 */
package kz.lanlerix.DialerOne.vc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The drawer's scrolling menu; it tells its listener each time its content scrolls.
 */
public class MenuScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged();
	}

	private OnScrollChangedListener mOnScrollChangedListener;

	public MenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged();
		}
	}
}
