/*
 * Hex-string and name constants used when reading device UUIDs and matching GATT UUIDs. The
 * symbols are compared as written with equals, startsWith or endsWith, so their letter case
 * matters.
 */
package assistant.core.util;

public class BluetoothConstant {
	
	public static final String NEW_DEVICE_SYMBOL = "ffffffffffffffffff00";
	public static final String ID_GIMBAL_SYMBOL = "01";
	public static final String ID_RONIN_MINI_SYMBOL = "11";
	public static final String ID_WKM_SYMBOL = "0c";
	public static final String ID_A2_SYMBOL = "0a";
	public static final String START_SYMBOL = "55";
	public static final String END_WKM_RADIO_SYMBOL = "cd";
	public static final String END_LED_SYMBOL = "cc";
	public static final String END_RONIN_MX_SYMBOL = "12";
	
	public static final String DEFAULT_DEVICE_NAME = "New";
	/**
	 * Each Ronin default name is a model prefix plus DEFAULT_DEVICE_NAME, giving for example
	 * Ronin16:New.
	 */
	public static final String DEFAULT_RONIN_DEVICE_NAME = "Ronin16:" + DEFAULT_DEVICE_NAME;
	public static final String DEFAULT_RONIN_MINI_DEVICE_NAME = "RoninM:" + DEFAULT_DEVICE_NAME;
	public static final String DEFAULT_RONIN_MX_DEVICE_NAME = "RoninMX:" + DEFAULT_DEVICE_NAME;
	
	/**
	 * These three are matched with startsWith against UUID.toString() output.
	 */
	public static final String BLE_SERVICE_ID = "000055f1";
	public static final String BLE_CHAR_ID_FOR_NOTIFY = "000033f1";
	public static final String BLE_CHAR_ID_FOR_WRITE = "000033f0";

}
