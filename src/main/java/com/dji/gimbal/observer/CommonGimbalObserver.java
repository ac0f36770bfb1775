/*
 * Drives the error indicators shown when no intelligent battery is detected. init must run first:
 * it looks up the shared home, root, more and error-page views, wires the top-bar icon to
 * showErrorMessage, and lets the more-menu error row push the error page onto the inherited
 * mHomeFlipper. Each broadcast then goes through onReceive, which reads the battery flag, picks an
 * error id, and updates the icons, the texts and the flickering top-bar icon. mErrorTitle and
 * mErrorMessage carry the last error text from onReceive to showErrorMessage.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import assistant.core.util.DeviceType;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.Tools;

/*
 *  关于错误信息界面的Observer
 *  检测是否为大疆智能电池, 解码之后显示相应错误信息
 */
public class CommonGimbalObserver extends GimbalObserver {
	private static final String TAG = "CommonGimbalObserver";
	/**
	 * Command name looked up in CmdTable; its index, as a string, is the extra key that carries
	 * the battery flag.
	 */
	public final static String CMD_IS_DJI_BATTERY = "is_intelligent_battery_0";
	protected TextView mErrorItemTitle;		//主菜单多个错误信息选项中的具体错误标题
	protected ImageView mTopbarErrorIcon;	//Top弹出框中的错误选项提示
	protected ImageView mTabbarErrorIcon;	//底导航中的错误选项提示
	protected RelativeLayout mMoreError; 	//底导航中的主菜单多个错误信息选项中的具体错误信息
	protected Button mErrorBack;			//错误界面中的向上导航的按钮
	protected TextView mErrorPageTitle;		//异常界面中的标题
	protected TextView mErrorPageContent;	//异常界面中的内容

	/**
	 * Error ids assigned by onReceive; the -1 it uses besides these means the broadcast held no
	 * battery flag, and nothing is changed.
	 */
	private final int Error_NoError = 0;				//无错误
	private final int Error_Not_Dji_Battery = 1;		//没有发现大疆智能电池

	private Animation animation = null;

	protected Integer mErrorId = 0;		//当前错误Id
	protected String mErrorTitle;		//当前错误标题
	protected String mErrorMessage;		//当前错误的具体信息
	private FollowIphoneDialog mErrorDialog = null;
	private FollowIphoneDialog.ConfirmButtonListent mConfirmButtonListent = null;
	/**
	 * Static, so the flicker is attached at most once per process, on the first error any instance
	 * sees.
	 */
	private static boolean setAnimationFlag = false;

