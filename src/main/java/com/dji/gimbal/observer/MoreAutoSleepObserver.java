/*
 * Keeps the More page's auto-sleep switch in step with the device's sleep_recover setting. init
 * resets the switch to off, starts a thread that requests the current value, and then attaches a
 * listener that queues a write of 1 or 0 on mWriteThread whenever the switch changes. onReceive
 * stores every reported value but moves the switch only for the first one.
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

public class MoreAutoSleepObserver extends GimbalObserver {

    private static final String TAG = "AutoSleepObserver";
    /**
     * Per instance, so only the first status this instance receives sets the switch. Later replies
     * only update mAutoSleepStatus.
     */
    private boolean initUI = false;
    public static final String CMD_AUTO_SLEEP = "sleep_recover_0";
    private View mMorePage;
    private ToggleButton mAutoSleepSwitch;
    /**
     * Last reported sleep value, kept even after the switch stops following replies.
     */
    private long mAutoSleepStatus = 0;
    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreAutoSleepObserver(Context context)
    {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mAutoSleepSwitch = (ToggleButton) mMorePage.findViewById(R.id.auto_sleep_switch);
        // Set before the listener is attached, so this reset to off writes nothing to the device.
        mAutoSleepSwitch.setChecked(false);

        // The request thread starts before the listener is in place, and the reply is handled
        // later in onReceive.
        new Thread(new Runnable() {
            @Override
            public void run () {
                sendRequestCmd();
            }
        }).start();

        CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked == true){
                    mWriteThread.execute(new Runnable() {
                        @Override
                        public void run () {
                            sendWriteCmd(1);
                        }
                    });
                }else{
                    mWriteThread.execute(new Runnable() {
                        @Override
                        public void run () {
                            sendWriteCmd(0);
                        }
                    });
                }
            }
        };

        mAutoSleepSwitch.setOnCheckedChangeListener(switchChangeListener);
    }

    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        int desSystemIndex = CmdTable.getIndexByCommandName(CMD_AUTO_SLEEP);
        if(desSystemIndex != -1){
            // The request bundle holds the command's index as its own value, not a setting.
            bundle.putInt(desSystemIndex + "", desSystemIndex);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    /**
     * Writes 1 or 0 under the command index. With an index of -1 the GimbalWrite still goes out
     * with an empty bundle.
     */
    private void sendWriteCmd(int sendValue){
        int desSystemIndex = CmdTable.getIndexByCommandName(CMD_AUTO_SLEEP);
        Bundle bundle = new Bundle();
        if(desSystemIndex != -1){
            bundle.putInt(desSystemIndex + "", sendValue);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int desSystemIndex = CmdTable.getIndexByCommandName(CMD_AUTO_SLEEP);
        if (desSystemIndex != -1) {
            long sleepStatus = intent.getLongExtra(desSystemIndex + "", INVALID_VALUE); //休眠模式
            if (sleepStatus != INVALID_VALUE) {
                mAutoSleepStatus = sleepStatus;
                if (!initUI) {
                    if (mAutoSleepStatus == 1) {
                        // setChecked fires the listener attached in init when it changes the
                        // state, so a first report of 1 also queues a write of 1 back to the
                        // device.
                        mAutoSleepSwitch.setChecked(true);
                    } else {
                        mAutoSleepSwitch.setChecked(false);
                    }
                    initUI = true;
                }
            }
        }
    }

    public void onEventMainThread(DeviceType deviceType) {
        // A repeated type returns early. Otherwise the type is stored, and the switch below has
        // only a default branch, so nothing else happens.
        if (this.mDeviceType == deviceType) return;
        this.mDeviceType = deviceType;

        switch (mDeviceType) {
            default:
                return;
        }
    }
}
