/*
 * Builds the feedback entry on the "more" screen and a feedback page that composes an email
 * through the system chooser. initFeedbackPage, run from the constructor, looks up the views and
 * wires three handlers: the entry tap that slides the page into the home flipper, and the page's
 * finish and back buttons. Finish reads the four text fields and validates them in a fixed order.
 * It then either shows one warning dialog, or launches the send intent, resets the fields and
 * slides back. Back resets every field to its string-resource default and slides back. Both exits
 * remove the page from the flipper so the entry can add it again.
 */
package com.dji.gimbal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.util.Tools;
import com.util.view.ClearableEditText;

import java.util.Arrays;

public class MoreFeedback {

    public Context mContext;
    public RelativeLayout mFeedbackRelativeLayout;
    View mFeedBackPage;
    FollowIphoneDialog mFollowIphoneDialog;
    protected ViewFlipper mHomeFlipper;
    /**
     * Read once in the constructor from the OK string and used as the warning dialog's button
     * text.
     */
    String DialogButtonText;
    CmdMessenger mCmdMessenger;


    public MoreFeedback(Context context, CmdMessenger cmdMessenger) {
        mCmdMessenger = cmdMessenger;
        mContext = context;
        DialogButtonText = context.getString(R.string.OK);
        initFeedbackPage();
    }

