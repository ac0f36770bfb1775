/*
 * Builds a parameter-write command that sets up one auto-reply send slot. writeAutoReplyCmd looks
 * up table indexes by name through CmdTable, collects command entries and slot parameters in two
 * maps, and grows mLength for each one. getCmd then serialises the header, those entries and a
 * CRC16 checksum into a hex string. CmdTable must already be loaded, or the first lookup fails and
 * nothing is added. The maps and mLength are never cleared, so a second writeAutoReplyCmd call
 * adds to the first.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.util.Log;

import assistant.wkm.commands.CRC16Checker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoReplyCmd extends GimbalCommand {

	private static final String TAG = "AutoReplyCmd";
	/**
	 * Maps a table index to a two-byte command value, one entry per slot position.
	 */
	private Map<Integer, Integer> autoReply = new HashMap<Integer, Integer>();

	/**
	 * Maps a table index to a one-byte parameter value for the slot's start, size and frequency.
	 */
	private Map<Integer, Integer> param = new HashMap<Integer, Integer>();

	public AutoReplyCmd(Context c) {
		super(c);
	}

	public void writeAutoReplyCmd(int sendIndex, List<Integer> commandIndexs,
			int frequency) {

		mCmdID = CMD_ID_PARAM_WRITE;
		mACKCode = CMD_ID_PARAM_WRITE_ACK;

		// Command idx goes into position idx of the send-index table, so the first command lands
		// at "fix_send_index[0]_0".
		int dataSize = commandIndexs.size();

		for (int idx = 0; idx < dataSize; idx++) {
			int command = commandIndexs.get(idx);
			int commandIndex = CmdTable.getIndexByCommandName("fix_send_index["
					+ idx + "]_0");
			if (commandIndex == CmdTable.INVALID_SIZE) {
				Log.e(TAG, "data size invalid " + commandIndex
						+ ",please update cmd table !");
				// Returning here keeps the entries and length already added for earlier positions.
				return;
			}
			autoReply.put(commandIndex, command);
			// command 占4个字节
			mLength += 4;
		}

		// Slot parameters follow. With all lookups found, two commands add 2*4 + 4*3 = 20 bytes to
		// mLength. The slot start is always 0.
		int index = CmdTable.getIndexByCommandName("fix_send[" + sendIndex
				+ "].send_start_index_0");

		if (index == CmdTable.INVALID_SIZE) {
			Log.e(TAG, "data size invalid " + index
					+ ",please update cmd table!");
			return;
		}
		// command码 2 个字节 + int 1个字节 == 3
		mLength += 3;
		param.put(index, 0);

		index = CmdTable.getIndexByCommandName("fix_send[" + sendIndex + "]"
				+ ".send_size_0");
		if (index == CmdTable.INVALID_SIZE) {
			Log.e(TAG, "data size invalid " + index
					+ ",please update cmd table!");
			return;
		}
		// command码 2 个字节 + int 1个字节 == 3
		mLength += 3;
		param.put(index, dataSize);

		index = CmdTable.getIndexByCommandName("fix_send[" + sendIndex + "]"
				+ ".send_frequency_0");
		if (index == CmdTable.INVALID_SIZE) {
			Log.e(TAG, "data size invalid " + index
					+ ",please update cmd table!");
			return;
		}
		// command码 2 个字节 + int 1个字节 == 3
		mLength += 3;
		param.put(index, frequency);

		// clear the send frequency of the following slot
		index = CmdTable.getIndexByCommandName("fix_send[" + (sendIndex + 1)
				+ "].send_frequency_0");
		// If slot sendIndex+1 is missing from the table, the method stops here, with the three
		// parameters for this slot already stored.
		if (index == CmdTable.INVALID_SIZE) {
			Log.e(TAG, "data size invalid " + index
					+ ",please update cmd table!");
			return;
		}
		// command码 2 个字节 + int 1个字节 == 3
		mLength += 3;
		param.put(index, 0);
	}

	@Override
	public String getCmd() {
		ArrayList<Integer> data = new ArrayList<Integer>();

		// Multi-byte header fields are written low byte first; the high byte is shifted but not
		// masked.
		data.add(mLength & 0xFF);
		data.add((mLength >> 8));
		data.add(mVersion);
		data.add(mSeqNumber & 0xFF);
		data.add((mSeqNumber >> 8));
		data.add(mCmdID & 0xFF);
		data.add((mCmdID >> 8));
		data.add(mFlags & 0xFF);
		data.add((mFlags >> 8));

		data.add(mEncrypt);
		data.add(mMajor);
		data.add(mMinor);
		data.add(mBuildLow);
		data.add(mBuildHigh);

		data.addAll(mHardwareID);
		data.add(mError);
		for (int q : mReversed) {
			data.add(q);
		}

		// put commands index and data
		Iterator<Integer> commandIndexes = autoReply.keySet().iterator();
		while (commandIndexes.hasNext()) {
			int commandIndex = commandIndexes.next();
			data.add(commandIndex & 0xFF);
			data.add(commandIndex >> 8);
			int command = autoReply.get(commandIndex);
			data.add(command & 0xFF);
			data.add(command >> 8);
		}

		// put command index and param
		Iterator<Integer> index = param.keySet().iterator();
		while (index.hasNext()) {
			int idx = index.next();
			data.add(idx & 0xFF);
			data.add(idx >> 8);
			// Each parameter value takes a single element.
			data.add(param.get(idx));
		}

		// The checksum covers only the header fields and entries. It is computed before the safe
		// code is inserted at the front and before the two address bytes are appended.
		mSentKey = CRC_KEY;
		int checkSum = CRC16Checker.getCheckSum(data.toArray(), 0, mSentKey);

		for (int i = 0; i < mSafeCode.length; i++) {
			data.add(i, mSafeCode[i]);
		}

		data.add(0); // addId low
		data.add(0); // addID high

		data.add(checkSum & 0xFF);
		data.add(checkSum >> 8);

		StringBuilder sb = new StringBuilder();
		// Each element becomes hex, padded to two digits when below 0x10: for example 5 becomes
		// "05" and 0xA2 becomes "a2".
		for (Integer integer : data.toArray(new Integer[0])) {
			String string = Integer.toHexString(integer);
			if (string.length() == 1) {
				string = "0" + string;
			}
			sb.append(string);
		}
		String hexData = sb.toString();
		Log.i(TAG, "auto cmd data : " + hexData);
		return hexData;
	}
}
