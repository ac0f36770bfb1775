/*
 * Carries UI events from the Bluetooth and cloud layers to registered listeners through the
 * Messenger base class. Each event method stores its payload, either device maps in
 * mDevicesProperty or values in the inherited mProperty Bundle, then calls sendMessage, which sets
 * mCode and passes this object to the superclass. On the receiving side, receive() switches on
 * mCode, reads the payload back under the same keys and calls the matching callback on every
 * listener in mBluetooth, mCloud or mCmdResult. For parceling, writeToParcel and the Parcel
 * constructor must write and read mCode and the device maps in the same order after the superclass
 * state.
 */
package assistant.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import assistant.core.util.BluetoothDeviceState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UIMessenger extends Messenger {

	/**
	 * Starts with empty listener lists and no device maps, so receive() can iterate them before
	 * any listener is added.
	 */
	public UIMessenger(Context context, String targetName) {
		super(context, targetName);
		mDevicesProperty = new ArrayList<HashMap<String, Object>>();
		mBluetooth = new ArrayList<Object>();
		mCloud = new ArrayList<Object>();
		mCmdResult = new ArrayList<Object>();
	}

	/**
	 * Rebuilds a messenger from an Intent extra stored under the inherited mKeyName. Listener
	 * lists start empty because listeners are not part of the extra.
	 */
	public UIMessenger(Intent intent) throws ClassNotFoundException{
		mBluetooth = new ArrayList<Object>();
		mCloud = new ArrayList<Object>();
		mCmdResult = new ArrayList<Object>();
		// The extra is rebuilt through CREATOR, so the notice has already run the Parcel
		// constructor.
		UIMessenger notice = intent.getParcelableExtra(mKeyName);
		if(null == notice)
			throw new ClassNotFoundException("BluetoothNotice cannot found");
		
		mCode = notice.mCode;
		// The copy is shallow: a new list holding the same HashMap objects as the notice.
		mDevicesProperty = new ArrayList<HashMap<String,Object>>(notice.mDevicesProperty);
		
		// The remaining inherited state comes from the notice through the superclass clone.
		super.clone(notice);
	}
	
	/**
	 * Crosses the messenger as its name: deviceSignInFailed stores toString() and receive() turns
	 * it back with valueOf, so Password becomes "Password" and then Password again.
	 */
	public enum SignInFailed
	{
		UserName,
		Password
	}
	

    /**
     * The import keys pair with the export keys below; Key_ExportIndex holds the same text as
     * Key_ImportIndex, so both index keys refer to one Bundle entry.
     */
    public static final String Key_ImportIndex = "import_index";
    public static final String Key_ImportTotal = "import_total";
    public static final String Key_ExportIndex = "import_index";
    public static final String Key_ExportTotal = "export_total";
	
	/**
	 * Selects the branch in receive(). It is set only by sendMessage or restored from a parcel or
	 * notice.
	 */
	protected DispatchCode mCode;
	/**
	 * One map per discovered LED, keyed by the literals and Key_ constants written in detectLED.
	 */
	protected ArrayList<HashMap<String, Object>> mDevicesProperty;
	protected Object mResult;

	public static final String Key_FriendlyName = "FriendlyName";
	public static final String Key_DevTypeString = "TypeString";
	public static final String Key_LoggedInName = "loggedinName";
	public static final String Key_SignInFailedType = "SignInFailedType";
	public static final String Key_LoginSuccessName = "loginSuccessName";
	public static final String Key_LoginSuccessPassword = "loginSuccessPassword";
	
	/**
	 * Replaces the whole device list, not appends, then announces LEDFound; an empty collection
	 * still sends LEDFound with an empty list.
	 */
	public synchronized void detectLED(Collection<Bluetooth4LED> leds){
		mDevicesProperty.clear();
		Log.i("UIMessenger", "detectLED in");
		for(Bluetooth4LED led : leds){
			HashMap<String,Object> device = new HashMap<String, Object>();
			//set value
			Integer type = led.getType();
			device.put(Key_FriendlyName, led.getFriendlyName());
			device.put("address", led.getAddress());
			device.put("loggin_name", led.getLoginName());
			device.put("password", led.getPassword());
			device.put("type", type);
			device.put("state", led.getState().toString());
			
			// Stays empty when no case matches.
			String typeString = new String();
			
			// map the numeric device type to its display name
			switch(type.intValue())
			{
				// Types 1 to 5 and 7 get names; type 6 or 9, for example, falls to default and
				// keeps the empty string.
				case 1:
					typeString = "AceOne";
					break;
				case 2:
					typeString = "AceWp";
					break;
				case 3:
					typeString = "WKH";
					break;
				case 4:
					typeString = "WKM";
					break;
				case 5:
					typeString = "NAZAM";
					break;
				case 7:
					typeString = "NAZAH";
					break;
				default:
					break;
			}
			
			device.put(Key_DevTypeString, typeString);
			//add to list
			mDevicesProperty.add(device);
		}
		// The send happens under this method's lock, so another synchronized event cannot clear
		// mDevicesProperty between filling the list and dispatching it.
		this.sendMessage(DispatchCode.LEDFound);
	}

	/**
	 * The state goes out as its string form; receive() converts it back through
	 * BluetoothDeviceState.getEnum.
	 */
	public synchronized void connectedDevice(BluetoothDeviceState state, String loginname) {
		Log.i("UIMessenger", "connectedDevice in");
		// Each event builds a fresh Bundle, so keys from an earlier event never leak into this
		// one.
		mProperty = new Bundle();
		mProperty.putString("state", state.toString());
		mProperty.putString(Key_LoggedInName, loginname);
		this.sendMessage(DispatchCode.ConnectedDevice);
	}

	public synchronized void deviceSignInSucceeded(String loggedinName) {
		Log.i("UIMessenger", "deviceSignInSucceeded in");
		mProperty = new Bundle();
		mProperty.putString(Key_LoggedInName, loggedinName);
		this.sendMessage(DispatchCode.DeviceSignInSucceeded);
	}

	public synchronized void deviceSignInFailed(SignInFailed type) {
		Log.i("UIMessenger", "deviceSignInFailed in");
		mProperty = new Bundle();
		// Sent as the enum name so receive() can rebuild it with SignInFailed.valueOf.
		mProperty.putString(Key_SignInFailedType, type.toString());
		this.sendMessage(DispatchCode.DeviceSignInFaield);
	}

	public synchronized void foundLatestDevice(String loggedinName) {
		Log.i("UIMessenger", "foundLatestDevice in");
		mProperty = new Bundle();
		mProperty.putString(Key_LoggedInName, loggedinName);
		this.sendMessage(DispatchCode.FoundLatestDevice);
	}

	public synchronized void modifyAccountSucceeded(String loggedinName) {
		Log.i("UIMessenger", "modifyAccountSucceeded in");
		mProperty = new Bundle();
		mProperty.putString(Key_LoggedInName, loggedinName);
		this.sendMessage(DispatchCode.ModifyDeviceAccountSucceeded);
	}

	/**
	 * Carries no payload; the flag only chooses between two codes. It is not synchronized itself,
	 * but sendMessage is.
	 */
	public void deviceLocked(boolean locked) {
		Log.i("UIMessenger", "deviceLocked in");
		this.sendMessage(locked? DispatchCode.DeviceLocked : DispatchCode.DeviceUnlocked);
	}

    /**
     * Registered listeners, kept as Object and cast to OnBluetoothListener or OnCloudListener in
     * receive().
     */
    private ArrayList<Object> mBluetooth;
    private ArrayList<Object> mCloud;
    /**
     * Linear scan using equals, so a listener that equals one already stored is not added twice.
     */
    private boolean checkAlreadyExist(Object listener, ArrayList<Object> container){
        boolean exist = false;
        for(Object o : container){
            if(o.equals(listener)){
                exist = true;
                break;
            }
        }
        return exist;
    }
    /**
     * The index goes under Key_ImportIndex and the total under Key_ExportTotal; the ExportProgress
     * branch of receive() reads the same two keys.
     */
    public synchronized void exportProgress(int index, int total) {
        Log.i("UIMessenger", "exportProgress in");
        mProperty = new Bundle();
        mProperty.putInt(Key_ExportTotal, total);
        mProperty.putInt(Key_ImportIndex, index);
        this.sendMessage(DispatchCode.ExportProgress);

    }
    public synchronized void importProgress(int index, int total) {
        Log.i("UIMessenger", "importProgress in");
        mProperty = new Bundle();
        mProperty.putInt(Key_ImportTotal, total);
        mProperty.putInt(Key_ImportIndex, index);
        this.sendMessage(DispatchCode.ImportProgress);
    }
    
    /**
     * Adding the same listener twice leaves one entry, so each callback reaches it once per event.
     */
    public void addOnBluetoothListener(OnBluetoothListener listener){
        if(!checkAlreadyExist(listener, mBluetooth))
        	mBluetooth.add(listener);
    }
    public void addOnCloudListener(OnCloudListener listener){
        if(!checkAlreadyExist(listener, mCloud))
        	mCloud.add(listener);
    }

	/**
	 * The login name uses Key_LoggedInName, but the password uses the plain literal "password",
	 * which the CloudLatestLoggedIn branch reads back.
	 */
	public synchronized void cloudLatestLoggedIn(String loginname, String pswd) {
		Log.i("UIMessenger", "cloudLatestLoggedIn in");
		mProperty = new Bundle();
		mProperty.putString(Key_LoggedInName, loginname);
		mProperty.putString("password", pswd);
		this.sendMessage(DispatchCode.CloudLatestLoggedIn);
	}	
	
	public synchronized void loginSuccess(String name, String pswd){
		Log.i("UIMessenger", "loginSuccess in");
		mProperty = new Bundle();
		mProperty.putString(Key_LoginSuccessName, name);
		mProperty.putString(Key_LoginSuccessPassword, pswd);
		this.sendMessage(DispatchCode.CloudLoggedIn);
	}
	

	public synchronized void signUpSucceeded(String name, String pswd) {
		Log.i("UIMessenger", "signUpSucceeded in");
		mProperty = new Bundle();
		mProperty.putString(Key_LoginSuccessName, name);
		mProperty.putString(Key_LoginSuccessPassword, pswd);
		this.sendMessage(DispatchCode.CloudSignned);
	}

	/**
	 * Copies the caller's Bundle so later changes the caller makes to data do not alter what the
	 * listeners receive.
	 */
	public synchronized void configLst(Bundle data) {
		Log.i("UIMessenger", "configLst in");
		mProperty = new Bundle(data);
		this.sendMessage(DispatchCode.CloudConfigLst);
	}

	/**
	 * Every event method ends here. Setting mCode before handing this to the superclass is what
	 * lets receive() pick the branch.
	 */
	public synchronized void sendMessage(DispatchCode code){
		mCode = code;

		super.sendMessage(this);
	}

	/**
	 * Runs on the receiving side after the superclass delivers the message. Payloads must be read
	 * with the same keys their senders used.
	 */
	@Override
	public void receive() {
		String TAG = "UIMessenger";
		Log.i(TAG, "receive mCode = " + mCode);
		// Codes with no case here, for example any code whose senders are not in this class, fall
		// to default and reach no listener.
		switch(mCode)
		{
		case StartBTDiscovery:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnStartDiscovery();
			break;
		case BTDiscoveryFinished:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnDiscoveryFinished();
			break;
		case LEDNotFound:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnDiscoveryFailed();
			break;
		case LEDFound:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnDeviceFound(mDevicesProperty);
			break;
		// Braces scope the local variables so each case can reuse names such as loggedinName.
		case ConnectedDevice:{
			String state = mProperty.getString("state");
			String loggedinName = mProperty.getString(Key_LoggedInName);
            // A state string that getEnum cannot match yields whatever getEnum returns for it, and
            // that value is passed on unchanged.
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnConnectedDevice(BluetoothDeviceState.getEnum(state), loggedinName);
			break;
		}
		case ConnectDeviceException:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnConnectDeviceException();
			break;
		case DeviceSignInSucceeded:{
			String loggedinName = mProperty.getString(Key_LoggedInName);
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnSignInSucceeded(loggedinName);
			break;
		}
		case DeviceSignInFaield:{
			String type = mProperty.getString(Key_SignInFailedType);
            // valueOf throws IllegalArgumentException for a name outside UserName and Password, so
            // only strings from deviceSignInFailed are expected here.
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnSignInFailed(SignInFailed.valueOf(type));
			break;
		}
		case FoundLatestDevice:{
			String loggedinName = mProperty.getString(Key_LoggedInName);
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnFoundLatestDevice(loggedinName);
			break;
		}
		case ModifyDeviceAccountSucceeded:{
			String loggedinName = mProperty.getString(Key_LoggedInName);
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnModifyAccountSucceeded(loggedinName);
			break;
		}
		case ModifyDeviceAccountFailed:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnModifyAccountFailed();
			break;
		case DeviceLocked:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnDeviceLocked();
			break;
		case DeviceUnlocked:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnDeviceUnlocked();
			break;
		case DeviceInterrupt:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnDeviceInterrupt();
			break;
		case DeviceSendBegin:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnSendBegin();
			break;
		case DeviceSendEnd:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnSendEnd();
			break;
		case SNSucceeded:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnSNSucceeded();
			break;
		case SNFailed:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnSNFailed();
			break;
			
		case CloudLoggedIn:{
			String name = mProperty.getString(Key_LoginSuccessName);
			String pswd = mProperty.getString(Key_LoginSuccessPassword);
            for(Object o : mCloud)
                ((OnCloudListener)o).OnLoggedIn(name,pswd);
			break;
		}
		case CloudSignned:{
			String name = mProperty.getString(Key_LoginSuccessName);
			String pswd = mProperty.getString(Key_LoginSuccessPassword);
            for(Object o : mCloud)
                ((OnCloudListener)o).OnSigned(name,pswd);
			break;
		}
		case CloudUserAlreadyExist:
            for(Object o : mCloud)
                ((OnCloudListener)o).OnAlreadyExist();
			break;
		case CloudOffline:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnNetworkOff();
			break;
		case CloudLatestLoggedIn:{
			String loginName = mProperty.getString(Key_LoggedInName);
			String pswd = mProperty.getString("password");
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLatestLoggedIn(loginName, pswd);
			break;
		}
		case CloudLatestUser:{
			// Reads "loggin_name", the same literal detectLED uses inside device maps. None of
			// this class's methods put it into mProperty.
			String loginName = mProperty.getString("loggin_name");
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLatestUser(loginName);
			break;
		}
		case CloudLogging:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLogging();
			break;
		case CloudDownloadDevice:{
			String loginName = mProperty.getString("loggin_name");
			for(Object o : mCloud)
                ((OnCloudListener)o).OnDownloadDevices(loginName);
			break;
		}
		case CloudUserUserNameOrPasswrodError:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLoggeInUserNameOrPasswrodError();
			break;
		case CloudUserAuthenticateFail:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLoggeInAuthenticateFail();
			break;
		case CloudUserQuestTimeOut:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLoggeInQuestTimeOut();
			break;
		case CloudUserSufficiency:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLoggeInParameternsufficiency();
			break;
		case CloudUserRepeatNonce:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnLoggeInRepeatNonce();
			break;
		// Listeners get mProperty itself, the copy made in configLst, not the caller's original
		// Bundle.
		case CloudConfigLst:
			for(Object o : mCloud)
                ((OnCloudListener)o).OnConfigList(mProperty);
			break;
		// Goes only to OnCommandResultListener entries registered through
		// addOnCommandResultListener.
		case RequestAllSucceeded:
			for(Object o : mCmdResult)
                ((OnCommandResultListener)o).OnRequestAllSucceeded();
			break;
		case ExportProgress:
		{
			// Example: exportProgress(3, 10) stored 3 under "import_index" and 10 under
			// "export_total", so listeners get OnExportProgress(3, 10).
			int total = mProperty.getInt(Key_ExportTotal);
			int index = mProperty.getInt(Key_ImportIndex);
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnExportProgress(index, total);
			break;
		}
		case ExportInterrupt:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnExportInterrupt();
			break;
		case ExportSucceeded:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnExportSucceeded();
			break;
		case ImportProgress:
        {
            int total = mProperty.getInt(Key_ImportTotal);
            int index = mProperty.getInt(Key_ImportIndex);
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnImportProgress(index, total);
            break;
        }
		case ImportInterrupt:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnImportInterrupt();
			break;
		case ImportSucceeded:
            for(Object o : mBluetooth)
                ((OnBluetoothListener)o).OnImportSucceeded();
			break;

		default:
			break;
			
		}
	}

	/**
	 * Callbacks for discovery, connection, sign-in, lock state, sending, SN results and import or
	 * export progress, each called from one receive() case.
	 */
	public interface OnBluetoothListener {
		void OnStartDiscovery();
        void OnExportProgress(int index, int total);
        void OnExportInterrupt();
        void OnExportSucceeded();
        void OnImportInterrupt();
        void OnImportProgress(int index, int total);
        void OnImportSucceeded();
		void OnDiscoveryFinished();
		void OnDeviceFound(ArrayList<HashMap<String, Object>> devices);
		void OnDiscoveryFailed();
		void OnConnectedDevice(BluetoothDeviceState state, String name);
		void OnConnectDeviceException();
		void OnSignInSucceeded(String name);
		void OnSignInFailed(SignInFailed type);
		void OnFoundLatestDevice(String name);
		void OnModifyAccountSucceeded(String name);
		void OnModifyAccountFailed();
		void OnDeviceLocked();
		void OnDeviceUnlocked();
		void OnDeviceInterrupt();
		void OnSendBegin();
		void OnSendEnd();
		void OnSNSucceeded();
		void OnSNFailed();
	}
	/**
	 * Callbacks for cloud login, sign-up, failures and the config list, called in the order
	 * listeners were added.
	 */
	public interface OnCloudListener{
		void OnLoggedIn(String loginName, String pswd);
		void OnSigned(String name, String pswd);
		void OnAlreadyExist();
		void OnNetworkOff();
		void OnLatestLoggedIn(String name, String pswd);
		void OnLatestUser(String name);
		void OnLogging();
		void OnDownloadDevices(String info);
		void OnLoggeInUserNameOrPasswrodError();
		void OnLoggeInAuthenticateFail();
		void OnLoggeInQuestTimeOut();
		void OnLoggeInParameternsufficiency();
		void OnLoggeInRepeatNonce();
		void OnConfigList(Bundle data);
	}

	public interface OnCommandResultListener {
		void OnRequestAllSucceeded();
	}

	/**
	 * Command-result listeners, deduplicated with the same equals check as the other two lists.
	 */
	private ArrayList<Object> mCmdResult;
	public void addOnCommandResultListener(OnCommandResultListener listener){
        if(!checkAlreadyExist(listener, mCmdResult))
			mCmdResult.add(listener);
	}

	/**
	 * The layout must match the Parcel constructor: superclass data, the mCode name, the map
	 * count, then each map.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		try{
			// Any exception in this block is caught and printed, so the parcel is left with
			// whatever was written before it.
			dest.writeString(mCode.toString());
			// The count comes first so the reader knows how many readMap calls to make; with two
			// devices it writes 2 and then two maps.
			dest.writeInt(mDevicesProperty.size());
			if(mDevicesProperty.size()>0)for(Map<String,Object> map : mDevicesProperty)dest.writeMap(map);
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * Required by Parcelable; the Intent constructor's getParcelableExtra rebuilds instances
	 * through this.
	 */
	public static final Parcelable.Creator<UIMessenger> CREATOR = new Parcelable.Creator<UIMessenger>(){

		@Override
		public UIMessenger createFromParcel(Parcel source) {
			return new UIMessenger(source);
		}

		@Override
		public UIMessenger[] newArray(int size) {
			return new UIMessenger[size];
		}};
		
	/**
	 * Reads in the exact order writeToParcel wrote. The listener lists are not restored here.
	 */
	public UIMessenger(Parcel parcel){
		super(parcel);	
		mDevicesProperty = new ArrayList<HashMap<String, Object>>();
		// valueOf needs the exact enum name that writeToParcel wrote with toString.
		mCode = DispatchCode.valueOf(parcel.readString());
		Integer count = parcel.readInt();
		if(count>0){
			for(int i=0;i<count;i++){
				HashMap<String,Object> map = new HashMap<String, Object>();
				// Each map is read into a new HashMap with HashMap's class loader; a count of zero
				// skips the loop and leaves the list empty.
				parcel.readMap(map, HashMap.class.getClassLoader());
				mDevicesProperty.add(map);
			}
		}
	}
}
