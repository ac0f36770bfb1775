/*
 * Carries typed commands between components. A sender stores string or Bundle arguments in the
 * inherited mProperty, tags them with a CarrierID in sendMessage, and hands this object to the
 * parent Messenger. On the receiving side, receive switches on that ID and calls one of four
 * listeners with the arguments read back out of mProperty. The object itself is the message: it is
 * written to and rebuilt from a Parcel or an Intent extra, with the ID stored as a string after
 * the parent's fields. Senders and receive agree only through the bundle keys "address",
 * "loggin_name", "password", "cfgName" and "username", so a key spelled differently on one side
 * reaches the listener as null.
 */
package assistant.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import dji.assistant.core.OnGimbalCommandRequestListener;

public final class CmdMessenger extends Messenger {
  /**
   * The command being carried. sendMessage sets it just before hand-off, writeToParcel stores it
   * as a string, and receive switches on it.
   */
  private CarrierID mCarrierID;

  /**
   * Log tag, used only by the default OnSelectDevice callback.
   */
  protected final static String TAG = "CmdMessenger";

  /**
   * Sending-side constructor: the parent gets the context and target name, then the instance takes
   * CoreDispatcher's shared permission value.
   */
  public CmdMessenger(Context context, String targetName) {
    super(context, targetName);
    mPermission = CoreDispatcher.sPermission;
  }

  /**
   * Rebuilds a messenger delivered as an Intent extra under the parent's mKeyName. If the extra is
   * absent it throws ClassNotFoundException instead of building an object with no carrier ID.
   */
  public CmdMessenger(Intent intent) throws ClassNotFoundException {
    CmdMessenger other = intent.getParcelableExtra(mKeyName);
    if (other == null) {
      throw new ClassNotFoundException("CmdMessenger cannot found");
    }

    // clone copies only the parent's state, so the subclass's carrier ID is copied separately on
    // the next line.
    clone(other);
    mCarrierID = other.mCarrierID;
  }

  /**
   * Must read in the same order writeToParcel wrote: parent fields first, then the ID string.
   * valueOf throws IllegalArgumentException for a string that names no constant.
   */
  public CmdMessenger(Parcel in) {
    super(in);
    mCarrierID = CarrierID.valueOf(in.readString());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parent fields go first because the Parcel constructor calls super(in) before reading the ID.
    super.writeToParcel(dest, flags);
    dest.writeString(mCarrierID.toString());
  }

  /**
   * Example: connectDevice("AA") arrives in receive as the connectDevice case and calls
   * mBluetooth.OnSelectDevice("AA"). The key is added to the existing mProperty, so keys left by
   * earlier calls travel along too.
   */
  public synchronized void connectDevice(String address) {
    mProperty.putString("address", address);
    sendMessage(CarrierID.connectDevice);
  }

  /**
   * receive reads both keys back in the SignInDevice case and passes them to OnSignInDevice.
   */
  public synchronized void signInDevice(String loggin_name, String password) {
    mProperty.putString("loggin_name", loggin_name);
    mProperty.putString("password", password);
    sendMessage(CarrierID.SignInDevice);
  }

  /**
   * Uses the same two keys as sign-in; only the BLTsignup ID makes receive call OnSignUpDevice
   * instead.
   */
  public synchronized void signUpDevice(String loggin_name, String password) {
    mProperty.putString("loggin_name", loggin_name);
    mProperty.putString("password", password);
    sendMessage(CarrierID.BLTsignup);
  }

  /**
   * Although the keys match the sign-in senders, receive dispatches ModifyDeviceAccount to
   * mCmdRequest, not to the Bluetooth listener.
   */
  public synchronized void modifyDeviceAccount(String loggin_name, String password) {
    mProperty.putString("loggin_name", loggin_name);
    mProperty.putString("password", password);
    sendMessage(CarrierID.ModifyDeviceAccount);
  }

  /**
   * The name travels under "cfgName" and reaches mBluetooth.OnExport.
   */
  public synchronized void export(String name) {
    mProperty.putString("cfgName", name);
    sendMessage(CarrierID.Export);
  }

