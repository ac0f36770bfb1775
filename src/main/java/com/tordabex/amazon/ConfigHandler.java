/*
 * Parses a plist-style XML document, the shape ConfigWriter emits, into a Bundle of
 * per-configuration Bundles, and lets callers add, remove and read entries of that same Bundle.
 * startElement records whether text belongs to a key, string or data element, characters acts on
 * that state, and endElement clears it. A configName key marks the next string as the entry's map
 * key, a headInfo key starts a new entry Bundle, and any other key names the field that the next
 * string or data fills. Closing a data element stores the collected data and files the entry in
 * mContent.
 */
package com.tordabex.amazon;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigHandler extends DefaultHandler {

	private enum ItemType {Invalid, Item, Key, data}

	private ItemType mItemType;
	private Bundle mContent;
	private Bundle mItem;
	private boolean mMountKey = false;
	public String mUserName;
	private String mCacheKey;
	private String mItemKey;
	private String mData;

	public ConfigHandler() {
		mItemType = ItemType.Invalid;
		mContent = new Bundle();
	}

	public boolean saxParser(InputStream xmlStream) {

		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {

			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				// External general and parameter entities are switched off so the input cannot
				// pull in outside content; a parser that rejects these features is used unchanged.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support switching these features
			}
			reader.setContentHandler(this);
			reader.parse(new InputSource(xmlStream));

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public Bundle getContent() {
		return mContent;
	}

	public void appendItem(String configName, String time, String paramInfo) {

		Bundle b = new Bundle();
		b.putString("configName", configName);
		b.putString("time", time);
		b.putString("paramInfo", paramInfo);
		b.putString("mcType", "Wookong-M");
		// Keyed by configName, so a second item with the same name replaces the first.
		mContent.putBundle(configName, b);
	}

	public void deleteItem(String key) {
		if (mContent.containsKey(key)) {
			mContent.remove(key);
		}
	}

	public String getItemData(String key) {
		if (mContent.containsKey(key) == true) {
			Bundle bundle = mContent.getBundle(key);
			return bundle.getString("paramInfo");
		} else {
			return null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		String s = String.valueOf(ch, start, length);

		switch (mItemType) {
			case Key:
				if (s.equals("configName")) {
					mMountKey = true;
					mItemKey = s;
				} else if (s.equals("headInfo")) {
					mItem = new Bundle();
				} else {
					mItemKey = s;
				}
				break;
			case Item:
				// Only the first string after a configName key becomes the map key; every string
				// is still stored under the current field name.
				if (mMountKey) {
					mMountKey = false;
					mCacheKey = s;
				}
				mItem.putString(mItemKey, s);
				break;
			case data:
				s = s.replaceAll("\n", "");
				s = s.replaceAll("\t", "");
				s = s.replaceAll("\r", "");
				// Appends because SAX may deliver one element's text in several chunks; line
				// breaks and tabs are stripped so wrapped data joins into one string.
				mData = mData + s;
			default:
				break;
		}

	}

	@Override
	public void endDocument() throws SAXException {

		Log.i("xml", "endDocument");
		Log.i("xml", "size:" + mContent.size());
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		mItemType = ItemType.Invalid;

		if (localName.equals("data")){
			// For a written config, mItemKey is "paramInfo" here, so the item holds configName,
			// mcType, time and paramInfo and is filed under its configName.
			mItem.putString(mItemKey, mData);
			mContent.putBundle(mCacheKey, mItem);
		}
	}

	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
		Log.i("xml", "startDocument");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals("key")) {
			mItemType = ItemType.Key;
		} else if (localName.equals("string")) {
			mItemType = ItemType.Item;
		}else if (localName.equals("data")) {
			mData = new String();
			mItemType = ItemType.data;
		}
	}
}
