/*
 * Drives one BLE link for a BluetoothLED by binding BluetoothLeService, connecting to the stored
 * address, and turning the service's broadcasts into calls on the LED object. The constructor
 * registers the broadcast receiver. On first use connect() binds the service and
 * onServiceConnected makes the connection; once bound, connect() connects directly. A
 * services-discovered broadcast starts the ping and arriving data goes to addReceiveData. A GATT
 * disconnect after the ping stops the link and unregisters the receiver until connect() is called
 * again.
 */
package assistant.core.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import dji.assistant.core.BluetoothLED;

import java.util.concurrent.locks.ReentrantLock;

public class BluetoothControler {
	 protected static final String TAG = "BluetoothControler";
	 private BluetoothLED led = null;
	 private BluetoothLeService mBluetoothLeService = null;
	 /**
	  * Guards isPing so each check-and-set in startPing and disconnect happens as one step.
	  */
	 ReentrantLock mLocker = new ReentrantLock();
	 private Context context = null;
	 private String mDeviceAddress = null;
	 private final IntentFilter intentFilter = new IntentFilter();
	 /** Whether mGattUpdateReceiver is registered: from construction or connect() until destroy(). */
	 private volatile boolean mRegistered = false;
	 /**蓝牙服务连接*/
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder must be a BluetoothLeService.LocalBinder; any other binder type throws
            // ClassCastException here.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            // Automatically connects to the device upon successful start-up initialization.
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so a later connect() binds again, and sendData returns false until then.
            mBluetoothLeService = null;
        }
    };
 
    /**
     * The receiver is registered here and again by connect() after a destroy(), with these four
     * action strings only.
     */
    public BluetoothControler(Context context, String address,BluetoothLED led){
    	this.context = context;
    	mDeviceAddress = address;
    	this.led = led;
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        context.registerReceiver(mGattUpdateReceiver, intentFilter);
        mRegistered = true;
    }
    
    /**
     * Stops taking the link's broadcasts once the link is down; connect() takes them again.
     */
    public void destroy() {
    	if (mRegistered) {
    		mRegistered = false;
    		// The flag prevents a second unregisterReceiver call, which Android rejects with
    		// IllegalArgumentException.
    		context.unregisterReceiver(mGattUpdateReceiver);
    	}
    }
    
    /**
     * True from the first services-discovered broadcast until the next GATT disconnect; it gates
     * both the ping start and the teardown.
     */
    boolean isPing = false;
    private void disconnect() {
		Log.e(TAG, "BluetoothControler disconnect");
    	mLocker.lock();
		Log.e(TAG, "BluetoothControler disconnect isPing =" + isPing);
		// A disconnect that arrives before services were discovered skips the teardown, so the
		// receiver stays registered and the LED is not told.
		if(isPing){
			isPing  = false;
			led.disconnect();
			if(mBluetoothLeService!=null) {
            	mBluetoothLeService.disconnect();
            }
			// Unregistering last means no further broadcasts reach this object until connect()
			// registers again.
			destroy();
		}
        mLocker.unlock();
	}
    private void startPing() {
    	mLocker.lock();
    	// Repeated services-discovered broadcasts don't restart the ping.
    	if(!isPing){
    		led.startPing();
    		isPing  = true;
    	}
    	mLocker.unlock();
	}
    
  //接收广播。data is listen ..
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            	final byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            	// Broadcasts without the data extra are dropped.
            	if(data != null)
                {       
                	led.addReceiveData(data);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            	
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            	Log.e(TAG,"BluetoothControler ACTION_GATT_DISCONNECTED disconStatus ="+BluetoothLeService.disconStatus);
            	disconnect();
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            	startPing();
            }
        }
    };
	public boolean connect() {
		// Restores the receiver that destroy() removed, reusing the filter built in the
		// constructor.
		if (!mRegistered) {
			mRegistered = true;
			context.registerReceiver(mGattUpdateReceiver, intentFilter);
		}
		// Once bound, the result is the service's connect result for the stored address.
		if (mBluetoothLeService != null) {
			// Automatically connects to the device upon successful start-up
			// initialization.
			return mBluetoothLeService.connect(mDeviceAddress);
		}

		final Intent gattServiceIntent = new Intent(context,BluetoothLeService.class);
		// True here only means the bind request was accepted; the connection starts later in
		// onServiceConnected.
		return context.bindService(gattServiceIntent, mServiceConnection,Context.BIND_AUTO_CREATE);
	}

	public boolean sendData(String data) {
		if (mBluetoothLeService != null) {
			// The result only means the service was bound, not that the write went out.
			mBluetoothLeService.sendData(data);
			return true;
		}
		return false;
	}
    
}