  /**
   * The Import ID routes the same "cfgName" key to mBluetooth.OnImport.
   */
  public synchronized void importCfg(String name) {
    mProperty.putString("cfgName", name);
    sendMessage(CarrierID.Import);
  }

  /**
   * Callbacks for the Bluetooth-related IDs, including Export and Import; receive calls at most
   * one of them per message.
   */
  public interface OnBluetoothListener {
    void OnBegin();

    void OnBeginWithout();

    void OnStopDiscovery();

    void OnSelectDevice(String address);

    void OnDisconnect();

    void OnSignInDevice(String loggin_name, String password);

    void OnSignUpDevice(String loggin_name, String password);

    void OnLock();

    void OnUnlock();

    void OnClose();

    void OnExport(String cfgName);

    void OnImport(String cfgName);
  }

  /**
   * No-op default, so receive can dispatch before setOnBluetoothListener is called. Only
   * OnSelectDevice does anything: it logs.
   */
  OnBluetoothListener mBluetooth = new OnBluetoothListener() {
    @Override public void OnBegin() {
    }

    @Override public void OnBeginWithout() {
    }

    @Override public void OnStopDiscovery() {
    }

    @Override public void OnSelectDevice(String address) {
      Log.i(TAG, "mBluetooth : OnSelectDevice");
    }

    @Override public void OnDisconnect() {
    }

    @Override public void OnSignInDevice(String loggin_name, String password) {
    }

    @Override public void OnSignUpDevice(String loggin_name, String password) {
    }

    @Override public void OnLock() {
    }

    @Override public void OnUnlock() {
    }

    @Override public void OnClose() {
    }

    @Override public void OnExport(String cfgName) {
    }

    @Override public void OnImport(String cfgName) {
    }
  };

  /**
   * Callbacks for device command IDs. The OnCfg methods get mProperty itself rather than a copy,
   * so changes made inside a callback land in this messenger's bundle.
   */
  public interface OnCommandRequestListener {
    void OnKeepAlive();

    void OnRtChannel();

    void OnRequestSN();

    void OnRequestIMU();

    void OnRtGain();

    void OnRtVoltage();

    void OnStartAdjustChannel();

    void OnStopAdjustChannel();

    void OnAllParameters();

    void OnModifyDeviceAccount(String loggin_name, String password);

    void OnCfgMixer(Bundle bundle);

    void OnCfgMount(Bundle bundle);

    void OnCfgChannelRev(Bundle bundle);

    void OnCfgFBL(Bundle bundle);

    void OnCfgHFKnob(Bundle bundle);

    void OnCfgGainAdvanced(Bundle bundle);

    void OnCfgFailSafe(Bundle bundle);

    void OnCfgMotor(Bundle bundle);

    void OnCfgRemoteOption(Bundle bundle);

    void OnCfgHeightLimit(Bundle bundle);

    void OnCfgRadiusLimit(Bundle bundle);

    void OnCfgVoltage(Bundle bundle);

    void OnCfgGimbal(Bundle bundle);

    void OnCfgSN(Bundle bundle);

    void OnRequestGimbal();

    void OnRequestLimits();

    void OnRequestVoltage();

    void OnRequestAircraft();

    void OnRequestMount();

    void OnRequestRemoteOption();

    void OnRequestAutoPilot();

    void OnRequestMotor();

    void OnRequestFailSafe();

    void OnResetAll();

    void OnResetGimbal();

    void OnResetGain();

    void OnCalibrationGPS();

    void OnRequestGimbalDeviceInfo();
  }

