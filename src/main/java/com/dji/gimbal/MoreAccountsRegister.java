/*
 * Drives the sign-up page opened from the accounts page. Tapping the create-account row clears the
 * form and slides the register page into the home ViewFlipper. The register button validates the
 * input and then sends it through mCmdMessenger.RegisterCloud on a background AsyncTask. Results
 * arrive through mCloudListener once setupMessenger has attached it, which needs the instance the
 * constructor stores in intance. On OnSigned the new email is shown on the More page and copied
 * with the password into the login page's fields, while handled failures close the shared progress
 * dialog and show a warning.
 */
package com.dji.gimbal;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.UIMessenger;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.util.Tools;
import com.util.view.ClearableEditText;

public class MoreAccountsRegister {

    protected ViewFlipper mHomeFlipper;
    protected FollowIphoneDialog mMyDialog;
    public Context mContext;
    private ClearableEditText mEditTextEmail, mEditTextPassword;
    String mUserName, mPassword;
    String DialogButtonText;
    FollowIphoneDialog mFollowIphoneDialog;
    ProgressDialog mDialog;
    CmdMessenger mCmdMessenger;
    View mMorePage;
    String mInitUserName, mInitPassword;
    public Button mHomeButton;
    public Button mButtonRegister;
    public RelativeLayout mRelativeLayoutCreateAccount;
    View mAccountsPage, mAccountsRegisterPage;
    /**
     * Most recently constructed instance; it stays null until a constructor has run, and
     * setupMessenger depends on it.
     */
    protected static MoreAccountsRegister intance = null;

    public static MoreAccountsRegister getIntance() {
        return intance;
    }

    /**
     * init must precede createListener, which attaches listeners to the buttons and row that init
     * finds. mCmdMessenger ends up as the CoreDispatcher messenger because that assignment comes
     * last.
     */
    public MoreAccountsRegister(Context mContext, CmdMessenger messgener) {
        this.mContext = mContext;
        init();
        createListener();
        mCmdMessenger = messgener;
        intance = this;
        mCmdMessenger = CoreDispatcher.createMessenger(mContext);
    }

    /**
     * Returns silently when no instance exists, so sign-up results reach mCloudListener only if
     * this is called after the constructor.
     */
    public static void setupMessenger(UIMessenger messenger) {
        MoreAccountsRegister intance = MoreAccountsRegister.getIntance();
        if (intance == null) {
            return;
        }
        messenger.addOnCloudListener(intance.mCloudListener);
    }

    public void init() {
        DialogButtonText = mContext.getString(R.string.OK);

        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mAccountsPage = (View) AssistantProvider.getView(R.layout.activity_more_accounts);
        // The create-account row is looked up on the accounts page, not the register page, so the
        // listener that opens this page sits on another page's view.
        mRelativeLayoutCreateAccount = (RelativeLayout) mAccountsPage.findViewById(R.id.create_relativeLayout);
        mHomeFlipper = (ViewFlipper) ((View) AssistantProvider.getView(R.layout.activity_home))
                .findViewById(R.id.homeFlipper);

        mAccountsRegisterPage = (View) AssistantProvider.getView(R.layout.activity_more_accounts_register);
        // The form fields and both buttons come from the register layout.
        mEditTextEmail = (ClearableEditText) mAccountsRegisterPage.findViewById(R.id.accounts_register_email_edit);
        mEditTextPassword = (ClearableEditText) mAccountsRegisterPage.findViewById(R.id.accounts_register_password_edit);
        Tools.editTextInoutLimitLine(mEditTextEmail, 2);
        Tools.editTextInoutLimitLine(mEditTextPassword, 1);
        Tools.EditTextInputLimit(mEditTextEmail, true, true);

        mHomeButton = (Button) mAccountsRegisterPage.findViewById(R.id.accounts_register_home_entry);
        mButtonRegister = (Button) mAccountsRegisterPage.findViewById(R.id.accounts_register_finish);
    }

