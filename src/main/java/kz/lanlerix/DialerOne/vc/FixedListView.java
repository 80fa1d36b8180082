/*
 * A ListView subclass with no behavior of its own: both constructors pass straight to ListView, so
 * the layout can inflate it with or without a style.
 */
package kz.lanlerix.DialerOne.vc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The main screen's list, declared in the layout.
 */
public class FixedListView extends ListView {

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
