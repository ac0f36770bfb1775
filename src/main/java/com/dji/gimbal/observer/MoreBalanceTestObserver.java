/*
 * Runs a gimbal balance test from the More page and shows the pitch and roll results in a dialog.
 * init queries the check flag once and makes a tap write 1 to it. onReceive folds each broadcast
 * into the stored flag and axis states, opens a spinner when it sees a test start, and closes it
 * to show the result once both axes hold a value from 0 to 2. The fields balanceState, pitchState,
 * rollState, mTestAsked and beginTest carry one test across broadcasts, so its reports may arrive
 * spread over several intents.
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

public class MoreBalanceTestObserver extends GimbalObserver {

    private static final String TAG = "MoreCalibrateSystemObserver";

    private RelativeLayout mBalanceTest;
    private View mMorePage;
    private ProgressDialog mTestLoading = null;

    /**
     * Each name is turned into an index through CmdTable, and that index as a string keys both the
     * outgoing bundle and the incoming intent extras.
     */
    public static final String CMD_BALANCE_TEST = "imu_balance_check_flag_0";                           /* 后台检测标志 */

    /**
     * Starts at -1 and a tap sets it back to -1, so a flag of 1 left from an earlier test cannot
     * arm a new one; only a fresh report of 1 can.
     */
    private long balanceState = -1;                            /* 后台检测平衡状态 */

    public static final String CMD_BALANCE_STATE_PITCH = "imu_pitch_balance_state_0";            /* 俯仰轴平衡状态 */
    public static final String CMD_BALANCE_STATE_ROLL = "imu_roll_balance_state_0";             /* 横滚轴平衡状态 */

    private long pitchState = -1;                    /* 俯仰轴状态 0 - 非常平衡, 1 - 一般平衡, 2 - 差太多 */
    private long rollState = -1;                     /* 横滚轴状态 0 - 非常平衡, 1 - 一般平衡, 2 - 差太多  */

    /**
     * Set only when a test is armed and cleared when its result is shown, so each test opens one
     * result dialog. It is set just after showProgessDialog runs, so mTestLoading exists whenever
     * onReceive dismisses it.
     */
    private boolean beginTest = false ;
    /** Set by a tap until the gimbal reports the check flag it wrote. */
    private boolean mTestAsked = false;

    public MoreBalanceTestObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {

        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mBalanceTest = (RelativeLayout) mMorePage.findViewById(R.id.balance_test_relativeLayout);

        // The query runs on its own thread, so init returns without waiting on the send.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();
            }
        }).start();

        mBalanceTest.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgessDialog();
                        // The states of an earlier test are forgotten, and the flag this tap
                        // writes arms the result once the gimbal reports it, so the spinner closes
                        // even when no report of a running test (both axes at 3) comes before it.
                        pitchState = -1;
                        rollState = -1;
                        balanceState = -1;
                        mTestAsked = true;
                        // The spinner is already up when the write starts, and the write runs on
                        // its own thread so the click handler returns at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendWriteCmd(1);
                            }
                        }).start();
                    }
                });

    }


    /**
     * Builds the result dialog on HomeActivity. Cancel and outside touch are turned off, so only
     * the OK button closes it.
     */
    private void showTestResultMsg(long pitchStateTemp , long rollStateTemp){
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
        builder.setIcon(null);
        builder.setTitle(R.string.Balance_Test_Result);
        String msg = getTextString(pitchStateTemp,rollStateTemp);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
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
     * One spinner is created on first use and reused after that. The isShowing check keeps a
     * second call, such as the tap followed by the report that arms the test, from showing it
     * twice.
     */
    private void showProgessDialog(){
        if (null == mTestLoading){
            mTestLoading = new ProgressDialog(HomeActivity.getInstance());
        }
        mTestLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mTestLoading.setCanceledOnTouchOutside(false);
        mTestLoading.setCancelable(false);
        if (!mTestLoading.isShowing()){
            mTestLoading.show();
        }
    }

    /**
     * Both switches map 0, 1 and 2 to the same three strings. The only caller passes values
     * already checked to lie in 0..2, so each switch hits a case. For example, pitch 0 and roll 2
     * give the OK line, then the tilt axis line with the great string and the roll axis line with
     * the bad string.
     */
    private String getTextString(long pitchStateTemp,long rollStateTemp){
        String pitchTypeStr = null;
        String rollTypeStr =null;

        switch ((int)pitchStateTemp){
            case 0:
                pitchTypeStr = mContext.getString(R.string.Balance_Test_Result_Great);
                break;
            case 1:
                pitchTypeStr = mContext.getString(R.string.Balance_Test_Result_Good);
                break;
            case 2:
                pitchTypeStr = mContext.getString(R.string.Balance_Test_Result_Bad);
                break;
        }

        switch ((int)rollStateTemp){
            case 0:
                rollTypeStr = mContext.getString(R.string.Balance_Test_Result_Great);
                break;
            case 1:
                rollTypeStr = mContext.getString(R.string.Balance_Test_Result_Good);
                break;
            case 2:
                rollTypeStr = mContext.getString(R.string.Balance_Test_Result_Bad);
                break;
        }

        return mContext.getString(R.string.Balance_Test_Result_OK) + "\n" + mContext.getString(R.string.tilt_axis)+": "+pitchTypeStr+"\n"+mContext.getString(R.string.roll_axis)+": "+rollTypeStr;


    }


    /**
     * The request bundle holds the check flag's index, keyed by that same index. If the name is
     * not in CmdTable, the bundle is sent empty.
     */
    private void sendRequestCmd() {

        Bundle cmdBundle = new Bundle();
        int statusCmdIndex = CmdTable.getIndexByCommandName(CMD_BALANCE_TEST);
        if (statusCmdIndex != -1)
            cmdBundle.putInt(statusCmdIndex + "", statusCmdIndex);
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, cmdBundle);
    }


    /**
     * Uses the same key as the request, but the value is the one to write; a tap passes 1.
     */
    private void sendWriteCmd(int value) {
        int statusCmdIndex = CmdTable.getIndexByCommandName(CMD_BALANCE_TEST);

        Bundle cmdBundle = new Bundle();
        if (statusCmdIndex != -1) {
            cmdBundle.putInt(statusCmdIndex + "", value);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdBundle);
    }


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

        // Each of the three entries is read only if this intent carries it, so a broadcast with a
        // single entry leaves the other stored values as they were.
        int balanceCheckCmdIndex = CmdTable.getIndexByCommandName(CMD_BALANCE_TEST);
        // 后台检测标识
        if (balanceCheckCmdIndex != -1) {
            long value = intent.getLongExtra(balanceCheckCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                balanceState = value;
            }
        }

        int pitchCmdIndex = CmdTable.getIndexByCommandName(CMD_BALANCE_STATE_PITCH);
        if (pitchCmdIndex != -1) {
            long value = intent.getLongExtra(pitchCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                pitchState = value;
            }
        }

        int rollCmdIndex = CmdTable.getIndexByCommandName(CMD_BALANCE_STATE_ROLL);
        if (rollCmdIndex != -1) {
            long value = intent.getLongExtra(rollCmdIndex + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                rollState = value;
            }
        }


       // Both axes at 3 while the flag is 1 marks a running test, and so does the flag a tap
       // wrote; states that came with or before it may be an earlier test's and are dropped. The
       // spinner is shown and the result is armed for the next valid pair.
       if ((pitchState == 3 && rollState == 3 || mTestAsked) && balanceState == 1){
           // In the condition above, && binds tighter than ||, so it reads (both axes at 3, or a
           // tap pending) and flag 1. Clearing mTestAsked here means later reports of flag 1 no
           // longer wipe the states, so the next valid pair can complete the test.
           if (mTestAsked) {
               mTestAsked = false;
               pitchState = -1;
               rollState = -1;
           }
           showProgessDialog();
           beginTest = true;
       }

        /**
         *  非常平衡, 0;
         *  一般平衡, 1;
         *  差太多,2;
         */
        if (pitchState > -1 && pitchState < 3 && rollState > -1 && rollState < 3){
            // Trace after a tap: flag 1 arrives and arms the test, then a later intent with pitch
            // 1 and roll 0 passes the range check. The spinner closes and the dialog shows good
            // for tilt and great for roll. Without beginTest, in-range states do nothing, for
            // example after a result was already shown.
            if (beginTest){
                beginTest = false ;
                mTestLoading.dismiss();
                showTestResultMsg(pitchState, rollState);
            }
        }



    }

    /**
     * Holds the last device type seen. onEventMainThread returns early on a repeat and otherwise
     * only stores the new type, since every type falls to the empty default branch.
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
