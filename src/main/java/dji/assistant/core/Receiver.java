package dji.assistant.core;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import assistant.wkm.commands.Command;
import assistant.wkm.commands.CommandRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * it is for receiving data and dispatching data.
 */
public abstract class Receiver {
  private static final String TAG = Receiver.class.getSimpleName();
  /**
   * Guarded by this object's monitor through the synchronized methods, not by mLock.
   */
  private SparseArray<CMD> mVerifyCommands = new SparseArray<>();

  protected List<Integer> mAllBytes = new ArrayList<>();
  protected List<Integer> mReceiveBytes = new ArrayList<>();

  protected Object mLock = new Object();
  protected ReentrantLock mPriorityLocker;

  protected int[] HeaderCode = {0x55, 0xAA, 0x55, 0xAA};
  protected Context mContext;

  public Receiver(Context context) {
    mContext = context;
    mPriorityLocker = new ReentrantLock();
  }

  public abstract void process(int cmdID, CommandRange range);

  public synchronized void putVerifyCommand(int seqNumber, CMD command) {
    mVerifyCommands.put(seqNumber, command);
  }

  public synchronized boolean isVerifyCommandExisted(int seqNumber) {
    return mVerifyCommands.indexOfKey(seqNumber) >= 0;
  }

  public synchronized CMD getVerifyCommand(int seqNumber) {
    return mVerifyCommands.get(seqNumber);
  }

  public synchronized void pollVerifyCommand(int seqNumber) {
    mVerifyCommands.remove(seqNumber);
  }

  public synchronized void clearVerifyCommand() {
    mVerifyCommands.clear();
  }

  /**
   * Finds the four header bytes side by side; a byte that breaks the run starts the match again.
   */
  public CommandRange findHeader(List<Integer> buffer) {
    if (buffer.size() < HeaderCode.length) {
      return null;
    }
    int count = buffer.size();
    int cur = 0;
    boolean[] matched = new boolean[] {false, false, false, false};
    int i;
    for (i = 0; i < buffer.size(); i++) {
      // Stops one past the fourth matched byte, where the frame body begins.
      if (cur >= HeaderCode.length) {
        break;
      }
      if (buffer.get(i) == HeaderCode[cur]) {
        matched[cur] = true;
        cur++;
      } else {
        cur = buffer.get(i) == HeaderCode[0] ? 1 : 0;
      }
    }
    if (matched[0] && matched[1] && matched[2] && matched[3]) {
      CommandRange range = new CommandRange();
      // A header that ends the buffer gives an empty range: the frame has not arrived yet.
      range.setStart(i - HeaderCode.length);
      range.setEffect(buffer.subList(i, count));
      return range;
    }
    return null;
  }

  /**
   * appends the received bytes and processes the buffered data
   */
  public void addData(byte[] data) {
    // Null or empty input is ignored.
    if (data != null && data.length > 0) {
      synchronized (mLock) {
        for (byte aData : data) {
          mReceiveBytes.add(aData & 0xff);
        }
      }
      processReceiveData();
    }
  }

  /**
   * Handles at most one frame per call; later bytes wait for the next addData. One call at a time,
   * so a frame is handled and dropped before another thread looks for the next.
   */
  private synchronized void processReceiveData() {
    CommandRange range;
    synchronized (mLock) {
      mAllBytes.addAll(mReceiveBytes);
      mReceiveBytes.clear();
      // Fewer than 16 buffered bytes are never searched.
      if (mAllBytes.size() < 16) {
        return;
      }
      range = findHeader(mAllBytes);
    }
    if (range == null) {
      return;
    }

    if (range.isEmpty()) {
      Log.e(TAG, "range.isEmpty()");
      return;
    }

    List<Integer> bytesList = range.getBytes();
    // Byte 0 is the length low byte and bytes 5 and 6 the command ID, the order CMD.getCmd writes.
    // Seven bytes are needed to read it.
    int length = bytesList.get(0);
    if (length > bytesList.size()
        || bytesList.size() < 7) {
      // An incomplete frame stays buffered until more bytes arrive.
      return;
    }
    range.setLength(length);

    int cmdID = Command.MAKEWORD(bytesList.get(5), bytesList.get(6));
    process(cmdID, range);

    synchronized (mLock) {
      // Drops the header and the frame's bytes from the front of the buffer.
      for (int i = 0; i < range.getEffectCount() + HeaderCode.length; i++) {
        mAllBytes.remove(0);
      }
    }
  }
}
