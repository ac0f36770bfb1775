package com.tordabex.amazon;

import android.os.Bundle;
import android.util.Xml;

import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class DeviceWritter {

	XmlSerializer mSerializer;

	/**
	 * Same layout as ConfigWriter, but each entry holds device name, type and password under the
	 * Bundle's own "key" string. Failures are rethrown unchecked.
	 */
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
					Bundle b2 = b.getBundle(key);
					String deviceName = b2.getString("deviceName");
					String mcType = b2.getString("mcType");
					String password = b2.getString("password");
					writeConfig(b2.getString("key"), deviceName, mcType, password);
				}

				writeSingle("key", "userName");
				writeSingle("string", userName);

				mSerializer.endTag("", "dict");
				mSerializer.text("\n");
				mSerializer.endTag("", "plist");
				mSerializer.text("\n");
				mSerializer.endDocument();
				outputStream.close();

				// toString() yields the XML text only for streams that override it, such as
				// ByteArrayOutputStream. For that stream close() has no effect, so the contents
				// are still readable here.
				String result = outputStream.toString();

				return result;

		} catch (Exception e) {
			throw new RuntimeException(e);

		}

	}

	public void writeConfig(String key, String deviceName, String mcType, String password)
				throws Exception {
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

	public void writeSingle(String receiver, String transmitter) throws Exception
			{
		mSerializer.startTag("", receiver);
		mSerializer.text(transmitter);
		mSerializer.endTag("", receiver);
		mSerializer.text("\n");
	}

}
