/*
 * Stand-in (host side) for the gimbal: its end of the GATT link (see StandInGimbal).
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

/**
 * Part of the stand-in gimbal (see StandInGimbal): the gimbal's end of one GATT link. Robolectric's
 * ShadowBluetoothGatt calls this in place of the app's callback; it lets the gimbal see what the app
 * writes and whether the link is up, then hands every call on to the app's own callback. While the
 * gimbal is switched off it holds back "connected" (nothing answers a connect then).
 */
class LinkCallback extends BluetoothGattCallback {

	final StandInGimbal gimbal;
	final BluetoothGattCallback app;
	final BluetoothGattCharacteristic notify;

	LinkCallback(StandInGimbal gimbal, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
		this.gimbal = gimbal;
		this.app = app;
		this.notify = notify;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED && !gimbal.acceptConnection(gatt)) {
			return;
		}
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			gimbal.linkDropped(gatt);
		}
		app.onConnectionStateChange(gatt, status, newState);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		gimbal.written(gatt, characteristic);
		app.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		gimbal.descriptorWritten(gatt, descriptor);
		app.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		app.onServicesDiscovered(gatt, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		app.onCharacteristicChanged(gatt, characteristic);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
		app.onCharacteristicChanged(gatt, characteristic, value);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		app.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
		app.onCharacteristicRead(gatt, characteristic, value, status);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		app.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
		app.onDescriptorRead(gatt, descriptor, status, value);
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		app.onReliableWriteCompleted(gatt, status);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		app.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
		app.onMtuChanged(gatt, mtu, status);
	}

	@Override
	public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
		app.onPhyUpdate(gatt, txPhy, rxPhy, status);
	}

	@Override
	public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
		app.onPhyRead(gatt, txPhy, rxPhy, status);
	}

	@Override
	public void onServiceChanged(BluetoothGatt gatt) {
		app.onServiceChanged(gatt);
	}
}
