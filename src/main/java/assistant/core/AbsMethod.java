package assistant.core;

import android.bluetooth.BluetoothDevice;

/**
 * The earlier scan and connect method behind BluetoothLEDManagerOld, which nothing starts.
 */
public abstract class AbsMethod {

	public abstract void start();

	public abstract void stop();

	public abstract void turnOFF();

	public abstract void connect(String address);

	public abstract BluetoothLEDOld getSelectLED();

	public abstract void onSignIn();

	public abstract void onFound(BluetoothDevice device);

	public abstract void onDiscoveryFinished();

	public abstract void onBondStateChange(int state, BluetoothDevice device);

	public abstract void onStateChange(int state);

	public abstract void onPairing();
}
