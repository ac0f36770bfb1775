/*
 * Wraps one Bluetooth device. The constructor parses the advertised name, then replaces those
 * values with any row stored under the same hardware ID in the devices content provider. Pairing
 * uses reflected BluetoothDevice calls, and startBond blocks in waitBonding until bonded()
 * notifies it or 10 seconds pass. connect opens an RFCOMM socket and starts a RepeatLauncher that
 * shares mThreadLocker and reports through mCmdStatus. That listener updates the account fields,
 * stores the device, collects export sections and forwards progress and results to the
 * UIMessenger. disconnect tears down the launcher and socket and clears the connected flag that
 * the listener checks.
 */
package assistant.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import assistant.core.util.BluetoothDeviceState;
import assistant.core.util.CommandNames;
import assistant.core.util.OnBluetoothListener;
import assistant.wkm.commands.AccountInfoCommand;
import assistant.wkm.commands.Command;
import assistant.wkm.commands.ELFHashChecker;
import assistant.wkm.commands.ExportCommand;
import assistant.wkm.commands.ImportCommand;
import assistant.wkm.commands.PingCommand;
import assistant.wkm.commands.SNCommand;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.util.ByteArrayBuffer;

public class BluetoothLEDOld {
    protected BluetoothDevice mDevice;
    protected DeviceReceiver mReceiver;
    protected UIMessenger mBTMessenger;
    public BluetoothDeviceState mState;
    protected String mFriendlyName;
    protected Integer mType = 0;
    protected String mUserName;
    protected String mPassword;
    protected String mHardwareID;
    protected boolean mBondedSuccess = false;
    protected ByteArrayBuffer mEPROMBuffer;
    /**
     * Column names of the devices table. storeDevice writes all six, and the constructor reads
     * back all but Key_Address, whose query uses a literal "address=?".
     */
    public final static String Key_Address = "address";
    public final static String Key_LoggedInName = "loggin_name";
    public final static String Key_Password = "password";
    public final static String Key_Type = "type";
    public final static String Key_Checksum = "checksum";
    public final static String Key_State = "state";
    public final static String NotifyID_DISCONNECT = "disconnect";
    /**
     * The default listener does nothing, so the SignInDev branch can call it even when
     * setOnBluetoothListener has not been used.
     */
    protected OnBluetoothListener mBltListener = new OnBluetoothListener() {
        @Override
        public void onSignInSucceeded() {

        }
    };

    /**
     * Devices table of the app's content provider. The constructor and storeDevice both look rows
     * up in it by hardware ID.
     */
    private final Uri mURI;
    protected Context mContext;
    private CloudConfig mConfig;
    protected String mChecksum;
    protected int mImportIndex = 1;
    protected int mExportIndex = 1;
    /**
     * Both are set by initExportVar, and their sum sizes the export payload buffer.
     */
    protected int mCfgHeaderSize;
    protected int mSectionSize;

    /**
     * Name and time stored with an exported config. Set them before the Export action completes,
     * because OnActionSucceeded passes them to CloudConfig.appendConfig.
     */
    private String mExportName;
    private String mExportTime;

    public BluetoothLEDOld(Context context, BluetoothDevice device, UIMessenger messenger, CloudConfig config) {

        mConfig = config;
        // The lock is created before anything else uses it, because connect hands it to
        // RepeatLauncher and getLocker exposes it.
        mThreadLocker = new ReentrantLock();
        mContext = context;
        mDevice = device;
        mReceiver = new DeviceReceiver(context);
        mBTMessenger = messenger;
        // This default state is kept when the name does not split into three parts.
        mState = BluetoothDeviceState.NewDevice;
        mURI = Uri.parse("content://assistant.ui.provider?table=devices");
        ContentResolver contentResolver = mContext.getContentResolver();
        // Device name format: <type>&<hardware id>&<user name>
        String[] nameParts = device.getName().split("&");
        // Expected name: type, hardware ID and user name joined by '&'. Names with other than three
        // parts skip parsing, so mType stays 0, mState NewDevice and the hardware ID null.
        if (nameParts.length == 3) {
            mType = convert2Integer(nameParts[0]);
            mHardwareID = nameParts[1];
            String userName = nameParts[2];
            // A user-name part containing "New" anywhere, for example "New1", marks the device
            // NewDevice. Any other text gives UsedByAnother.
            if (userName.contains("New")) {
                mState = BluetoothDeviceState.NewDevice;
                mUserName = userName;
            } else {
                mState = BluetoothDeviceState.UsedByAnother;
                mUserName = userName;
            }

            // A stored row keyed by the parsed hardware ID overrides everything derived from the
            // name above, including state and type.
            Cursor cursor = contentResolver.query(mURI, null, "address=?", new String[]{getAddress()}, null);
            if (cursor.getCount() > 0) {
                // Position -1 is before the first row. The move places the cursor on the first
                // match, so only that row is read.
                if (cursor.getPosition() == -1) {
                    cursor.moveToNext();
                }
                // valueOf throws IllegalArgumentException if the stored text is not a
                // BluetoothDeviceState constant name.
                mState = BluetoothDeviceState.valueOf(cursor.getString(cursor.getColumnIndex(Key_State)));
                mUserName = cursor.getString(cursor.getColumnIndex(Key_LoggedInName));
                mPassword = cursor.getString(cursor.getColumnIndex(Key_Password));
                mType = cursor.getInt(cursor.getColumnIndex(Key_Type));
                mChecksum = cursor.getString(cursor.getColumnIndex(Key_Checksum));
            }
            cursor.close();
        }
    }

