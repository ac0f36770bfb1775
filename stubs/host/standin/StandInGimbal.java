/*
 * Stand-in (host side) for the gimbal, a Bluetooth LE device that test machines lack: a plain peer
 * on Robolectric's Bluetooth shadows that advertises, takes the GATT link and answers the app's frames
 * from its own state. What it answers and its API are in the class comment below.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import assistant.core.util.DeviceType;
import assistant.wkm.commands.CRC16Checker;
import assistant.wkm.commands.Command;
import assistant.wkm.commands.ELFHashChecker;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A plain stand-in for the gimbal, a Bluetooth LE device that test machines lack. It plays the
 * device's part against Robolectric's Bluetooth shadows, as shared/notes/protocol.md describes it:
 * it advertises while the app scans, accepts the GATT link (service 55f1, write characteristic
 * 33f0, notify characteristic 33f1 with its CCCD 0x2902), puts the app's writes of at most 20 bytes
 * back together into frames, checks each frame's CRC with the app's own CRC16Checker (trying the
 * four keys the app uses) and answers from its own state, in notifications of at most 20 bytes
 * through the app's gatt callback (onCharacteristicChanged). It answers:
 * <ul>
 * <li>ping 257 (ack 258);</li>
 * <li>the account read 1547 and write 1545 (ack 1546: name, password, ELF checksum, device type);</li>
 * <li>the lock status read 1550 and write 1548 (ack 1549);</li>
 * <li>device information 704 (ack 705: loader, GCU and system firmware, hardware id);</li>
 * <li>export 658 and import 660 of 128-byte sections of its configuration image (acks 659, 661);
 * the image holds the import/export rows of the parameter table as index and value;</li>
 * <li>the gimbal parameter commands 0xA202 read, 0xA204 write (clamped to the row's min/max, only
 * writable rows), 0xA206 reset to defaults, and the 0xA209 stream that the fix_send auto-reply rows
 * set up (slot k sends fix_send_index[start..start+size-1] send_frequency times a second);</li>
 * <li>auto calibration: adaptation_0 written 1 runs for 3 s of the app's time, then reads 101 for a second
 * (and until a stream frame has carried it), then 0.</li>
 * </ul>
 * The parameters are the rows of the app's res/raw/gimbal_cmd_table, each starting at its default.
 * Other frames get no answer.
 *
 * <p>API (all calls on the main thread):
 * <ul>
 * <li>{@code new StandInGimbal(context, DeviceType.Gimbal | RoninM | RoninMX, "1a2b3c4d", name,
 * password)}: a switched-off gimbal; the hardware id is 8 hex digits; name null (password ignored)
 * makes a new device, which advertises the name ffffffffffffffffff00; otherwise it is known under
 * name (at most 9 characters, as the app writes it) and password (at most 6).</li>
 * <li>{@link #powerOn()}: switch it on; from the next pump it advertises and takes connections.
 * Parameters not kept in EEPROM (attribute bit 2) start again at their defaults.</li>
 * <li>{@link #powerOff()}: switch it off as a person does: the link drops (the app's gatt callback
 * gets "disconnected") and it stops advertising; connects made while off wait for the next
 * power-on.</li>
 * <li>{@link #pump()}: call it often from the host's idle loop, between idling the main looper: it
 * delivers the advertisement to every scan callback registered since (again when the name changes),
 * completes a pending connection, handles the frames written since and delivers due replies (each a
 * short moment after its request, so the app's sender is waiting for it) and stream frames.</li>
 * <li>{@link #getMacAddress()}, {@link #getName()} (null while new), {@link #getPassword()},
 * {@link #getLockStatus()}, {@link #isLinked()}, {@link #getParameter(String)} (a row's value by its
 * table name), {@link #setParameter(String, double)} (the gimbal's own sensors change a value, e.g. the
 * battery voltage).</li>
 * </ul>
 */
public class StandInGimbal {

