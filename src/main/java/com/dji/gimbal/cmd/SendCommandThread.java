/*
 * One-shot thread that sends a list of commands in order while holding the shared priority lock
 * for the whole batch. launth records the action name, appends a command and starts the thread; a
 * Thread can be started only once, so each instance is launched once. Results go to the listener:
 * OnCommandSuccess after each command, OnActionSucceeded after all of them, or OnInterrupt on the
 * first failure or exception.
 */
package com.dji.gimbal.cmd;

import android.content.Context;

import assistant.core.AbsLauncher;
import assistant.core.util.BluetoothControler;
import assistant.core.util.CommandNames;

import dji.assistant.core.CMD;
import dji.assistant.core.Receiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SendCommandThread extends Thread
{
  private static final String TAG = "SendCommandThread";
  protected BluetoothControler controller;
  protected Receiver mReceiver;
  protected final ReentrantLock mPriorityLocker;
  CommandNames mCommandName;
  public AbsLauncher.OnCommandStatusListener mCmdStatusListener;
  static int sequenceNumber = 1;

  List<CMD> cmdList = new ArrayList();

  public SendCommandThread(Context context, BluetoothControler controller, Receiver receiver, ReentrantLock priorityLocker, AbsLauncher.OnCommandStatusListener cmdStatusListener)
  {
    this.controller = controller;
    this.mReceiver = receiver;
    this.mPriorityLocker = priorityLocker;
    this.mCmdStatusListener = cmdStatusListener;
  }

  public void run()
  {
    this.mPriorityLocker.lock();
    // The size is read once, after the lock is taken; a null entry ends the run with no listener
    // call.
    int count = this.cmdList.size();
    try {
      for (int i = 0; i < count; i++) {
        CMD cmd = this.cmdList.get(i);
        if (cmd == null) {
          return;
        }
        cmd.mSeqNumber = CMD.mSeqNumber;
        if (!sendCommand(cmd)) {
          this.mCmdStatusListener.OnInterrupt(this.mCommandName);
          return;
        }
        this.mCmdStatusListener.OnCommandSuccess(this.mCommandName, null);
      }

      this.mCmdStatusListener.OnActionSucceeded(this.mCommandName);
    } catch (IOException e) {
      e.printStackTrace();
      this.mCmdStatusListener.OnInterrupt(this.mCommandName);
    } catch (InterruptedException e) {
      e.printStackTrace();
      this.mCmdStatusListener.OnInterrupt(this.mCommandName);
    }
    finally {
      // Released on every path, including the early returns.
      this.mPriorityLocker.unlock();
    }
  }

  public boolean sendCommand(CMD cmd) throws IOException, InterruptedException
  {
    // Each try registers the command under the current sequence number and unregisters it if no
    // reply arrives in time.
    for (int i = 0; i < cmd.MaxRetry; i++) {
      this.mReceiver.putVerifyCommand(CMD.mSeqNumber, cmd);
      this.controller.sendData(cmd.getCmd());
      if (cmd.waitReceive()) {
        break;
      }
      this.mReceiver.pollVerifyCommand(CMD.mSeqNumber);
    }

    if (cmd.Success) {
      // Shared counter that wraps from 9999 to 1.
      CMD.mSeqNumber += 1;
      if (CMD.mSeqNumber >= 10000) {
        CMD.mSeqNumber = 1;
      }
      return true;
    }
    return false;
  }

  public void launth(CommandNames commandName, CMD cmd)
  {
    this.mCommandName = commandName;
    this.cmdList.add(cmd);
    start();
  }
}
