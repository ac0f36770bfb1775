/*
 * Lets the user start a center calibration from the More page after a confirmation dialog. init
 * queries the adaptation entry once and makes a tap open the dialog. Confirming writes 6 to that
 * same entry, while cancelling only closes the dialog. onReceive keeps the latest adaptation value
 * reported.
 */
package com.dji.gimbal.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import assistant.core.CarrierID;
import assistant.core.util.DeviceType;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.ui.HomeActivity;

public class MoreCalibrateCenterObserver extends GimbalObserver {

    // base views
    private View mMorePage;
    private RelativeLayout mCalibrateCenter;

    // base variables
    private long mAdaptionStatus = 0;

    // state names
    private static final String TAG = "MoreCalibrateCenterObserver";
    /**
     * Of these names, this class looks up only CMD_ADAPTION_STATUS; CmdTable maps it to the index
     * keying both the bundles and the intent extras.
     */
    public static final String CMD_MOTOR_STATUS = "motor_status_0";
    public static final String CMD_KILL_MOTOR_SWITCH = "yaw_90_bias_0";
    public static final String CMD_ADAPTION_STATUS = "adaptation_0";
    public static final String CMD_IMU_CALIBRATE_STATUS = "imu_self_cali_status_0";


    public MoreCalibrateCenterObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mCalibrateCenter = (RelativeLayout) mMorePage.findViewById(R.id.calibrate_center_relativeLayout);

        // 刚进这个页面要主动查询自适应状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();
            }
        }).start();

        mCalibrateCenter.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The tap itself writes nothing; the write waits for the positive button in
                       // the dialog.
                       showEnterDiag();
                    }
                });
    }

    /**
     * The bundle holds the adaptation index, keyed by that same index. If the name is not in
     * CmdTable, the request goes out empty.
     */
    private void sendRequestCmd() {

        // adaption
        Bundle cmdBundle = new Bundle();
        int adaptionCmdIndex = CmdTable.getIndexByCommandName(CMD_ADAPTION_STATUS);
        if (adaptionCmdIndex != -1)
            cmdBundle.putInt(adaptionCmdIndex + "", adaptionCmdIndex);

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, cmdBundle);
    }


    /**
     * Its only caller passes 6, which is written under the same key the request uses.
     */
    private void sendWriteCmd(int value) {
        int adaptionCmdIndex = CmdTable.getIndexByCommandName(CMD_ADAPTION_STATUS);

        Bundle cmdBundle = new Bundle();
        if (adaptionCmdIndex != -1) {
            cmdBundle.putInt(adaptionCmdIndex + "", value); //将要写的内容存到cmdBundle
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdBundle);  // 以 GimbalWrite 发送
    }


    /**
     * Cancel and outside touch are turned off, so one of the two buttons must be pressed to close
     * the dialog.
     */
    private void showEnterDiag(){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
        builder.setTitle(R.string.Calibrate_Center);
        builder.setIcon(null);
        builder.setMessage(R.string.Calibrate_Center_Alert_Msg);
        builder.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.CalibrateCenter_Center,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes first, and the write then runs on its own thread so the click
                // handler returns at once.
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteCmd(6);
                    }
                }).start();
            }
        });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // adaption
        int adaptionCmdIndex = CmdTable.getIndexByCommandName(CMD_ADAPTION_STATUS);
        // Only a value other than INVALID_VALUE replaces the stored status, so an intent without
        // this entry keeps the previous one.
        if (adaptionCmdIndex != -1) {
            long value = intent.getLongExtra(adaptionCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mAdaptionStatus = value;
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
