/*
 * Base for components that listen both to system broadcasts whose action equals mReceiverName and
 * to the default EventBus, each holding a messenger created by CoreDispatcher.
 */
package dji.assistant.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;

import de.greenrobot.event.EventBus;

/**
 * base class of receivers.
 */
public abstract class DataObserver extends BroadcastReceiver {

  public String mReceiverName;

  protected Context mContext;
  protected CmdMessenger mCmdMessenger;

  public DataObserver(Context context) {
    mContext = context;
    mCmdMessenger = CoreDispatcher.createMessenger(context);
  }

  /**
   * mReceiverName must be set before this call; destroy undoes both registrations.
   */
  public void register() {
    mContext.registerReceiver(this, new IntentFilter(mReceiverName));
    EventBus.getDefault().register(this);
  }

  public void destroy() {
    mContext.unregisterReceiver(this);
    EventBus.getDefault().unregister(this);
  }
}