  /**
   * No-op default, so command IDs received before setOnCommandRequestListener are ignored.
   */
  OnCommandRequestListener mCmdRequest = new OnCommandRequestListener() {
    @Override public void OnKeepAlive() {
    }

    @Override public void OnRtChannel() {
    }

    @Override public void OnRequestSN() {
    }

    @Override public void OnRequestIMU() {
    }

    @Override public void OnRtGain() {
    }

    @Override public void OnRtVoltage() {
    }

    @Override public void OnStartAdjustChannel() {
    }

    @Override public void OnStopAdjustChannel() {
    }

    @Override public void OnAllParameters() {
    }

    @Override public void OnModifyDeviceAccount(String loggin_name, String password) {
    }

    @Override public void OnCfgMixer(Bundle bundle) {
    }

    @Override public void OnCfgMount(Bundle bundle) {
    }

    @Override public void OnCfgChannelRev(Bundle bundle) {
    }

    @Override public void OnCfgFBL(Bundle bundle) {
    }

    @Override public void OnCfgHFKnob(Bundle bundle) {
    }

    @Override public void OnCfgGainAdvanced(Bundle bundle) {
    }

    @Override public void OnCfgFailSafe(Bundle bundle) {
    }

    @Override public void OnCfgMotor(Bundle bundle) {
    }

    @Override public void OnCfgRemoteOption(Bundle bundle) {
    }

    @Override public void OnCfgHeightLimit(Bundle bundle) {
    }

    @Override public void OnCfgRadiusLimit(Bundle bundle) {
    }

    @Override public void OnCfgVoltage(Bundle bundle) {
    }

    @Override public void OnCfgGimbal(Bundle bundle) {
    }

    @Override public void OnCfgSN(Bundle bundle) {
    }

    @Override public void OnRequestGimbal() {
    }

    @Override public void OnRequestLimits() {
    }

    @Override public void OnRequestVoltage() {
    }

    @Override public void OnRequestAircraft() {
    }

    @Override public void OnRequestMount() {
    }

    @Override public void OnRequestRemoteOption() {
    }

    @Override public void OnRequestAutoPilot() {
    }

    @Override public void OnRequestMotor() {
    }

    @Override public void OnRequestFailSafe() {
    }

    @Override public void OnResetAll() {
    }

    @Override public void OnResetGimbal() {
    }

    @Override public void OnResetGain() {
    }

    @Override public void OnCalibrationGPS() {
    }

    @Override public void OnRequestGimbalDeviceInfo() {
    }
  };

  /**
   * Callbacks for cloud account and configuration-list IDs.
   */
  public interface OnCloudListener {
    void OnLogin(String username, String password);

    void OnRegister(String username, String password);

    void OnDownloadDevices(String username);

    void OnRequestConfigList();

    void OnDeleteConfigItem(String name);
  }

  /**
   * No-op default until setOnCloudListener replaces it.
   */
  OnCloudListener mCloud = new OnCloudListener() {
    @Override public void OnLogin(String username, String password) {
    }

    @Override public void OnRegister(String username, String password) {
    }

    @Override public void OnDownloadDevices(String username) {
    }

    @Override public void OnRequestConfigList() {
    }

    @Override public void OnDeleteConfigItem(String name) {
    }
  };

  /**
   * Replaces the listener that receive calls for Bluetooth, Export and Import IDs; the default is
   * discarded.
   */
  public void setOnBluetoothListener(OnBluetoothListener listener) {
    mBluetooth = listener;
  }

  /**
   * Replaces the listener for command, configuration, request and reset IDs, and for
   * ModifyDeviceAccount.
   */
  public void setOnCommandRequestListener(OnCommandRequestListener listener) {
    mCmdRequest = listener;
  }

  /**
   * Replaces the listener for the cloud IDs.
   */
  public void setOnCloudListener(OnCloudListener listener) {
    mCloud = listener;
  }

  /**
   * Keys "username" and "password" are read back in the CloudLogin case and passed to
   * mCloud.OnLogin.
   */
  public synchronized void LogInCloud(String username, String password) {
    mProperty.putString("username", username);
    mProperty.putString("password", password);
    sendMessage(CarrierID.CloudLogin);
  }

  /**
   * Same keys as login; the CloudRegister ID makes receive call OnRegister.
   */
  public synchronized void RegisterCloud(String username, String password) {
    mProperty.putString("username", username);
    mProperty.putString("password", password);
    sendMessage(CarrierID.CloudRegister);
  }

  public synchronized void deleteConfig(String name) {
    // The other string senders add to the existing bundle, but this one starts a fresh one, so
    // only "cfgName" travels with DeleteConfigItem.
    mProperty = new Bundle();
    mProperty.putString("cfgName", name);
    sendMessage(CarrierID.DeleteConfigItem);
  }

