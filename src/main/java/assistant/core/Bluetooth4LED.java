package assistant.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import dji.assistant.core.BluetoothLED;

/**
 * The LED object of one gimbal under the name the assistant.core callers use; everything is in
 * BluetoothLED.
 */
public class Bluetooth4LED extends BluetoothLED {

	public Bluetooth4LED(Context context, BluetoothDevice device, UIMessenger messenger, CloudConfig config) {
		super(context, device, messenger, config);
	}
}
