/*
 * An AlertDialog whose content is an IphoneDialogView inflated in the constructor, so the title,
 * message and buttons can be set before the dialog is shown. setTitle and setMessage forward to
 * that view. The button methods find buttons by id, show them, and make each click call the given
 * listener with which 0 and then dismiss. onCreate installs the view full-screen when the dialog
 * is first created. IphoneDialogBuilder constructs it through the protected constructor.
 */
package com.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.skypedialibrary.R;

/**
 * Dialog对话框
 * 
 * 
 */
public class IphoneDialog extends AlertDialog {

	/** 上下文 **/
	private Context mContext;
	/** 填充器 **/
	private LayoutInflater mInflater;
	/** Dilag布局 **/
	private IphoneDialogView view;

	/**
	 * mTitle wins over mEditText, and both false give the plain layout; for example (true, true)
	 * gives the title layout with no input field. The cast requires each layout's root to be an
	 * IphoneDialogView.
	 */
	protected IphoneDialog(Context context, boolean mTitle, boolean mEditText) {
		super(context, R.style.ToolsThemeTra);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		if (mTitle) {
			view = (IphoneDialogView) mInflater.inflate(
					R.layout.dialog_iphone_title, null);
		} else if (mEditText) {
			view = (IphoneDialogView) mInflater.inflate(
					R.layout.dialog_iphone_edittext, null);
			view.setEnabled(true);
		} else {
			view = (IphoneDialogView) mInflater.inflate(R.layout.dialog_iphone,
					null);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view.setBackgroundResource(R.drawable.dialog_write_successful_indicator_bg);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		/** 全屏 **/
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The content view is set only here, after any setters have already filled the view.
		setContentView(view);
	}

	@Override
	public void setMessage(CharSequence message) {
		view.setMessage(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		view.setTitle(title);
	}

	/**
	 * The single centered button; the same text and listener are also registered as AlertDialog's
	 * own positive button.
	 */
	public void setButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		Button b = (Button) view.findViewById(R.id.dialog_yes);
		b.setText(text);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// which is always 0, so a listener shared between buttons cannot tell them apart
				// by it.
				listener.onClick(IphoneDialog.this, 0);
				dismiss();
			}
		});
		super.setButton(text, listener);
	}

	public void setButtonLeft(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		Button b = (Button) view.findViewById(R.id.dialog_left);
		// The side buttons sit inside this container, which must be made visible for either of
		// them to show.
		RelativeLayout ry = (RelativeLayout) view.findViewById(R.id.dialog_two);
		ry.setVisibility(View.VISIBLE);
		b.setText(text);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(IphoneDialog.this, 0);
				dismiss();
			}
		});
		// Left and right both register through super.setButton, so the later call replaces the
		// earlier one in AlertDialog's positive slot.
		super.setButton(text, listener);
	}

	public void setButtonRight(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		Button b = (Button) view.findViewById(R.id.dialog_right);
		RelativeLayout ry = (RelativeLayout) view.findViewById(R.id.dialog_two);
		ry.setVisibility(View.VISIBLE);
		b.setText(text);
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(IphoneDialog.this, 0);
				dismiss();
			}
		});
		super.setButton(text, listener);
	}

	/**
	 * Requires a layout that contains dialog_edittext, that is, a dialog built with mTitle false
	 * and mEditText true.
	 */
	public String getEditTextContent() {
		EditText ed = (EditText) view.findViewById(R.id.dialog_edittext);
		return ed.getText().toString();
	}

}
