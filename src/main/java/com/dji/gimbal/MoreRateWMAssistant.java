/*
 * Styles the rate entry on the "more" screen and handles taps on it. When Tools.QueryOpenNet
 * returns true, a tap opens the app_store_url resource in a viewing activity; otherwise it shows a
 * warning dialog with the not-connected message. The constructor stores the context, then calls
 * init and createListent in that order, since the listener is attached to the layout that init
 * looks up.
 */
package com.dji.gimbal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import assistant.core.CmdMessenger;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.util.Tools;

public class MoreRateWMAssistant {
	
	public Context mContext;
	public RelativeLayout mRateRelativeLayout;
	/**
	 * Both dialog fields are replaced on every tap that fails the check, and the listener does
	 * nothing on confirm.
	 */
	FollowIphoneDialog.ConfirmButtonListent mConfirmButtonListent;
	FollowIphoneDialog mMyDialog;
	
	CmdMessenger mCmdMessenger;
    
	public MoreRateWMAssistant(Context context,CmdMessenger cmdMessenger) {
		
		mCmdMessenger = cmdMessenger;
		mContext = context;
		
		init();
		createListent();
	}
	/**
	 *初始化UI布局、变量
	 */
	public void init(){
		//加载界面并绑定控件
		  View view = (View) AssistantProvider.getView(R.layout.activity_more);
		//绑定控件
		mRateRelativeLayout = (RelativeLayout) view.findViewById(R.id.rate_wm_relativeLayout);//内包含布局，并设置动态颜色背景及按下背景
			
		ImageView mRateWMAssistantImageView = (ImageView) view.findViewById(R.id.rate_wm_ImageView);
		TextView mRateWMAssistantTextView = (TextView) view.findViewById(R.id.rate_wm_icon_textview);
		
		//设置动态背景及文字颜色背景
		Tools.changeBackground(mRateRelativeLayout, mRateWMAssistantImageView,Tools.ChangeBackgroundType.START.toString(),mContext,mRateWMAssistantTextView,null);
	}
	/**
	 * 设置点击监听
	 */
	public void createListent(){
		mRateRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check runs on each tap, so a later tap can open the link after an earlier
				// one showed the warning.
				if (Tools.QueryOpenNet(mContext)) {
					String url=mContext.getResources().getString(R.string.app_store_url);
					// ACTION_VIEW with the parsed URL leaves the choice of handling app to the
					// system.
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				    mContext.startActivity(intent);	
				} else {
					mConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {						
						@Override
						public void onConfirmButtonListent(boolean isConfirm, String info) {
							
						}
					};
					mMyDialog = new FollowIphoneDialog(mContext, mConfirmButtonListent, mContext.getResources().getString(R.string.Warning), mContext.getResources().getString(R.string.The_network_is_not_connected), null, mContext.getResources().getString(R.string.OK), null);
					
				}

			}
	});
		
	}

}
