/*
 * Holds one Bluetooth device session: the constructor reads the device's advertised name as
 * "type&id&login" and reconciles it with the row stored for that id in a content provider. connect
 * starts a repeating launcher. Every later command runs through a launcher that shares the same
 * controller, data receiver, lock and mCmdStatus callback. That callback turns command results
 * into UI messages, account fields, export data and provider writes, so the fields here are shared
 * between the caller's thread and the launchers. The connected flag gates every entry point and is
 * read and written only through synchronized accessors.
 */
package dji.assistant.core;

import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import assistant.core.AbsLauncher;
import assistant.core.CloudConfig;
import assistant.core.DeviceReceiver;
import assistant.core.DispatchCode;
import assistant.core.RepeatLauncher;
import assistant.core.StringentLauncher;
import assistant.core.TableCreator;
import assistant.core.UIMessenger;
import assistant.core.util.BluetoothControler;
import assistant.core.util.BluetoothDeviceState;
import assistant.core.util.CommandNames;
import assistant.core.util.DeviceData;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;
import assistant.core.util.OnBluetoothListener;
import assistant.wkm.commands.AccountInfoCommand;
import assistant.wkm.commands.Command;
import assistant.wkm.commands.ELFHashChecker;
import assistant.wkm.commands.ExportCommand;
import assistant.wkm.commands.ImportCommand;
import assistant.wkm.commands.PingCommand;
import assistant.wkm.commands.SNCommand;

import com.dji.gimbal.cmd.GimbalPingLauncher;
import com.dji.gimbal.cmd.SendCommandThread;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.util.ByteArrayBuffer;

public class BluetoothLED {


	private static final String TAG = "BluetoothLED";
	public static final String NotifyID_DISCONNECT = "disconnect";

	protected UIMessenger mBTMessenger;
	/**
	 * Does nothing by default, so a successful sign-in can call it safely before
	 * setOnBluetoothListener supplies a real listener.
	 */
	protected OnBluetoothListener mBltListener = new OnBluetoothListener() {

		public void onSignInSucceeded() {
		};
	};
	protected BluetoothDevice mDevice;
	private final Uri mURI;
	protected String mHardwareID;
	protected String mUserName;
	protected String mPassword;
	protected String mChecksum;
	public static final String Key_Address = "address";
	public static final String Key_LoggedInName = "loggin_name";
	public static final String Key_Password = "password";
	public static final String Key_Type = "type";
	public static final String Key_State = "state";
	public static final String Key_Checksum = "checksum";
	public BluetoothDeviceState mState;
	protected RepeatLauncher mRepeator;
	protected ReentrantLock mThreadLocker;
	protected Receiver dataReceiver = null;
	protected Context mContext;
	/**
	 * Stays 0 when the advertised name has no three parts or its type token is not recognised.
	 */
	protected int mType = 0;
	protected String mFriendlyName;
	private CloudConfig mConfig;
	protected int mImportIndex = 1;
	protected int mExportIndex = 1;
	/**
	 * Filled only by Export success callbacks and created by initExportVar, so initExportVar must
	 * run before an export starts.
	 */
	protected ByteArrayBuffer mEPROMBuffer;
	protected int mSectionSize;
	protected int mCfgHeaderSize;
	private String mExportName;
	private String mExportTime;
	private boolean mConnected;
	public DeviceData  mDeviceData;
	BluetoothControler controller;
	private GimbalPingLauncher pingLauncher;
	/**
	 * Incremented on every startPing, so each GimbalPingLauncher gets a distinct index starting at
	 * 0.
	 */
	private int mIndex=0;

	public void setExportName(String name) {
		mExportName = name;
	}

	public void setExportTime(String str) {
		mExportTime = str;
	}

