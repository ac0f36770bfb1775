/*
 * Custom LinearLayout with an increment and a decrement image button that step an integer between
 * a minimum and a maximum and show it in an optional TextView. A press steps once and calls the
 * listener with the reset flag false. Holding for one second starts repeating steps every 120 ms.
 * Releasing schedules a delayed runnable that reports the settled value with the flag true. Both
 * touch listeners share mNowValue and the bounds, but each keeps its own handler and flags, and
 * every press calls the listener, so setBtnChangLinstener is expected before any touch.
 */
package com.util.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.skypedialibrary.R;

public class ButtonAddReduceView extends LinearLayout{
	
	ImageView mButton_add;
	
	ImageView mButton_reduce;
	
	/**
	 * Inclusive upper bound; neither the press nor the repeat raises mNowValue past it.
	 */
	public int mMaxValue;
	
	/**
	 * Inclusive lower bound for the decrement button.
	 */
	public int mMinValue;
	
	/**
	 * Current value, changed by both buttons and by setNowValue; only the buttons check it against
	 * the bounds.
	 */
	public int mNowValue;
	
	public int mTimeValue;
	
	public boolean mIsAdd = false;
	
	public boolean mIsReduce = false;
	
	public boolean mIsUpdateView = false;
	
	private TextView mTextView;
	
    String mTextViewUnit;
    
    BtnChangLinstener mBtnChangLinstener;
    
    Context mContext;
    
    LayoutInflater mInflater;
    
    public LogManager mLog;
    
    
    /**
     * Inflates the layout into this view itself and looks up both image buttons, so the layout
     * must define button_reduce and button_add.
     */
    public ButtonAddReduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        
        LayoutInflater.from(mContext).inflate(R.layout.button_add_reduce_view, this, true);
        mButton_reduce = (ImageView)findViewById(R.id.button_reduce);
        mButton_add = (ImageView)findViewById(R.id.button_add);
        