	private static final String TAG = "StandInGimbal";

	static final UUID SERVICE = UUID.fromString("000055f1-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("000033f0-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("000033f1-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The CRC seeds the app uses: wkm default, then the keys of device types 8, 9 and 10. */
	private static final int[] CRC_KEYS = { 0x3692, 25, 21, 32 };
	private static final int CHUNK = 20;
	private static final long REPLY_DELAY_NANOS = 40000000L;
	private static final int SECTION = 128;
	private static final int IMAGE_SIZE = 32 * SECTION;

	/** Firmware versions, most significant part first; the frame headers carry the GCU version. */
	public static final int[] LOADER_VERSION = { 1, 0, 0, 0 };
	public static final int[] GCU_VERSION = { 1, 2, 0, 5 };
	public static final int[] SYSTEM_VERSION = { 1, 3, 0, 2 };

	private final DeviceType type;
	private final String hardwareId;
	private final String mac;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final GimbalParameters parameters;

	private String name;
	private String password;
	private int lockStatus;
	private int[] importImage;

	private volatile boolean poweredOn;
	private volatile boolean linkUp;
	private volatile boolean notificationsOn;
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGatt pendingGatt;

	private final Map<BluetoothAdapter.LeScanCallback, String> advertisedTo =
			new IdentityHashMap<BluetoothAdapter.LeScanCallback, String>();
	private final ConcurrentLinkedQueue<byte[]> incoming = new ConcurrentLinkedQueue<byte[]>();
	private final List<Integer> received = new ArrayList<Integer>();
	private final List<long[]> dueTimes = new ArrayList<long[]>();
	private final List<int[]> replies = new ArrayList<int[]>();
	private final long[] lastStream = new long[16];
	private final boolean[] streaming = new boolean[16];
	private int streamSeq;
	private int streamKey = 25;
	private static final String ADAPTATION = "adaptation_0";
	private static final long CALIBRATION_MILLIS = 3000;
	private long calibrationStart;
	/** Whether a stream frame has gone out since the calibration reached 101. */
	private boolean calibrationReported;

	public StandInGimbal(Context context, DeviceType type, String hardwareId, String name, String password) {
		if (type != DeviceType.Gimbal && type != DeviceType.RoninM && type != DeviceType.RoninMX) {
			throw new IllegalArgumentException("device type must be Gimbal, RoninM or RoninMX");
		}
		if (!hardwareId.matches("[0-9a-fA-F]{8}")) {
			throw new IllegalArgumentException("hardware id must be 8 hex digits");
		}
		this.type = type;
		this.hardwareId = hardwareId.toLowerCase(Locale.ROOT);
		if (name != null) {
			this.name = name.length() > 9 ? name.substring(0, 9) : name;
			this.password = password.length() > 6 ? password.substring(0, 6) : password;
		} else {
			this.password = "";
		}
		String upper = this.hardwareId.toUpperCase(Locale.ROOT);
		mac = "00:D1:" + upper.substring(0, 2) + ":" + upper.substring(2, 4) + ":" + upper.substring(4, 6)
				+ ":" + upper.substring(6, 8);
		parameters = new GimbalParameters(context);
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The adapter keeps one device object per address, so the app reaches this one whether it
		// connects through the scanned device or through getRemoteDevice(address).
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setGattConnectionInterceptor(this::attach);
	}

	public String getMacAddress() {
		return mac;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public int getLockStatus() {
		return lockStatus;
	}

	public boolean isLinked() {
		return linkUp;
	}

	public double getParameter(String rowName) {
		return row(rowName).value;
	}

	public void setParameter(String rowName, double value) {
		GimbalParameters.Row row = row(rowName);
		row.value = value;
	}

	private GimbalParameters.Row row(String rowName) {
		GimbalParameters.Row row = parameters.row(rowName);
		if (row == null) {
			throw new IllegalArgumentException("no parameter " + rowName + " in gimbal_cmd_table");
		}
		return row;
	}

	public void powerOn() {
		if (poweredOn) {
			return;
		}
		parameters.resetVolatile();
		advertisedTo.clear();
		poweredOn = true;
	}

	public void powerOff() {
		if (!poweredOn) {
			return;
		}
		poweredOn = false;
		advertisedTo.clear();
		BluetoothGatt linked = gatt;
		if (linkUp && linked != null) {
			shadowOf(linked).notifyDisconnection(mac);
		}
		linkUp = false;
		notificationsOn = false;
		clearLink();
	}

	public void pump() {
		if (!poweredOn) {
			incoming.clear();
			return;
		}
		advertise();
		BluetoothGatt waiting = pendingGatt;
		if (waiting != null) {
			pendingGatt = null;
			shadowOf(waiting).notifyConnection(mac);
		}
		BluetoothGatt linked = gatt;
		if (linked != null && shadowOf(linked).isClosed()) {
			linkUp = false;
		}
		if (!linkUp) {
			clearLink();
			return;
		}
		byte[] chunk;
		while ((chunk = incoming.poll()) != null) {
			for (byte b : chunk) {
				received.add(b & 0xFF);
			}
		}
		int[] frame;
		while ((frame = nextFrame()) != null) {
			handle(frame);
		}
		if (!notificationsOn) {
			return;
		}
		long now = System.nanoTime();
		calibrate(SystemClock.uptimeMillis());
		while (!replies.isEmpty() && dueTimes.get(0)[0] - now <= 0 && linkUp) {
			dueTimes.remove(0);
			notifyApp(replies.remove(0));
		}
		stream(now);
	}

	// ---- advertising ----

	private void advertise() {
		ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
		List<BluetoothAdapter.LeScanCallback> callbacks =
				new ArrayList<BluetoothAdapter.LeScanCallback>(shadowAdapter.getLeScanCallbacks());
		advertisedTo.keySet().retainAll(callbacks);
		if (linkUp) {
			// no advertising while linked; after the link drops every scan hears it again
			advertisedTo.clear();
			return;
		}
		byte[] record = advertisingRecord();
		String key = hex(record);
		for (BluetoothAdapter.LeScanCallback callback : callbacks) {
			if (!key.equals(advertisedTo.get(callback))) {
				advertisedTo.put(callback, key);
				// The signal strength is always -60 here, whereas a real Android scan reports the
				// strength measured for each advertisement it hears.
				callback.onLeScan(device, -60, record);
			}
		}
	}

	/** Flags, then one complete list of 128-bit UUIDs holding type, name and hardware id. */
	byte[] advertisingRecord() {
		String nameHex;
		if (name == null) {
			nameHex = "ffffffffffffffffff00";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				sb.append(String.format(Locale.ROOT, "%02x", i < name.length() ? name.charAt(i) & 0xFF : 0));
			}
			nameHex = sb.toString();
		}
		String suffix = type == DeviceType.Gimbal ? "01" : type == DeviceType.RoninM ? "11" : "12";
		String uuid = "00" + nameHex + hardwareId + suffix;
		byte[] record = new byte[31];
		record[0] = 0x02;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = 0x11;
		record[4] = 0x07;
		for (int i = 0; i < 16; i++) {
			record[5 + i] = (byte) Integer.parseInt(uuid.substring(30 - 2 * i, 32 - 2 * i), 16);
		}
		return record;
	}

	// ---- the GATT link ----

	/** Robolectric calls this inside connectGatt on the gimbal's device. */
	private void attach(BluetoothGatt newGatt) {
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		shadow.setGattCallback(new LinkCallback(this, shadow.getGattCallback(), notify));
		// Connected at the next pump, once connectGatt has returned the gatt to the app.
		pendingGatt = newGatt;
	}

	/** Whether a "connected" from Robolectric reaches the app: not while the gimbal is off. */
	boolean acceptConnection(BluetoothGatt connecting) {
		if (!poweredOn) {
			pendingGatt = connecting;
			return false;
		}
		gatt = connecting;
		notificationsOn = false;
		linkUp = true;
		return true;
	}

	void linkDropped(BluetoothGatt dropped) {
		if (dropped == gatt) {
			linkUp = false;
			notificationsOn = false;
		}
	}

	/** The app wrote a chunk; may come from any thread. */
	void written(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		if (poweredOn && linkUp && from == gatt && WRITE.equals(characteristic.getUuid()) && value != null) {
			incoming.add(value.clone());
		}
	}

	void descriptorWritten(BluetoothGatt from, BluetoothGattDescriptor descriptor) {
		if (from != gatt || !CCCD.equals(descriptor.getUuid())
				|| !NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
			return;
		}
		byte[] value = descriptor.getValue();
		notificationsOn = value != null && value.length > 0 && (value[0] & 0x03) != 0;
	}

	private void clearLink() {
		incoming.clear();
		received.clear();
		replies.clear();
		dueTimes.clear();
		importImage = null;
	}

	/** Sends one frame to the app as notifications of at most 20 bytes. */
	private void notifyApp(int[] frame) {
		BluetoothGatt linked = gatt;
		LinkCallback link = (LinkCallback) shadowOf(linked).getGattCallback();
		BluetoothGattCharacteristic notify = link.notify;
		for (int start = 0; start < frame.length && linkUp; start += CHUNK) {
			byte[] chunk = new byte[Math.min(CHUNK, frame.length - start)];
			for (int i = 0; i < chunk.length; i++) {
				chunk[i] = (byte) frame[start + i];
			}
			notify.setValue(chunk);
			// The app's callback runs right here, on the thread that calls pump, one chunk after
			// another. On Android the framework calls BluetoothGattCallback from a binder thread,
			// or through the Handler given to connectGatt.
			link.app.onCharacteristicChanged(linked, notify, chunk);
		}
	}

	// ---- frames ----

	/** Takes the next whole frame (the bytes after 55 AA 55 AA) out of what was received. */
	private int[] nextFrame() {
		while (true) {
			int start = -1;
			for (int i = 0; i + 3 < received.size(); i++) {
				if (received.get(i) == 0x55 && received.get(i + 1) == 0xAA && received.get(i + 2) == 0x55
						&& received.get(i + 3) == 0xAA) {
					start = i;
					break;
				}
			}
			if (start < 0) {
				// keep a possible partial header
				while (received.size() > 3) {
					received.remove(0);
				}
				return null;
			}
			received.subList(0, start).clear();
			if (received.size() < 6) {
				return null;
			}
			int length = received.get(4) | (received.get(5) << 8);
			if (length < 30) {
				received.subList(0, 4).clear();
				continue;
			}
			if (received.size() < 4 + length) {
				return null;
			}
			int[] frame = new int[length];
			for (int i = 0; i < length; i++) {
				frame[i] = received.get(4 + i);
			}
			received.subList(0, 4 + length).clear();
			return frame;
		}
	}

	private static int crcKeyOf(int[] frame) {
		int length = frame.length;
		Integer[] body = new Integer[length - 4];
		for (int i = 0; i < body.length; i++) {
			body[i] = frame[i];
		}
		Integer[] crc = { frame[length - 2], frame[length - 1] };
		for (int key : CRC_KEYS) {
			if (CRC16Checker.Verify(body, crc, key)) {
				return key;
			}
		}
		return -1;
	}

	private void handle(int[] frame) {
		int key = crcKeyOf(frame);
		int cmd = Command.MAKEWORD(frame[5], frame[6]);
		if (key < 0) {
			Log.w(TAG, "frame " + cmd + " dropped: bad CRC");
			return;
		}
		int seq = Command.MAKEWORD(frame[3], frame[4]);
		List<Integer> payload = new ArrayList<Integer>();
		for (int i = 26; i < frame.length - 4; i++) {
			payload.add(frame[i]);
		}
		List<Integer> out = new ArrayList<Integer>();
		int ack;
		switch (cmd) {
		case 257:
			ack = 258;
			break;
		case 1547:
			ack = 1546;
			account(out);
			break;
		case 1545:
			ack = 1546;
			setAccount(payload);
			account(out);
			break;
		case 1550:
			ack = 1549;
			out.add(lockStatus);
			break;
		case 1548:
			ack = 1549;
			if (!payload.isEmpty()) {
				lockStatus = payload.get(0);
			}
			out.add(lockStatus);
			break;
		case 704:
			ack = 705;
			deviceInfo(out);
			break;
		case 658:
			ack = 659;
			export(payload, out);
			break;
		case 660:
			ack = 661;
			importSection(payload, out);
			break;
		case 0xA202:
			ack = 0xA203;
			streamKey = key;
			read(payload, out);
			break;
		case 0xA204:
			ack = 0xA205;
			streamKey = key;
			write(payload, out);
			break;
		case 0xA206:
			ack = 0xA207;
			streamKey = key;
			parameters.resetAll();
			break;
		default:
			Log.i(TAG, "no answer to command " + cmd);
			return;
		}
		dueTimes.add(new long[] { System.nanoTime() + REPLY_DELAY_NANOS });
		replies.add(reply(frame[2], seq, ack, 0, out, key));
	}

	/** 55 AA 55 AA, header, result, params, two zero bytes, CRC of everything from the length on. */
	private int[] reply(int version, int seq, int ack, int result, List<Integer> params, int key) {
		int length = 31 + params.size();
		List<Integer> body = new ArrayList<Integer>();
		body.add(length & 0xFF);
		body.add(length >> 8);
		body.add(version);
		body.add(seq & 0xFF);
		body.add((seq >> 8) & 0xFF);
		body.add(ack & 0xFF);
		body.add(ack >> 8);
		body.add(0);
		body.add(0);
		body.add(0);
		for (int part : GCU_VERSION) {
			body.add(part);
		}
		for (int i = 0; i < 8; i++) {
			body.add((int) hardwareId.charAt(i));
		}
		body.add(0);
		body.add(0);
		body.add(0);
		body.add(0);
		body.add(result);
		body.addAll(params);
		int crc = CRC16Checker.getCheckSum(body.toArray(), 0, key);
		int[] frame = new int[4 + body.size() + 4];
		frame[0] = 0x55;
		frame[1] = 0xAA;
		frame[2] = 0x55;
		frame[3] = 0xAA;
		for (int i = 0; i < body.size(); i++) {
			frame[4 + i] = body.get(i);
		}
		frame[frame.length - 2] = crc & 0xFF;
		frame[frame.length - 1] = (crc >> 8) & 0xFF;
		return frame;
	}

	// ---- account, device information ----

	private void account(List<Integer> out) {
		ArrayList<Integer> nameBytes = new ArrayList<Integer>();
		ArrayList<Integer> passwordBytes = new ArrayList<Integer>();
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				nameBytes.add(name.charAt(i) & 0xFF);
			}
			for (int i = 0; i < password.length(); i++) {
				passwordBytes.add(password.charAt(i) & 0xFF);
			}
		}
		while (passwordBytes.size() < 6) {
			passwordBytes.add(0);
		}
		long checksum = ELFHashChecker.getCheckSum(nameBytes, passwordBytes);
		out.addAll(nameBytes);
		while (out.size() < 10) {
			out.add(0);
		}
		out.addAll(passwordBytes);
		for (int i = 0; i < 4; i++) {
			out.add((int) ((checksum >> (8 * i)) & 0xFF));
		}
		out.add(type.value());
	}

