/*
 * Static helpers used by the app's screens. They cover input checks (email, non-ASCII, whitespace,
 * password length), network and file checks, keyboard hiding, slide animations, a version string
 * and float formatting. Several methods attach listeners to views instead of returning a value.
 * The EditText watchers and filters rewrite text as the user types, and the touch listener swaps
 * row backgrounds and text colors while a finger is down. Each attached listener keeps its own
 * state inside its anonymous class, so calling a method twice on the same view stacks two
 * listeners.
 */
package com.dji.gimbal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dji.gimbal.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	/**
	 * 关闭输入法
	 * 
	 * @param mContext
	 * @param v
	 */
	public static void CloseMethod(Context mContext, EditText v) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window that owns the given EditText, using no extra
		// flags.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 判断邮箱格式 格式正确返回true 否则返回false
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		strEmail = strEmail.trim();
		String strPattern = "^[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 验证中文
	 * 
	 * @param name
	 * @return boolean true 包含中文 　false 不包含
	 */
	public static boolean isCN(String name) {
		try {
			// Compares the UTF-8 byte count with the char count, so any non-ASCII character
			// returns true, not only Chinese. For example, "ab" gives 2 bytes for 2 chars and
			// returns false, while "é" gives 2 bytes for 1 char and returns true.
			int byteLength = name.getBytes("UTF-8").length;
			int strLength = name.length();
			if (byteLength == strLength) {
				return false;
			} else {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是否有空格
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		// True when the string contains any whitespace character, including a single space on its
		// own. The empty string returns false.
		if (str.matches("^(\\s|.*\\s+.*)$")) {
			return true;
		}
		return false;
	}

	/**
	 * 检查密码长度 不少于6位 true 否则 false
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean PasswordStrengthCheck(String pwd) {
		// Length counts UTF-16 chars, so six characters of any kind pass.
		if (pwd.length() < 6) {
			return false;
		}
		return true;
	}

	/**
	 * 检查网络是否可用 可以 true 否则false
	 * 
	 * @param context
	 * @return
	 */
	public static boolean QueryOpenNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		// A present but unavailable network counts as offline, just like having no active network
		// at all.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean checkFileExit(String path) {
		File file = new File(path);
		// Also returns true when the path names a directory.
		return file.exists();
	}

	/**
	 * Unlike the other helpers this is an instance method. It formats the device's local time in
	 * 24-hour form, for example 2024/01/05 13:07:09.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getSystemData() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static void editTextInoutLimitLine(final EditText edit,
			final int number) {

		// Each setText below fires afterTextChanged again, so characters keep being removed one
		// per pass until the line count is within the limit.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int lengthBefore,
					int lengthAfter) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (edit.getLineCount() > number) {
					String str = s.toString();
					int selectionStart = edit.getSelectionStart();
					int selectionEnd = edit.getSelectionEnd();
					if (selectionStart == selectionEnd) {
						// With a bare cursor strictly inside the text, the character just before
						// the cursor is removed. With the cursor at position 0 or at the end, or
						// with a range selected, the last character is dropped instead. The cursor
						// then always moves to the end.
						if (selectionStart < str.length() && selectionStart >= 1) {
							str = str.substring(0, selectionStart - 1)
									+ str.substring(selectionStart);
						} else {
							str = str.substring(0, s.length() - 1);
						}
					} else {
						str = str.substring(0, s.length() - 1);
					}
					edit.setText(str);
					edit.setSelection(edit.getText().length());
				}
			}
		});

	}

	/**
	 * editext 输入内容 开启控制 是否支持输入中文及能否输入空格
	 */
	public static void EditTextInputLimit(EditText edit, final boolean isCN,
			final boolean isBlank) {
		// Rejects an inserted chunk as a whole by returning "", so pasting "ab c" with isBlank set
		// inserts nothing. The isCN check rejects any non-ASCII character, not only Chinese.
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (isCN) {
					if (isCN(source.toString()) == true) {
						return "";
					}
				}
				if (isBlank) {
					if (isBlank(source.toString()) == true) {
						return "";
					}
				}
				return source;
			}
		};
		// Replaces any filters already on the view. The 256-character cap runs first, then the
		// content filter.
		edit.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(256), filter });
	}

	/**
	 * Sizes the ListView to show every row without scrolling. It sums each row's height measured
	 * with unspecified specs, adds one divider between each pair of rows, and adds top and bottom
	 * padding. For example, 3 rows of 100 px with a 2 px divider and 10 px padding on each side
	 * give 300 + 4 + 20 = 324.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * changeBackground compares its location argument against these constants' names, such as
	 * "START".
	 */
	public enum ChangeBackgroundType {
		START, CENTER, END , ONE;
	}

	/**
	 * 
	 * 功能： 按触摸状态切换背景及文字颜色
	 */
	public static void changeBackground(final RelativeLayout mRelativeLayout ,final ImageView mImageView,final String location,final Context context,final TextView iconText,final TextView contentTextView )
	{
		// The down position is stored in these lists and compared with later MOVE events. The
		// pressed look stays while the finger remains within 50 px horizontally and 20 px
		// vertically of that point, and any larger move restores the normal look.
		mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
			float startMoveValue_X, endMoveValue_X;
			float startMoveValue_Y, endMoveValue_Y;
			ArrayList<Float> moveValues_X = new ArrayList<Float>();
			ArrayList<Float> moveValues_Y = new ArrayList<Float>();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int colorBlack =  context.getResources().getColor(R.color.black);
				int colorWhite = context.getResources().getColor(R.color.white);
				int color = context.getResources().getColor(R.color.more_second_text_color);
				
				int start = 0;
				int focus = 0;

				// The location picks a normal and pressed drawable pair. A string matching none of
				// the names leaves both resource ids at 0.
				if (location.equals(ChangeBackgroundType.ONE.toString())) 
				{
					start = R.drawable.more_detail_bg_one ;
					focus = R.drawable.more_detail_bg_one_foucs;
				} 
				else if (location.equals(ChangeBackgroundType.START.toString())) 
				{
					start = R.drawable.more_detail_bg_more_start;
					focus = R.drawable.more_detail_bg_more_start_foucs;
				} 
				else if (location.equals(ChangeBackgroundType.CENTER.toString())) 
				{
					start = R.drawable.more_detail_bg_more_center;
					focus = R.drawable.more_detail_bg_more_center_foucs;
				} 
				else if (location.equals(ChangeBackgroundType.END.toString())) 
				{
					start = R.drawable.more_detail_bg_more_end;
					focus = R.drawable.more_detail_bg_more_end_foucs;
				}
			

				// Only the first point is kept, so later moves are measured from the press point.
				// Returning false lets the layout's own touch and click handling still receive the
				// press.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					moveValues_X.clear();
					moveValues_X.add(event.getRawX());
					moveValues_Y.clear();
					moveValues_Y.add(event.getRawY());
					if(mImageView!=null)
					{
						mImageView.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.more_line_jian_normal));
					}
					mRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(
							focus));
					if(iconText!=null)
					{
						iconText.setTextColor(colorWhite);
					}
					if(contentTextView!=null)
					{
						contentTextView.setTextColor(colorWhite);
					}
					return false;
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mImageView!=null)
					{
						mImageView.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.more_line_jian));
					}
					mRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(
							start));
					if(iconText!=null)
					{
						iconText.setTextColor(colorBlack);
					}
					if(contentTextView!=null)
					{
						contentTextView.setTextColor(color);
					}
					return false;
				} 
				else if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					endMoveValue_X = event.getRawX();
					startMoveValue_X = moveValues_X.get(0);
					// For example, a press at (100, 200) followed by a move to (140, 215) gives dx
					// 40 and dy 15, so the row stays highlighted and the event is consumed. Moving
					// to x = 160 gives dx 60, which exceeds 50 and restores the normal look.
					float move_value_x1 = endMoveValue_X - startMoveValue_X;
					float move_value_x2 = startMoveValue_X - endMoveValue_X;
					endMoveValue_Y = event.getRawY();
					startMoveValue_Y = moveValues_Y.get(0);
					float move_value_y1 = endMoveValue_Y - startMoveValue_Y;
					float move_value_y2 = startMoveValue_Y - endMoveValue_Y;
					if (!(move_value_x1 > 50) && !(move_value_x2 > 50)
							&& !(move_value_y1 > 20) && !(move_value_y2 > 20))
					{
						if(mImageView!=null)
						{
							mImageView.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.more_line_jian_normal));
						}
						mRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(
								focus));
						if(iconText!=null)
						{
							iconText.setTextColor(colorWhite);
						}
						if(contentTextView!=null)
						{
							contentTextView.setTextColor(colorWhite);
						}
						return true;
					} 
					else 
					{
						if(mImageView!=null)
						{
							mImageView.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.more_line_jian));
						}
						mRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(
								start));
						if(iconText!=null)
						{
							iconText.setTextColor(colorBlack);
						}
						if(contentTextView!=null)
						{
							contentTextView.setTextColor(color);
						}
						return false;
					}
				} 
				else 
				{
			    	if(mImageView!=null)
					{
						mImageView.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.more_line_jian));
					}
					mRelativeLayout.setBackgroundDrawable(context.getResources().getDrawable(
							start));
					if(iconText!=null)
					{
						iconText.setTextColor(colorBlack);
					}
					if(contentTextView!=null)
					{
						contentTextView.setTextColor(color);
					}
					if(iconText!=null)
					{
						iconText.setTextColor(colorBlack);
					}
					if(contentTextView!=null)
					{
						contentTextView.setTextColor(color);
					}
					return false;
				}
			}
		});
	
	}
	
	
	
	/**
	 * Returns "V" followed by versionName, for example "V1.2.0". If the package lookup fails the
	 * result is just "V".
	 */
	public static String getVersion(Context context)
	{
		PackageManager manager = context.getPackageManager();
		String name = "";
		int code = 0;
		try{
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			name = info.versionName;
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "V"+name;
	}
	/**
	 * These four helpers each load their animation resource on every call and start it on the
	 * view. They do not change the view's visibility.
	 */
	public static void leftToRight(View view,Context context)
	{
		Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.view_left_to_right);
		view.startAnimation(showAnimation);
	}
	public static void rightToLeft(View view,Context context)
	{
		Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.view_right_to_left);
		view.startAnimation(showAnimation);
	}
	public static void upToDown(View view,Context context)
	{
		Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.view_up_to_down);
		view.startAnimation(showAnimation);
	}
	public static void downToUp(View view,Context context)
	{
		Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.view_down_to_up);
		view.startAnimation(showAnimation);
	}
	
	
	public static void limitEditTextPointNumber(Context context,final EditText edit, final int number) {
		// Treats typed digits as hundredths, keeping two decimal places. The isChanged flag is set
		// before setText, which re-enters afterTextChanged, so the nested call returns at once.
		edit.addTextChangedListener(new TextWatcher() {
			private boolean isChanged = false;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					return;
				}
				String str = s.toString();
				isChanged = true;
				String cuts = str;
				// Only the first '.' is removed, which turns "0.053" into "0053".
				for (int i = 0; i < str.length(); i++) {
					if ('.' == str.charAt(i)) {
						cuts = str.substring(0, i) + str.substring(i + 1);// 删除小数点
						break;
					}
				}
				// Fewer than two digits get leading zeros, so a first typed "5" becomes "05" and
				// then "0.05".
				while (cuts.length() < 2) {
					cuts = "0" + cuts;
				}
				// Inserts the point before the last two digits, so "0053" becomes "00.53" and "05"
				// becomes ".05".
				cuts = cuts.substring(0, cuts.length() - 2) + "." + cuts.substring(cuts.length() - 2);// 给小数点占位（后两位）
				// 去掉数字前面的 0
				int len = cuts.length();
				// The loop scans the integer part and drops a leading '0' only while at least one
				// integer digit remains. For example, "00.53" becomes "0.53", and typing 7 after
				// that yields "05.37", which becomes "5.37".
				for (int index = 0; index < (len - 3); index++) {
					if (cuts.charAt(index) == '0') {
						if (index < (len - 4)) {
							cuts = cuts.substring(index + 1);
						}
					}
				}
				// An empty integer part, as in ".05", gets a leading zero and becomes "0.05".
				if (cuts.length() < 4) {
					cuts = "0"+cuts;
				} 
				
				edit.setText(cuts);
				edit.setSelection(edit.length());
				isChanged = false;
			}
		});
	}

	/**
	 * Rounds to two decimals using the default locale, so 3.14159f gives "3.14", while a locale
	 * with a comma separator gives "3,14".
	 */
	public static String formatFloat(float number)
	{
		Formatter formatter = new Formatter();
		return formatter.format("%.2f", number).toString();
	}
	
}
