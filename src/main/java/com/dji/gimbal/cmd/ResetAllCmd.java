/*
 * Builds a reset-all command: requestCmd sets its ids and sets body to null, where the other
 * commands fill it.
 */
package com.dji.gimbal.cmd;

import android.content.Context;

public class ResetAllCmd extends GimbalCommand
{
  private static final String TAG = "ResetAllCmd";

  public ResetAllCmd(Context context)
  {
    super(context);
  }

  public void requestCmd()
  {
    this.mCmdID = CMD_ID_PARAM_RESET;

    this.mACKCode = CMD_ID_PARAM_RESET_ACK;

    this.body = null;
  }
}
