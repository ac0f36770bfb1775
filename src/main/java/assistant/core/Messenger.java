package assistant.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class Name：Messenger
 * 
 * Functional description：
 * A communication channel which use to communicate with other component.
 * In Android , we generally use Broadcast intent send Parcelable object to other component.
 * Here are funcions which encapsulate implementation with component that interact with.
 */
public abstract class Messenger implements Parcelable{
	private static final String TAG = "Messenger";
	protected String mTargetName;//广播名
	protected String mKeyName = "command";//广播对象名
	protected Context mContext;//上下文对象
	protected Bundle mProperty = new Bundle();
	protected String mPermission;//permission a receiver must hold, null for none
	
	public Messenger(){}
	
	public Messenger(Context context, String targetName){
		setTargetName(targetName);
		mContext = context;
	}
	
	/**
	 * Only the Bundle is restored. Target name, key and context stay unset, so a messenger rebuilt
	 * from a parcel cannot broadcast until they are set.
	 */
	public Messenger(Parcel in){
		mProperty  = new Bundle(in.readBundle());
	}

	/**
	 * Copies only the properties Bundle into this object. It takes an argument, so it does not
	 * override Object.clone.
	 */
	public void clone(Messenger messenger){
		mProperty = new Bundle(messenger.mProperty);
	}
	
	/**
	 * 接收
	 */
	public abstract void receive();
	/**
	 * 设置广播目标名
	 * @param targetName:目标
	 */
	protected void setTargetName(String targetName){
		mTargetName = targetName;
	}
	
	/**
	 * 发送，内部调用系统发送broadCast
	 * @param parcelable
	 * @param isDebug
	 */
	protected void sendMessage(Parcelable parcelable, Object isDebug){
		Intent intent = new Intent(mTargetName);
		// Receivers must read the extra under mKeyName, which defaults to "command".
		intent.putExtra(mKeyName, parcelable);
		mContext.sendBroadcast(intent, mPermission);
	}
	
	protected void sendMessage(Parcelable parcelable){
		Intent intent = new Intent(mTargetName);
		intent.putExtra(mKeyName, parcelable);
		mContext.sendBroadcast(intent, mPermission);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only mProperty, matching what the Parcel constructor reads back.
		dest.writeBundle(mProperty);
	}
}
