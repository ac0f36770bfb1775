/*
 * Thread that keeps pinging the gimbal while the device controller reports a connection. Each pass
 * picks the CRC key for the current model and sends a PingRequestCmd while holding the shared
 * priority lock, with listener begin and end callbacks around the send; it then sleeps for one
 * second. The loop ends when the connection drops, a write fails, close is called, or the sleep is
 * interrupted. sendCommand registers the command with the Receiver by sequence number so that its
 * reply can be matched.
 */
package com.dji.gimbal.cmd;

import android.content.Context;

import assistant.core.AbsLauncher;
import assistant.core.util.BluetoothControler;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import dji.assistant.core.CMD;
import dji.assistant.core.Receiver;

import java.util.concurrent.locks.ReentrantLock;

public class GimbalPingLauncher extends Thread
{
  private static final String TAG = "GimbalPingLauncher";
  protected BluetoothControler controller;
  protected Receiver mReceiver;
  protected final ReentrantLock mPriorityLocker;
  /**
   * Volatile because close may clear it from another thread while run polls it.
   */
  protected volatile boolean mRunned = true;
  PingRequestCmd cmd;
  private int mIndex = 0;
  public AbsLauncher.OnCommandStatusListener mCmdStatusListener;

  public GimbalPingLauncher(Context context, BluetoothControler controller, Receiver receiver, ReentrantLock priorityLocker, AbsLauncher.OnCommandStatusListener cmdStatusListener, int index)
  {
    this.controller = controller;
    this.mReceiver = receiver;
    this.mPriorityLocker = priorityLocker;
    this.mCmdStatusListener = cmdStatusListener;
    this.cmd = new PingRequestCmd(context);
    this.mIndex = index;
  }

  public void run()
  {
    while (this.mRunned)
      if (!DeviceTypeController.getInstance().getConnect())
      {
        this.mRunned = false;
      }
      else {
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
          this.cmd.setCrcKey(21);
        }
        else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX)
          this.cmd.setCrcKey(32);
        else
          this.cmd.setCrcKey(25);
        try
        {
          this.mPriorityLocker.lock();
          this.mCmdStatusListener.OnCommandBegin();
          // At most two sends per ping, each waiting up to AckTimeout for a reply.
          this.cmd.MaxRetry = 2;

          this.cmd.AckTimeout = 2000;
          sendCommand(this.cmd);

          this.mPriorityLocker.unlock();
          this.mCmdStatusListener.OnCommandEnd();

          // Sleeping after the unlock lets other holders of the lock run between pings.
          Thread.sleep(1000L);
          // VerifyResult only ever sets Success, so it must be cleared here; otherwise the next
          // ping would count as successful even without a reply.
          this.cmd.Success = false;
        } catch (InterruptedException e) {
          e.printStackTrace();

          // An interrupt during the sleep comes after the unlock, and unlocking a ReentrantLock
          // the thread does not hold throws IllegalMonitorStateException.
          if (this.mPriorityLocker.isHeldByCurrentThread()) {
            this.mPriorityLocker.unlock();
          }
          break;
        }
      }
  }

  public boolean sendCommand(GimbalCommand command)
  {
    if (command == null) {
      return false;
    }

    for (int i = 0; (i < command.MaxRetry) && (this.mRunned); i++)
    {
      // Registered before sending so the Receiver can route the reply by sequence number; a try
      // that times out unregisters it.
      this.mReceiver.putVerifyCommand(CMD.mSeqNumber, command);
      GimbalCommand.mSeqNumber = CMD.mSeqNumber;
      if (!this.controller.sendData(command.getCmd())) {
        // A failed write stops the whole launcher, not only this command.
        this.mRunned = false;
        break;
      }

      if (command.waitReceive()) {
        break;
      }
      this.mReceiver.pollVerifyCommand(CMD.mSeqNumber);
    }
    if (command.Success) {
      // Sequence numbers run from 1 to 9999: 9999 + 1 wraps back to 1.
      CMD.mSeqNumber += 1;
      if (CMD.mSeqNumber >= 10000) {
        CMD.mSeqNumber = 1;
      }
      return true;
    }
    return false;
  }

  public void close()
  {
    this.mRunned = false;
  }
}
