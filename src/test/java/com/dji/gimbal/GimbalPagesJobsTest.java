/*
 * Drives the Gimbal tab's pages, plus Endpoints and Channels on the Control tab, and holds the
 * static helpers the other page tests import. shows and text read a view's text, and pick clicks a
 * field, turns its picker and presses Write. pickQuickly runs picks inside whileSending, which
 * holds a page's command messenger locked while they are made. It then compares the result with
 * written, which rebuilds from Robolectric's recorded broadcasts the values sent for one
 * parameter. Tests wait on the gimbal's parameter rather than the screen to prove that a write
 * arrived.
 */
package com.dji.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.Messenger;
import assistant.core.util.DeviceType;

import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.host.AppHost;
import com.dji.gimbal.observer.ManualFollowObserver;
import com.dji.gimbal.observer.MotorObserver;
import com.dji.gimbal.ui.HomeActivity;

import dji.assistant.core.DataObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInGimbal;

/** The Gimbal pages (and Endpoints, Channels) read the gimbal on open and write what is picked. */
@RunWith(RobolectricTestRunner.class)
public class GimbalPagesJobsTest {


	static String text(AppHost host, String id) {
		// Fails with IllegalStateException from host.view when the view is absent, and with
		// ClassCastException when it is not a TextView.
		return ((TextView) host.view(id)).getText().toString();
	}

	/** Whether the view is shown with that text (pages show some views only once the gimbal answers). */
	static boolean shows(AppHost host, String id, String value) {
		try {
			// Exact match, so "-5" does not count as "5".
			return text(host, id).equals(value);
		} catch (IllegalStateException notShown) {
			return false;
		}
	}

	/** Clicks a value field and turns its picker to value, as a person does, then Write. */
	static void pick(AppHost host, String field, String picker, int value) {
		// Write is pressed last, once the picker holds value; the caller waits on the gimbal for
		// the result.
		host.click(field).pick(picker, value).click("spanumberpicker_write");
	}

	/**
	 * Takes the steps while the page's messenger is still sending a command before them (held here
	 * as a write being sent holds it), so the writes the steps make wait for it, then sends them.
	 */
	static void whileSending(AppHost host, Class<?> page, Runnable steps) throws ReflectiveOperationException {
		// Reads the private messenger each page observer inherits from DataObserver. setAccessible
		// lets that read pass Java's access check.
		Field field = DataObserver.class.getDeclaredField("mCmdMessenger");
		field.setAccessible(true);
		Object messenger = null;
		// Page observers are registered receivers for this action, and the last one that is an
		// instance of page wins. If none is, messenger stays null and the synchronized block below
		// throws NullPointerException.
		for (BroadcastReceiver r : shadowOf(host.app).getReceiversForIntent(new Intent("dji.assistant.gimbal")))
			if (page.isInstance(r))
				messenger = field.get(r);
		// While this block holds the messenger's monitor, any other thread that locks the same
		// messenger waits until the steps and the 300 of pumping are done. Code on this thread can
		// still enter, because Java monitors are reentrant.
		synchronized (messenger) {
			steps.run();
			host.pump(300);
		}
	}

	/** The values the app's writes have carried for the gimbal's parameter, in the order sent. */
	static List<Integer> written(AppHost host, String parameter) throws ReflectiveOperationException {
		// Both fields are private in the library classes, so they are read by reflection.
		Field property = Messenger.class.getDeclaredField("mProperty");
		Field carrier = CmdMessenger.class.getDeclaredField("mCarrierID");
		property.setAccessible(true);
		carrier.setAccessible(true);
		// Bundles key their values by the command's table index as text: an index of 7 gives the
		// key "7".
		String key = "" + CmdTable.getIndexByCommandName(parameter);
		List<Integer> values = new ArrayList<>();
		// Robolectric keeps every broadcast the app sent, in order. The list therefore holds all
		// writes since launch, not only this page's.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents())
			if (CoreDispatcher.sName.equals(sent.getAction())) {
				CmdMessenger command = sent.getParcelableExtra("command");
				Bundle bundle = (Bundle) property.get(command);
				// Only write commands carrying this key are kept; reads and writes of other
				// parameters are skipped. The carrier is compared by identity.
				if (carrier.get(command) == CarrierID.GimbalWrite && bundle.containsKey(key))
					values.add(bundle.getInt(key));
			}
		return values;
	}

