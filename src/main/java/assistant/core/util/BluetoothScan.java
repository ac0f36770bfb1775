/*
 * Asks the user to switch Bluetooth on when the adapter is off; the answer arrives in the
 * activity's onActivityResult with request code REQUEST_ENABLE_BT.
 */
package assistant.core.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothScan {

	private final static int REQUEST_ENABLE_BT = 1;

	public void processBluetooth(BluetoothAdapter bluetoothAdapter, Activity activity) {
		if (!bluetoothAdapter.isEnabled()) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}
}
