/*
 * Routes the same command broadcasts as CoreDispatcher to the same collaborators, with three
 * differences. It attaches no gimbal listener, its disconnect command only logs, and its
 * collaborators and listeners are private. It registers on the same action with CoreDispatcher's
 * permission, so if both dispatchers are registered, each broadcast reaches both and both device
 * managers act on it. Construction, reception and unregistering follow the same sequence as in
 * CoreDispatcher.
 */
package assistant.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class CoreDispatcherOld extends BroadcastReceiver {
	protected Context mContext = null;	
	/**
	 * The order matters: UI messenger, then config, then device manager, then user. Each one needs
	 * the objects built before it.
	 */
	public CoreDispatcherOld(Context context)
	{
		mContext = context;
		
		// Reuses CoreDispatcher.sPermission, so senders need the same permission for either
		// dispatcher.
		mContext.registerReceiver(this, new IntentFilter("assistant.core.receiver"), CoreDispatcher.sPermission, null);
		
		mUIMessenger = new UIMessenger(mContext, "assistant.ui.receiver");
		
		mCloudDevice = new CloudDevice(mContext);
		mCloudConfig = new CloudConfig(mContext, mUIMessenger);
		mDevMgr = new Bluetooth4LEDManager(mContext, mUIMessenger, mCloudConfig);
		// As in CoreDispatcher, login state drives config initialisation: a name on Online, and no
		// arguments on Offline.
		mCloudUser = new CloudUser(mContext, mUIMessenger, new CloudUser.Watcher() {
			
			@Override
			public void Online(String name) {
				mCloudConfig.Initial(name);
			}
			
			@Override
			public void Offline() {
				mCloudConfig.Initial();
			}
		});
		
		// Called only after every collaborator exists, so watcher callbacks that result from it
		// can use mCloudConfig.
		mCloudUser.queryLatestUser();
	}
	
	/**
	 * Must be paired with the constructor. It stops broadcasts first and then releases the device
	 * manager.
	 */
	public void unregister()
	{
		mContext.unregisterReceiver(this);
		mDevMgr.unregister();
	}
	
	protected UIMessenger mUIMessenger;
	
	protected Bluetooth4LEDManager mDevMgr = null;
	
    protected CloudUser mCloudUser;
    /**
     * Private here, so subclasses cannot reach the config or cloud device, unlike in
     * CoreDispatcher.
     */
    private CloudConfig mCloudConfig;
    private CloudDevice mCloudDevice;
    
	public static final String sName = "assistant.core.receiver";
	/**
	 * Targets the same action string as CoreDispatcher.sName, so a messenger from either class
	 * reaches both receivers.
	 */
	public static CmdMessenger createMessenger(Context context)
	{
		return new CmdMessenger(context, sName);
	}

    /**
     * A separate tag keeps this dispatcher's log lines apart from CoreDispatcher's.
     */
    protected static final String TAG = "CoreDispatcherOld";
	/**
	 * Forwards discovery, connection, account, lock and file commands to mDevMgr, except for
	 * disconnect.
	 */
	private CmdMessenger.OnBluetoothListener mStartBT = new CmdMessenger.OnBluetoothListener() {
		
		@Override
		public void OnStopDiscovery() {
		}
		
		@Override
		public void OnSignUpDevice(String deviceId, String password) {
			Log.i(TAG, "mStartBT : OnSignUpDevice");
			mDevMgr.modifyDeviceAccount(deviceId, password);
		}
		
		@Override
		public void OnSignInDevice(String deviceId, String password) {
			Log.i(TAG, "mStartBT : OnSignInDevice");
			mDevMgr.signInDevice(deviceId, password);
		}
		
		@Override
		public void OnSelectDevice(String name) {
			Log.i(TAG, "mStartBT : OnSelectDevice");
			mDevMgr.connectDevice(name);
		}
		
		@Override
		public void OnExport(String fileName) {
			mDevMgr.export(fileName);
		}
		
		@Override
		public void OnBeginWithout() {
			Log.i(TAG, "mStartBT : OnBeginWithout");
			mDevMgr.startScanOnly();
		}
		
		@Override
		public void OnBegin() {
			Log.i(TAG, "mStartBT : OnBegin");
			mDevMgr.startBluetooth();
		}

		@Override
		public void OnUnlock() {
			Log.i(TAG, "mStartBT : OnUnlock");
			mDevMgr.unlockDevice();
		}
		
		@Override
		public void OnLock() {
			Log.i(TAG, "mStartBT : OnLock");
			mDevMgr.lockDevice();
		}
		
		@Override
		public void OnImport(String fileName) {
			mDevMgr.improtData(fileName);
		}
		
		// Only logs. mDevMgr.disconnect() is not called, so any connection stays open after this
		// command.
		@Override
		public void OnDisconnect() {
			Log.i(TAG, "mStartBT[Old] : OnDisconnect");
		}
		
		@Override
		public void OnClose() {
			Log.i(TAG, "mStartBT : OnClose");
			mDevMgr.close();
		}
	};
	
	private CmdMessenger.OnCloudListener mCloud = new CmdMessenger.OnCloudListener() {
		
		@Override
		public void OnRequestConfigList() {
			mCloudConfig.configList();
		}
		
		@Override
		public void OnLogin(String name, String password) {
			mCloudUser.login(name, password);
		}
		
		@Override
		public void OnDownloadDevices(String name) {
		}
		
		@Override
		public void OnDeleteConfigItem(String filename) {
			mCloudConfig.deleteConfig(filename);
		}
		
		@Override
		public void OnRegister(String name, String password) {
			mCloudUser.signup(name, password);
		}
	};
	
	/**
	 * Forwards configuration writes, parameter requests, resets, calibration and real-time streams
	 * to mDevMgr. Bundles pass through unchanged.
	 */
	private CmdMessenger.OnCommandRequestListener mCmdRequest = new CmdMessenger.OnCommandRequestListener() {
		
		@Override
		public void OnKeepAlive() {
			mDevMgr.startKeepAlive();
		}
		
		@Override
		public void OnCfgVoltage(Bundle params) {
			mDevMgr.cfgVoltage(params);
		}

		@Override
		public void OnCfgGimbal(Bundle params) {
			mDevMgr.cfgGimbal(params);
		}
		
		@Override
		public void OnCfgSN(Bundle params) {
			mDevMgr.cfgSN(params);
		}
		
		@Override
		public void OnCfgRemoteOption(Bundle params) {
			mDevMgr.cfgRemoteOption(params);
		}
		
		@Override
		public void OnCfgRadiusLimit(Bundle params) {
			mDevMgr.cfgRadiusLimit(params);
		}
		
		@Override
		public void OnCfgMount(Bundle params) {
			mDevMgr.cfgMount(params);
		}
		
		@Override
		public void OnCfgMotor(Bundle params) {
			mDevMgr.cfgMotor(params);
		}
		
		@Override
		public void OnCfgMixer(Bundle params) {
			mDevMgr.cfgMixer(params);
		}
		
		@Override
		public void OnCfgHFKnob(Bundle params) {
			mDevMgr.cfgHFKnob(params);
		}
		
		@Override
		public void OnCfgHeightLimit(Bundle params) {
			mDevMgr.cfgHeightLimit(params);
		}
		
		@Override
		public void OnCfgGainAdvanced(Bundle params) {
			mDevMgr.cfgGainAdvanced(params);
		}
		
		@Override
		public void OnCfgFailSafe(Bundle params) {
			mDevMgr.cfgFS(params);
		}
		
		@Override
		public void OnCfgFBL(Bundle params) {
			mDevMgr.cfgFBL(params);
		}
		
		@Override
		public void OnCfgChannelRev(Bundle params) {
			mDevMgr.cfgChannelRev(params);
		}
		
		@Override
		public void OnCalibrationGPS() {
			mDevMgr.calibrationGPS();
		}
		
		@Override
		public void OnStopAdjustChannel() {
			mDevMgr.stopAdjustCNN();
		}
		
		@Override
		public void OnStartAdjustChannel() {
			mDevMgr.startAdjustCNN();
		}
		
		@Override
		public void OnResetGimbal() {
			mDevMgr.resetGimbal();
		}
		
		@Override
		public void OnResetAll() {
			mDevMgr.resetAll();
		}
		
		@Override
		public void OnResetGain() {
			mDevMgr.resetGain();
		}
		
		@Override
		public void OnRequestVoltage() {
			mDevMgr.requestVoltage();
		}
		
		@Override
		public void OnRequestSN() {
			mDevMgr.requestSN();
		}
		
		@Override
		public void OnRequestRemoteOption() {
			mDevMgr.requestRemoteOption();
		}
		
		@Override
		public void OnRequestMotor() {
			mDevMgr.requestMotor();
		}
		
		@Override
		public void OnRequestMount() {
			mDevMgr.requestMount();
		}
		
		@Override
		public void OnRequestLimits() {
			mDevMgr.requestLimit();
		}
		
		@Override
		public void OnRequestIMU() {
			mDevMgr.requestIMU();
		}
		
		@Override
		public void OnRequestGimbal() {
			mDevMgr.requestGimbal();
		}
		
		@Override
		public void OnRequestFailSafe() {
			mDevMgr.requestFS();
		}
		
		@Override
		public void OnRequestAutoPilot() {
			mDevMgr.requestAutoPilot();
		}
		
		@Override
		public void OnRequestAircraft() {
			mDevMgr.requestAircraft();
		}
		
		@Override
		public void OnAllParameters() {
			mDevMgr.requestAll();
		}
		
		@Override
		public void OnRtVoltage() {
			mDevMgr.startRtVoltage();
		}
		
		@Override
		public void OnRtGain() {
			mDevMgr.startRtGain();
		}
		
		@Override
		public void OnRtChannel() {
			mDevMgr.startRtChannel();
		}

		@Override
		public void OnModifyDeviceAccount(String deviceId, String password) {
			mDevMgr.modifyDeviceAccount(deviceId, password);
		}

		@Override
		public void OnRequestGimbalDeviceInfo() {
			mDevMgr.requestGimbalDeviceInfo();
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			CmdMessenger messenger = new CmdMessenger(intent);
			messenger.setOnBluetoothListener(mStartBT);
			messenger.setOnCommandRequestListener(mCmdRequest);
			messenger.setOnCloudListener(mCloud);
			messenger.receive();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
