/*
 * Sender thread for a replaceable set of repeated commands. change swaps the list under mLocker
 * while run works from a copy, so a change takes effect at the next pass. Each send runs under
 * mPriorityLocker. A false result or an IOException ends the loop, and a false result also calls
 * OnInterrupt.
 */
package assistant.core;

import android.content.Context;
import android.util.Log;

import assistant.core.util.BluetoothControler;
import assistant.wkm.commands.Command;

import dji.assistant.core.Receiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class Name：RepeatLauncher
 * 内部含有重复发送命令的队列。如果队列中有命令，则依次发送；否则会在1秒钟之后重新查看队列状态。
 * 每条命令发送结束之后，线程会按该命令设置的延时暂停相应时间。
 */
public class RepeatLauncher extends AbsLauncher {
	protected ReentrantLock mLocker;
	protected ArrayList<Command> mPendingCmdArray;
	/**
	 * Volatile so that close() from another thread ends the loop after the current pass.
	 */
	protected volatile boolean mRunned;

	/**
	 * 构造方法，传入相应参数，构造该对象后会初始化重复命令队列。
	 * @param context :上下文对象
	 * @param controller :管理蓝牙相关对象的实例
	 * @param receiver :广播接收器
	 * @param priorityLocker : locker对象
	 * @param listener : onCommandStatusListener对象
	 */
	public RepeatLauncher(Context context,
						  BluetoothControler controller,
						  Receiver receiver,
						  ReentrantLock priorityLocker,
						  OnCommandStatusListener listener) {

		// priorityLocker goes to the superclass; mLocker is a new lock that guards only
		// mPendingCmdArray.
		super(context,controller,receiver,priorityLocker);

		mCmdStatusListener = listener;
		mLocker = new ReentrantLock();
		mPendingCmdArray = new ArrayList<Command>();
	}

	/**
	 * 执行过程中，如果mRunned标志位为true,则一直发送命令。其内部会判断该队列是否有元素；命令之间根据设置的命令延时，在相应时间内发送命令。
	 * 如果没有命令需要发送，则轮询等待。如果mRunned 标志位为false，则会结束命令发送程序。
	 */
	@Override
	public void run() {
		mRunned = true;
		while (mRunned) {

			ArrayList<Command> pending;

			mLocker.lock();
			// Example: with [A, B] and delays of 100 and 200 ms, a pass sends A, sleeps 100, sends
			// B, sleeps 200, then reads the list again.
			pending = new ArrayList<Command>(mPendingCmdArray);
			mLocker.unlock();
			//有待发送的命令
			if (pending.size() > 0) {

				for (Command command : pending) {//从pending中取出一个命令

					Command sendCommand = command.clone();//指定发送命令

					try {
						Log.d("RepeatLauncher", "RepeatLauncher sendData lock");
						mPriorityLocker.lock();
						Log.d("RepeatLauncher", "RepeatLauncher sendData OnCommandBegin");


						if (sendCommand(sendCommand)){
							Log.d("RepeatLauncher", "RepeatLauncher sendData unlock2");
							mPriorityLocker.unlock();

						}
						else{
							Log.d("RepeatLauncher", "RepeatLauncher sendData unlock1");
							mPriorityLocker.unlock();
							// A false send stops repeating until run is called again, which sets
							// mRunned back to true.
							mRunned = false;
							Log.d("RepeatLauncher", "RepeatLauncher sendData OnInterrupt");
							mCmdStatusListener.OnInterrupt();
							break;

						}


						Log.d("RepeatLauncher", "RepeatLauncher sendData OnCommandEnd");

						Thread.sleep(sendCommand.mRepeatDelay);
					} catch (IOException e) {
						e.printStackTrace();
						mPriorityLocker.unlock();
						mRunned = false;
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Not held when the interrupt came in the delay after the send.
						if (mPriorityLocker.isHeldByCurrentThread()) {
							mPriorityLocker.unlock();
						}
						// Only this pass ends; the loop continues while mRunned is true.
						break;
					}
				}
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Log.d("RepeatLauncher", "RepeatLauncher finished");
	}

	/**
	 * 修改重复发送命令
	 * @param commands :命令列表
	 */
	public void change(ArrayList<Command> commands) {
		mLocker.lock();
		mPendingCmdArray.clear();
		mPendingCmdArray.addAll(commands);
		mLocker.unlock();
	}

	/**
	 * 修改为单条重复发送命令
	 * @param command :命令
	 */
	public void change(Command command) {
		mLocker.lock();
		mPendingCmdArray.clear();
		mPendingCmdArray.add(command);
		mLocker.unlock();
	}

	/**
	 * 关闭重复发送机制，设置相应的标志位为false
	 */
	public void close() {
		// Clears without mLocker. With mRunned false the loop exits after its current pass, whose
		// separate copy is not touched.
		mPendingCmdArray.clear();
		mRunned = false;
	}
}
