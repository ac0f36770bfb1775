/*
 * Adds a tap-to-clear icon to an EditText by swapping the right compound drawable. init picks the
 * icon and hides it. A text watcher and onFocusChanged then both work out visibility from focus
 * and text length through setClearIconVisible. onTouchEvent treats a release over the icon's area
 * as a clear.
 */
package com.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.skypedialibrary.R;

/**
 * An EditText with a clear icon (drawable clear_edit_text) at its right end. The icon shows while
 * the field has focus and holds text; touching it empties the field.
 */
public class ClearableEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right-hand drawable. One set in the layout is kept as the icon; otherwise
		// the library's resource is used.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null)
			mClearDrawable = getResources().getDrawable(R.drawable.clear_edit_text);
		// The icon is a square 1.2 times the text size, so 20px text gives 24px. Bounds are needed
		// because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the
		// bounds as they are.
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	/**
	 * A touch released on the icon empties the field instead of moving the cursor.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checked only while the icon is showing, because a hidden icon leaves slot 2 null.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit zone runs from the icon's left edge to the view's right edge, right padding
			// included. With width 300, padding 10 and a 24px icon, x from 266 to 300 clears the
			// field.
			int iconLeft = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
			if (event.getX() >= iconLeft && event.getX() <= getWidth()) {
				// Emptying the text fires onTextChanged, which hides the icon again.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The other three drawables go back unchanged, so only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
