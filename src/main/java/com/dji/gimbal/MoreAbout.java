/*
 * Drives the About branch of the more page: opening it, its disclaimer and help entries, and the
 * website link. The constructor calls init, which looks up the pages and widgets in
 * AssistantProvider layouts and styles the rows. It then calls createListent, which attaches click
 * handlers to those same widgets, so swapping the two calls would leave the handlers nothing to
 * attach to. The About and disclaimer pages are pushed onto the home flipper with a right-to-left
 * transition and popped with a left-to-right one. The help entry instead opens HelpActivity with a
 * URL chosen by device type.
 */
package com.dji.gimbal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.ui.HelpActivity;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.Tools;

public class MoreAbout {
    public RelativeLayout mAboutHelpDisclaimerRelativeLayout;
    public RelativeLayout mAboutHelpDocumentRelativeLayout;
    Button mAboutHomeButton;
    View mAboutPage;
    public RelativeLayout mAboutRelativeLayout;
    TextView mAboutWebsite;
    public Context mContext;
    CmdMessenger mCmdMessenger;
    FollowIphoneDialog.ConfirmButtonListent mConfirmButtonListent;
    Button mDisclaimerHomeButton;
    View mDisclaimerPage;
    View mHelpPage;
    Button mHelpPageHomeButton;
    protected ViewFlipper mHomeFlipper;
    View mMorePage;
    FollowIphoneDialog mMyDialog;

    public MoreAbout(Context _context, CmdMessenger _cmdMessenger) {
        this.mCmdMessenger = _cmdMessenger;
        this.mContext = _context;
        init();
        createListent();
    }

    public void init() {
        this.mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        this.mAboutPage = (View) AssistantProvider.getView(R.layout.activity_more_about);
        this.mHelpPage = (View) AssistantProvider.getView(R.layout.activity_help);
        // The flipper lives in the home layout, and every page this class opens is added to and
        // removed from it, so those pages appear inside the home screen.
        this.mHomeFlipper = (ViewFlipper) ((View) AssistantProvider.getView(R.layout.activity_home))
                .findViewById(R.id.homeFlipper);
        this.mDisclaimerPage = (View) AssistantProvider.getView(R.layout.activity_more_about_disclaimer);
        this.mAboutRelativeLayout = (RelativeLayout) this.mMorePage.findViewById(R.id.about_relativeLayout);
        ImageView aboutImageView = (ImageView) this.mMorePage.findViewById(R.id.about_ImageView);
        TextView aboutText = (TextView) this.mMorePage.findViewById(R.id.about_icon_text);
        // Each row is styled together with its icon and label; the type passed is END for the
        // about and disclaimer rows and START for the help document row.
        Tools.changeBackground(this.mAboutRelativeLayout, aboutImageView, Tools.ChangeBackgroundType.END.toString(), this.mContext, aboutText, null);
        this.mAboutHomeButton = (Button) this.mAboutPage.findViewById(R.id.help_home_entry);
        this.mAboutHelpDocumentRelativeLayout = (RelativeLayout) this.mAboutPage.findViewById(R.id.about_help_document_relativeLayout);
        ImageView helpImageView = (ImageView) this.mAboutPage.findViewById(R.id.about_help_document_ImageView);
        TextView helpText = (TextView) this.mAboutPage.findViewById(R.id.about_help_document_icon);
        Tools.changeBackground(this.mAboutHelpDocumentRelativeLayout, helpImageView, Tools.ChangeBackgroundType.START.toString(), this.mContext, helpText, null);
        this.mAboutHelpDisclaimerRelativeLayout = (RelativeLayout) this.mAboutPage.findViewById(R.id.about_disclaimer_relativeLayout);
        ImageView disclaimerImageView = (ImageView) this.mAboutPage.findViewById(R.id.about_disclaimer_ImageView);
        TextView disclaimerText = (TextView) this.mAboutPage.findViewById(R.id.about_disclaimer_icon);
        Tools.changeBackground(this.mAboutHelpDisclaimerRelativeLayout, disclaimerImageView, Tools.ChangeBackgroundType.END.toString(), this.mContext, disclaimerText, null);
        this.mAboutWebsite = (TextView) this.mAboutPage.findViewById(R.id.Website);
        // The help and About pages both use the id help_home_entry, but each lookup is scoped to
        // its own page view, so the two buttons stay distinct.
        this.mHelpPageHomeButton = (Button) this.mHelpPage.findViewById(R.id.help_home_entry);
        this.mDisclaimerHomeButton = (Button) this.mDisclaimerPage.findViewById(R.id.disclaimer_home_entry);
        ((TextView) this.mAboutPage.findViewById(R.id.textVersion)).setText(Tools.getVersion(this.mContext));
    }

