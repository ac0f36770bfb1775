/*
 * Base for device commands sent over Bluetooth. toMaster serializes a header, subclass parameters
 * from putParams, a CRC16 and a leading safe code into a hex string. Verify checks a reply's CRC
 * and acknowledgement code, copies the header fields and hands the rest to VerifyParams.
 * Subclasses override initial() by calling it first and then adjusting mLength, mCmdID and
 * mACKCode. They override Store to persist their values after this class writes the shared fields
 * to the "common" table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import assistant.core.util.BluetoothControler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Command extends AbstractCommand implements Parcelable, Cloneable {

    public static final String TAG = "Wkm Command";
    
    public abstract Command clone();
    
    /**
     * Turns comma-separated decimal codes into characters, so "72,105" gives "Hi"; a non-numeric
     * piece makes parseInt throw.
     */
    public static String asciiToString(String value) {
        
        StringBuffer sbu = new StringBuffer();
        
        String[] chars = value.split(",");
        
        for (int i = 0; i < chars.length; i++) {
            
            sbu.append((char) Integer.parseInt(chars[i]));
        }
        
        return sbu.toString();
    }
    
    // sign-extends a 16-bit little-endian word
    public static int parseWord(int a, int b) {
        
        int result = MAKEWORD(a, b);
        
        // Example: a = 0x18 and b = 0xFC give 0xFC18 = 64536, which exceeds 0x7FFF and becomes
        // 0xFFFFFC18, i.e. -1000.
        if (result > 0x7FFF) {
            result = result | 0xFFFF0000;
        }
        
        return result;
    }

    /**
     * Joins four byte values, lowest first, into a 32-bit word, so [0x78, 0x56, 0x34, 0x12] gives
     * 0x12345678; anything but exactly four entries throws. The OR is done in int before widening,
     * so a top byte of 0x80 or more yields a negative long.
     */
    protected static long MAKEWORD(List<Integer> values) throws Exception {

        if (values == null || values.size() != 4) {
            throw new Exception();
        }

        int low = MAKEWORD(values.get(0), values.get(1));
        int high = MAKEWORD(values.get(2), values.get(3));

        return low | (high << 16);
    }
    
    /**
     * Writes the bytes in reverse and reads them back big-endian, so a0 ends up least significant:
     * (0x01, 0, 0, 0) gives 1. Returns null if a stream call fails.
     */
    public static Integer makeInteger(byte a0, byte a1, byte a2, byte a3) {
        
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutputStream);

        // big endian transform to little endian
        try {
            dataOutput.writeByte(a3);
            dataOutput.writeByte(a2);
            dataOutput.writeByte(a1);
            dataOutput.writeByte(a0);
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }

        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutputStream.toByteArray());
        DataInputStream dataInput = new DataInputStream(byteInputStream);
        try {
            return dataInput.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Little-endian 16-bit join; a must be 0..255, since it is not masked and would otherwise
     * overlap b's bits.
     */
    public static int MAKEWORD(int a, int b) {
        return a | (b << 8);
    }

    /**
     * Uses the same byte order as the list MAKEWORD, then reads the bits as an IEEE-754 float: [0,
     * 0, 0x80, 0x3F] gives 1.0f.
     */
    protected static float MAKEFLOAT(List<Integer> values) throws Exception {

        if (values == null || values.size() != 4) {
            throw new Exception();
        }

        long low = MAKEWORD(values.get(0), values.get(1));
        long high = MAKEWORD(values.get(2), values.get(3));

        return Float.intBitsToFloat((int) (low | (high << 16)));
    }

    /**
     * Appends four bytes lowest first, each masked to 0..255: 0x12345678 adds 0x78, 0x56, 0x34,
     * 0x12.
     */
    public static void IntegerToBytes(int src, ArrayList<Integer> dst) {
        
        dst.add(src & 0xFF);
        dst.add((src >> 8) & 0xFF);
        dst.add((src >> 16) & 0xFF);
        dst.add((src >> 24) & 0xFF);
    }

    public static void ShortToBytes(int src, ArrayList<Integer> dst) {
        
        dst.add(src & 0xFF);
        dst.add((src >> 8) & 0xFF);
    }

    /**
     * Appends each char's UTF-16 code unchanged, so characters above 255 produce entries larger
     * than a byte.
     */
    public static void StringToBytes(String src, ArrayList<Integer> dst) {

        for (int i = 0; i < src.length(); i++) {

            dst.add((int) src.charAt(i));
        }
    }
    
    protected static void FloatToBytes(Float src, ArrayList<Integer> dst) {
        int bits = Float.floatToRawIntBits(src);

        IntegerToBytes(bits, dst);
    }

    public int describeContents() {
        return 0;
    }

    public Command() {
        super();
    }
    
    public Command(Command source) {
        super(source);
    }

    public Command (boolean setFlags) {
        super(setFlags);
    }

    /**
     * Field order here must match the Parcel constructor exactly. mHardwareID and mSetFlags are
     * not written, and Success travels as the string "true" or "false".
     */
    public void writeToParcel(Parcel dest, int flags) {
            
        dest.writeIntArray(mSafeCode);
        dest.writeInt(mLength);
        
        dest.writeInt(mVersion);
        dest.writeInt(mSeqNumber);
        dest.writeInt(mCmdID);
        dest.writeInt(mFlags);
        
        dest.writeInt(mEncrypt);
        
        dest.writeInt(mMajor);
        dest.writeInt(mMinor);
        dest.writeInt(mBuildLow);
        dest.writeInt(mBuildHigh);

        dest.writeInt(mError);
        dest.writeIntArray(mReversed);
        
        dest.writeInt(mResult);
        // Non-Wkm properties
        
        dest.writeInt(mACKCode);
        dest.writeInt(AckTimeout);
        dest.writeInt(MaxRetry);
        dest.writeInt(mRepeatDelay);
        dest.writeInt(CRC_KEY);
                
        dest.writeString(String.valueOf(Success));

        dest.writeLong(mID);
    }
    
    public Command(Parcel source) {

        // readIntArray fills the existing mSafeCode array, so it must already have the length that
        // was written; mReversed below follows the same rule.
        source.readIntArray(mSafeCode);
        mLength = source.readInt();

        mVersion = source.readInt();
        mSeqNumber = source.readInt();
        mCmdID = source.readInt();
        mFlags = source.readInt();

        mEncrypt = source.readInt();

        mMajor = source.readInt();
        mMinor = source.readInt();
        mBuildLow = source.readInt();
        mBuildHigh = source.readInt();

        mError = source.readInt();
        source.readIntArray(mReversed);

        mResult = source.readInt();
        // Non-Wkm properties

        mACKCode = source.readInt();
        AckTimeout = source.readInt();
        MaxRetry = source.readInt();
        mRepeatDelay = source.readInt();
        CRC_KEY = source.readInt();
        Success = Boolean.valueOf(source.readString());
        mID = source.readLong();
    }

    public static final String sTableName = "common";
    public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

    public static final String Key_Major = "major";
    public static final String Key_Minor = "minor";
    public static final String Key_Buildlow = "buildlow";
    public static final String Key_Buildhigh = "buildhigh";
    public static final String Key_ErrorID = "error";
    public static final String Key_ControlMode = "controlMode";
    public static final String Key_FailSafe = "failSafe";
    public static final String Key_HardwareID = "hardwareId";

    /**
     * Writes version, error, control mode, fail-safe bit and hardware ID to the "common" row, then
     * returns an empty ContentValues that subclasses fill for their own tables. Control mode is
     * bits 10-11 of mFlags (0x0800 gives 2) and fail-safe is bit 15. Each hardware ID entry
     * becomes one character, so 65, 66 give "AB".
     */
    public ContentValues Store(ContentResolver resolver) {
        
        ContentValues values = new ContentValues();
        values.put(Key_Major, mMajor);
        values.put(Key_Minor, mMinor);
        values.put(Key_Buildlow, mBuildLow);
        values.put(Key_Buildhigh, mBuildHigh);
        values.put(Key_ErrorID, mError);
        values.put(Key_ControlMode, (mFlags & 0xC00) >> 10);
        
        Integer failSafe = (mFlags & 0x8000) >> 15;
        Log.e(TAG, "FailSafe = " + failSafe);
        values.put(Key_FailSafe, failSafe);
        
        String hardwareId = new String();

        for (Integer id : mHardwareID) {
            hardwareId += asciiToString(String.valueOf(id));
        }
        values.put(Key_HardwareID, hardwareId);
        
        resolver.update(sURI, values, null, null);
        
        return new ContentValues();
    }

    public void removeCache (int id) {
        
    }
    
    /**
     * Sets the base frame length 0x1E and the ping ids; CRC_KEY is the seed toMaster passes to
     * CRC16Checker.
     */
    public void initial() { 
        
        mLength = 0x1E;
        mCmdID = PING;
        mACKCode = ACK_PING;
        
        MaxRetry = 3;
        AckTimeout = 6 * 1000;
        CRC_KEY = 0x3692;
    }
    
    protected void putParams(ArrayList<Integer> dst) {
        
    }
    
    protected void VerifyParams(List<Integer> params) {
        
        Log.d(TAG, "Wkm VerifyParams size = " + params.size());
    }
    
    /**
     * Compares the code passed in with mACKCode, not with mResult, and sets Success only on a
     * match; a mismatch leaves Success as it was.
     */
    protected boolean VerifyResult(int result) {
        
        Log.d(TAG, String.format(Locale.getDefault(), "current : 0x%04x | ack : 0x%04x", mACKCode, result));
        
        if (result == mACKCode) {
            
            Success = true;
            
            return true;
        }
        
        return false;
    }
    
    public void toMaster(BluetoothControler dst, int seqNumber) throws IOException  {
        
        // A null controller returns before anything changes, including mSeqNumber.
        if (dst == null) return;
        
        mSeqNumber = seqNumber;
        
        ArrayList<Integer> arrayToSend = new ArrayList<Integer>();
        arrayToSend.add(mLength & 0xFF);
        arrayToSend.add(mLength >> 8);
        
        arrayToSend.add(mVersion);
        arrayToSend.add(mSeqNumber & 0xFF);
        arrayToSend.add(mSeqNumber >> 8); 
        arrayToSend.add(mCmdID & 0xFF);
        arrayToSend.add(mCmdID >> 8);
        arrayToSend.add(mFlags & 0xFF);
        arrayToSend.add(mFlags >> 8);
        
        arrayToSend.add(mEncrypt);
        
        arrayToSend.add(mMajor);
        arrayToSend.add(mMinor);
        arrayToSend.add(mBuildLow);
        arrayToSend.add(mBuildHigh);
        
        arrayToSend.addAll(mHardwareID);
        
        arrayToSend.add(mError);
        
        for (int reversed : mReversed) {
            
            arrayToSend.add(reversed);
        }
        
        if (mSetFlags) {
            
            putParams(arrayToSend);
        }
        
        mSentKey = CRC_KEY;
        // The CRC covers the header and parameters only; the safe code inserted next and the two
        // zero bytes are outside it.
        int crc = CRC16Checker.getCheckSum(arrayToSend.toArray(), 0, mSentKey);
                
        // safe code is prepended after the checksum is computed
        for (int i = 0; i < mSafeCode.length; i++) {
            
            // Inserting at index i in ascending order keeps the safe code in its own order at the
            // start of the frame.
            arrayToSend.add(i, mSafeCode[i]);
        }
        
        arrayToSend.add(0);
        arrayToSend.add(0);
        
        arrayToSend.add(crc & 0xFF);
        arrayToSend.add(crc >> 8);
        
        String info = new String();
        
        for (Object data : arrayToSend.toArray()) {
            
            String hexString = Integer.toHexString((int) data);
            
            // Pads to two hex digits so each entry reads as one byte; for example, 10 becomes
            // "0a".
            if (hexString.length() == 1) {
                
                hexString = "0" + hexString;
            }
            
            info += hexString;
        }

        Log.i(TAG, "Wkm my-data-sender : " + info);

        dst.sendData(info);
    }

    /**
     * Byte 0 of the reply is its length. The last two bytes are the CRC, and the two before them
     * are left out of the body, mirroring the two zero bytes toMaster adds. Example: length 130
     * gives a body of indices 0-125, a 99-byte parameter area from 27, and the CRC at 128-129.
     * Header fields are copied only after both the CRC and the ack code match.
     */
    public boolean Verify(int ackCode, CommandRange source) {

        Log.i(TAG, "Wkm ackId : " + ackCode);

        List<Integer> received = source.getBytes();
        int lengthResult = received.get(0);

        List<Integer> body = received.subList(0, lengthResult - 4);
        List<Integer> partToVerify = received.subList(lengthResult - 2, lengthResult);

        if (CRC16Checker.Verify(body.toArray(), partToVerify.toArray(), replyKey()) == false) {
            return false;
        }

        // mResult is taken before the ack check, so it is set even when the ack does not match.
        mResult = body.get(26);
        
        if (VerifyResult(ackCode) == false) {

            return false;
        }

        mFlags = MAKEWORD(body.get(7), body.get(8));
        mSeqNumber = MAKEWORD(body.get(3), body.get(4));

        mMajor = body.get(10);
        mMinor = body.get(11);
        mBuildLow = body.get(12);
        mBuildHigh = body.get(13);
        
        mHardwareID = new ArrayList<Integer>(body.subList(14, 14 + 8));
        
        mError = body.get(22);
        VerifyParams(body.subList(27, body.size()));
        return true;
    }

    /**
     * Inserts one all-null row when the table is empty, so the unfiltered update calls in Store
     * have a row to change.
     */
    protected static void InitTable(SQLiteDatabase db, String tableName) {
        
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        if (cursor.getCount() == 0) {
            db.insert(tableName, "id", null);
        }
        cursor.close();
    }
}
