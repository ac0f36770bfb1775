/*
 * Loads the command table into the app's statics and runs two checks. The first covers the indexes
 * and sizes that building an auto-reply frame relies on. The second checks that a reply frame
 * assembled by hand is verified and parsed into broadcast extras of the types the pages read. Each
 * test calls CmdTable.init itself, because both depend on the loaded table.
 */
package com.dji.gimbal.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import assistant.core.util.DeviceTypeController;
import assistant.wkm.commands.CRC16Checker;
import assistant.wkm.commands.CommandRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parameter table loads whole and gives the indexes, sizes and value types the commands and pages rely on. */
@RunWith(RobolectricTestRunner.class)
public class CmdTableLoadTest {

	@Test
	public void autoReplyFrameUsesEveryFixSendRow() {
		Application app = RuntimeEnvironment.getApplication();
		CmdTable.init(app);
		assertEquals(0x5C, CmdTable.getIndexByCommandName("assistant_connected_0"));
		assertEquals(1, CmdTable.getCommandSizeByIndex(0x5C));
		// Bluetooth4LEDManager takes index 86 of a page's auto-reply set as the frequency.
		assertEquals(86, CmdTable.getIndexByCommandName("fix_send[0].send_frequency_0"));

		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < 16; i++) {
			indexes.add(i);
		}
		AutoReplyCmd cmd = new AutoReplyCmd(app);
		// The expected length works out to 4 + 30 + 64 + 12 = 110 bytes, and at two characters per
		// byte the command is 220 characters long.
		cmd.writeAutoReplyCmd(0, indexes, 3);
		// 30 header bytes, 16 index slots of 2 + 2 bytes, four fix_send fields of 2 + 1 bytes.
		assertEquals((4 + 30 + 16 * 4 + 4 * 3) * 2, cmd.getCmd().length());
	}

	@Test
	public void replyValuesArriveInTheTypesThePagesRead() {
		Application app = RuntimeEnvironment.getApplication();
		CmdTable.init(app);
		DeviceTypeController.getInstance().reset();
		int channel = CmdTable.getIndexByCommandName("ctrl_channel[0]_0");
		int atti = CmdTable.getIndexByCommandName("system_motor_atti[PAN]_0");
		int speed = CmdTable.getIndexByCommandName("pan_speed_0");
		int bits = Float.floatToIntBits(12.5f);
		// Each parameter is written as its table index, a 0, then its value bytes, low byte first.
		// So 0x18, 0xFC read as a signed 16-bit value is 0xFC18 = -1000. The float's four bytes
		// follow the same order, and the speed is the single byte 200.
		List<Integer> params = Arrays.asList(channel, 0, 0x18, 0xFC,
				atti, 0, bits & 0xFF, (bits >> 8) & 0xFF, (bits >> 16) & 0xFF, bits >>> 24,
				speed, 0, 200);

		new RequestCmd(app);
		// The first byte is the whole frame's length. Seven bytes padded to 27, plus 13 parameter
		// bytes and 4 trailing bytes, make 44 = 31 + 13.
		List<Integer> frame = new ArrayList<Integer>(Arrays.asList(31 + params.size(), 0, 0, 1, 0, 0x03, 0xA2));
		while (frame.size() < 27) {
			frame.add(0);
		}
		frame.addAll(params);
		int crc = CRC16Checker.getCheckSum(frame.toArray(), 0, 25);
		// The checksum goes in after two zero bytes, low byte first.
		frame.addAll(Arrays.asList(0, 0, crc & 0xFF, crc >> 8));
		CommandRange range = new CommandRange();
		range.setEffect(frame);
		assertTrue(GimbalCommand.VerifyAutoReply(0xA203, range));

		// The parsed values go out as the last broadcast intent, each keyed by its index written
		// in decimal.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent values = sent.get(sent.size() - 1);
		assertEquals(-1000, values.getIntExtra("" + channel, 0));
		assertEquals(12.5f, values.getFloatExtra("" + atti, 0), 0);
		assertEquals(200L, values.getLongExtra("" + speed, 0));
	}
}
