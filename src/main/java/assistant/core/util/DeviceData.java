/*
 * Lazily created process-wide map from a Bluetooth address to a stored name string, looked up by
 * device, by address, or by a substring of the name.
 */
package assistant.core.util;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

public class DeviceData {

	private static DeviceData instance;
	
	private DeviceData(){}
	
	public static DeviceData getInstance(){
		if(instance == null){
			instance = new DeviceData();
		}
		return instance;
	}
	public Map<String,String> deviceMap = new HashMap<String,String>();
	
	public void clear(){
		deviceMap.clear();
	}
	
	public String getDeviceName(BluetoothDevice d){
		return deviceMap.get(d.getAddress());
	}
	
	public void addDeviceName(String address,String name){
		deviceMap.put(address, name);
	}

	public String getAddressByHardwareHash(String hash) {
		String address = null;
		for (String key : deviceMap.keySet()) {
			String name = deviceMap.get(key);
			// Keeps overwriting address, so if several names contain the hash the result follows
			// HashMap iteration order.
			if(name != null && name.contains(hash)) {
				address = key;
			}
		}
		return address;
	}

	public String getDeviceName(String address) {
		return deviceMap.get(address);
	}
	
}
