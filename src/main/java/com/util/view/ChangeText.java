/*
 * Holds incoming values back from TextViews whose write is pending, keyed by view in two maps: the
 * latest value and a status string made from a boolean. changeMainCtlText stores each value and
 * shows it at once only for a registered view that has no status or "true". allChangeMainCtilText
 * later applies stored values and marks every view with a status finished.
 */
package com.util.view;

import android.content.Context;
import android.widget.TextView;

import com.android.skypedialibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeText {
	public List<TextView> mTextViewList;
	
	public boolean mControlWriteFinish;
	
	/**
	 * Values are "true" or "false", made by isControlWriteFinish.
	 */
	public Map<TextView, String> mTextViewWriteStatus;
	
	public Map<TextView, String> mTextViewWriteValue;
	
	public Context mContext;
	
	public ChangeText(Context context){
		this.mTextViewList = new ArrayList<TextView>();
		this.mControlWriteFinish = true;
		this.mTextViewWriteStatus  = new HashMap<TextView, String>();
		this.mTextViewWriteValue  = new HashMap<TextView, String>();
		this.mContext  = context;
	}
	
	public void setTextView(TextView view){
		this.mTextViewList.add(view);
	}
	
	public void allChangeMainCtilText(){
		// Views without a status are never touched; views with a status but no stored value are
		// only marked finished.
		for(Map.Entry<TextView, String> entry:mTextViewWriteStatus.entrySet()){
			if(entry.getValue() != null){
				String value = mTextViewWriteValue.get(entry.getKey());
				if(value != null){
					entry.getKey().setText(value);
					entry.getKey().setTextColor(mContext.getResources().getColor(R.color.label_font));
				}
			}
			
			isControlWriteFinish(entry.getKey(), true);
		}
	}
	
	public void changeMainCtlText(TextView mView, String mValue){
		
		TextView mTextView = getTextView(mView);
		// Stored even for unregistered views, so a later flush can still apply it if the view gets
		// a status.
		mTextViewWriteValue.put(mView, mValue);
		
		if(mTextView == null){
			return;
		}
		
		// Only show the value when no write is pending for this view
		String mWriteStatus = mTextViewWriteStatus.get(mTextView);
		if(mWriteStatus == null || mWriteStatus.equals("true")){
			mTextView.setText(mValue);
			
			mTextView.setTextColor(mContext.getResources().getColor(R.color.label_font));
		}
	}
	
	public void changControlText(TextView mView, String mValue){
		if(getTextView(mView) == null){
			return;
		}
	}
	
	/**
	 * Returns the argument itself when an equal view is registered, so null means unregistered;
	 * view must not be null.
	 */
	public TextView getTextView(TextView view){
		for(int i = 0; i < mTextViewList.size(); i++){
			if(view.equals(mTextViewList.get(i))){
				return view;
			}
		}
		return null;
	}
	
	public void isControlWriteFinish(TextView view, boolean status){
		mTextViewWriteStatus.put(view, status+"");
	}
	
	public void setControlWriteFinish(boolean statu){
		this.mControlWriteFinish = statu;
	}
	
	
}
