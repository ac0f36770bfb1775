/*
 * Drives the accounts page reached from the More page. Tapping the accounts row slides that page
 * into the home ViewFlipper. The login button validates the typed email and password, then sends
 * them through mCmdMessenger.LogInCloud on a background AsyncTask. The outcome comes back later
 * through mCloudListener, which setupMessenger can attach only after the constructor has stored
 * the instance in intance. A success shows the email on the More page, records the credentials as
 * the current ones and flips back, while each handled failure closes the shared progress dialog
 * mDialog and shows a warning.
 */
package com.dji.gimbal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.UIMessenger;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.util.Tools;
import com.util.view.ClearableEditText;

public class MoreAccountsLogin {

    protected ViewFlipper mHomeFlipper;
    protected FollowIphoneDialog mMyDialog;
    public Context mContext;
    private ClearableEditText mEditTextEmail, mEditTextPassword;
    String mUserName, mPasswrod;
    String DialogButtonText;
    FollowIphoneDialog mFollowIphoneDialog;
    ProgressDialog mDialog;
    CmdMessenger mCmdMessenger;
    View mAccountsPage, mMorePage;
    String mInitUserName, mInitPassword;
    public Button mHomeButton;
    public Button mButtonLogin;
    public RelativeLayout mRelativeLayoutCreateAccount, mRelativeLayoutForgotPassword;
    public ImageView mImageViewForgotPassword;
    public RelativeLayout mAccountsRelativeLayout;
    /**
     * Holds the most recently constructed instance; it stays null until a constructor has run, and
     * setupMessenger reads it.
     */
    protected static MoreAccountsLogin intance = null;

    public static MoreAccountsLogin getIntance() {
        return intance;
    }

    /**
     * init must run before createListener, because the listeners are attached to the buttons and
     * rows that init looks up. mCmdMessenger ends up holding the messenger from
     * CoreDispatcher.createMessenger, since that assignment comes last.
     */
    public MoreAccountsLogin(Context mContext, CmdMessenger messgener) {
        this.mContext = mContext;
        init();
        createListener();
        mCmdMessenger = messgener;
        intance = this;
        mCmdMessenger = CoreDispatcher.createMessenger(mContext);
    }

    /**
     * Returns silently when no instance exists yet, so it must be called after the constructor for
     * mCloudListener to receive any login results.
     */
    public static void setupMessenger(UIMessenger messenger) {
        MoreAccountsLogin intance = MoreAccountsLogin.getIntance();
        if (intance == null) {
            return;
        }
        messenger.addOnCloudListener(intance.mCloudListener);
    }

    /**
     * Finds every widget in the More, accounts and home layouts that AssistantProvider.getView
     * returns; the click handlers and cloud callbacks all work on these fields.
     */
    public void init() {
        DialogButtonText = mContext.getString(R.string.OK);

        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mAccountsPage = (View) AssistantProvider.getView(R.layout.activity_more_accounts);
        mHomeFlipper = (ViewFlipper) ((View) AssistantProvider.getView(R.layout.activity_home))
                .findViewById(R.id.homeFlipper);

        mAccountsRelativeLayout = (RelativeLayout) mMorePage.findViewById(R.id.accounts_relativeLayout);
        ImageView accounts_ImageView = (ImageView) mMorePage.findViewById(R.id.accounts_ImageView);
        TextView accounts_text = (TextView) mMorePage.findViewById(R.id.accounts_text);
        TextView accounts_email = (TextView) mMorePage.findViewById(R.id.accounts_email);
        Tools.changeBackground(mAccountsRelativeLayout, accounts_ImageView, Tools.ChangeBackgroundType.ONE.toString(),
                mContext, accounts_text, accounts_email);

        mEditTextEmail = (ClearableEditText) mAccountsPage.findViewById(R.id.accounts_email_edit);
        mEditTextPassword = (ClearableEditText) mAccountsPage.findViewById(R.id.accounts_password_edit);
        Tools.editTextInoutLimitLine(mEditTextEmail, 2);
        Tools.editTextInoutLimitLine(mEditTextPassword, 1);
        Tools.EditTextInputLimit(mEditTextEmail, true, true);

        mHomeButton = (Button) mAccountsPage.findViewById(R.id.accounts_home_entry);

        mImageViewForgotPassword = (ImageView) mAccountsPage.findViewById(R.id.forgotPassword_ImageView);
        mButtonLogin = (Button) mAccountsPage.findViewById(R.id.accounts_login);

        mRelativeLayoutCreateAccount = (RelativeLayout) mAccountsPage.findViewById(R.id.create_relativeLayout);
        TextView create_user_textview = (TextView) mAccountsPage.findViewById(R.id.create_user_textview);
        Tools.changeBackground(mRelativeLayoutCreateAccount, null, Tools.ChangeBackgroundType.ONE.toString(), mContext,
                create_user_textview, null);

        mRelativeLayoutForgotPassword = (RelativeLayout) mAccountsPage
                .findViewById(R.id.accounts_forgotPassword_relativeLayout);
        TextView forgotPassword_textview = (TextView) mAccountsPage.findViewById(R.id.forgotPassword_textview);
        Tools.changeBackground(mRelativeLayoutForgotPassword, mImageViewForgotPassword,
                Tools.ChangeBackgroundType.ONE.toString(), mContext, forgotPassword_textview, null);

        // Whatever the fields show at setup becomes the baseline credentials. The home button
        // restores them, and the login button compares the typed email against mInitUserName. With
        // empty fields both are "", which no email that passes validation can equal.
        mInitUserName = mEditTextEmail.getText().toString();
        mInitPassword = mEditTextPassword.getText().toString();
    }

