/*
 * Device states; getEnum matches a name exactly against the first four constants and returns Other
 * for anything else, including null.
 */
package assistant.core.util;

public enum  BluetoothDeviceState {
	Recorded, 
	Latest, 
	UsedByAnother,
	NewDevice,
	Other;
	
	public static BluetoothDeviceState getEnum(String name){
		if(Recorded.toString().equals(name)){
			return Recorded;
		}
		if(Latest.toString().equals(name)){
			return Latest;
		}
		if(UsedByAnother.toString().equals(name)){
			return UsedByAnother;
		}
		if(NewDevice.toString().equals(name)){
			return NewDevice;
		}
		return Other;
	}
	
}
