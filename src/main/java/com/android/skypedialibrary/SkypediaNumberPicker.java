/*
 * Shows a bottom popup holding a number picker for text views registered with attach, and writes
 * the chosen value back into the clicked view's text. A click on an attached view applies that
 * view's range, opens the popup, seeds the picker from the view's current text and scrolls the
 * hosting ScrollView so the view stays above the popup. The value-change listener keeps the latest
 * value in mNewValue, shifted back by mOffset, and the scroll listener writes it into
 * mCurrentTextView once scrolling stops. setup must supply the ScrollView and its content layout
 * before an attached view is clicked, and before Hide can dismiss the popup.
 */
package com.android.skypedialibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Pattern;

import net.simonvt.numberpicker.NumberPicker;

public class SkypediaNumberPicker {

	/**
	 * Range and text suffix recorded for one attached view; its constructor takes min first, while
	 * setValueRange takes max first.
	 */
	protected class TextViewRange {
		public int mMin;
		public int mMax;
		public String mSuffix;

		public TextViewRange(int min, int max, String suffix) {
			mMin = min;
			mMax = max;
			mSuffix = suffix;
		}
	}

	public interface OnChangeListener {
		public void OnChange(TextView textView, int oldValue, int newValue);
	}

	public interface OnAcceptListener {
		public void OnAccepted();
	}

	// 是否开始改变TEXT值
	public interface ChangeTextValueIsStartListener {
		public void OnIsStart(boolean isStart);
	}

	// 改变TEXT值
	public interface ChangeTextValueListener {
		public void OnChangeTextValueListener(String oldValue, String newValue);
	}

	public interface ChangeIsEnd {
		public void onChangeIsEnd(TextView textView, boolean isEnd);
	}

	public interface OnShowListener {
		public void OnShown();
	}

	public interface OnSkepediaNumberPickerIsOpneListener {
		public void onSkepediaNumberPickerIsOpneListener(boolean isOpen);
	}

	/**
	 * Optional; Show calls it with true after the popup opens, and only when it is non-null.
	 */
	public OnSkepediaNumberPickerIsOpneListener mIsOpenNumberPicker;

	/**
	 * Default no-op so that Hide can call it without a null check; setOnChangeIsEnd replaces it as
	 * given.
	 */
	protected ChangeIsEnd mChangeIsEnd = new ChangeIsEnd() {

		@Override
		public void onChangeIsEnd(TextView textView, boolean isEnd) {
			// Orz, Empty.
		}
	};

	/**
	 * Default no-op that Show calls, without a null check, before the popup appears.
	 */
	protected OnShowListener mShownListener = new OnShowListener() {

		@Override
		public void OnShown() {
			// Orz, Empty.
		}
	};

	protected Context mContext;
	protected PopupWindow mPopupWindow;
	protected NumberPicker mPicker;
	protected Button mBtnWrite;
	protected ImageView mBtnCancel;

	protected int mOldValue;
	protected int mNewValue;
	/** What the picker's own values are shifted by: the range's minimum when below 0, else 0. */
	protected int mOffset;

	protected TextView mCurrentTextView;
	protected ScrollView mScroller;
	protected RelativeLayout mScrollLayout;
	/**
	 * Popup height in pixels, the sum of the intrinsic heights of four drawables; it also serves
	 * as the click's bottom padding and sets the lowest on-screen y a view may reach.
	 */
	protected Integer mHeight;

	/**
	 * Attaching the same view again replaces its range and suffix.
	 */
	protected HashMap<TextView, TextViewRange> mAttachMap = new HashMap<TextView, TextViewRange>();

	/**
	 * Default no-op that the scroll listener calls each time scrolling comes to rest.
	 */
	protected OnChangeListener mListener = new OnChangeListener() {

		@Override
		public void OnChange(TextView textView, int oldValue, int newValue) {
			// Don't do anything here.
		}

	};

	protected OnAcceptListener mAcceptListener = new OnAcceptListener() {

		@Override
		public void OnAccepted() {
			// Don't do anything here.
		}

	};

