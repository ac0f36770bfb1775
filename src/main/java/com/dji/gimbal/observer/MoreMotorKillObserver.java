/*
 * Mirrors a gimbal motor-kill setting onto a toggle on the shared "more" page and writes user
 * changes back. init finds the toggle, asks the gimbal for the current value on a background
 * thread, and attaches a listener that queues writes on mWriteThread. onReceive stores each
 * reported kill value along with adaptation and IMU self-calibration status, and only the first
 * kill report sets the toggle. Checked maps to 0 and unchecked to 1, and turning the toggle on is
 * refused while adaptation or calibration is reported as running.
 */
package com.dji.gimbal.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dji.gimbal.ui.HomeActivity;

public class MoreMotorKillObserver extends GimbalObserver {
    public static final String CMD_ADAPTION_STATUS = "adaptation_0";
    public static final String CMD_MOTOR_STATUS = "motor_status_0";
    public static final String CMD_IMU_CALIBRATE_STATUS = "imu_self_cali_status_0";
    public static final String CMD_KILL_MOTOR_SWITCH = "yaw_90_bias_0";//reused yaw_90_bias to kill motor,
    private static final String TAG = "MoreMotorKillObserver";
    /**
     * Per instance: the switch is set from a report only once, and later reports update only the
     * field.
     */
    private boolean initUI = false;
    private View mMorePage;
    private ToggleButton mMotorKillSwitch;
    private long mMotorStatus = 0;

    /**
     * Last reported kill value: 1 shows as an unchecked toggle, and any other value as a checked
     * one.
     */
    private long mKillMotorSwitch = 0;
    private long mAdaptionStatus = 0;//自适应状态
    private long mImuCalibrateStatus = 0;//自检状态
    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreMotorKillObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mMotorKillSwitch = (ToggleButton) mMorePage.findViewById(R.id.motor_kill_switch);
        // The toggle starts unchecked before the listener is attached, so this call sends no
        // write.
        mMotorKillSwitch.setChecked(false);
        // The request goes out off the calling thread, and its answer arrives later through
        // onReceive.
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
                // Checked writes 0 and unchecked writes 1, the inverse of the toggle state.
                if (b) {
                    // && binds before ||, so this blocks when adaptation reports 1 or calibration
                    // reports 1 to 100; e.g. 50 blocks, while 0 or anything from 101 up lets the
                    // write through. Both values come only from earlier reports, so before any
                    // arrive both are 0 and nothing is blocked.
                    if (mAdaptionStatus == 1
                            || mImuCalibrateStatus != 0 && mImuCalibrateStatus < 101) {

                        showCannotKillDiag();
                        return;
                    }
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
        mMotorKillSwitch.setOnCheckedChangeListener(l);
    }

    /**
     * Asks for the current kill value with a bundle keyed by the table index as a string; if the
     * name is not in CmdTable, the bundle is sent empty.
     */
    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        int index = CmdTable.getIndexByCommandName(CMD_KILL_MOTOR_SWITCH);
        if (index != -1) {
            bundle.putInt(index + "", index);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    /**
     * Writes v under the same string key that replies use; with no table entry, an empty write
     * bundle still goes out.
     */
    private void sendWriteCmd(int v) {
        int index = CmdTable.getIndexByCommandName(CMD_KILL_MOTOR_SWITCH);
        Bundle bundle = new Bundle();
        if (index != -1) {
            bundle.putInt(index + "", v);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int index = CmdTable.getIndexByCommandName(CMD_KILL_MOTOR_SWITCH);
        if (index != -1) {
            long v = intent.getLongExtra(index + "", INVALID_VALUE);
            if (v != INVALID_VALUE) {
                mKillMotorSwitch = v;
                // Only the first report moves the toggle, so later reports don't override a user
                // change. If this changes the toggle state, the attached listener fires and sends
                // the value back as a write, e.g. a report of 0 checks the toggle and queues a
                // write of 0.
                if (!initUI) {
                    if(mKillMotorSwitch==1){
                        mMotorKillSwitch.setChecked(false);
                    }else{
                        mMotorKillSwitch.setChecked(true);
                    }
                    initUI = true;
                }
            }
        }

        index = CmdTable.getIndexByCommandName(CMD_ADAPTION_STATUS);
        if (index != -1) {
            long v = intent.getLongExtra(index + "", INVALID_VALUE);
            if (v != INVALID_VALUE) {
                mAdaptionStatus = v;
            }
        }

        index = CmdTable.getIndexByCommandName(CMD_IMU_CALIBRATE_STATUS);
        if (index != -1) {
            long v = intent.getLongExtra(index + "", INVALID_VALUE);
            if (v != INVALID_VALUE) {
                mImuCalibrateStatus = v;
            }
        }
    }

    /**
     * Stores a new device type and ignores repeats of the current one.
     */
    public void onEventMainThread(DeviceType dt) {
        if (mDeviceType == dt)
            return;
        mDeviceType = dt;
        switch (dt) {

        }
    }

    /**
     * Shows an alert that the back key and outside touches can't dismiss, with only a Cancel
     * button. It then unchecks the toggle, which fires the listener again and queues a write of 1.
     */
    private void showCannotKillDiag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
        builder.setTitle(R.string.Motor_Kill_Alert_Title);
        builder.setIcon(null);
        builder.setMessage(R.string.Motor_Kill_Alert_Msg);
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        mMotorKillSwitch.setChecked(false);
    }
}
