/*
 * Provides a numeric pad in a PopupWindow that takes the place of the system keyboard for a set of
 * registered EditTexts, each with an optional unit suffix. Touching, clicking, long-clicking or
 * focusing a registered field makes it current by setting mEditText and mEditable. The touch path
 * also strips the unit, places the cursor and shows the popup. Pad keys then edit mEditable
 * directly and report each change through OnKeyBoardChangeListener, while the delete and arrow
 * keys repeat while held through a shared Handler and flags set by touch listeners. Hiding the pad
 * reformats every registered field, appending its unit and tidying leading zeros and dots.
 */
package com.util.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.skypedialibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * One instance owns one popup and one current field, so every key handler acts on whichever field
 * a listener last made current.
 */
public class FloatKeyBoard {
	/**
	 * 已注册的EditText列表
	 */
	private List<EditText> mListEditText = new ArrayList<EditText>();
	/**
	 * 获得焦点时是否直接弹出键盘
	 */
	boolean mIsFirestOpen = false;
	
	/**
	 * 标题layout
	 */
	private RelativeLayout mTitleLayout;
	
	/**
	 * 取消按钮
	 */
	private ImageView mImage_cancle;
	/**
	 * 写入
	 */
	private Button mBtn_write;
	/**
	 * 光标左移按钮
	 */
	ImageButton mBtnLeft;
	/**
	 * 光标右移按钮
	 */
	ImageButton mBtnRight;
	/**
	 * 写入点击事件
	 */
	public OnKeyBoardChangeListener mOnKeyBoardChangeListener;

	/**
	 * 按键盘回调事件
	 * 
	 */
	public interface OnKeyBoardChangeListener {
		/**
		 * 改变给定的EditText
		 */
		public void OnKeyBoardChange(Editable editable, boolean isWrite);

	}

	/**
	 * 设置按钮事件
	 */
	public void setKeyBoardOnChangeListener(
			OnKeyBoardChangeListener listener) {
		mOnKeyBoardChangeListener = listener;
	}

	/**
	 * 当前编辑内容
	 */
	private Editable mEditable;

	/**
	 * 0
	 */
	private Button mBtn0;
	/**
	 * 1
	 */
	private Button mBtn1;
	/**
	 * 2
	 */
	private Button mBtn2;
	/**
	 * 3
	 */
	private Button mBtn3;
	/**
	 * 4
	 */
	private Button mBtn4;
	/**
	 * 5
	 */
	private Button mBtn5;
	/**
	 * 6
	 */
	private Button mBtn6;
	/**
	 * 7
	 */
	private Button mBtn7;
	/**
	 * 8
	 */
	private Button mBtn8;
	/**
	 * 9
	 */
	private Button mBtn9;
	/**
	 * .
	 */
	private Button mPoint;
	/**
	 * 删除
	 */
	ImageButton mBtn_del;
	/**
	 *  单位
	 */
	String  mUnit;
	
	/**
	 * Called with true only when the popup was not already showing, but with false on every
	 * hideKeyboard call, even if the popup is already closed.
	 */
	OnOpenOrCloseKeyBoardListener mOnOpenOrCloseKeyBoardListener;

	/**
	 * 按键盘回调事件
	 * 
	 */
	public interface OnOpenOrCloseKeyBoardListener {
		/**
		 * 键盘打开或关闭时回调
		 */
		public void onOpenOrCloseKeyBoardListener(boolean isOpen);

	}
	/**
	 * 设置按钮事件
	 */
	public void setOnIsOpenKeyBoardListener(
			OnOpenOrCloseKeyBoardListener listener) {
		mOnOpenOrCloseKeyBoardListener = listener;
	}

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 键盘层
	 */
	private PopupWindow mPopupWindow;
	/**
	 * 当前光标EditText
	 */
	private EditText mEditText;
	/**
	 * 保存软键盘InputType
	 */
	private int mInputType;