    public void initFeedbackPage() {
        //加载界面并绑定控件
        View view = (View) AssistantProvider.getView(R.layout.activity_more);
        mFeedBackPage = (View) AssistantProvider.getView(R.layout.activity_more_feedbook);
        View mainView = (View) AssistantProvider.getView(R.layout.activity_home);
        mHomeFlipper = (ViewFlipper) mainView.findViewById(R.id.homeFlipper);

        //绑定控件
        mFeedbackRelativeLayout = (RelativeLayout) view.findViewById(R.id.feedback_relativeLayout);//内包含布局，并设置动态颜色背景及按下背景
        ImageView mFeedbackImageView = (ImageView) view.findViewById(R.id.feedback_ImageView);
        TextView mfeedbackTextView = (TextView) view.findViewById(R.id.feedback_icon_textview);
        //设置动态背景及文字颜色背景
        Tools.changeBackground(mFeedbackRelativeLayout, mFeedbackImageView,
                Tools.ChangeBackgroundType.CENTER.toString(), mContext, mfeedbackTextView, null);

        //设置点击监听
        mFeedbackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.rightToLeft(mFeedBackPage, mContext);

                // The page is appended as the flipper's last child, and showNext moves one child
                // forward to reach it.
                mHomeFlipper.addView(mFeedBackPage);
                mHomeFlipper.showNext();
            }
        });
        //页面控件事件绑定
        final String ReceiveEmail = mContext.getResources().getString(R.string.ReceiveEmail);
        // These four resource strings are the fields' defaults, captured as finals so both button
        // handlers can restore them.
        final String defaultCC = mContext.getResources().getString(R.string.sendCC);
        final String EmailTitle = mContext.getResources().getString(R.string.EmailTitle);
        final String feedbookEmailContent = mContext.getResources().getString(R.string.feedbookEmailContent);
        Button mRate_wm_assistant_home_finish = (Button) mFeedBackPage.findViewById(R.id.rate_wm_assistant_home_finish);//完成按钮
        final ClearableEditText addressee_editText = (ClearableEditText) mFeedBackPage.findViewById(R.id.addressee_editText);
        final ClearableEditText sendCC_editText = (ClearableEditText) mFeedBackPage.findViewById(R.id.sendCC_editText);
        final ClearableEditText theme_editText = (ClearableEditText) mFeedBackPage.findViewById(R.id.theme_editText);
        final EditText common_editText = (EditText) mFeedBackPage.findViewById(R.id.common_editText);
        Tools.editTextInoutLimitLine(sendCC_editText, 2);
        Tools.editTextInoutLimitLine(addressee_editText, 2);
        Tools.editTextInoutLimitLine(theme_editText, 2);
        //点击完成按钮
        mRate_wm_assistant_home_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most one message is shown. The checks run in order (address, subject, body,
                // then the CC list), and the first failure sets infoToShow and clears isSendEmail.
                boolean isSendEmail = true;
                String infoToShow = "";
                String Addressees[] = new String[50];
                String addressee = addressee_editText.getText().toString();
                String sendCC = sendCC_editText.getText().toString();
                String theme = theme_editText.getText().toString();
                String common = common_editText.getText().toString();

                // An empty address gets the "required" message, and any other address that
                // Tools.isEmail rejects gets the "illegal" one. The subject and body are checked
                // only when the address passes.
                if (!Tools.isEmail(addressee) || addressee.equals("")) {//email信箱
                    isSendEmail = false;
                    if (addressee.equals("")) {
                        infoToShow = mContext.getResources().getString(R.string.The_email_is_required);
                    } else {
                        infoToShow = mContext.getResources().getString(R.string.The_email_is_illegal);
                    }

                } else {
                    if (theme.equals("")) {//email主题
                        isSendEmail = false;
                        infoToShow = mContext.getResources().getString(R.string.Please_fill_in_the_mailbox_topic);
                    } else {
                        if (common.equals("")) {
                            isSendEmail = false;
                            infoToShow = mContext.getResources().getString(R.string.Please_fill_in_the_mailbox_content);
                        }
                    }
                }

                // Slot 0 holds the main address and the CC entries fill slots 1 onward. The filled
                // slots go into EXTRA_EMAIL together, e.g. "a@x;b@y" fills slots 1 and 2, and an
                // empty CC field fills none.
                Addressees[0] = addressee;
                // split drops trailing empty pieces, so "a@x;" yields a single entry.
                String[] sendCCs = sendCC.isEmpty() ? new String[0] : sendCC.split(";");
                // The condition skips the loop entirely when an earlier check failed and ends it
                // at the first invalid entry. Example: "a@x;bad" with all other fields valid
                // stores a@x in slot 1 and bad in slot 2, then fails and shows the illegal-address
                // warning.
                for (int i = 0; i < sendCCs.length && isSendEmail; i++) {//email抄送
                    Addressees[i + 1] = sendCCs[i];
                    if (!Tools.isEmail(sendCCs[i])) {
                        infoToShow = mContext.getResources().getString(R.string.The_email_is_illegal);
                        isSendEmail = false;

                    }
                }

                if (!isSendEmail) {//输入内容不合法则显示相应提示框
                    // The confirm callback is empty, so confirming does nothing further here and
                    // the page stays open with the typed text.
                    FollowIphoneDialog.ConfirmButtonListent followIphoneDialogConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {
                        @Override
                        public void onConfirmButtonListent(boolean isConfirm, String info) {
                        }
                    };
                    mFollowIphoneDialog = new FollowIphoneDialog(mContext, followIphoneDialogConfirmButtonListent, mContext.getResources().getString(R.string.Warning), infoToShow, null, DialogButtonText, null);
                } else {//发送邮件
                    Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                    sendEmailIntent.setType("plain/text");//设置内容类型
                    // The recipient array is cut to the address plus one slot per CC entry, so the
                    // unused slots of the 50-entry buffer are not sent. For example, two CCs give
                    // a length of 3.
                    sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, Arrays.copyOf(Addressees, sendCCs.length + 1));//设置收件人
                    sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, theme);//设置主题
                    sendEmailIntent.putExtra(Intent.EXTRA_TEXT, common);//设置内容
                    // createChooser lets the user pick the mail app, using the
                    // select-mail-software string as its title.
                    mContext.startActivity(Intent.createChooser(sendEmailIntent, mContext.getResources().getString(R.string.Please_select_mail_software)));
                    // The page closes as soon as the chooser is started; the outcome of the send
                    // is not checked.
                    addressee_editText.setText(ReceiveEmail);
                    // The CC field keeps the entries just typed while the other fields return to
                    // their defaults.
                    sendCC_editText.setText(sendCC);
                    theme_editText.setText(EmailTitle);
                    common_editText.setText(feedbookEmailContent);
                    Tools.leftToRight(mFeedBackPage, mContext);
                    mHomeFlipper.showPrevious();
                    mHomeFlipper.removeView(mFeedBackPage);
                }
            }
        });

        //点击返回按钮
        Button mFeedbookHome = (Button) mFeedBackPage.findViewById(R.id.rate_wm_assistant_home_entry);//返回按钮
        mFeedbookHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addressee_editText.setText(ReceiveEmail);
                // Going back resets the CC field to its default.
                sendCC_editText.setText(defaultCC);
                theme_editText.setText(EmailTitle);
                common_editText.setText(feedbookEmailContent);
                Tools.CloseMethod(mContext, addressee_editText);
                Tools.leftToRight(mFeedBackPage, mContext);
                // showPrevious runs before removeView, so the page is no longer displayed when it
                // is detached.
                mHomeFlipper.showPrevious();
                mHomeFlipper.removeView(mFeedBackPage);

            }
        });
    }

}
