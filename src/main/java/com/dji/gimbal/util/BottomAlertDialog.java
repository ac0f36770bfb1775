/*
 * Shows a two-button confirmation dialog stretched to the full display width and anchored at the
 * top of the screen. Building the object inflates the layout, wires the buttons, applies the texts
 * and shows the dialog in one pass. The confirm and cancel buttons each close the dialog first and
 * then report true or false to the supplied listener.
 */
package com.dji.gimbal.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dji.gimbal.R;

public class BottomAlertDialog extends Dialog {

	private Context mContext;
	private LayoutInflater mInflater;
	private View mView;
	Button mSureButton;
	Button mCancelButton;
	TextView mTitleTextView;
	public String mTitleText = "";
	public String mSureText = "";
	public String mCancelText = "";
	private ButtonListenter mButtonListenter;

	/**
	 * Callback for the dialog's result: true for the confirm button, false for the cancel button.
	 */
	public interface ButtonListenter {
		public void  onButtonListener(boolean isOk);
	}

	/**
	 * The texts and listener are stored before init runs, because init leads through
	 * createListenter to setText, which reads them. Constructing the dialog also shows it at once.
	 */
	public BottomAlertDialog(Context context,ButtonListenter listener,String titleText,String sureText,String cancelText) {
		super(context, R.style.MyDialogStyleBottom);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mView = mInflater.inflate(R.layout.alert_dialog_bottom, null);
		this.mButtonListenter = listener;
		this.mTitleText  = titleText;
		this.mSureText = sureText;
		this.mCancelText  = cancelText;
		init();
	}
	
	public void init()
	{
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is set to the full display width in pixels, so the dialog spans the screen edge to
		// edge.
		lp.width = display.getWidth() ;
		Window dialogWindow = getWindow();
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		setContentView(mView);
		mSureButton = (Button) mView.findViewById(R.id.sure_dialog_btn);
		mCancelButton = (Button) mView.findViewById(R.id.cancel_dialog_btn);
		mTitleTextView =  (TextView) mView.findViewById(R.id.title_dialog_textview);
		createListenter();
		showWindow();
	}

	public void  showWindow()
	{
		show();
	}	
	
	public void closeWindows()
	{
		cancel();
	}
	
	/**
	 * 创建监听器
	 */
	public void createListenter() {
		// The dialog is cancelled before the listener runs, so the listener always sees an
		// already-closed dialog.
		mSureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWindows();
				mButtonListenter.onButtonListener(true);
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWindows();
				mButtonListenter.onButtonListener(false);
			}
		});
		setText();
	}
	
	public void setText()
	{
		// A null or empty text keeps whatever the layout defines for that view. For example,
		// passing "" as cancelText leaves the layout's cancel label in place.
		if(mTitleText!=null && mTitleText.equals("") == false)
		{
			mTitleTextView.setText(mTitleText);
		}
		if(mSureText!=null && mSureText.equals("") == false)
		{
			mSureButton.setText(mSureText);
		}
		if(mCancelText!=null && mCancelText.equals("") == false)
		{
			mCancelButton.setText(mCancelText);
		}
	}
	
	
}
