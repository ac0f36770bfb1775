/*
 * Device kinds, each with a fixed integer code. find scans values() in order and returns the first
 * match or OTHER, so find(7) gives OTHER because no constant uses 7.
 */
package assistant.core.util;

/**
 * 设备类型
 *
 */
public enum DeviceType {
	AceOne(1),
	AceWp(2),
	WKH(3),
	WKM(4),
	NAZAM(5),
	NAZAH(6),
	Gimbal(8),	//云台
	RoninM(9),
	RoninMX(10),
	OTHER(100);		//其他设备

	private int data;
	private DeviceType(int data) {
		this.data = data;
	}

	public int value() {
		return data;
	}
	public boolean _equals(int code){
		return (data == code);
	}
	public static DeviceType find(int code){
		DeviceType result = OTHER;
		DeviceType types[] = DeviceType.values();
		for(int i = 0; i < types.length; i++){
			if(types[i]._equals(code)){
				result = types[i];
				break;
			}
		}
		return result;
	}
}
