package com.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.skypedialibrary.R;

/**
 * Dialog布局类
 * 
 * 
 */
public class IphoneDialogView extends RelativeLayout {
	/** 标题 **/
	private TextView itemTitle;
	/** 信息 **/
	private TextView itemMessage;
	/** 单个button **/
	private Button bt_yes;
	/** 两个Button **/
	private RelativeLayout dialog_two;
	/** 弹出editText **/
	private EditText edittext;

	public IphoneDialogView(Context context, AttributeSet attrs) {

		// The dialog style goes to a wrapper of the context, so it reaches this view and its
		// children, not the screen whose context builds the dialog.
		super(new ContextThemeWrapper(context, R.style.ToolsThemeTra), attrs);
	}

	public IphoneDialogView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// Any of these can be null when the inflated layout lacks that id. The setters below then
		// do nothing.
		itemTitle = (TextView) findViewById(R.id.dialog_title);
		itemMessage = (TextView) findViewById(R.id.dialog_message);
		bt_yes = (Button) findViewById(R.id.dialog_yes);
		dialog_two = (RelativeLayout) findViewById(R.id.dialog_two);
		edittext = (EditText) findViewById(R.id.dialog_edittext);
		super.onFinishInflate();
	}

	/**
	 * 填上Dialog的标题
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		if (itemTitle != null) {
			itemTitle.setText(title);
		}
	}

	/**
	 * 设置是否是可编辑
	 * 
	 * @param editable
	 */
	public void setEdittext(boolean editable) {
		if (edittext != null) {
			// This only changes focusability. Existing text is kept.
			edittext.setFocusable(editable);
		}
	}

	/**
	 * 填上Dialog的 message提示信息
	 * 
	 * @param message
	 */
	public void setMessage(int message) {
		if (itemMessage != null) {
			itemMessage.setText(message);
		}
	}

	/**
	 * 填上Dialog的提示信息
	 * 
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		if (itemMessage != null) {
			itemMessage.setText(message);
		}
	}

	/**
	 * 隐藏按钮
	 * 
	 * @param id
	 */
	public void HiddenButton(int id) {
		// Any id other than dialog_yes hides the whole two-button container.
		if (id == R.id.dialog_yes) {
			if (bt_yes != null) {
				bt_yes.setVisibility(View.GONE);
			}
		} else {
			if (dialog_two != null) {
				dialog_two.setVisibility(View.GONE);
			}
		}
	}

}
