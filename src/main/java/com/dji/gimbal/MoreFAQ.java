/*
 * Builds the FAQ entry on the "more" screen and lets it slide a FAQ page into the home screen's
 * flipper and back out. The constructor stores the context, then init looks up the views and
 * styles the entry, and createListent wires the two click handlers. That order matters because the
 * handlers are attached to views that init sets. A tap on the entry adds the page to the flipper
 * and advances; the page's home button steps back and detaches the page again.
 */
package com.dji.gimbal;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;

import com.dji.gimbal.util.Tools;

public class MoreFAQ {

	
	public Context mContext;
	public RelativeLayout mFAQRelativeLayout;     
	protected ViewFlipper mHomeFlipper;  
	Button mFAQHomeButton;  
	View mFAQPage; 
	
	
	
	CmdMessenger mCmdMessenger;
	
	
	public MoreFAQ(Context context,CmdMessenger cmdMessenger) {
		mCmdMessenger = cmdMessenger;
		mContext = context;
		
		init();
		createListent();
	}
	/**
	 * 
	 * 加载界面并绑定控件
	 */
	public void init(){
		//加载faq界面
		View view = (View) AssistantProvider.getView(R.layout.activity_more);
		mFAQPage = (View) AssistantProvider.getView(R.layout.activity_more_faq);
		View mainView = (View) AssistantProvider.getView(R.layout.activity_home);
		mHomeFlipper= (ViewFlipper) mainView.findViewById(R.id.homeFlipper);
		
		//绑定控件
		mFAQRelativeLayout = (RelativeLayout) view.findViewById(R.id.faq_relativeLayout);//内包含布局，并设置动态颜色背景及按下背景
		ImageView mFAQImageView = (ImageView) view.findViewById(R.id.faq_ImageView);
		TextView mFAQTextView  = (TextView) view.findViewById(R.id.faq_icon_textview);	
		//设置动态背景及文字颜色背景
		Tools.changeBackground(mFAQRelativeLayout, mFAQImageView,Tools.ChangeBackgroundType.CENTER.toString(),mContext,mFAQTextView,null);
		mFAQHomeButton = (Button) mFAQPage.findViewById(R.id.faq_home_entry);
	}
	/**
	 * 设置点击监听
	 */
	public void createListent(){
		mFAQRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.rightToLeft(mFAQPage, mContext);
				// The page is appended as the flipper's last child, and showNext moves one child
				// forward to reach it.
				mHomeFlipper.addView(mFAQPage);
				mHomeFlipper.showNext(); 
				
			}
	});
		//返回键
mFAQHomeButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Tools.leftToRight(mFAQPage, mContext);
			
			// Stepping back first means the flipper no longer displays the page when it is
			// detached. Detaching lets the next tap add it again, since a view that still has a
			// parent cannot be added.
			mHomeFlipper.showPrevious(); 
			mHomeFlipper.removeView(mFAQPage);			
		}
		
			});		
	}



}
