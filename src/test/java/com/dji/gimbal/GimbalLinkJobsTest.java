/*
 * Exercises the device link from launch to a linked gimbal. Each test builds an AppHost whose
 * gimbal is either unnamed (null name and password) or already named. It then drives Home's
 * scanning list, the sign-up and sign-in forms, the More tab's Bluetooth manager and the reconnect
 * prompt. The host field is created by toDeviceList and closed after every test. The shows and
 * showsText probes turn a missing view or text into false, so pumpUntil can poll them.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dji.gimbal.host.AppHost;
import com.dji.gimbal.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device link through the screens with the stand-in gimbal: scan, connect (sign-up of a new
 * device, sign-in to a known one), the Bluetooth manager, and the lost link's reconnect prompt.
 * No account server: the splash goes on to Home by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GimbalLinkJobsTest {
	private AppHost host;

	@After
	public void close() {
		// Null when a test fails before toDeviceList has run; then there is nothing to close.
		if (host != null)
			host.close();
	}

	private boolean shows(String id) {
		try {
			// host.view throws IllegalStateException for a view that is not on screen, and that is
			// the only failure mapped to false.
			host.view(id);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private boolean showsText(int stringId) {
		// Compares whole strings taken from the resource, so a message with other text around it
		// does not count.
		return host.texts().contains(host.app.getString(stringId));
	}

	/** Start with the gimbal switched on; Home's scanning dialog lists what it found. */
	private void toDeviceList(String name, String password) {
		// A null name and password give a gimbal that takes the sign-up path; a name and password
		// give one that asks for sign-in.
		host = new AppHost().withGimbal(name, password).launch();
		assertTrue(host.pumpUntil(60000, () -> host.activity() instanceof HomeActivity && shows("bluetooth_list")));
	}

	/** A new gimbal: choose it, give it a name and a password, confirm the welcome page. */
	private void signUpAsCam1() {
		toDeviceList(null, null);
		host.item("bluetooth_list", 0);
		assertTrue(host.pumpUntil(60000, () -> shows("bluetooth_signup_go")));
		host.type("bluetooth_signup_usrname", "Cam1").type("bluetooth_signup_password", "123456");
		host.click("bluetooth_signup_go");
		assertTrue(host.pumpUntil(60000, () -> shows("bluetooth_welcome_ok")));
	}

	@Test
	public void job5_theScanListsTheGimbal() {
		toDeviceList(null, null);
		assertEquals(1, ((android.widget.ListView) host.view("bluetooth_list")).getCount());
		assertTrue(host.texts().contains("Ronin16:New"));
	}

	@Test
	public void job6_aNewGimbalTakesTheNameAndPasswordGiven() {
		signUpAsCam1();
		assertEquals("Cam1", ((TextView) host.view("bluetooth_welcome_name")).getText().toString());
		assertEquals("Cam1", host.gimbal.getName());
		assertEquals("123456", host.gimbal.getPassword());
	}

	@Test
	public void job6_aKnownGimbalRefusesAWrongPasswordAndTakesTheRightOne() {
		toDeviceList("Cam1", "123456");
		host.item("bluetooth_list", 0);
		assertTrue(host.pumpUntil(60000, () -> shows("bluetooth_signin_go")));
		assertEquals("Cam1", ((TextView) host.view("bluetooth_signin_name")).getText().toString());
		host.type("bluetooth_signin_password", "654321").click("bluetooth_signin_go");
		assertTrue(host.pumpUntil(60000, () -> showsText(R.string.id_bluetooth_password_error_tip)));
		// Checked right after the error shows: the wrong password must not have reached the
		// welcome page at all.
		assertFalse(shows("bluetooth_welcome_ok"));
		host.type("bluetooth_signin_password", "123456").click("bluetooth_signin_go");
		assertTrue(host.pumpUntil(60000, () -> shows("bluetooth_welcome_ok")));
	}

	@Test
	public void job7_theBluetoothManagerSwitchesScanningAndEditsTheLinkedGimbal() {
		signUpAsCam1();
		host.click("bluetooth_welcome_ok").tap("More");
		host.click("bluetooth_manager_entry");
		assertTrue(host.texts().contains("Ronin16:Cam1"));
		host.click("blt_manager_switcher");
		// The first switcher tap stops the scan that is running, so the progress view goes; the
		// second tap starts it again.
		assertFalse(shows("blt_loading_process"));
		host.click("blt_manager_switcher");
		assertTrue(shows("blt_loading_process"));
		// the scan ends; the linked gimbal is still the one that can be edited
		host.pump(6000).click("blt_mgr_el_setting");
		host.type("blt_mgr_signin_devname", "Cam2").type("blt_mgr_signin_pw", "654321");
		host.click("blt_mgr_signin_save");
		// The save button going away marks the edit dialog as closed; only then are the gimbal's
		// name and password read.
		assertTrue(host.pumpUntil(60000, () -> !shows("blt_mgr_signin_save")));
		assertEquals("Cam2", host.gimbal.getName());
		assertEquals("654321", host.gimbal.getPassword());
	}

	@Test
	public void job8_aLostLinkBringsTheReconnectPromptAndRetryReconnects() {
		signUpAsCam1();
		host.click("bluetooth_welcome_ok");
		host.gimbal.powerOff();
		assertTrue(host.pumpUntil(60000, () -> showsText(R.string.ErrorMessage_Disconnected)));
		host.gimbal.powerOn();
		host.tap(host.app.getString(R.string.Retry));
		// A shorter budget than elsewhere: after Retry the link must return within 15000.
		assertTrue(host.pumpUntil(15000, () -> shows("bluetooth_welcome_ok")));
		assertEquals("Cam1", ((TextView) host.view("bluetooth_welcome_name")).getText().toString());
		assertTrue(host.gimbal.isLinked());
	}
}