    public void createListener() {
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards unsent edits by putting back the last accepted credentials before
                // leaving the page.
                mEditTextEmail.setText(mInitUserName);
                mEditTextPassword.setText(mInitPassword);

                Tools.CloseMethod(mContext, mEditTextPassword);
                Tools.leftToRight(mAccountsPage, mContext);
                mHomeFlipper.showPrevious();
                // showPrevious runs first so the flipper moves off the page. The removal is needed
                // because the accounts row adds the page again on every tap, and Android refuses
                // to add a view that still has a parent.
                mHomeFlipper.removeView(mAccountsPage);
            }
        });

        mAccountsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.rightToLeft(mAccountsPage, mContext);
                // The page is added only when it is opened and shown with showNext, so it sits
                // after the More page; the home button and OnLoggedIn undo both steps.
                mHomeFlipper.addView(mAccountsPage);
                mHomeFlipper.showNext();
            }
        });

        mRelativeLayoutForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mContext.getResources().getString(R.string.forgotPasswordURL);
                // The URL comes from a string resource and is opened with the standard VIEW
                // action; setFlags leaves FLAG_ACTIVITY_SINGLE_TOP as the intent's only flag.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });

        mRelativeLayoutCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure and show one warning each, in this order: empty
                // email, email rejected by Tools.isEmail, empty password, then email equal to the
                // current account. For example, an empty email with an empty password reports only
                // the missing email.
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
                // whether the user has login
                if (mInitUserName != null && mInitUserName.equals(currentEmail)) {
                    showDialog(R.string.Warning, R.string.The_user_has_login);
                    return;
                }
                else {
                    // Kept in fields because doInBackground reads them there, and OnLoggedIn later
                    // labels the More page with mUserName.
                    mUserName = currentEmail;
                    mPasswrod = currentPassword;
                    // log in to the user
                    LogInCloudAsync logIn = new LogInCloudAsync();
                    logIn.execute();
                }
            }
        });

    }

    /**
     * Shows a progress dialog that an outside touch cannot dismiss while LogInCloud runs.
     * onPostExecute closes it once the request is sent, which can be before a cloud callback.
     */
    class LogInCloudAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before doInBackground, so the dialog is up while the request is
         * sent. It is kept in mDialog so the listener callbacks can close it.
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
            // Runs off the UI thread; the outcome arrives through mCloudListener, not through this
            // return value.
            mCmdMessenger.LogInCloud(mUserName, mPasswrod);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mDialog != null) mDialog.dismiss();
        }
    }

    /**
     * Acts only on login outcomes; the sign-up, network, latest-user, config-list and
     * device-download callbacks are empty here.
     */
    public UIMessenger.OnCloudListener mCloudListener = new UIMessenger.OnCloudListener() {
        @Override
        public void OnLogging() {
        }

        @Override
        public void OnSigned(String email, String password) {
        }

        @Override
        public void OnLoggedIn(String email, String password) {
            // The isShowing check covers a dialog that onPostExecute has already closed before
            // this callback arrives.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The label takes mUserName, the email last sent by the login button. The accepted
            // pair then becomes the new baseline for the home button and the repeat-login check.
            TextView accounts_email = (TextView) mMorePage.findViewById(R.id.accounts_email);
            accounts_email.setText(mUserName);
            Tools.CloseMethod(mContext, mEditTextEmail);
            mInitUserName = mUserName;
            mInitPassword = mPasswrod;
            // Leaves the accounts page the same way the home button does, so the accounts row can
            // add it again later.
            Tools.leftToRight(mAccountsPage, mContext);
            mHomeFlipper.showPrevious();
            mHomeFlipper.removeView(mAccountsPage);
        }

        @Override
        public void OnAlreadyExist() {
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
            // Each failure callback from here on closes the progress dialog if it is still open
            // and then shows one warning naming the failure. The typed fields are kept for another
            // try.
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

    /**
     * Builds a FollowIphoneDialog from the title and message resource ids with a single OK label.
     * Its confirm callback ignores both arguments, so closing it changes no state here.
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
     * Any non-empty text passes, including whitespace-only text such as "  ". Null or "" shows the
     * given warning and returns false so the caller can stop.
     */
    public boolean checkInputContent(String currentTxt, int title, int message) {
        if (currentTxt == null || currentTxt.isEmpty()) {
            showDialog(title, message);
            return false;
        }
        return true;
    }
}