    public void createListent() {
        this.mAboutRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The animation is set on the page before it is added and shown, so it applies
                // when showNext switches to that page.
                Tools.rightToLeft(MoreAbout.this.mAboutPage, MoreAbout.this.mContext);
                MoreAbout.this.mHomeFlipper.addView(MoreAbout.this.mAboutPage);
                MoreAbout.this.mHomeFlipper.showNext();
            }
        });
        this.mAboutHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Going back reverses the animation and steps to the previous child before
                // removing the page, so the flipper never shows a detached view. Removing it also
                // lets the next tap add it again, because addView rejects a view that still has a
                // parent.
                Tools.leftToRight(MoreAbout.this.mAboutPage, MoreAbout.this.mContext);
                MoreAbout.this.mHomeFlipper.showPrevious();
                MoreAbout.this.mHomeFlipper.removeView(MoreAbout.this.mAboutPage);
            }
        });
        this.mAboutHelpDocumentRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // OTHER and Gimbal share the generic help index, while RoninM and RoninMX each get
                // their own page; any other device type opens nothing.
                if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER ||
                        DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal){
                    HelpActivity.launch(MoreAbout.this.mContext, MoreAbout.this.mContext.getString(R.string.help_url_index));

                } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
                    HelpActivity.launch(MoreAbout.this.mContext, MoreAbout.this.mContext.getString(R.string.help_url_roninm_index));

                } else if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                    HelpActivity.launch(MoreAbout.this.mContext, MoreAbout.this.mContext.getString(R.string.help_url_roninmx_index));
                }
            }
        });
        this.mHelpPageHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });
        this.mAboutHelpDisclaimerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The same push sequence as the About page, applied to the disclaimer page.
                Tools.rightToLeft(MoreAbout.this.mDisclaimerPage, MoreAbout.this.mContext);
                MoreAbout.this.mHomeFlipper.addView(MoreAbout.this.mDisclaimerPage);
                MoreAbout.this.mHomeFlipper.showNext();
            }
        });
        this.mDisclaimerHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Tools.leftToRight(MoreAbout.this.mDisclaimerPage, MoreAbout.this.mContext);
                MoreAbout.this.mHomeFlipper.showPrevious();
                MoreAbout.this.mHomeFlipper.removeView(MoreAbout.this.mDisclaimerPage);
            }
        });
        // Read once here; the click handler below captures it, and the end of this method also
        // shows it as the underlined link text.
        final String url = this.mContext.getResources().getString(R.string.WebsiteURL);
        this.mAboutWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The network check uses the HomeActivity instance rather than mContext; when it
                // reports no connection, no browser is started and a warning dialog is built
                // instead.
                if (Tools.QueryOpenNet(HomeActivity.getInstance())) {
                    try {
                        // Any exception from starting the view activity, such as having no app
                        // that can open the URL, is printed and otherwise ignored, so the tap then
                        // does nothing visible.
                        MoreAbout.this.mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The listener ignores both the result and the text, so confirming the dialog
                    // triggers no action in this class.
                    MoreAbout.this.mConfirmButtonListent = new FollowIphoneDialog.ConfirmButtonListent() {
                        public void onConfirmButtonListent(boolean isOK, String text) {
                        }
                    };
                    // Built on the HomeActivity instance with the warning title, the no-network
                    // message and an OK label.
                    MoreAbout.this.mMyDialog = new FollowIphoneDialog(HomeActivity.getInstance(), MoreAbout.this.mConfirmButtonListent, MoreAbout.this.mContext.getResources().getString(R.string.Warning),
                            MoreAbout.this.mContext.getResources().getString(R.string.The_network_is_not_connected), null, MoreAbout.this.mContext.getResources().getString(R.string.OK), null);
                }
            }
        });
        this.mAboutWebsite.setTextColor(this.mContext.getResources().getColor(R.color.about_url_text_color));
        // Html.fromHtml renders the u tags as an underline, so the address reads as a link in the
        // colour set on the line above.
        this.mAboutWebsite.setText(Html.fromHtml("<u>" + url + "</u>"));
    }
}