	protected View.OnClickListener mTextClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentTextView = (TextView) v;
			if (mAttachMap.containsKey(v)) {
				TextViewRange currRange = mAttachMap.get(v);
				setValueRange(currRange.mMax, currRange.mMin);
			} else {
				// A view that was never attached gets the range -100 to 100.
				setValueRange(100, -100);
			}
			// Show applies the range again, and returns early if the popup is already open, so a
			// click on another view while it is open only switches the target and range.
			Show(mCurrentTextView);

			String value = mCurrentTextView.getText().toString();
			// The picker writes the value with the view's suffix, e.g. "10%", so it is read back
			// without it.
			if (mAttachMap.containsKey(v) && value.endsWith(mAttachMap.get(v).mSuffix)) {
				value = value.substring(0, value.length() - mAttachMap.get(v).mSuffix.length());
			}

			// The pattern also accepts an empty string and a bare sign. Any other text, such as a
			// label, is looked up among the displayed values instead.
			if (!Pattern.compile("^[-\\+]?[\\d]*$").matcher(value).matches()) {
				// The first displayed value equal to the text gives the index. Text that matches
				// none of them selects value 0.
				String[] newValues = mPicker.getDisplayedValues();
				int index = 0;
				for (; index < newValues.length;) {
					if (newValues[index].equals(value)) {
						break;
					}
					++index;
				}
				if (index < newValues.length) {
					// The index goes through setCurrentValue, which subtracts mOffset. With an
					// offset of 0 this selects the matching entry.
					setCurrentValue(index);
				} else {
					setCurrentValue(0);
				}
			} else {
				// Example: range -5 to 10 gives mOffset -5, so the text "-3%" with suffix "%"
				// becomes "-3" and the picker is set to position 2.
				setCurrentValue(RegExFilter.toInt(value));
			}
			// A bottom padding as tall as the popup lets the content scroll far enough for low
			// views to sit above it; Hide restores the padding of 10.
			mScrollLayout.setPadding(0, 0, 0, mHeight);
			int[] locations = new int[2];
			mCurrentTextView.getLocationOnScreen(locations);
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(metrics);

