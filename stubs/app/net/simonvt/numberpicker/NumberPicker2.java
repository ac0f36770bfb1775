/*
 * Stand-in for net.simonvt.numberpicker.NumberPicker2, a local variant of the served
 * net.simonvt NumberPicker that no registry carries: a small working replacement written from what
 * SkypediaNumberPicker2 calls. It is the served NumberPicker, whose scroll and value listeners are
 * typed on NumberPicker2.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker2 extends NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker2 picker, int oldVal, int newVal);
	}

	public interface OnScrollListener {
		public static int SCROLL_STATE_IDLE = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
		public static int SCROLL_STATE_TOUCH_SCROLL = NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
		public static int SCROLL_STATE_FLING = NumberPicker.OnScrollListener.SCROLL_STATE_FLING;

		public void onScrollStateChange(NumberPicker2 view, int scrollState);
	}

	public NumberPicker2(Context context) {
		super(context);
	}

	public NumberPicker2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPicker2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker2.this, oldVal, newVal);
			}
		});
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(listener == null ? null : new NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				listener.onScrollStateChange(NumberPicker2.this, scrollState);
			}
		});
	}
}