	/**
	 * init must run before createListener, because createListener attaches listeners to the
	 * buttons that init looks up in the inflated layout.
	 */
	public FloatKeyBoard(Context context) {
		mContext = context;
		init();
		createListener();
	}

	/**
	 * @param unit 单位
	 */
	public void addEditText(EditText editText, String unit) {
		// Registering a field rewires listeners on every field in the list, not just the new one.
		// Adding the same field twice lists it twice, while the map keeps only its latest unit.
		mListEditText.add(editText);
		mEditTextUnitMap.put(editText, unit);
		setOnListener();
		// Only mEditText is set here; mEditable keeps its old value until a listener on some field
		// runs.
		mEditText = editText;
	}

	/**
	 * Returns the live list, so changes to it also change which fields hideKeyboard reformats.
	 */
	public List<EditText> getEditTextList() {
		return mListEditText;
	}

	/**
	 * Each call replaces the four listeners on every registered field, so calling it again after
	 * each addEditText does not stack handlers.
	 */
	public void setOnListener() {
		for (int i = 0; i < mListEditText.size(); i++) {
			final EditText edittext = mListEditText.get(i);
			edittext.setInputType(edittext.getInputType()
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// mInputType is shared, so after the loop it holds the input type of the last field in
			// the list, and the touch handler restores that value on whichever field is touched.
			mInputType = edittext.getInputType();
			edittext.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed, so the field's own
					// long-press handling still runs.
					mEditText = (EditText) v;
					mEditable = mEditText.getEditableText();
					showKeyboard();
					return false;
				}
			});
			edittext.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// This runs both when the field gains focus and when it loses it, and it makes
					// the field current in either case.
					mEditText = (EditText) v;
					mEditable = mEditText.getEditableText();
					mUnit = mEditTextUnitMap.get(edittext);
					Log.e("edittext.setOnFocusChangeListener", "edittext.setOnFocusChangeListener。777777。。");
					// With the first-open flag set, focus alone opens the pad and switches off
					// system input for the field.
					if (mIsFirestOpen) {
						mEditText.setInputType(InputType.TYPE_NULL);
						mEditText.setTextColor(mContext.getResources().getColor(R.color.red));
						showKeyboard();
					}
				}
			});
			edittext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mEditText = (EditText) v;
					mEditable = mEditText.getEditableText();
					showKeyboard();
				}
			});

			edittext.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// The touch is consumed (true is returned below), so the field only sees it
					// through the explicit onTouchEvent call after the unit is stripped.
					mEditText = (EditText) v;
						try {
							mUnit = mEditTextUnitMap.get(edittext);
							// The cursor first jumps to the end of the text; the later
							// onTouchEvent call then moves it to the touched position.
							edittextSelect(mEditText);
							String content = ((EditText)v).getText().toString();
							String last = "";
							// Strips a trailing unit before editing, so with unit "m" the text
							// "12m" becomes "12", and with unit "cm" "12cm" becomes "12".
							if(mUnit != null && content.length() >= mUnit.length()){
								 last = content.substring(content.length()-mUnit.length(), content.length());
							}
							
							if(mUnit != null  && !mUnit.equals("") && mUnit.equals(last)){
								mEditText.setText(content.subSequence(0, content.length()-mUnit.length()));
							}
							// Read only after setText, so mEditable wraps the stripped text rather
							// than the Editable that setText replaced.
							mEditable = ((EditText) v).getEditableText();
							// 暂时屏蔽系统软键盘，仅让EditText处理触摸以定位光标
							mEditText.setInputType(InputType.TYPE_NULL);
							mEditText.onTouchEvent(ev);
							// Restores mInputType, which is the value saved from the last
							// registered field and not necessarily this field's own type.
							mEditText.setInputType(mInputType);
							// Scrolling happens only after setup has supplied both views; the
							// mHeight bottom padding gives the scroll view room to move the last
							// field above the pad.
							if(mScrollLayout != null && mScroller != null){
								mScrollLayout.setPadding(0, 0, 0, mHeight);
								DisplayMetrics metrics = new DisplayMetrics();
								WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
								Display display = manager.getDefaultDisplay();
								display.getMetrics(metrics);
								int[] location = new int[2]; 
								v.getLocationOnScreen(location);
								// Scrolls only when the field's bottom edge falls behind the pad
								// area. With a 1920 px screen and mHeight 300, a field ending at
								// 1700 is past 1620 and gets scrolled up by 80.
								int padTop = metrics.heightPixels - mHeight;
								int fieldBottom = location[1] + v.getHeight();
								mScroller.setSmoothScrollingEnabled(true);
								if(fieldBottom > padTop){
									mScroller.smoothScrollBy(0, fieldBottom - padTop);
								}
							}
							// The red color marks the active field; nothing in this class sets the
							// text color back.
							mEditText.setTextColor(mContext.getResources().getColor(R.color.red));
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// In the finally block, so the pad still opens if any step above
							// throws.
							showKeyboard();
						}
					return true;
				}
			});
		}

	}

	/**
	 * 属性设置
	 */
	public void edittextSelect(EditText et) {
		// For a field holding "12.5", the position is 4, so the cursor lands after the last
		// character.
		et.setCursorVisible(true);
		int position = et.getText().length();
		et.setSelection(position);
	}

	protected RelativeLayout mScrollLayout;
	/**
	 * Bottom padding in pixels added while the pad is open; the touch handler also uses it as the
	 * pad's height when it works out how far to scroll.
	 */
	protected Integer mHeight = 300;
	protected ScrollView mScroller;

	/**
	 * Registers the scroll view and its content layout. A bottom padding of 10 is the resting
	 * value, and hideKeyboard restores it.
	 */
	public void setup(ScrollView sv, RelativeLayout rl) {
		mScrollLayout = rl;
		mScroller = sv;
		if (mScrollLayout != null)
			mScrollLayout.setPadding(0, 0, 0, 10);
	}

	/**
	 * Inflates the pad layout once and looks up its views; the popup keeps this one layout for the
	 * life of the instance.
	 */
	public void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.keyboard_layout, null);
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int heightInt = 385;
		// The popup is as wide as the screen reported by the default display and a fixed 385 px
		// tall.
		mPopupWindow = new PopupWindow(view, width, heightInt);
		mPopupWindow.setAnimationStyle(R.style.spanumberpicker_anim);

		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_caption_layout);
		mBtn_write = (Button) view.findViewById(R.id.spanumberpicker_write);// 写入按钮
		mImage_cancle = (ImageView) view.findViewById(R.id.spanumberpicker_cancel);
		mBtn0 = (Button) view.findViewById(R.id.keyboard_btn0);

		mBtn1 = (Button) view.findViewById(R.id.keyboard_btn1);
		mBtn2 = (Button) view.findViewById(R.id.keyboard_btn2);
		mBtn3 = (Button) view.findViewById(R.id.keyboard_btn3);
		mBtn4 = (Button) view.findViewById(R.id.keyboard_btn4);
		mBtn5 = (Button) view.findViewById(R.id.keyboard_btn5);
		mBtn6 = (Button) view.findViewById(R.id.keyboard_btn6);
		mBtn7 = (Button) view.findViewById(R.id.keyboard_btn7);
		mBtn8 = (Button) view.findViewById(R.id.keyboard_btn8);
		mBtn9 = (Button) view.findViewById(R.id.keyboard_btn9);
		mPoint = (Button) view.findViewById(R.id.keyboard_btn_dot);
		mBtn_del = (ImageButton) view.findViewById(R.id.keyboard_btn_del);
		mBtnLeft = (ImageButton) view.findViewById(R.id.keyboard_btn_left);
		mBtnRight = (ImageButton) view.findViewById(R.id.keyboard_right);

	}

	/**
	 * 创建监听事件
	 */
	public void createListener() {
		// 键盘上的数字(0-9)和小数点点击事件
		mBtn0.setOnClickListener(mKeyBoardWriteOnClick);
		// These ten keys and mBtn0 share mKeyBoardWriteOnClick, which inserts the key's own label,
		// so the label text decides what each key types.
		mBtn1.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn2.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn3.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn4.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn5.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn6.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn7.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn8.setOnClickListener(mKeyBoardWriteOnClick);
		mBtn9.setOnClickListener(mKeyBoardWriteOnClick);
		mPoint.setOnClickListener(mKeyBoardWriteOnClick);

		// With "125" and the cursor at 2, one press removes the "2" and gives "15". With 1..3
		// selected, it removes "25". With the cursor at 0 and no selection, nothing is deleted,
		// but the listener is still told of a change.
		mBtn_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int start = mEditText.getSelectionStart();
					int end = mEditText.getSelectionEnd();
					if (start > 0 && end == start) {
						mEditable.delete(start - 1, start);
					}
					if (end != start) {
						mEditable.delete(start, end);
					}
					OnKeyBoardChange(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// The touch listener runs alongside the click and long-click listeners: it arms the repeat
		// flag on press and cancels pending repeats on release.
		mBtn_del.setOnTouchListener(DeleteBtnOnTouchListener);
		mBtn_del.setOnLongClickListener(DeleteOnLongClickListener);
		// Cancel and write share one listener that reports the change and then hides the pad.
		mImage_cancle.setOnClickListener(mCancleAndWriteOnClick);
		mBtn_write.setOnClickListener(mCancleAndWriteOnClick);
		// Each arrow key gets a click listener for single steps, a touch listener that sets or
		// clears its repeat flag, and a long-click listener that starts repeating.
		mBtnLeft.setOnClickListener(mLeftBtnAndRigthBtnOnClick);
		mBtnLeft.setOnTouchListener(LeftCursorOnTouchListener);
		mBtnLeft.setOnLongClickListener(LeftCursorOnLongClickListener);
		mBtnRight.setOnTouchListener(RightCursorOnTouchListener);
		mBtnRight.setOnClickListener(mLeftBtnAndRigthBtnOnClick);// 光标
		mBtnRight.setOnLongClickListener(RightCursorOnLongClickListener);

	}

	/**
	 * 长按重复事件
	 */
	Handler mHandler;// 新建一个句柄
	/**
	 * 长按事件 线程
	 */
	Runnable mDeleteAllRunnable;
	/**
	 * Each runnable reposts itself through mHandler, and the matching touch listener removes it on
	 * ACTION_UP.
	 */
	Runnable mDeleteRunnable;
	Runnable mLeftRunnable;// 左移
	Runnable mRightRunnable;// 右移

	final Timer mDeleteButtonLongOnclickTimers = new Timer();
	final Timer mLeftButtonLongOnclickTimers = new Timer();
	final Timer mRightButtonLongOnclickTimers = new Timer();
	/**
	 * Each long press makes a new Handler on the calling thread and pauses 300 ms. It then starts
	 * a runnable that moves the cursor one place left every 100 ms while mOnLeftLongClick stays
	 * true, and stops at position 0.
	 */
	View.OnLongClickListener LeftCursorOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			try {
				mHandler = new Handler();
				mLeftRunnable = new Runnable() {
					@Override
					public void run() {
						try {

							if (mOnLeftLongClick) {
								int start = mEditText.getSelectionStart();
								if (start > 0) {
									mEditText.setSelection(start - 1);
									mHandler.postDelayed(mLeftRunnable, 100);// 这个时间是长按自动触发的间隔
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Thread.sleep(300);
				mHandler.postDelayed(mLeftRunnable, 100);// 这个时间是长按自动触发的间隔

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * Mirrors the left repeat, stepping right every 100 ms and stopping once the cursor reaches
	 * the text length.
	 */
	View.OnLongClickListener RightCursorOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			try {

				try {
					mHandler = new Handler();
					mRightRunnable = new Runnable() {
						@Override
						public void run() {
							try {
								if (mOnRightLongClick) {
									int start = mEditText.getSelectionStart();
									if (start < mEditText.getText().toString().length()) {
										mEditText.setSelection(start + 1);
										mHandler.postDelayed(mRightRunnable, 100);// 这个时间是长按自动触发的间隔
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					Thread.sleep(300);
					mHandler.postDelayed(mRightRunnable, 100);// 这个时间是长按自动触发的间隔
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * Starts two timed actions: a single-character delete that repeats every 100 ms while the key
	 * is held, and a one-shot bulk delete 1400 ms after the long press began.
	 */
	View.OnLongClickListener DeleteOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			try {
				mHandler = new Handler();
				mDeleteAllRunnable = new Runnable() {
					@Override
					public void run() {
						try {
							if (mOnDeleteLongClick) {
								// Deletes from 0 to length minus one, so "12345" becomes "5". The
								// repeating single delete then keeps working on what is left.
								mEditable.delete(0, mEditText.getText().toString().length() - 1);
								OnKeyBoardChange(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				mDeleteRunnable = new Runnable() {
					@Override
					public void run() {

						// On each tick, this deletes the character before the cursor, or the
						// selection. With the cursor at 0 and mDeleteIndex at 0, it deletes the
						// first character, so "45" becomes "5". Nothing in this class changes
						// mDeleteIndex from 0.
						int start = mEditText.getSelectionStart();
						int end = mEditText.getSelectionEnd();
						try {
							if (mOnDeleteLongClick) {
								if (start > 0 && end == start && mDeleteIndex >= 0) {
									mEditable.delete(start - 1, start);
								}
								if (end != start) {
									mEditable.delete(start, end);
								}
								if (start == 0 && end == start && mDeleteIndex == 0 && mEditText.getText().toString().length() > 0) {
									mEditable.delete(0, 1);
								}
								OnKeyBoardChange(false);
								// Reposts only while the flag is still set; once a tick sees the
								// flag cleared, it stops without rescheduling.
								mHandler.postDelayed(mDeleteRunnable, 100);// 这个时间是长按自动触发的间隔
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Thread.sleep(300);
				mHandler.postDelayed(mDeleteRunnable, 100);// 这个时间是长按自动触发的间隔
				// Measured from the same moment as the first repeat, so the bulk delete fires
				// after about thirteen single-delete ticks if the key is still held.
				mHandler.postDelayed(mDeleteAllRunnable, 1400);// 长按超过该时间后批量删除

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * 键盘上的数字(0-9)和小数点点击事件
	 */
	View.OnClickListener mKeyBoardWriteOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 删除光标所在内容
			int start = mEditText.getSelectionStart();
			// This replaces the selection with the label. With "125" and 1..3 selected, pressing 7
			// deletes "25" first. It then reads the cursor again, now at 1, and inserts there,
			// giving "17".
			String label = ((Button) v).getText().toString();

			int end = mEditText.getSelectionEnd();
			mEditable.delete(start, end);

			start = mEditText.getSelectionStart();
			mEditable.insert(start, label);

			OnKeyBoardChange(false);

		}
	};

	/**
	 * 光标左移右移点击事件
	 */
	View.OnClickListener mLeftBtnAndRigthBtnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cursor moves one place at a time and is clamped: left stops at 0 and right stops
			// at the text length.
			int start = mEditText.getSelectionStart();
			if (v.equals(mBtnLeft)) {
				// 左移
				if (start > 0) {
					mEditText.setSelection(start - 1);
				} else {
					mEditText.setSelection(0);
				}

			} else {
				// 右移
				if (start < mEditText.getText().toString().length()) {
					mEditText.setSelection(start + 1);
				} else {
					mEditText.setSelection(mEditText.getText().toString().length());
				}
			}
		}
	};

	/**
	 * 自定义键盘上，取消和写入按钮点击事件
	 */
	View.OnClickListener mCancleAndWriteOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(mImage_cancle)) {
				// 取消
				OnKeyBoardChange(false);
			} else {
				// 写入
				OnKeyBoardChange(true);
			}
			// Hiding runs after the callback, so the write callback sees the text before
			// hideKeyboard appends units or trims zeros.
			hideKeyboard();
		}
	};

	/**
	 * 重写 onTouch 事件
	 */
	OnTouchListener DeleteBtnOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every path returns false, so the button's own touch handling still detects clicks
			// and long presses.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				if (mHandler != null && mDeleteAllRunnable != null) {
					mHandler.removeCallbacks(mDeleteAllRunnable);
				}
				if (mHandler != null && mDeleteRunnable != null) {
					mHandler.removeCallbacks(mDeleteRunnable);
				}
				// Clearing the flag also stops any runnable that is already running, because each
				// tick checks the flag before acting.
				mOnDeleteLongClick = false;
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mOnDeleteLongClick = true;
				return false;
			}
			return false;

		}
	};
	/**
	 * 重写 onTouch 事件
	 */
	OnTouchListener LeftCursorOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same pattern as the delete key, stopping the left-cursor repeat when the finger
			// lifts.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				if (mHandler != null && mLeftRunnable != null) {
					mHandler.removeCallbacks(mLeftRunnable);
				}

				mOnLeftLongClick = false;
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mOnLeftLongClick = true;
				return false;
			}
			return false;

		}
	};

	/**
	 * 重写 onTouch 事件
	 */
	OnTouchListener RightCursorOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same pattern for the right-cursor repeat.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				if (mHandler != null && mRightRunnable != null) {
					mHandler.removeCallbacks(mRightRunnable);
				}
				mOnRightLongClick = false;
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mOnRightLongClick = true;
				return false;
			}
			return false;

		}
	};

	/**
	 * These flags are written by the touch listeners and read by the repeating runnables; they tie
	 * each repeat to the key being physically held.
	 */
	boolean mOnDeleteLongClick = false;
	boolean mOnLeftLongClick = false;
	boolean mOnRightLongClick = false;

	/**
	 * 是否隐藏标题
	 */
	public void setIsHideTitle(boolean isHideTitle) {
		this.mIsHideTitle = isHideTitle;
	}

	/**
	 * 是否隐藏标题 默认不隐藏标题
	 */
	boolean mIsHideTitle = false;

	/**
	 * 点击编辑框之后出现软键盘此时第一次显示要设置属性
	 */
	public void setIsFirstOpen(boolean flag) {
		// When true, the focus listener turns off system input and opens the pad as soon as a
		// field gains focus.
		this.mIsFirestOpen = flag;
	}

	/**
	 * 删除位
	 */
	public int mDeleteIndex = 0;

	/**
	 * 改变内容调用
	 */
	public void OnKeyBoardChange(boolean isWrite) {
		/**
		 * 改变内容
		 */
		if (mOnKeyBoardChangeListener != null) {
			// Only the write button passes true.
			mOnKeyBoardChangeListener.OnKeyBoardChange(mEditable, isWrite);
		}
	}

	/**
	 * 显示键盘层
	 */
	public void showKeyboard() {
		Log.e("", "");
		// The show steps run only when the popup is closed, so repeated touches on open fields do
		// not reopen it or repeat the open callback.
		if (!mPopupWindow.isShowing()) {
			if (mOnOpenOrCloseKeyBoardListener != null) {
				mOnOpenOrCloseKeyBoardListener.onOpenOrCloseKeyBoardListener(true);
			}
			
			// The title is only ever hidden here; this class never makes it visible again.
			if (mIsHideTitle) {
				mTitleLayout.setVisibility(View.GONE);
			}

			// The current field is used as the anchor; the pad always sits at the bottom centre of
			// the window.
			mPopupWindow.showAtLocation(mEditText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mPopupWindow.update();
		}
	}

	/**
	 * 隐藏键盘层
	 */
	public void hideKeyboard() {
		// The padding reset and the close callback happen on every call. The field reformatting
		// below runs only if the popup was actually showing.
		if (mScrollLayout != null) {
			mScrollLayout.setPadding(0, 0, 0, 10);
		}
		if (mOnOpenOrCloseKeyBoardListener != null) {
			mOnOpenOrCloseKeyBoardListener.onOpenOrCloseKeyBoardListener(false);
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			/**
			 * 跟据单位或输入值判断 补充输出
			 */
			for (int i = 0; i < mListEditText.size(); i++) {

				String inputStr = mListEditText.get(i).getText().toString();

				String unit = mEditTextUnitMap.get(mListEditText.get(i));
				// Each field is left with TYPE_NULL until its next touch sets it back to
				// mInputType.
				mListEditText.get(i).setInputType(InputType.TYPE_NULL);
				// A null or empty unit takes the branch without a unit.
				if (unit != null && !unit.equals("")) {
					// With unit "m", an empty field or "m" becomes "0m", "12" becomes "12m", and
					// "12m" stays as it is.
					if (inputStr.equals("") || inputStr.equals(unit)) {
						inputStr = "0" + unit;
					} else {
						if (!inputStr.endsWith(unit)) {
							inputStr = inputStr + unit;
						}
					}
					boolean mFirstValue = true;
					// Strips leading zeros and puts a zero before a leading dot but keeps at least
					// one digit plus the unit. "007m" becomes "7m", ".5m" becomes "0.5m", and
					// "0.5m" is left as it is because its second character is a dot.
					for (int j = 0; j < inputStr.length(); j++) {
						String one = "";
						if (inputStr.length() > unit.length() + 1) {
							one = inputStr.substring(0, 1);
						} else {
							one = "";
						}
						// Here the string is always at least one character longer than the unit,
						// so reading the second character stays in range.
						String two = inputStr.substring(1, 2);
						if (one.equals("0") && mFirstValue && !two.equals(".")) {
							inputStr = inputStr.substring(1, inputStr.length());
							// Resetting j restarts the scan after each change; the loop really
							// ends through the length checks or the break.
							j = 0;
						} else if (one.equals(".") && mFirstValue) {
							inputStr = "0" + inputStr;
							j = 0;
						} else {
							if (inputStr.length() <= unit.length() + 1) {
								break;
							}
							// Once the first character is neither a stripped zero nor a leading
							// dot, no further changes are made.
							mFirstValue = false;
						}

						if (inputStr.length() <= unit.length() + 1) {
							break;
						}

					}

				} else {
					// An empty field becomes "0".
					if (inputStr == null || inputStr.equals("")) {
						inputStr = "0";
					}

					boolean mFirstValue = true;
					// Same normalisation without a unit, keeping at least one character. "007"
					// becomes "7", ".5" becomes "0.5", and "0.5" is left unchanged.
					for (int j = 0; j < inputStr.length(); j++) {
						String one = "";
						if (inputStr.length() > 1) {
							one = inputStr.substring(0, 1);
						} else {
							one = "";
						}
						String two = "";
						// For strings of two characters or fewer, two stays empty, so "05" still
						// loses its zero and becomes "5".
						if (inputStr.length() > 2) {
							two = inputStr.substring(1, 2);
						} else {
							two = "";
						}
						if (one.equals("0") && mFirstValue && !two.equals(".")) {
							inputStr = inputStr.substring(1, inputStr.length());
							j = 0;
						} else if (one.equals(".") && mFirstValue) {
							inputStr = "0" + inputStr;
							j = 0;
						} else {
							if (inputStr.length() <= 1) {
								break;
							}
							mFirstValue = false;
						}

						if (inputStr.length() <= 1) {
							break;
						}

					}
				}
				// Writes the result back to each field in turn, not just the current one,
				// replacing that field's Editable.
				mListEditText.get(i).setText(inputStr);
			}
		}
	}

	public enum KeyBoardType {
		Delete, LeftCursor, RightCursor
	}
	
	/**
	 * Keys are the field objects themselves; a field with no entry or an empty unit gets no
	 * suffix.
	 */
	private Map<EditText,String> mEditTextUnitMap = new HashMap<EditText,String>();

}
