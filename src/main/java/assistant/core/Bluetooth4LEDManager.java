/*
 * Exposes the device operations the app calls: connect, sign-in, lock, parameter reads and writes,
 * configuration export and import, and gimbal parameter access. Each one turns its request into
 * command objects and hands them to the device that mMethod currently reports as selected. Every
 * device operation first asks mMethod.getSelectLED() for that Bluetooth4LED and returns false, or
 * does nothing, when there is none. Settings arrive in Bundles under fixed keys, are copied into
 * command fields and sent with launchCommand under a CommandNames value. Polled reads go through
 * changeRepeatContent, and gimbal table access goes through requestGimbalParam in batches of
 * indexes. mMethod is the one piece of shared state: the constructor, startBluetooth and
 * startScanOnly each replace it, so device calls reach whichever instance was installed last.
 */
package assistant.core;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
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
import assistant.wkm.commands.GimbalDeviceInfoCommand;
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

import com.dji.gimbal.cmd.AutoReplyCmd;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.cmd.RequestCmd;
import com.dji.gimbal.cmd.ResetAllCmd;
import com.dji.gimbal.cmd.WriteCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bluetooth4LEDManager
{
  private static final String TAG = "Bluetooth4LEDManager";
  /**
   * Holds the platform broadcast action string for a Bluetooth pairing request. Nothing in this
   * class reads it, so it is only available to subclasses through its protected access.
   */
  protected static final String sPairingName = "android.bluetooth.device.action.PAIRING_REQUEST";
  /**
   * Number of 128-unit sections covered by export and import. export builds this many
   * ExportCommands. improtData needs at least 6 + EPROM_SECTION * 130 bytes, which is 4166 for the
   * value 32.
   */
  protected int EPROM_SECTION = 32;
  /**
   * Passed to every connection-method object this class builds, and read by improtData to fetch a
   * saved configuration by name.
   */
  private CloudConfig mConfig;
  protected Context mContext;
  protected UIMessenger mBTMessenger;
  /**
   * Current connection strategy. All device methods reach the selected device through it, so
   * replacing it also changes which device later calls address.
   */
  protected AbsMethodNew mMethod;

  public Bluetooth4LEDManager(Context context, UIMessenger messenger, CloudConfig config)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager init");
    this.mConfig = config;
    this.mContext = context;
    this.mBTMessenger = messenger;
    // mMethod is created here, before any start call, so close, connectDevice and the command
    // methods can be called straight after construction without hitting a null mMethod.
    this.mMethod = new MethodFirst(this.mContext, this.mBTMessenger, this.mConfig);
    // CmdTable is already loaded by AssistantProvider at process start.
  }

  public UIMessenger getMessenger()
  {
    return this.mBTMessenger;
  }

  public void close()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager close");
    // Only the current mMethod is turned off and the field keeps that instance. A later
    // startBluetooth builds a fresh MethodFirst instead of restarting this one.
    this.mMethod.turnOFF();
  }

  public void startBluetooth()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startBluetooth");
    // A new MethodFirst is always built here, replacing whatever mMethod held before, including a
    // MethodManage installed by startScanOnly.
    this.mMethod = new MethodFirst(this.mContext, this.mBTMessenger, this.mConfig);
    this.mMethod.start();
  }

  public void startScanOnly()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startScanOnly");
    // When an instance already exists, the new MethodManage is built from it through its
    // copy-style constructor. The fresh-arguments branch runs only if mMethod was set to null
    // outside the shown constructor.
    if (this.mMethod == null)
      this.mMethod = new MethodManage(this.mContext, this.mBTMessenger, this.mConfig);
    else
      this.mMethod = new MethodManage(this.mMethod);
    this.mMethod.start();
  }

  public void connectDevice(String address)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager connectDevice");
    // Hands the address to the current mMethod; no check is made here that scanning was started
    // first.
    this.mMethod.connect(address);
  }

  public void disconnect()
  {
    Bluetooth4LED led = this.mMethod.getSelectLED();
    // With no selected device there is nothing to disconnect, so the call silently does nothing.
    if (led == null)
      return;
    led.disconnect();
  }

  public boolean signInDevice(String devName, String password)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager signInDevice");
    Log.w("Bluetooth4LEDManager", "signInDevice : username = " + devName);
    // onSignIn runs before the null check, so it fires even when no device is selected and the
    // method then returns false.
    this.mMethod.onSignIn();
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
    {
      Log.w("Bluetooth4LEDManager", "signInDevice : LED == null");
      return false;
    }
    Log.e("", "alex Account 11");
    // The credentials are stored on the device object and also sent in the AccountInfoCommand. The
    // command carries the device's own type, read back from led.getType().
    led.setLoginName(devName);
    led.setPassword(password);
    AccountInfoCommand command = new AccountInfoCommand(true);
    command.mDevName = devName;
    command.mPassword = password;
    command.mDevType = led.getType();
    Log.e("", "alex Account 11,mDevType = " + command.mDevType);
    Log.e("", "alex Account 11,mAddress = " + led.getAddress());
    led.launchCommand(CommandNames.SignInDev, command);
    return true;
  }

  public boolean modifyDeviceAccount(String devName, String password)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager modifyDeviceAccount");
    // Unlike signInDevice, this neither calls onSignIn nor stores the new name and password on the
    // device object; it only sends them under ModifyAccount.
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    Log.e("", "alex Account 12");
    AccountInfoCommand command = new AccountInfoCommand(true);
    command.mDevName = devName;
    command.mPassword = password;
    command.mDevType = led.getType();
    led.launchCommand(CommandNames.ModifyAccount, command);
    return true;
  }

  protected Integer queryFWStatus()
  {
    // Reads the FWStatus column of the first row the content provider returns for
    // FWStatusCommand.sURI. A fresh cursor sits at position -1, so it is moved onto row 0 before
    // reading.
    Cursor cursor = this.mContext.getContentResolver().query(FWStatusCommand.sURI, null, null, null, null);
    if (cursor.getCount() > 0)
    {
      if (cursor.getPosition() == -1)
        cursor.moveToNext();
      Integer status = cursor.getInt(cursor.getColumnIndex("FWStatus"));
      cursor.close();
      return status;
    }
    cursor.close();
    // -1 marks "no stored status". calibrationGPS relies on this value to refuse to send.
    return -1;
  }

  public boolean lockDevice()
  {
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    FWStatusCommand command = new FWStatusCommand(true);
    // Lock sends a status mask of 1 and unlockDevice sends 0, both as FWStatusCommand under their
    // own CommandNames.
    command.mStatusMask = 1;
    led.launchCommand(CommandNames.Lock, command);
    return true;
  }

  public boolean unlockDevice()
  {
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    FWStatusCommand command = new FWStatusCommand(true);
    command.mStatusMask = 0;
    led.launchCommand(CommandNames.Unlock, command);
    return true;
  }

  public void unregister()
  {
    Bluetooth4LED led = this.mMethod.getSelectLED();
    // Clears the selected device's state through led.clear(); with no selection the call does
    // nothing.
    if (led != null)
      led.clear();
  }

  public void findBlueDevie(BluetoothDevice device)
  {
    // Forwards a device found during discovery to the current mMethod. The misspelled name must be
    // kept as is for callers.
    this.mMethod.onFound(device);
  }

  public boolean requestAll()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestAll");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // Builds 17 read commands with no-argument constructors, as the other request methods do; the
    // cfg methods pass true instead. The log labels name the settings area, such as Aircraft for
    // MixCommand, GainAdvanced for AutoPilotCommand and Motor for MixExtCommand.
    ArrayList<Command> commands = new ArrayList<Command>();
    commands.add(new FWStatusCommand());
    Log.d("Bluetooth4LEDManager", "主控开关-FWStatus");
    commands.add(new MountCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Mount");
    commands.add(new MixCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Aircraft");
    commands.add(new ChannelCommandEx());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Channel");
    commands.add(new RemoteOptionCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：RemoteOption");
    commands.add(new FBLCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：FBL");
    commands.add(new HFKnobCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：HFKnob");
    commands.add(new AutoPilotCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：GainAdvanced");
    commands.add(new MixExtCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Motor");
    commands.add(new FailSafeCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：FailSafe");
    commands.add(new CfgCmdHeightLimit());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Height Limit");
    commands.add(new CfgCmdRadiusLimit());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Radius Limit");
    commands.add(new VoltageCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Voltage");
    commands.add(new CfgCmdCurrentVoltage());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：CfgCmdCurrentVoltage");
    commands.add(new SNCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：SNCommand");
    commands.add(new IMUCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：IMUCommand");
    commands.add(new GimbalCommand());
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Gimbal");
    // The whole list goes out as one RequestAllParameters launch, in the order it was built.
    led.launchCommand(CommandNames.RequestAllParameters, commands);
    return true;
  }

  public boolean requestLimit()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestLimit");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    ArrayList<Command> commands = new ArrayList<Command>();
    commands.add(new CfgCmdHeightLimit());
    commands.add(new CfgCmdRadiusLimit());
    // Both limit commands travel in one Request launch, first height and then radius.
    led.launchCommand(CommandNames.Request, commands);
    return true;
  }

  public boolean requestVoltage()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestVoltage");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // A single command is also accepted by launchCommand, the same overload used by requestGimbal,
    // requestAircraft and the other single-item requests below.
    led.launchCommand(CommandNames.Request, new VoltageCommand());
    return true;
  }

  public boolean cfgMixer(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgMixer");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    MixCommand command = new MixCommand(true);
    // Bundle.getInt yields 0 for an absent key, while getIntegerArrayList yields null. A missing
    // "param" therefore leaves mParameters null rather than empty.
    command.mType = bundle.getInt("type");
    command.mParameters = bundle.getIntegerArrayList("param");
    led.launchCommand(CommandNames.CfgMix, command);
    return true;
  }

  public boolean cfgMount(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgMount");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    MountCommand command = new MountCommand(true);
    // Offsets are read as floats under IMUx/IMUy/IMUz and GPSx/GPSy/GPSz. Any absent key becomes
    // 0.0f and an absent "Orient" becomes 0.
    command.mIMUOffsetX = bundle.getFloat("IMUx");
    command.mIMUOffsetY = bundle.getFloat("IMUy");
    command.mIMUOffsetZ = bundle.getFloat("IMUz");
    command.mGPSOffsetX = bundle.getFloat("GPSx");
    command.mGPSOffsetY = bundle.getFloat("GPSy");
    command.mGPSOffsetZ = bundle.getFloat("GPSz");
    command.mIMUOrientation = bundle.getInt("Orient");
    led.launchCommand(CommandNames.CfgMount, command);
    return true;
  }

  public boolean export(String name)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager export");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // The device's export fields are reset before the new name and timestamp are set. The stamp
    // has the form year/month/day hours:minutes:seconds, taken from local time when the call is
    // made.
    led.initExportVar();
    led.setExportName(name);
    Time time = new Time();
    time.setToNow();
    led.setExportTime(time.format("%Y/%m/%d %H:%M:%S"));
    ArrayList<Command> commands = new ArrayList<Command>();
    // The loop has no exit condition of its own and leaves only through the return. It adds
    // ExportCommand(0..EPROM_SECTION-1, 128) and then launches all of them in one Export call.
    for (int i = 0; ; i++)
    {
      if (i >= this.EPROM_SECTION)
      {
        led.launchCommand(CommandNames.Export, commands);
        return true;
      }
      commands.add(new ExportCommand(i, 128));
    }
  }

  public boolean improtData(String name)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager improtData");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // A name with no saved content makes getCfgContent return null, and the import is abandoned
    // before anything is decoded or sent.
    String content = this.mConfig.getCfgContent(name);
    if (content == null)
      return false;
    byte[] data;
    try
    {
      // Malformed input makes decode throw IllegalArgumentException,
      // which is turned into a false return.
      data = Base64.decode(content, Base64.DEFAULT);
    }
    catch (IllegalArgumentException e)
    {
      Log.w("Bluetooth4LEDManager", "improtData : invalid content");
      return false;
    }
    // the header is 6 bytes, each section after it takes 130 bytes
    if (data == null || data.length < 6 + this.EPROM_SECTION * 130)
    {
      // Content shorter than the header plus all sections is rejected before any header byte is
      // read, so the indexing below stays inside the array.
      Log.w("Bluetooth4LEDManager", "improtData : content too short");
      return false;
    }
    // Bytes 0 to 3 are combined by Command.makeInteger into the config code. Byte 4 is the minor
    // version and byte 5 is the low build byte.
    int configCode = Command.makeInteger(data[0], data[1], data[2], data[3]);
    byte minor = data[4];
    byte buildLow = data[5];
    // The stored minor and buildlow values come from the database at Command.sURI and are compared
    // against the file header.
    ContentValues values = TableCreator.queryDB(this.mContext, Command.sURI);
    // All three header values must match the selected device's config code and the stored version.
    // Any difference sends ImportVersionErr to the UI and nothing is written.
    if ((configCode != led.getConfigCode()) || (minor != values.getAsByte("minor")) || (buildLow != values.getAsByte("buildlow")))
    {
      this.mBTMessenger.sendMessage(DispatchCode.ImportVersionErr);
      return false;
    }
    ArrayList<Command> commands = new ArrayList<Command>();
    // Section s starts at byte 6 + 130 * s. Section 0 covers bytes 6 to 135 and section 1 covers
    // bytes 136 to 265. Bytes past 6 + EPROM_SECTION * 130 are ignored.
    int offset = 6;
    for (int section = 0; section < this.EPROM_SECTION; section++)
    {
      ArrayList<Integer> sectionData = new ArrayList<Integer>();
      for (int k = 0; k < 130; k++)
        sectionData.add(data[(k + offset)] & 0xFF);
      offset += 130;
      commands.add(new ImportCommand(sectionData, section, 128));
    }
    // All sections go out as a single Import launch, in section order 0 upward.
    led.launchCommand(CommandNames.Import, commands);
    return true;
  }

  public boolean cfgChannelRev(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgChannelRev");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    ChannelRevCommand command = new ChannelRevCommand(true);
    // The reverse setting comes from "channel_rev" and the channel type from "channel_type"; both
    // default to 0 when absent.
    command.mReverse = bundle.getInt("channel_rev");
    command.mType = bundle.getInt("channel_type");
    led.launchCommand(CommandNames.CNNCfgRev, command);
    return true;
  }

  public boolean cfgFBL(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgFBL");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    FBLCommand command = new FBLCommand(true);
    // Bundle keys do not follow the field names. "pitch" fills mElevFB, "roll" fills mAileFB,
    // "yaw" fills mElevFF and "cfx2" fills mAileFF, with "mask" giving the knob mask.
    command.mKnobMask = bundle.getInt("mask");
    command.mElevFB = bundle.getInt("pitch");
    command.mAileFB = bundle.getInt("roll");
    command.mElevFF = bundle.getInt("yaw");
    command.mAileFF = bundle.getInt("cfx2");
    led.launchCommand(CommandNames.GainCfgFBL, command);
    return true;
  }

  public boolean cfgHFKnob(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgHFKnob");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    HFKnobCommand command = new HFKnobCommand(true);
    // "HighFreqMask" fills the knob mask, "ATTI_pitch" and "ATTI_roll" fill the forward/back and
    // left/right gains, and "vertical" fills mHighFreqV.
    command.mKnobMask = bundle.getInt("HighFreqMask");
    command.mHighFreqFB = bundle.getInt("ATTI_pitch");
    command.mHighFreqLR = bundle.getInt("ATTI_roll");
    command.mHighFreqV = bundle.getInt("vertical");
    led.launchCommand(CommandNames.GainCfgHFKnob, command);
    return true;
  }

  public boolean cfgGainAdvanced(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgGainAdvanced");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    AutoPilotCommand command = new AutoPilotCommand(true);
    // All five advanced gains are floats, so a caller that puts ints under these keys gets 0.0f
    // back from Bundle.getFloat.
    command.mPitchP = bundle.getFloat("pitchp");
    command.mPitchI = bundle.getFloat("pitchi");
    command.mPitchV = bundle.getFloat("pitchv");
    command.mVerticalI = bundle.getFloat("verticali");
    command.mVerticalV = bundle.getFloat("verticalv");
    led.launchCommand(CommandNames.GainCfgAdvanced, command);
    return true;
  }

  public boolean cfgFS(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgFS");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    FailSafeCommand command = new FailSafeCommand(true);
    // Key-to-field mapping: "methods" to action, "gohome_height" to mCPElev, "gohome_switch" to
    // mCPThro, "ioc_switch" to mCFType, "ioc_flag" to mECPThro and "gohome_value" to mCPAile.
    command.mFailSafeAction = bundle.getInt("methods");
    command.mCPElev = bundle.getInt("gohome_height");
    command.mCPThro = bundle.getInt("gohome_switch");
    command.mCFType = bundle.getInt("ioc_switch");
    command.mECPThro = bundle.getInt("ioc_flag");
    command.mCPAile = bundle.getInt("gohome_value");
    led.launchCommand(CommandNames.FSCfg, command);
    return true;
  }

  public boolean cfgMotor(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgMotor");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    MixExtCommand command = new MixExtCommand(true);
    // Only the idle speed is set on the MixExtCommand before it is sent under MotorCfg.
    command.mMotorIdleSpeed = bundle.getInt("idle_speed");
    led.launchCommand(CommandNames.MotorCfg, command);
    return true;
  }

  public boolean cfgRemoteOption(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgRemoteOption");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    RemoteOptionCommand command = new RemoteOptionCommand(true);
    // "cut_off_type" fills mStartType; the receiver type comes from "receiver_type".
    command.mReceiverType = bundle.getInt("receiver_type");
    command.mStartType = bundle.getInt("cut_off_type");
    led.launchCommand(CommandNames.RemoteOptionCfg, command);
    return true;
  }

  public boolean cfgHeightLimit(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgHeightLimit");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    CfgCmdHeightLimit limit = new CfgCmdHeightLimit(true);
    // Height and radius limits both read their on/off state from the same "switch" key, so callers
    // build a separate Bundle for each.
    limit.mSwitch = bundle.getInt("switch");
    limit.mHeight = bundle.getInt("height");
    led.launchCommand(CommandNames.LimitCfgHeight, limit);
    return true;
  }

  public boolean cfgRadiusLimit(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgRadiusLimit");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    CfgCmdRadiusLimit limit = new CfgCmdRadiusLimit(true);
    limit.mSwitch = bundle.getInt("switch");
    limit.mRadius = bundle.getInt("radius");
    // "auto_landing" is read as an int alongside the switch and radius.
    limit.mAutoLanding = bundle.getInt("auto_landing");
    led.launchCommand(CommandNames.LimitCfgRadius, limit);
    return true;
  }

  public boolean cfgVoltage(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgVoltage");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    VoltageCommand command = new VoltageCommand(true);
    // Eight int fields are copied one-to-one from keys with the same spelling as the field suffix,
    // such as "MasterWarnningVoltage".
    command.mServocalon = bundle.getInt("Servocalon");
    command.mServocalvalue = bundle.getInt("Servocalvalue");
    command.mMasterUsed = bundle.getInt("MasterUsed");
    command.mServoPowerVoltage = bundle.getInt("ServoPowerVoltage");
    command.mMasterWarnningVoltage = bundle.getInt("MasterWarnningVoltage");
    command.mServoWarnningVoltage = bundle.getInt("ServoWarnningVoltage");
    command.mServoType = bundle.getInt("ServoType");
    command.mMasterType = bundle.getInt("MasterType");
    led.launchCommand(CommandNames.VoltageCfg, command);
    return true;
  }

  public boolean requestSN()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestSN");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // Goes through changeRepeatContent instead of launchCommand. That is the same path used by
    // requestIMU, startKeepAlive and the startRt methods.
    led.changeRepeatContent(new SNCommand());
    return true;
  }

  public boolean requestIMU()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestIMU");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.changeRepeatContent(new IMUCommand());
    return true;
  }

  public boolean cfgGimbal(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgGimbal");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    GimbalCommand command = new GimbalCommand(true);
    // Feedback gains are read as floats. The speed, centre, limit and frequency values are read as
    // ints.
    command.mSwitch = bundle.getInt("switch");
    command.mPitchFeedback = bundle.getFloat("feedback_pitch");
    command.mRollFeedback = bundle.getFloat("feedback_roll");
    command.mPitchCmdSpeed = bundle.getInt("manual_speed");
    command.mPitchCenter = bundle.getInt("pitch_center");
    command.mPitchMax = bundle.getInt("pitch_max");
    command.mPitchMin = bundle.getInt("pitch_min");
    command.mRollCenter = bundle.getInt("roll_center");
    command.mRollMax = bundle.getInt("roll_max");
    command.mRollMin = bundle.getInt("roll_min");
    command.mGimbalFrequency = bundle.getInt("frequency");
    led.launchCommand(CommandNames.GimbalCfg, command);
    return true;
  }

  public boolean cfgSN(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager cfgSN");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // The "sn" key must be present, because a null string fails at sn.length() in the loop below.
    String sn = bundle.getString("sn");
    SNCommand command = new SNCommand(true);
    String logText = new String();
    // The loop leaves only through the return. Every character is added before the single SNCfg
    // launch.
    for (int i = 0; ; i++)
    {
      if (i >= sn.length())
      {
        Log.d("Bluetooth4LEDManager", logText);
        led.launchCommand(CommandNames.SNCfg, command);
        return true;
      }
      char c = sn.charAt(i);
      // Each char is stored as its UTF-16 code, so "A1" becomes [65, 49]. logText collects the
      // same characters, so the log line equals the input string.
      command.mSN.add(Integer.valueOf(c));
      logText = logText + c;
    }
  }

  public boolean requestGimbal()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestGimbal");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // Requests the gimbal settings read by GimbalCommand, not the indexed gimbal table that
    // requestGimbalParam reads.
    led.launchCommand(CommandNames.Request, new GimbalCommand());
    return true;
  }

  public boolean requestAircraft()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestAircraft");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.launchCommand(CommandNames.Request, new MixCommand());
    Log.d("Bluetooth4LEDManager", "requestAircraft");
    return true;
  }

  public boolean requestMount()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestMount");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.launchCommand(CommandNames.Request, new MountCommand());
    Log.d("Bluetooth4LEDManager", "requestMount");
    return true;
  }

  public boolean requestRemoteOption()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestRemoteOption");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.launchCommand(CommandNames.Request, new RemoteOptionCommand());
    Log.d("Bluetooth4LEDManager", "requestRemoteOption");
    return true;
  }

  public boolean requestAutoPilot()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestAutoPilot");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.launchCommand(CommandNames.Request, new AutoPilotCommand());
    Log.d("Bluetooth4LEDManager", "requestAutoPilot");
    return true;
  }

  public boolean requestMotor()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestMotor");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.launchCommand(CommandNames.Request, new MixExtCommand());
    Log.d("Bluetooth4LEDManager", "requestMotor");
    return true;
  }

  public boolean requestFS()
  {
    // Unlike its sibling request methods, this one logs only after launching, not on entry.
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.launchCommand(CommandNames.Request, new FailSafeCommand());
    Log.d("Bluetooth4LEDManager", "requestFS");
    return true;
  }

  public boolean startRtGain()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startRtGain");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // Both gain commands are handed to changeRepeatContent together as one list.
    ArrayList<Command> commands = new ArrayList<Command>();
    commands.add(new FBLCommand());
    commands.add(new HFKnobCommand());
    led.changeRepeatContent(commands);
    return true;
  }

  public boolean startKeepAlive()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startKeepAlive");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
    {
      // Logged as an error under its own "eee" tag, so it does not appear under this class's TAG
      // filter.
      Log.e("eee", "startKeepAlive : led == null");
      return false;
    }
    led.changeRepeatContent(new PingCommand());
    return true;
  }

  public boolean startRtChannel()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startRtChannel");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.changeRepeatContent(new ChannelCommandEx());
    return true;
  }

  public boolean startRtVoltage()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startRtVoltage");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    led.changeRepeatContent(new CfgCmdCurrentVoltage());
    return true;
  }

  public boolean startAdjustCNN()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager startAdjustCNN");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    // The start and stop commands carry no fields and are sent under separate CommandNames,
    // CNNStartAdjust and CNNStopAdjust.
    StartAdjustCNNCommand command = new StartAdjustCNNCommand();
    led.launchCommand(CommandNames.CNNStartAdjust, command);
    return true;
  }

  public boolean stopAdjustCNN()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager stopAdjustCNN");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    StopAdjustCNNCommand command = new StopAdjustCNNCommand();
    led.launchCommand(CommandNames.CNNStopAdjust, command);
    return true;
  }

  public boolean resetAll()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager resetAll");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    Log.e("Bluetooth4LEDManager", "Reset==============================");
    // Builds 12 commands, each put into its reset state by toReset(). The set matches requestAll
    // minus FWStatus, ChannelCommandEx, CfgCmdCurrentVoltage, SN and IMU.
    ArrayList<Command> commands = new ArrayList<Command>();
    MountCommand mountCommand = new MountCommand();
    mountCommand.toReset();
    commands.add(mountCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Mount");
    MixCommand mixCommand = new MixCommand();
    mixCommand.toReset();
    commands.add(mixCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Aircraft");
    RemoteOptionCommand remoteOptionCommand = new RemoteOptionCommand();
    remoteOptionCommand.toReset();
    commands.add(remoteOptionCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：RemoteOption");
    FBLCommand fblCommand = new FBLCommand();
    fblCommand.toReset();
    commands.add(fblCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：FBL");
    HFKnobCommand hfKnobCommand = new HFKnobCommand();
    hfKnobCommand.toReset();
    commands.add(hfKnobCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：HFKnob");
    AutoPilotCommand autoPilotCommand = new AutoPilotCommand();
    autoPilotCommand.toReset();
    commands.add(autoPilotCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：GainAdvanced");
    MixExtCommand mixExtCommand = new MixExtCommand();
    mixExtCommand.toReset();
    commands.add(mixExtCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Motor");
    FailSafeCommand failSafeCommand = new FailSafeCommand();
    failSafeCommand.toReset();
    commands.add(failSafeCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：FailSafe");
    CfgCmdHeightLimit heightLimit = new CfgCmdHeightLimit();
    heightLimit.toReset();
    commands.add(heightLimit);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Height Limit");
    CfgCmdRadiusLimit radiusLimit = new CfgCmdRadiusLimit();
    radiusLimit.toReset();
    commands.add(radiusLimit);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Radius Limit");
    VoltageCommand voltageCommand = new VoltageCommand();
    voltageCommand.toReset();
    commands.add(voltageCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Voltage");
    GimbalCommand gimbalCommand = new GimbalCommand();
    gimbalCommand.toReset();
    commands.add(gimbalCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Gimbal");
    // All reset commands go in one ResetAll launch, the same name that resetGimbal and resetGain
    // use for their smaller sets.
    led.launchCommand(CommandNames.ResetAll, commands);
    return true;
  }

  public boolean resetGimbal()
  {
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    Log.e("Bluetooth4LEDManager", "Reset==============================");
    GimbalCommand command = new GimbalCommand();
    command.toReset();
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：Gimbal");
    // Sends a single reset GimbalCommand under ResetAll. This is separate from
    // resetGimbalAllParam, which resets the indexed gimbal table through ResetAllCmd.
    led.launchCommand(CommandNames.ResetAll, command);
    return true;
  }

  public boolean resetGain()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager resetGain");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    Log.e("Bluetooth4LEDManager", "Reset==============================");
    // Resets only the three gain groups: FBL, high-frequency knob and advanced gains.
    ArrayList<Command> commands = new ArrayList<Command>();
    FBLCommand fblCommand = new FBLCommand();
    fblCommand.toReset();
    commands.add(fblCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：FBL");
    HFKnobCommand hfKnobCommand = new HFKnobCommand();
    hfKnobCommand.toReset();
    commands.add(hfKnobCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：HFKnob");
    AutoPilotCommand autoPilotCommand = new AutoPilotCommand();
    autoPilotCommand.toReset();
    commands.add(autoPilotCommand);
    Log.d("Bluetooth4LEDManager", "OK ========= 参数：GainAdvanced");
    led.launchCommand(CommandNames.ResetAll, commands);
    return true;
  }

  public boolean calibrationGPS()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager calibrationGPS");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    // Logged before the null check, so the message appears even when no device is selected.
    Log.e("Bluetooth4LEDManager", "  =========   calibrationGPS");
    if (led == null)
      return false;
    FWStatusCommand command = new FWStatusCommand(true);
    // The current status is read from the stored FWStatus row. A -1 result means no row, and the
    // method returns false without sending.
    Integer status = queryFWStatus();
    if (status == -1)
      return false;
    command.mStatusMask = status;
    // OR-ing 0x8 sets bit 3 and keeps every other bit of the stored status. A status of 1 (binary
    // 1) becomes 9, logged as "1001".
    command.mStatusMask = (0x8 | command.mStatusMask);
    led.launchCommand(CommandNames.CalibrationGPS, command);
    Log.d("Bluetooth4LEDManager", "caliGPS=" + Integer.toBinaryString(command.mStatusMask));
    return true;
  }

  public boolean requestGimbalDeviceInfo()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager GimbalDevice");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return false;
    Log.e("Bluetooth4LEDManager", "  =========   GimbalDevice");
    // The info command is sent with no fields set, under its own RequestGimbalDeviceInfo name.
    GimbalDeviceInfoCommand command = new GimbalDeviceInfoCommand();
    led.launchCommand(CommandNames.RequestGimbalDeviceInfo, command);
    return true;
  }

  public void requestGimbalParam(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager requestGimbalParam");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return;
    // Only the Bundle's keys are used, as decimal index strings; the values are ignored. A key
    // that is not a number makes Integer.valueOf throw NumberFormatException.
    Set<String> keys = bundle.keySet();
    if ((keys == null) || (keys.size() == 0))
      return;
    List<Integer> indexes = new ArrayList<Integer>();
    Iterator<String> iterator = keys.iterator();
    // send the requests in batches of 10 indexes
    int count = 0;
    while (iterator.hasNext())
    {
      indexes.add(Integer.valueOf(iterator.next()));
      count++;
      // Each full batch of 10 is sent and the list is cleared. For 23 keys that gives requests of
      // 10, 10 and 3 indexes, in the Bundle's key order rather than numeric order.
      if (count == 10)
      {
        sendGimbalRequest(led, indexes);
        indexes.clear();
        count = 0;
      }
    }
    // Sends the last partial batch. When the key count is a multiple of 10 this is skipped,
    // because the list was just cleared.
    if (indexes.size() > 0)
      sendGimbalRequest(led, indexes);
  }

  private void sendGimbalRequest(Bluetooth4LED led, List<Integer> indexes)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager sendGimbalRequest");
    // Each batch gets its own RequestCmd. It is passed to led.requestGimbalParam, the entry point
    // shared with the write, auto-reply and reset-all gimbal commands.
    RequestCmd cmd = new RequestCmd(this.mContext);
    cmd.requestCmd(indexes);
    led.requestGimbalParam(cmd);
  }

  public void writeGimbalParam(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager writeGimbalParam");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return;
    Set<String> keys = bundle.keySet();
    if ((keys == null) || (keys.size() == 0))
      return;
    Map<Integer, Integer> values = new HashMap<Integer, Integer>();
    Iterator<String> iterator = keys.iterator();
    // only writeable indexes are sent, in batches of 10
    int count = 0;
    while (iterator.hasNext())
    {
      String key = iterator.next();
      int index = Integer.valueOf(key).intValue();
      // Indexes that CmdTable does not mark as writeable are skipped and do not count toward the
      // batch of 10.
      if (!CmdTable.isWriteableByIndex(index))
        continue;
      // Bundle.getInt returns 0 when the value under the key is not an int, so such an entry is
      // written as 0.
      int value = bundle.getInt(key);
      // Keys "7" and "07" both parse to index 7, so the later value overwrites the earlier in the
      // map while count still rises. The batch can then hold fewer than 10 entries.
      values.put(index, value);
      count++;
      if (count == 10)
      {
        sendGimbalWrite(led, values);
        values.clear();
        count = 0;
      }
    }
    // Sends the remaining writeable values. If every key was skipped as non-writeable, nothing is
    // sent at all.
    if (values.size() > 0)
      sendGimbalWrite(led, values);
  }

  private void sendGimbalWrite(Bluetooth4LED led, Map<Integer, Integer> values)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager sendGimbalWrite");
    WriteCmd cmd = new WriteCmd(this.mContext);
    cmd.writeCmd(values);
    led.requestGimbalParam(cmd);
  }

  public void autoReplyGimbalParam(Bundle bundle)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager autoReplyGimbalParam");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return;
    Set<String> keys = bundle.keySet();
    if ((keys == null) || (keys.size() == 0))
      return;
    List<Integer> indexes = new ArrayList<Integer>();
    int count = 0;
    int frequency = -1;
    // index 86 carries the reply frequency, at most 16 other indexes are taken
    for (String key : keys)
    {
      // Index 86 is not requested. Its value sets the reply frequency, and it does not count
      // toward the 16-index cap.
      if (Integer.valueOf(key).intValue() == 86)
      {
        frequency = bundle.getInt(key);
        continue;
      }
      indexes.add(Integer.valueOf(key));
      count++;
      // At most 16 indexes are taken, and any later keys are dropped rather than sent in another
      // batch. If key 86 comes after the 16th index it is never read and the frequency stays at
      // its default.
      if (count == 16)
        break;
    }
    // An absent, zero or negative frequency falls back to 3. For example, keys {86: 5, 10, 11}
    // send indexes [10, 11] with frequency 5.
    if (frequency <= 0)
      frequency = 3;
    // A Bundle holding only key 86 gives no indexes, so no auto-reply command is sent.
    if (indexes.size() > 0)
      sendGimbalAutoReply(led, indexes, frequency);
  }

  private void sendGimbalAutoReply(Bluetooth4LED led, List<Integer> indexes, int frequency)
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager sendGimbalAutoReply ,freq =" + frequency);
    AutoReplyCmd cmd = new AutoReplyCmd(this.mContext);
    cmd.writeAutoReplyCmd(0, indexes, frequency);
    led.requestGimbalParam(cmd);
  }

  public void resetGimbalAllParam()
  {
    Log.d("Bluetooth4LEDManager", "Bluetooth4LEDManager resetGimbalAllParam");
    Bluetooth4LED led = this.mMethod.getSelectLED();
    if (led == null)
      return;
    // Builds a table-wide reset for the gimbal and sends it through the same requestGimbalParam
    // path as the indexed reads and writes.
    ResetAllCmd cmd = new ResetAllCmd(this.mContext);
    cmd.requestCmd();
    led.requestGimbalParam(cmd);
  }
}
