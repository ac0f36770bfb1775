/*
 * Scan handler for the first connection. Each found device passes filterBluetooth. The most
 * recently used device becomes the selection, and the others are collected by address. When the
 * scan ends, the last recorded state decides among three actions: pass the list to the UI, start
 * this runnable on a new thread, or send LEDNotFound. The state is then left at Stop.
 */
package assistant.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

public class MethodFirst extends AbsMethodNew {
    private static final String TAG = "MethodFirst";

    public MethodFirst(Context context, UIMessenger messenger, CloudConfig cfg) {
        super(context, messenger, cfg);
        // No retries are counted here, so one empty scan sends LEDNotFound at once.
        NoFoundRetry = 0;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDiscoveryFinished() {
        Log.i(TAG, "扫描结束- 状态：" + mState.toString());
        switch (mState) {
            case Found:
                mMessenger.detectLED(mLEDContrainer.values());
                Log.i(TAG, "MethodFirst startDiscovery");
                break;
            case FoundLatest:
            case Select:
                //重启线程
                new Thread(this).start();
                Log.i(TAG, "MethodFirst thread start");
                break;
            case NotFound:
                NoFoundRetry = 0;
                mMessenger.sendMessage(DispatchCode.LEDNotFound);
                Log.i(TAG, "MethodFirst LEDNotFound");
                break;
            case Close:
                this.removeBonded();
                Log.i(TAG, "MethodFirst 关闭蓝牙-解除绑定");
                break;
            case Stop:
                Log.i(TAG, "MethodFirst 结束蓝牙扫描循环.");
                break;
            default:
                break;
        }
        mState = State.Stop;
    }

    @Override
    public void onFound(BluetoothDevice device) {
        Log.i(TAG, "MethodFirst onFound in.");
        Bluetooth4LED bluetooth4LED = filterBluetooth(device);
        if (bluetooth4LED == null)
            return;
        Log.i(TAG, "MethodFirst onFound:" +
                bluetooth4LED.getAddress());
        // The last device reported decides the state. A plain device found after the latest one
        // sets Found again, while mSelectLED keeps the latest.
        if (bluetooth4LED.isLatest()) {
            // 扫描到最近登陆的LED设备
            mState = State.FoundLatest;
            mSelectLED = bluetooth4LED;
        } else {
            mState = State.Found;
            mLEDContrainer.put(bluetooth4LED.getAddress(), bluetooth4LED);
        }
    }
}
