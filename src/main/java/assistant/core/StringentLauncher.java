/*
 * Runs a named batch of commands in order under a shared lock and reports each step to a status
 * listener. A launch overload wraps one command or a list in a CommandCarrier, stores it in
 * mCarrier and calls start(); run then walks that carrier, so mCarrier must be set before run
 * executes. The first failed send, or a thrown IO or interrupt exception, stops the batch with
 * OnInterrupt; otherwise OnActionSucceeded follows the last command.
 */
package assistant.core;

import android.content.Context;
import android.util.Log;

import assistant.core.util.BluetoothControler;
import assistant.core.util.CommandNames;
import assistant.wkm.commands.Command;

import dji.assistant.core.Receiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class StringentLauncher extends AbsLauncher {
    protected CommandCarrier mCarrier;
    private static final String TAG = "StringentLauncher";

    public StringentLauncher(Context context, BluetoothControler controller, Receiver receiver, ReentrantLock locker, AbsLauncher.OnCommandStatusListener listener) {
        super(context, controller, receiver, locker);
        // The listener must be non-null, since run calls it at every step without checking.
        mCmdStatusListener = listener;


    }

    @Override
    public void run() {
        {
            mPriorityLocker.lock();
            try {
                int i;
                for (i = 0; i < mCarrier.mCmdArray.size(); ++i) {
                    // A clone is sent, so the entry kept in the carrier is not the object handed
                    // to sendCommand. An empty list sends nothing and goes straight to
                    // OnActionSucceeded.
                    Command cmdSend = mCarrier.mCmdArray.get(i).clone();
                    mCmdStatusListener.OnCommandBegin();

                    if (!sendCommand(cmdSend))
                    {
                        mCmdStatusListener.OnInterrupt(mCarrier.mCommandName);
                        // Returning here still releases the lock in finally, but skips the
                        // finished log below.
                        return;
                    }
                    else
                        mCmdStatusListener.OnCommandSuccess(this.mCarrier.mCommandName,cmdSend);
                }

                mCmdStatusListener.OnActionSucceeded(this.mCarrier.mCommandName);
            } catch (IOException e) {
                e.printStackTrace();
                mCmdStatusListener.OnInterrupt(mCarrier.mCommandName);
            } catch (InterruptedException e) {
                e.printStackTrace();
                mCmdStatusListener.OnInterrupt(mCarrier.mCommandName);
            } finally {
                mPriorityLocker.unlock();
            }

            Log.d(TAG, "StringentLauncher finished," + mCarrier.mCommandName);
        }
    }

    public void launch(CommandNames nameOfCommand, Command cmd) {
        this.mCarrier = this.new CommandCarrier(nameOfCommand, cmd);
        start();
    }

    public void launch(CommandNames nameOfCommand, ArrayList<Command> commands) {
        this.mCarrier = this.new CommandCarrier(nameOfCommand, commands);
        start();
    }

    public class CommandCarrier {
        public CommandNames mCommandName;
        public ArrayList<Command> mCmdArray;

        public CommandCarrier(CommandNames name, ArrayList<Command> commands) {
            this.mCommandName = name;
            // The caller's list is kept as the same object, so changes the caller makes to it
            // before run reaches an index are what gets sent.
            this.mCmdArray = commands;
        }

        public CommandCarrier(CommandNames name, Command cmd) {
            this.mCommandName = name;
            this.mCmdArray = new ArrayList<Command>();
            this.mCmdArray.add(cmd);
        }
    }
}
