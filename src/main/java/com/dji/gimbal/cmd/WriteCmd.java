/*
 * Builds a parameter write from a map of table index to value; each index with a known size adds
 * its index to body and its value to data.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

public class WriteCmd extends GimbalCommand
{
  private static final String TAG = "WriteCmd";

  public WriteCmd(Context context)
  {
    super(context);
  }

  public void writeCmd(Map<Integer, Integer> values)
  {
    this.mCmdID = CMD_ID_PARAM_WRITE;

    this.mACKCode = CMD_ID_PARAM_WRITE_ACK;

    Iterator<Integer> iterator = values.keySet().iterator();

    // Keys follow the map's iteration order. An index with no known size is logged and skipped.
    // The length grows by 2 plus the size, so a size of 4 adds 6.
    while (iterator.hasNext())
    {
      int index = iterator.next();

      int size = CmdTable.getCommandSizeByIndex(index);

      if (size == CmdTable.INVALID_SIZE) {
        Log.e(TAG, "data size invalid " + index + ",please update cmd table!");
      } else {
        this.body.add(Integer.valueOf(index));

        int value = values.get(index);

        this.data.put(index, value);

        this.mLength += 2 + size;
      }
    }
  }
}
