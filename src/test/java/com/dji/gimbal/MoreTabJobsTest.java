/*
 * Drives the More tab against a signed-in gimbal. Its switches are read from and written to gimbal
 * parameters, and its action rows start calibrations, a balance test, device activation and a
 * reset. Its information and error rows show what the gimbal reports. Most steps change a
 * parameter on the gimbal side or tap in the app, then poll with pumpUntil for the other side to
 * follow. whileSending and written come from GimbalPagesJobsTest and check that quick toggles are
 * written in order.
 */
package com.dji.gimbal;

import static com.dji.gimbal.GimbalPagesJobsTest.whileSending;
import static com.dji.gimbal.GimbalPagesJobsTest.written;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import assistant.core.util.DeviceType;

import com.dji.gimbal.host.AppHost;
import com.dji.gimbal.observer.MoreMotorKillObserver;
import com.dji.gimbal.ui.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The More tab's switches, actions, information and error pages, reset. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobsTest {



	static boolean checked(AppHost host, String id) {
		// Throws ClassCastException for a view that is not a CompoundButton, and
		// IllegalStateException if host.view finds none.
		return ((CompoundButton) host.view(id)).isChecked();
	}

	static boolean showsText(AppHost host, String text) {
		// Substring match over every text on screen, so a longer dialog message counts when it
		// contains the phrase.
		return host.texts().stream().anyMatch(t -> t.contains(text));
	}

	@Test
	public void switchesShowTheGimbalsValuesAndWriteTheirParameters() {
		AppHost host = AppHost.signedIn(DeviceType.RoninMX);
		// the gimbal's values, each the other way from its table default
		host.gimbal.setParameter("motor_status_0", 0);
		host.gimbal.setParameter("yaw_90_bias_0", 0);
		host.gimbal.setParameter("roll_control_off_0", 1);
		host.gimbal.setParameter("internal_receiver_broadcasting_on_0", 0);
		host.gimbal.setParameter("silence_mode_0", 1);
		host.gimbal.setParameter("sleep_recover_0", 0);
		host.gimbal.setParameter("camera_base_invert_0", 1);
		host.gimbal.setParameter("fast_follow_0", 1);
		host.tap("More");
		// Waits on the first and last switch only; the others are read once, without waiting.
		assertTrue(host.pumpUntil(60000, () -> checked(host, "briefcase_mode_switch") && host.view("fast_follow_vehicle").isSelected()));
		assertTrue(checked(host, "motor_kill_switch"));
		// Some switches show their parameter inverted: roll_kill_switch is off while
		// roll_control_off_0 is 1, and motor_kill_switch is on while yaw_90_bias_0 is 0.
		assertFalse(checked(host, "roll_kill_switch"));
		assertFalse(checked(host, "receiver_kill_switch"));
		assertTrue(checked(host, "silent_enable_switch"));
		assertFalse(checked(host, "auto_sleep_switch"));
		assertTrue(checked(host, "camera_base_invert_switch"));
		assertFalse(host.view("fast_follow_manual").isSelected());

		// each switch a person turns writes its parameter
		for (String id : new String[] { "briefcase_mode_switch", "motor_kill_switch", "roll_kill_switch", "receiver_kill_switch",
				"silent_enable_switch", "auto_sleep_switch", "camera_base_invert_switch", "fast_follow_manual" })
			host.click(id);
		// Waits on the last switch's write, then pumps 300 more, because the other seven values
		// are read below with no wait.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("fast_follow_0") == 0));
		host.pump(300);
		// Each value is the opposite of the one set above, since every tap flipped its parameter
		// once.
		assertEquals(1, host.gimbal.getParameter("motor_status_0"), 0);
		assertEquals(1, host.gimbal.getParameter("yaw_90_bias_0"), 0);
		assertEquals(0, host.gimbal.getParameter("roll_control_off_0"), 0);
		assertEquals(1, host.gimbal.getParameter("internal_receiver_broadcasting_on_0"), 0);
		assertEquals(0, host.gimbal.getParameter("silence_mode_0"), 0);
		assertEquals(1, host.gimbal.getParameter("sleep_recover_0"), 0);
		assertEquals(0, host.gimbal.getParameter("camera_base_invert_0"), 0);
	}

	@Test
	public void theMorePageBuiltAgainShowsTheGimbalsValuesAgain() {
		AppHost host = AppHost.signedIn(DeviceType.RoninMX);
		host.tap("More");
		// The tab is awaited so that the first run has read the gimbal before the app is left.
		assertTrue(host.pumpUntil(60000, () -> host.view("fast_follow_manual").isSelected()));
		// the app is left (from the Gimbal tab, which has no stream) and started again: its pages
		// and their observers are built anew while its classes stay loaded; the gimbal, switched
		// off and on meanwhile, now holds other values
		host.tap("Gimbal").pump(1500).back().back();
		// From here on, next drives the new run and host is not used again.
		AppHost next = host.relaunch();
		next.gimbal.powerOff();
		next.gimbal.powerOn();
		next.gimbal.setParameter("motor_status_0", 0);
		next.gimbal.setParameter("roll_control_off_0", 1);
		next.gimbal.setParameter("silence_mode_0", 1);
		next.gimbal.setParameter("sleep_recover_0", 0);
		next.gimbal.setParameter("fast_follow_0", 1);
		// the app signs in to the gimbal it knows
		next.await(() -> next.shown("bluetooth_welcome_ok"), "the welcome page");
		next.click("bluetooth_welcome_ok").tap("More");
		// Only the switches given values here are checked, so seeing them proves the rebuilt page
		// read the gimbal again.
		assertTrue(next.pumpUntil(60000, () -> checked(next, "briefcase_mode_switch") && next.view("fast_follow_vehicle").isSelected()));
		assertFalse(checked(next, "roll_kill_switch"));
		assertTrue(checked(next, "silent_enable_switch"));
		assertFalse(checked(next, "auto_sleep_switch"));
	}

	@Test
	public void motorKillTurnedOnAndOffQuicklyIsWrittenInThatOrder() throws ReflectiveOperationException {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		// 1500 of pumping lets the tab read the gimbal before any switch is touched.
		host.tap("More").pump(1500);
		// Both taps happen while the motor kill observer's messenger is locked, so their writes
		// queue behind the send it holds.
		whileSending(host, MoreMotorKillObserver.class, () -> host.click("motor_kill_switch").click("motor_kill_switch"));
		host.pump(500);
		assertFalse(checked(host, "motor_kill_switch"));
		// On writes 0 and off writes 1, and they must go out in tap order, giving [0, 1].
		assertEquals(Arrays.asList(0, 1), written(host, "yaw_90_bias_0"));
	}

	@Test
	public void calibrateCenterAndCalibrateSystemWithItsProgressAndItsRefusal() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("More").pump(1500);
		host.click("calibrate_center_relativeLayout").tap("Calibrate");
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("adaptation_0") == 6));

		host.click("calibrate_system_relativeLayout");
		// The app's start request is seen on the gimbal as 101 before the test reports progress.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("imu_self_cali_status_0") == 101));
		// the gimbal reports its progress, then the end
		host.gimbal.setParameter("imu_self_cali_status_0", 40);
		assertTrue(host.pumpUntil(60000, () -> showsText(host, "Calibrating the system")));
		host.gimbal.setParameter("imu_self_cali_status_0", 101);
		assertTrue(host.pumpUntil(60000, () -> !showsText(host, "Calibrating the system")));

		// with the motors killed, the calibration is refused
		host.click("motor_kill_switch");
		// Motor kill on writes yaw_90_bias_0 = 0, as in the quick toggle test; the extra 1200 lets
		// the tab take in the change.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("yaw_90_bias_0") == 0));
		host.pump(1200);
		// Status is set back to 0 so that any new start write would show as a change.
		host.gimbal.setParameter("imu_self_cali_status_0", 0);
		host.click("calibrate_system_relativeLayout");
		// Checked with no pump: the refusal is on screen as soon as the row is clicked.
		assertTrue(showsText(host, "switch motor kill off"));
		host.tap("Cancel").pump(1500);
		// Still 0 after Cancel and 1500 of pumping, so no start was written.
		assertEquals(0, host.gimbal.getParameter("imu_self_cali_status_0"), 0);
	}

	@Test
	public void balanceTestShowsItsResultAndDeviceActivationActivates() {
		AppHost host = AppHost.signedIn(DeviceType.RoninMX);
		host.tap("More");
		// a gimbal not yet activated reports the lock value: the row shows
		assertTrue(host.pumpUntil(60000, () -> host.shown("device_activation_relativeLayout")));

		host.click("balance_test_relativeLayout");
		// Starting the test writes 1 to the check flag; the test then reports 3 for both axes
		// first.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("imu_balance_check_flag_0") == 1));
		host.gimbal.setParameter("imu_pitch_balance_state_0", 3);
		host.gimbal.setParameter("imu_roll_balance_state_0", 3);
		host.pump(6000); // a second at least: the gimbal reports once a second
		// The final states, pitch 0 and roll 2, give one axis rated Great and the other Bad.
		host.gimbal.setParameter("imu_pitch_balance_state_0", 0);
		host.gimbal.setParameter("imu_roll_balance_state_0", 2);
		assertTrue(host.pumpUntil(60000, () -> showsText(host, "Balance test result")));
		assertTrue(showsText(host, "Great"));
		assertTrue(showsText(host, "Bad, balance this axis again"));
		host.tap("OK");

		host.click("device_activation_relativeLayout");
		assertTrue(host.pumpUntil(60000, () -> showsText(host, "The device is activated.")));
		// Today's date as two-digit year, month and day, taken while the test runs.
		String[] date = new SimpleDateFormat("yy/MM/dd").format(new Date()).split("/");
		// Packs 20 into the lowest byte, then year, month and day each one byte higher. A day of
		// 31 adds 31 << 24 = 520093696, which is below the int limit, so the packed value stays
		// positive.
		long packed = 20 | Integer.parseInt(date[0]) << 8 | Integer.parseInt(date[1]) << 16 | Integer.parseInt(date[2]) << 24;
		// The gimbal's value is cast to long to compare with the packed int widened to long.
		assertEquals(packed, (long) host.gimbal.getParameter("device_activation_date_0"));
		host.tap("OK");
		// After activation the row is gone, with no pump needed.
		assertFalse(host.shown("device_activation_relativeLayout"));
	}

	@Test
	public void balanceTestThatEndsBetweenTwoReportsShowsItsResult() {
		AppHost host = AppHost.signedIn(DeviceType.RoninMX);
		host.tap("More");
		assertTrue(host.pumpUntil(60000, () -> host.shown("device_activation_relativeLayout")));
		// the gimbal has its result before it next reports: no report after the tap shows both axes at 3
		host.view("balance_test_relativeLayout").performClick();
		host.gimbal.setParameter("imu_pitch_balance_state_0", 0);
		host.gimbal.setParameter("imu_roll_balance_state_0", 1);
		assertTrue(host.pumpUntil(60000, () -> showsText(host, "Balance test result")));
		// Pitch 0 and roll 1 give the Good rating.
		assertTrue(showsText(host, "Good"));
		host.tap("OK");
	}

	@Test
	public void informationPageShowsTheGimbalsFirmwareAndHardwareIds() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("More").click("information_relativeLayout");
		// The hardware id is awaited, and the three versions are read once it shows.
		assertTrue(host.pumpUntil(60000, () -> "1A2B3C4D".equals(((TextView) host.view("system_hardwareID_textView")).getText().toString())));
		assertEquals("1.3.0.2", ((TextView) host.view("system_firmware_textView")).getText().toString());
		assertEquals("1.2.0.5", ((TextView) host.view("firmware_textView")).getText().toString());
		assertEquals("1.0.0.0", ((TextView) host.view("system_loader_textView")).getText().toString());
	}

	@Test
	public void errorPageTellsOfABatteryTheGimbalDoesNotRecognise() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("More").pump(1500);
		assertFalse(host.shown("error_relativeLayout"));
		// 0 for this parameter is the value that brings up the error row.
		host.gimbal.setParameter("is_intelligent_battery_0", 0);
		// The tab is left and entered again after the change, and only then is the row awaited.
		host.tap("Gimbal").tap("More");
		assertTrue(host.pumpUntil(60000, () -> host.shown("error_relativeLayout")));
		host.click("error_relativeLayout");
		// Clicking the row shows its content in place, with no pump.
		assertTrue(host.shown("error_content"));
		assertTrue(showsText(host, "does not find its own intelligent battery"));
	}

	@Test
	public void resetAllSettingsAfterConfirmingReturnsTheGimbalsDefaults() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("More").pump(1500);
		host.click("silent_enable_switch");
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("silence_mode_0") == 1));
		// Set on the gimbal side only, not through the app.
		host.gimbal.setParameter("pan_speed_0", 40);
		host.click("reset_all_settings_relativeLayout");
		assertTrue(showsText(host, "Restore all settings to their defaults?"));
		host.tap("OK");
		assertTrue(host.pumpUntil(60000, () -> showsText(host, "All settings have been restored to their defaults.")));
		// The reset returns silence_mode_0 to 0, undoing the switch tap above.
		assertEquals(0, host.gimbal.getParameter("silence_mode_0"), 0);
		host.tap("OK");
	}
}
