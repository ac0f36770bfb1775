/*
 * Singleton holder for the current device type, a connected flag and a password. The fields are
 * static, so all callers share one copy whichever instance they hold.
 */
package assistant.core.util;

public class DeviceTypeController {
	public static final String TAG_STRING = "DeviceTypeController";
	private static DeviceTypeController instance = null;
	private static DeviceType mDeviceType = DeviceType.OTHER;
	private static boolean bConnected = true;
	private static String mPassword="";
	private DeviceTypeController() {
	}

	public static DeviceTypeController getInstance() {
		if (instance == null){
			instance = new DeviceTypeController();
		}
		return instance;
	}

	public void setDeviceType(DeviceType deviceType){
		DeviceTypeController.mDeviceType = deviceType;
	}

	public DeviceType getDeviceType(){
		return mDeviceType;
	}
	
	public void setConnect(boolean flag){
		DeviceTypeController.bConnected = flag;
	}
	public boolean getConnect(){
		return bConnected;
	}
	
	public void setPassword(String password){
		DeviceTypeController.mPassword = password;
	}
	
	public String getPassword(){
		return mPassword;
	}

	/**
	 * Restores the initial values: OTHER, connected true and an empty password.
	 */
	public void reset() {
		mDeviceType = DeviceType.OTHER;
		bConnected = true;
		mPassword = "";
	}
}
