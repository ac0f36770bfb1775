package dji.assistant.core;

import android.os.Bundle;

/**
 * it is for request gimbal's parameter.
 */
public interface OnGimbalCommandRequestListener {

  void requestParam(Bundle data);

  void writeParam(Bundle data);

  /**
   * Unlike the other methods, this takes no Bundle.
   */
  void resetAllParam();

  void autoReplyParam(Bundle data);
}
