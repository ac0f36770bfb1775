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
	public boolean _equals(int o){
		return (data == o);
	}
	/**
	 * Linear search by code; unlisted codes such as 7 map to OTHER.
	 */
	public static DeviceType find(int o){
		DeviceType result = OTHER;
		DeviceType r[] = DeviceType.values();
		for(int i = 0; i < r.length; i++){
			if(r[i]._equals(o)){
				result = r[i];
				break;
			}
		}
		return result;
	}
}