    public void setExportName(String exportName){
        mExportName = exportName;
    }

    public void setExportTime(String exportTime){
        mExportTime = exportTime;
    }

    /**
     * Drops the connection first, then removes the pairing.
     */
    public void clear() {
        disconnect();
        removeBonded();
    }

    /**
     * Maps the type part of the name to a number. For example, "AceWp" gives 2 and "W" gives 4.
     * Any other text, including a different letter case, gives 0. equals is called on deviceType,
     * so it must not be null.
     */
    private Integer convert2Integer(String deviceType) {
        if (deviceType.equals("W"))
            return 4;
        else if (deviceType.equals("AceOne"))
            return 1;
        else if (deviceType.equals("AceWp"))
            return 2;
        else if (deviceType.equals("WKH"))
            return 3;
        else if (deviceType.equals("NAZAM"))
            return 5;
        else if (deviceType.equals("NAZAH"))
            return 7;
        else
            return 0;
    }

    public ReentrantLock getLocker() {
        return mThreadLocker;
    }

    /**
     * Returns the hardware ID parsed from the device name, not the Bluetooth MAC address. It is
     * null when the name did not have three parts, and it is the key for every devices-table query
     * in this class.
     */
    public String getAddress() {
        return mHardwareID;
    }

    /**
     * Reads the name from the BluetoothDevice on each call. mFriendlyName is not consulted.
     */
    public String getFriendlyName() {
        return mDevice.getName();
    }

    public String getLoginName() {
        return mUserName;
    }

