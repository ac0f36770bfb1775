package assistant.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import assistant.core.util.BluetoothDeviceState;
import assistant.core.util.BluetoothLeService;
import assistant.core.util.BluetoothUtil;
import assistant.core.util.DeviceData;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Scan, device selection and connection behind MethodFirst and MethodManage.
 *
 * start() runs an LE scan for SCAN_PERIOD ms; each advertisement's UUID is turned into the
 * "type&hardwareId&name" entry of DeviceData and handed to onFound. When the scan ends (or connect
 * cuts it short) onDiscoveryFinished decides by mState what follows. run() is the connect thread:
 * it links the selected LED, waits for its services, starts the LED's senders with connect(),
 * reads the device account and reports the result through the UIMessenger.
 */
public abstract class AbsMethodNew implements Runnable {
	private static final String TAG = "AbsMethodNew";

	/** Length of one scan, in ms. */
	public static final long SCAN_PERIOD = 5000;
	/** Longest wait for the link and its services, in ms. */
	public static final long CONNECT_TIMEOUT = 15000;

	public enum State {
		Found, NotFound, FoundLatest, Select, Stop, Close
	}

	/**
	 * Set while the Bluetooth manager page is open: a scan that finds nothing reports at once
	 * instead of retrying.
	 */
	public static boolean isRetryAlways = false;

	/** The method whose scan is running; one scan at a time per adapter. */
	private static AbsMethodNew sScanning;

	protected Context mContext;
	protected UIMessenger mMessenger;
	protected CloudConfig mCfg;
	protected volatile State mState = State.NotFound;
	protected int NoFoundRetry = 0;
	protected volatile Bluetooth4LED mSelectLED;
	/** Devices found so far, by hardware id, in the order found. */
	protected Map<String, Bluetooth4LED> mLEDContrainer = new LinkedHashMap<String, Bluetooth4LED>();

	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	protected boolean mScanning = false;

	public AbsMethodNew(Context context, UIMessenger messenger, CloudConfig cfg) {
		mContext = context;
		mMessenger = messenger;
		mCfg = cfg;
	}

	public abstract void onFound(BluetoothDevice device);

	public abstract void onDiscoveryFinished();

	public abstract void onConnected();

