/*
 * Splash screen that starts the core service, plays the logo animations and then waits until the
 * cloud state and the layouts are ready before moving to the next screen. Once setupMessenger has
 * added mCloudListener, its callbacks store the credentials, choose mJumpIntent and set
 * mNetworkChecked. mPageJumper is first posted 3500 ms after onStart and posts itself again every
 * 100 ms until mNetworkChecked and AssistantProvider.mLayoutLoaded are both true. It then copies
 * the stored email and password into the account views that AssistantProvider holds, starts the
 * chosen activity and closes itself. If layouts are loaded but no cloud answer has come after 15
 * retries, it falls back to HomeActivity.
 */
package com.dji.gimbal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.UIMessenger;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.listener.CoreEventListener;

public class MainActivity extends Activity {
	protected static final String TAG = "MainActivity";
	/**
	 * Set in onCreate so the static setupMessenger can reach this activity's listener; it is null
	 * until the first onCreate.
	 */
	private static MainActivity mInstance;

	protected Intent mJumpIntent; // 首页跳转意图
	protected String mEmailAddress;
	protected String mPassword;
	/**
	 * Becomes true once a cloud callback or the mPageJumper fallback has chosen mJumpIntent;
	 * mPageJumper only jumps while it is true.
	 */
	protected boolean mNetworkChecked = false;
	protected CmdMessenger mCmdMessenger; // 用于请求服务