    public void createListener() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.CloseMethod(mContext, mEditTextPassword);
                Tools.leftToRight(mAccountsRegisterPage, mContext);
                mHomeFlipper.showPrevious();
                // showPrevious runs before removeView so the flipper leaves the page first. The
                // removal lets the create-account row add the page again, since Android will not
                // add a view that still has a parent.
                mHomeFlipper.removeView(mAccountsRegisterPage);
            }
        });

        mRelativeLayoutCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.rightToLeft(mAccountsRegisterPage, mContext);
                // Clearing on every open keeps values from an earlier visit out of the form.
                mEditTextEmail.getText().clear();
                mEditTextPassword.getText().clear();
                // Adding the page and then calling showNext places it after the accounts page; the
                // home button and OnSigned reverse both steps.
                mHomeFlipper.addView(mAccountsRegisterPage);
                mHomeFlipper.showNext();
            }
        });

        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failure with one warning, in this order: empty
                // email, email rejected by Tools.isEmail, empty password, password rejected by
                // Tools.PasswordStrengthCheck. Only input that passes all four checks is sent.
                String currentEmail = mEditTextEmail.getText().toString();
                String currentPassword = mEditTextPassword.getText().toString();
                // check the input label
                if (checkInputContent(currentEmail, R.string.Warning, R.string.The_email_is_required) == false) {
                    return;
                }
                // check input
                if (!Tools.isEmail(currentEmail)) {
                    showDialog(R.string.Warning, R.string.The_email_is_illegal);
                    return;
                }
                // check input
                if (checkInputContent(currentPassword, R.string.Warning, R.string.The_password_is_required) == false) {
                    return;
                }

                // check password
                if (!Tools.PasswordStrengthCheck(currentPassword)) {
                    showDialog(R.string.Warning, R.string.The_password_is_too_simple);
                    return;
                }
                else {
                    // Stored in fields because doInBackground reads them from there.
                    mUserName = currentEmail;
                    mPassword = currentPassword;
                    // register the user
                    RegisteCloudAsync regist = new RegisteCloudAsync();
                    regist.execute();
                }
            }
        });
    }

    /**
     * Builds a FollowIphoneDialog from resource ids with a single OK label. The confirm callback
     * ignores its arguments, so dismissing it changes nothing here.
     */
    public void showDialog(int title, int message) {
        FollowIphoneDialog.ConfirmButtonListent mFunctionConfirm = new FollowIphoneDialog.ConfirmButtonListent() {

            @Override
            public void onConfirmButtonListent(boolean isConfirm, String editText) {
            }
        };
        mMyDialog = new FollowIphoneDialog(mContext, mFunctionConfirm, mContext.getResources().getString(title),
                mContext.getResources().getString(message), null, mContext.getResources()
                        .getString(R.string.OK), null);
    }

    /**
     * Whitespace-only text passes. Null or "" shows the warning and returns false so the register
     * handler stops.
     */
    public boolean checkInputContent(String currentTxt, int title, int message) {
        if (currentTxt == null || currentTxt.isEmpty()) {
            showDialog(title, message);
            return false;
        }
        return true;
    }

    /**
     * Shows a progress dialog that an outside touch cannot dismiss while RegisterCloud runs.
     * onPostExecute closes it once the request is sent, which can be before a listener callback.
     */
    public class RegisteCloudAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before doInBackground and keeps the dialog in mDialog so the
         * listener callbacks can close it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mContext.getResources().getString(R.string.Data_is_being_submitted));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the result comes back through mCloudListener.
            mCmdMessenger.RegisterCloud(mUserName, mPassword);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Handles sign-up outcomes and the login error callbacks; OnLoggedIn and the remaining
     * callbacks do nothing here.
     */
    public UIMessenger.OnCloudListener mCloudListener = new UIMessenger.OnCloudListener() {
        @Override
        public void OnLogging() {
        }

        @Override
        public void OnSigned(String email, String password) {
            // The isShowing check covers a dialog that onPostExecute has already closed.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Unlike the login flow, the label takes the email passed to the callback rather than
            // mUserName.
            TextView accounts_email = (TextView) mMorePage.findViewById(R.id.accounts_email);
            accounts_email.setText(email);

            Tools.CloseMethod(mContext, mEditTextEmail);

            // Prefills the login page with the new account. Login's own mInitUserName and
            // mInitPassword are not changed here, since only its OnLoggedIn updates them.
            EditText accounts_email_edit = (EditText) mAccountsPage.findViewById(R.id.accounts_email_edit);
            EditText accounts_password_edit = (EditText) mAccountsPage.findViewById(R.id.accounts_password_edit);
            accounts_email_edit.setText(email);
            accounts_password_edit.setText(password);

            // Returns to the accounts page, not the More page, and removes the register page so it
            // can be added again.
            Tools.leftToRight(mAccountsRegisterPage, mContext);
            mHomeFlipper.showPrevious();
            mHomeFlipper.removeView(mAccountsRegisterPage);
        }

        @Override
        public void OnLoggedIn(String email, String password) {
        }

        @Override
        public void OnAlreadyExist() {
            // The form stays filled, so another address can be tried.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showDialog(R.string.Warning, R.string.The_email_is_used);
        }

        @Override
        public void OnNetworkOff() {
        }

        @Override
        public void OnLatestLoggedIn(String Email, String Password) {
        }

        @Override
        public void OnLatestUser(String Email) {
        }

        @Override
        public void OnLoggeInUserNameOrPasswrodError() {
            // This and the failure callbacks that follow close the progress dialog if it is still
            // open, then show a single warning for that failure.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showDialog(R.string.Warning, R.string.User_name_or_password_error);
        }

        @Override
        public void OnLoggeInAuthenticateFail() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showDialog(R.string.Warning, R.string.Authentication_failure);
        }

        @Override
        public void OnLoggeInQuestTimeOut() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showDialog(R.string.Warning, R.string.Request_timed_out);
        }

        @Override
        public void OnLoggeInParameternsufficiency() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showDialog(R.string.Warning, R.string.Parameters_are_incomplete_or_illegal);
        }

        @Override
        public void OnLoggeInRepeatNonce() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showDialog(R.string.Warning, R.string.Duplicate_nonce);
        }

        @Override
        public void OnConfigList(Bundle bundle) {
        }

        @Override
        public void OnDownloadDevices(String serialNumber) {
        }
    };
}
