/*
 * Acts as a broadcast receiver and a command front end for a Bluetooth-connected flight-control
 * device. Adapter and device broadcasts are passed to the AbsMethod strategy in mMethod, which
 * tracks discovery, bonding, pairing and the currently selected BluetoothLEDOld. The public
 * request, configure and reset methods mostly follow one pattern. They fetch the selected device
 * from mMethod, return false when there is none, and build one Command or an ordered list of them,
 * often from Bundle values. They then hand the result to launchCommand under a CommandNames key,
 * or to changeRepeatContent for commands that repeat. mMethod is not assigned in this class, so it
 * must be set before any method that uses it runs.
 */
package assistant.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import assistant.core.util.CommandNames;
import assistant.wkm.commands.AccountInfoCommand;
import assistant.wkm.commands.AutoPilotCommand;
import assistant.wkm.commands.CfgCmdCurrentVoltage;
import assistant.wkm.commands.CfgCmdHeightLimit;
import assistant.wkm.commands.CfgCmdRadiusLimit;
import assistant.wkm.commands.ChannelCommandEx;
import assistant.wkm.commands.ChannelRevCommand;
import assistant.wkm.commands.Command;
import assistant.wkm.commands.ExportCommand;
import assistant.wkm.commands.FBLCommand;
import assistant.wkm.commands.FWStatusCommand;
import assistant.wkm.commands.FailSafeCommand;
import assistant.wkm.commands.GimbalCommand;
import assistant.wkm.commands.HFKnobCommand;
import assistant.wkm.commands.IMUCommand;
import assistant.wkm.commands.ImportCommand;
import assistant.wkm.commands.MixCommand;
import assistant.wkm.commands.MixExtCommand;
import assistant.wkm.commands.MountCommand;
import assistant.wkm.commands.PingCommand;
import assistant.wkm.commands.RemoteOptionCommand;
import assistant.wkm.commands.SNCommand;
import assistant.wkm.commands.StartAdjustCNNCommand;
import assistant.wkm.commands.StopAdjustCNNCommand;
import assistant.wkm.commands.VoltageCommand;

import java.util.ArrayList;

public class BluetoothLEDManagerOld extends BroadcastReceiver {

	/**
	 * Strategy object that every lifecycle call, broadcast and command method goes through; it
	 * also supplies the selected device that commands are sent to.
	 */
	protected AbsMethod mMethod;
	
	protected Context mContext;

	/**
	 * UI messenger returned by getMessenger; within this class it is only used to report an import
	 * version mismatch.
	 */
	protected UIMessenger mBTMessenger;

	/**
	 * Configuration store that improtData reads saved, Base64-encoded configuration content from,
	 * by file name.
	 */
	private CloudConfig mConfig;

	/**
	 * Action string for pairing-request broadcasts, registered next to the standard adapter and
	 * device actions so onReceive can route it to mMethod.onPairing.
	 */
	protected static final String sPairingName = "android.bluetooth.device.action.PAIRING_REQUEST";

	/**
	 * Number of EPROM sections that export and import work on. Each section becomes one
	 * ExportCommand or ImportCommand, and an import file carries 130 bytes per section.
	 */
	protected int EPROM_SECTION = 32;

	/**
	 * Registers this receiver during construction, so Bluetooth broadcasts start arriving at once;
	 * unregister must be called to stop them.
	 */
	public BluetoothLEDManagerOld(Context context, UIMessenger messenger,CloudConfig config) {
		mConfig = config;
		mContext = context;
		mBTMessenger = messenger;
		register(context);
	}

	public UIMessenger getMessenger() {
		return mBTMessenger;
	}

	public void close() {
		mMethod.turnOFF();
	}

	public void startBluetooth() {
		mMethod.start();
	}

	/**
	 * Calls the same mMethod.start() as startBluetooth; any difference between a full start and
	 * scan-only must come from the strategy, not from here.
	 */
	public void startScanOnly() {
		mMethod.start();
	}
	