			int editTextY = metrics.heightPixels - mHeight; // y轴最大值=全部-数字控件高度
			// Example: a 1920-pixel screen and mHeight 600 give editTextY 1320, so a view at y
			// 1300 with height 50 ends at 1350 and the scroller moves to 1320.
			if ((locations[1] + v.getHeight()) > editTextY) {
				mScroller.smoothScrollTo(0, editTextY);
			}
		}
	};

	public SkypediaNumberPicker(Context context) {

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.spanumberpicker_layout, null);
		Drawable caption = context.getResources().getDrawable(
				R.drawable.spanumberpicker_caption);
		Drawable bgLeft = context.getResources().getDrawable(
				R.drawable.spanumberpicker_bg_left);
		Drawable bgTop = context.getResources().getDrawable(
				R.drawable.spanumberpicker_bg_top);
		Drawable bgBottom = context.getResources().getDrawable(
				R.drawable.spanumberpicker_bg_bottom);
		mHeight = caption.getIntrinsicHeight();
		mHeight = mHeight + bgLeft.getIntrinsicHeight();
		mHeight = mHeight + bgTop.getIntrinsicHeight();
		mHeight = mHeight + bgBottom.getIntrinsicHeight();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// The popup spans the full screen width.
		mPopupWindow = new PopupWindow(layout, outMetrics.widthPixels, mHeight);
		mPopupWindow.setAnimationStyle(R.style.spanumberpicker_anim);

		mPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
		// The picker shows 0 to 2 until a view is clicked or setValueRange is called.
		setValueRange(2, 0);
		mPicker.setFocusable(true);
		mPicker.setFocusableInTouchMode(true);
		mPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// Scroll events that arrive before any view has become current are ignored.
				if (mCurrentTextView == null) {
					return;
				}
				Log.d("NumberPicker", "scrollState:" + scrollState);
				if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
					String mSuffix = "";
					if (mAttachMap.containsKey(mCurrentTextView)) {
						mSuffix = mAttachMap.get(mCurrentTextView).mSuffix;
					}
					// With displayed values set, mNewValue indexes them, and an index past the end
					// leaves the text unchanged. Otherwise the number is written with the suffix,
					// so 7 and "%" give "7%".
					if (mPicker.getDisplayedValues() != null) {
						if (mNewValue < mPicker.getDisplayedValues().length) {
							mCurrentTextView.setText(mPicker
									.getDisplayedValues()[mNewValue] + mSuffix);
						}
					} else {
						mCurrentTextView.setText(mNewValue + mSuffix);
					}

					// mNewValue is passed as both the old and the new value.
					mListener.OnChange(mCurrentTextView, mNewValue, mNewValue);
				}
			}

		});

		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Converts picker positions back to range values: with mOffset -5, position 2
				// becomes -3.
				mNewValue = newVal + mOffset;
				mOldValue = oldVal + mOffset;
			}
		});

		mBtnCancel = (ImageView) layout.findViewById(R.id.spanumberpicker_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel notifies the accept listener before hiding, just as the write button
				// does.
				if (mAcceptListener != null) {
					mAcceptListener.OnAccepted();
				}
				Hide();
			}

		});

		mBtnWrite = (Button) layout.findViewById(R.id.spanumberpicker_write);
		mBtnWrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAcceptListener != null) {
					mAcceptListener.OnAccepted();
				}
				Hide();
			}

		});

	}

	public void setOnChangeIsEnd(ChangeIsEnd changeIsEnd) {
		mChangeIsEnd = changeIsEnd;
	}

	public void setOnShowListener(OnShowListener listener) {
		mShownListener = listener;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public void setup(ScrollView s, RelativeLayout r) {
		mScrollLayout = r;
		mScroller = s;
		mScrollLayout.setPadding(0, 0, 0, 10);
	}

	public void attach(TextView textView, int min, int max, String suffix) {
		mAttachMap.put(textView, new TextViewRange(min, max, suffix));
		textView.setOnClickListener(mTextClicker);

	}

	public void Show(View anchor) {
		if (mAttachMap.containsKey(anchor)) {
			mCurrentTextView = (TextView) anchor;
			TextViewRange range = mAttachMap.get(anchor);
			setValueRange(range.mMax, range.mMin);
		} else {
			setValueRange(100, -100);
		}
		// The range is applied before this check, so a call while the popup is open updates only
		// the range and the target.
		if (mPopupWindow.isShowing()) {
			return;
		}
		mShownListener.OnShown();
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		if (mIsOpenNumberPicker != null) {
			mIsOpenNumberPicker.onSkepediaNumberPickerIsOpneListener(true);
		}
	}

	public void setIsOpenNumberPicker(OnSkepediaNumberPickerIsOpneListener l) {
		mIsOpenNumberPicker = l;
	}

	/**
	 * val is in range units, and the picker receives val minus mOffset, so -3 with an offset of -5
	 * becomes 2.
	 */
	public void setCurrentValue(int val) {
		mPicker.setValue(val - mOffset);
	}

	public void setOnAcceptListener(OnAcceptListener ac) {
		mAcceptListener = ac;
	}

	public void Hide() {
		// Until setup has run, Hide returns before dismissing the popup or calling mChangeIsEnd.
		if (mScrollLayout == null || mScroller == null) {
			return;
		}
		mScrollLayout.setPadding(0, 0, 0, 10);
		mScroller.smoothScrollTo(0, 0);
		mPopupWindow.dismiss();
		// mCurrentTextView is still null if no view has been clicked or shown yet.
		mChangeIsEnd.onChangeIsEnd(mCurrentTextView, true);

	}

	/**
	 * The served picker takes no value below 0, so a range that starts below 0 is shifted up by
	 * mOffset and shown shifted back.
	 */
	public void setValueRange(int max, int min) {
		// A minimum of 0 or above gives an offset of 0, so 0 to 100 passes unchanged. A range of
		// -100 to 100 gives an offset of -100, and the picker receives 0 to 200.
		mOffset = Math.min(min, 0);
		mPicker.setMaxValue(max - mOffset);
		mPicker.setMinValue(min - mOffset);
		// The formatter reads the field mOffset each time it formats; with an offset of 0 no
		// formatter is set and raw values show.
		mPicker.setFormatter(mOffset == 0 ? null : new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.valueOf(value + mOffset);
			}
		});
	}

	public void setDisplayedValues(String[] newValues) {
		mPicker.setDisplayedValues(newValues);
	}

	public int getCurrValue() {
		// Already shifted back into range units; it is the last value delivered by onValueChange.
		return mNewValue;
	}

	public View getCurrTextView() {
		return mCurrentTextView;
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

}
