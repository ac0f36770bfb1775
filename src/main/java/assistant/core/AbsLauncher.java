package assistant.core;

import android.content.Context;

import assistant.core.util.BluetoothControler;
import assistant.core.util.CommandNames;
import assistant.wkm.commands.Command;

import dji.assistant.core.CMD;
import dji.assistant.core.Receiver;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the command sender threads. A command goes out with its retries and counts as sent once
 * the receiver has matched and verified its reply; mPriorityLocker keeps senders of one link from
 * interleaving.
 */
public abstract class AbsLauncher extends Thread {

	/**
	 * Progress of a launch, reported from the sender thread.
	 */
	public interface OnCommandStatusListener {
		void OnInterrupt();

		void OnInterrupt(CommandNames command);

		void OnCommandSuccess(CommandNames command, Command object);

		void OnActionSucceeded(CommandNames command);

		void OnCommandBegin();

		void OnCommandEnd();
	}

	protected Context mContext;
	protected BluetoothControler mController;
	protected Receiver mReceiver;
	protected ReentrantLock mPriorityLocker;
	protected OnCommandStatusListener mCmdStatusListener;

	public AbsLauncher(Context context, BluetoothControler controller, Receiver receiver, ReentrantLock priorityLocker) {
		mContext = context;
		mController = controller;
		mReceiver = receiver;
		mPriorityLocker = priorityLocker;
	}

	/**
	 * Sends the command up to MaxRetry times, each time waiting AckTimeout ms for the receiver to
	 * verify a reply under the current sequence number. A verified reply is stored and moves the
	 * sequence number on (9999 wraps to 1). The caller holds mPriorityLocker.
	 */
	public boolean sendCommand(Command cmd) throws IOException, InterruptedException {
		for (int i = 0; i < cmd.MaxRetry; i++) {
			mReceiver.putVerifyCommand(CMD.mSeqNumber, cmd);
			cmd.toMaster(mController, CMD.mSeqNumber);
			if (cmd.waitReceive()) {
				break;
			}
			mReceiver.pollVerifyCommand(CMD.mSeqNumber);
		}
		if (cmd.Success) {
			cmd.Store(mContext.getContentResolver());
			CMD.mSeqNumber += 1;
			if (CMD.mSeqNumber >= 10000) {
				CMD.mSeqNumber = 1;
			}
			return true;
		}
		return false;
	}

	/**
	 * sendCommand from another thread, taking mPriorityLocker for the exchange.
	 */
	public boolean sendSyncCommand(Command cmd) throws IOException, InterruptedException {
		mPriorityLocker.lock();
		try {
			return sendCommand(cmd);
		} finally {
			mPriorityLocker.unlock();
		}
	}
}
