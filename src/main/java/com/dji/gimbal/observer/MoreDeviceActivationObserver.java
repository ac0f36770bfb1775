/*
 * Drives the device activation row on the shared More page: it reads the command named
 * device_activation_date_0 and shows the row only while the gimbal reports the value that
 * checkLock matches. init sends a read request on a new thread and makes a tap show a blocking
 * spinner, then write the int built by combineValue on another thread. onReceive acts only for a
 * RoninMX and sets the row's visibility from each reply. When the spinner is up and the reply no
 * longer carries the lock value, it dismisses the spinner and shows the success dialog.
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
import assistant.core.util.DeviceTypeController;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.ui.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * More Activation Observer.
 * </p>
 */
public class MoreDeviceActivationObserver extends GimbalObserver {

    private static final String TAG = "MoreDeviceActivationObserver";

    private View mMorePage;

    public static final String CMD_DEVICE_ACTIVATION = "device_activation_date_0";

    private ProgressDialog mTestLoading = null;

    private RelativeLayout mActvation;

    private DeviceType mDeviceType = DeviceType.OTHER;

    public MoreDeviceActivationObserver(Context context) {
        super(context);
    }

    public void init() {
        super.init();
        mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
        mActvation = (RelativeLayout) mMorePage.findViewById(R.id.device_activation_relativeLayout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequestCmd();

            }
        }).start();

        mActvation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is created before isShowing is called, so mTestLoading is never null
                // here. It is built on the first tap and reused on later taps.
                createProgessDialog();
                if (!mTestLoading.isShowing()) {
                    mTestLoading.show();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendActivationCmd();

                    }
                }).start();
            }
        });
    }

    private void sendActivationCmd() {
        int value = combineValue();
        sendWriteCmd(value);

    }

    private void sendAntiActivationCmd() {
        // Writes the same constant that checkLock treats as the locked state.
        int value = 0x4b434f4c;
        sendWriteCmd(value);

    }

    // Packs "20/yy/MM/dd" into one int, one byte per field, lowest byte first
    private int combineValue() {
        SimpleDateFormat d = new SimpleDateFormat("yy/MM/dd");
        String year = 20 + "/";
        String date = d.format(new Date());
        String str = year + date;
        String[] values = str.split("/");
        int total = 0;
        // Part i is shifted left by 8*i bits, so the parts 20, yy, MM and dd fill bits 0-7, 8-15,
        // 16-23 and 24-31, with the leading 20 stored as 0x14. Every part is at most 99, so none
        // spills into the next byte, and Integer.valueOf accepts a leading zero, turning "05" into
        // 5.
        for (int i = 0; i < values.length; i++) {
            total = total | (Integer.valueOf(values[i]) << 8 * i);
        }

        return total;
    }

    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        // As with the other observers, the key is the CmdTable index as a string and the value is
        // the index itself. An unknown name (-1) still sends an empty bundle.
        int id = CmdTable.getIndexByCommandName(CMD_DEVICE_ACTIVATION);
        if (id != -1) {
            bundle.putInt(id + "", id);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    private void sendWriteCmd(int value) {
        // The activation write carries the packed value under the index key.
        int id = CmdTable.getIndexByCommandName(CMD_DEVICE_ACTIVATION);
        Bundle bundle = new Bundle();
        if (id != -1) {
            bundle.putInt(id + "", value);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    private void createProgessDialog() {
        if (mTestLoading == null) {
            mTestLoading = new ProgressDialog(HomeActivity.getInstance());
        }
        // Only creation happens once. The style and both cancel flags are reapplied on every call,
        // so the spinner cannot be closed by touching outside it or by pressing back.
        mTestLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mTestLoading.setCanceledOnTouchOutside(false);
        mTestLoading.setCancelable(false);
    }

    public void onReceive(Context context, Intent intent) {
        // Replies are ignored unless DeviceTypeController reports a RoninMX, so on other devices
        // the row keeps whatever visibility it had.
        if (DeviceTypeController.getInstance().getDeviceType() != DeviceType.RoninMX) {
            return;
        }
        int id = CmdTable.getIndexByCommandName(CMD_DEVICE_ACTIVATION);
        if (id != -1) {
            // -33333 comes back when the reply lacks this command's key, and such replies change
            // nothing.
            long value = intent.getLongExtra(id + "", -33333);
            if (value != -33333) {
                if (checkLock(value)) {
                    mActvation.setVisibility(View.VISIBLE);
                } else {
                    mActvation.setVisibility(View.GONE);
                }
            }
            if (value != -33333) {
                // Only a tap creates mTestLoading, so this branch follows an activation write.
                // While replies still carry the lock value, the spinner stays up.
                if (mTestLoading != null && mTestLoading.isShowing()) {
                    if (!checkLock(value)) {
                        mTestLoading.dismiss();
                        mActvation.setVisibility(View.GONE);
                        showActivationResultMsg(true);
                    }
                }

            }

        }
    }

    private void showActivationResultMsg(boolean activateSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
        builder.setIcon(null);
        builder.setTitle(R.string.Device_Activation_Result);
        if (activateSuccess) {
            builder.setMessage(mContext.getString(R.string.Device_Activation_suc));
        } else {
            builder.setMessage(mContext.getString(R.string.Device_Activation_fail));
        }
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alert = builder.show();
        // Touching outside and pressing back are both disabled, so OK is the only way to close the
        // result dialog.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
    }

    /**
     * event bus
     * 
     * @param deviceType
     */
    public void onEventMainThread(DeviceType deviceType) {
        if (mDeviceType == deviceType) {
            return;
        }
        mDeviceType = deviceType;
        switch (deviceType) {
            case RoninMX:
                break;
        }
    }

    private boolean checkLock(long value) {
        // The int constant is widened to long for the comparison, so only a reply of exactly that
        // value counts as locked.
        if (0x4b434f4c == value) {
            return true;

        } else {
            return false;
        }
    }

}
