/*
 * Registration screen: the finish button validates the email and password, then RegisteCloudAsync
 * sends the register request through mCmdMessenger while a progress dialog is shown. Results
 * arrive through mCloudListener, which the static setupMessenger adds to a messenger using the
 * instance saved in onCreate. Each error callback dismisses the progress dialog and shows a
 * warning; OnAlreadyExist instead offers a forgot-password link. OnSigned copies the new
 * credentials into the account views that AssistantProvider holds and moves to HomeActivity, while
 * the home button returns to LoginActivity.
 */
package com.dji.gimbal.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.UIMessenger;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.util.CloudChecker;
import com.dji.gimbal.util.Tools;
import com.util.view.ClearableEditText;

/**
 * 注册活动, 用于创建并登陆账号
 *
 */
public class RegisterActivity extends Activity {
	/**
	 * Static reference set in onCreate and read by getIntance and setupMessenger.
	 */
	protected static RegisterActivity intance;
	protected CmdMessenger mCmdMessenger;
	public Context mContext;
	/**
	 * Created in onPreExecute and dismissed by onPostExecute or by an error callback; it is null
	 * until the first submit, which is why every dismissal checks for null first.
	 */
	ProgressDialog mDialog;
	protected FollowIphoneDialog mMyDialog;
	SharedPreferences mSharedPreferences;
	SharedPreferences mSPF;
	/**
	 * Listener for the plain warning dialogs built by showDialog; it is set to a no-op in onCreate
	 * and is replaced by another no-op in the no-network branch of OnAlreadyExist.
	 */
	FollowIphoneDialog.ConfirmButtonListent mConfirmButtonListent;
	/**
	 * Read from the input fields on the finish click and sent by RegisteCloudAsync off the UI
	 * thread.
	 */
	String mUserName;
	String mPassword;

	public Button mHomeButton;// 返回登录Button
	public Button mFinishButton;// 结束注册Button
	public ClearableEditText mEditTextEmail;// 邮箱输入框
	public ClearableEditText mEditTextPassword;// 密码输入框

	protected CloudChecker mChecker;

	// 云服务监听器
	public UIMessenger.OnCloudListener mCloudListener = new UIMessenger.OnCloudListener() {

		@Override
		public void OnLoggedIn(String emailAddress, String password) {
		}

		@Override
		public void OnAlreadyExist() {
			// The progress dialog may already have been dismissed by onPostExecute, or never
			// created, so both null and showing are checked.
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
			String PromptMassage = mContext.getResources().getString(R.string.The_email_is_used);
			String title = mContext.getResources().getString(R.string.Register_Failed);
			String Cancel = mContext.getResources().getString(R.string.Cancel);
			String Forgot = mContext.getResources().getString(R.string.Forgot_Password_register);
			// When the listener reports pressOK, it opens the forgot-password URL if a network is
			// available; otherwise it shows a network warning with a single OK button.
			FollowIphoneDialog.ConfirmButtonListent listene = new FollowIphoneDialog.ConfirmButtonListent() {
				@Override
				public void onConfirmButtonListent(boolean pressOK, String text) {
					if (pressOK) {
						if (Tools.QueryOpenNet(mContext)) {
							String url = mContext.getResources().getString(R.string.forgotPasswordURL);
							// The string action is the standard view action, so the system picks
							// an app that can open the URL.
							Intent Forget = new Intent("android.intent.action.VIEW", Uri.parse(url));
							mContext.startActivity(Forget);
						} else {
							mConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {
								@Override
								public void onConfirmButtonListent(boolean pressOK, String text) {
								};
							};
							mMyDialog = new FollowIphoneDialog(mContext, mConfirmButtonListent,
									mContext.getResources().getString(R.string.Warning),
									mContext.getResources().getString(R.string.The_network_is_not_connected), null,
									mContext.getResources().getString(R.string.OK), null);
						}
					}
				}
			};
			mMyDialog = new FollowIphoneDialog(RegisterActivity.this, listene, title,
					PromptMassage, Cancel, Forgot, null);
		}

		@Override
		public void OnNetworkOff() {

		}

		// Each login-error callback below follows the same pattern: dismiss the progress dialog if
		// it is showing, then show a warning with a single OK button through showDialog.
		@Override
		public void OnLoggeInUserNameOrPasswrodError() {
			// 用户名或密码错误异常返回
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
			showDialog(R.string.Warning,
					R.string.User_name_or_password_error);
		}

		@Override
		public void OnLoggeInAuthenticateFail() {
			// 认证失败异常返回
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
			showDialog(R.string.Warning,
					R.string.Authentication_failure);
		}

		@Override
		public void OnLoggeInQuestTimeOut() {
			// 请求超时异常返回
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
			showDialog(R.string.Warning,
					R.string.Request_timed_out);
		}

		@Override
		public void OnLoggeInParameternsufficiency() {
			// 参数不全或非法
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
			showDialog(R.string.Warning,
					R.string.Parameters_are_incomplete_or_illegal);
		}

		@Override
		public void OnLoggeInRepeatNonce() {
			// 重复 nonce
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
			showDialog(R.string.Warning,
					R.string.Duplicate_nonce);
		}

		@Override
		public void OnDownloadDevices(String outsideFilePath) {

		}

		@Override
		public void OnLatestUser(String emailAddress) {
		}

		@Override
		public void OnLatestLoggedIn(String emailAddress, String password) {
			// Fills the account views held by AssistantProvider but stays on this screen, unlike
			// OnSigned.
			View more = (View) AssistantProvider.getView(R.layout.activity_more);
			View acounts = (View) AssistantProvider.getView(R.layout.activity_more_accounts);
			TextView tv_email = (TextView) more.findViewById(R.id.accounts_email);
			EditText editext_email = (EditText) acounts.findViewById(R.id.accounts_email_edit);
			EditText editext_password = (EditText) acounts.findViewById(R.id.accounts_password_edit);
			tv_email.setText(emailAddress);
			editext_email.setText(emailAddress);
			editext_password.setText(password);
		}

		@Override
		public void OnConfigList(Bundle bundle) {

		}

		@Override
		public void OnLogging() {

		}

		@Override
		public void OnSigned(String email, String password)
		{
			View more = (View) AssistantProvider.getView(R.layout.activity_more);
			View acounts = (View) AssistantProvider.getView(R.layout.activity_more_accounts);
			TextView tv_email = (TextView) more.findViewById(R.id.accounts_email);
			EditText editext_email = (EditText) acounts.findViewById(R.id.accounts_email_edit);
			EditText editext_password = (EditText) acounts.findViewById(R.id.accounts_password_edit);
			tv_email.setText(email);
			editext_email.setText(email);
			editext_password.setText(password);
			// After a successful sign-up the screen moves to HomeActivity and finishes, so going
			// back does not return to registration.
			Intent intent_home = new Intent(RegisterActivity.this, HomeActivity.class);
			startActivity(intent_home);
			finish();
		}
	};
	public static RegisterActivity getIntance() {
		return intance;
	}