	/**
	 * Example: the name "RoninM&123&RoninM:New" splits into three parts, giving mType 9, hardware
	 * id "123" and state NewDevice. If a row for "123" exists, the ":New" name deletes it and the
	 * constructor returns. A name that splits into any other number of parts returns early with
	 * mType 0 and no hardware id.
	 */
	public BluetoothLED(Context context, BluetoothDevice device,
			UIMessenger BTMessenger, CloudConfig config) {
		Log.i(TAG, "new BluetoothLED");
		this.mConfig = config;
		mThreadLocker = new ReentrantLock();
		mContext = context;
		mDevice = device;
		mBTMessenger = BTMessenger;
		mState = BluetoothDeviceState.NewDevice;
		mURI = Uri.parse("content://assistant.ui.provider?table=devices");
		ContentResolver resolver = mContext.getContentResolver();
		// The controller is given this object, so it can call back into this session, for example
		// through addReceiveData.
		controller = new BluetoothControler(mContext, device.getAddress(),this);
		dataReceiver = new DeviceReceiver(mContext);
		mDeviceData=DeviceData.getInstance();
		String deviceName = mDeviceData.getDeviceName(device);
		if (deviceName == null) {
			return;
		} else {
			String[] infos = deviceName.split("&");
			if (infos.length != 3) {
				return;
			}
			mType = convert2Integer(infos[0]);
			mHardwareID = infos[1];
			String loginName = infos[2];
			// Any login containing "New" marks a device with no account yet; every other name is
			// treated as one set up by another user until a stored row proves otherwise.
			if (loginName.contains("New")) {
				mState = BluetoothDeviceState.NewDevice;
				mUserName = loginName;
			} else {
				mState = BluetoothDeviceState.UsedByAnother;
				mUserName = loginName;
			}
			Log.e("", "[before]marek Account mUserName = " + mUserName);
			Log.e("", "[before]marek Account mType = " + mType);
			Cursor cs = resolver.query(mURI, null, "address=?",
					new String[] { getAddress() }, null);
			// A fresh cursor sits before the first row at position -1, so it must be moved before
			// the columns can be read.
			if (cs.getCount() > 0) {
				if (cs.getPosition() == -1) {
					cs.moveToNext();
				}
				// For these three Ronin default names, the stored row for this id is removed and
				// the state stays NewDevice. The stored credentials are not loaded.
				if (mUserName.equalsIgnoreCase("Ronin16:New")
						|| mUserName.equalsIgnoreCase("RoninM:New")
						|| mUserName.equalsIgnoreCase("RoninMX:New")) {
					cs.close();
					resolver.delete(mURI, "where address=?",
							new String[] { getAddress() });
					return;
				}
				String storedName = cs.getString(cs
						.getColumnIndex(BluetoothLED.Key_LoggedInName));
				int type = cs.getInt(cs
						.getColumnIndex(BluetoothLED.Key_Type));
				// Stored state, password and checksum are used only when the stored name matches
				// case-insensitively and the stored type equals the parsed one. Otherwise the
				// password and checksum stay null.
				if (storedName != null && mUserName.equalsIgnoreCase(storedName)
						&& mType == type) {
					mState = BluetoothDeviceState.valueOf(cs
							.getString(cs
									.getColumnIndex(BluetoothLED.Key_State)));
					Log.e("", "marek Account query mState = " + mState);
					mUserName = storedName;
					Log.e("", "marek Account query mUserName = " + mUserName);
					mPassword = cs.getString(cs
							.getColumnIndex(BluetoothLED.Key_Password));
					mType = type;
					Log.e("", "marek Account query mType = " + mType);
					mChecksum = cs.getString(cs
							.getColumnIndex(BluetoothLED.Key_Checksum));
				}
			}
			cs.close();
		}
	}

	/**
	 * Maps the type token from the advertised name to the numeric device type, for example "NAZAM"
	 * to 5. Any token not listed, including a case difference, gives 0.
	 */
	private int convert2Integer(String type) {
		if (type.equals("W")) {
			return 4;
		} else if (type.equals("AceOne")) {
			return 1;
		} else if (type.equals("AceWp")) {
			return 2;
		} else if (type.equals("WKH")) {
			return 3;
		} else if (type.equals("NAZAM")) {
			return 5;
		} else if (type.equals("NAZAH")) {
			return 6;
		} else if (type.equals("Gimbal")) {
			return 8;
		} else if (type.equals("RoninM")) {
			return 9;
		} else if (type.equals("RoninMX")) {
			return 10;
		} else {
			return 0;
		}

	}

