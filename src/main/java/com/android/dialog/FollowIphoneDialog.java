/*
 * Builds a non-cancelable dialog from its constructor arguments and shows it at once, picking one
 * of three layouts by whether a title and a hint are given. The constructor stores the texts and
 * calls initView. initView inflates the layout, wraps it in a centered RelativeLayout, fills the
 * title and message, sets up either two buttons or one, and wires the clicks. Each click reports
 * to the ConfirmButtonListent callback and then dismisses the dialog. The setters and
 * getDialogEditText all look up views inside the shared mDialogView, so initView must run before
 * any of them.
 */
package com.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.skypedialibrary.R;

/**
 * 模仿iphone 弹出框
 * 
 * 
 */
public class FollowIphoneDialog {

	/** Dialog **/
	protected Dialog mDialog;
	/** Button 左**/
	protected Button mDialogCancelButton;
	/** Button 右**/
	protected Button mDialogConfirmButton;
	/** 单个button**/
	protected Button mDialogSigleButton;
	/** Dialog布局**/
	protected View mDialogView;
	/** Context**/
	protected Context mContext;
	/** EditText**/
	protected EditText mDialogEditText;
	/** Title**/
	protected TextView mDialogTitleTextView;
	/** message**/
	protected TextView mDialogMessageTextView;
	
	/** title内容**/
	protected String mDialogTitleText;
	/** message内容**/
	protected String mDialogMessageText;
	
	/** Button 左内容**/
	protected String mDialogCancelText;
	/** Button 右内容**/
	protected String mDialogConfirmText;
	/** EditText 提示内容**/
	protected String mDialogHintEditText;
	
	
	/**
	 * Created from the constructor's context and used by initView to inflate the chosen layout.
	 */
	public LayoutInflater mInflater;
	
	/**
	 * Receives every button click and may be null, in which case a click only dismisses the
	 * dialog.
	 */
	public ConfirmButtonListent mConfirmButtonListent;
	/**
	 * 
	 * @param ctx
	 * @param mConfirmButtonListent //点击按键回调
	 * @param title // title文字
	 * @param message // message文字
	 * @param btCancel // Button 左文字
	 * @param btConfirm // Button 右文字
	 * @param DialogHintEditText // EditText提示文字
	 */	
	public FollowIphoneDialog(Context ctx, ConfirmButtonListent mConfirmButtonListent, String title, String message, String btCancel,
			String btConfirm, String DialogHintEditText) {
		super();
		mInflater = LayoutInflater.from(ctx);
		mDialog = new Dialog(ctx, R.style.MyDialog);
		// The back key cannot close the dialog, so the buttons are the way to close it.
		mDialog.setCancelable(false);		
		
		this.mContext = ctx;
		this.mConfirmButtonListent = mConfirmButtonListent;
		this.mDialogTitleText = title;
		this.mDialogMessageText = message;
		this.mDialogCancelText = btCancel;
		this.mDialogConfirmText = btConfirm;
		this.mDialogHintEditText = DialogHintEditText;

		// initView sets the content view before show, so callers only construct the object and
		// need no separate show call.
		initView();
		mDialog.show();
		
	}
	
	/**
	 * 初始化弹出框内容
	 */
	public void initView(){
		// A non-empty title with a non-null hint gives the input layout, and a non-empty title
		// with a null hint gives the title layout. A null or empty title gives the plain layout
		// even when a hint is given. For example, title "A" with hint null inflates
		// dialog_iphone_title.
		if (mDialogTitleText != null && !mDialogTitleText.equals("")){
			if (mDialogHintEditText != null){
				mDialogView = mInflater.inflate(
                        R.layout.dialog_iphone_edittext, null);
			}else{
				mDialogView = mInflater.inflate(
                        R.layout.dialog_iphone_title, null);
			}
		}else{
			mDialogView = mInflater.inflate(
                    R.layout.dialog_iphone, null);
		}
		
		
		// The inflated view fills the wrapper and is centered in it; the LinearLayout constants
		// hold the same MATCH_PARENT value as RelativeLayout's.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mDialogView.setLayoutParams(params);
		
		// The wrapper gives the inflated view a RelativeLayout parent so the center rule applies.
		// The setters still search mDialogView, not this root.
		RelativeLayout mRootView = new RelativeLayout(mContext);
		mRootView.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		mRootView.addView(mDialogView);
		
		mDialog.setContentView(mRootView);
		
		setDialogTitleText();
		setDialogMessageText();
		
		// Both side buttons are used only when both texts are non-null; otherwise the single
		// button is labelled with the confirm text. For example, cancel null and confirm "OK"
		// gives one "OK" button.
		if (mDialogCancelText != null && mDialogConfirmText != null){
			setDialogCancelButtonText();
			setDialogConfirmButtonText();
		}else{
			setDialogSigleButton();
		}
		// Must come after the button setters because it reads the button fields they assign; a
		// button field left null gets no listener.
		buttonListent();
		
	}
	