	/** Turns the field's picker quickly through values, as a drag does: they are written in that order. */
	static void pickQuickly(AppHost host, Class<?> page, String field, String parameter, Integer... values) throws ReflectiveOperationException {
		// Counted first because written returns every write since launch; only the writes after
		// this count are compared.
		int before = written(host, parameter).size();
		host.click(field);
		whileSending(host, page, () -> {
			for (int value : values)
				host.pick("numberPicker", value);
		});
		// Write is pressed after the lock is released, then 500 of pumping lets the queued sends
		// go out.
		host.click("spanumberpicker_write").pump(500);
		List<Integer> sent = written(host, parameter);
		// Integer varargs make Arrays.asList a List<Integer>; with int... it would be a
		// one-element list holding an array. The tail must equal values exactly: 60, 65, 70
		// passes, but 60, 70, 65 or an extra 70 from Write fails.
		assertEquals(Arrays.asList(values), sent.subList(before, sent.size()));
	}

	@Test
	public void motorReadsWritesAndAppliesACameraPreset() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		// 66 differs from the 55 a fresh gimbal shows in the next test, so seeing 66 proves the
		// page read the gimbal.
		host.gimbal.setParameter("axis_stiffness[PAN]_0", 66);
		host.click("rLayout_motor");
		assertTrue(host.pumpUntil(60000, () -> text(host, "pan_stiffness").equals("66")));
		assertEquals("40", text(host, "tilt_strength"));
		pick(host, "pan_stiffness", "numberPicker", 70);
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("axis_stiffness[PAN]_0") == 70));
		// the stiffness matched no preset before the change either: the page offers to save
		assertTrue(host.texts().contains("Save as…"));
		// back to a preset ("Do not save" takes the preset picker's, Digital camera) writes its twelve values
		host.click("motor_camera_tpye_custom").pick("numberPicker", 0).click("motor_save_ok");
		// 55 is the pan stiffness preset 0 writes, so reaching it shows the preset was applied;
		// the anticipatory value is then checked without waiting.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("axis_stiffness[PAN]_0") == 55));
		assertEquals(20, host.gimbal.getParameter("anticipatory_para[PAN]_0"), 0);
		assertEquals("Digital camera", text(host, "motor_camera_tpye_selector"));
	}

	@Test
	public void motorAutoCalibrateShowsProgressUntilTheGimbalIsDone() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.click("rLayout_motor");
		assertTrue(host.pumpUntil(60000, () -> text(host, "pan_stiffness").equals("55")));
		host.click("auto_calibrate");
		// 1 is seen while the tuning runs, and the progress text is checked in that window.
		// Afterwards both must end: the text is gone and adaptation_0 is back to 0.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("adaptation_0") == 1));
		assertTrue(host.texts().contains("Tuning the motors, keep the gimbal still…"));
		assertTrue(host.pumpUntil(60000, () -> !host.texts().contains("Tuning the motors, keep the gimbal still…")));
		assertEquals(0, host.gimbal.getParameter("adaptation_0"), 0);
	}

	@Test
	public void smoothTrackReadsAndWritesTheSpeed() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.gimbal.setParameter("pan_speed_0", 25);
		host.click("rLayout_follow");
		assertTrue(host.pumpUntil(60000, () -> shows(host, "pan_speed", "25")));
		pick(host, "pan_speed", "numberPicker", 30);
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("pan_speed_0") == 30));
		host.click("pan_follow_mode");
		// A tap on the mode is a write on its own, with no picker or Write step.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("smooth_track_on[PAN]_0") == 0));
	}

	@Test
	public void manualFollowIsOfferedForType9AndWritesTrimsAndPushMode() {
		// Signed in as RoninM, whose Gimbal tab offers the manual follow row.
		AppHost host = AppHost.signedIn(DeviceType.RoninM);
		host.gimbal.setParameter("axis_trim[TILT]_0", -5);
		host.click("rLayout_manualfollow");
		assertTrue(host.pumpUntil(60000, () -> text(host, "tilt_outfilter").equals("-5")));
		// trims are signed: the picker takes -12
		pick(host, "tilt_outfilter", "numberPicker", -12);
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("axis_trim[TILT]_0") == -12));
		assertEquals("-12", text(host, "tilt_outfilter"));
		host.click("yaw_manualfollow");
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("push_mode[PAN]_0") == 0));
	}

	@Test
	public void manualFollowOpensOnceWhenItsEntryIsTappedTwiceQuickly() {
		AppHost host = AppHost.signedIn(DeviceType.RoninM);
		// performClick runs the listener at once and pumps nothing, so both taps land before the
		// page has moved.
		View entry = host.view("rLayout_manualfollow");
		// the second tap lands while the page still slides in
		entry.performClick();
		entry.performClick();
		assertTrue(host.pumpUntil(60000, () -> shows(host, "tilt_outfilter", "0")));
		host.click("manual_back");
		// One back press returning to the entry row proves a single page was opened; a second
		// stacked page would still cover the row.
		assertTrue(host.shown("rLayout_manualfollow"));
	}

	@Test
	public void quickPickerStepsAreWrittenInTheOrderPicked() throws ReflectiveOperationException {
		AppHost host = AppHost.signedIn(DeviceType.RoninM);
		// Each pickQuickly call names the observer class of the page it is on, so whileSending
		// locks that page's messenger.
		host.click("rLayout_manualfollow");
		assertTrue(host.pumpUntil(60000, () -> shows(host, "tilt_outfilter", "0")));
		pickQuickly(host, ManualFollowObserver.class, "tilt_outfilter", "axis_trim[TILT]_0", -3, -6, -9);
		host.click("manual_back").click("rLayout_motor");
		assertTrue(host.pumpUntil(60000, () -> shows(host, "pan_stiffness", "55")));
		pickQuickly(host, MotorObserver.class, "pan_stiffness", "axis_stiffness[PAN]_0", 60, 65, 70);
	}

	@Test
	public void endpointsWriteAndHoldTiltDownTo120OnThisGimbal() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("Control").click("rLayout_endpoint");
		assertTrue(host.pumpUntil(60000, () -> text(host, "tilt_down").equals("45")));
		pick(host, "pan_left", "numberPicker", 90);
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("pan_endpoint[LIMIT_PAN_LEFT]_0") == 90));
		// the table allows 135; the code gives this device type's tilt down picker 120 at most
		host.click("tilt_down");
		// Read from the picker the click opened, with no pump in between.
		assertEquals(120, ((NumberPicker) host.view("numberPicker")).getMaxValue());
	}

	@Test
	public void channelsReverseAndSwapStickChannels() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("Control").click("rLayout_channels");
		assertTrue(host.pumpUntil(60000, () -> text(host, "stick_ch0").equals("Tilt")));
		host.click("nr1");
		// The gimbal must hold 2 and the label must read Reverse; the label is awaited on its own
		// because it can follow the write.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("tilt_inverse_0") == 2));
		assertTrue(host.pumpUntil(60000, () -> text(host, "nr1").equals("Reverse")));
		// stick channel 1 takes pan; the channel that had pan takes tilt
		pick(host, "stick_ch0", "numberPicker2", 2);
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("stick_chan[0]_0") == 2));
		// Read with no wait once channel 0 holds 2, so the swap's second write must already have
		// landed.
		assertEquals(0, host.gimbal.getParameter("stick_chan[4]_0"), 0);
		assertFalse(text(host, "stick_ch3").equals("Pan"));
	}

	@Test
	public void stickChannelsEditedBeforeTheGimbalAnswersStayDistinct() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("Control").click("rLayout_channels");
		assertTrue(host.pumpUntil(60000, () -> text(host, "stick_ch0").equals("Tilt")));
		// the gimbal answers only after both edits: channel 1 takes pan, then channel 2 takes it over
		List<Runnable> gimbal = new ArrayList<>(host.pumps);
		host.pumps.clear();
		// Both fields are given 2 before Write, so the second edit takes pan from channel 0.
		host.click("stick_ch0").pick("numberPicker2", 2).click("stick_ch1").pick("numberPicker2", 2);
		host.pumps.addAll(gimbal);
		host.click("spanumberpicker_write");
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("stick_chan[1]_0") == 2));
		// 500 more pumping, so that any later write to channel 0 or 4 would show before the values
		// are read.
		host.pump(500);
		// End state: channel 1 holds 2, channel 0 holds 1 and channel 4 holds 0, so no two
		// channels share 2.
		assertEquals(1, host.gimbal.getParameter("stick_chan[0]_0"), 0);
		assertEquals(0, host.gimbal.getParameter("stick_chan[4]_0"), 0);
	}
}
