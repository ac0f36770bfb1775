/*
 * Sets up the base Receiver with the same four-byte frame header that AbstractCmd sends, and only
 * logs the ack id of each reply passed to process.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.util.Log;

import assistant.wkm.commands.CommandRange;

import dji.assistant.core.Receiver;

public class DataReceiver extends Receiver {
	private static final String TAG = "DataReceiver";

	protected Context mContext;

	public DataReceiver(Context context) {
		super(context);

		HeaderCode = new int[] { 0x55, 0xAA, 0x55, 0xAA };
	}

	@Override
	public void process(int ackID, CommandRange src) {
		Log.e(TAG, "process : ackID = " + ackID);

	}
}
