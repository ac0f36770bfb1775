/*
 * Exchanges mounting offsets with the device: six float offsets, three for the IMU and three for
 * the GPS, plus an integer orientation. For a set, initial adds a 28-byte payload and putParams
 * writes the seven values in order. VerifyParams reads the same layout from the reply, and Store
 * writes the values to the mount table through the content provider.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MountCommand extends Command {
	public static final String sTableName = "mount";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);
	public static final String KEY_IMUx = "IMUx";
	public static final String KEY_IMUy = "IMUy";
	public static final String KEY_IMUz = "IMUz";
	public static final String KEY_GPSx = "GPSx";
	public static final String KEY_GPSy = "GPSy";
	public static final String KEY_GPSz = "GPSz";
	public static final String KEY_Orient = "Orient";
	public static final Parcelable.Creator<MountCommand> CREATOR = new Parcelable.Creator<MountCommand>() {
		@Override
		public MountCommand createFromParcel(Parcel source) {
			return new MountCommand(source);
		}

		@Override
		public MountCommand[] newArray(int size) {
			return new MountCommand[size];
		}
	};

	public MountCommand() {
	}

	/**
	 * Copies all seven values so that clone gives a command with the same offsets.
	 */
	public MountCommand(MountCommand command) {
		super(command);
		mIMUOffsetX = command.mIMUOffsetX;
		mIMUOffsetY = command.mIMUOffsetY;
		mIMUOffsetZ = command.mIMUOffsetZ;
		mGPSOffsetX = command.mGPSOffsetX;
		mGPSOffsetY = command.mGPSOffsetY;
		mGPSOffsetZ = command.mGPSOffsetZ;
		mIMUOrientation = command.mIMUOrientation;
	}

	public MountCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new MountCommand(this);
	}

	public MountCommand(boolean setParams) {
		super(setParams);
	}

	public float mIMUOffsetX;
	public float mIMUOffsetY;
	public float mIMUOffsetZ;
	public float mGPSOffsetX;
	public float mGPSOffsetY;
	public float mGPSOffsetZ;
	public int mIMUOrientation;

	@Override
	public void initial() {
		super.initial();
		if (mSetFlags)
			mLength += 28;
		mCmdID = mSetFlags ? SET_MOUNT : REQUEST_MOUNT;
		mACKCode = ACK_MOUNT;
	}

	@Override
	protected void putParams(ArrayList<Integer> params) {
		// The write order must match the offsets in VerifyParams: IMU x, y, z, then GPS x, y, z,
		// then orientation.
		FloatToBytes(mIMUOffsetX, params);
		FloatToBytes(mIMUOffsetY, params);
		FloatToBytes(mIMUOffsetZ, params);
		FloatToBytes(mGPSOffsetX, params);
		FloatToBytes(mGPSOffsetY, params);
		FloatToBytes(mGPSOffsetZ, params);
		IntegerToBytes(mIMUOrientation, params);
	}

	@Override
	protected void VerifyParams(List<Integer> params) {
		try {
			// Each value takes 4 bytes, so GPS z sits at bytes 20-23 and orientation at 24-27. A
			// short reply throws and is logged under the debug tag, and the fields parsed so far
			// stay in place.
			mIMUOffsetX = MAKEFLOAT(params.subList(0, 4));
			mIMUOffsetY = MAKEFLOAT(params.subList(4, 8));
			mIMUOffsetZ = MAKEFLOAT(params.subList(8, 12));
			mGPSOffsetX = MAKEFLOAT(params.subList(12, 16));
			mGPSOffsetY = MAKEFLOAT(params.subList(16, 20));
			mGPSOffsetZ = MAKEFLOAT(params.subList(20, 24));
			mIMUOrientation = (int) MAKEWORD(params.subList(24, 28));
		} catch (Exception e) {
			Log.i("debug", "MountCommand:" + e.getMessage());
			e.printStackTrace();
			return;
		}
	}
	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		// Floats are boxed into Float values and the orientation into an Integer; both paths
		// return null.
		values.put(KEY_IMUx, mIMUOffsetX);
		values.put(KEY_IMUy, mIMUOffsetY);
		values.put(KEY_IMUz, mIMUOffsetZ);
		values.put(KEY_GPSx, mGPSOffsetX);
		values.put(KEY_GPSy, mGPSOffsetY);
		values.put(KEY_GPSz, mGPSOffsetZ);
		values.put(KEY_Orient, mIMUOrientation);
		resolver.update(sURI, values, null, null);

		return null;
	}
}