	// 云端状态接收监听器
	public UIMessenger.OnCloudListener mCloudListener = new UIMessenger.OnCloudListener() {

		@Override
		public void OnSigned(String email, String password) {
			Log.e(TAG, "OnSigned");
		}
		@Override
		public void OnLoggedIn(String emailAddress, String password) {
			// 登陆返回后准备跳转到'HomeActivity'
			Log.e(TAG, "OnLoggedIn mNetworkChecked = " + mNetworkChecked);
			// Only an answer arriving before any other decision sets the credentials and target;
			// after that OnLoggedIn is ignored, while the other callbacks below overwrite the
			// target unconditionally.
			if (mNetworkChecked == false) {
				mEmailAddress = emailAddress;
				mPassword = password;
				mNetworkChecked = true;
				mJumpIntent = new Intent(MainActivity.this, HomeActivity.class);
				// FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already at the top of the
				// task instead of stacking a second copy.
				mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		}

		@Override
		public void OnAlreadyExist() {
			Log.e(TAG, "OnAlreadyExist");
			// The email and password are left unchanged, so the jump shows whatever an earlier
			// callback stored.
			mNetworkChecked = true;
			// The server has answered, as for OnLogging, so LoginActivity is next.
			mJumpIntent = new Intent(MainActivity.this, LoginActivity.class);
			mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		@Override
		public void OnNetworkOff() {
			Log.e(TAG, "OnNetworkOff");
			// With the network off there is no cloud answer to wait for, so the jump goes straight
			// to HomeActivity.
			mNetworkChecked = true;
			mJumpIntent = new Intent(MainActivity.this, HomeActivity.class);
			mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		@Override
		public void OnLatestLoggedIn(String emailAddress, String password) {
			Log.e(TAG, "OnLatestLoggedIn");
			// Unlike OnLoggedIn, this always overwrites the credentials and target, even after an
			// earlier callback.
			mEmailAddress = emailAddress;
			mPassword = password;
			mNetworkChecked = true;
			mJumpIntent = new Intent(MainActivity.this, HomeActivity.class);
			mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		@Override
		public void OnDownloadDevices(String filePath) {
			Log.e(TAG, "OnDownloadDevices");
		}

		@Override
		public void OnLatestUser(String emailAddress) {
			Log.e(TAG, "OnLatestUser");
			mEmailAddress = emailAddress;
			// Only the email is known here, so the password view will be cleared to an empty
			// string.
			mPassword = "";
			mNetworkChecked = true;
			mJumpIntent = new Intent(MainActivity.this, HomeActivity.class);
			mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		@Override
		public void OnLogging() {
			// 登陆过程中的状态提示
			Log.e(TAG, "OnLogging");
			mNetworkChecked = true;
			mJumpIntent = new Intent(MainActivity.this, LoginActivity.class);
			mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		@Override
		public void OnLoggeInUserNameOrPasswrodError() {
			Log.e(TAG, "OnLoggeInUserNameOrPasswrodError");
		}

		@Override
		public void OnLoggeInAuthenticateFail() {
			Log.e(TAG, "OnLoggeInAuthenticateFail");
		}

		@Override
		public void OnLoggeInQuestTimeOut() {
			Log.e(TAG, "OnLoggeInQuestTimeOut");
		}

		@Override
		public void OnLoggeInParameternsufficiency() {
			Log.e(TAG, "OnLoggeInParameternsufficiency");
		}

		@Override
		public void OnLoggeInRepeatNonce() {
			Log.e(TAG, "OnLoggeInRepeatNonce");
		}

		@Override
		public void OnConfigList(Bundle args) {
			Log.e(TAG, "OnConfigList");
		}

	};

	/**
	 * Counts 100 ms retries of mPageJumper; with the 3500 ms first delay, 15 retries means the
	 * fallback can fire about 3500 + 15 × 100 = 5000 ms after onStart.
	 */
	private int mRunTimes = 0;
	protected Handler mHandler = new Handler();
	protected Runnable mPageJumper = new Runnable() {

		@Override
		public void run() {
			/*
			 * 页面跳转接收者(Runnable): 云端状态已确定且布局全部载入时跳转
			 */
			if (mRunTimes >= 15 && AssistantProvider.mLayoutLoaded && mNetworkChecked == false) // 等待超过15次后直接进入
			{
				mNetworkChecked = true;
				mJumpIntent = new Intent(MainActivity.this, HomeActivity.class);
				mJumpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			Log.e(TAG,"mPageJumper mNetworkChecked=" + mNetworkChecked);
			Log.e(TAG,"mPageJumper AssistantProvider.mLayoutLoaded=" + AssistantProvider.mLayoutLoaded);
			// Both flags must hold: the account views read below come from AssistantProvider and
			// are only touched once it reports its layouts loaded.
			if (mNetworkChecked && AssistantProvider.mLayoutLoaded) {
				Log.e(TAG,"mPageJumper mRunTimes=" + mRunTimes);
				mRunTimes = 0; // 等待次数计数重置
				View more = (View) AssistantProvider.getView(R.layout.activity_more);
				View acounts = (View) AssistantProvider.getView(R.layout.activity_more_accounts);
				TextView tv_email = (TextView) more.findViewById(R.id.accounts_email);
				EditText editext_email = (EditText) acounts.findViewById(R.id.accounts_email_edit);
				EditText editext_password = (EditText) acounts.findViewById(R.id.accounts_password_edit);
				// The stored credentials go into the account views so the screens after the jump
				// show the current account.
				tv_email.setText(mEmailAddress);
				editext_email.setText(mEmailAddress);
				editext_password.setText(mPassword);
				startActivity(mJumpIntent); // 跳转
				mHandler.removeCallbacks(mPageJumper, null); // 结束自我，
															// 避免循环等待！
				onBackPressed(); // 利用按返回键关闭
			} else {
				// Not ready yet: count the retry and check again in 100 ms.
				mRunTimes++;
				Log.e(TAG,"mPageJumper postDelayed");
				mHandler.postDelayed(mPageJumper, 100); // 延时后再判断
			}
		}
	};

	/**
	 * Posted 2000 ms after onStart to reveal the two splash images after the logo; fill-after
	 * keeps each at its final animation frame.
	 */
	protected Runnable mAnimPlayer = new Runnable() {

		@Override
		public void run() {
			Animation anim_wkm = AnimationUtils.loadAnimation(MainActivity.this, R.anim.splash_wkm);
			Animation anim_ass = AnimationUtils.loadAnimation(MainActivity.this, R.anim.splash_assistant);
			anim_wkm.setFillAfter(true);
			anim_ass.setFillAfter(true);
			ImageView iv_wkm = (ImageView) findViewById(R.id.image_wkm);
			iv_wkm.setVisibility(View.VISIBLE);
			iv_wkm.startAnimation(anim_wkm);
			ImageView iv_ass = (ImageView) findViewById(R.id.image_assistant);
			iv_ass.setVisibility(View.VISIBLE);
			iv_ass.startAnimation(anim_ass);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the screen on while the splash is showing.
		int newUiOptions = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(newUiOptions, newUiOptions);

		// The service is named by action and limited to this package with setPackage, because
		// Android needs an explicit target for service intents.
		Intent intent_service = new Intent("assistant.core.service").setPackage(getPackageName());
		startService(intent_service);
		mInstance = this;

		Log.i(TAG, "+++++++++++ MainActivity +++++++++++");
		CoreEventListener.register(this.getApplicationContext()); // 注册核心事件监听

		mCmdMessenger = CoreDispatcher.createMessenger(this);
		// Restarts the retry count for this instance so the 15-retry fallback is measured from the
		// start.
		mRunTimes = 0;
	}

	public static MainActivity getIntance() {
		return mInstance;
	}

	/**
	 * Adds this activity's cloud listener to the given messenger; it does nothing before the first
	 * onCreate has set mInstance.
	 */
	public static void setupMessenger(UIMessenger messenger)
	{
		if(getIntance() == null)
			return;
		messenger.addOnCloudListener(getIntance().mCloudListener);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Animation anim_logo = AnimationUtils.loadAnimation(this, R.anim.splash_logo);
		anim_logo.setFillAfter(true);
		ImageView logo = (ImageView) findViewById(R.id.image_logo);
		logo.setAnimation(anim_logo);
		// onStart runs on every return to the foreground, so both runnables are posted again each
		// time.
		mHandler.postDelayed(mAnimPlayer, 2000);
		mHandler.postDelayed(mPageJumper, 3500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled: it cancels the pending jump and
		// stops the core service before closing. mPageJumper closes through onBackPressed instead,
		// so a normal jump leaves the service running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mHandler.removeCallbacks(mPageJumper);
			Intent intent_service = new Intent("assistant.core.service").setPackage(getPackageName());
			stopService(intent_service);
			Log.d(TAG, "执行: 停止'assistant.core.service'");
			super.onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
