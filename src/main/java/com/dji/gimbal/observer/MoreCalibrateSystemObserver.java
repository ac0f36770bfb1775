/*
 * Runs the gimbal IMU self-calibration from the More page and tracks its progress. A tap is
 * refused with a dialog while the last yaw_90_bias value reported is 0. Otherwise the tap writes
 * 101 to the IMU calibration status and opens a session through mImuStartFlag. onReceive then
 * shows a horizontal progress dialog for reported values 1 to 100 and closes it on 101 or 102, but
 * only once progress has been seen in that session.
 */
package com.dji.gimbal.observer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class MoreCalibrateSystemObserver extends GimbalObserver{

    // base views
    private View mMorePage;
    private RelativeLayout mCalibrateSystem;
    /**
     * Created on the first permitted tap and reused after that; only onReceive shows it.
     */
    private ProgressDialog mCalibrateProgressDialog = null;

    // base variables
    private long mKillMotorSwitch = 0;
    private long mAdaptionStatus = 0;
    private long mImuCalibrateStatus = 0;
    /**
     * Set by a tap and cleared when a session ends on 101 or 102; progress reports are ignored
     * while it is false.
     */
    private boolean mImuStartFlag = false;
    /**
     * Set by the first progress value of a session. Values 101 and 102 end the session only while
     * it is true, so a 101 that comes before any progress leaves the session open.
     */
    private boolean mImuCalibrateInFlag = false;

    // state names
    private static final String TAG = "MoreCalibrateSystemObserver";
    public static final String CMD_MOTOR_STATUS = "motor_status_0";
    public static final String CMD_KILL_MOTOR_SWITCH= "yaw_90_bias_0";
    public static final String CMD_ADAPTION_STATUS = "adaptation_0";
    public static final String CMD_IMU_CALIBRATE_STATUS = "imu_self_cali_status_0";


    public MoreCalibrateSystemObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mCalibrateSystem = (RelativeLayout) mMorePage.findViewById(R.id.calibrate_system_relativeLayout);

        // 刚进这个页面要主动查询IMU校准状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();
            }
        }).start();

        // Both flags start cleared on each init, so a session left open from an earlier page build
        // ends here.
        mImuStartFlag = false;
        mImuCalibrateInFlag = false;

        mCalibrateSystem.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A value of 0 takes this branch, including the initial 0 before any
                        // report arrives.
                        if(0 == mKillMotorSwitch){
                            showCannotCalibrateDiag();
                        }else {
                            if (mCalibrateProgressDialog == null){
                                createProgessDialog();
                            }

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendWriteCmd(101);
                                }
                            }).start();

                            // The in-progress flag is cleared, so a tap during a running session
                            // needs fresh progress before 101 or 102 can close the dialog.
                            mImuStartFlag = true;
                            mImuCalibrateInFlag = false;
                        }

                    }
                });
    }


    private void showCannotCalibrateDiag(){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
        builder.setTitle(R.string.Cannot_Calibrate_Title);
        builder.setIcon(null);
        builder.setMessage(R.string.Turnon_Motor_Kill);
        builder.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * The bundle holds the IMU calibration index, keyed by that same index. If the name is not in
     * CmdTable, the request goes out empty.
     */
    private void sendRequestCmd() {

        // imu calibrate status
        Bundle cmdBundle = new Bundle();
        int statusCmdIndex = CmdTable.getIndexByCommandName(CMD_IMU_CALIBRATE_STATUS);
        if (statusCmdIndex != -1)
            cmdBundle.putInt(statusCmdIndex + "", statusCmdIndex);
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, cmdBundle);
    }


    /**
     * Its only caller passes 101.
     */
    private void sendWriteCmd(int value) {
        int statusCmdIndex = CmdTable.getIndexByCommandName(CMD_IMU_CALIBRATE_STATUS);

        Bundle cmdBundle = new Bundle();
        if (statusCmdIndex != -1) {
            cmdBundle.putInt(statusCmdIndex + "", value);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdBundle);
    }

    /**
     * The max of 100 matches reported values 1 to 100, which setProgress uses as they are; a
     * report of 40 fills the bar to 40 of 100.
     */
    private void createProgessDialog(){
        mCalibrateProgressDialog = new ProgressDialog(HomeActivity.getInstance());
        mCalibrateProgressDialog.setMessage(HomeActivity.getInstance().getText(R.string.Calibrating_System));
        mCalibrateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mCalibrateProgressDialog.setMax(100);
        mCalibrateProgressDialog.setCanceledOnTouchOutside(false);
        mCalibrateProgressDialog.setCancelable(false);
    }


    /**
     * Cancel and outside touch are turned off. Both buttons only close the dialog.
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
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // kill motor switch
        int killMotorCmdIndex = CmdTable.getIndexByCommandName(CMD_KILL_MOTOR_SWITCH);
        // Taps read this value, so the most recent report decides whether a calibration may start.
        if (killMotorCmdIndex != -1) {
            long value = intent.getLongExtra(killMotorCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mKillMotorSwitch = value;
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
                // Trace of one session: a tap sets the start flag. A report of 20 sets the
                // in-progress flag, shows the dialog and sets the progress to 20. A report of 100
                // sets it to 100, and a report of 101 dismisses the dialog and clears both flags.
                // Values outside 1 to 102 are only stored.
                if ((mImuCalibrateStatus>=1) && (mImuCalibrateStatus<=100)){
                    if(mImuStartFlag){
                        mImuCalibrateInFlag = true;
                        // The dialog is shown first so that the isShowing check below passes and
                        // the same report sets its progress.
                        if ((mCalibrateProgressDialog != null) && (mCalibrateProgressDialog.isShowing() == false)){
                            mCalibrateProgressDialog.show();
                        }
                        if ((mCalibrateProgressDialog != null) && mCalibrateProgressDialog.isShowing()){
                            mCalibrateProgressDialog.setProgress((int)mImuCalibrateStatus);
                        }
                    }
                }else if(mImuCalibrateStatus == 101){
                    if(mImuStartFlag && mImuCalibrateInFlag){
                        if (mCalibrateProgressDialog != null)
                            mCalibrateProgressDialog.dismiss();
                        mImuCalibrateInFlag = false;
                        mImuStartFlag = false;
                    }
                }else if(mImuCalibrateStatus == 102){
                    if(mImuStartFlag && mImuCalibrateInFlag){
                        if (mCalibrateProgressDialog != null)
                            mCalibrateProgressDialog.dismiss();
                        mImuCalibrateInFlag = false;
                        mImuStartFlag = false;
                    }
                }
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
