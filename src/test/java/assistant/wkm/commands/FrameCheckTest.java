/*
 * Checks the layout and CRC of command frames. The first test builds a RequestCmd with two
 * parameters at a fixed sequence number and splits the hex string from CMD.getCmd into bytes. It
 * checks the header, length, sequence and parameter bytes, and that CRC16Checker.Verify accepts
 * the body only with key 25 and unchanged content. The second test sends a PingCommand, builds a
 * RequestCmd in between, and checks that the ping still verifies a reply CRC'd with 0x3692.
 */
package assistant.wkm.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import assistant.core.util.BluetoothControler;
import assistant.core.util.DeviceTypeController;

import com.dji.gimbal.cmd.RequestCmd;

import dji.assistant.core.CMD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A frame as CMD.getCmd builds it: header, little-endian fields, a gap, and a CRC seeded with the command's key. */
@RunWith(RobolectricTestRunner.class)
public class FrameCheckTest {

	/**
	 * Two hex digits per byte; an odd-length string would throw on the last substring.
	 */
	private static List<Integer> bytes(String hex) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < hex.length(); i += 2) {
			out.add(Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return out;
	}

	@Test
	public void requestFrameVerifiesOnlyWithItsKeyAndContent() {
		// Resets the shared singleton so state left by another test does not carry over.
		DeviceTypeController.getInstance().reset();
		RequestCmd cmd = new RequestCmd(RuntimeEnvironment.getApplication());
		cmd.requestCmd(Arrays.asList(3, 17));
		// Set after the command is built but before getCmd; the bytes checked below show getCmd
		// reads it then.
		CMD.mSeqNumber = 0x0102;

		List<Integer> onAir = bytes(cmd.getCmd());
		assertEquals(Arrays.asList(0x55, 0xAA, 0x55, 0xAA), onAir.subList(0, 4));
		List<Integer> frame = onAir.subList(4, onAir.size());
		// The length is little-endian in the first two bytes and counts the frame without its
		// 4-byte header: 34 here.
		int length = frame.get(0) | frame.get(1) << 8;
		assertEquals(34, length);
		assertEquals(length, frame.size());
		assertEquals(Arrays.asList(0x02, 0x01, 0x02, 0xA2), frame.subList(3, 7));
		// Each parameter takes two bytes, low byte first, so 3 becomes 3,0 and 17 becomes 17,0,
		// starting at offset 26.
		assertEquals(Arrays.asList(3, 0, 17, 0), frame.subList(26, 30));

		// The body is everything before the two-byte gap and the two CRC bytes; for length 34 that
		// is bytes 0 to 29.
		Object[] body = frame.subList(0, length - 4).toArray();
		Object[] crc = frame.subList(length - 2, length).toArray();
		assertTrue(CRC16Checker.Verify(body, crc, 25));
		// A wrong key and a single changed body byte must each fail.
		assertFalse(CRC16Checker.Verify(body, crc, 21));
		body[26] = 4;
		assertFalse(CRC16Checker.Verify(body, crc, 25));
	}

	/**
	 * A wkm command (key 0x3692) is answered after a gimbal command (key 25) was built meanwhile, as
	 * the ping does during a backup: the reply is checked with the key its frame went out with.
	 */
	@Test
	public void aReplyIsCheckedWithTheKeyItsFrameWentOutWith() throws Exception {
		DeviceTypeController.getInstance().reset();
		Context context = RuntimeEnvironment.getApplication();
		PingCommand ping = new PingCommand();
		ping.toMaster(new BluetoothControler(context, "00:11:22:33:44:55", null), 7);
		// Built only for the effect of its constructor, between the ping going out and its reply
		// arriving.
		new RequestCmd(context);

		// The same layout as the reply frames in ReplyReachesCommandTest, minus the header, which
		// CommandRange is given without.
		List<Integer> reply = new ArrayList<Integer>(Arrays.asList(31, 0, 0, 7, 0, 258 & 0xFF, 258 >> 8));
		while (reply.size() < 27) {
			reply.add(0);
		}
		int crc = CRC16Checker.getCheckSum(reply.toArray(), 0, 0x3692);
		reply.addAll(Arrays.asList(0, 0, crc & 0xFF, crc >> 8));
		CommandRange range = new CommandRange();
		range.setEffect(reply);
		assertTrue(ping.Verify(258, range));
	}
}