        mButton_add.setOnTouchListener(OnTouchListener_Add);
        mButton_reduce.setOnTouchListener(OnTouchListener_Reduce);
    }
    
    /**
     * Inflates nothing and attaches no listeners, so the buttons and mContext stay null here until
     * set otherwise.
     */
    public ButtonAddReduceView(Context context) {
        super(context);
    }
    
    /**
     * Serves the decrement button for both its repeat and its delayed report; it is bound to the
     * looper of the thread that builds the view.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Reassigned on every touch of the add button before it is posted.
     */
    Runnable mAddMore = new Runnable(){
		@Override
		public void run() {
			mBtnChangLinstener.onChangListener(mNowValue, true);
		}
    };
    
    Runnable mReduceMore;
    
    Runnable mAddOnLongClickValue;
    Runnable mReduceOnLongClickValue;
    
    /**
     * Set on release of the add button and cleared by a new press or a cancel; the delayed report
     * only calls the listener while it is true.
     */
    boolean mIsAddMore = false;
    /**
     * Gates the add repeat: clearing it makes a queued repeat stop on its next run.
     */
    boolean mIsAddOnLongClickValue = false;
    
    boolean mIsSendChange;

	View.OnTouchListener OnTouchListener_Add=new View.OnTouchListener(){   
        // One handler for all events, so a press can cancel what an earlier one queued
        final Handler mAddHandler = new Handler();
        @Override  
        public boolean onTouch(View v, MotionEvent event) {   
            final int action = event.getAction();
            try{
            	mIsSendChange = false; 
	            // Repeats the increment every 120 ms while the button stays pressed
	            mAddOnLongClickValue = new Runnable(){
	            		@Override
	            		public void run() {
	            			// With max 10 and value 8 held down, two runs step to 9 and then 10,
	            			// and the third run takes the else branch.
	            			if(mNowValue < mMaxValue && mIsAddOnLongClickValue){
		            			mNowValue++;
		            			addValue();
	            				// Re-posts itself, chaining steps 120 ms apart until the flag
	            				// clears or the bound is hit.
	            				mAddHandler.postDelayed(mAddOnLongClickValue,120);
	            			}
	            			else {
	            				mAddHandler.removeCallbacks(mAddOnLongClickValue);
	            				mIsAddOnLongClickValue = false;
	            			}
	            		}
	            };
	            
	            // Reports the final value some time after the button was released
	            mAddMore = new Runnable(){
            		@Override
            		public void run() {
            			if(mIsAddMore){
            				mIsAddOnLongClickValue = false;
		            		mAddHandler.removeCallbacks(mAddOnLongClickValue);
		            		mBtnChangLinstener.onChangListener(mNowValue, true);
		            		mIsSendChange = false;
            			}
            			else {
            				mIsSendChange = true;
    	            		mAddHandler.removeCallbacks(mAddMore);
            				mIsAddMore = false;
            			}
            		}
	            };
	            
	            // A press cancels the repeat and the report still queued from an earlier press.
	            if (action == MotionEvent.ACTION_DOWN) {
	            	mAddHandler.removeCallbacksAndMessages(null);
	            	mIsAddMore = false;
	            	// The first step happens at once; at the bound the value stays, yet the
	            	// listener below still receives it.
	            	if(mNowValue < mMaxValue){
		            	mNowValue++;
		            	addValue();
	            	}
	            	// The repeat only runs if the button is still held after 1000 ms, since
	            	// release removes it first.
	            	mAddHandler.postDelayed(mAddOnLongClickValue,1000);
	            	mIsAddOnLongClickValue = true;
	            	mButton_add.setBackgroundResource(R.drawable.mounting_mui_plus_button_foucs);
	            	// Reset flag false marks a live change; the delayed report later sends true
	            	// with the settled value.
	            	mBtnChangLinstener.onChangListener(mNowValue, false);
	            	return true;
	            }
	            else if (action == MotionEvent.ACTION_UP) {
	            	mAddHandler.removeCallbacks(mAddOnLongClickValue);
	            	mIsAddOnLongClickValue = false;
	            	// Each new press removes this pending report, so quick taps are reported once,
	            	// 1.5 s after the last release.
	            	mAddHandler.postDelayed(mAddMore, 1500);
	            	mIsAddMore = true;
	            	mIsSendChange = true;
	            	mButton_add.setBackgroundResource(R.drawable.mounting_mui_plus_button);
	            	return true;
	            }
	            else if (action == MotionEvent.ACTION_MOVE) {
	            	// Moves are not consumed and leave the repeat and report state as they are.
	            	return false;
	            }
	            else{
	            	// Any other action, such as a cancel, stops both runnables and restores the
	            	// plain background without reporting.
	            	mAddHandler.removeCallbacks(mAddOnLongClickValue);
	            	mAddHandler.removeCallbacks(mAddMore);
	            	mIsAddOnLongClickValue = false;
	            	mIsAddMore = false;
	            	
	            	mButton_add.setBackgroundResource(R.drawable.mounting_mui_plus_button);
	            }
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            // Reached after the other-action branch or an exception, so those events count as not
            // handled.
            return false;
        }  
    };  
    
    boolean mIsReduceMore = false;
    boolean mIsReduceOnLongClickValue = false;
    
    /**
     * Mirrors the add listener downwards, using the shared mHandler, a 2000 ms report delay and
     * the diminish backgrounds.
     */
    View.OnTouchListener OnTouchListener_Reduce=new View.OnTouchListener(){   
        @Override  
        public boolean onTouch(View v, MotionEvent event) {   
            final int action = event.getAction();
            try{
            	
	            mReduceMore = new Runnable(){
            		@Override
            		public void run() {
            			// A new press clears mIsReduceMore, so only a report left standing after
            			// the last release calls the listener.
            			if(mIsReduceMore){
            				mIsReduceOnLongClickValue = false;
		            		mHandler.removeCallbacks(mReduceOnLongClickValue);
		            		mBtnChangLinstener.onChangListener(mNowValue, true);
		            		
            			}
            			else {
            				removeCallbacks(this);
    	            		mIsReduceMore = true;
            			}
            		}
	            };
	            mReduceOnLongClickValue = new Runnable(){
            		@Override
            		public void run() {
            			// With min 0 and value 1, one run steps to 0 and the next run stops.
            			if(mNowValue > mMinValue && mIsReduceOnLongClickValue){
		            			mNowValue--;
		            			reduceValue();
		            			mHandler.postDelayed(mReduceOnLongClickValue,120);
            			}
            			else {
	            			removeCallbacks(this);
		            		mIsReduceOnLongClickValue = false;
            			}
            		}
	            };
	            // Release stops the repeat and schedules the settled report 2 s later.
	            if (action == MotionEvent.ACTION_UP) {
	            	mHandler.removeCallbacks(mReduceOnLongClickValue); 
	            	mHandler.postDelayed(mReduceMore, 2000);
	            	mIsReduceOnLongClickValue = false;
	            	mIsReduceMore = true;
	            	mButton_reduce.setBackgroundResource(R.drawable.mounting_mui_diminish_button);
	            	return false;
	            }
	            else if(event.getAction() == MotionEvent.ACTION_DOWN){
	            	// Clears everything queued on mHandler, then steps once right away if above
	            	// the minimum.
	            	mHandler.removeCallbacksAndMessages(null);
	            	mIsReduceMore = false;
	            	if(mNowValue > mMinValue){
			            	mNowValue--;
			            	reduceValue();
	            	}
	            	// Same one-second long-press delay as the add button.
	            	mHandler.postDelayed(mReduceOnLongClickValue, 1000);
	            	mIsReduceOnLongClickValue = true;
	            	mBtnChangLinstener.onChangListener(mNowValue, false);
	            	mButton_reduce.setBackgroundResource(R.drawable.mounting_mui_diminish_button_foucs);
	            	return true;
	            }
	            else if (action == MotionEvent.ACTION_MOVE) {
	            	return false;
	            }
	            else{
	            	// Other actions stop both runnables and restore the plain background without
	            	// reporting.
	            	mHandler.removeCallbacks(mReduceOnLongClickValue);
	            	mHandler.removeCallbacks(mReduceMore);
	            	mIsReduceOnLongClickValue = false;
	            	mIsReduceMore = false;
	            	mButton_reduce.setBackgroundResource(R.drawable.mounting_mui_diminish_button);
	            }
	            return false;
            }
            catch(Exception e){
            	e.printStackTrace();
            	return false;
            }
            
        }    
    };  
    
    /**
     * Writes mNowValue to the bound TextView, appending the unit when it is non-empty, so 5 with
     * unit "%" shows "5%", then colours it red; does nothing before setTextViewAndUnit.
     */
    public void addValue(){
    	if(mTextView != null){
			if(mTextViewUnit == null || mTextViewUnit.equals("")){
				mTextView.setText(mNowValue+"");
			}
			else{
				mTextView.setText(mNowValue + mTextViewUnit);
			}
		
			mTextView.setTextColor(mContext.getResources().getColor(R.color.red));
    	}
    }
    
    /**
     * Same display update as addValue, called after each decrement.
     */
    public void reduceValue(){
    	if(mTextView != null){
			if(mTextViewUnit == null || mTextViewUnit.equals("")){
				mTextView.setText(mNowValue+"");
			}
			else{
				mTextView.setText(mNowValue + mTextViewUnit);
			}
			
			mTextView.setTextColor(mContext.getResources().getColor(R.color.red));
    	}
    }
    
	public void setMinValue(int mMinValue) {
		this.mMinValue = mMinValue;
	}
	
	public void setMaxValue(int mMaxValue) {
		this.mMaxValue = mMaxValue;
	}
	
	/**
	 * Assigns without a range check and without refreshing the TextView.
	 */
	public void setNowValue(int mNowValue) {
		this.mNowValue = mNowValue;
	}
	
	/**
	 * A null or empty unit makes the text show the bare number.
	 */
	public void setTextViewAndUnit(TextView mTextView, String mUnit){
		this.mTextView = mTextView;
		this.mTextViewUnit = mUnit;
	}
    
	public void setBtnChangLinstener(BtnChangLinstener listener){
		this.mBtnChangLinstener = listener;
	}
	
	/**
	 * Supplies the context that addValue and reduceValue need for colours when the one-argument
	 * constructor was used.
	 */
	public void setContext(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Receives the current value; mIsReset is false on each press and true from the delayed report
	 * after release.
	 */
	public interface BtnChangLinstener{
		public void onChangListener(int mSetValue, boolean mIsReset);
	}
	
	
	
}
