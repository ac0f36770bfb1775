/*
 * Drives the signed-in app into the Viewer and checks that the gimbal's changing readings reach
 * the page through its stream. It then leaves the Viewer and waits for the stream to stop.
 */
package com.dji.gimbal;

import static com.dji.gimbal.GimbalPagesJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import assistant.core.util.DeviceType;

import com.dji.gimbal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Viewer shows the gimbal's stream while it is open; leaving it stops the stream. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobTest {

	@Test
	public void viewerShowsTheStreamUntilLeft() {
		AppHost host = AppHost.signedIn(DeviceType.Gimbal);
		host.tap("Viewer");
		// the stand-in streams twice a second of real time, which the host's pumped time outruns
		assertTrue(host.pumpUntil(15000, () -> shows(host, "view_voltage", "14.80V")));
		// Opening the Viewer has set the gimbal's auto-reply frequency to 2. The last argument,
		// zero, demands an exact match.
		assertEquals(2, host.gimbal.getParameter("fix_send[0].send_frequency_0"), 0);
		// the gimbal's own readings change: the page follows the stream
		host.gimbal.setParameter("system_voltage_0", 12.5);
		host.gimbal.setParameter("capacity_percentage_0", 42);
		host.gimbal.setParameter("system_motor_output[PAN]_0", 500);
		assertTrue(host.pumpUntil(15000, () -> shows(host, "view_voltage", "12.50V")));
		assertTrue(shows(host, "view_power", "42%"));
		assertTrue(shows(host, "view_pan_power", "10"));
		host.tap("Gimbal");
		// Leaving through the Gimbal tab must turn the frequency back to 0, and up to 60 s of
		// pumped time is allowed for that.
		assertTrue(host.pumpUntil(60000, () -> host.gimbal.getParameter("fix_send[0].send_frequency_0") == 0));
	}
}