	public ReentrantLock getLocker() {
		return mThreadLocker;
	}

	/**
	 * Returns the hardware id from the advertised name, not the Bluetooth MAC address. It is the
	 * key for every provider query, update and insert in this class.
	 */
	public String getAddress() {
		return mHardwareID;
	}

	public String getFriendlyName() {

		return mDevice.getName();
	}

	public String getLoginName() {
		return mUserName;
	}

	public void setLoginName(String name) {
		mUserName = name;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String pwd) {
		mPassword = pwd;
	}

	public int getType() {
		return mType;
	}

	public BluetoothDeviceState getState() {
		return mState;
	}

	public boolean startConnect() {
		return controller.connect();
	}

	/**
	 * The flag is set before the launcher is built, so a second call returns at once instead of
	 * starting a second repeater. The repeater shares the lock that the other launchers use.
	 */
	public void connect() throws IOException {
		Log.e(TAG, "connect,address = " + mDevice.getAddress());
		if(isConnected()){
			Log.i(TAG, "device is connected");
			return;
		}
		setConnected(true);
		mRepeator = new RepeatLauncher(this.mContext,
				controller, dataReceiver,
				this.mThreadLocker, this.mCmdStatus);
		mRepeator.start();
	}
	/**
	 * Each call starts a new launcher, and the field keeps only the latest one, which is the one
	 * disconnect closes.
	 */
	public void startPing(){
		pingLauncher=new GimbalPingLauncher(this.mContext,
				controller, dataReceiver,
				this.mThreadLocker, this.mCmdStatus,mIndex);
		mIndex++;
		pingLauncher.start();
		
	}

	public void addReceiveData(byte[] buffer) {
		dataReceiver.addData(buffer);
	}

	/**
	 * The flag is cleared before the repeater closes, so interrupt callbacks raised while closing
	 * return early through their isConnected checks.
	 */
	public void disconnect() {
		if(!isConnected()){
			
			Log.e(TAG, "****** disconnect  ********");
			return;
		}
		this.setConnected(false);
		if (mRepeator != null) {
			mRepeator.close();
		}
		this.notifyInterrupt();
		
		if(pingLauncher!=null){
		Log.e(TAG, "****** pingLauncher != null , close ********");
		pingLauncher.close();
		pingLauncher = null;
		}
	}