    public void setLoginName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pass) {
        mPassword = pass;
    }

    public Integer getType() {
        return mType;
    }

    public BluetoothDeviceState getState() {
        return mState;
    }

    /**
     * removeBond is reached by reflection, and any failure is only printed.
     */
    public void removeBonded() {
        Log.i("my-app", "解除匹配：" + mDevice.getName());
        try {
            Method removeBondMethod = mDevice.getClass().getMethod("removeBond");
            removeBondMethod.invoke(mDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once if the device is already bonded. Otherwise it starts bonding and blocks
     * the caller for up to 10 seconds. The result is true only if bonded() reported this device's
     * MAC address within that time.
     */
    public boolean startBond() throws InterruptedException {
        if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            Log.i("my-app", "设备已经绑定");
            return true;
        } else {
            bond();
            waitBonding();
            return mBondedSuccess;
        }
    }

    public void bond() {
        try {
            Method createBondMethod = mDevice.getClass().getMethod("createBond");
            createBondMethod.invoke(mDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous result is cleared before waiting, so a timeout leaves false. The wait uses this
     * object's monitor, the same one bonded() notifies on.
     */
    protected void waitBonding() throws InterruptedException {
        int timeout = 10000;
        mBondedSuccess = false;
        synchronized (this) {
            wait(timeout);
        }
    }

    /**
     * Compares the reported address with the device's MAC address, not the hardware ID. The
     * outcome is stored before notify, so the thread woken in waitBonding reads the new value.
     */
    public void bonded(String address) {
        mBondedSuccess = mDevice.getAddress().equals(address);
        synchronized (this) {
            notify();
        }
    }

    /**
     * getDeclaredMethod only finds a setPin declared on the device's own runtime class. The PIN is
     * sent as UTF-8 bytes, so "1234" becomes four bytes. Returns false if the lookup, the encoding
     * or the call throws.
     */
    public boolean setPin(String pin) {
        boolean result = true;
        try {
            Method setPinMethod = mDevice.getClass().getDeclaredMethod("setPin", byte[].class);
            setPinMethod.invoke(mDevice, pin.getBytes("UTF-8"));
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Also reflective. Errors are printed and otherwise ignored.
     */
    public void cancelPairingUserInput() {
        try {
            Method cancelPairingUserInputMethod = mDevice.getClass().getMethod("cancelPairingUserInput");
            cancelPairingUserInputMethod.invoke(mDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	protected BluetoothSocket mSocket;
    protected RepeatLauncher mRepeator;

    public void connect() throws IOException {
        // Fixed service UUID that the RFCOMM socket looks up on the remote device.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // A second connect while connected returns without opening another socket or starting
        // another launcher.
        if (isConnected()) {
            Log.i("my-app", "socket is connected");
            return;
        }

        mSocket = mDevice.createRfcommSocketToServiceRecord(uuid);

        // This will block until it succeeds in connecting to the device
        // through the Bluetooth socket or throw an exception
        mSocket.connect();
        Log.i("my-app", "socket connected");
        // The flag is set before the launcher starts, because mCmdStatus ignores interrupts while
        // isConnected() is false.
        setConnected(true);

        // The launcher receives the shared lock, mReceiver and mCmdStatus. Its callbacks drive the
        // account, export and import handling below.
        mRepeator = new RepeatLauncher(mContext, null, mReceiver, mThreadLocker, mCmdStatus);
        mRepeator.start();
    }

    /**
     * Closes the launcher, then the socket, then sends the disconnect notice. If a close throws
     * IOException, notifyInterrupt is skipped, but the flag and the socket reference are still
     * cleared afterwards.
     */
    public void disconnect() {
        try {
            if(mRepeator != null){
                mRepeator.close();
            }

            if (mSocket != null) {
                mSocket.close();
            }

            notifyInterrupt();
        } catch (IOException e) {
            Log.d("my-app", "SOCKET Close Exception::");
            Log.d("my-app", e.getMessage());
        }
        setConnected(false);
		mSocket = null;
    }
    private boolean mConnected;	
	
    /**
     * Reads the account from the device and compares its checksum with the ELF hash checksum of
     * the locally held name and password. If the send returns false, the pairing is removed.
     * Exceptions and a mismatch both return false. connect sets mRepeator together with the flag
     * that isConnected() guards.
     */
    public boolean checkAccount() {
        if (!isConnected()){
            return false;
        }

        Log.e("","sam Account 5");
        AccountInfoCommand command = new AccountInfoCommand();
        try {
            if(mRepeator.sendCommand(command)){
                String checksum = ELFHashChecker.getChecksumString(mUserName, mPassword).toString();
                return  checksum.equals(command.mChecksum);
            }else {
                removeBonded();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the device's account into the fields without a checksum check. It does not change
     * mState or write the devices table.
     */
    public boolean syncAccount() {
        if (!isConnected()){
            return false;
        }

        Log.e("","sam Account 6");
        AccountInfoCommand command = new AccountInfoCommand();
        try {
            if(mRepeator.sendCommand(command)){
                mUserName = command.mDevName;
                mPassword = command.mPassword;
                mChecksum = command.mChecksum;
                mType = command.mDevType;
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
        return mState == BluetoothDeviceState.Latest;
    }

    /**
     * Signals the provider with an update on its disconnect table, with no values, then sends
     * DeviceInterrupt to the UI.
     */
    public void notifyInterrupt(){
        mContext.getContentResolver().update(Uri.parse("content://assistant.ui.provider?table=disconnect"), null, null, null);
        mBTMessenger.sendMessage(DispatchCode.DeviceInterrupt);
    }

    /**
     * Callbacks from the RepeatLauncher started in connect.
     */
    protected AbsLauncher.OnCommandStatusListener mCmdStatus = new AbsLauncher.OnCommandStatusListener() {
        @Override
        public void OnInterrupt() {
            // The connected check makes repeated interrupts disconnect only once, because
            // disconnect clears the flag.
            if(!isConnected()){
                return;
            }
            Log.d("my-app", "Repeat Interrupt");
            disconnect();
        }

        @Override
        public void OnInterrupt(CommandNames name) {
            if(!isConnected()){
                return;
            }
            Log.d("my-app", "Interrupt");
            disconnect();
            // Only Import, Export and ModifyAccount get their own message. Other names end after
            // the DeviceInterrupt sent by disconnect.
            switch (name) {
                case Import:
                    mBTMessenger.sendMessage(DispatchCode.ImportInterrupt);
                    break;
                case Export:
                    mBTMessenger.sendMessage(DispatchCode.ExportInterrupt);
                    break;
                case ModifyAccount:
                    mBTMessenger.sendMessage(DispatchCode.ModifyDeviceAccountFailed);
                    return;
            }
        }

        @Override
        public void OnCommandSuccess(CommandNames name, Command cmd) {
            // DeviceSendEnd is sent for every successful command, before the per-command handling.
            mBTMessenger.sendMessage(DispatchCode.DeviceSendEnd);
            switch (name) {
                case SNCfg:
                    // A result code of 0 is reported as success. Any other value is reported as
                    // failure.
                    if(((SNCommand)cmd).mResult == 0){
                        mBTMessenger.sendMessage(DispatchCode.SNSucceeded);
                    }else {
                        mBTMessenger.sendMessage(DispatchCode.SNFailed);
                    }
                    break;
                case SignInDev:
                    Log.e("","sam Account 7");
                    AccountInfoCommand account = (AccountInfoCommand)cmd;
                    // Sign-in succeeds only when the device's checksum equals the one computed
                    // from the locally entered name and password. Only then are the device's
                    // values adopted, the state set to Latest and the row stored.
                    String checksum = ELFHashChecker.getChecksumString(mUserName, mPassword).toString();
                    if(checksum.equals(account.mChecksum)){
                        mUserName = new String(account.mDevName);
                        mPassword = new String(account.mPassword);
                        mChecksum = new String(account.mChecksum);
                        mType = account.mDevType;
                        mState = BluetoothDeviceState.Latest;
                        mBTMessenger.deviceSignInSucceeded(mUserName);
                        mBltListener.onSignInSucceeded();
                        storeDevice();
                    }else {
                        mBTMessenger.deviceSignInFailed(UIMessenger.SignInFailed.Password);
                    }
                    break;
                case ModifyAccount:
                    Log.e("","sam Account 8");
                    // Unlike SignInDev, the modified account is adopted without a checksum
                    // comparison.
                    AccountInfoCommand mdCommand = (AccountInfoCommand)cmd;
                    mUserName = new String(mdCommand.mDevName);
                    mPassword = new String(mdCommand.mPassword);
                    mChecksum = new String(mdCommand.mChecksum);
                    mType = mdCommand.mDevType;
                    mState = BluetoothDeviceState.Latest;
                    mBTMessenger.modifyAccountSucceeded(mUserName);
                    storeDevice();
                    break;
                case Export: {
                    ExportCommand command = (ExportCommand)cmd;
                    // Sections are appended in arrival order, so initExportVar must have created
                    // mEPROMBuffer first. Progress is reported as the section index against a
                    // fixed total of 32.
                    mEPROMBuffer.append(command.mData, 0, command.mData.length);
                    mBTMessenger.exportProgress(command.mSectionIndex, 32);
                }
                break;
                case Import:{
                    ImportCommand command = (ImportCommand)cmd;
                    mBTMessenger.importProgress(command.mSectionIndex, 32);
                }
                break;

            }
        }

        @Override
        public void OnActionSucceeded(CommandNames name) {
            switch (name) {
                case Import:
                    //通知APP 写入成功FC
                    mBTMessenger.sendMessage(DispatchCode.ImportSucceeded);
                    break;
                case Export:
                    // Header: 4 bytes config code, then minor and buildlow version bytes
                    int exportCode = getConfigCode();
                    // IntegerToBytes fills the list, and its first four entries become header
                    // bytes 0 to 3. The code used here is getConfigCode(), which is 20110323.
                    ArrayList<Integer> hash = new ArrayList<Integer>();
                    Command.IntegerToBytes(exportCode,hash);
                    byte[] exportHash = new byte[6];
                    for(int i=0;i<4;i++){
                        exportHash[i] = hash.get(i).byteValue();
                    }
                    // The minor and buildlow values come from the table at Command.sURI and are
                    // narrowed to bytes by getAsByte.
                    ContentValues versionValues = TableCreator.queryDB(mContext,Command.sURI);
                    exportHash[4] = versionValues.getAsByte("minor");
                    exportHash[5] = versionValues.getAsByte("buildlow");

                    // After initExportVar the initial capacity is 4160 + 6 = 4166 bytes, and
                    // ByteArrayBuffer grows if more is appended. The payload is the 6-byte header
                    // followed by every collected section.
                    ByteArrayBuffer data = new ByteArrayBuffer(mSectionSize+mCfgHeaderSize);
                    data.append(exportHash, 0, exportHash.length);
                    data.append(mEPROMBuffer.toByteArray(), 0, mEPROMBuffer.length());
                    // Base64.DEFAULT output contains line breaks. This encoded text is what
                    // CloudConfig stores under mExportName and mExportTime.
                    String config = Base64.encodeToString(data.toByteArray(), Base64.DEFAULT);
                    mConfig.appendConfig(mExportName, mExportTime, config);
                    mBTMessenger.sendMessage(DispatchCode.ExportSucceeded);
                    break;
                case EnterNormalCfg:
                    Log.d("my-app","参数初始化成功，开启KeepAlive");
                    // Once normal config mode is entered, the launcher's repeated content is
                    // replaced by a single ping with a repeat delay of 2000.
                    PingCommand command = new PingCommand();
                    command.mRepeatDelay = 2000;
                    changeRepeatContent(command);
                    break;
            }
        }

        @Override
        public void OnCommandBegin(){
            mBTMessenger.sendMessage(DispatchCode.DeviceSendBegin);
        }

        @Override
        public void OnCommandEnd(){
            mBTMessenger.sendMessage(DispatchCode.DeviceSendEnd);
        }

    };
    /**
     * Must run before an export. It sets the header size to 6 and the section size to 4096 + 64 =
     * 4160, and creates the empty buffer the Export callbacks fill. Calling it again discards any
     * sections already collected.
     */
    public void initExportVar(){
        mCfgHeaderSize = 6;
        mSectionSize = 4096 + 64;
        mEPROMBuffer = new ByteArrayBuffer(mSectionSize);
    }

    public void setOnBluetoothListener(OnBluetoothListener l) {
        mBltListener = l;
    }

    public void launchCommand(CommandNames name, Command command) {
        if (mSocket == null) {
            return;
        }
    }

    public void launchCommand(CommandNames name, ArrayList<Command> commandQueue) {
        if (mSocket == null) {
            return;
        }
    }

    /**
     * Does nothing before connect has created a launcher.
     */
    public void changeRepeatContent(Command command){
        if(mRepeator == null){
            return;
        }
        mRepeator.change(command);
    }

    public void changeRepeatContent(ArrayList<Command> commandQueue){
        if(mRepeator == null){
            return;
        }
        mRepeator.change(commandQueue);
    }

    /**
     * Becomes the first four bytes of the export header.
     */
    public int getConfigCode(){
        return 20110323;
    }

    /**
     * Demotes Latest rows first. Then it updates the row with this hardware ID, or inserts one if
     * no such row exists.
     */
    protected void storeDevice() {
        resetDevices();
        ContentValues values = new ContentValues();
        values.put(Key_Address, getAddress());
        values.put(Key_LoggedInName, getLoginName());
        values.put(Key_Password, getPassword());
        values.put(Key_Type, getType());
        values.put(Key_Checksum, mChecksum);
        values.put(Key_State, mState.toString());

        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(mURI, null, "address=?", new String[]{getAddress()}, null);
        if (cursor.getCount() > 0) {
            contentResolver.update(mURI, values, "address=?", new String[]{getAddress()});
        } else {
            mContext.getContentResolver().insert(mURI, values);
        }
        cursor.close();
    }

    /**
     * Runs only when this device is Latest. Every row currently marked Latest becomes Recorded, so
     * the row storeDevice writes next is the one left Latest.
     */
    protected void resetDevices() {
        if (!mState.equals(BluetoothDeviceState.Latest)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(Key_State, BluetoothDeviceState.Recorded.toString());
        mContext.getContentResolver().update(mURI, values, "state=?", new String[]{BluetoothDeviceState.Latest.toString()});
    }

    /**
     * Shared with RepeatLauncher and exposed through getLocker.
     */
    protected ReentrantLock mThreadLocker;

    /**
     * Reflects only connect and disconnect. The socket's own state is not consulted.
     */
    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        this.mConnected = connected;
    }


}
