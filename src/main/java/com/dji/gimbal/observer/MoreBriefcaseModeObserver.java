/*
 * Shows and sets the gimbal motor state through a toggle on the More page. init clears the switch,
 * queries motor_status once and wires the toggle to write 0 when checked and 1 when unchecked.
 * onReceive stores the motor, adaptation and IMU calibration values it finds. On the first motor
 * report it sets the switch to match, where motor on leaves the switch off.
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

public class MoreBriefcaseModeObserver extends GimbalObserver {

    // base views
    private View mMorePage;
    private ToggleButton mBriefcaseModeSwitch;

    // base variables
    private long mMotorStatus = 0;
    private long mKillMotorSwitch = 0;
    private long mAdaptionStatus = 0;
    private long mImuCalibrateStatus = 0;

    /**
     * Per instance, so the switch takes its state from the device once for each page built.
     */
    private boolean initUI = false;

    // state names
    private static final String TAG = "MoreBriefcaseModeObserver";
    /**
     * Each name is resolved through CmdTable to the index that keys both the outgoing bundles and
     * the incoming intent extras.
     */
    public static final String CMD_MOTOR_STATUS = "motor_status_0";
    public static final String CMD_KILL_MOTOR_SWITCH = "yaw_90_bias_0";
    public static final String CMD_ADAPTION_STATUS = "adaptation_0";
    public static final String CMD_IMU_CALIBRATE_STATUS = "imu_self_cali_status_0";


    public MoreBriefcaseModeObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mBriefcaseModeSwitch = (ToggleButton) mMorePage.findViewById(R.id.briefcase_mode_switch);
        // The switch is cleared before the listener is attached below, so this reset writes
        // nothing to the gimbal.
        mBriefcaseModeSwitch.setChecked(false);

        // 刚进这个页面要主动查询电机状态标识
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();
            }
        }).start();

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Each change is queued on mWriteThread. The inverted mapping matches onReceive,
                // where a motor value of 1 leaves the switch unchecked.
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isChecked) {
                            sendWriteCmd(0);
                        } else {
                            sendWriteCmd(1);
                        }
                    }
                });
            }
        };
        mBriefcaseModeSwitch.setOnCheckedChangeListener(listener);
    }


    /**
     * Only the motor status index is queried, with the index itself as the value. onReceive still
     * reads the adaptation and IMU entries whenever an intent carries them. If the name is not in
     * CmdTable, the bundle is sent empty.
     */
    private void sendRequestCmd() {

        // motor status
        Bundle cmdBundle = new Bundle();
        int statusCmdIndex = CmdTable.getIndexByCommandName(CMD_MOTOR_STATUS);
        if (statusCmdIndex != -1)
            cmdBundle.putInt(statusCmdIndex + "", statusCmdIndex);

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, cmdBundle);
    }


    private void sendWriteCmd(int value) {
        int cmdIndex = CmdTable.getIndexByCommandName(CMD_MOTOR_STATUS);

        Bundle cmdBundle = new Bundle();
        if (cmdIndex != -1) {   // cmdIndex是需要写的命令的编号，value是具体的参数
            cmdBundle.putInt(cmdIndex + "", value);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdBundle);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // motor status
        int motorCmdIndex = CmdTable.getIndexByCommandName(CMD_MOTOR_STATUS);
        if (motorCmdIndex != -1) {
            long value = intent.getLongExtra(motorCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mMotorStatus = value; // 1: motor on ,0: motor off
                if (!initUI){    //  初始化UI开关状态,只在初始化运行一次
                    // setChecked fires the listener only when the state changes. A report of 1
                    // leaves the unchecked switch as it is and sends nothing. A report of 0 checks
                    // it, and the listener then writes 0 back, the same value.
                    if (mMotorStatus == 1) {    // 进入该页面，ToggleButton默认状态是关闭的，motor on站ToggleButton的OFF
                        mBriefcaseModeSwitch.setChecked(false);   //motor on
                    } else {
                        mBriefcaseModeSwitch.setChecked(true);   //motor off
                    }
                    // Later motor reports update only mMotorStatus, so a change made on the gimbal
                    // after this point does not move the switch.
                    initUI = true ;
                }
            }
        }

        // adaption
        int adaptionCmdIndex = CmdTable.getIndexByCommandName(CMD_ADAPTION_STATUS);
        if (adaptionCmdIndex != -1) {
            long value = intent.getLongExtra(adaptionCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mAdaptionStatus = value;
            }
        }

        // imu calibrate status 相关
        int imuCalibrateCmdIndex = CmdTable.getIndexByCommandName(CMD_IMU_CALIBRATE_STATUS);
        if (imuCalibrateCmdIndex != -1) {
            long value = intent.getLongExtra(imuCalibrateCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mImuCalibrateStatus = value;
            }
        }

    }


    /**
     * Holds the last device type seen. A repeat returns early, and a new type is only stored,
     * since every type falls to the empty default branch.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    public void onEventMainThread(DeviceType deviceType) {
        if (mDeviceType == deviceType) {
            return;
        }
        mDeviceType = deviceType;
        switch (mDeviceType) {

            case OTHER:
            default:
                break;
        }
    }

}
