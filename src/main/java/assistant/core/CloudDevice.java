/*
 * Stores paired device records for the cloud layer and converts device data between files and a
 * DeviceHandler. store copies the fields of a device Bundle into members and computes a checksum
 * from the name and password. It then inserts one row into the device table through the inherited
 * resolver. onParse and WriteFileContent form a read/write pair: one SAX-parses a file into a
 * handler, and the other writes the handler's content back as XML or leaves an empty file.
 */
package assistant.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import assistant.core.util.BluetoothDeviceState;
import assistant.wkm.commands.ELFHashChecker;

import com.tordabex.amazon.DeviceHandler;
import com.tordabex.amazon.DeviceWritter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CloudDevice extends AbsCloud{
	
	protected DeviceHandler mHandler;
	protected DeviceWritter mWritter=new DeviceWritter();
	
	private final String mCloudDirectory = "device/";
	
	protected String mFileName;
	protected File mCloudFile;
	
	private String mDeviceName;
	private String mAddress_key;
	private String mType_mcType;
	private String mChecksum;
	private String mPassword;

	protected Uploader mUploader = new Uploader();

	public CloudDevice(Context context) {
		super(context);
		mDownloader=new Runnable(){
			@Override
			public void run() {
			}			
		};
	}

	/**
	 * Maps a type name to a numeric code string: the single recognized name gives "4" and any
	 * other gives "-1". A null type throws NullPointerException.
	 */
	protected String convertType(String type) {
		if(type.equals("Wookong-M")){
			return Integer.toString(4);
		}else{
			return Integer.toString(-1);
		}
	}

	/**
	 * Reuses the given handler or creates one when it is null. If the file can't be opened, it
	 * returns null instead, so callers must check the result before using it.
	 */
	protected DeviceHandler onParse(File file, DeviceHandler handler) {
		if(handler==null){
			handler=new DeviceHandler();
		}
		try {
			handler.saxParser(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}

	/**
	 * Reads deviceName, key, mcType and password from the Bundle and keeps them in fields. It
	 * inserts one row whose checksum is derived from the name and password, and whose state always
	 * starts as Recorded.
	 */
	public void store(Bundle device) {
		mDeviceName = device.getString("deviceName");
		mAddress_key = device.getString("key");
		mType_mcType = device.getString("mcType");
		mPassword = device.getString("password");
		mChecksum = ELFHashChecker.getChecksumString(mDeviceName, mPassword).toString();
		ContentValues values = new ContentValues();
		values.put("loggin_name", mDeviceName);
		values.put("address", mAddress_key);
		values.put("checksum", mChecksum);
		values.put("type", mType_mcType);
		values.put("password", mPassword);
		values.put("state", BluetoothDeviceState.Recorded.toString());
		Log.e("同步本地数据库:","mDeviceName:"+mDeviceName+" mAddress_key:"+mAddress_key+" mChecksum:"+mChecksum+" mType_mcType:"+mType_mcType);
		mResolver.insert(TableDevice.URI, values);
		
	}
	
	
	/**
	 * When the handler has no content, the file is deleted and recreated, so it exists with zero
	 * length. Otherwise the content is written as XML, with mFileName passed to the writer.
	 */
	protected void WriteFileContent(File file, DeviceHandler handler) {
		if (handler.getContent().isEmpty()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		} else {
			try {
				FileOutputStream stream = new FileOutputStream(file);
				mWritter.writeXml(handler.getContent(), mFileName, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	protected Runnable mDownloader;	
	/**
	 * Its run only sets mRunning. close clears that flag and calls Awake, which wakes one thread
	 * waiting on this Uploader's monitor.
	 */
	protected class Uploader implements Runnable {
		
		private boolean mRunning=false;

		public void close(){
			mRunning=false;
			Awake();
		}

		public void Awake() {
			synchronized (this) {
				// notify must be called while holding this object's lock, and the synchronized
				// block provides it.
				notify();
			}
		}
		@Override
		public void run() {
			mRunning=true;
		}
	}	
}