	/**
	 * Title内容
	 */
	public void setDialogTitleText(){
		// findViewById gives null when the inflated layout lacks this id, and then the title is
		// skipped.
		mDialogTitleTextView = (TextView) mDialogView.findViewById(R.id.dialog_title);
		if (mDialogTitleTextView != null && mDialogTitleText != null){
			mDialogTitleTextView.setVisibility(View.VISIBLE);
			mDialogTitleTextView.setText(mDialogTitleText);
		}
	}

	/**
	 * Message内容
	 */
	public void setDialogMessageText(){
		mDialogMessageTextView = (TextView) mDialogView.findViewById(R.id.dialog_message);
		if (mDialogMessageTextView != null && mDialogMessageText != null){
			mDialogMessageTextView.setVisibility(View.VISIBLE);
			mDialogMessageTextView.setText(mDialogMessageText);
		}
	}
	
	/**
	 * 单Button 按键
	 */
	public void setDialogSigleButton(){
		mDialogSigleButton = (Button) mDialogView.findViewById(R.id.dialog_yes);
		// The single button takes the confirm text, not the cancel text.
		if (mDialogSigleButton != null && mDialogConfirmText != null){
			mDialogSigleButton.setVisibility(View.VISIBLE);
			mDialogSigleButton.setText(mDialogConfirmText);
		}
	}
	
	/**
	 * 取消Button内容
	 */
	public void setDialogCancelButtonText(){
		mDialogCancelButton = (Button) mDialogView.findViewById(R.id.dialog_left);
		if (mDialogCancelButton != null && mDialogCancelText != null){
			mDialogCancelButton.setVisibility(View.VISIBLE);
			mDialogCancelButton.setText(mDialogCancelText);
		}
	}
	
	/**
	 * 确定Button内容
	 */
	public void setDialogConfirmButtonText(){
		mDialogConfirmButton = (Button) mDialogView.findViewById(R.id.dialog_right);
		if (mDialogConfirmButton != null && mDialogConfirmText != null){
			mDialogConfirmButton.setVisibility(View.VISIBLE);
			mDialogConfirmButton.setText(mDialogConfirmText);
		}
	}
	
	/**
	 * 获取edittext输入的结果
	 * @return
	 */
	public String getDialogEditText(){
		// Looked up again on each call; returns an empty string when the layout has no input
		// field.
		mDialogEditText  = (EditText) mDialogView.findViewById(R.id.dialog_edittext);
		if (mDialogEditText != null){
			return mDialogEditText.getText().toString();
		}
		return "";
	}
	
	/**
	 * 按钮监听事件
	 */
	public void buttonListent(){
		// The right button reports true together with whatever text is in the input field.
		if(mDialogConfirmButton != null){
			mDialogConfirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FollowIphoneDialog.this.mConfirmButtonListent != null)
						FollowIphoneDialog.this.mConfirmButtonListent.onConfirmButtonListent(true,getDialogEditText());
					// Dismissal follows the callback whether or not a listener is set.
					FollowIphoneDialog.this.mDialog.dismiss();
				}
			});
		}
		
		// The left button reports false and an empty string.
		if(mDialogCancelButton != null){
			mDialogCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FollowIphoneDialog.this.mConfirmButtonListent != null)
						FollowIphoneDialog.this.mConfirmButtonListent.onConfirmButtonListent(false, "");
					FollowIphoneDialog.this.mDialog.dismiss();
				}
			});
		}
		
		// The single button reports true but always passes an empty string, even if an input field
		// exists.
		if(mDialogSigleButton != null){
			mDialogSigleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FollowIphoneDialog.this.mConfirmButtonListent != null)
						FollowIphoneDialog.this.mConfirmButtonListent.onConfirmButtonListent(true,"");
					FollowIphoneDialog.this.mDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * isConfirm is true for the right and single buttons and false for the left one.
	 */
	public interface ConfirmButtonListent{
		public void onConfirmButtonListent(boolean isConfirm,String text);
	}

}
