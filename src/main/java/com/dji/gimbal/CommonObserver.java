/*
 * Keeps the home, more and error screens in step with status broadcasts from the device. Init
 * first looks up the widgets in the layouts that AssistantProvider returns and wires three click
 * handlers. The top bar error icon opens a modal dialog, the more page's error row pushes an error
 * page onto mHomeFlipper, and that page's back button pops it again. buildFields registers the
 * keys that onReceive then reads from each broadcast's ContentValues to fill in the mode text, the
 * hardware id and the firmware version.
 */
package com.dji.gimbal;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.Tools;

public class CommonObserver extends AbstractObserver {
    protected ImageView mConnection;
    protected Button mErrorBack;
    protected TextView mErrorItemTitle;
    protected String mErrorMessage;
    protected TextView mErrorPageContent;
    protected TextView mErrorPageTitle;
    protected String mErrorTitle;
    protected TextView mFirmwareId;
    protected TextView mHardwareId;
    protected TextView mHomeMode;
    protected RelativeLayout mMoreError;
    protected ImageView mTabbarErrorIcon;
    protected ImageView mTopbarErrorIcon;
    protected ImageView mTransport;
    protected Integer mErrorId;
    protected AlertDialog mErrorDialog;

    /**
     * mErrorId starts at 0, and mErrorDialog stays null until showErrorMessage has run once.
     */
    public CommonObserver(Context context) {
        super(context, "common");
        this.mErrorId = Integer.valueOf(0);
        this.mErrorDialog = null;
    }

