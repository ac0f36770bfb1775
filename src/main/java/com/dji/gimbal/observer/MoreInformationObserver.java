/*
 * Shows the gimbal device information page, slid in over the shared More page on mHomeFlipper.
 * Tapping the information row blanks the six text fields, adds and shows the page, and requests
 * device info on a new thread. It also starts a handler loop that copies
 * GimbalDeviceInfoCommand.mInfo into the fields every second. The home button stops that loop and
 * removes the page, and values arrive only through that static string, not through onReceive.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.util.DeviceType;
import assistant.wkm.commands.GimbalDeviceInfoCommand;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.util.Tools;

public class MoreInformationObserver extends GimbalObserver {

    private static final String TAG = "MoreInformationObserver";

    private DeviceType mDeviceType;

    private View mMorePage;

    private View mMoreInformation;

    TextView GcuHardwareID;

    TextView GcuLoader;

    TextView GcuFirmware;

    TextView SystemHardwareID;

    TextView SystemLoader;

    TextView SystemFirmware;

    /**
     * The message code for the one-second refresh loop, also used to cancel it.
     */
    private final int REFRESH_UI = 1;

    public MoreInformationObserver(Context context) {
        super(context);
        mDeviceType = DeviceType.OTHER;
    }

    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mMoreInformation = (View) AssistantProvider.getView(R.layout.activity_more_information);
        mMorePage.findViewById(R.id.information_relativeLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A second tap while the page still slides in finds it added already; adding it
                // again would throw, after a second refresh loop was started.
                if (mMoreInformation.getParent() != null) {
                    return;
                }
                Tools.rightToLeft(mMoreInformation, mContext);
                // The first refresh runs one second after the tap. Each later one is rescheduled
                // from handleMessage.
                handler.sendMessageDelayed(handler.obtainMessage(REFRESH_UI, null), 1000);
                GcuHardwareID.setText("");
                GcuLoader.setText("");
                GcuFirmware.setText("");
                SystemHardwareID.setText("");
                SystemLoader.setText("");
                SystemFirmware.setText("");
                mHomeFlipper.addView(mMoreInformation);
                mHomeFlipper.showNext();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequestCmd();

                    }
                }).start();

            }
        });

        Button gimbalHomeBtn = (Button) mMoreInformation.findViewById(R.id.information_home_entry);
        gimbalHomeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Removing pending REFRESH_UI messages ends the loop, because each refresh only
                // schedules the next one. Removing the view afterwards clears its parent, so the
                // next tap on the row passes the guard again.
                handler.removeMessages(REFRESH_UI);
                Tools.leftToRight(mMoreInformation, mContext);
                mHomeFlipper.showPrevious();
                mHomeFlipper.removeView(mMoreInformation);

            }
        });
        // These fields are assigned after the row's listener is set, but that listener reads them
        // only on a tap, after init has returned.
        GcuHardwareID = (TextView) mMoreInformation.findViewById(R.id.hardwareID_textView);
        GcuLoader = (TextView) mMoreInformation.findViewById(R.id.loader_textView);
        GcuFirmware = (TextView) mMoreInformation.findViewById(R.id.firmware_textView);
        SystemHardwareID = (TextView) mMoreInformation.findViewById(R.id.system_hardwareID_textView);
        SystemLoader = (TextView) mMoreInformation.findViewById(R.id.system_loader_textView);
        SystemFirmware = (TextView) mMoreInformation.findViewById(R.id.system_firmware_textView);
        GcuHardwareID.setText("");
        GcuLoader.setText("");
        GcuFirmware.setText("");
        SystemHardwareID.setText("");
        SystemLoader.setText("");
        SystemFirmware.setText("");
    }

    private void sendRequestCmd() {
        // Sends a bare device-info request with no bundle. The answer is read later from
        // GimbalDeviceInfoCommand.mInfo by refreshUI.
        mCmdMessenger.sendMessage(CarrierID.GimbalRequestDeviceInfo);
    }

    // Refreshes the info page every second while it is shown
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:

                    refreshUI();
                    // Each REFRESH_UI message schedules the next, so the loop runs until the home
                    // button removes the pending one.
                    handler.sendMessageDelayed(handler.obtainMessage(REFRESH_UI, null), 1000);
                    break;
            }
            return false;
        }
    });

    private void refreshUI() {
        String mInfo = GimbalDeviceInfoCommand.mInfo;
        // An empty info string blanks all six fields.
        if ("".equalsIgnoreCase(mInfo)) {
            GcuHardwareID.setText("");
            GcuLoader.setText("");
            GcuFirmware.setText("");
            SystemHardwareID.setText("");
            SystemLoader.setText("");
            SystemFirmware.setText("");
        } else {
            String[] str = mInfo.split(",");
            // The string must split into exactly four comma-separated parts. "a,b,c,d" fills the
            // fields, while "a,b,c" or "a,b,c," (split drops trailing empty parts) blanks them
            // all.
            if (str == null || str.length != 4) {
                GcuHardwareID.setText("");
                GcuLoader.setText("");
                GcuFirmware.setText("");
                SystemHardwareID.setText("");
                SystemLoader.setText("");
                SystemFirmware.setText("");
            } else {
                // Part 0 goes to the system loader, 1 to GCU firmware, 2 to system firmware and 3
                // to the system hardware ID. The GCU loader is fixed at "0.0", and the GCU
                // hardware ID is never set here, so it stays blank.
                GcuLoader.setText("0.0");
                SystemLoader.setText(str[0]);
                GcuFirmware.setText(str[1]);
                SystemFirmware.setText(str[2]);
                SystemHardwareID.setText(str[3]);
            }
        }
    }

    public void onReceive(Context context, Intent intent) {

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
