/*
 * Builds a parameter write that sets the assistant_connected_0 table entry to 1;
 * GimbalPingLauncher sends this command in a loop.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.util.Log;

public class PingRequestCmd extends GimbalCommand
{
  private static final String TAG = "PingRequestCmd";
  private static final String CMD_ASSISTANT_CONNECT = "assistant_connected_0";

  public PingRequestCmd(Context context)
  {
    super(context);

    this.mCmdID = CMD_ID_PARAM_WRITE;

    this.mACKCode = CMD_ID_PARAM_WRITE_ACK;

    int index = CmdTable.getIndexByCommandName(CMD_ASSISTANT_CONNECT);
    // If the entry or its size is missing from CmdTable, the body stays empty. Only a missing size
    // is logged.
    if (index != CmdTable.INVALID_SIZE) {
      int size = CmdTable.getCommandSizeByIndex(index);

      if (size != CmdTable.INVALID_SIZE) {
        this.body.add(Integer.valueOf(index));
        this.data.put(index, 1);

        // Two bytes for the index plus the entry's value size.
        this.mLength += 2 + size;
      }
      else
      {
        Log.e(TAG, "ping,data size invalid " + index + ",please update cmd table!");
      }
    }
  }
}