	private void setAccount(List<Integer> payload) {
		if (payload.size() < 16) {
			return;
		}
		name = text(payload.subList(0, 10));
		password = text(payload.subList(10, 16));
	}

	private static String text(List<Integer> bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes) {
			if (b == 0) {
				break;
			}
			sb.append((char) b);
		}
		return sb.toString();
	}

	/** Hardware id, system, GCU and loader versions, each least significant byte first. */
	private void deviceInfo(List<Integer> out) {
		for (int i = 3; i >= 0; i--) {
			out.add(Integer.parseInt(hardwareId.substring(2 * i, 2 * i + 2), 16));
		}
		for (int[] version : new int[][] { SYSTEM_VERSION, GCU_VERSION, LOADER_VERSION }) {
			for (int i = 3; i >= 0; i--) {
				out.add(version[i]);
			}
		}
	}

	// ---- export and import ----

	/** The configuration image: row count, then index and value of each import/export row. */
	private int[] image() {
		List<Integer> bytes = new ArrayList<Integer>();
		int count = 0;
		for (GimbalParameters.Row row : parameters.rows()) {
			if ((row.attribute & GimbalParameters.ATTRIBUTE_IMPORT_EXPORT) != 0 && bytes.size() + 4 + row.size <= IMAGE_SIZE) {
				bytes.add(row.index & 0xFF);
				bytes.add(row.index >> 8);
				GimbalParameters.encode(row, row.value, bytes);
				count++;
			}
		}
		int[] image = new int[IMAGE_SIZE];
		image[0] = count & 0xFF;
		image[1] = count >> 8;
		for (int i = 0; i < bytes.size(); i++) {
			image[2 + i] = bytes.get(i);
		}
		return image;
	}

	private void applyImage(int[] image) {
		List<Integer> bytes = new ArrayList<Integer>();
		for (int b : image) {
			bytes.add(b);
		}
		int count = image[0] | (image[1] << 8);
		int pos = 2;
		for (int i = 0; i < count && pos + 2 <= image.length; i++) {
			GimbalParameters.Row row = parameters.row(image[pos] | (image[pos + 1] << 8));
			if (row == null || (row.attribute & GimbalParameters.ATTRIBUTE_IMPORT_EXPORT) == 0
					|| pos + 2 + row.size > image.length) {
				return;
			}
			if ((row.attribute & GimbalParameters.ATTRIBUTE_WRITABLE) != 0) {
				GimbalParameters.store(row, GimbalParameters.decode(row, bytes, pos + 2));
			}
			pos += 2 + row.size;
		}
	}

	private static int word32(List<Integer> bytes, int offset) {
		return bytes.get(offset) | (bytes.get(offset + 1) << 8) | (bytes.get(offset + 2) << 16)
				| (bytes.get(offset + 3) << 24);
	}

	private static void putWord32(int value, List<Integer> out) {
		for (int i = 0; i < 4; i++) {
			out.add((value >> (8 * i)) & 0xFF);
		}
	}

	private void export(List<Integer> payload, List<Integer> out) {
		int address = payload.size() >= 8 ? word32(payload, 0) : 0;
		int length = payload.size() >= 8 ? word32(payload, 4) : SECTION;
		int[] image = image();
		putWord32(address, out);
		putWord32(length, out);
		int sum = 0;
		for (int i = 0; i < SECTION; i++) {
			int at = address + i;
			int b = at >= 0 && at < image.length ? image[at] : 0;
			out.add(b);
			sum += b;
		}
		out.add((address / SECTION) & 0xFF);
		out.add(sum & 0xFF);
	}

	private void importSection(List<Integer> payload, List<Integer> out) {
		if (payload.size() < 8) {
			return;
		}
		int address = word32(payload, 0);
		int length = word32(payload, 4);
		if (address == 0 || importImage == null) {
			importImage = image();
		}
		for (int i = 0; i < Math.min(length, SECTION) && 8 + i < payload.size(); i++) {
			int at = address + i;
			if (at >= 0 && at < importImage.length) {
				importImage[at] = payload.get(8 + i) & 0xFF;
			}
		}
		applyImage(importImage);
		putWord32(address, out);
		putWord32(length, out);
	}

	// ---- gimbal parameters ----

	private void read(List<Integer> payload, List<Integer> out) {
		for (int pos = 0; pos + 2 <= payload.size(); pos += 2) {
			int index = payload.get(pos) | (payload.get(pos + 1) << 8);
			if (index == 0x5C) {
				// the app's CMD.getCmd puts one value byte after this index in every frame
				pos++;
			}
			GimbalParameters.Row row = parameters.row(index);
			if (row != null) {
				out.add(index & 0xFF);
				out.add(index >> 8);
				GimbalParameters.encode(row, row.value, out);
			}
		}
	}

	private void write(List<Integer> payload, List<Integer> out) {
		int pos = 0;
		while (pos + 2 <= payload.size()) {
			int index = payload.get(pos) | (payload.get(pos + 1) << 8);
			GimbalParameters.Row row = parameters.row(index);
			if (row == null || pos + 2 + row.size > payload.size()) {
				break;
			}
			if ((row.attribute & GimbalParameters.ATTRIBUTE_WRITABLE) != 0) {
				GimbalParameters.store(row, GimbalParameters.decode(row, payload, pos + 2));
				if (row.name.equals(ADAPTATION) && row.value == 1) {
					calibrationStart = SystemClock.uptimeMillis();
				}
			}
			out.add(index & 0xFF);
			out.add(index >> 8);
			GimbalParameters.encode(row, row.value, out);
			pos += 2 + row.size;
		}
	}

	/**
	 * Auto calibration (adaptation_0 written 1): the gimbal tunes its motors for a while, reports
	 * 101 when done, then 0 (idle) again; timed by the app's clock, while the stream runs on real time.
	 */
	private void calibrate(long now) {
		if (calibrationStart == 0) {
			return;
		}
		GimbalParameters.Row status = parameters.row(ADAPTATION);
		if (status.value == 101 && calibrationReported && now - calibrationStart > CALIBRATION_MILLIS + 1000) {
			status.value = 0;
			calibrationStart = 0;
		} else if (now - calibrationStart > CALIBRATION_MILLIS && status.value != 101) {
			status.value = 101;
			calibrationReported = false;
		}
	}

	/** Auto-reply slot k: fix_send[k].send_start_index_0, .send_size_0, .send_frequency_0. */
	private void stream(long now) {
		for (int slot = 0; slot < lastStream.length && linkUp; slot++) {
			GimbalParameters.Row frequency = parameters.row("fix_send[" + slot + "].send_frequency_0");
			GimbalParameters.Row start = parameters.row("fix_send[" + slot + "].send_start_index_0");
			GimbalParameters.Row size = parameters.row("fix_send[" + slot + "].send_size_0");
			if (frequency == null || start == null || size == null) {
				break;
			}
			if (frequency.value <= 0 || size.value <= 0) {
				streaming[slot] = false;
				continue;
			}
			if (streaming[slot] && now - lastStream[slot] < (long) (1000000000L / frequency.value)) {
				continue;
			}
			streaming[slot] = true;
			lastStream[slot] = now;
			List<Integer> out = new ArrayList<Integer>();
			for (int i = (int) start.value; i < start.value + size.value; i++) {
				GimbalParameters.Row entry = parameters.row("fix_send_index[" + i + "]_0");
				GimbalParameters.Row row = entry == null ? null : parameters.row((int) entry.value);
				if (row != null) {
					out.add(row.index & 0xFF);
					out.add(row.index >> 8);
					GimbalParameters.encode(row, row.value, out);
				}
			}
			streamSeq = (streamSeq + 1) & 0xFFFF;
			notifyApp(reply(0, streamSeq, 0xA209, 0, out, streamKey));
			calibrationReported = true;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
