/*
 * Builds a parameter read request that lists table indexes only; the values come back in the reply
 * and are decoded by Verify.
 */
package com.dji.gimbal.cmd;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class RequestCmd extends GimbalCommand
{
  private static final String TAG = "RequestCmd";

  public RequestCmd(Context context)
  {
    super(context);
  }

  /**
   * Each call appends to the body, so two calls send both lists. Index 65535 is skipped with a log
   * and adds no length.
   */
  public void requestCmd(List<Integer> indexes)
  {
    this.mCmdID = CMD_ID_PARAM_REQUEST;

    this.mACKCode = CMD_ID_PARAM_REQUEST_ACK;

    Iterator<Integer> iterator = indexes.iterator();

    while (true)
    {
      if (!iterator.hasNext()) {
        return;
      }

      int index = iterator.next();

      if (index == 65535) {
        Log.e(TAG, "Command name not found!");
      } else {
        this.body.add(Integer.valueOf(index));

        this.mLength += 2;
      }
    }
  }
}
