/*
 * Wraps a single IphoneDialog created in the constructor and forwards each setter to it instead of
 * to AlertDialog.Builder's own fields. create returns that same instance, so repeated calls give
 * the same dialog. mIsTitle is only stored and read back and plays no part in choosing the layout.
 */
package com.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.skypedialibrary.R;

/**
 * Dialog对话框构造器
 * 
 * 
 */
public class IphoneDialogBuilder extends AlertDialog.Builder {

	/** dialog类 **/
	private IphoneDialog md;

	public boolean mIsTitle;
	/** 上下文 **/
	private Context context;
	
	public IphoneDialogBuilder(Context context, boolean mHasTitle, boolean mHasEditText) {
		super(context, R.style.ToolsThemeTra);
		md = new IphoneDialog(context, mHasTitle, mHasEditText);
		// Touching outside the dialog does not close it.
		md.setCanceledOnTouchOutside(false);
		this.context = context;
	}

	@Override
	public IphoneDialogBuilder setMessage(int message) {
		// The resource id is resolved to text through the builder's context before it is
		// forwarded.
		md.setMessage(context.getResources().getString(message));
		return this;
	}

	@Override
	public IphoneDialogBuilder setMessage(CharSequence message) {
		md.setMessage(message);
		return this;
	}

	@Override
	public IphoneDialogBuilder setTitle(int title) {
		md.setTitle(context.getResources().getString(title));
		return this;
	}

	@Override
	public IphoneDialogBuilder setTitle(CharSequence title) {
		md.setTitle(title);
		return this;
	}

	@Override
	public IphoneDialogBuilder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		// The positive button maps to the dialog's single centered button.
		md.setButton(text, listener);
		return this;
	}

	/**
	 * The left side is set first, so in AlertDialog's positive slot the right listener is the one
	 * that remains.
	 */
	public IphoneDialogBuilder setPositiveButtonLeftAndRight(
			CharSequence leftSideText, DialogInterface.OnClickListener leftListener,
			CharSequence rightSideText, DialogInterface.OnClickListener rightListener) {
		md.setButtonLeft(leftSideText, leftListener);
		md.setButtonRight(rightSideText, rightListener);
		return this;
	}

	public String getEditTextContent() {

		return md.getEditTextContent();
	}

	/**
	 * Returns the dialog built in the constructor rather than a new one.
	 */
	public IphoneDialog create() {
		return md;
	}
    
    public boolean getIsTitle(){
    	return mIsTitle;
    }
    
    public void setIsTitle(boolean isTitle){
    	this.mIsTitle = isTitle;
    }

}