	public void stopBluetooth() {
		mMethod.stop();
	}
	
	public void connectDevice(String macAddr) {
		mMethod.connect(macAddr);
	}

	/**
	 * Does nothing when no device is selected.
	 */
	public void disconnect() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return;
		}
		selected.disconnect();
	}

	/**
	 * mMethod.onSignIn runs before the selection check, so it happens even when the method then
	 * returns false. The credentials are stored on the device object, and the AccountInfoCommand
	 * is launched with no fields set here.
	 */
	public boolean signInDevice(String loginname, String pwd) {
		mMethod.onSignIn();
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		Log.e("", "robin Account 9");
		AccountInfoCommand cmd = new AccountInfoCommand();

		selected.setLoginName(loginname);
		selected.setPassword(pwd);

		selected.launchCommand(CommandNames.SignInDev, cmd);
		return true;
	}

	/**
	 * Unlike sign-in, the new name and password travel inside the command itself, together with
	 * the selected device's type.
	 */
	public boolean modifyDeviceAccount(String name, String pwd){
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		Log.e("", "robin Account 10");
		AccountInfoCommand cmd = new AccountInfoCommand(true);
		cmd.mDevName = name;
		cmd.mPassword = pwd;

		cmd.mDevType = selected.getType();
		selected.launchCommand(CommandNames.ModifyAccount, cmd);
		return true;
	}

	/**
	 * Reads the FWStatus column of the first row from the content provider at
	 * FWStatusCommand.sURI, or returns -1 when the query yields no rows. The cursor moves forward
	 * only if it still sits before the first row (position -1). It is closed on both paths.
	 * calibrationGPS treats -1 as "no status", so a stored value of -1 cannot be told apart from
	 * an empty table.
	 */
	protected Integer queryFWStatus() {
		Cursor cursor = mContext.getContentResolver().query(   
				FWStatusCommand.sURI, null, null, null, null);
			if(cursor.getCount()>0){
				if(cursor.getPosition()==-1)
				cursor.moveToNext(); 
				Integer status = cursor.getInt(cursor.getColumnIndex("FWStatus"));	
				cursor.close();
				return status;
			}
		cursor.close();
		return -1;
	}
	
	
	public boolean lockDevice() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		FWStatusCommand cmd = new FWStatusCommand(true);

		// The mask is set outright to 1 rather than merged with the stored status, so any other
		// bits the device holds are not carried over; unlockDevice likewise sends 0.
		cmd.mStatusMask = 1;
		Log.d("debug", "lockDevice=" + Integer.toBinaryString(cmd.mStatusMask));

		selected.launchCommand(CommandNames.Lock, cmd);
		return true;
	}

	public boolean unlockDevice() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		FWStatusCommand cmd = new FWStatusCommand(true);
		cmd.mStatusMask = 0;
		Log.d("debug", "unlockDevice=" + Integer.toBinaryString(cmd.mStatusMask));
		selected.launchCommand(CommandNames.Unlock, cmd);
		return true;
	}

	/**
	 * Covers found devices, bond changes, discovery start and finish, adapter on/off, and pairing
	 * requests; onReceive must handle exactly these actions for them to have any effect.
	 */
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(sPairingName);
		context.registerReceiver(this, filter);
	}


	/**
	 * Clears the selected device before removing the receiver. Android throws
	 * IllegalArgumentException if a receiver that is not registered is unregistered, so this must
	 * run at most once per registration.
	 */
	public void unregister() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected != null) {
			selected.clear();
		}
		mContext.unregisterReceiver(this);
		Log.i("my-app", "deviceManager unregister");
	}
	
	
	
	/**
	 * Routes each registered action to the matching mMethod callback. Discovery-started is matched
	 * but ignored, and any other action falls through silently. Missing state extras default to 0.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			mMethod.onFound(device);
		} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			mMethod.onDiscoveryFinished();
		} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
		} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
			mMethod.onBondStateChange(state, device);
		} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			mMethod.onStateChange(state);
		} else if(action.equals(sPairingName)) {
			mMethod.onPairing();
		} 
	}

	/**
	 * Builds 17 read commands and sends them in a single RequestAllParameters launch, in the order
	 * added. Some log labels follow the configuration screens rather than class names:
	 * AutoPilotCommand is logged as GainAdvanced and MixExtCommand as Motor, matching
	 * cfgGainAdvanced and cfgMotor.
	 */
	public boolean requestAll() {
		Log.d("mytip","BluetoothLEDManagerOld requestAll");
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		ArrayList<Command> args = new ArrayList <Command>();
		args.add(new FWStatusCommand());
		Log.d("mytip", "主控开关-FWStatus");
		args.add(new MountCommand());
		Log.d("mytip", "OK ========= 参数：Mount");
		args.add(new MixCommand());
		Log.d("mytip", "OK ========= 参数：Aircraft");
		args.add(new ChannelCommandEx());
		Log.d("mytip", "OK ========= 参数：Channel");
		args.add(new RemoteOptionCommand());
		Log.d("mytip", "OK ========= 参数：RemoteOption");
		args.add(new FBLCommand());
		Log.d("mytip", "OK ========= 参数：FBL");
		args.add(new HFKnobCommand());
		Log.d("mytip", "OK ========= 参数：HFKnob");
		args.add(new AutoPilotCommand());
		Log.d("mytip", "OK ========= 参数：GainAdvanced");
		args.add(new MixExtCommand());
		Log.d("mytip", "OK ========= 参数：Motor");
		args.add(new FailSafeCommand());
		Log.d("mytip", "OK ========= 参数：FailSafe");
		args.add(new CfgCmdHeightLimit());
		Log.d("mytip", "OK ========= 参数：Height Limit");
		args.add(new CfgCmdRadiusLimit());
		Log.d("mytip", "OK ========= 参数：Radius Limit");
		args.add(new VoltageCommand());
		Log.d("mytip", "OK ========= 参数：Voltage");
		args.add(new CfgCmdCurrentVoltage());
		Log.d("mytip", "OK ========= 参数：CfgCmdCurrentVoltage");
		args.add(new SNCommand());
		Log.d("mytip", "OK ========= 参数：SNCommand");
		args.add(new IMUCommand());
		Log.d("mytip", "OK ========= 参数：IMUCommand");
		args.add(new GimbalCommand());
		Log.d("mytip", "OK ========= 参数：Gimbal");
		selected.launchCommand(CommandNames.RequestAllParameters, args);
		return true;
	}

	/**
	 * Reads only the height and radius limits, as one two-command list under the plain Request
	 * key.
	 */
	public boolean requestLimit() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		ArrayList<Command> args = new ArrayList <Command>();
		args.add(new CfgCmdHeightLimit());
		args.add(new CfgCmdRadiusLimit());
		selected.launchCommand(CommandNames.Request, args);
		return true;
	}
	
	public boolean requestVoltage() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new VoltageCommand());
		return true;
	}
	
	/**
	 * The "param" list is passed through unchanged. Bundle.getIntegerArrayList returns null when
	 * the key is absent, and getInt returns 0, which holds for every cfg method below.
	 */
	public boolean cfgMixer(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		MixCommand cmd = new MixCommand(true);
		cmd.mType = data.getInt("type");
		cmd.mParameters = data.getIntegerArrayList("param");
		selected.launchCommand(CommandNames.CfgMix, cmd);
		return true;
	}

	public boolean cfgMount(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		MountCommand cmd = new MountCommand(true);
		cmd.mIMUOffsetX = data.getFloat("IMUx");
		cmd.mIMUOffsetY = data.getFloat("IMUy");
		cmd.mIMUOffsetZ = data.getFloat("IMUz");
		cmd.mGPSOffsetX = data.getFloat("GPSx");
		cmd.mGPSOffsetY = data.getFloat("GPSy");
		cmd.mGPSOffsetZ = data.getFloat("GPSz");
		cmd.mIMUOrientation = data.getInt("Orient");
		selected.launchCommand(CommandNames.CfgMount, cmd);
		return true;
	}

	/**
	 * Resets the device's export state, then stamps it with the given name and the current local
	 * time as year/month/day hour:minute:second. It then queues one ExportCommand per EPROM
	 * section.
	 */
	public boolean export(String name) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.initExportVar();
		selected.setExportName(name);

		Time currentTime = new Time();
		currentTime.setToNow();
		String currentTimeString = currentTime
				.format("%Y/%m/%d %H:%M:%S");
		selected.setExportTime(currentTimeString);
		
		ArrayList<Command> args = new ArrayList <Command>();
		// With EPROM_SECTION at 32, the list holds section indices 0 through 31, each paired with
		// the same 0x80 argument.
		for (int i = 0; i < EPROM_SECTION; i++) {
			args.add(new ExportCommand(i, 0x80));
		}
		selected.launchCommand(CommandNames.Export, args);
		return true;
	}

	/**
	 * Loads a saved configuration by file name, checks that it is long enough and matches the
	 * connected device's config code and version, and then cuts it into one ImportCommand per
	 * EPROM section.
	 */
	public boolean improtData(String filename) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}

		String str = mConfig.getCfgContent(filename);
		if (str == null) {
			return false;
		}
		
		// Header: 4-byte config code, minor version, build low; then 130 bytes per EPROM section
		byte[] cfgContent = Base64.decode(str, Base64.DEFAULT);
		// The minimum size is a 6-byte header plus 32 sections of 130 bytes: 6 + 4160 = 4166
		// bytes. Any bytes beyond that are ignored.
		if (cfgContent == null || cfgContent.length < 6 + EPROM_SECTION * 130) {
			return false;
		}
		// The first four bytes form the device config code, combined by Command.makeInteger; byte
		// 4 is the minor version and byte 5 the low build number.
		int devicetype = Command.makeInteger(cfgContent[0], cfgContent[1],
				cfgContent[2], cfgContent[3]);
		byte minor = cfgContent[4];
		byte buildLow = cfgContent[5];

		// The locally stored version record supplies the "minor" and "buildlow" values that the
		// file header must equal.
		ContentValues contents = TableCreator.queryDB(mContext,
				Command.sURI);

		// All three fields must match. Otherwise nothing is sent, the UI gets ImportVersionErr,
		// and the method returns false.
		if (selected.getConfigCode() == devicetype
				&& minor == contents.getAsByte("minor")
				&& buildLow == contents.getAsByte("buildlow")) {
			ArrayList<Command> args = new ArrayList <Command>();
			int pos = 6;
			// pos advances by 130 per section, so section 0 takes bytes 6..135, section 1 takes
			// 136..265, and section 31 takes 4036..4165. Each byte is widened with its sign, so
			// 0xFF enters the list as -1.
			for(int i = 0;i<EPROM_SECTION;i++){
				ArrayList<Integer> contentList = new ArrayList<Integer>();
				for(int j  = 0;j<130;j++){
					contentList.add((int) cfgContent[pos+j]);
				}
				pos = pos+130;
				args.add(new ImportCommand(contentList,i,0x80));
			}
			selected.launchCommand(CommandNames.Import, args);
		} 
		else {
			mBTMessenger.sendMessage(DispatchCode.ImportVersionErr);
			return false;
		}
		return true;
	}

	public boolean cfgChannelRev(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		// Reverse flags and channel type come from the "channel_rev" and "channel_type" keys.
		ChannelRevCommand cmd = new ChannelRevCommand(true);
		cmd.mReverse = data.getInt("channel_rev");
		cmd.mType = data.getInt("channel_type");
		selected.launchCommand(CommandNames.CNNCfgRev, cmd);
		return true;
	}
	
	
	
	/**
	 * The Bundle keys do not match the field names ("yaw" fills mElevFF and "cfx2" fills mAileFF).
	 * This mapping decides which value lands in which field, so it must stay in step with whoever
	 * fills the Bundle.
	 */
	public boolean cfgFBL(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		FBLCommand cmd = new FBLCommand(true);
		cmd.mKnobMask = data.getInt("mask");
		cmd.mElevFB = data.getInt("pitch");
		cmd.mAileFB = data.getInt("roll");
		cmd.mElevFF = data.getInt("yaw");
		cmd.mAileFF = data.getInt("cfx2");
		selected.launchCommand(CommandNames.GainCfgFBL, cmd);
		return true;
	}

	/**
	 * The attitude pitch, roll and vertical high-frequency gains plus their knob mask come from
	 * the Bundle keys read below.
	 */
	public boolean cfgHFKnob(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		HFKnobCommand cmd = new HFKnobCommand(true);
		cmd.mKnobMask = data.getInt("HighFreqMask");
		cmd.mHighFreqFB = data.getInt("ATTI_pitch");
		cmd.mHighFreqLR = data.getInt("ATTI_roll");
		cmd.mHighFreqV = data.getInt("vertical");
		selected.launchCommand(CommandNames.GainCfgHFKnob, cmd);
		return true;
	}

	/**
	 * All five advanced gains are read as floats, unlike the integer gains in cfgFBL and
	 * cfgHFKnob.
	 */
	public boolean cfgGainAdvanced(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		AutoPilotCommand cmd = new AutoPilotCommand(true);
		cmd.mPitchP = data.getFloat("pitchp");
		cmd.mPitchI = data.getFloat("pitchi");
		cmd.mPitchV = data.getFloat("pitchv");
		cmd.mVerticalI = data.getFloat("verticali");
		cmd.mVerticalV = data.getFloat("verticalv");
		selected.launchCommand(CommandNames.GainCfgAdvanced, cmd);
		return true;
	}
	
	/**
	 * As in cfgFBL, Bundle keys map to differently named fields, for example "gohome_switch" to
	 * mCPThro and "gohome_value" to mCPAile; keep the pairs aligned with the sender.
	 */
	public boolean cfgFS(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		FailSafeCommand cmd = new FailSafeCommand(true);
		cmd.mFailSafeAction = data.getInt("methods");
		cmd.mCPElev = data.getInt("gohome_height");
		cmd.mCPThro = data.getInt("gohome_switch");
		cmd.mCFType = data.getInt("ioc_switch");
		cmd.mECPThro = data.getInt("ioc_flag");
		cmd.mCPAile = data.getInt("gohome_value");
		selected.launchCommand(CommandNames.FSCfg, cmd);
		return true;
	}

	/**
	 * Only the motor idle speed is set; other MixExtCommand fields keep whatever the constructor
	 * gives them.
	 */
	public boolean cfgMotor(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		MixExtCommand cmd = new MixExtCommand(true);
		cmd.mMotorIdleSpeed = data.getInt("idle_speed");
		selected.launchCommand(CommandNames.MotorCfg, cmd);
		return true;
	}
	
	/**
	 * Receiver type and motor cut-off type are the only remote options sent.
	 */
	public boolean cfgRemoteOption(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		RemoteOptionCommand cmd = new RemoteOptionCommand(true);
		cmd.mReceiverType = data.getInt("receiver_type");
		cmd.mStartType = data.getInt("cut_off_type");
		selected.launchCommand(CommandNames.RemoteOptionCfg, cmd);
		return true;
	}
	
	/**
	 * "switch" turns the limit on or off and "height" carries the limit value; both default to 0
	 * if absent.
	 */
	public boolean cfgHeightLimit(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		CfgCmdHeightLimit cmd = new CfgCmdHeightLimit(true);
		cmd.mSwitch = data.getInt("switch");
		cmd.mHeight = data.getInt("height");
		selected.launchCommand(CommandNames.LimitCfgHeight, cmd);
		return true;
	}
	/**
	 * Shares the "switch" key name with cfgHeightLimit, so the two must come from separate
	 * Bundles.
	 */
	public boolean cfgRadiusLimit(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		CfgCmdRadiusLimit cmd = new CfgCmdRadiusLimit(true);
		cmd.mSwitch = data.getInt("switch");
		cmd.mRadius = data.getInt("radius");
		cmd.mAutoLanding = data.getInt("auto_landing");
		selected.launchCommand(CommandNames.LimitCfgRadius, cmd);
		return true;
	}
	
	/**
	 * Sends eight voltage settings in one command; a key missing from the Bundle is sent as 0.
	 */
	public boolean cfgVoltage(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		VoltageCommand cmd = new VoltageCommand(true);

		cmd.mServocalon = data.getInt("Servocalon");
		cmd.mServocalvalue = data.getInt("Servocalvalue");
		cmd.mMasterUsed = data.getInt("MasterUsed");
		cmd.mServoPowerVoltage = data.getInt("ServoPowerVoltage");
		cmd.mMasterWarnningVoltage = data.getInt("MasterWarnningVoltage");
		cmd.mServoWarnningVoltage = data.getInt("ServoWarnningVoltage");
		cmd.mServoType = data.getInt("ServoType");
		cmd.mMasterType = data.getInt("MasterType");

		selected.launchCommand(CommandNames.VoltageCfg, cmd);
		return true;
	}

	/**
	 * Unlike the other request methods, this hands the command to changeRepeatContent instead of
	 * launching it once under Request.
	 */
	public boolean requestSN() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		SNCommand cmd = new SNCommand();
		selected.changeRepeatContent(cmd);
		return true;
	}
	
	/**
	 * Also uses changeRepeatContent, so the IMU command takes the place of the current repeating
	 * content.
	 */
	public boolean requestIMU() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		IMUCommand cmd = new IMUCommand();
		selected.changeRepeatContent(cmd);
		return true;
	}
	
	/**
	 * Feedback gains are read as floats; speed, center, limits and frequency are read as integers.
	 */
	public boolean cfgGimbal(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		GimbalCommand cmd = new GimbalCommand(true);

		cmd.mSwitch = data.getInt("switch");
		cmd.mPitchFeedback = data.getFloat("feedback_pitch");
		cmd.mRollFeedback = data.getFloat("feedback_roll");
		cmd.mPitchCmdSpeed = data.getInt("manual_speed");
		cmd.mPitchCenter = data.getInt("pitch_center");
		cmd.mPitchMax = data.getInt("pitch_max");
		cmd.mPitchMin = data.getInt("pitch_min");
		cmd.mRollCenter = data.getInt("roll_center");
		cmd.mRollMax = data.getInt("roll_max");
		cmd.mRollMin = data.getInt("roll_min");
		cmd.mGimbalFrequency = data.getInt("frequency");

		selected.launchCommand(CommandNames.GimbalCfg, cmd);
		return true;
	}
	
	
	/**
	 * Each character becomes its UTF-16 code value in mSN, so "A1" is sent as 65, 49. The string s
	 * is rebuilt only for the debug log.
	 */
	public boolean cfgSN(Bundle data) {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		String sn = data.getString("sn");
		SNCommand cmd = new SNCommand(true);
		
		String s = new String();
		for(int i = 0;i<sn.length();i++){
			char ch = sn.charAt(i);
				cmd.mSN.add(Integer.valueOf(ch));
				s = s + ch;
		}
		Log.d("debug", s);
		selected.launchCommand(CommandNames.SNCfg, cmd);
		return true;
	}

	/**
	 * One-shot read of the gimbal settings under the plain Request key.
	 */
	public boolean requestGimbal() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new GimbalCommand());
		return true;
	}
	
	public boolean requestAircraft() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new MixCommand());
		Log.d("debug","requestAircraft");
		return true;
	}
	
	public boolean requestMount() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new MountCommand());
		Log.d("debug","requestMount");
		return true;
	}
	
	public boolean requestRemoteOption() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new RemoteOptionCommand());
		Log.d("debug","requestRemoteOption");
		return true;
	}
	
	public boolean requestAutoPilot() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new AutoPilotCommand());
		Log.d("debug","requestAutoPilot");
		return true;
	}
	
	public boolean requestMotor() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new MixExtCommand());
		Log.d("debug","requestMotor");
		return true;
	}
	
	public boolean requestFS() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.launchCommand(CommandNames.Request, new FailSafeCommand());
		Log.d("debug","requestFS");
		return true;
	}
	
	
	/**
	 * Makes the FBL and HF knob reads the repeating content together, for live gain display.
	 */
	public boolean startRtGain() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		ArrayList<Command> args = new ArrayList <Command>();
		args.add (new FBLCommand());
		args.add (new HFKnobCommand());
		selected.changeRepeatContent(args);
		return true;
	}

	/**
	 * Makes a ping the repeating content.
	 */
	public boolean startKeepAlive() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.changeRepeatContent(new PingCommand());
		return true;
	}
	
	/**
	 * Makes the extended channel read the repeating content, for live stick and channel values.
	 */
	public boolean startRtChannel() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.changeRepeatContent(new ChannelCommandEx());
		return true;
	}
	
	/**
	 * Makes the current-voltage read the repeating content.
	 */
	public boolean startRtVoltage() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		selected.changeRepeatContent(new CfgCmdCurrentVoltage());
		return true;
	}
	
	/**
	 * Starts and stops channel adjustment through two separate commands; stopAdjustCNN must follow
	 * to end it.
	 */
	public boolean startAdjustCNN() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		StartAdjustCNNCommand cmd = new StartAdjustCNNCommand();
		selected.launchCommand(CommandNames.CNNStartAdjust, cmd);
		return true;
	}
	
	public boolean stopAdjustCNN() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		StopAdjustCNNCommand cmd = new StopAdjustCNNCommand();
		selected.launchCommand(CommandNames.CNNStopAdjust, cmd);
		return true;
	}
	
	
	/**
	 * Sends 12 reset commands in one ResetAll launch, each marked by toReset. Compared with
	 * requestAll, it leaves out FWStatus, channel, current-voltage, SN and IMU.
	 */
	public boolean resetAll() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		Log.e("mytip","Reset==============================");
		ArrayList<Command> args = new ArrayList <Command>();
		MountCommand mountCommand = new MountCommand();
		mountCommand.toReset();
		 args.add(mountCommand);

		 Log.d("mytip", "OK ========= 参数：Mount");
		 MixCommand mixCommand = new MixCommand();
		 mixCommand.toReset();
		 args.add( mixCommand);
		 Log.d("mytip", "OK ========= 参数：Aircraft");
		 RemoteOptionCommand remoteOptionCommand = new RemoteOptionCommand();
		 remoteOptionCommand.toReset();
		 args.add( remoteOptionCommand);
		 Log.d("mytip", "OK ========= 参数：RemoteOption");
		 FBLCommand fblCommand = new FBLCommand();
		 fblCommand.toReset();
		 args.add(fblCommand );
		 Log.d("mytip", "OK ========= 参数：FBL");
		 HFKnobCommand hfKnobCommand = new HFKnobCommand();
		 hfKnobCommand.toReset();
		 args.add( hfKnobCommand);
		 Log.d("mytip", "OK ========= 参数：HFKnob");
		 AutoPilotCommand autoPilotCommand = new AutoPilotCommand();
		 autoPilotCommand.toReset();
		 args.add( autoPilotCommand);
		 Log.d("mytip", "OK ========= 参数：GainAdvanced");
		 MixExtCommand mixExtCommand = new MixExtCommand();
		 mixExtCommand.toReset();
		 args.add( mixExtCommand);
		 Log.d("mytip", "OK ========= 参数：Motor");
		 FailSafeCommand failSafeCommand = new FailSafeCommand();
		 failSafeCommand.toReset();
		 args.add(failSafeCommand );
		 Log.d("mytip", "OK ========= 参数：FailSafe");
		 CfgCmdHeightLimit heightLimit = new CfgCmdHeightLimit();

		 heightLimit.toReset();
		 args.add(heightLimit );
		 Log.d("mytip", "OK ========= 参数：Height Limit");
		 CfgCmdRadiusLimit radiusLimit = new CfgCmdRadiusLimit();

		 radiusLimit.toReset();
		 args.add(radiusLimit );
		 Log.d("mytip", "OK ========= 参数：Radius Limit");
		 VoltageCommand voltageCommand = new VoltageCommand();

		 voltageCommand.toReset();
		 args.add(voltageCommand );
		 Log.d("mytip", "OK ========= 参数：Voltage");

		 GimbalCommand gimbalCommand = new GimbalCommand();

		 gimbalCommand.toReset();
		 args.add(gimbalCommand );
		 Log.d("mytip", "OK ========= 参数：Gimbal");
		 selected.launchCommand(CommandNames.ResetAll, args);
		return true;
	}
	
	
	/**
	 * Uses the ResetAll key with a single command instead of a list.
	 */
	public boolean resetGimbal() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		Log.e("mytip","Reset==============================");
		GimbalCommand command= new GimbalCommand();
		command.toReset();
		 Log.d("mytip", "OK ========= 参数：Gimbal");
		selected.launchCommand(CommandNames.ResetAll, command);
		return true;
	}
	
	/**
	 * Resets only the three gain groups: FBL, HF knob and the advanced autopilot gains.
	 */
	public boolean resetGain() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		if (selected == null) {
			return false;
		}
		Log.e("mytip","Reset==============================");
		ArrayList<Command> args = new ArrayList <Command>();
		FBLCommand fblCommand = new FBLCommand();
		fblCommand.toReset();
		 args.add( fblCommand);
		Log.d("mytip", "OK ========= 参数：FBL");
		HFKnobCommand hfKnobCommand= new HFKnobCommand();
		 hfKnobCommand.toReset();
		 args.add( hfKnobCommand);
		 Log.d("mytip", "OK ========= 参数：HFKnob");
		AutoPilotCommand autoPilotCommand = new AutoPilotCommand();
		 autoPilotCommand.toReset();
		 args.add( autoPilotCommand);
		 Log.d("mytip", "OK ========= 参数：GainAdvanced");
		selected.launchCommand(CommandNames.ResetAll, args);
		return true;
	}

	/**
	 * Starts from the stored firmware status so that existing bits are kept. If no status is
	 * stored (-1), nothing is sent and the method returns false.
	 */
	public boolean calibrationGPS() {
		BluetoothLEDOld selected = mMethod.getSelectLED();
		Log.e("calibrationGPS","  =========   calibrationGPS");
		if (selected == null) {
			return false;
		}
		FWStatusCommand cmd = new FWStatusCommand(true);

		Integer status = queryFWStatus();
		if(status != -1){
			cmd.mStatusMask = status;
			// set the GPS calibration bit on top of the current status
			cmd.mStatusMask |= 8;
			selected.launchCommand(CommandNames.CalibrationGPS, cmd);
			Log.d("debug", "caliGPS=" + Integer.toBinaryString(cmd.mStatusMask));
		}else{
			return false;
		}
		return true;
	}

}
