/*
 * Drives the Control tab's pages through AppHost. Each test signs in to a gimbal, opens a row, and
 * waits until the page shows the gimbal's value. It then picks a new value and waits until the
 * gimbal holds it. The shows, pick and pickQuickly helpers are imported from GimbalPagesJobsTest.
 */
package com.dji.gimbal;

import static com.dji.gimbal.GimbalPagesJobsTest.pick;
import static com.dji.gimbal.GimbalPagesJobsTest.pickQuickly;
import static com.dji.gimbal.GimbalPagesJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import assistant.core.util.DeviceType;

import com.dji.gimbal.host.AppHost;
import com.dji.gimbal.observer.SettingsObserver;
import com.dji.gimbal.observer.WindowObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Control pages read the gimbal on open and write what is picked. */
@RunWith(RobolectricTestRunner.class)
public class ControlPagesJobsTest {

	/** Opens a Control page with the gimbal holding value, sees it, picks newValue, sees the gimbal hold it. */
	private static AppHost readAndWrite(String row, String field, String parameter, int value, int newValue) {
		// The value is set before the page opens, so a matching field can only come from the page
		// reading the gimbal.
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.gimbal.setParameter(parameter, value);
		host.tap("Control").click(row);
		// The field text is compared as a string: a value of 7 must show as "7".
		assertTrue(host.pumpUntil(60000, () -> shows(host, field, "" + value)));
		pick(host, field, "numberPicker", newValue);
		// Waits on the gimbal's copy rather than the field, so this passes only once the write has
		// reached the device.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter(parameter) == newValue));
		// Returned so a test can go on from the open page, as the settings test below does.
		return host;
	}

	@Test
	public void deadbandWindow() {
		readAndWrite("rLayout_window", "remote_operator_tilt", "remote_tilt_window_0", 7, 12);
	}

	@Test
	public void expo() {
		readAndWrite("rLayout_expo", "onboard_joystick_tilt", "onboard_tilt_expo_0", 15, 40);
	}

	@Test
	public void smoothing() {
		readAndWrite("rLayout_smoothing", "remote_operator_pan", "remote_pan_smoothing_0", 20, 25);
	}

	@Test
	public void quickPickerStepsAreWrittenInTheOrderPicked() throws ReflectiveOperationException {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("Control").click("rLayout_window");
		// No parameter is set first, so "2" is what a freshly signed-in gimbal holds. The page
		// must show it before pickQuickly starts picking.
		assertTrue(host.pumpUntil(60000, () -> shows(host, "remote_operator_tilt", "2")));
		pickQuickly(host, WindowObserver.class, "remote_operator_tilt", "remote_tilt_window_0", 5, 9, 14);
		host.click("window_back").click("rLayout_settings");
		assertTrue(host.pumpUntil(60000, () -> shows(host, "pan_fast", "60")));
		pickQuickly(host, SettingsObserver.class, "pan_fast", "pan_speed_from_remote[FAST]_0", 65, 70, 75);
	}

	@Test
	public void controlSettingsPriorityAdjustmentAndSpeed() {
		AppHost host = readAndWrite("rLayout_settings", "pan_fast", "pan_speed_from_remote[FAST]_0", 55, 80);
		host.click("onboard_controller").click("control_independent");
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("ctrl_pan_and_tilt_adjustment_0") == 1));
		// Checked once without waiting, so the priority must already be written by the time the
		// adjustment is seen.
		assertEquals(1, host.gimbal.getParameter("ctrl_priority_0"), 0);
		// independent: the tilt speeds show on their own row
		assertTrue(shows(host, "tilt_fast", "60"));
	}
}
