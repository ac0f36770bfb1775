/*
 * Keeps a two-choice gimbal setting, the command named fast_follow_0, in sync with a pair of text
 * buttons on the shared More page, where manual means 0 and vehicle means 1. init requests the
 * current value on a new thread. It wires each button to select itself, swap the two backgrounds
 * and queue its write on mWriteThread. onReceive applies the first valid reply to the selection;
 * later replies only update mFastFollowStatus.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.util.DeviceType;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;

public class MoreFastFollowObserver extends GimbalObserver {

    private static final String TAG = "MoreFastFollowObserver";

    private View mMorePage;

    /**
     * Per instance, so only the first reply this instance receives sets the selection.
     */
    private boolean initUI = false;

    private TextView manual, vehicle;

    public static final String CMD_FAST_FOLLOW = "fast_follow_0";

    private long mFastFollowStatus = 0;

    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreFastFollowObserver(Context context) {
        super(context);
    }

    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        manual = (TextView) mMorePage.findViewById(R.id.fast_follow_manual);
        vehicle = (TextView) mMorePage.findViewById(R.id.fast_follow_vehicle);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();

            }
        }).start();
        manual.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the choice that is already selected returns early, so the same value is
                // not written twice.
                if (manual.isSelected()) {
                    return;
                }
                // The selected button gets the bg_color background and the other gets the white
                // drawable. Selection and background always change together so the two buttons
                // never both look chosen.
                manual.setSelected(true);
                manual.setBackgroundResource(R.color.bg_color);
                vehicle.setSelected(false);
                vehicle.setBackgroundResource(R.drawable.more_manual_vehicle_background_white);
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteCmd(0);

                    }
                });
            }
        });

        vehicle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (vehicle.isSelected()) {
                    return;
                }
                // This mirrors the manual handler with the roles swapped and writes 1 instead of
                // 0.
                manual.setSelected(false);
                manual.setBackgroundResource(R.drawable.more_manual_vehicle_background_white);
                vehicle.setSelected(true);
                vehicle.setBackgroundResource(R.color.bg_color);
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteCmd(1);

                    }
                });
            }
        });

    }

    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        // The bundle maps the CmdTable index as a string to the index itself. If the name is
        // missing (-1), an empty bundle is still sent.
        int id = CmdTable.getIndexByCommandName(CMD_FAST_FOLLOW);
        if (id != -1) {
            bundle.putInt(id + "", id);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    private void sendWriteCmd(int value) {
        // The write uses the same key with the chosen value: 0 for manual, 1 for vehicle.
        int id = CmdTable.getIndexByCommandName(CMD_FAST_FOLLOW);
        Bundle bundle = new Bundle();
        if (id != -1) {
            bundle.putInt(id + "", value);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    public void onReceive(Context context, Intent intent) {
        int id = CmdTable.getIndexByCommandName(CMD_FAST_FOLLOW);
        if (id != -1) {
            // INVALID_VALUE is returned when the reply lacks this key, so replies about other
            // commands are skipped.
            long value = intent.getLongExtra(id + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mFastFollowStatus = value;
                if (initUI == false) {
                    // Only 1 selects vehicle; 0 or any other value selects manual. setSelected
                    // does not run the click listeners, so applying the reply sends no write back.
                    if (mFastFollowStatus == 1) {
                        vehicle.setSelected(true);
                        vehicle.setBackgroundResource(R.color.bg_color);
                        manual.setSelected(false);
                        manual.setBackgroundResource(R.drawable.more_manual_vehicle_background_white);
                    } else {
                        vehicle.setSelected(false);
                        vehicle.setBackgroundResource(R.drawable.more_manual_vehicle_background_white);
                        manual.setSelected(true);
                        manual.setBackgroundResource(R.color.bg_color);
                    }
                    initUI = true;
                }

            }

        }
    }

    /**
     * event bus
     * 
     * @param deviceType
     */
    public void onEventMainThread(DeviceType deviceType) {
        // A repeated post of the same type returns at once; only a change of type is stored.
        if (mDeviceType == deviceType) {
            return;
        }
        mDeviceType = deviceType;
        switch (deviceType) {
            case RoninMX:
                break;
        }
    }

}