	private DeviceType mDeviceType = DeviceType.OTHER;
	private Context mContext;
	public CommonGimbalObserver(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void init() {
		super.init();

		//Top导航界面的错误信息
		final View home = (View) AssistantProvider.getView(R.layout.activity_home);
		mTopbarErrorIcon = (ImageView) home.findViewById(R.id.topbar_error_icon);
		mTopbarErrorIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showErrorMessage();
			}
		});

		//底导航中的错误选项提示
		final View root = (View) AssistantProvider.getView(R.layout.activity_root);
		mTabbarErrorIcon = (ImageView) root.findViewById(R.id.tabbar_error_icon);

		final View more = (View) AssistantProvider.getView(R.layout.activity_more);
		final View errorPage = (View) AssistantProvider.getView(R.layout.activity_more_error);

		mMoreError = (RelativeLayout) more.findViewById(R.id.error_relativeLayout);
		ImageView mErrorImageView = (ImageView) more.findViewById(R.id.error_ImageView);
		TextView mTextError = (TextView) more.findViewById(R.id.error_text);


		mMoreError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A second tap while the page still slides in finds it added already; adding it
				// again would throw.
				if (errorPage.getParent() != null) {
					return;
				}
				mHomeFlipper.addView(errorPage);
				mHomeFlipper.showNext();
			}
		});

		mErrorBack = (Button) errorPage.findViewById(R.id.error_home_entry);
		mErrorBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flipper steps back first, so the previous page is on screen before the error
				// page is detached.
				mHomeFlipper.showPrevious();
				mHomeFlipper.removeView(errorPage);
			}
		});

		mErrorPageTitle = (TextView) errorPage.findViewById(R.id.error_title);
		mErrorItemTitle = (TextView) more.findViewById(R.id.more_error_item_caption);
		mErrorPageContent = (TextView) errorPage.findViewById(R.id.error_content);

		Tools.changeBackground(mMoreError, mErrorImageView, Tools.ChangeBackgroundType.ONE.toString(),
				mContext , mTextError, mErrorItemTitle);
	}

	/**
	 * 闪烁动画效果
	 * @param image
	 */
	private void setFlickerAnimation(ImageView image) {
		// Built once and reused: a 500 ms linear fade from opaque to transparent that reverses
		// forever, so the icon blinks with a one-second period.
		if (animation == null) {
			animation = new AlphaAnimation(1.0f, 0.0f); // 透明度渐变
			animation.setDuration(500);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
		}
		image.setAnimation(animation);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//是否为大疆智能电池
		int index = CmdTable.getIndexByCommandName(CMD_IS_DJI_BATTERY);
		// Stays -1 unless the table knows the command and the broadcast carries it. A value of 1
		// gives Error_NoError; any other value gives Error_Not_Dji_Battery. For example, a flag of
		// 0 yields errorId 1.
		int errorId = -1;
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				if (value == 1) {//发现大疆智能电池
					errorId = Error_NoError;
				} else { //没有发现大疆智能电池
					errorId = Error_Not_Dji_Battery;
				}
			}
		}
		//否则这个界面不可用
		if (errorId == -1) {
			return;
		}

		//设置错误标题和内容
		if (errorId == Error_Not_Dji_Battery) {
			//没有发现大疆智能电池
			mErrorTitle = context.getResources().getString(R.string.ErrorID_Not_Dji_Battery);
			mErrorMessage = context.getResources().getString(R.string.ErrorID_Not_Dji_Battery_Detail);
		}

		// This check covers only the two icons; the row and page texts below update either way.
		if (HomeActivity.getInstance().isEnableErrorMessage()){
			mTabbarErrorIcon.setVisibility(errorId == Error_NoError ? View.INVISIBLE : View.VISIBLE);
			mTopbarErrorIcon.setVisibility(errorId == Error_NoError ? View.INVISIBLE : View.VISIBLE);
		}
		mErrorItemTitle.setText(mErrorTitle);
		mErrorPageTitle.setText(mErrorTitle);
		mErrorPageContent.setText(mErrorMessage);
		//显示底导航中的错误信息主页面
		mMoreError.setVisibility(errorId == Error_NoError ? View.GONE : View.VISIBLE);

		mErrorId = errorId ;

		// With no error the method stops before the flicker step and leaves whatever animation the
		// icon already has.
		if (mErrorId == Error_NoError){
			return;
		}

		//先闪动信息
		if(!setAnimationFlag) {
			setFlickerAnimation(mTopbarErrorIcon);
			setAnimationFlag = true;
		}
	}


	/**
	 * 点击错误标志后创建错误信息弹出框
	 */
	protected void showErrorMessage() {
		// Builds a dialog from the last stored title and message with an OK button; the confirm
		// listener ignores the result.
		mConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {
			@Override
			public void onConfirmButtonListent(boolean isConfirm, String text) {

			}
		};
		mErrorDialog = new FollowIphoneDialog(HomeActivity.getInstance(), mConfirmButtonListent,
				mErrorTitle, mErrorMessage, null, mContext.getResources().getString(R.string.OK), null);

	}

	/**
	 * Only records a change of device type; the switch has no cases, so no view changes follow.
	 */
	public void onEventMainThread(DeviceType event){
		if (mDeviceType == event){
			return;
		}
		mDeviceType = event;
		switch (event){
			default:
				break;
		}
	}
}
