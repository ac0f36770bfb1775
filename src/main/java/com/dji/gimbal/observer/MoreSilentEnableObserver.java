/*
 * Binds a toggle on the shared "more" page to the gimbal's silence-mode setting. init binds the
 * toggle, requests the current value on a new thread, and attaches a listener that queues writes
 * on mWriteThread. onReceive stores each report, and only the first report sets the toggle.
 * Checked maps to 1 and unchecked to 0, in both directions.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import assistant.core.CarrierID;
import assistant.core.util.DeviceType;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;

public class MoreSilentEnableObserver extends GimbalObserver {
    public static final String CMD_SILENT_ENABLE = "silence_mode_0";
    private static final String TAG = "MoreSilentEnableObserver";
    /**
     * Per instance: only the first report sets the switch.
     */
    private boolean initUI = false;
    private View mMorePage;
    private ToggleButton mSilentEnableSwitch;
    /**
     * Last reported value: 1 shows as checked, and anything else as unchecked.
     */
    private long mSilentEnableStatus = 0;
    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreSilentEnableObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mSilentEnableSwitch = (ToggleButton) mMorePage.findViewById(R.id.silent_enable_switch);
        // Set before the listener is attached, so this sends no write.
        mSilentEnableSwitch.setChecked(false);
        // The request runs on a separate thread, and the answer comes back through onReceive.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        sendRequestCmd();
                    }
                }
        ).start();
        CompoundButton.OnCheckedChangeListener l = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mWriteThread.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    sendWriteCmd(1);
                                }
                            }
                    );
                } else {
                    mWriteThread.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    sendWriteCmd(0);
                                }
                            }
                    );

                }
            }
        };
        mSilentEnableSwitch.setOnCheckedChangeListener(l);
    }

    /**
     * The request bundle is keyed by the table index as a string, with the index as its value; a
     * missing name sends an empty bundle.
     */
    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        int index = CmdTable.getIndexByCommandName(CMD_SILENT_ENABLE);
        if (index != -1) {
            bundle.putInt(index + "", index);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    /**
     * Writes v under the same key format that replies are read with; an empty bundle still goes
     * out if the name has no index.
     */
    private void sendWriteCmd(int v) {
        int index = CmdTable.getIndexByCommandName(CMD_SILENT_ENABLE);
        Bundle bundle = new Bundle();
        if (index != -1) {
            bundle.putInt(index + "", v);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int index = CmdTable.getIndexByCommandName(CMD_SILENT_ENABLE);
        if (index != -1) {
            // INVALID_VALUE marks a report without this value, and the stored status stays
            // unchanged.
            long v = intent.getLongExtra(index + "", INVALID_VALUE);
            if (v != INVALID_VALUE) {
                mSilentEnableStatus = v;
                // Only the first report sets the toggle, so later reports can't undo a user
                // change. A state change here fires the listener, which writes the same value
                // back, e.g. a report of 1 checks the toggle and queues a write of 1.
                if (!initUI) {
                    if(mSilentEnableStatus==1){
                        mSilentEnableSwitch.setChecked(true);
                    }else{
                        mSilentEnableSwitch.setChecked(false);
                    }
                    initUI = true;
                }
            }
        }
    }

    /**
     * Records a new device type and ignores repeats of the current one.
     */
    public void onEventMainThread(DeviceType dt) {
        if (mDeviceType == dt)
            return;
        mDeviceType = dt;
        switch (dt) {

        }
    }
}
