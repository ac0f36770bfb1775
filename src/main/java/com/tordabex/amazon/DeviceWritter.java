/*
 * Serializes a Bundle of device entries into the same plist-style layout as ConfigWriter, followed
 * by the userName. Each entry is a dict of deviceName, mcType and password strings, keyed by the
 * entry's own "key" value. Unlike ConfigWriter, failures are rethrown wrapped in a
 * RuntimeException.
 */
package com.tordabex.amazon;

import android.os.Bundle;
import android.util.Xml;

import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class DeviceWritter {

	XmlSerializer mSerializer;

	public String writeXml(Bundle b, String userName, OutputStream outputStream) {

		try {
			mSerializer = Xml.newSerializer();

				mSerializer.setOutput(outputStream, "utf-8");
				mSerializer.startDocument("UTF-8", true);
				mSerializer.text("\n");
				mSerializer.startTag("", "plist");
				mSerializer.attribute("", "number", "1.0");
				mSerializer.text("\n");
				mSerializer.startTag("", "dict");
				mSerializer.text("\n");

				for (String key : b.keySet()) {
					Bundle entry = b.getBundle(key);
					String deviceName = entry.getString("deviceName");
					String mcType = entry.getString("mcType");
					String password = entry.getString("password");
					writeConfig(entry.getString("key"), deviceName, mcType, password);
				}

				writeSingle("key", "userName");
				writeSingle("string", userName);

				mSerializer.endTag("", "dict");
				mSerializer.text("\n");
				mSerializer.endTag("", "plist");
				mSerializer.text("\n");
				mSerializer.endDocument();
				outputStream.close();

				// Returns the stream's toString() after closing it; this is the written XML only
				// for streams such as ByteArrayOutputStream, whose toString gives their contents.
				return outputStream.toString();

		} catch (Exception e) {
			throw new RuntimeException(e);

		}

	}

	public void writeConfig(String key, String deviceName, String mcType, String password)
				throws Exception {
			// Writes through the mSerializer field, so it only works during writeXml.
			writeSingle("key", key);
			mSerializer.startTag("", "dict");
			mSerializer.text("\n");

			writeSingle("key", "deviceName");
			writeSingle("string", deviceName);

			writeSingle("key", "mcType");
			writeSingle("string", mcType);

			writeSingle("key", "password");
			writeSingle("string", password);

			mSerializer.endTag("", "dict");
			mSerializer.text("\n");
		}

	public void writeSingle(String tag, String text) throws Exception
			{
		mSerializer.startTag("", tag);
		mSerializer.text(text);
		mSerializer.endTag("", tag);
		mSerializer.text("\n");
	}

}
