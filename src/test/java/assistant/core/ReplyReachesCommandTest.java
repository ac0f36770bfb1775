/*
 * Feeds wkm reply frames built by reply into the app's receiving paths and checks they reach the
 * right command. One test goes through Bluetooth4LED and data broadcasts and watches
 * CMD.mSeqNumber move on once the ping is answered. The others call addData on a DeviceReceiver,
 * or on Frames, a Receiver that records command ids. They cover stray header bytes, a header that
 * ends a chunk, and two threads adding data at once.
 */
package assistant.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import assistant.core.util.BluetoothLeService;
import assistant.core.util.CommandNames;
import assistant.wkm.commands.CRC16Checker;
import assistant.wkm.commands.CommandRange;
import assistant.wkm.commands.PingCommand;

import com.dji.gimbal.AssistantProvider;

import dji.assistant.core.CMD;
import dji.assistant.core.Receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A reply arriving as BluetoothLeService data broadcasts, in chunks of 20 bytes, reaches the command
 * the LED's launcher is waiting on: the command succeeds and the sequence number moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyReachesCommandTest {

	/** A wkm reply frame on air: header, L = 31 + params, echoed sequence, ack id, result, gap, CRC. */
	private static byte[] reply(int seq, int ack, int key) {
		// Fields are little-endian: L = 31 first, then the sequence number and the ack id, each
		// low byte first. For example, ack 258 becomes 0x02, 0x01.
		List<Integer> f = new ArrayList<Integer>(Arrays.asList(31, 0, 0, seq & 0xFF, seq >> 8, ack & 0xFF, ack >> 8));
		// Zero padding up to 27 bytes fills the rest of the span the CRC covers.
		while (f.size() < 27) {
			f.add(0);
		}
		// The CRC runs over those 27 bytes, seeded with key. A two-byte gap and the two CRC bytes
		// follow, giving 31 bytes, which matches L.
		int crc = CRC16Checker.getCheckSum(f.toArray(), 0, key);
		f.addAll(Arrays.asList(0, 0, crc & 0xFF, crc >> 8));
		// The header is added last, so it lies outside the CRC; the whole frame is 35 bytes.
		f.addAll(0, Arrays.asList(0x55, 0xAA, 0x55, 0xAA));
		byte[] out = new byte[f.size()];
		for (int i = 0; i < out.length; i++) {
			// The inner cast unboxes the Integer before narrowing, so values above 127, such as
			// 0xAA, wrap to negative bytes.
			out[i] = (byte) (int) f.get(i);
		}
		return out;
	}

	@Test
	public void chunkedReplyCompletesTheWaitingCommand() throws Exception {
		Robolectric.setupContentProvider(AssistantProvider.class, "assistant.ui.provider");
		Context context = RuntimeEnvironment.getApplication();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		Bluetooth4LED led = new Bluetooth4LED(context, device, new UIMessenger(context, "assistant.ui.receiver"), null);
		// The sequence number before launching; the reply has to echo it.
		int seq = CMD.mSeqNumber;

		led.launchCommand(CommandNames.Request, new PingCommand());
		byte[] onAir = reply(seq, 258, 0x3692);
		// The reply is fed again until the launcher's thread has the command waiting for it.
		for (int attempt = 0; attempt < 20 && CMD.mSeqNumber == seq; attempt++) {
			// A 35-byte frame goes out as one 20-byte chunk and then a 15-byte tail.
			for (int offset = 0; offset < onAir.length; offset += 20) {
				Intent data = new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE);
				data.putExtra(BluetoothLeService.EXTRA_DATA, Arrays.copyOfRange(onAir, offset, Math.min(onAir.length, offset + 20)));
				context.sendBroadcast(data);
				// Idling delivers each broadcast to receivers on the main looper before the next
				// chunk is sent.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Gives the launcher's thread time to take the answer before the sequence number is
			// checked again; 20 rounds add up to about six seconds.
			Thread.sleep(300);
		}
		// A rise of exactly one shows the ping completed once.
		assertEquals(seq + 1, CMD.mSeqNumber);
	}

	private static byte[] join(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** A receiver that notes the command id of each frame it is handed. */
	private static class Frames extends Receiver {
		final List<Integer> ids = Collections.synchronizedList(new ArrayList<Integer>());

		Frames() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void process(int id, CommandRange range) {
			ids.add(id);
		}
	}

	/** Left-over bytes of a frame cut short, holding header bytes, come before a reply: the reply is still found. */
	@Test
	public void aReplyAfterStrayHeaderBytesIsFound() {
		DeviceReceiver receiver = new DeviceReceiver(RuntimeEnvironment.getApplication());
		PingCommand ping = new PingCommand();
		// Registered under sequence 7, so the reply echoing 7 is matched to this ping.
		receiver.putVerifyCommand(7, ping);
		// The three leading bytes begin like a header but stop short; the scan has to move past
		// them to the real frame.
		receiver.addData(join(new byte[] {0x55, (byte) 0xAA, 0x01}, reply(7, 258, 0x3692)));
		assertTrue(ping.Success);
	}

	/** A chunk ends right after a header: its frame is waited for, not made up of the bytes before it. */
	@Test
	public void aHeaderEndingAChunkWaitsForItsFrame() {
		Frames frames = new Frames();
		byte[] onAir = reply(7, 258, 0x3692);
		// The last 12 bytes of an earlier frame: CRC and padding, but no header. They go ahead of
		// the next frame's 4 header bytes.
		byte[] tail = Arrays.copyOfRange(reply(6, 258, 0x3692), onAir.length - 12, onAir.length);
		// The first call ends right after the header and the second supplies the frame's body, so
		// only id 258 may be recorded.
		frames.addData(join(tail, Arrays.copyOf(onAir, 4)));
		frames.addData(Arrays.copyOfRange(onAir, 4, onAir.length));
		assertEquals(Arrays.asList(258), frames.ids);
	}

	/** Data added by another thread while a frame is handled: each frame is handled once. */
	@Test
	public void eachFrameIsHandledOnceWhenTwoThreadsAddData() throws Exception {
		// handling opens once the first frame is inside process; second opens when another frame
		// reaches process.
		final CountDownLatch handling = new CountDownLatch(1);
		final CountDownLatch second = new CountDownLatch(1);
		final Frames frames = new Frames() {
			@Override
			public void process(int id, CommandRange range) {
				super.process(id, range);
				// Only the first call waits, up to one second, for second. If the other thread's
				// data is not processed meanwhile, the timeout lets this call finish.
				if (handling.getCount() > 0) {
					handling.countDown();
					try {
						second.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				} else {
					second.countDown();
				}
			}
		};
		Thread first = new Thread(() -> frames.addData(reply(7, 258, 0x3692)));
		first.start();
		assertTrue(handling.await(10, TimeUnit.SECONDS));
		// Added while the first thread is still inside process. Ack 1549 differs from 258, so a
		// repeat of either frame would show in the list.
		frames.addData(reply(8, 1549, 0x3692));
		first.join();
		// Both the order and the count show each frame was handled exactly once.
		assertEquals(Arrays.asList(258, 1549), frames.ids);
	}
}