	protected final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device == null || scanRecord == null) {
				return;
			}
			UUID uuid = BluetoothUtil.parseUUIDs(scanRecord);
			if (uuid == null) {
				return;
			}
			DeviceData.getInstance().addDeviceName(device.getAddress(),
					BluetoothUtil.processUUID(device, uuid.toString()));
			onFound(device);
		}
	};

	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
			onDiscoveryFinished();
		}
	};

	protected BluetoothAdapter getAdapter() {
		return BluetoothUtil.getBluetoothAdapter(mContext);
	}

	/**
	 * Starts a scan of SCAN_PERIOD ms, ending any scan another method left running.
	 */
	public void start() {
		Log.i(TAG, "start scan");
		synchronized (AbsMethodNew.class) {
			if (sScanning != null && sScanning != this) {
				sScanning.stopScan();
			}
			sScanning = this;
		}
		stopScan();
		mState = State.NotFound;
		BluetoothAdapter adapter = getAdapter();
		mMessenger.sendMessage(DispatchCode.StartBTDiscovery);
		synchronized (this) {
			mScanning = adapter != null && adapter.startLeScan(mLeScanCallback);
		}
		if (!mScanning) {
			Log.e(TAG, "startLeScan failed");
		}
		mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
	}

	/**
	 * Ends the running scan without onDiscoveryFinished.
	 */
	protected void stopScan() {
		mHandler.removeCallbacks(mScanTimeout);
		synchronized (this) {
			if (!mScanning) {
				return;
			}
			mScanning = false;
		}
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Ends the scan and hands over to onDiscoveryFinished in the new state.
	 */
	protected void finishScan(State state) {
		mState = state;
		stopScan();
		onDiscoveryFinished();
	}

	public void stop() {
		finishScan(State.Stop);
	}

	/**
	 * Closing: the scan ends and the selected device's bond is removed; its link stays.
	 */
	public void turnOFF() {
		finishScan(State.Close);
	}

	public void removeBonded() {
		Bluetooth4LED led = mSelectLED;
		if (led != null) {
			led.removeBonded();
		}
	}

	/**
	 * The user signs in to the device: no more scanning.
	 */
	public void onSignIn() {
		mState = State.Stop;
		stopScan();
	}

	public Bluetooth4LED getSelectLED() {
		return mSelectLED;
	}

	/**
	 * The Bluetooth4LED of a device whose advertised name parsed into "type&hardwareId&name",
	 * reusing the one already made for that hardware id; null for any other device.
	 */
	protected Bluetooth4LED filterBluetooth(BluetoothDevice device) {
		String name = DeviceData.getInstance().getDeviceName(device);
		if (name == null) {
			return null;
		}
		String[] infos = name.split("&");
		if (infos.length != 3 || infos[0].length() == 0 || infos[1].length() == 0) {
			return null;
		}
		Bluetooth4LED led = mLEDContrainer.get(infos[1]);
		if (led == null && mSelectLED != null && infos[1].equals(mSelectLED.getAddress())) {
			led = mSelectLED;
		}
		if (led == null) {
			led = new Bluetooth4LED(mContext, device, mMessenger, mCfg);
		}
		return led;
	}

	/**
	 * Selects the device with this hardware id (found in this or an earlier scan) and connects
	 * it through onDiscoveryFinished in state Select.
	 */
	public void connect(String address) {
		Log.i(TAG, "connect " + address);
		Bluetooth4LED led = address == null ? null : mLEDContrainer.get(address);
		if (led == null && mSelectLED != null && address != null && address.equals(mSelectLED.getAddress())) {
			led = mSelectLED;
		}
		if (led == null && address != null) {
			String mac = DeviceData.getInstance().getAddressByHardwareHash(address);
			BluetoothAdapter adapter = getAdapter();
			if (mac != null && adapter != null) {
				led = filterBluetooth(adapter.getRemoteDevice(mac));
			}
		}
		if (led == null) {
			mMessenger.sendMessage(DispatchCode.ConnectDeviceException);
			return;
		}
		Bluetooth4LED old = mSelectLED;
		if (old != null && old != led && old.isConnected()) {
			old.disconnect();
		}
		mSelectLED = led;
		finishScan(State.Select);
	}

	/**
	 * The connect thread.
	 */
	@Override
	public void run() {
		final Bluetooth4LED led = mSelectLED;
		if (led == null) {
			return;
		}
		Log.i(TAG, "connect thread: " + led.getAddress());
		if (!led.isConnected()) {
			if (!link(led)) {
				Log.e(TAG, "connect thread: no link");
				mMessenger.sendMessage(DispatchCode.ConnectDeviceException);
				return;
			}
			try {
				led.connect();
			} catch (IOException e) {
				e.printStackTrace();
				mMessenger.sendMessage(DispatchCode.ConnectDeviceException);
				return;
			}
		}
		if (led.isLatest()) {
			// The last signed-in device: its stored account must still match the device.
			if (led.checkAccount()) {
				mMessenger.foundLatestDevice(led.getLoginName());
				onConnected();
				return;
			}
			led.mState = BluetoothDeviceState.Recorded;
		}
		if (!led.syncAccount()) {
			Log.e(TAG, "connect thread: account not read");
			led.disconnect();
			mMessenger.sendMessage(DispatchCode.ConnectDeviceException);
			return;
		}
		mMessenger.connectedDevice(led.getState(), led.getLoginName());
		onConnected();
	}

	/**
	 * Opens the GATT link of the LED and waits until its services are discovered; false on
	 * disconnection or after CONNECT_TIMEOUT ms.
	 */
	protected boolean link(Bluetooth4LED led) {
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] ready = new boolean[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ready[0] = BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(intent.getAction());
				done.countDown();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		mContext.registerReceiver(receiver, filter);
		try {
			if (!led.startConnect()) {
				return false;
			}
			return done.await(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS) && ready[0];
		} catch (InterruptedException e) {
			return false;
		} finally {
			mContext.unregisterReceiver(receiver);
		}
	}
}
