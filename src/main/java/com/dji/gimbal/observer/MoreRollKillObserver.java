/*
 * Ties a toggle on the shared "more" page to the gimbal's roll-control-off setting. init binds the
 * toggle, requests the current value on a new thread, and hooks up a listener that queues writes
 * on mWriteThread. onReceive stores each report, and only the first report sets the toggle. The
 * mapping is inverted: checked writes 0, unchecked writes 1, and a reported 1 shows as unchecked.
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

public class MoreRollKillObserver extends GimbalObserver {
    public static final String CMD_ROLL_KILL = "roll_control_off_0";
    private static final String TAG = "MoreRollKillObserver";
    /**
     * Per instance: only the first report sets the switch.
     */
    private boolean initUI = false;
    private View mMorePage;
    private ToggleButton mRollKillSwitch;
    /**
     * Last reported value: 1 is shown unchecked, and any other value checked.
     */
    private long mRollKillStatus = 0;
    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreRollKillObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mRollKillSwitch = (ToggleButton) mMorePage.findViewById(R.id.roll_kill_switch);
        // Set before the listener is attached, so no write is sent.
        mRollKillSwitch.setChecked(false);
        // The request runs off the calling thread, and its reply arrives through onReceive.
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
                // Checked sends 0 and unchecked sends 1, the reverse of the toggle state.
                if (b) {
                    mWriteThread.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    sendWriteCmd(0);
                                }
                            }
                    );
                } else {
                    mWriteThread.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    sendWriteCmd(1);
                                }
                            }
                    );

                }
            }
        };
        mRollKillSwitch.setOnCheckedChangeListener(l);
    }

    /**
     * The request bundle maps the table index, as a string, to itself; if the name has no index,
     * an empty bundle is still sent.
     */
    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        int index = CmdTable.getIndexByCommandName(CMD_ROLL_KILL);
        if (index != -1) {
            bundle.putInt(index + "", index);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    /**
     * Writes v under the same string key that replies are read from.
     */
    private void sendWriteCmd(int v) {
        int index = CmdTable.getIndexByCommandName(CMD_ROLL_KILL);
        Bundle bundle = new Bundle();
        if (index != -1) {
            bundle.putInt(index + "", v);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int index = CmdTable.getIndexByCommandName(CMD_ROLL_KILL);
        if (index != -1) {
            // INVALID_VALUE signals that this report lacks the value, so the stored status is
            // kept.
            long v = intent.getLongExtra(index + "", INVALID_VALUE);
            if (v != INVALID_VALUE) {
                mRollKillStatus = v;
                // Only the first report sets the toggle. If that changes its state, the listener
                // fires and writes the matching value back, e.g. a report of 0 checks the toggle
                // and queues a write of 0.
                if (!initUI) {
                    if(mRollKillStatus==1){
                        mRollKillSwitch.setChecked(false);
                    }else{
                        mRollKillSwitch.setChecked(true);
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
