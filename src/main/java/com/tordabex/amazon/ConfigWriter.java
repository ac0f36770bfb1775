/*
 * Serializes a Bundle of configuration entries into the plist-style XML that ConfigHandler reads,
 * then closes the stream. writeXml opens the document and calls writeConfig for each entry.
 * writeConfig and writeSingle write through the mSerializer field, so they only work after
 * writeXml has created it. Any exception is printed and reported as false.
 */
package com.tordabex.amazon;

import android.os.Bundle;
import android.util.Xml;

import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class ConfigWriter {

	XmlSerializer mSerializer;

	public boolean writeXml(Bundle b, String userName, OutputStream outputStream) {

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
				String configName = entry.getString("configName");
				String time = entry.getString("time");
				String mcType = entry.getString("mcType");
				String paramInfo = entry.getString("paramInfo");
				writeConfig(configName, mcType, time, paramInfo);
			}

			writeSingle("key", "userName");
			writeSingle("string", userName);

			mSerializer.endTag("", "dict");
			mSerializer.text("\n");
			mSerializer.endTag("", "plist");
			mSerializer.text("\n");
			mSerializer.endDocument();
			outputStream.close();

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void writeConfig(String configName, String mcType, String time,
			String paramInfo)

	throws Exception {
		// Each entry is keyed by its time and holds a headInfo dict with configName, mcType and
		// time, followed by paramInfo as a data element.
		writeSingle("key", time);
		mSerializer.startTag("", "dict");
		mSerializer.text("\n");

		writeSingle("key", "headInfo");
		mSerializer.startTag("", "dict");
		mSerializer.text("\n");

		writeSingle("key", "configName");
		writeSingle("string", configName);

		writeSingle("key", "mcType");
		writeSingle("string", mcType);

		writeSingle("key", "time");
		writeSingle("string", time);

		mSerializer.endTag("", "dict");
		mSerializer.text("\n");

		writeSingle("key", "paramInfo");
		writeSingle("data", paramInfo);

		mSerializer.endTag("", "dict");
		mSerializer.text("\n");
	}

	public void writeSingle(String tag, String text) throws Exception {
		mSerializer.startTag("", tag);
		mSerializer.text(text);
		mSerializer.endTag("", tag);
		// A newline after each element keeps one element per line.
		mSerializer.text("\n");
	}

}
