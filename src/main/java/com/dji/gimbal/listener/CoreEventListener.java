/*
 * Receives the core's UI broadcasts and wraps each one in a UIMessenger. It hands that messenger
 * to the four activities through their static setupMessenger hooks, then lets it dispatch the
 * message. register and unregister share one static receiver, so calls to them must come in pairs.
 */
package com.dji.gimbal.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import assistant.core.UIMessenger;

import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.ui.LoginActivity;
import com.dji.gimbal.ui.MainActivity;
import com.dji.gimbal.ui.RegisterActivity;

/**
 *
 * 描述: 投送Message Broadcast Receiver Class(与AssistantCore通信的接收类)
 **/
public class CoreEventListener extends BroadcastReceiver {
	/**
	 * Action the IntentFilter matches, so a broadcast reaches onReceive only when it is sent with
	 * exactly this action.
	 */
	public static final String sName = "assistant.ui.receiver";
	private static CoreEventListener mListenter;

	public CoreEventListener(Context context) {
		// Empty Implemetion
	}

	/**
	 *
	 * [功能说明]:注册广播接收
	 * @param context
	 */
	public static void register(Context context) {
		// Register Broadcast Intent
		mListenter = new CoreEventListener(context);
		// Each call replaces the static reference, so unregister only detaches the receiver
		// created by the most recent register.
		context.registerReceiver(mListenter, new IntentFilter(sName));

	}

	/**
	 *
	 * [功能说明]:反注册广播接收
	 * @param context
	 */
	public static void unregister(Context context) {
		context.unregisterReceiver(mListenter);
	}

	/**
	 *
	 * [功能说明]:
	 * 1.由Intent构建UI Messenger
	 * 2.将Messenger交给各Activity
	 * 3.分发消息
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// UI Messenger
			UIMessenger pMessenger = new UIMessenger(intent);

			// Every activity gets the messenger before receive() runs, so the messenger is already
			// in place in whichever activity the message is for.
			MainActivity.setupMessenger(pMessenger);
			HomeActivity.setupMessenger(pMessenger);
			LoginActivity.setupMessenger(pMessenger);
			RegisterActivity.setupMessenger(pMessenger);

			// Message Dispatch
			pMessenger.receive();


		} catch (ClassNotFoundException e) {
			// A ClassNotFoundException from building or dispatching the messenger is printed, and
			// that broadcast is dropped.
			e.printStackTrace();
		}
	}
}
