/*
 * Shows an email and password sign-in screen and sends the login to the cloud through a
 * CmdMessenger. The login button checks that the email is present and well formed and that the
 * password is present, then stores both and runs LogInCloudAsync. That task shows a progress
 * dialog while LogInCloud runs on a background thread. Results come back through mCloudListener,
 * which setupMessenger registers on a UIMessenger using the static instance set in onCreate.
 * Success fills the account views and opens HomeActivity; a failure closes the progress dialog and
 * shows a warning.
 */
package com.dji.gimbal.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class LoginActivity extends Activity {
	/**
	 * Set in onCreate; setupMessenger reads it to reach the live screen's listener.
	 */
	protected static LoginActivity instance;
	protected static final String TAG = "LoginActivity";

	public EditText mEditTextEmail ;
	public EditText mEditTextPassword ;
	public RelativeLayout mRelativeLayoutForgotPassword;
	public ImageView mImageViewForgotPassword;
	public Button mButtonLogin;
	public RelativeLayout mRelativeLayoutCreateAccount;
	public Button mHomeButton;
	
	/**
	 * Credentials saved by the login click and read by LogInCloudAsync on its background thread.
	 */
	String mUserName;
	String mPasswrod;

	/**
	 * Progress dialog for the current login: created in onPreExecute and closed by onPostExecute
	 * or by a failure callback.
	 */
	ProgressDialog mDialog;

	protected CmdMessenger mCmdMessenger;
	protected FollowIphoneDialog mMyDialog;

	protected CloudChecker mChecker;

	public static LoginActivity getIntance() {
		return instance;
	}
	
	public static void setupMessenger(UIMessenger messenger)
	{
		// A call made before onCreate, or after the screen finished, registers nothing.
		if (instance == null || instance.isFinishing()) {
			return;
		}
		
		messenger.addOnCloudListener(instance.mCloudListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden when the screen opens, and the screen stays on while it
		// is shown.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_more_accounts);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// setupMessenger registers nothing until this assignment has run.
		instance = this;
		Log.d("Assistant", "LoginActivity");
		mCmdMessenger = CoreDispatcher.createMessenger( this );

		// init must run before createListener, because createListener uses the views init finds.
		init();
		createListener();

	}
	
	public void init(){
		mRelativeLayoutForgotPassword = (RelativeLayout) findViewById(R.id.accounts_forgotPassword_relativeLayout);
		mHomeButton = (Button) findViewById(R.id.accounts_home_entry);
		mImageViewForgotPassword = (ImageView) findViewById(R.id.forgotPassword_ImageView);
		mButtonLogin = (Button) findViewById(R.id.accounts_login);
		mRelativeLayoutCreateAccount = (RelativeLayout) findViewById(R.id.create_relativeLayout);
		mEditTextEmail = (EditText) findViewById(R.id.accounts_email_edit);
		mEditTextPassword = (EditText) findViewById(R.id.accounts_password_edit);
		// Both fields are held to one line, and the email field gets a further input limit from
		// Tools.
		Tools.editTextInoutLimitLine(mEditTextEmail, 1);
		Tools.editTextInoutLimitLine(mEditTextPassword, 1);
		Tools.EditTextInputLimit(mEditTextEmail, true, true);
	}
	/**
	 * 检测输入的内容
	 * @param user
	 * @param title
	 * @return
	 */
	public boolean checkInputContent(String user,int title,int summary){
	// null and empty count as missing: the dialog with the given title and summary ids is shown
	// and false is returned. Any other text, even spaces only, passes.
	if (user ==null||user.isEmpty()) {
	    showDialog(title, summary);
	    return false;
	}
		return true;
	}
	
	/**
	 * 设置弹出框的内容
	 */
	public void showDialog(int title,int summery){
		// The confirm listener does nothing, so the dialog only informs the user; the new dialog
		// replaces any earlier one held in mMyDialog.
		FollowIphoneDialog.ConfirmButtonListent mConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {
			
			@Override
			public void onConfirmButtonListent(boolean isConfirm, String text) {
				
			}
		};
		mMyDialog = new FollowIphoneDialog(this, mConfirmButtonListent,
					getResources().getString(title),
					getResources().getString(summery), null,
					getResources().getString(R.string.OK), null);
	}

	public void createListener() {
		// The home button is hidden on this screen.
		mHomeButton.setVisibility(View.GONE);
		mRelativeLayoutForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		// The forgot-password URL from resources opens in whichever app handles ACTION_VIEW for
		// it.
		String url = getResources().getString(R.string.forgotPasswordURL);
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		startActivity(intent);
			}
		});
		mRelativeLayoutCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		Intent mIntent = new Intent(LoginActivity.this,RegisterActivity.class);
		startActivity(mIntent);
		// The login screen is finished as soon as registration opens.
		finish();
			}
		});
		mButtonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		String email = mEditTextEmail.getText().toString();
		String password = mEditTextPassword.getText().toString();
		// Checks run in order and stop at the first failure (missing email, malformed email,
		// missing password), and each one shows its own warning.
		if (checkInputContent(email,R.string.Warning,R.string.The_email_is_required) == false) {
		    return;
		}
		if (!Tools.isEmail(email)) {
		    showDialog(R.string.Warning, R.string.The_email_is_illegal);
		    return;
		}
		if (checkInputContent(password,R.string.Warning,R.string.The_password_is_required) == false) {
		    return;
		}
		//保存登录时用户信息
		mUserName = email;
		mPasswrod = password;
		// The task only sends the login; the outcome arrives through mCloudListener.
		new LogInCloudAsync().execute();
			}
		});
	}

	/**
	 * Registered on a UIMessenger by setupMessenger; the callbacks below apply login results to
	 * this screen.
	 */
	public UIMessenger.OnCloudListener mCloudListener = new UIMessenger.OnCloudListener() {
		
		@Override
		public void OnLogging() {
		}

		@Override
		public void OnLoggedIn(String user, String password) {
			Log.e( "LoginActivity", "OnLoggedIn" );
			// The signed-in email and password are copied into the account views from
			// AssistantProvider, then HomeActivity opens and this screen finishes.
			View activity_more = (View) AssistantProvider.getView( R.layout.activity_more );
			View activity_more_accounts = (View) AssistantProvider.getView( R.layout.activity_more_accounts );
			TextView accounts_email = (TextView) activity_more.findViewById(R.id.accounts_email);
			EditText accounts_email_edit = (EditText) activity_more_accounts.findViewById(R.id.accounts_email_edit);
			EditText accounts_password_edit = (EditText) activity_more_accounts.findViewById(R.id.accounts_password_edit);
			accounts_email.setText(user);
			accounts_email_edit.setText(user);
			accounts_password_edit.setText(password);
		    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
		    finish();
		}

		@Override
		public void OnSigned(String user, String password) {
			// Does the same as OnLoggedIn, without the log line.
			View activity_more = (View) AssistantProvider.getView( R.layout.activity_more );
			View activity_more_accounts = (View) AssistantProvider.getView( R.layout.activity_more_accounts );
			TextView accounts_email = (TextView) activity_more.findViewById(R.id.accounts_email);
			EditText accounts_email_edit = (EditText) activity_more_accounts.findViewById(R.id.accounts_email_edit);
			EditText accounts_password_edit = (EditText) activity_more_accounts.findViewById(R.id.accounts_password_edit);
			accounts_email.setText(user);
			accounts_email_edit.setText(user);
			accounts_password_edit.setText(password);
		    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
		    finish();
		}

		/**
		 * 取得最后登陆的账号
		 */
		@Override
		public void OnLatestLoggedIn(String user, String password) {
		    // Fills the saved account into the same views but stays on this screen; here the edit
		    // fields are cast to ClearableEditText.
		    View activity_more = (View) AssistantProvider.getView( R.layout.activity_more );
			View activity_more_accounts = (View) AssistantProvider.getView( R.layout.activity_more_accounts );
			TextView accounts_email = (TextView) activity_more.findViewById(R.id.accounts_email);
			ClearableEditText accounts_email_edit = (ClearableEditText) activity_more_accounts
				    .findViewById(R.id.accounts_email_edit);
			ClearableEditText accounts_password_edit = (ClearableEditText) activity_more_accounts
				    .findViewById(R.id.accounts_password_edit);
			accounts_email.setText(user);
			accounts_email_edit.setText(user);
			accounts_password_edit.setText(password);
		}

		@Override
		public void OnLoggeInUserNameOrPasswrodError() { 
	    	// The isShowing check skips the dismiss when the progress dialog was never created or
	    	// is already closed, for example by onPostExecute.
	    	if(mDialog!=null&&mDialog.isShowing()){
	    		mDialog.dismiss();
	    	}
		    showDialog(R.string.Warning, R.string.User_name_or_password_error);
		}
		
		
		@Override
		public void OnNetworkOff() {
			
		}
		
		@Override
		public void OnLoggeInAuthenticateFail() {
			
	    	if(mDialog!=null&&mDialog.isShowing()){
	    		mDialog.dismiss();
	    	}
		    showDialog(R.string.Warning, R.string.Authentication_failure);
		}
		
		@Override
		public void OnLoggeInQuestTimeOut() {

	    	if(mDialog!=null&&mDialog.isShowing()){
	    		mDialog.dismiss();
	    	}
		    showDialog(R.string.Warning, R.string.Request_timed_out);
		}
		
		@Override
		public void OnLoggeInParameternsufficiency() {

	    	if(mDialog!=null&&mDialog.isShowing()){
	    		mDialog.dismiss();
	    	}
		    showDialog(R.string.Warning, R.string.Parameters_are_incomplete_or_illegal);
		}
		
		@Override
		public void OnLoggeInRepeatNonce() {

	    	if(mDialog!=null&&mDialog.isShowing()){
	    		mDialog.dismiss();
	    	}
		    // A repeated nonce shows the same timeout warning as OnLoggeInQuestTimeOut.
		    showDialog(R.string.Warning, R.string.Request_timed_out);
		}
		
		// The remaining callbacks take no action on this screen.
		@Override
		public void OnAlreadyExist() {
		}

		@Override
		public void OnLatestUser(String string) {
			
		}

		@Override
		public	void OnDownloadDevices(String string)
		{
		}

		@Override
		public void OnConfigList(Bundle bundle) {
		}
	};

	/**
     * 登陆异步任务
     */
    public class LogInCloudAsync extends
	    AsyncTask<Void, Void, Void> {
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    // A touch outside does not close this dialog, so it stays until the task or a failure
	    // callback dismisses it.
	    mDialog = new ProgressDialog(LoginActivity.this);
	    mDialog.setMessage(getResources().getString(R.string.Data_is_being_submitted));
	    mDialog.setCanceledOnTouchOutside(false);
	    mDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
	   // Runs off the UI thread and reads the credentials saved by the login click.
	   mCmdMessenger.LogInCloud(mUserName, mPasswrod);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    // Closes the progress dialog once LogInCloud returns; the login result itself is handled
	    // by mCloudListener.
	    if(mDialog !=null){
	    	mDialog.dismiss();
	    }
	}
    }
}
