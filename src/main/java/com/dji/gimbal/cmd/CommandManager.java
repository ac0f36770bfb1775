package com.dji.gimbal.cmd;

import java.util.concurrent.LinkedBlockingQueue;

public class CommandManager {
	private static final String TAG = "CommandManager";
	private static CommandManager instance;
	/**
	 * The queues are static, so every caller shares them.
	 */
	private static LinkedBlockingQueue<GimbalCommand> sendCommands = new LinkedBlockingQueue<GimbalCommand>();
	private static LinkedBlockingQueue<GimbalCommand> receiveCommands = new LinkedBlockingQueue<GimbalCommand>();

	static int sequenceNumber = 0x01;

	private CommandManager() {

	}

	/**
	 * Get command manager.
	 * 
	 * @return CommandManager instance.
	 */
	public static CommandManager getInstance() {
		if (instance == null)
			instance = new CommandManager();
		return instance;
	}

	/**
	 * Add command to send queue.
	 */
	public void addSendCommand(GimbalCommand command) {
		// Sequence numbers run from 1 to 9999, then wrap back to 1. 0 is never assigned.
		GimbalCommand.mSeqNumber = sequenceNumber++;
		sendCommands.add(command);
		if (sequenceNumber >= 10000) {
			sequenceNumber = 0x01;
		}
	}

	/**
	 * Add command to receive queue.
	 */
	public void addReceiveCommand(GimbalCommand command) {
		receiveCommands.add(command);
	}

	public void clearCommad() {
		sendCommands.clear();
		receiveCommands.clear();
	}

	/**
	 * Get one command from send queue,don't remove it.
	 */
	public GimbalCommand getSendCommand() {
		// peek leaves the command at the head until removeCommand, so a retry sends the same
		// command again.
		return sendCommands.peek();
	}

	/**
	 * Remove one command from send queue.
	 */
	public void removeCommand() {
		sendCommands.poll();
	}
}
