/*
 * Base for gimbal parameter commands: subclasses set command and ack ids plus a body, and the
 * shared code checks replies and turns their parameter payload into one broadcast. A reply's first
 * byte gives its length; Verify and VerifyAutoReply cut the bytes into a frame and a CRC, check
 * the CRC, and pass frame bytes from offset 27 on to VerifyParams. VerifyParams walks index/value
 * entries using CmdTable sizes and types and sends the decoded values as Intent extras through the
 * static context. The static helpers decode little-endian integers and single-precision floats
 * from byte lists.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.content.Intent;

import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;
import assistant.wkm.commands.CRC16Checker;
import assistant.wkm.commands.CommandRange;

import dji.assistant.core.CMD;

import java.util.ArrayList;
import java.util.List;

public abstract class GimbalCommand extends CMD
{
  private static final String TAG = "GimbalCommand";
  public static final int CMD_ID_PARAM_QUERY = 41472;
  public static final int CMD_ID_PARAM_QUERY_ACK = 41473;
  public static final int CMD_ID_PARAM_REQUEST = 41474;
  public static final int CMD_ID_PARAM_REQUEST_ACK = 41475;
  public static final int CMD_ID_PARAM_WRITE = 41476;
  public static final int CMD_ID_PARAM_WRITE_ACK = 41477;
  public static final int CMD_ID_PARAM_RESET = 41478;
  public static final int CMD_ID_PARAM_RESET_ACK = 41479;
  public static final int CMD_ID_PARAM_AUTO_REPLY_ACK = 41481;
  public static final int CMDID_DEVICE_INFO_SET = 4016;
  public static final int CMDID_DEVICE_INFO_REQUEST = 4017;
  public static final int CMDID_DEVICE_INFO_ACK = 4018;
  /**
   * Action of every broadcast that VerifyParams sends.
   */
  static String mReceiverName = "dji.assistant.gimbal";
  public static Context context;

  /**
   * CRC_KEY is shared, since the static VerifyAutoReply reads it. The latest constructor or
   * setCrcKey call therefore sets the key for every frame built after it; a command's own reply is
   * checked with the key its frame was built with.
   */
  public GimbalCommand(Context appContext)
  {
    // Static, so each new command replaces the Context that VerifyParams broadcasts through,
    // including for static auto-reply decoding.
    context = appContext;
    // The CRC key depends on the connected device model
    if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
      CRC_KEY = 21;
    }
    else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
      CRC_KEY = 32;
    }
    else
      CRC_KEY = 25;
  }

  public void setCrcKey(int crcKey)
  {
    CRC_KEY = crcKey;
  }

  protected static void VerifyParams(List<Integer> params)
  {
    int size = params.size();
    // Fewer than two bytes cannot hold an index, so nothing is broadcast at all; from two bytes
    // on, a broadcast is sent even if no entry decodes.
    if (size < 2)
      return;

    // Parameters are packed as a 2-byte table index followed by a value of the size given by the table;
    // all decoded values are sent in a single broadcast
    Intent intent = new Intent(mReceiverName);
    int start = 0;
    // Each pass reads a 2-byte index at [start, end) and then its value right after it. Example:
    // [5,0,1,0], where index 5 has size 2 and type 5, gives index 5 and value bytes [1,0], so
    // extra "5" is 1; end then becomes 6 and the loop ends.
    for (int end = 2; end < size; end += 2) {
      int index = (int)getValue(params.subList(start, end));
      // A rejected index, size or type, or a value running past the list, stops decoding; entries
      // decoded before it are still broadcast.
      if (index == -1) {
        break;
      }
      int valueSize = CmdTable.getCommandSizeByIndex(index);
      if (valueSize == CmdTable.INVALID_SIZE) {
        break;
      }
      start = end;

      end += valueSize;
      if (end > size) {
        break;
      }
      int type = CmdTable.getCommandTypeByIndex(index);
      if (type == CmdTable.INVALID_SIZE) {
        break;
      }
      int byteValue;
      int shortValue;
      // Type 8 is read as a float; types 4 and 5 are narrowed to a signed byte or short but stored
      // as int extras; any other type is stored as a long. Example: a type 4 value byte 0xFF
      // becomes -1.
      switch (type) {
      case 8:
        float floatValue = getFloatValue(params.subList(start, end));
        // Extras are keyed by the index written as a decimal string.
        intent.putExtra(index + "", floatValue);
        start = end;
        break;
      case 4:
        byteValue = (byte)getValue(params.subList(start, end));
        intent.putExtra(index + "", byteValue);
        start = end;
        break;
      case 5:
        shortValue = (short)getValue(params.subList(start, end));
        intent.putExtra(index + "", shortValue);
        start = end;
        break;
      default:
        long longValue = getValue(params.subList(start, end));
        intent.putExtra(index + "", longValue);
        start = end;
        break;
      }
    }
    context.sendBroadcast(intent);
  }

  public boolean VerifyResult(int ackCode, int seqNumber)
  {
    // This only ever sets Success to true; a caller that reuses a command has to clear it.
    if ((ackCode == mACKCode) && (seqNumber == mSeqNumber)) {
      this.Success = true;
      return true;
    }
    return false;
  }

  private static boolean hasValidFrameLength(List bytes)
  {
    if (bytes == null || bytes.isEmpty()) {
      return false;
    }
    // The first byte is the frame length. 31 is the least value that lets frame.get(26) exist,
    // because the frame stops four bytes short of the length (31 - 4 = 27 elements). The length
    // may not exceed the number of bytes received.
    int length = ((Integer)bytes.get(0)).intValue();
    return length >= 31 && length <= bytes.size();
  }

  @Override
  public boolean Verify(int ackCode, CommandRange range){
    int seqOffset = 3;
    List bytes = range.getBytes();
    if (!hasValidFrameLength(bytes)) {
      return false;
    }
    // Example with length 40: the frame is bytes 0..35 and the CRC is bytes 38..39; bytes 36..37
    // belong to neither.
    List frame = bytes.subList(0, -4 + ((Integer)bytes.get(0)).intValue());
    List crc = bytes.subList(-2 + ((Integer)bytes.get(0)).intValue(), ((Integer)bytes.get(0)).intValue());

    int seqNumber = MAKEWORD((Integer)frame.get(seqOffset), (Integer)frame.get(seqOffset + 1));
    if (CRC16Checker.Verify(frame.toArray(), crc.toArray(), replyKey())) {
      // mResult is stored before the ack and sequence check, so a CRC-valid reply that belongs to
      // another command still overwrites it.
      mResult = (Integer)frame.get(26);
      if (VerifyResult(ackCode, seqNumber)) {
        mFlags = MAKEWORD((Integer)frame.get(7), (Integer)frame.get(8));
        mMajor = (Integer)frame.get(10);
        mMinor = (Integer)frame.get(11);
        mBuildLow = (Integer)frame.get(12);
        mBuildHigh = (Integer)frame.get(13);
        // Copied, because subList is only a view on the received list.
        mHardwareID = new ArrayList(frame.subList(14, 22));
        mError = (Integer)frame.get(22);
        // Parameters start right after the result byte at offset 26.
        VerifyParams(frame.subList(27, frame.size()));
        return true;
      }
    }
    return false;
  }

  public static boolean VerifyAutoReply(int ackCode, CommandRange range)
  {
    int seqOffset = 3;
    List bytes = range.getBytes();
    if (!hasValidFrameLength(bytes)) {
      return false;
    }
    List frame = bytes.subList(0, -4 + ((Integer)bytes.get(0)).intValue());
    List crc = bytes.subList(-2 + ((Integer)bytes.get(0)).intValue(), ((Integer)bytes.get(0)).intValue());

    MAKEWORD(((Integer)frame.get(seqOffset)).intValue(), (Integer)frame.get(seqOffset + 1));
    // No ack code or sequence number is matched here; only the CRC, checked with the shared key,
    // gates decoding.
    if (CRC16Checker.Verify(frame.toArray(), crc.toArray(), CRC_KEY)) {
      VerifyParams(frame.subList(27, frame.size()));

      return true;
    }

    return false;
  }

  /**
   * Little-endian: [0x34, 0x12] gives 0x1234 (4660).
   */
  public static long getValue(List<Integer> bytes)
  {
    long value = 0L;
    for (int i = 0; i < bytes.size(); i++) {
      value |= (long)bytes.get(i).intValue() << 8 * i;
    }
    return value;
  }

  /**
   * Builds a hex string with the byte order reversed, so [0x00,0x00,0x80,0x3F] becomes "3f800000"
   * and decodes to 1.0. It needs at least four bytes, because byte2int_Float reads indices 0 to 3.
   */
  public static float getFloatValue(List<Integer> bytes)
  {
    int size = bytes.size();
    String hex = "";
    for (int i = 0; i < size; i++) {
      String byteHex = Integer.toHexString(bytes.get(i));
      if (byteHex.length() == 1)
        byteHex = "0" + byteHex;
      hex = byteHex + hex;
    }
    return byte2int_Float(hexStringToBytes(hex));
  }

  public static byte[] hexStringToBytes(String hex)
  {
    if ((hex == null) || (hex.equals(""))) {
      return null;
    }
    hex = hex.toUpperCase();
    // Only whole character pairs are read, so an odd trailing character is ignored.
    int length = hex.length() / 2;
    char[] chars = hex.toCharArray();
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) {
      int pos = i * 2;
      int value = charToByte(chars[pos]) << 4 | charToByte(chars[(pos + 1)]);
      bytes[i] = ((byte)value);
    }
    return bytes;
  }

  private static byte charToByte(char c)
  {
    return (byte)"0123456789ABCDEF".indexOf(c);
  }

  public static float byte2int_Float(byte[] bytes)
  {
    int bits = bytes[3] & 0xFF | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24;

    // Decodes single-precision bits by hand. For 0x3F800000 the exponent is 127 - 127 = 0 and the
    // mantissa with its implicit bit is 8388608, so the result is 8388608 * 2^-23 = 1.0.
    int exponent = ((0x7F800000 & bits) >> 23) - 127;
    int mantissa = 8388608 | bits & 0x7FFFFF;
    int signedMantissa = mantissa * ((bits & 0x80000000) == 0 ? 1 : -1);
    return (float)(signedMantissa * Math.pow(2.0D, exponent - 23));
  }

  public static int MAKEWORD(int low, int high)
  {
    // Example: MAKEWORD(0x34, 0x12) is 0x1234.
    return low | high << 8;
  }
}