	/**
	 * The listener is added only once onCreate has set intance, and no longer once it finishes.
	 */
	public static void setupMessenger(UIMessenger messenger)
	{
		if(intance == null || intance.isFinishing())
			return;
		messenger.addOnCloudListener(intance.mCloudListener);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_more_accounts_register);
		int newUiOptions = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(newUiOptions, newUiOptions);
		mCmdMessenger = CoreDispatcher.createMessenger(this);
		// From here on setupMessenger can add this instance's listener; before this it returns
		// without doing anything.
		intance = this;
		// init must run before createListener, which attaches listeners to the buttons and fields
		// that init looks up.
		init();
		createListener();
		// The plain warnings need no action after OK, so showDialog gets a listener that does
		// nothing.
		mConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {
			@Override
			public void onConfirmButtonListent(boolean pressOK, String text) {
			};
		};
	}

	public void init() {
		mContext = this;
		mSPF = PreferenceManager.getDefaultSharedPreferences(this);
		mHomeButton = (Button) findViewById(R.id.accounts_register_home_entry);
		mFinishButton = (Button) findViewById(R.id.accounts_register_finish);
		mEditTextEmail = (ClearableEditText) findViewById(R.id.accounts_register_email_edit);
		mEditTextPassword = (ClearableEditText) findViewById(R.id.accounts_register_password_edit);
	}

	public void createListener() {
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Going back to login replaces this screen rather than stacking on top of it.
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
			}
		});
		// 设置单行(并屏蔽回车输入)
		Tools.editTextInoutLimitLine(mEditTextEmail, 1);
		Tools.editTextInoutLimitLine(mEditTextPassword, 1);
		Tools.EditTextInputLimit(mEditTextEmail, true, true);
		mFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in order and stop at the first failure, each showing its own
				// warning: empty email, malformed email, empty password, then weak password. For
				// example, an empty email with an empty password only reports the missing email.
				mUserName = mEditTextEmail.getText().toString();
				mPassword = mEditTextPassword.getText().toString();
				if(!checkInputContent(mUserName,R.string.Warning,R.string.The_email_is_required))return;
				if(!Tools.isEmail(mUserName)){
					showDialog(R.string.Warning,R.string.The_email_is_illegal);
					return;
				}
				if(!checkInputContent(mPassword,R.string.Warning,R.string.The_password_is_required))return;
				if(!Tools.PasswordStrengthCheck(mPassword)) {
					showDialog(R.string.Warning,R.string.The_password_is_too_simple);
					return;
				}
				// Only input that passes all four checks reaches the network task.
				new RegisteCloudAsync().execute();
			}
		});
	}
	/**
	 * Builds a warning dialog from the given title and message resources with a single OK button;
	 * mMyDialog keeps the newest one and replaces any earlier reference.
	 */
	public void showDialog(int title,int promp){
		mMyDialog = new FollowIphoneDialog(RegisterActivity.this, mConfirmButtonListent,
				getResources().getString(title),
				getResources().getString(promp), null,
				getResources().getString(R.string.OK), null);
	}
	/**
	 * Returns false and shows the given warning for null or empty text; text made only of spaces
	 * passes this check.
	 */
	public boolean checkInputContent(String str,int title,int promp){
		if(str == null || str.isEmpty()){
			showDialog(title,promp);
			return false;
		}
		return true;
	}
	/**
	 * AsyncTask 管理的 Task封装
	 */
	public class RegisteCloudAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * 执行前
		 */
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is created and shown
			// there.
			super.onPreExecute();
			// A new dialog is created on each submit and replaces the one the callbacks would
			// dismiss.
			mDialog = new ProgressDialog(RegisterActivity.this);
			mDialog.setMessage(getResources().getString(R.string.Data_is_being_submitted));
			// Touching outside does not close it. onPostExecute dismisses it once the request is
			// sent, which can be before a result callback in mCloudListener.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread and returns nothing; the outcome is handled by the callbacks
			// in mCloudListener.
			mCmdMessenger.RegisterCloud(mUserName, mPassword);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 执行后
			if (mDialog != null)
				if (mDialog.isShowing())
					mDialog.dismiss();
		}

	}
}
