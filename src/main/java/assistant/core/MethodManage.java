/*
 * Scan handler that keeps scanning. Each accepted device is added by address, and the whole list
 * goes to the UI straight away. At the end of a scan the state chooses among four actions: report
 * the list, start the worker thread, restart the scan, or report that discovery finished. Except
 * after Stop, the state then returns to NotFound, so only onFound can change it before the next
 * scan ends.
 */
package assistant.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

public class MethodManage extends AbsMethodNew {
    private static final String TAG = "MethodManage";
    /**
     * Copies the context, messenger, config and selected device from another handler, so the same
     * selection carries over.
     */
    public MethodManage(AbsMethodNew model)
    {
        super(model.mContext, model.mMessenger, model.mCfg);
        mSelectLED = model.mSelectLED;
        NoFoundRetry = 0;
    }

    public MethodManage(Context context, UIMessenger messenger, CloudConfig cfg) {
        super(context, messenger, cfg);
        NoFoundRetry = 0;
    }

    @Override
    public void onFound(BluetoothDevice device) {
        Log.i(TAG, "MethodManage onFound");
        Bluetooth4LED bluetooth4LED = filterBluetooth(device);
        if (bluetooth4LED == null)
            return;
        mState = State.Found;
        mLEDContrainer.put(bluetooth4LED.getAddress(), bluetooth4LED);
        mMessenger.detectLED(mLEDContrainer.values());
    }

    @Override
    public void onDiscoveryFinished() {
        Log.i(TAG, "MethodManage onDiscoveryFinished");
        switch (mState) {
            case Found:
                mMessenger.detectLED(mLEDContrainer.values());
                Log.i(TAG, "MethodManage Found-startDiscovery");
                break;
            case FoundLatest:
                Log.e(TAG, "MethodManage case 'FoundLatest' ,is error.");
                break;
            case Select:
                 //重启线程
                new Thread(this).start();
                Log.i(TAG, "MethodManage Select");
                break;
            case NotFound:
                Log.i(TAG, "MethodManage NotFound-startDiscovery,NoFoundRetry = " + NoFoundRetry);
                // Post-increment: from 0 the scan restarts at counts 0, 1 and 2 and reports on the
                // fourth empty scan. isRetryAlways being true reports at once. The counter resets
                // only here, so empty scans with found ones in between still add up.
                if(NoFoundRetry++ > 2 || AbsMethodNew.isRetryAlways) {
                    NoFoundRetry = 0;
                    mMessenger.sendMessage(DispatchCode.BTDiscoveryFinished);
                } else {
                    mState = State.NotFound;
                    start();
                }
                Log.i(TAG, "MethodManage NotFound-startDiscovery");
                break;
            case Close:
                this.removeBonded();
                Log.i(TAG, "MethodManage Close.");
                break;
            case Stop:
                Log.i(TAG, "MethodManage Stop.");
                // Returns before the reset below, so Stop stays set.
                return;
            default:
                mMessenger.sendMessage(DispatchCode.BTDiscoveryFinished);
                start();
                Log.i(TAG, "MethodManage default-startDiscovery");
                break;
        }
        mState = State.NotFound;
    }

    @Override
    public void onConnected() {
        mState = State.NotFound;
        start();
        Log.i(TAG, "MethodManage onConnected");
    }
}
