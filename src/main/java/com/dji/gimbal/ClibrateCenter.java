package com.dji.gimbal;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;

public class ClibrateCenter {
    public Context mContext;
    CmdMessenger mCmdMessenger;
    Button mHomeButton;
    public RelativeLayout mCalibrateCenterRelativeLayout;
    protected ViewFlipper mHomeFlipper;

    /**
     * init must run before createListent, because the listener is attached to the layout that init
     * looks up. Run the other way round, mCalibrateCenterRelativeLayout is still null.
     */
    public ClibrateCenter(Context _context, CmdMessenger _cmdMessenger) {
        this.mCmdMessenger = _cmdMessenger;
        this.mContext = _context;
        init();
        createListent();
    }

    /**
     * The row is looked up in the shared "more" page view, not inflated here.
     */
    public void init() {
        View more_view = (View) AssistantProvider.getView(R.layout.activity_more);
        this.mCalibrateCenterRelativeLayout = (RelativeLayout) more_view.findViewById(R.id.calibrate_center_relativeLayout);
    }

    public void createListent() {
        this.mCalibrateCenterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }
}
