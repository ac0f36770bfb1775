/*
 * Holds the custom service UUID and its notify and write characteristic UUIDs as strings, as
 * filled in by BluetoothUtil.getBluetoothDeviceID.
 */
package assistant.core.util;

public class BluetoothDeviceID {
	
	public final static int WRITECHARACTERISTIC_PROPERTY = 1;
	private String serviceId = null;
	private String readCharacteristicId = null;
	private String writeCharacteristicId = null;
	public String getServiceId() {
		return serviceId;
	}
	public String getReadCharacteristicId() {
		return readCharacteristicId;
	}
	public String getWriteCharacteristicId() {
		return writeCharacteristicId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public void setReadCharacteristicId(String readCharacteristicId) {
		this.readCharacteristicId = readCharacteristicId;
	}
	public void setWriteCharacteristicId(String writeCharacteristicId) {
		this.writeCharacteristicId = writeCharacteristicId;
	}
	/**
	 * Returns the same constant for every instance, whatever ids are set.
	 */
	public int getWriteCharacteristicWriteType(){
		return WRITECHARACTERISTIC_PROPERTY;
	}
	
	
}
