/*
 * Checks the device-file round trip and the devices-table insert under Robolectric. The first test
 * writes two device Bundles with DeviceWritter and parses them through CloudDevice.onParse. It
 * then writes the parsed handler back with WriteFileContent and parses again, running the same
 * assertDevices checks both times. The second test registers AssistantProvider so
 * CloudDevice.store has a provider to insert into, then reads the first row of TableDevice.URI.
 */
package assistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.dji.gimbal.AssistantProvider;
import com.tordabex.amazon.DeviceHandler;
import com.tordabex.amazon.DeviceWritter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CloudDevice reads its device file (written by DeviceWritter) back through DeviceHandler, writes it again unchanged, and stores a device in the devices table. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceFileTest {

	@Test
	public void devicesWrittenAreReadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CloudDevice cloud = new CloudDevice(context);
		Bundle devices = new Bundle();
		devices.putBundle("A1", device("A1", "Cam9", "9", "123456"));
		// The ampersand in this name must survive XML escaping on write and unescaping on read.
		devices.putBundle("B2", device("B2", "Gimbal & co", "10", "654321"));
		File file = new File(context.getFilesDir(), "devices");
		new DeviceWritter().writeXml(devices, "anna@mail.example", new FileOutputStream(file));

		DeviceHandler handler = cloud.onParse(file, null);
		assertDevices(handler.getContent());

		cloud.mFileName = "anna@mail.example";
		cloud.WriteFileContent(file, handler);
		assertDevices(cloud.onParse(file, null).getContent());
	}

	@Test
	public void aDeviceIsStoredWithItsValues() {
		Robolectric.setupContentProvider(AssistantProvider.class, "assistant.ui.provider");
		Context context = RuntimeEnvironment.getApplication();
		new CloudDevice(context).store(device("A1", "Cam9", "9", "123456"));
		Cursor row = context.getContentResolver().query(TableDevice.URI, null, null, null, null);
		assertTrue(row.moveToFirst());
		// Column names differ from the bundle keys: deviceName lands in loggin_name and the key in
		// address.
		assertEquals("Cam9", row.getString(row.getColumnIndex("loggin_name")));
		assertEquals("A1", row.getString(row.getColumnIndex("address")));
		assertEquals("9", row.getString(row.getColumnIndex("type")));
		assertEquals("123456", row.getString(row.getColumnIndex("password")));
		row.close();
	}

	private static void assertDevices(Bundle content) {
		// A size of exactly two means only the two device dicts became entries, and the outer user
		// name did not.
		assertEquals(2, content.size());
		Bundle first = content.getBundle("A1");
		assertEquals("A1", first.getString("key"));
		assertEquals("Cam9", first.getString("deviceName"));
		assertEquals("9", first.getString("mcType"));
		assertEquals("123456", first.getString("password"));
		assertEquals("Gimbal & co", content.getBundle("B2").getString("deviceName"));
		assertEquals("654321", content.getBundle("B2").getString("password"));
	}

	private static Bundle device(String key, String name, String type, String password) {
		Bundle device = new Bundle();
		device.putString("key", key);
		device.putString("deviceName", name);
		device.putString("mcType", type);
		device.putString("password", password);
		return device;
	}
}
