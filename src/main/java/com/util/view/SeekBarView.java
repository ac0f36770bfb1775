/*
 * A two-position toggle slider. A thumb and a background bar ride over a track made of a left cap,
 * a center piece and a right cap, and the user drags or taps the thumb to flip between a left and
 * a right state. The touch listener moves both images by raw-X deltas and snaps them to the nearer
 * stop on release. The click listener, which fires after that release, toggles the state on a tap.
 * Both call setSeekBarLeftOrRight, which stores the stop positions as AbsoluteLayout params and
 * reports the side to OnStatusListener. mIsLeft and the three flags are the state these paths
 * share.
 */
package com.util.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.skypedialibrary.R;

import java.util.ArrayList;

/**
 * 自定义seekbar控件
 */
public class SeekBarView extends RelativeLayout {
    /**标识是否点击的动作 */
    public boolean mIsOnClick = true;
    /**标识ACTIOn_MOVE结束的标示 */
    public boolean mIsActionUp = true;
    /**当前状态："left" 或 "right"，初始为空 */
    public String mIsLeft = "";
    /**监听左右状态 */
    public OnStatusListener mStatusListener;
    /**移动控件 */
    public ImageView mMoveImageView;
    /**左边控件 */
    public ImageView mLeftImageView;
    /**右边控件 */
    public ImageView mRightImageView;
    /**中间位置的控件 */
    public ImageView mCenterImageView;
    /**背景控件 */
    public ImageView mBarImageView;
    /**
     * Package-private handles to the same views that init also stores in the public m*ImageView
     * fields; the listeners use these names.
     */
    ImageView main_bar_center;
    ImageView main_bar_imageview_move;
    ImageView main_bar_left;
    ImageView main_bar_right;
    ImageView mBackgroundImage;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        };
    };

    /**
     * True from ACTION_DOWN until the first ACTION_MOVE, and again after any release; the click
     * listener clears it. It decides whether a tap notifies the listener.
     */
    boolean mIsOnTouch = false;
    private Context mContext;
    /**
     * Width read from the default display in the constructor, separate from the resource-derived
     * screenWidth that the listeners capture.
     */
    private int mDisplayWidth;

    /** 日志 */
    public LogManager mLog;

    /**
     * Any exception during setup is printed and swallowed, so the view can come back with only
     * part of its listeners or state in place.
     */
    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Log.e("SeekBarView  SeekBarView(Context context, AttributeSet attrs)  ", "  SeekBarView  SeekBarView(Context context, AttributeSet attrs)");
            this.mContext = context;
            // mMoveLength, though declared below, is already 5 here: Java runs field initializers
            // before the body of a constructor that calls super.
            mLog = new LogManager();
            mLog.setIsLog(true);
            init();
            // Captured once as a final local so both listeners clamp the thumb against the same
            // right edge; it is never re-read after a rotation or resize.
            final int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels; // 屏幕宽度(像素)
            // Tap handling: a thumb at or left of the left stop jumps to the right stop, one at or
            // past the right stop jumps left, and a thumb between the stops stays put.
            main_bar_imageview_move.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*执行点击操作   控件向左滑动，控件向右滑动  */
                    if (mIsOnClick) {
                        {
                            // Example with a 1080 px screen, 100 px caps and a 200 px thumb: a
                            // thumb at left 100 goes to l = 1080 - 100 - 200 = 780, r = 980.
                            if (v.getLeft() <= main_bar_left.getWidth()) {
                                // 控件向右滑动
                                int l = screenWidth - main_bar_right.getWidth() - v.getWidth();// 移动控件左侧位置
                                int r = screenWidth - main_bar_right.getWidth();// 移动控件右侧位置
                                // With a 400 px center, br = 1080 + (200 - 100) = 1180, so the bar
                                // overhangs the right edge by the same 100 px it overhangs the
                                // left edge at the other stop.
                                int br = screenWidth + ((main_bar_center.getWidth() / 2) - (v.getWidth() / 2));
                                int bl = br - mBackgroundImage.getWidth();
                                Log.e("SeekBarView  mIsOnClick getLeft", l + "  " + r);
                                Log.e("SeekBarView   myt==" + mIsLeft, "往右边移动：");
                                if (!mIsLeft.equals("right")) {
                                    Log.e("SeekBarView   onclick:--right", "right");
                                    // The listener hears of it only while mIsOnTouch is true,
                                    // and the touch handler sets that on down and on an up.
                                    setSeekBarLeftOrRight(false, mIsOnTouch);
                                    mIsLeft = "right";
                                }
                                // layout() moves the views at once; the params written by
                                // setSeekBarLeftOrRight take over only at the next layout pass.
                                v.layout(l, v.getTop(), r, v.getBottom());
                                mBackgroundImage.layout(bl, mBackgroundImage.getTop(), br, mBackgroundImage.getBottom());
                            } else if (v.getRight() >= screenWidth - main_bar_right.getWidth()) {
                                // 控件向左滑动
                                int l = main_bar_left.getWidth();
                                int r = l + v.getWidth();
                                // Mirror of the right-hand case: with the same sizes the bar
                                // starts at -100 so its overhang matches the right stop.
                                int bl = -((main_bar_center.getWidth() / 2) - (v.getWidth() / 2));
                                int br = bl + mBackgroundImage.getWidth();
                                mLog.Log("mIsOnClick getRight", l + "  " + r, "error");
                                Log.e("SeekBarView   myt==" + mIsLeft, "往zuo边移动：");
                                if (!mIsLeft.equals("left")) {
                                    Log.e("SeekBarView   onclick:--left", "left");
                                    setSeekBarLeftOrRight(true, mIsOnTouch);
                                    mIsLeft = "left";
                                }
                                v.layout(l, v.getTop(), r, v.getBottom());
                                mBackgroundImage.layout(bl, mBackgroundImage.getTop(), br, mBackgroundImage.getBottom());
                            }

                        }

                    }
                    // Resets the gesture flags so the next gesture starts as a possible tap that
                    // does not notify until a new touch sets mIsOnTouch.
                    mIsActionUp = false;
                    mIsOnClick = true;
                    mIsOnTouch = false;
                }
            });
            // Its fields live in the anonymous listener and persist between gestures, so left and
            // right still hold the last gesture's thumb bounds when a new one starts.
            main_bar_imageview_move.setOnTouchListener(new View.OnTouchListener() {
                int leftLength = 0;
                int rightLength = 0;
                int centerLength = 0;
                int left, right, bgLeft, bgRight;
                int lastX, lastY;
                int bgLastX, bgLastY;
                int moveDx, moveDy;
                int bgDx, bgDy;
                Float startMoveValue = 0.0f, endMoveValue = 0.0f;
                // Raw X samples of the gesture; only index 0, the down position, is ever read.
                ArrayList<Float> moveValues = new ArrayList<Float>();

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Any action other than down, move and up, such as a cancel, goes to the
                    // default branch.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: // 0
                            // Clearing before adding keeps get(0) at this down's X even when an
                            // earlier up returned early without clearing.
                            moveValues.clear();
                            moveValues.add(event.getRawX());
                            mIsOnClick = true;
                            mIsActionUp = false;
                            // The bounds are known from the down on, so an up without a move
                            // compares the thumb with them and not with zero.
                            leftLength = main_bar_left.getWidth();
                            rightLength = main_bar_right.getWidth();
                            lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                            lastY = (int) event.getRawY();

                            bgLastX = (int) event.getRawX();
                            bgLastY = (int) event.getRawY();
                            mIsOnTouch = true;
                            Log.e("ACTION_DOWN", "start.....down");
                            break;
                        case MotionEvent.ACTION_MOVE: // 2
                            mIsOnTouch = false;
                            Log.e("ACTION_MOVE", "start.....move");
                            leftLength = main_bar_left.getWidth();
                            rightLength = main_bar_right.getWidth();
                            centerLength = main_bar_center.getWidth();
                            // The delta is taken from the previous event, not from the down, so
                            // the thumb follows the finger step by step.
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;
                            moveDx = dx;
                            moveDy = dy;
                            left = v.getLeft() + dx;

                            right = v.getRight() + dx;

                            int bgdx = (int) event.getRawX() - bgLastX;
                            int bgdy = (int) event.getRawY() - bgLastY;
                            bgDx = bgdx;
                            bgDy = bgdy;
                            bgLeft = mBackgroundImage.getLeft() + bgdx;
                            bgRight = mBackgroundImage.getRight() + bgdx;
                            // 设置左右拖动的极限值
                            mLog.Log("SeekBarView    ACTION_MOVE", left + "  " + right + " " + event.getX() + "  " + lastX, "error");
                            mIsActionUp = true;
                            // Clamps the thumb to [leftLength, screenWidth - rightLength]. If the
                            // thumb is wider than the space between the caps, both tests pass and
                            // the right clamp wins.
                            if (left <= leftLength) {
                                left = leftLength;
                                right = left + v.getWidth();

                                // When the thumb is pinned, the bar is reset to its stop position
                                // instead of sliding on by the same delta.
                                bgLeft = -((centerLength / 2) - (v.getWidth() / 2));
                                bgRight = bgLeft + mBackgroundImage.getWidth();
                                Log.e("SeekBarView    action move:--left", "left  return");
                            }
                            if (right >= screenWidth - rightLength) {
                                right = screenWidth - rightLength;
                                left = right - v.getWidth();
                                bgRight = screenWidth + ((centerLength / 2) - (v.getWidth() / 2));
                                bgLeft = bgRight - mBackgroundImage.getWidth();
                                Log.e("SeekBarView   action move:--right", "right  return");
                            }
                            v.layout(left, v.getTop(), right, v.getBottom());
                            // 记录触摸位置
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            // The bar gets the same delta as the thumb, so the two stay aligned
                            // while dragging.
                            mBackgroundImage.layout(bgLeft, mBackgroundImage.getTop(), bgRight, mBackgroundImage.getBottom());
                            bgLastX = (int) event.getRawX();
                            bgLastY = (int) event.getRawY();
                            Log.e("ACTION_MOVE", "end.....move");
                            break;
                        case MotionEvent.ACTION_UP: // 1
                            // mIsActionUp is cleared on ACTION_DOWN and set by ACTION_MOVE, so an
                            // up with no move since the down falls through to the default branch
                            // below.
                            if (mIsActionUp) {
                                mIsOnTouch = true;
                                Log.e("ACTION_UP", "start.....up");
                                endMoveValue = event.getRawX();
                                // Example: down at 300, up at 303 moves 3 px, no more than
                                // mMoveLength, so it counts as a tap; up at 310 is a drag, and the
                                // click listener skips its toggle.
                                startMoveValue = moveValues.get(0);
                                mLog.Log("SeekBarView   ACTION_Up movevalue", startMoveValue + "  " + endMoveValue, "error");
                                if ((endMoveValue - startMoveValue > mMoveLength) || (startMoveValue - endMoveValue > mMoveLength)) {
                                    mIsActionUp = true;
                                    mIsOnClick = false;
                                } else {
                                    mIsOnClick = true;
                                }
                                // The snap goes left when the thumb's center is at or left of the
                                // display's middle. With a 1080 px display and a 200 px thumb the
                                // threshold is 440, so left = 440 snaps left and 441 snaps right.
                                if (left <= (getDisplayWidth() / 2) - (v.getWidth() / 2)) {// 往左边移动
                                    left = leftLength;
                                    right = left + v.getWidth();

                                    // centerLength is set here from the last ACTION_MOVE, which
                                    // must have occurred for this branch to run.
                                    bgLeft = -((centerLength / 2) - (v.getWidth() / 2));
                                    bgRight = bgLeft + mBackgroundImage.getWidth();
                                    // mIsOnClick stays true only for a move within mMoveLength, so
                                    // the click listener that runs next toggles after such a tap and
                                    // skips its toggle after a drag.
                                } else {
                                    right = screenWidth - rightLength;
                                    left = right - v.getWidth();
                                    // Right stop, computed the same way as in ACTION_MOVE's clamp.
                                    bgRight = screenWidth + ((centerLength / 2) - (v.getWidth() / 2));
                                    bgLeft = bgRight - mBackgroundImage.getWidth();
                                }
                                mLog.Log("SeekBarView   ACTION_UP", left + "  " + right + "  " + leftLength, "error");
                                // Returns before relaying out and before moveValues is cleared.
                                if (left <= 0) {
                                    return false;
                                }
                                v.layout(left, v.getTop(), right, v.getBottom());
                                // 记录触摸位置
                                lastX = (int) event.getRawX();
                                lastY = (int) event.getRawY();

                                mBackgroundImage.layout(bgLeft, mBackgroundImage.getTop(), bgRight, mBackgroundImage.getBottom());
                                bgLastX = (int) event.getRawX();
                                bgLastY = (int) event.getRawY();

                                moveValues.clear();
                                Log.e("ACTION_UP", "end.....up");
                                // After the snap one of these two tests holds, so a drag across
                                // the middle reports its new side with notify forced on.
                                if (right >= screenWidth - rightLength) {
                                    if (!mIsLeft.equals("right")) {
                                        setSeekBarLeftOrRight(false, true);
                                        mIsLeft = "right";
                                        Log.e("ACTION_UP  moveImage ..... ", "false");
                                    }
                                }
                                if (left <= leftLength) {
                                    if (!mIsLeft.equals("left")) {
                                        setSeekBarLeftOrRight(true, true);
                                        mIsLeft = "left";
                                        Log.e("ACTION_UP  moveImage ..... ", "true");
                                    }
                                }
                                break;
                            }
                            // 未经过 ACTION_MOVE 的抬起按默认处理
                        default:
                            Log.e("SeekBarView selse...............  ACTION_UP  ", "  end  else  ");
                            mIsOnTouch = true;
                            if (right == screenWidth - rightLength) {
                                if (!mIsLeft.equals("right")) {
                                    setSeekBarLeftOrRight(false, true);
                                    mIsLeft = "right";
                                }
                            }
                            if (left == leftLength) {
                                if (!mIsLeft.equals("left")) {
                                    setSeekBarLeftOrRight(true, true);
                                    mIsLeft = "left";
                                }
                            }
                            moveValues.clear();
                            mIsOnClick = true;
                            break;
                    }
                    // Returning false lets the view's own touch handling run too, which is what
                    // fires the click listener after a release.
                    return false;
                }
            });

            // The display width must be set before the first setSeekBarLeftOrRight, since every
            // position that method computes scales with it.
            DisplayMetrics dm = new DisplayMetrics();
    		((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
    		setDisplayWidth( dm.widthPixels);
            /**初始化为右边状态 */
            setSeekBarLeftOrRight(false ,false);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /** 移动的长度 */
    public int mMoveLength = 5;

    /**
     * The listener is attached only after the chained constructor has set the initial right state,
     * so construction never reports to it.
     */
    public SeekBarView(Context context, OnStatusListener onStatusListener) {

        this(context, (AttributeSet) null);
        Log.e("SeekBarView  构造方法", "  SeekBarView  构造方法");
        this.mStatusListener = onStatusListener;
    }

    /**
     * 初始化控件
     */
    public void init() {
        // 引入xml布局文件
        LayoutInflater.from(
                mContext).inflate(R.layout.seekbar_view, this, true);
        Log.e("SeekBarView  init() ", "  SeekBarView  init() ");
        // These IDs must exist in R.layout.seekbar_view; a missing one leaves a null field and
        // makes the constructor's later calls fail inside its try block.
        main_bar_left = (ImageView) findViewById(R.id.mciobar_seekbar_bg_main_left);
        main_bar_right = (ImageView) findViewById(R.id.mciobar_seekbar_bg_main_right);
        main_bar_center = (ImageView) findViewById(R.id.mciobar_seekbar_bg_main_center);
        main_bar_imageview_move = (ImageView) findViewById(R.id.main_controller_output_bar_imageview_move);
        mBackgroundImage = (ImageView) findViewById(R.id.main_controller_output_bar_imageview);
        // The public fields alias the views the listeners move, so callers can style or inspect
        // them directly.
        mLeftImageView = main_bar_left;
        mRightImageView = main_bar_right;
        mCenterImageView = main_bar_center;
        mMoveImageView = main_bar_imageview_move;
        mBarImageView = mBackgroundImage;

    }

    public void ImageViewOnClick() {
    	
    	
    }

    /**
     * Reports only while a touch is in progress (mIsOnTouch) and a listener is set. It records the
     * side either way but moves no view.
     */
    public void moveImage(boolean isLeft) {
        if (mIsOnTouch && mStatusListener != null) {
            mStatusListener.OnSeekBarListent(isLeft);
        }
        if (isLeft) {
            mIsLeft = "left";
        } else {
            mIsLeft = "right";
        }

    }

    /**
     * 设置左右的状态
     * 
     * @param isLeft
     */
    public void setSeekBarLeftOrRight(boolean isLeft, boolean notifyListener) {
        Log.e("SeekBarView   setSeekBarLeftOrRight==", " "+ isLeft);
        Log.e("SeekBarView   ======isItself=====", " "+ notifyListener);
        // Maps the flag to the strings kept in mIsLeft. An empty mIsLeft means no side yet, so the
        // first call always lays out and may notify, even for the same side.
        String cpIsLeft ="";
    	if (isLeft) {
    		cpIsLeft = "left";
		}
    	else{
    		cpIsLeft = "right";
    	}
        if (!(mIsLeft.equals("")) && cpIsLeft.equals(mIsLeft)) {
            return;
        }
        mIsLeft = cpIsLeft;

        // With mode UNSPECIFIED each view is measured at its natural size, and those heights
        // go into the new params.
        int mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // These casts require the thumb and bar to be children of an AbsoluteLayout; otherwise a
        // ClassCastException is thrown.
        AbsoluteLayout.LayoutParams moveImageViewParam = (AbsoluteLayout.LayoutParams) mMoveImageView.getLayoutParams();
        AbsoluteLayout.LayoutParams barImageViewParam = (AbsoluteLayout.LayoutParams) mBarImageView.getLayoutParams();
        mLeftImageView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
        mMoveImageView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
        mBarImageView.measure(mWidthMeasureSpec, mHeightMeasureSpec);
        // Thumb x for the left stop is one 4.5th of the display: 240 px on a 1080 px display.
        int moveBarMoveLength = (int) (
        		getDisplayWidth() / 4.5);
        int
        barMoveLength =(int) (((getDisplayWidth() / 4.5) * 2.5))/2- moveImageViewParam.width / 2;
       if (isLeft) {
        	  AbsoluteLayout.LayoutParams moveLp = new AbsoluteLayout.LayoutParams(
	                		moveImageViewParam.width,
	                		mMoveImageView.getMeasuredHeight(),
	                		moveBarMoveLength,//x
	                		moveImageViewParam.y//y
	                        );	
	                // Only x and height change; width and y are carried over from the current
	                // params.
	                mMoveImageView.setLayoutParams(moveLp);
	                AbsoluteLayout.LayoutParams barLp = new AbsoluteLayout.LayoutParams(
	                		barImageViewParam.width,
	                		mBarImageView.getMeasuredHeight(),
	                		-barMoveLength,//x
	                		barImageViewParam.y//y
	                        );	
                mBarImageView.setLayoutParams(barLp);
                // notifyListener lets layout-only calls, such as the initial one, set the side
                // silently.
                if (mStatusListener != null  && notifyListener) {
				mStatusListener.OnSeekBarListent(true);
			}
        } else {
            // The right stop mirrors the left about the center: with 1080 px the thumb spans 640
            // to 840, against 240 to 440 on the left, and the bar sits at +200 against -200.
            int moveRight =(int) ((getDisplayWidth() / 4.5) * 3.5);
            AbsoluteLayout.LayoutParams moveLp = new AbsoluteLayout.LayoutParams(
            		moveImageViewParam.width,
            		mMoveImageView.getMeasuredHeight(),
            		moveRight-moveImageViewParam.width,//x
            		moveImageViewParam.y//y
                    );	
            mMoveImageView.setLayoutParams(moveLp);
            AbsoluteLayout.LayoutParams barLp = new AbsoluteLayout.LayoutParams(
            		barImageViewParam.width,
            		mBarImageView.getMeasuredHeight(),
            		barMoveLength,//x
            		barImageViewParam.y//y
                    );	
            mBarImageView.setLayoutParams(barLp);
            if (mStatusListener != null && notifyListener) {
				mStatusListener.OnSeekBarListent(false);
			}
        	}

    }

    /**
     * 定义事件处理的监听器(这里只声明回调函数, 填写逻辑放在主程序中)
     */
    public interface OnStatusListener {
        /**
         * 监听回调函数
         * 
         * @param isLeft
         *            true 表示左边，false 表示右边
         */
        void OnSeekBarListent(boolean isLeft);
    }

    public OnStatusListener getmSeekBarStatus() {
        return mStatusListener;
    }

    /**
     * Passing null silences reports, since every notification path checks for null first.
     */
    public void setOnStatus(OnStatusListener mStatusListener) {
        this.mStatusListener = mStatusListener;
    }

    /**
     * Only stores the context; the layout and display width were already read from the one given
     * at construction.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public Context getmContext() {
        return mContext;
    }

	/**
	 * Zero until setDisplayWidth is called; the constructors set it.
	 */
	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	/**
	 * Affects the release snap threshold and the next setSeekBarLeftOrRight, but does not move any
	 * view by itself.
	 */
	public void setDisplayWidth(int mDisplayWidth) {
		this.mDisplayWidth = mDisplayWidth;
	}

}