  /**
   * send a message to receiver
   */
  public synchronized void sendMessage(CarrierID id) {
    // The ID is set before hand-off so the parceled copy carries it. The public senders are
    // synchronized on the same monitor, so a sender's bundle writes and this ID assignment are not
    // interleaved with another thread's.
    mCarrierID = id;
    super.sendMessage(this);
  }

  public synchronized void setCtlConfig(CarrierID id, Bundle bundle) {
    // Holds a copy of the caller's bundle, so mappings the caller adds or removes afterwards don't
    // change what is sent. Any ID can be used; for example, CfgMixer reaches OnCfgMixer with this
    // copy.
    mProperty = (Bundle) bundle.clone();
    sendMessage(id);
  }

  /**
   * Runs on the receiving side once mCarrierID and mProperty are restored. IDs with no case fall
   * to default and are dropped without a callback.
   */
  @Override public void receive() {
    // Placeholders; every case that uses them assigns them before the call.
    String name = new String();
    String password = new String();
    switch (mCarrierID) {
      case StartBL:
        mBluetooth.OnBegin();
        break;
      case StartBLWithout:
        mBluetooth.OnBeginWithout();
        break;
      case connectDevice:
        mBluetooth.OnSelectDevice(mProperty.getString("address"));
        break;
      case BLTdisconnect:
        mBluetooth.OnDisconnect();
        break;
      case SignInDevice:
        name = mProperty.getString("loggin_name");
        password = mProperty.getString("password");
        mBluetooth.OnSignInDevice(name, password);
        break;
      case BLTsignup:
        name = mProperty.getString("loggin_name");
        password = mProperty.getString("password");
        mBluetooth.OnSignUpDevice(name, password);
        break;
      case BLTLock:
        mBluetooth.OnLock();
        break;
      case BLTUnlock:
        mBluetooth.OnUnlock();
        break;
      case CloseBLT:
        mBluetooth.OnClose();
        break;
      case Export:
        mBluetooth.OnExport(mProperty.getString("cfgName"));
        break;
      case Import:
        mBluetooth.OnImport(mProperty.getString("cfgName"));
        break;
      case KeepAlive:
        mCmdRequest.OnKeepAlive();
        break;
      case RtChannel:
        mCmdRequest.OnRtChannel();
        break;
      case RequestSN:
        mCmdRequest.OnRequestSN();
        break;
      case RequestIMU:
        mCmdRequest.OnRequestIMU();
        break;
      case RtGain:
        mCmdRequest.OnRtGain();
        break;
      case RtVoltage:
        mCmdRequest.OnRtVoltage();
        break;
      case StartAdjustChannel:
        mCmdRequest.OnStartAdjustChannel();
        break;
      case StopAdjustChannel:
        mCmdRequest.OnStopAdjustChannel();
        break;
      case RequestParameters:
        mCmdRequest.OnAllParameters();
        break;
      case ModifyDeviceAccount:
        name = mProperty.getString("loggin_name");
        password = mProperty.getString("password");
        mCmdRequest.OnModifyDeviceAccount(name, password);
        break;
      case CfgMixer:
        // The live bundle is passed, along with any extra keys left in it by the sender.
        mCmdRequest.OnCfgMixer(mProperty);
        break;
      case CfgMount:
        mCmdRequest.OnCfgMount(mProperty);
        break;
      case CfgChannelRev:
        mCmdRequest.OnCfgChannelRev(mProperty);
        break;
      case CfgFBL:
        mCmdRequest.OnCfgFBL(mProperty);
        break;
      case CfgHFKnob:
        mCmdRequest.OnCfgHFKnob(mProperty);
        break;
      case CfgGainAdvanced:
        mCmdRequest.OnCfgGainAdvanced(mProperty);
        break;
      case CfgFS:
        mCmdRequest.OnCfgFailSafe(mProperty);
        break;
      case CfgMotor:
        mCmdRequest.OnCfgMotor(mProperty);
        break;
      case CfgRemoteOption:
        mCmdRequest.OnCfgRemoteOption(mProperty);
        break;
      case CfgHeightLimit:
        mCmdRequest.OnCfgHeightLimit(mProperty);
        break;
      case CfgRadiusLimit:
        mCmdRequest.OnCfgRadiusLimit(mProperty);
        break;
      case CfgVoltage:
        mCmdRequest.OnCfgVoltage(mProperty);
        break;
      case CfgGimbal:
        mCmdRequest.OnCfgGimbal(mProperty);
        break;
      case CfgSN:
        mCmdRequest.OnCfgSN(mProperty);
        break;
      case RequestGimbal:
        mCmdRequest.OnRequestGimbal();
        break;
      case RequsetLimit:
        mCmdRequest.OnRequestLimits();
        break;
      case RequsetVoltage:
        mCmdRequest.OnRequestVoltage();
        break;
      case RequestAircraft:
        mCmdRequest.OnRequestAircraft();
        break;
      case RequestMount:
        mCmdRequest.OnRequestMount();
        break;
      case RequestRemoteOption:
        mCmdRequest.OnRequestRemoteOption();
        break;
      case RequestAutoPilot:
        mCmdRequest.OnRequestAutoPilot();
        break;
      case RequestMotor:
        mCmdRequest.OnRequestMotor();
        break;
      case RequestFS:
        mCmdRequest.OnRequestFailSafe();
        break;
      case ResetAllParameters:
        mCmdRequest.OnResetAll();
        break;
      case ResetGimbal:
        mCmdRequest.OnResetGimbal();
        break;
      case ResetGain:
        mCmdRequest.OnResetGain();
        break;
      case CalibrationGPS:
        mCmdRequest.OnCalibrationGPS();
        break;
      case GimbalRequestDeviceInfo:
        mCmdRequest.OnRequestGimbalDeviceInfo();
        break;
      case CloudLogin:
        // A switch body is one scope, so this declaration is also visible to the later cloud
        // cases, which assign it before use.
        String username;
        username = mProperty.getString("username");
        password = mProperty.getString("password");
        mCloud.OnLogin(username, password);
        break;
      case CloudDownloadDevices:
        username = mProperty.getString("username");
        mCloud.OnDownloadDevices(username);
        break;
      case CloudRegister:
        username = mProperty.getString("username");
        password = mProperty.getString("password");
        mCloud.OnRegister(username, password);
        break;
      case RequestConfigList:
        mCloud.OnRequestConfigList();
        break;
      case DeleteConfigItem:
        mCloud.OnDeleteConfigItem(mProperty.getString("cfgName"));
        break;
      case GimbalRequest:
        // Unlike the other three listeners, mGimbal has no default, so
        // setOnGimbalCommandRequestListener must be called before any gimbal ID is received.
        mGimbal.requestParam(mProperty);
        break;
      case GimbalWrite:
        mGimbal.writeParam(mProperty);
        break;
      case GimbalAuto:
        mGimbal.autoReplyParam(mProperty);
        break;
      case GimbalResetAll:
        mGimbal.resetAllParam();
        break;
      default:
        break;
    }
  }

  /**
   * Gimbal callbacks. It stays unset until the setter below runs.
   */
  OnGimbalCommandRequestListener mGimbal;

  public void setOnGimbalCommandRequestListener(OnGimbalCommandRequestListener listener) {
    mGimbal = listener;
  }

  public synchronized void sendGimbalCmd(CarrierID id, Bundle data) {
    // Copies the data the same way as setCtlConfig, so the caller can keep reusing its bundle.
    mProperty = (Bundle) data.clone();
    sendMessage(id);
  }

  /**
   * Parcelable creator that getParcelableExtra and Parcel readers use to rebuild this type. It
   * delegates to the Parcel constructor, so the field order there must stay in step with
   * writeToParcel.
   */
  public static final Parcelable.Creator<CmdMessenger> CREATOR =
      new Parcelable.Creator<CmdMessenger>() {
        public CmdMessenger createFromParcel(Parcel in) {
          return new CmdMessenger(in);
        }

        public CmdMessenger[] newArray(int size) {
          return new CmdMessenger[size];
        }
      };
}
