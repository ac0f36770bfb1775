/*
 * Drives a single Android Dialog through a Bluetooth device scan, connect and sign-in or sign-up
 * flow by swapping its content view among layouts that are inflated once. Device events come in
 * through mBluetoothListener, and each callback calls a switchTo method that sets mState and
 * replaces the dialog content. User taps go back out through the CmdMessenger as connect, sign-up,
 * sign-in, start-scan or disconnect commands. Initial, run by the constructor, must finish before
 * any switchTo method runs, because it creates the page views those methods reuse; destory
 * detaches those pages again.
 */
package com.dji.gimbal;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.UIMessenger;
import assistant.core.util.BluetoothDeviceState;
import assistant.core.util.DeviceType;

import com.android.dialog.FollowIphoneDialog;
import com.android.skypedialibrary.RoundCornerListAdapter;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.PreferenceSet;
import com.dji.gimbal.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BluetoothSignInDialog {
	protected static final String TAG = "BluetoothSignInDialog";

	public MyDialogList mAdapter;
	
	/**
	 * When false, switchToRetry does nothing, so the discovery-finished and discovery-failed
	 * callbacks leave the current page in place.
	 */
	boolean isOpenCanclePage = true;

	/**
	 * Messenger callbacks. Most of them move the dialog to another page; the import, export, lock
	 * and serial events further down are ignored.
	 */
	public UIMessenger.OnBluetoothListener mBluetoothListener = new UIMessenger.OnBluetoothListener() {
		// Always rebuilds the list adapter, but only leaves the current page while scanning (see
		// switchToDeviceList(infos)).
		public void OnDeviceFound(ArrayList<HashMap<String, Object>> infos) {
			switchToDeviceList(infos);
		}

		// Re-enables the list and its close button, which a row tap disables while a connection is
		// being made.
		public void OnStartDiscovery() {
		    mListCancel.setEnabled(true);
	            mDeviceList.setEnabled(true);
		}


		// Both discovery-finished and discovery-failed show the retry page with its not-found
		// caption.
		public void OnDiscoveryFinished() {
			switchToRetry();
		}

		public void OnDiscoveryFailed() {
			switchToRetry();
		}
		
		// Skips sign-in and goes straight to the welcome page with the reported name.
		public void OnFoundLatestDevice(String name) {
			Log.i(TAG, "OnFoundLatestDevice, username = " + name);
			switchToWelcome(name);
		}

		// Shows the retry page with the connect-failed caption, then marks the tapped row. For
		// example, "RoninM:A( Connecting )" becomes "RoninM:A( Failed )". If no row was ever
		// tapped, both row fields are null and the early return also skips re-enabling the list.
		public void OnConnectDeviceException() {
			Log.e(TAG, "OnConnectDeviceException");
			switchToConnectionFailed();
			mLoopScanIcon.setVisibility(View.GONE);
			 if (mSelectItemText == null || mSelectDevName == null) {
			      return;
			  }
			  String strFailed = mContext.getResources().getString(R.string.Failed);
			  mSelectItemText.setText(mSelectDevName + "( " + strFailed + " )");
			  mListCancel.setEnabled(true);
			  mDeviceList.setEnabled(true);
		}

		// NewDevice opens the sign-up form, Recorded and UsedByAnother open sign-in for that name,
		// and Other and Latest show retry. Any other state leaves the page unchanged.
		public void OnConnectedDevice(BluetoothDeviceState state, String name) {
			Log.i(TAG, "select device state :" + state.toString());
			switch (state) {
			case NewDevice:
				switchToNewDeviceTip();
				break;
			case Recorded:
			case UsedByAnother:
				switchToSignIn(name);
				break;
			case Other:
			case Latest:
				switchToRetry();
				break;
			}
		}

		public void OnSignInSucceeded(String name) {
			Log.i(TAG, "OnSignInSucceeded, username = " + name);
			switchToWelcome(name);
		}

		// Stays on the sign-in page. The Password reason gets its own message and every other
		// reason gets the generic one.
		public void OnSignInFailed(UIMessenger.SignInFailed reason) {
			Log.e(TAG, "登陆DJI主控失败!!");
			if (reason == UIMessenger.SignInFailed.Password) {
				// 显示错误原因
				mSignInError.setText(mContext.getText(R.string.id_bluetooth_password_error_tip));
			} else {
				mSignInError.setText(mContext.getText(R.string.id_bluetooth_signin_error_tip));
			}
			mSignInError.setVisibility(View.VISIBLE);
		}

		public void OnModifyAccountSucceeded(String name) {
			switchToWelcome(name);
		}

		public void OnModifyAccountFailed() {
		}

		public void OnDeviceLocked() {
		}

		public void OnDeviceUnlocked() {
		}

		public void OnSNSucceeded() {
		}

		public void OnSNFailed() {
		}

		public void OnDeviceInterrupt() {
		}
		public void OnSendBegin() {
		}
		public void OnSendEnd() {
		}


		public void OnImportInterrupt() {
		}
		public void OnImportProgress(int progress, int total) {
		}
		public void OnImportSucceeded() {
		}

		public void OnExportInterrupt() {
		}
		public void OnExportProgress(int progress, int total) {
		}
		public void OnExportSucceeded() {
		}
	};

	/**
	 * Set in the constructor; every outbound Bluetooth command in this class goes through it.
	 */
	protected CmdMessenger mMessenger;

	protected Dialog mDialog;

	/**
	 * Starts as Scanning so the first device results passed to switchToDeviceList(infos) actually
	 * show the list.
	 */
	protected WindowState mState = WindowState.Scanning;

	protected View mList;
	protected ImageView mNewDeviceLight;
	protected AnimationDrawable mNewDeviceLightAnim;
	protected ProgressBar mScanningProgress;
	protected Animation mProgressAnim;
	protected Button mButtonSignupBack;
	protected Button mButtonSignupGo;

	protected EditText mTextPassword;
	protected EditText mTextUserName;
	protected Button mButtonNewDeviceGo;
	/**
	 * Static, so Initial of the most recently built instance sets the shared retry-cancel button
	 * for all instances.
	 */
	protected static Button mButtonNewDeviceBack;
	protected static Button mCancelRetry;
	protected TextView mWelcomeName;
	protected Button mButtonRetry;
	protected Button mWelcomeOK;
	protected Button mListCancel;
	protected ImageView mListCancelImage;
	protected Button mSignInBack;
	protected Button mSignInGo;
	protected TextView mSignInError;
	protected TextView mSignInName;
	protected EditText mSignInPassword;
	protected View mNewDevice;
	protected TextView mSelectItemText;
 	/**
 	 * Caption of the tapped row before the "( Connecting )" suffix was added, kept so the failure
 	 * handler can rebuild the text with "( Failed )".
 	 */
 	protected  String mSelectDevName;
 	protected FollowIphoneDialog mMyDialog;
 	FollowIphoneDialog.ConfirmButtonListent mConfirmButtonListent;
 	protected ProgressBar mLoopScanIcon;

	protected ListView mDeviceList;

	protected View mSignup;

	protected View mTips;
	/**
	 * Holds the IS_NO_LONGER_REMIND flag, which mCloseClicker reads and the two tips buttons
	 * write.
	 */
	private SharedPreferences mSharedPreferences;
	protected Button mTipsConfim;
	protected Button mTipsCancel;

	protected View mSignIn;

	protected View mScanning;

	protected View mWelcome;

	protected View mRetry;

	protected static enum WindowState {
		Scanning, Retry, LEDList, LEDAnimation, SignIn, SignUp, Welcome
	}

	protected Context mContext;

	/**
	 * Rows come from getDeviceData as HashMaps, so any other item is ignored. The tapped row hides
	 * its icons and gets a connecting suffix, and a connect is sent for its address. The list and
	 * close button stay disabled until a callback or switchToDeviceList re-enables them, so a
	 * second row cannot start another connect meanwhile.
	 */
	protected AdapterView.OnItemClickListener mItemClicker = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof HashMap))
				return;

			HashMap<String, Object> map = (HashMap<String, Object>) item;
			String addr = (String) map.get("address");

			mLoopScanIcon.setVisibility(View.GONE);
			view.findViewById(R.id.bluetooth_listitem_arrow).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.bluetooth_listitem_signal).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.bluetooth_listitem_locker).setVisibility(View.INVISIBLE);
			mSelectItemText = (TextView) view.findViewById(R.id.bluetooth_listitem_caption);
			String strConnecting = mContext.getResources().getString(R.string.Connecting);
	            mSelectDevName = mSelectItemText.getText().toString();
	            mSelectItemText.setText(mSelectDevName+ "( " + strConnecting + " )");
			mMessenger.connectDevice(addr);
			mListCancel.setEnabled(false);
	                mDeviceList.setEnabled(false);

		}
	};


	/**
	 * Bound to the close image; it dismisses at once and never shows the tips page.
	 */
	protected View.OnClickListener mListCancelClicker = new View.OnClickListener() {
		public void onClick(View v) {
			hideDialog();

		}
	};

	/**
	 * Bound to the close button. While the flag is true, which is also the default when it was
	 * never stored, the tips page replaces the list instead of closing. That page does not change
	 * mState.
	 */
	protected View.OnClickListener mCloseClicker = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSharedPreferences.getBoolean(PreferenceSet.IS_NO_LONGER_REMIND, true)) { // 再次提醒
				mDialog.setContentView(mTips);
				mDialog.show();
			} else
				hideDialog();
		}
	};

	/**
	 * id is passed to Dialog(context, id) as its theme. The dialog is made non-cancelable until
	 * entryLEDManager. mContext must be set before Initial, because Initial loads the scanning
	 * animation with it.
	 */
	public BluetoothSignInDialog(Context context, int id) {
		mContext = context;
		mDialog = new Dialog(context, id);
		mDialog.setCancelable(false);
		this.mMessenger = CoreDispatcher.createMessenger(context);

		Initial();
	}

	/**
	 * Only centres the window and writes back its existing attributes; no width or height is
	 * changed. Each switchTo method calls it after setContentView.
	 */
	public void setDialogWidthHeight() {
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(p);
	}

	/**
	 * Inflates every page once and keeps the views, so switching pages reuses the same widgets and
	 * whatever text they last held. Sign-up and welcome widgets are looked up later, in their
	 * switchTo methods.
	 */
	public void Initial() { 
		// 第一个对话框初始化
		mList = (View) AssistantProvider.getView(R.layout.bluetooth_list_dialog);
		mDeviceList = (ListView) mList.findViewById(R.id.bluetooth_list);
		mListCancel = (Button) mList.findViewById(R.id.bluetooth_list_dialog_close);
		mListCancelImage = (ImageView) mList.findViewById(R.id.bluetooth_list_dialog_image_close);
		mTips = (View) AssistantProvider.getView(R.layout.bluetooth_tips_dialog);
		mLoopScanIcon = (ProgressBar)mList.findViewById(R.id.bluetooth_keep_scanning);

		// 正在扫描对话框初始化
		mScanning = (View) AssistantProvider.getView(R.layout.bluetooth_scanning);
		mScanningProgress = (ProgressBar) mScanning.findViewById(R.id.bluetooth_scanning);
		mProgressAnim = AnimationUtils.loadAnimation(mContext, R.anim.progressbar_bluetooth_scanning);
		// 扫描失败对话框初始化
		mRetry = (View) AssistantProvider.getView(R.layout.bluetooth_scanning_failed);
		mButtonRetry = (Button) mRetry.findViewById(R.id.ScanFailed_Retry);
		mButtonRetry.setOnClickListener(mRetryClicker);
		mCancelRetry = (Button) mRetry.findViewById(R.id.ScanFailed_Cancel);
		mCancelRetry.setOnClickListener(mCancelClicker);

		// 初始化“尝试连接”对话框
		mNewDevice = (View) AssistantProvider.getView(R.layout.bluetooth_newly);

		// 初始化注册对话框
		mSignup = (View) AssistantProvider.getView(R.layout.bluetooth_signup);
		
		// 初始化完成对话框
		mWelcome = (View) AssistantProvider.getView(R.layout.bluetooth_loggedin);

		mSignIn = (View) AssistantProvider.getView(R.layout.bluetooth_signin);
		mSignInError = (TextView) mSignIn.findViewById(R.id.bluetooth_signin_error_tip);
		mSignInName = (TextView) mSignIn.findViewById(R.id.bluetooth_signin_name);
		mSignInPassword = (EditText) mSignIn.findViewById(R.id.bluetooth_signin_password);
		mSignInBack = (Button) mSignIn.findViewById(R.id.bluetooth_signin_back);
		mSignInGo = (Button) mSignIn.findViewById(R.id.bluetooth_signin_go);
		mSignInBack.setOnClickListener(mSwitch2DevListClicker);
		mSignInGo.setOnClickListener(mSignInGoClicker);
		// 再次提醒
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(HomeActivity.getInstance());
		// Confirm stores false, so later closes dismiss directly; cancel stores true, so the tips
		// page appears again. Both buttons then dismiss the dialog.
		mTipsConfim = (Button) mTips.findViewById(R.id.tips_Retry);
		mTipsConfim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(PreferenceSet.IS_NO_LONGER_REMIND, false);
				editor.commit();
				mDialog.dismiss();
			}
		});
		mTipsCancel = (Button) mTips.findViewById(R.id.tips_Cancel);
		mTipsCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(PreferenceSet.IS_NO_LONGER_REMIND, true);
				editor.commit();
				mDialog.dismiss();
			}
		});
	}

	protected void hideDialog() {
		mDialog.dismiss();
	}

	/**
	 * Shows the scanning page first so that, with mState back at Scanning, the next OnDeviceFound
	 * moves to the list.
	 */
	protected View.OnClickListener mRetryClicker = new View.OnClickListener() {
		public void onClick(View v) {
			switchToScanning();
			mMessenger.sendMessage(CarrierID.StartBL);
		}
	};

	protected View.OnClickListener mCancelClicker = new View.OnClickListener() {
		public void onClick(View v) {
			hideDialog();
		}
	};

	/**
	 * Goes straight to sign-up; the mNewDevice layout is not shown on this path.
	 */
	private void switchToNewDeviceTip() {
		switchToSignup();
	}
	

	/**
	 * Clears the password and hides the error so a previous failure does not linger. The dialog is
	 * shown if hidden, since this page can be reached from a callback while the dialog is
	 * dismissed.
	 */
	public void switchToSignIn(String name) {
		mState = WindowState.SignIn;
		mDialog.setContentView(mSignIn);
		mSignInName.setText(name);
		mSignInPassword.getText().clear();
		mSignInError.setVisibility(View.GONE);
		setDialogWidthHeight();
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	/**
	 * Reuses the retry layout with a different caption and does not check isOpenCanclePage;
	 * switchToRetry puts the caption back. The dialog is not shown here if it is hidden.
	 */
	public void switchToConnectionFailed(){
		mState = WindowState.Retry;
		mDialog.setContentView(mRetry);
		setDialogWidthHeight();
		TextView win_caption = (TextView) mRetry.findViewById(R.id.ScanFailed_Caption);
		 win_caption.setText(R.string.id_bluetooth_connect_failed);
	}

	/**
	 * Copies the keys the adapter needs into fresh maps. Registered devices get a model prefix:
	 * type RoninM, state Recorded, name "A" gives "RoninM:A", while a NewDevice keeps "A". Each
	 * input map needs a non-null "state" value, since equals is called on it.
	 */
	private List<Map<String, Object>> getDeviceData(ArrayList<HashMap<String, Object>> devs) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (HashMap<String, Object> map : devs) {
			Map<String, Object> m = new HashMap<String, Object>();
			String typeString = (String) map.get("TypeString");
			String logging_name = (String) map.get("loggin_name");
			String state = (String) map.get("state");
			m.put("TypeString", typeString);
			// 已登记的设备按型号加前缀
			if (!map.get("state").equals(BluetoothDeviceState.NewDevice.toString()) && map.get("type").equals(DeviceType.Gimbal.value())) {
				m.put("loggin_name", "Ronin16:" + logging_name);
			} else if (!map.get("state").equals(BluetoothDeviceState.NewDevice.toString()) && map.get("type").equals(DeviceType.RoninM.value())) {
				m.put("loggin_name", "RoninM:" + logging_name);
			} else if (!map.get("state").equals(BluetoothDeviceState.NewDevice.toString()) && map.get("type").equals(DeviceType.RoninMX.value())) {
				m.put("loggin_name", "RoninMX:" + logging_name);
			} else
				m.put("loggin_name", logging_name);
			 
			 Log.i("bluetooth", "type "+ map.get("type"));
			 Log.i("bluetooth", "name "+ logging_name);
			 Log.i("bluetooth", "state "+ map.get("state"));
			m.put("password", map.get("password"));
			m.put("address", map.get("address"));
			m.put("state", state);
			list.add(m);
		}
		return list;
	}

	protected View.OnClickListener mNewDeviceGoClicker = new View.OnClickListener() {
		public void onClick(View v) {
			switchToSignup();
		}
	};

	protected View.OnClickListener mNewDeviceBackClicker = new View.OnClickListener() {
		public void onClick(View v) {
			switchToDeviceList();
		}
	};

	/**
	 * An empty name or password opens a warning dialog and returns without sending anything; the
	 * warning's confirm callback does nothing.
	 */
	protected View.OnClickListener mSignupGoClicker = new View.OnClickListener() {
		public void onClick(View v) {
			
			String username = mTextUserName.getText().toString();
			String password = mTextPassword.getText().toString();
			 mConfirmButtonListent =new FollowIphoneDialog.ConfirmButtonListent(){
					@Override
					public void onConfirmButtonListent(boolean isConfirm,
							String content) {
					}
				};
			if(username == null || username.equals("")){
				mMyDialog =  new FollowIphoneDialog(mContext,
						mConfirmButtonListent, mContext.getResources().getString(
								R.string.Warning), mContext.getResources().getString(
								R.string.The_devicename_is_required), null,
								mContext.getResources().getString(R.string.OK),
								null);
				return;
			}
			if(password == null || password.equals("")){
				mMyDialog =  new FollowIphoneDialog(mContext,
						mConfirmButtonListent, mContext.getResources().getString(
								R.string.Warning), mContext.getResources().getString(
								R.string.The_password_is_required), null,
								mContext.getResources().getString(R.string.OK),
								null);
				return;
			}
			mMessenger.signUpDevice(username, password);
			Tools.CloseMethod(mContext, mTextUserName);
		}
	};

	/**
	 * Back from sign-in or sign-up. It hides the keyboard, sends a disconnect to drop the link
	 * made by the row tap, and returns to the list, which also re-enables it.
	 */
	protected View.OnClickListener mSwitch2DevListClicker = new View.OnClickListener() {
		public void onClick(View v) {
			Tools.CloseMethod(mContext, mSignInPassword);
			mMessenger.sendMessage(CarrierID.BLTdisconnect);
			switchToDeviceList();
		}
	};

	/**
	 * Entry point: sets the scanning content first, then shows the dialog.
	 */
	public void showScanning() {
		switchToScanning();
		mDialog.show();
	}

	/**
	 * Turns the HomeActivity error messages and reconnect dialog back on before closing.
	 */
	protected View.OnClickListener mWelcomeOKClicker = new View.OnClickListener() {
		public void onClick(View v) {
			HomeActivity.getInstance().setEnableErrorMessage(true);
			HomeActivity.getInstance().setReconnectDialog(true);
			hideDialog();
		}
	};

	/**
	 * The keyboard closes first. A password shorter than six characters returns silently: "12345"
	 * is dropped and "123456" is sent. The error line is hidden until the result callback arrives.
	 */
	protected View.OnClickListener mSignInGoClicker = new View.OnClickListener() {
		public void onClick(View v) {
			Tools.CloseMethod(mContext, mSignInPassword);
			String name = mSignInName.getText().toString();
			String password = mSignInPassword.getText().toString();
			if ("".equalsIgnoreCase(password) || (password != null && password.length() < 6)) {
				return;
			}
			mSignInError.setVisibility(View.INVISIBLE);
			mMessenger.signInDevice(name, password);
		}
	};

	/**
	 * Always replaces the adapter, but changes the page only while scanning, so results arriving
	 * during sign-in or retry do not pull the user away.
	 */
	public void switchToDeviceList(ArrayList<HashMap<String, Object>> infos) {
		mAdapter = new MyDialogList(mContext, getDeviceData(infos), R.layout.bluetooth_list_item, new String[] { "loggin_name" }, new int[] { R.id.bluetooth_listitem_caption });
		mDeviceList.setAdapter(mAdapter);

		if (mState == WindowState.Scanning)
			switchToDeviceList();
	}

	/**
	 * Rebinds the close and row listeners on every call and re-enables what a row tap disabled.
	 */
	public void switchToDeviceList() {
		mState = WindowState.LEDList;
		mDialog.setContentView(mList);
		setDialogWidthHeight();
		mListCancel.setOnClickListener(mCloseClicker);
		mListCancelImage.setOnClickListener(mListCancelClicker);
		mDeviceList.setOnItemClickListener(mItemClicker);
		mListCancel.setEnabled(true);
	    mDeviceList.setEnabled(true);
	}

	/**
	 * Attaches the progress animation but does not show the dialog; showScanning does that.
	 */
	protected void switchToScanning() {
		mState = WindowState.Scanning;
		mDialog.setContentView(mScanning);
		setDialogWidthHeight();
		mScanningProgress.setAnimation(mProgressAnim);
	}

	/**
	 * Gated by isOpenCanclePage.
	 */
	public void switchToRetry() {
		if(isOpenCanclePage) {
			mState = WindowState.Retry;
			mDialog.setContentView(mRetry);
			setDialogWidthHeight();
			// The caption a failed connect set is put back.
			((TextView) mRetry.findViewById(R.id.ScanFailed_Caption)).setText(R.string.ID_BluetoothNotFoundDevice);
		}
	}

	/**
	 * Looks up and rebinds the sign-up widgets on every call and clears both fields. Back uses the
	 * same disconnect-and-return listener as sign-in.
	 */
	public void switchToSignup() {
		mState = WindowState.SignUp;
		mDialog.setContentView(mSignup);
		setDialogWidthHeight();
		mButtonSignupGo = (Button) mSignup.findViewById(R.id.bluetooth_signup_go);
		mButtonSignupGo.setOnClickListener(mSignupGoClicker);
		mTextUserName = (EditText) mSignup.findViewById(R.id.bluetooth_signup_usrname);
		mTextPassword = (EditText) mSignup.findViewById(R.id.bluetooth_signup_password);
		mButtonSignupBack = (Button) mSignup.findViewById(R.id.bluetooth_signup_back);
		mButtonSignupBack.setOnClickListener(mSwitch2DevListClicker);
		mTextUserName.getText().clear();
		mTextPassword.getText().clear();
		Tools.editTextInoutLimitLine(mTextUserName,1); 
		Tools.EditTextInputLimit(mTextUserName, true, true);
		
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * Looks up the welcome widgets on each call and binds OK to mWelcomeOKClicker, which closes
	 * the dialog.
	 */
	public void switchToWelcome(String name) {
		mState = WindowState.Welcome;
		mDialog.setContentView(mWelcome);
		setDialogWidthHeight();
		mWelcomeName = (TextView) mWelcome.findViewById(R.id.bluetooth_welcome_name);
		mWelcomeOK = (Button) mWelcome.findViewById(R.id.bluetooth_welcome_ok);
		mWelcomeOK.setOnClickListener(mWelcomeOKClicker);
		mWelcomeName.setText(name);
	}

	/**
	 * Detaches each inflated page through HomeActivity.detach; call it when the dialog is finished
	 * with.
	 */
	public void destory() {
		HomeActivity.detach(mWelcome);
		HomeActivity.detach(mList);
		HomeActivity.detach(mRetry);
		HomeActivity.detach(mScanning);
		HomeActivity.detach(mSignIn);
		HomeActivity.detach(mSignup);
		HomeActivity.detach(mNewDevice);
		HomeActivity.detach(mTips);
	};

	/**
	 * Hides the sign-in back button and lets the back key cancel the dialog; leaveLEDManager
	 * reverses both.
	 */
	public void entryLEDManager() {
		mSignInBack.setVisibility(View.INVISIBLE);
		mDialog.setCancelable(true);
	}

	public void leaveLEDManager() {
		mSignInBack.setVisibility(View.VISIBLE);
		mDialog.setCancelable(false);
	}

	/**
	 * List adapter that binds "loggin_name" to the row caption and then, per row, adjusts the lock
	 * icon and text colour from the row's state.
	 */
	public class MyDialogList extends RoundCornerListAdapter {
		public MyDialogList(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Object item = getItem(position);
			if (!(item instanceof HashMap))
				return view;
			HashMap<String, Object> map = (HashMap<String, Object>) item;
			String state = (String) map.get("state");
			ImageView locker = (ImageView) view.findViewById(R.id.bluetooth_listitem_locker);
			TextView devName = (TextView) view.findViewById(R.id.bluetooth_listitem_caption);
			String logging_name = "";
			// valueOf throws IllegalArgumentException if the stored state is not a
			// BluetoothDeviceState name. Registered rows show the lock and black text, while
			// NewDevice rows hide the lock.
			switch (BluetoothDeviceState.valueOf(state)) {
			case NewDevice:
				logging_name  = (String) map.get("loggin_name");
				locker.setVisibility(View.GONE);
				break;
			default:
				logging_name  = (String) map.get("loggin_name");
				locker.setVisibility(View.VISIBLE);
				devName.setTextColor(mContext.getResources().getColor(R.color.black));
				break;
			}
			// Shows the arrow and signal again, undoing what a row tap hid when the row is
			// rebound.
			view.findViewById(R.id.bluetooth_listitem_arrow).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bluetooth_listitem_signal).setVisibility(View.VISIBLE);
			devName.setText(logging_name);
			return view;
		}

		
	}
}