	/**
	 * Needs connect to have created mRepeator. It asks the device for its account and compares the
	 * device's checksum with one built from the local name and password. On a match it publishes
	 * the device type to DeviceTypeController and on EventBus. A failed send calls removeBonded.
	 * An exception returns false.
	 */
	public boolean checkAccount() {
		if(!isConnected()){
			return false;
		}
		Log.e(TAG, "marek Account 2");
		AccountInfoCommand infocmd = new AccountInfoCommand();
		Log.e(TAG, "marek Account 2,mUserName = " + mUserName);
		try {
			if (mRepeator.sendSyncCommand(infocmd)) {
				boolean result = ELFHashChecker.getChecksumString(mUserName,
						mPassword).toString().equals(infocmd.mChecksum);
				Log.e(TAG, "marek Account 2,result = " + result);
				Log.e(TAG, "marek Account 2,cmd.mDevType = " + infocmd.mDevType);
				Log.e(TAG, "marek Account 2,getType = " + getType());
				if (result) {
					DeviceType dev = DeviceType.find(getType());
					DeviceTypeController.getInstance().setDeviceType(dev);
					EventBus.getDefault().post(dev);
				}
				return result;
			} else {
				Log.e(TAG, "marek Account 2,sendCommand false ");
				removeBonded();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Replaces the local name, password and checksum with the device's values without writing them
	 * to the provider. The password also goes to DeviceTypeController, where a later SignInDev
	 * reply picks it up.
	 */
	public boolean syncAccount() {
		if(!isConnected()){
			return false;
		}
		Log.e(TAG, "marek Account 1");
		AccountInfoCommand infocmd = new AccountInfoCommand();
		try {
			if (mRepeator.sendSyncCommand(infocmd)) {
				mUserName = infocmd.mDevName;
				mPassword = infocmd.mPassword;
				mChecksum = infocmd.mChecksum;
				Log.e(TAG, "syncAccount mUserName =" + mUserName);
				Log.e(TAG, "syncAccount mChecksum =" + mChecksum);
				Log.e(TAG, "syncAccount mType =" + mType);
				DeviceTypeController.getInstance().setPassword(mPassword);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isLatest() {
		if (mState == BluetoothDeviceState.Latest) {
			return true;
		}
		return false;
	}

	/**
	 * Sends an update with no values to the provider's disconnect table and then tells the UI that
	 * the device was interrupted.
	 */
	public void notifyInterrupt() {
		mContext.getContentResolver().update(
				Uri.parse("content://assistant.ui.provider?table=disconnect"), null, null,
				null);
		this.mBTMessenger.sendMessage(DispatchCode.DeviceInterrupt);
		Log.i(TAG, "sendMessage DispatchCode.DeviceInterrupt");
	}

	/**
	 * The 6-byte header size and 4160-byte buffer capacity together set the initial capacity of
	 * the buffer built when an export succeeds.
	 */
	public void initExportVar() {
		this.mCfgHeaderSize = 6;
		this.mSectionSize = 4160;
		this.mEPROMBuffer = new ByteArrayBuffer(this.mSectionSize);
	}

	public void setOnBluetoothListener(OnBluetoothListener btlListener) {
		this.mBltListener = btlListener;
	}

	/**
	 * Each call builds a new one-shot launcher. It shares mThreadLocker with the repeater, so its
	 * sends take the same lock as the repeated ones.
	 */
	public void launchCommand(CommandNames name, Command command) {
		if(controller==null){
			return;
		}
		StringentLauncher launcher = new StringentLauncher(mContext,
				controller, dataReceiver, this.mThreadLocker,
				this.mCmdStatus);
		launcher.launch(name, command);
	}

	public void launchCommand(CommandNames name,
			ArrayList<Command> commandList) {
		if(controller==null){
			return;
		}
		StringentLauncher launcher = new StringentLauncher(mContext,
				controller, dataReceiver, this.mThreadLocker,
				this.mCmdStatus);
		launcher.launch(name, commandList);
	}

	/**
	 * Does nothing until connect has created the repeater.
	 */
	public void changeRepeatContent(Command cmd) {
		if (this.mRepeator == null) {
			return;
		}
		mRepeator.change(cmd);
	}

	public void changeRepeatContent(ArrayList<Command> cmdList) {
		if (this.mRepeator == null) {
			return;
		}
		mRepeator.change(cmdList);
	}

	/**
	 * Writes the current account as an update if a row exists for this id, and as an insert
	 * otherwise. resetDevices runs first, so when this device is Latest, every Latest row,
	 * including its own, is set to Recorded before this row is written back with its own state.
	 */
	protected void storeDevice() {
		resetDevices();
		ContentValues values = new ContentValues();
		values.put(BluetoothLED.Key_Address, getAddress());
		values.put(BluetoothLED.Key_LoggedInName, getLoginName());
		values.put(BluetoothLED.Key_Password, getPassword());

		values.put(BluetoothLED.Key_Type, getType());

		values.put(BluetoothLED.Key_Checksum, mChecksum);
		values.put(BluetoothLED.Key_State, this.mState.toString());
		ContentResolver resolver = this.mContext.getContentResolver();
		Cursor cs = resolver.query(mURI, null, "address=?",
				new String[] { getAddress() }, null);
		if (cs.getCount() > 0) {
			resolver.update(mURI, values, "address=?",
					new String[] { getAddress() });
		} else {
			resolver.insert(mURI, values);
		}
		cs.close();
	}

	/**
	 * Only a session in state Latest clears the others, which keeps one Latest row after
	 * storeDevice.
	 */
	protected void resetDevices() {
		if (!mState.equals(BluetoothDeviceState.Latest)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(BluetoothLED.Key_State,
				BluetoothDeviceState.Recorded.toString());
		mContext.getContentResolver()
				.update(mURI, values, "state=?",
						new String[] { BluetoothDeviceState.Latest.toString() });
	}
	/**
	 * The single listener shared by the repeater, every one-shot launcher, the ping launcher and
	 * the gimbal send threads.
	 */
	protected AbsLauncher.OnCommandStatusListener mCmdStatus = new AbsLauncher.OnCommandStatusListener() {

		public void OnInterrupt() {
			if (isConnected() == false) {
				return;
			}
			Log.d(TAG, "Repeat Interrupt");
		}

		public void OnActionSucceeded(CommandNames command) {
			switch (command) {
			case Import:
				mBTMessenger.sendMessage(DispatchCode.ImportSucceeded);
				break;
			case Export:
				// The export blob is laid out as 4 bytes of the config code as produced by
				// Command.IntegerToBytes, then the stored minor and buildlow bytes, then every
				// section collected in mEPROMBuffer. It is base64-encoded and saved under the
				// export name and time.
				int configCode = BluetoothLED.this.getConfigCode();
				ArrayList<Integer> bKey = new ArrayList<Integer>();
				Command.IntegerToBytes(configCode, bKey);

				byte[] firmwareVersion = new byte[6];
				for (int i = 0; i < 4; i++) {
					firmwareVersion[i] = (byte) bKey.get(i).intValue();
				}
				ContentValues cv = TableCreator.queryDB(mContext, Command.sURI);
				firmwareVersion[4] = cv.getAsByte("minor");
				firmwareVersion[5] = cv.getAsByte("buildlow");

				ByteArrayBuffer ba = new ByteArrayBuffer(mSectionSize
						+ mCfgHeaderSize);
				ba.append(firmwareVersion, 0, firmwareVersion.length);
				ba.append(mEPROMBuffer.toByteArray(), 0, mEPROMBuffer.length());
				String b64 = Base64.encodeToString(ba.toByteArray(), Base64.DEFAULT);
				mConfig.appendConfig(mExportName, mExportTime, b64);
				mBTMessenger.sendMessage(DispatchCode.ExportSucceeded);
				break;
			// Once all parameters have arrived, the repeated content becomes a ping with
			// mRepeatDelay 2000, which keeps the link polled.
			case RequestAllParameters:
				Command cmd = new PingCommand();
				cmd.mRepeatDelay = 2000;
				changeRepeatContent(cmd);
				break;
			default:
				break;
			}
		}

		public void OnCommandBegin() {
			mBTMessenger.sendMessage(DispatchCode.DeviceSendBegin);
		}

		public void OnCommandEnd() {
			mBTMessenger.sendMessage(DispatchCode.DeviceSendEnd);
		}

		public void OnCommandSuccess(CommandNames command, Command object) {
			// DeviceSendEnd is sent for every successful command before it is handled by type.
			mBTMessenger.sendMessage(DispatchCode.DeviceSendEnd);
			switch (command) {
			case ModifyAccount:
				Log.i(TAG, "OnCommandSuccess : ModifyAccount");
				Log.e(TAG, "marek Account 4");
				AccountInfoCommand infocmd = (AccountInfoCommand) object;
				mUserName = new String(infocmd.mDevName);
				mPassword = new String(infocmd.mPassword);
				mChecksum = new String(infocmd.mChecksum);
				// A changed account becomes the Latest device and is saved, which demotes any
				// other Latest row.
				mState = BluetoothDeviceState.Latest;
				mBTMessenger.modifyAccountSucceeded(mUserName);
				DeviceType dev = DeviceType.find(getType());
				DeviceTypeController.getInstance().setDeviceType(dev);
				EventBus.getDefault().post(dev);
				storeDevice();
				break;
			case SignInDev:
			{
				Log.i(TAG, "OnCommandSuccess : SignInDev");
				Log.e(TAG, "marek Account 3,mUserName =" + mUserName);
				AccountInfoCommand infocmd1 = (AccountInfoCommand) object;
				ELFHashChecker.getChecksumString(mUserName,
						mPassword).toString();
				// A nonempty password held by DeviceTypeController, set by syncAccount, overrides
				// the password in the reply before the comparison.
				if (!"".equalsIgnoreCase(DeviceTypeController.getInstance()
						.getPassword())) {
					infocmd1.mPassword = DeviceTypeController.getInstance()
							.getPassword();
				}
				// Both the name and the password must match the local values exactly, including
				// case. Otherwise the UI gets a password failure and nothing is stored.
				if (!mUserName.equals(infocmd1.mDevName)
						|| !mPassword.equals(infocmd1.mPassword)) {
					Log.i(TAG,"marek Account 3,OnCommandSuccess : mBTMessenger.deviceSignInFailed(SignInFailed.Password)");
					mBTMessenger.deviceSignInFailed(UIMessenger.SignInFailed.Password);
				} else {
					Log.i(TAG,
							"marek Account 3,OnCommandSuccess : checksum.equals(infocmd.mChecksum)");
					mUserName = new String(infocmd1.mDevName);
					mPassword = new String(infocmd1.mPassword);
					mChecksum = new String(infocmd1.mChecksum);
					mState = BluetoothDeviceState.Latest;
					mBTMessenger.deviceSignInSucceeded(mUserName);
					mBltListener.onSignInSucceeded();
					DeviceType dev1 = DeviceType.find(getType());
					DeviceTypeController.getInstance().setDeviceType(dev1);
					EventBus.getDefault().post(dev1);
					storeDevice();
				}
			}
				break;
			case SNCfg:
				SNCommand snCmd = (SNCommand) object;
				// A result of 0 means success; any other value is reported as failure.
				if (snCmd.mResult == 0) {
					mBTMessenger.sendMessage(DispatchCode.SNSucceeded);
				} else {
					mBTMessenger.sendMessage(DispatchCode.SNFailed);
				}
				break;
			case Export:
				ExportCommand exportCmd = (ExportCommand) object;
				// Sections are appended in the order their callbacks arrive. Progress is reported
				// against a fixed total of 32.
				mEPROMBuffer.append(exportCmd.mData, 0, exportCmd.mData.length);
				mBTMessenger.exportProgress(exportCmd.mSectionIndex,
						32);
				break;
			case Import:
				ImportCommand importCmd = (ImportCommand) object;
				mBTMessenger.importProgress(importCmd.mSectionIndex,
						32);
				break;
			default:
				break;

			}

		}

		// Ignored after disconnect, so interrupts caused by closing the launchers do not show
		// failure messages.
		public void OnInterrupt(CommandNames command) {
			if (isConnected() == false) {
				return;
			}
			switch (command) {
			case ModifyAccount:
				mBTMessenger.sendMessage(DispatchCode.ModifyDeviceAccountFailed);
				break;
			case Export:
				mBTMessenger.sendMessage(DispatchCode.ExportInterrupt);
				break;
			case Import:
				mBTMessenger.sendMessage(DispatchCode.ImportInterrupt);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Synchronized because launcher callbacks may read the flag on other threads while connect or
	 * disconnect changes it.
	 */
	public synchronized boolean isConnected() {
		return mConnected;
	}

	public synchronized void setConnected(boolean conn) {
		this.mConnected = conn;
	}

	/**
	 * Gimbal parameter requests go out one after another, in the order they come: each send
	 * thread waits for the one before it, as the lock alone does not keep their order.
	 */
	private final ExecutorService mGimbalParamSender = Executors.newSingleThreadExecutor();

	/**
	 * Each request is queued on the single executor thread. join keeps that thread busy until the
	 * send thread ends, so the next request waits. If the wait is interrupted, it is only logged
	 * and the queue moves on.
	 */
	public void requestGimbalParam(final CMD request){
		mGimbalParamSender.execute(new Runnable() {
			@Override
			public void run() {
				SendCommandThread thread=new SendCommandThread(mContext,
						controller, dataReceiver,
						mThreadLocker, mCmdStatus);
				thread.launth(CommandNames.GimbalCmd, request);
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void clear() {
		
	}

	/**
	 * A fixed value that fills the first four bytes of each exported config's header.
	 */
	public int getConfigCode() {
		return 20110323;
	}
	public void removeBonded(){
		
	}
}
