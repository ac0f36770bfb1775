/*
 * Polling thread that gathers stream bytes into a buffer and finds a frame after a four-value
 * header. It reads the frame's length and command id and offers the frame to the single command
 * waiting for a reply. A firmware-status frame is parsed and stored first, then copied into a
 * waiting firmware-status command. Each handled frame is cut from the buffer, and every pass ends
 * with a sleep.
 */
package assistant.core;

import android.content.Context;
import android.util.Log;

import assistant.wkm.commands.AbstractCommand;
import assistant.wkm.commands.Command;
import assistant.wkm.commands.CommandRange;
import assistant.wkm.commands.FWStatusCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceReceiverOld implements Runnable {
	private static final String TAG = "DeviceReceiverOld";
	/**
	 * These are the milliseconds slept in the finally block after every pass, including passes cut
	 * short by continue.
	 */
	protected final int IDLE_ELAPSE_TIME = 50;
	public InputStream mInputStream = null;
	/**
	 * Holds at most one command, because putVerifyCommand empties the queue before adding.
	 */
	private LinkedBlockingQueue<Command> mVerifyCommands = new LinkedBlockingQueue<Command>();
	protected List<Integer> mAllBytes = new ArrayList<Integer>();
	protected Context mContext;
	/**
	 * Volatile so that release() from another thread ends the loop after its current pass.
	 */
	protected volatile boolean mRunning = true;

	public DeviceReceiverOld(Context context) {
		this.mContext = context;
		Log.i(TAG, "DeviceReceiverOld : init");
	}

	public void setStream(InputStream stream) {
		this.mInputStream = stream;
	}

	//发送命令时添加到待校验命令队列
	public void putVerifyCommand(Command command) {
		mVerifyCommands.clear();
		mVerifyCommands.add(command);
	}

	//接收到且校验通过后，清空待校验命令队列
	public void pollVerifyCommand() {
		mVerifyCommands.clear();
	}

	public void release() {
		mRunning = false;
	}

	//设备-帧头校验
	public CommandRange findHeader(List<Integer> args) {
		if (args.size() < HeaderCode.length) {
			return null;
		}

		int allbytes = args.size();
		boolean avaliableresults[] = new boolean[]{false, false, false, false};
		int matchindex = 0;
		int datastart = allbytes;

		// The header bytes must be side by side; a byte that breaks the run starts the match again.
		for (int i = 0; i < args.size(); i++) {
			if (matchindex >= HeaderCode.length) {
				// 帧头之后的第一个位置
				datastart = i;
				break;
			}

			if (args.get(i) == HeaderCode[matchindex]) {
				avaliableresults[matchindex] = true;
				matchindex++;
			} else {
				// A mismatching value equal to the first header value counts as a new first match.
				// Example: for 55 55 AA 55 AA the match restarts at the second value and reaches
				// four at the end. datastart then stays 5 and start is 1, with an empty tail.
				matchindex = args.get(i) == HeaderCode[0] ? 1 : 0;
			}
		}
		// All four flags can only be set by an unbroken run, since flag 3 is set only when
		// matchindex is already 3.
		if (avaliableresults[0] && avaliableresults[1] && avaliableresults[2] && avaliableresults[3]) {
			CommandRange element = new CommandRange();
			element.setStart(datastart - HeaderCode.length);
			element.setEffect(args.subList(datastart, allbytes));
			return element;
		}
		return null;
	}

	@Override
	public void run() {
		while (mRunning) {
			try {
				if (mInputStream != null) {

					int totalbytes = mInputStream.available();
					if (totalbytes > 0 || !mAllBytes.isEmpty()) {
						// 读取数据，直到信号源被关闭，且数据被清除。
						byte[] data = new byte[totalbytes];
						mInputStream.read(data);

						for (byte b : data) {
							// Masks each signed byte to 0..255 so it compares equal with the int
							// header values.
							mAllBytes.add(0xff & b);
						}

						CommandRange findresult = findHeader(mAllBytes);
						if (findresult != null) {
							if (findresult.isEmpty()) {
								//数据不够，接收下一个循环
								continue;
							}
							List<Integer> commandvalue = findresult.getBytes();

							// 报文的实际长度
							int validlen = commandvalue.get(0);
							// continue still runs the finally sleep and keeps the buffer as it is,
							// so the frame is retried after the next read.
							if (validlen > commandvalue.size()) {
								//数据不够，接收下一个循环
								continue;
							}
							findresult.setLength(validlen);

							// ID和校验码
							int cmdID = Command.MAKEWORD(commandvalue.get(5), commandvalue.get(6));

							Command pending;
							// Any other id goes to the waiting command, which decides through its
							// own Verify; on success it is marked received and removed.
							if (cmdID != AbstractCommand.ACK_FWSTATUS) {
								pending = mVerifyCommands.peek();
								// With nothing pending the frame is only dropped below.
								if (pending != null && pending.Verify(cmdID, findresult)) {
									pending.received();
									mVerifyCommands.poll();
								}

							} else {
								FWStatusCommand verifyCommand = new FWStatusCommand();
								if (verifyCommand.Verify(cmdID, findresult)) {
									verifyCommand.Store(mContext.getContentResolver());
									pending = mVerifyCommands.peek();

									if (pending != null && pending.getClass().equals(verifyCommand.getClass())) {

										((FWStatusCommand) pending).mStatusMask = verifyCommand.mStatusMask;
										((FWStatusCommand) pending).Success = verifyCommand.Success;
										pending.received();
										mVerifyCommands.poll();
									}
								}
							}

							// 信号被处理后作为缓冲区被清除。
							for (int i = 0; i < HeaderCode.length + findresult.getEffectCount(); i++) {
								// Removes from index 0, HeaderCode.length plus the range's effect
								// count times.
								mAllBytes.remove(0);
							}
							// Logs what is left as two-digit hex; for example, values 1 and 255
							// give "01 ff ".
							String str = new String();
							for (Integer i : mAllBytes) {
								str += String.format(Locale.getDefault(), "%02x ", i);
							}
							Log.e("my-recv", "剩余数据: ");
							Log.i("my-recv", str);
						}
					}
				}
			} catch (IOException e) {
				// A read error is only logged; the loop goes on while mRunning is true.
				Log.d("my-recv", e.toString());
			} finally {
				try {
					Thread.sleep(IDLE_ELAPSE_TIME);
				} catch (InterruptedException e) {
					Log.d("my-recv", e.toString());
				}
			}
		}
	}

	protected final int[] HeaderCode = new int[]{0x55, 0xAA, 0x55, 0xAA};
}
