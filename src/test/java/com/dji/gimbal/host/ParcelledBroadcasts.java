/*
 * Shadows ContextImpl's two sendBroadcast overloads so each intent is written to a Parcel and read
 * back as a new Intent before Robolectric delivers it.
 */
package com.dji.gimbal.host;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android parcels a broadcast's intent when it is sent, so the receiver gets the extras as they
 * were at that moment; Robolectric hands on the sender's own objects, which a sender that reuses
 * one object for its messages (CmdMessenger) changes before they arrive. Here a sent intent is
 * parcelled and read back first, as on a device.
 */
@Implements(className = "android.app.ContextImpl")
public class ParcelledBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		// Both overloads pass the copy on, so receivers never share the sender's Intent or its
		// extras.
		super.sendBroadcast(parcelled(intent));
	}

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent, String receiverPermission) {
		super.sendBroadcast(parcelled(intent), receiverPermission);
	}

	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds the parcel to its start; without this, createFromParcel would read past the
			// data just written.
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// The copy's extras are unparcelled when first read, and they use this class loader so
			// app classes inside them can be found.
			copy.setExtrasClassLoader(ParcelledBroadcasts.class.getClassLoader());
			return copy;
		} finally {
			// Recycling in finally returns the parcel to the pool even when writing or reading
			// fails.
			parcel.recycle();
		}
	}
}
