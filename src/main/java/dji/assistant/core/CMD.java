/*
 * Serializes a command into a hex-string frame and lets the sending thread wait for its
 * acknowledgement. getCmd lays out a fixed little-endian header, then the body's parameter indices
 * with any values queued in data, then a CRC16 computed with the shared CRC_KEY. It records that
 * key in mSentKey so replyKey can check the reply later. waitReceive blocks the sender until
 * received() notifies it or AckTimeout elapses, and subclasses decide acceptance in Verify.
 */
package dji.assistant.core;

import android.util.Log;

import assistant.wkm.commands.CRC16Checker;
import assistant.wkm.commands.CommandRange;

import com.dji.gimbal.cmd.CmdTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CMD {
    private static final String TAG = CMD.class.getSimpleName();
    /**
     * Shared by every command; getCmd copies it into mSentKey each time it builds a frame.
     */
    protected static int CRC_KEY;
    /**
     * The key this command's last frame was built with: its reply is checked with the same key,
     * even when another command has changed the shared CRC_KEY meanwhile.
     */
    protected int mSentKey;
    protected int[] mSafeCode = {0x55, 0xAA, 0x55, 0xAA};
    protected int mLength = 30;
    protected int mCmdID = 0;
    protected int mEncrypt = 0;
    protected int mFlags = 0;
    protected int mVersion = 0;
    protected List<Integer> body = new ArrayList<>(10);
    protected Map<Integer, Integer> data = new HashMap<>();
    protected int mMajor = 0;
    protected int mMinor = 0;
    protected int mBuildLow = 0;
    protected int mBuildHigh = 0;
    protected List<Integer> mHardwareID = new ArrayList<>();
    protected int mError = 0;
    protected int[] mReversed = new int[3];
    /**
     * Static, so one sequence number is shared by all commands; it is written low byte first, so
     * 0x1234 goes out as 34 12.
     */
    public static int mSeqNumber;
    public int AckTimeout = 2000;
    public int MaxRetry = 3;
    public int mRepeatDelay = 1000;
    public boolean Success = false;
    public int mResult = 0;
    protected int mACKCode = 0;
    public long mID = 0;

    public abstract boolean Verify(int ackCode, CommandRange range);

    public CMD() {
        // The header always carries exactly eight hardware ID bytes, filled with zeros here.
        for (int i = 0; i < 8; i++) {
            mHardwareID.add(0);
        }
    }

    public String getCmd() {
        ArrayList<Integer> tmpBuffer = new ArrayList<Integer>();
        tmpBuffer.add(mLength & 0xFF);
        tmpBuffer.add(mLength >> 8);
        tmpBuffer.add(mVersion);
        tmpBuffer.add(mSeqNumber & 0xFF);
        tmpBuffer.add(mSeqNumber >> 8);
        tmpBuffer.add(mCmdID & 0xFF);
        tmpBuffer.add(mCmdID >> 8);
        tmpBuffer.add(mFlags & 0xFF);
        tmpBuffer.add(mFlags >> 8);
        tmpBuffer.add(mEncrypt);
        tmpBuffer.add(mMajor);
        tmpBuffer.add(mMinor);
        tmpBuffer.add(mBuildLow);
        tmpBuffer.add(mBuildHigh);
        tmpBuffer.addAll(mHardwareID);
        tmpBuffer.add(mError);
        for (int i : mReversed) {
            tmpBuffer.add(i);
        }

        // Each body entry is a parameter index written as two bytes. Index 0x5C always gets a
        // single 0x01 after it. Other indices get a value only if data holds one, sized 1, 2 or 4
        // bytes by CmdTable.
        if (body != null) {
            for (int i :
                    body) {
                tmpBuffer.add(i & 0xFF);
                tmpBuffer.add(i >> 8);
                if (i == 0x5C) {
                    tmpBuffer.add(0x01);
                    continue;
                }
                if (!data.containsKey(i)) {
                    continue;
                }
                int data = this.data.get(i);
                int size = CmdTable.getCommandSizeByIndex(i);
                if (size == -1) {
                    Log.e(TAG, "data size invalid, size = " + i + ",please update cmd table!");
                    // An index unknown to CmdTable stops the body there; the frame is still
                    // finished and returned without the remaining indices.
                    break;
                }
                switch (size) {
                    case 4:
                        tmpBuffer.add(data & 0xFF);
                        tmpBuffer.add((data >> 8) & 0xFF);
                        tmpBuffer.add((data >> 16) & 0xFF);
                        tmpBuffer.add((data >> 24) & 0xFF);
                        break;
                    case 2:
                        tmpBuffer.add(data & 0xFF);
                        tmpBuffer.add((data >> 8) & 0xFF);
                        break;
                    case 1:
                        tmpBuffer.add(data & 0xFF);
                        break;
                    default:
                        Log.e(TAG, "error cmd size " + size);
                        break;
                }
            }
            // Queued values are used once: a later getCmd sends the indices without values unless
            // data is filled again.
            data.clear();
        } else {
            Log.i(TAG, "body != null, mCmdID = " + Integer.toHexString(mCmdID));
        }
        Object[] tmpBufferArray = tmpBuffer.toArray();
        mSentKey = CRC_KEY;
        // The checksum covers only the header and body; the safe code inserted at the front and
        // the two zero bytes appended afterwards lie outside it.
        int checkSum = CRC16Checker.getCheckSum(tmpBufferArray, 0, mSentKey);

        for (int i = 0; i < mSafeCode.length; i++) {
            tmpBuffer.add(i, mSafeCode[i]);
        }
        tmpBuffer.add(0);
        tmpBuffer.add(0);
        tmpBuffer.add(checkSum & 0xFF);
        tmpBuffer.add(checkSum >> 8);
        // Each value becomes lowercase hex padded to two digits, so 0x0A is written as 0a.
        String s = new String();
        for (Object i : tmpBuffer.toArray()) {
            String str = Integer.toHexString((int) i);
            if (str.length() == 1) {
                str = "0" + str;
            }
            s += str;
        }
        return s;
    }

    public boolean waitReceive() {
        try {
            synchronized (this) {
                // The result is Success as set elsewhere; received() only ends the wait early, and
                // an interrupt also just ends it.
                this.wait(AckTimeout);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return Success;
    }

    /** The key a reply to this command is checked with: its frame's, or the shared one if none was sent. */
    protected int replyKey() {
        return mSentKey != 0 ? mSentKey : CRC_KEY;
    }

    public void received() {
        synchronized (this) {
            this.notify();
        }
    }
}
