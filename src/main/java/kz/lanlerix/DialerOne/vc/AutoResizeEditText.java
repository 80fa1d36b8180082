/*
 * A dial field whose text shrinks to fit. The constructor fixes the size range: the layout's size
 * on top, and 12 sp converted to pixels at the bottom. resizeText measures the current text with a
 * copy of the field's paint and steps the size down one pixel at a time until it fits or reaches
 * the bottom. Nothing in this class calls it, so callers run it after the text or the width
 * changes.
 */
package kz.lanlerix.DialerOne.vc;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * The dial field: long numbers are drawn smaller so they stay on one line.
 */
public class AutoResizeEditText extends EditText {

	/** The smallest text size, in sp. */
	private static final float MIN_TEXT_SIZE_SP = 12;

	/** The text size set in the layout, which short texts keep. */
	private final float mMaxTextSize;
	/**
	 * Capped at the layout size, so a layout smaller than 12 sp is never enlarged: at scale 2.0,
	 * 12 sp is 24 px, and a 20 px layout gives a minimum of 20.
	 */
	private final float mMinTextSize;

	public AutoResizeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		mMinTextSize = Math.min(mMaxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
	}

	/**
	 * Sets the largest text size, from the layout's size down to the minimum, at which the text
	 * fits the field's width. Does nothing before the field is laid out.
	 */
	public void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0) {
			return;
		}
		CharSequence text = getText();
		// A copy, so measuring at trial sizes does not change the field's own paint.
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		paint.setTextSize(size);
		// A 48 px size and a 300 px width: steps stop at the first size whose text measures 300 px
		// or less. If even the minimum is too wide, the text is left at the minimum.
		while (size > mMinTextSize && paint.measureText(text, 0, text.length()) > width) {
			size = Math.max(mMinTextSize, size - 1);
			paint.setTextSize(size);
		}
		// The sizes are pixels, so the unit must be PX; the default unit is sp and would scale
		// them again.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
