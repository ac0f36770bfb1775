/*
 * Parses a device-list XML stream with SAX into a Bundle of per-device Bundles. saxParser runs the
 * parse with this object as the content handler. startElement counts dict depth and opens a new
 * entry at depth 2, characters gathers text, and endElement routes each key, string or closing
 * dict. The last key read is shared state: it names the next string value, and when an inner dict
 * opens it becomes that entry's "key". Call getContent after saxParser; a reused handler adds to
 * the same mContent.
 */
package com.tordabex.amazon;

import android.os.Bundle;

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

/**
 * SAX handler that reads the plist-style XML written by DeviceWritter into mContent, as
 * ConfigHandler does for ConfigWriter. Each inner dict becomes one Bundle holding "key" (the key
 * written before it), "deviceName", "mcType" and "password", stored in mContent under that key.
 * The outer dict's "userName" string is not kept.
 */
public class DeviceHandler extends DefaultHandler {

	/**
	 * Created once in the constructor and never cleared. An entry whose key repeats, in the same
	 * file or a later parse, replaces the earlier one.
	 */
	private Bundle mContent;
	/**
	 * Null outside an inner dict, so strings found there, such as the outer userName, are dropped.
	 */
	private Bundle mItem;
	/** Dict nesting: 1 inside the outer dict, 2 inside an entry. */
	private int mDepth;
	/**
	 * Holds the text of the latest key element until the next one. A string with no key before it
	 * inside a dict is stored under the previous key's name.
	 */
	private String mKey;
	private StringBuilder mText = new StringBuilder();

	public DeviceHandler() {
		mContent = new Bundle();
	}

	/**
	 * Returns false on any configuration, parse or I/O failure. Entries read before the failure
	 * stay in mContent.
	 */
	public boolean saxParser(InputStream xmlStream) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				// These standard SAX features stop the parser from loading external entities named
				// in the document. A parser that lacks them still parses.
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

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mDepth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clears text gathered before this element, such as whitespace between tags, so endElement
		// sees only this element's own text.
		mText.setLength(0);
		if (name(localName, qName).equals("dict")) {
			++mDepth;
			// For example, after <key>A1</key><dict>, mKey is "A1" when the inner dict opens, and
			// it is copied here before the entry's own keys overwrite mKey.
			if (mDepth == 2) {
				mItem = new Bundle();
				mItem.putString("key", mKey);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may hand one text over in several chunks.
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		String text = mText.toString();
		mText.setLength(0);
		if (name.equals("key")) {
			mKey = text;
		} else if (name.equals("string")) {
			if (mDepth == 2 && mItem != null)
				mItem.putString(mKey, text);
		} else if (name.equals("dict")) {
			if (mDepth == 2 && mItem != null) {
				// Stored under the key copied when the dict opened, not mKey, which by now holds
				// the entry's last inner key.
				mContent.putBundle(mItem.getString("key"), mItem);
				mItem = null;
			}
			// Every dict decrements the depth, so the count stays balanced for deeper dicts too;
			// strings inside those sit at depth 3 and are ignored.
			--mDepth;
		}
	}

	private static String name(String localName, String qName) {
		// A parser that is not namespace-aware may leave localName empty, so the qualified name is
		// used instead.
		return (localName == null || localName.isEmpty()) ? qName : localName;
	}
}