    public void Init() {
        // The base class's Init runs first, before any widget here is looked up.
        super.Init();
        View home_view = (View) AssistantProvider.getView(R.layout.activity_home);
        this.mConnection = (ImageView) home_view.findViewById(R.id.image_connect);
        this.mTransport = (ImageView) home_view.findViewById(R.id.image_transport);
        // The connection icon starts disabled; nothing in this class enables it.
        this.mConnection.setEnabled(false);
        this.mHomeMode = (TextView) home_view.findViewById(R.id.home_mode);
        View informationView = (View) AssistantProvider.getView(R.layout.activity_more_information);
        this.mHardwareId = (TextView) informationView.findViewById(R.id.hardwareID_textView);
        this.mFirmwareId = (TextView) informationView.findViewById(R.id.firmware_textView);
        this.mTopbarErrorIcon = (ImageView) home_view.findViewById(R.id.topbar_error_icon);
        // The handler reads mErrorTitle and mErrorMessage only when tapped, so the dialog shows
        // whatever they hold at that moment rather than at Init time.
        this.mTopbarErrorIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                CommonObserver.this.showErrorMessage();
            }
        });
        this.mTabbarErrorIcon = (ImageView) ((View) AssistantProvider.getView(R.layout.activity_root))
                .findViewById(R.id.tabbar_error_icon);
        View more_view = (View) AssistantProvider.getView(R.layout.activity_more);
        // Final so the handlers below can capture it; both of them add and remove this same error
        // page view.
        final View more_error_view = (View) AssistantProvider.getView(R.layout.activity_more_error);
        this.mMoreError = (RelativeLayout) more_view.findViewById(R.id.error_relativeLayout);
        ImageView moreErrorImageView = (ImageView) more_view.findViewById(R.id.error_ImageView);
        TextView errortext = (TextView) more_view.findViewById(R.id.error_text);
        // The page is added only when it is opened and removed on back, since Android's addView
        // throws IllegalStateException for a view that already has a parent.
        this.mMoreError.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                CommonObserver.this.mHomeFlipper.addView(more_error_view);
                CommonObserver.this.mHomeFlipper.showNext();
            }
        });
        this.mErrorBack = (Button) more_error_view.findViewById(R.id.error_home_entry);
        this.mErrorBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Steps back first, so the flipper is no longer showing the error page when it is
                // removed.
                CommonObserver.this.mHomeFlipper.showPrevious();
                CommonObserver.this.mHomeFlipper.removeView(more_error_view);
            }
        });
        this.mErrorPageTitle = (TextView) more_error_view.findViewById(R.id.error_title);
        this.mErrorItemTitle = (TextView) more_view.findViewById(R.id.more_error_item_caption);
        this.mErrorPageContent = (TextView) more_error_view.findViewById(R.id.error_content);
        // Styles the error row together with its icon, its label and its caption text.
        Tools.changeBackground(this.mMoreError, moreErrorImageView, Tools.ChangeBackgroundType.ONE.toString(), this.mContext, errortext, this.mErrorItemTitle);
    }

    /**
     * Registers each key that onReceive later reads from the ContentValues returned by getValues.
     */
    public void buildFields() {
        appendField("major");
        appendField("minor");
        appendField("buildlow");
        appendField("buildhigh");
        appendField("controlMode");
        appendField("hardwareId");
        appendField("error");
        appendField("failSafe");
    }

    public void onReceive(Context context, Intent intent) {
        Log.e("CommonObserver", "CommonObserver onReceive");
        ContentValues values = getValues(intent);
        // A null result leaves every widget showing its previous value.
        if (values != null) {
            // A failSafe of 1 overrides the control mode: the mode text shows Failsafe and
            // controlMode is not read at all.
            switch (values.getAsInteger("failSafe").intValue()) {
                case 1:
                    this.mHomeMode.setText(context.getResources().getString(R.string.Failsafe));
                    break;
                default:
                    // Control modes 0 to 3 map to the Manual, GPS, GPS_ATTI and Atti_ strings; any
                    // other value clears the text.
                    switch (values.getAsInteger("controlMode").intValue()) {
                        case 0:
                            this.mHomeMode.setText(context.getResources().getString(R.string.Manual));
                            break;
                        case 1:
                            this.mHomeMode.setText(context.getResources().getString(R.string.GPS));
                            break;
                        case 2:
                            this.mHomeMode.setText(context.getResources().getString(R.string.GPS_ATTI));
                            break;
                        case 3:
                            this.mHomeMode.setText(context.getResources().getString(R.string.Atti_));
                            break;
                        default:
                            this.mHomeMode.setText(null);
                            break;
                    }
            }
            this.mHardwareId.setText(values.getAsString("hardwareId"));
            Integer majorValue = values.getAsInteger("major");
            Integer minorValue = values.getAsInteger("minor");
            Integer buildlow = values.getAsInteger("buildlow");
            Integer buildhigh = values.getAsInteger("buildhigh");
            String FirmVersionString = new String();
            // A buildlow above 100 marks a beta build whose number is shown as 255 minus
            // buildhigh, so minor 3 with buildhigh 250 gives 3.5_beta; the return skips the
            // release format below.
            if (buildlow.intValue() > 100) {
                FirmVersionString = (FirmVersionString + minorValue.toString()) + ".";
                this.mFirmwareId.setText((FirmVersionString + String.valueOf(255 - buildhigh.intValue())) + "_beta");
                return;
            }
            // Release builds show minor and buildhigh directly, so minor 2 with buildhigh 7 gives
            // 2.7.
            this.mFirmwareId.setText((FirmVersionString + minorValue.toString()) + "." + buildhigh);
        }
    }

    protected void showErrorMessage() {
        // The dialog is built on the HomeActivity instance because an AlertDialog needs an
        // activity window rather than a plain context.
        AlertDialog.Builder errorInfoDialog = new AlertDialog.Builder(HomeActivity.getInstance());
        errorInfoDialog.setIcon(R.drawable.more_error_icon);
        errorInfoDialog.setTitle(this.mErrorTitle);
        errorInfoDialog.setMessage(this.mErrorMessage);
        errorInfoDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.mErrorDialog = errorInfoDialog.show();
        // Set after show, so the dialog closes only through the OK button and not through the back
        // key or a tap outside it.
        this.mErrorDialog.setCanceledOnTouchOutside(false);
        this.mErrorDialog.setCancelable(false);
    }

    public void onDisconneted() {
    }
}
