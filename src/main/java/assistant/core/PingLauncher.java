/*
 * Sender thread that repeats a ping command. Each pass copies the command list under its own lock
 * and sends a clone of each command while holding mPriorityLocker. The listener is told before and
 * after each send, and the thread then sleeps the command's delay. An IO error ends the loop, and
 * close empties the list and stops it.
 */
package assistant.core;

import android.content.Context;
import android.util.Log;

import assistant.core.util.BluetoothControler;
import assistant.wkm.commands.Command;
import assistant.wkm.commands.PingCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PingLauncher extends AbsLauncher {

	protected ArrayList<Command> mPendingCmdArray;
	protected ReentrantLock mLocker;
	protected volatile boolean mRunned;

	public PingLauncher(Context context, BluetoothControler controler, DeviceReceiver receiver,
						ReentrantLock locker,OnCommandStatusListener listener) {

		super(context, controler, receiver, locker);

		mCmdStatusListener = listener;
		// The locker argument goes to the superclass; this new lock only guards mPendingCmdArray.
		mLocker = new ReentrantLock();
		mPendingCmdArray = new ArrayList<Command>();
		mPendingCmdArray.add(new PingCommand());
	}

	@Override
	public void run() {
		mRunned = true;
		while (mRunned) {
			ArrayList<Command> pending;
			mLocker.lock();
			// A copy, so the list lock is not held while sending or sleeping.
			pending = new ArrayList<Command>(mPendingCmdArray);
			mLocker.unlock();
			if (pending.size() > 0) {
				for (Command command : pending) {
					Command sendCommand = command.clone();
					try {
						mPriorityLocker.lock();
						mCmdStatusListener.OnCommandBegin();
						sendCommand(sendCommand);
						mPriorityLocker.unlock();
						mCmdStatusListener.OnCommandEnd();
						Thread.sleep(sendCommand.mRepeatDelay);
					} catch (IOException e) {
						e.printStackTrace();
						mPriorityLocker.unlock();
						mRunned = false;
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Not held when the interrupt came in the delay after the send.
						if (mPriorityLocker.isHeldByCurrentThread()) {
							mPriorityLocker.unlock();
						}
						// Leaves only this pass; the while loop keeps going if mRunned is still
						// true.
						break;
					}
				}
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Log.d("PingLauncher", "PingLauncher finished");
	}

	public void close() {
		mPendingCmdArray.clear();
		mRunned = false;
	}

}
