/*
 * Mirrors one on/off gimbal setting, the command named camera_base_invert_0, onto a toggle on the
 * shared More page. init finds the switch, sends one read request on a new thread and attaches a
 * listener that queues a write of 1 or 0 on mWriteThread whenever the switch changes. onReceive
 * reads the value from a reply intent and sets the switch from it only for the first valid reply.
 * Later replies only update mCameraBaseInvertStatus.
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

public class MoreCameraBsaseInvertObserver extends GimbalObserver {

    private static final String TAG = "CameraBsaseInvertObserver";

    private View mMorePage;

    /**
     * Per instance: only the first reply after init sets the switch from the gimbal.
     */
    private boolean initUI = false;

    private ToggleButton mCameraBaseInvertSwitch;

    public static final String CMD_CAMERA_BASE_INVERT = "camera_base_invert_0";

    private long mCameraBaseInvertStatus = 0;

    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreCameraBsaseInvertObserver(Context context) {
        super(context);
    }

    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mCameraBaseInvertSwitch = (ToggleButton) mMorePage.findViewById(R.id.camera_base_invert_switch);
        // The switch is reset before the listener is attached, so this reset does not queue a
        // write.
        mCameraBaseInvertSwitch.setChecked(false);
        // Sends run off the UI thread so they do not block it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();

            }
        }).start();
        // A checked switch writes 1 and an unchecked switch writes 0, each handed to mWriteThread
        // rather than sent on the UI thread.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compound, boolean isChecked) {
                if (isChecked) {
                    mWriteThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendWriteCmd(1);
                        }
                    });
                } else {
                    mWriteThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendWriteCmd(0);
                        }
                    });
                }

            }
        };

        mCameraBaseInvertSwitch.setOnCheckedChangeListener(listener);

    }

    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        // The request bundle uses the CmdTable index as a string key and the same index as its
        // value, so an index of 7 gives "7" -> 7. If the name is not in the table (-1), the bundle
        // is still sent, but empty.
        int id = CmdTable.getIndexByCommandName(CMD_CAMERA_BASE_INVERT);
        if (id != -1) {
            bundle.putInt(id + "", id);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    private void sendWriteCmd(int value) {
        // The write bundle uses the same index-as-string key but carries the new value, so an
        // index of 7 with the switch checked gives "7" -> 1.
        int id = CmdTable.getIndexByCommandName(CMD_CAMERA_BASE_INVERT);
        Bundle bundle = new Bundle();
        if (id != -1) {
            bundle.putInt(id + "", value);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    public void onReceive(Context context, Intent intent) {
        int id = CmdTable.getIndexByCommandName(CMD_CAMERA_BASE_INVERT);
        if (id != -1) {
            // The reply uses the same key. INVALID_VALUE comes back when that key is absent, so
            // replies about other commands are skipped.
            long value = intent.getLongExtra(id + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                mCameraBaseInvertStatus = value;
                if (initUI == false) {
                    // Only 1 counts as inverted and any other value unchecks the switch. The
                    // listener is attached by now, so if this changes the switch it also queues a
                    // write of the same value back.
                    if (mCameraBaseInvertStatus == 1) {
                        mCameraBaseInvertSwitch.setChecked(true);
                    } else {
                        mCameraBaseInvertSwitch.setChecked(false);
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
