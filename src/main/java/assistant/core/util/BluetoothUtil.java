/*
 * Static BLE helpers sharing no state: a feature check, an adapter lookup, and an advertisement
 * parser that pulls out a service UUID. A decoder turns that UUID's string form into a
 * type&hash&name label. A search over discovered GATT services finds the custom service with its
 * notify and write characteristics. A hex formatter renders characteristic values.
 */
package assistant.core.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

public class BluetoothUtil {
	private static final String TAG = "BluetoothUtil";
	
	
	
	/**
	 * 手机是否支持蓝牙4.0.
	 * @param context
	 * @return true 支持
	 */
	public static boolean isDeviceSupportBLE(Context context){
		// Reports the system feature flag only; it says nothing about whether Bluetooth is
		// switched on.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	public static BluetoothAdapter getBluetoothAdapter(Context context){
		 final BluetoothManager bluetoothManager =
	                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
	        // BluetoothManager.getAdapter returns null on hardware without Bluetooth, so callers
	        // must check the result.
	        return bluetoothManager.getAdapter();
	}
	
	/**
	 * 解析广播数据，获取其中的UUID
	 * @param advertisedData 要解析的数据
	 * @return 返回解析出的最后一个UUID。
	 */
    public static UUID parseUUIDs(byte[] advertisedData) {
    	Log.d(TAG, "parseUUIDs advertisedData="+BytesUtil.byte2hex(advertisedData));
    	UUID uuid = null;
        int offset = 0;
        // Each advertisement structure is a length byte, a type byte and length-1 data bytes. The
        // loop stops at a zero length or when fewer than three bytes remain, and returns the last
        // UUID seen, or null.
        while (offset < (advertisedData.length - 2)) {
            int len = advertisedData[offset++];
            if (len == 0) break;

            int type = advertisedData[offset++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still counts the type byte, so len 3 reads one UUID and len 5 reads two.
                    // Example: bytes 03 03 0d 18 give uuid16 0x180d, low byte first, and so
                    // 0000180d-0000-1000-8000-00805f9b34fb.
                    while (len > 1) {
                    	
                        int uuid16 = advertisedData[offset++] & 0xff;
                        uuid16 += ((advertisedData[offset++] & 0xff) << 8);
                        len -= 2;
                        uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
                        
                    }
                    break;
                    
                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Likewise len 17 reads one 128-bit UUID; the first eight little-endian bytes
                    // form the least significant half.
                    while (len >= 16) {
                    	try{
	                    		// Wrap the advertised bits and order them.
	                        ByteBuffer buffer = ByteBuffer.wrap(advertisedData, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
	                        long leastSignificantBits = buffer.getLong();
	                        long mostSignificantBits = buffer.getLong();
	                        uuid = new UUID(mostSignificantBits,leastSignificantBits);
                  			} catch (IndexOutOfBoundsException e) {
                            // Defensive programming.
                            Log.e("rrr",e.toString());
                            // continue still runs the finally block, so a truncated entry advances
                            // offset and len and the loop ends.
                            continue;
                    }	finally {
                        // Move the offset to read the next uuid.
                        offset += 15;
                        len -= 16;
                    }
                }
                    break;
                    
                default:
                    // Skips the data of any structure type not listed, leaving offset on the next
                    // length byte.
                    offset += (len - 1);
                    break;
            }
        }
        
        return uuid;
    }
    
    /**
     * 处理uuid获取设备信息
     * @param uuid 
     * @return 类型&hashkey&设备名
     */
    public static String processUUID(BluetoothDevice device,String uuid){
    	Log.d(TAG, "processUUID uuid="+uuid);
    	
    	// With dashes removed a standard UUID string is 32 hex characters; the slices below need
    	// at least 30.
    	uuid = uuid.replace("-", "");
    	
    	//设备类型
    	String type  = "";
    	
    	// Prefix 55 with suffix cd gives W. Suffix cc gives W for 550c and A2 for 550a. Otherwise
    	// type stays empty unless a suffix below matches.
    	if(uuid.startsWith(BluetoothConstant.START_SYMBOL)){
    		if(uuid.endsWith(BluetoothConstant.END_WKM_RADIO_SYMBOL)){
        		type = "W";
        	} else if(uuid.endsWith(BluetoothConstant.END_LED_SYMBOL)){
        		if(uuid.startsWith("550c")){
        			type = "W";
        		} else if(uuid.startsWith("550a")){
        			type = "A2";
        		}
        	}
    	}
    	String deviceHashName = uuid.substring(4, 22);
    	// These suffix checks run after the prefix checks and override them. They also widen the
    	// hash slice to start at index 2, 20 characters instead of 18.
    	if(uuid.endsWith(BluetoothConstant.ID_GIMBAL_SYMBOL)) {
    		type = "Gimbal";
    		deviceHashName = uuid.substring(2, 22);
    	} else if(uuid.endsWith(BluetoothConstant.ID_RONIN_MINI_SYMBOL)) {
    		type = "RoninM";
    		deviceHashName = uuid.substring(2, 22);
    	} else if(uuid.endsWith(BluetoothConstant.END_RONIN_MX_SYMBOL)){
    		type = "RoninMX";
    		deviceHashName = uuid.substring(2, 22);
    	}
    	
    	Log.d(TAG, "processUUID nameStr="+deviceHashName);
    	//如果设备没有使用过，名字显示New
    	String deviceName = "";
        // A hash equal to NEW_DEVICE_SYMBOL gets a default name for its type; any other hash is
        // decoded from hex to text. Example: a Gimbal UUID whose characters 2 to 22 equal the
        // symbol gets Ronin16:New.
        if(deviceHashName.equals(BluetoothConstant.NEW_DEVICE_SYMBOL)){
        	if("Gimbal".equalsIgnoreCase(type)) {
        		deviceName = BluetoothConstant.DEFAULT_RONIN_DEVICE_NAME;
        	} else if("RoninM".equalsIgnoreCase(type)) {
        		deviceName= BluetoothConstant.DEFAULT_RONIN_MINI_DEVICE_NAME;
        	} else if("RoninMX".equalsIgnoreCase(type)) {
        		deviceName = BluetoothConstant.DEFAULT_RONIN_MX_DEVICE_NAME;
        	} else {
        		deviceName = BluetoothConstant.DEFAULT_DEVICE_NAME;
        	}
        } else {
        	deviceName = HexUtil.decode(deviceHashName);
        }
        //类型 & xxxxxxxx（hashkey）& 设备名
        String name = type+"&"+uuid.substring(22,30)+"&" + deviceName;
        
        // name joins type, the eight characters at 22 to 30 just before the two-character suffix,
        // and the device name with &, e.g. Gimbal&, those eight characters, then &Ronin16:New.
        Log.d(TAG, "processUUID name="+name);
    	return name;
    }

	/**
	 * Returns null for a null list, or when the custom service or either characteristic is absent.
	 */
	public static BluetoothDeviceID getBluetoothDeviceID(List<BluetoothGattService> gattServices) {
		if(gattServices == null)
			return  null;
	    String serviceUuid = null;
	    String customServiceUuid = null;
	    String readCharacUuid = null;
	    String writeCharacUuid = null;
	    // If several services or characteristics match, the last one found wins.
	    for (BluetoothGattService gattService : gattServices) {
        	serviceUuid = gattService.getUuid().toString();
        	Log.i("Service", "getBluetoothDeviceID serviceUuid ="+serviceUuid);
         //ID_BLE_SERVICE:55f1
        	if (serviceUuid!=null && serviceUuid.startsWith(BluetoothConstant.BLE_SERVICE_ID)) {
        		customServiceUuid = serviceUuid;
        		List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
        		for (final BluetoothGattCharacteristic characteristic: gattCharacteristics) {
        			String uuid = characteristic.getUuid().toString();
        			Log.i("Characteristics", "getBluetoothDeviceID characUuid ="+uuid);
        			// ID_BLE_READ_CHARACTERISTIC:"33f1"   ID_BLE_WRITE_CHARACTERISTIC:"33f0"
        			if (uuid != null) {
        				if (uuid.startsWith(BluetoothConstant.BLE_CHAR_ID_FOR_NOTIFY)) {
        					readCharacUuid = uuid;
        					// A notify match skips the write-prefix test.
        					continue;
        				}
        				if (uuid.startsWith(BluetoothConstant.BLE_CHAR_ID_FOR_WRITE)) {
        					writeCharacUuid = uuid;
        				}
        			}
				}
        		
        	}
        }
	    // The read and write ids are only set inside a matching service, so customServiceUuid is
	    // set whenever this check passes.
	    if (serviceUuid != null && readCharacUuid != null && writeCharacUuid != null) {
	    	BluetoothDeviceID bluetoothDeviceID = new BluetoothDeviceID();
	    	bluetoothDeviceID.setServiceId(customServiceUuid);
	    	bluetoothDeviceID.setReadCharacteristicId(readCharacUuid);
	    	bluetoothDeviceID.setWriteCharacteristicId(writeCharacUuid);
	    	Log.i(TAG, "serviceUuid = "+customServiceUuid+",readCharacUuid = "+readCharacUuid+",writeCharacUuid = "+writeCharacUuid);
			return bluetoothDeviceID;
		}
		return null;
	}

	public static String getData(BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data) {
				// Each byte becomes two upper-case hex digits plus a space, so {0x55, 0x0A} gives
				// "55 0A " with a trailing space; a null or empty value gives null.
				stringBuilder.append(String.format("%02X ", byteChar));
			}
			Log.i(TAG, "receive data " + stringBuilder.toString());
			return stringBuilder.toString();
		}
		return null;
	}
    
}
