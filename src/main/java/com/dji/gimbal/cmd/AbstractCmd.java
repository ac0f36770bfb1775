/*
 * Holds the base state of a framed command: header fields, version and build numbers, an
 * eight-entry hardware id, an error slot and three reserved slots, plus ACK, retry and checksum
 * settings. Subclasses supply initial(), putParams, VerifyParams, VerifyResult and Store. The
 * no-arg and boolean constructors fill the hardware id and then call initial() as their last step.
 * The copy constructor duplicates fields for a second command of the same shape and does not call
 * initial().
 */
package com.dji.gimbal.cmd;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCmd {
	protected boolean mSetFlags = false;
	/**
	 * Four-byte frame header. AutoReplyCmd inserts it after computing the checksum, so the
	 * checksum does not cover it.
	 */
	protected int[] mSafeCode = new int[] { 0x55, 0xAA, 0x55, 0xAA };
	/**
	 * Starting total; subclasses add the byte size of each parameter they append.
	 */
	protected int mLength = 30;// length of the whole cmd
	public int mVersion = 0x1;
	public int mSeqNumber = 0;
	public int mCmdID = 0;
	protected int mFlags = 0x8000;
	protected int mEncrypt = 0;

	protected int mMajor = 0;
	protected int mMinor = 0;
	protected int mBuildLow = 0;
	protected int mBuildHigh = 0;

	/**
	 * The no-arg and boolean constructors fill it with eight zeros, and AutoReplyCmd writes every
	 * entry into the frame.
	 */
	protected List<Integer> mHardwareID = new ArrayList<Integer>();

	protected int mError = 0;

	protected int[] mReversed = new int[3];
	public int mResult = 0;

	protected int mACKCode = 0;
	public int AckTimeout = 6000;
	public int MaxRetry = 3;
	public int mRepeatDelay = 1000;

	/**
	 * Seed for the CRC16 checksum in AutoReplyCmd.getCmd.
	 */
	protected int CRC_KEY = 0x19;
	public boolean Success = false;
	public long mID = 0;

	/**
	 * subclass should put params to definition position
	 */
	protected abstract void putParams(ArrayList<Integer> rawData);

	/**
	 * subclass should parse the received params
	 */
	protected abstract void VerifyParams(List<Integer> rawData);

	/**
	 * subclass should judge the result,if it is false cmd will also faild
	 */
	protected abstract boolean VerifyResult(int result);

	/**
	 * called from the constructors to set up the subclass fields
	 */
	protected abstract void initial();

	/** 设置cmd的写入标志 */
	public void SetFlags(boolean mustapply) {
		mSetFlags = mustapply;
	}

	protected AbstractCmd() {
		for (int i = 0; i < 8; i++) {
			mHardwareID.add(0);
		}
		// initial() runs inside this constructor, before any subclass field initializers, so it
		// cannot rely on subclass fields that are set by initializers.
		initial();
	}

	public abstract ContentValues Store(ContentResolver res);

	protected AbstractCmd(AbstractCmd other) {
		mSetFlags = other.mSetFlags;
		// The arrays and the hardware id list are assigned by reference, so the copy shares them
		// with other. mID is not copied.
		mSafeCode = other.mSafeCode;
		mLength = other.mLength;
		mVersion = other.mVersion;
		mSeqNumber = other.mSeqNumber;
		mCmdID = other.mCmdID;
		mFlags = other.mFlags;
		mEncrypt = other.mEncrypt;
		mMajor = other.mMajor;
		mMinor = other.mMinor;
		mBuildLow = other.mBuildLow;
		mBuildHigh = other.mBuildHigh;
		mHardwareID = other.mHardwareID;
		mError = other.mError;
		mReversed = other.mReversed;
		mResult = other.mResult;
		mACKCode = other.mACKCode;
		AckTimeout = other.AckTimeout;
		MaxRetry = other.MaxRetry;
		CRC_KEY = other.CRC_KEY;
		Success = other.Success;
		mRepeatDelay = other.mRepeatDelay;
	}

	public AbstractCmd(boolean set) {
		mSetFlags = set;
		for (int i = 0; i < 8; i++) {
			mHardwareID.add(0);
		}
		initial();
	}

	public int getACKLength() {
		// The acknowledgment frame is one byte longer than the sent frame.
		return mLength + 1;
	}

	/***
	 * 将该指令转化为恢复出厂设置指令
	 */
	public void toReset() {
		mFlags = 0x4000;
	}

	// 回指令
	public static final int CMDID_DEVICE_INFO_SET = 0xFB0;
	public static final int CMDID_DEVICE_INFO_ACK = 0xFB2;
	// 查询一般信息
	public static final int CMDID_DEVICE_INFO_REQUEST = 0xFB1;

	/**
	 * Each A2xx reply id is its request id plus one.
	 */
	public static final int CMD_ID_PARAM_QUERY = 0xA200;
	public static final int CMD_ID_PARAM_QUERY_ACK = 0xA201;
	public static final int CMD_ID_PARAM_REQUEST = 0xA202;
	public static final int CMD_ID_PARAM_REQUEST_ACK = 0xA203;
	public static final int CMD_ID_PARAM_WRITE = 0xA204;
	public static final int CMD_ID_PARAM_WRITE_ACK = 0xA205;
	public static final int CMD_ID_PARAM_RESET = 0xA206;
	public static final int CMD_ID_PARAM_RESET_ACK = 0xA207;

	public static final int CMD_ID_PARAM_AUTO_REPLY_ACK = 0xA209;
}
