/*
 * Gets or sets a height limit made of a one-value switch and a four-byte float height, and writes
 * parsed values to the limits provider table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CfgCmdHeightLimit extends Command {
	public static final String sTableName = "limits";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider" + "?table=" + sTableName);
	public static final String KEY_Switch = "switch";
	public static final String KEY_Height = "height";
	public int mSwitch;
	public float mHeight;

	public CfgCmdHeightLimit() {
		super();
	}

	public CfgCmdHeightLimit(CfgCmdHeightLimit cmd) {
		super(cmd);
		this.mSwitch = cmd.mSwitch;
		this.mHeight = cmd.mHeight;

	}

	public CfgCmdHeightLimit(boolean isSet) {
		super(isSet);
	}

	public CfgCmdHeightLimit(Parcel in) {
		super(in);
	}

	@Override
	public Command clone() {
		return new CfgCmdHeightLimit(this);
	}

	/**
	 * The set payload is 5 bytes: 1 for the switch and 4 for the height.
	 */
	@Override
	public void initial() {
		super.initial();
		if (mSetFlags) {
			mLength += 1 + 4;
		}
		mCmdID = mSetFlags ? SET_HeightLimit : REQUEST_HeightLimit;
		mACKCode = ACK_HeightLimit;
	}

	@Override
	protected void putParams(ArrayList<Integer> out) {
		// The switch is appended as a single value, matching the one byte counted in initial().
		out.add(mSwitch);
		FloatToBytes(mHeight, out);

	}

	/**
	 * mSwitch is read outside the try, so an empty reply throws out of this method. A failure on
	 * values 1 to 4 is only printed and leaves mHeight unchanged.
	 */
	@Override
	protected void VerifyParams(List<Integer> in) {
		mSwitch = in.get(0);
		try {
			mHeight = MAKEFLOAT(in.subList(1, 5));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null whether or not the update runs.
	 */
	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;

		values.put(KEY_Switch, mSwitch);
		values.put(KEY_Height, mHeight);
		resolver.update(sURI, values, null, null);
		return null;
	}

	public static final Parcelable.Creator<CfgCmdHeightLimit> CREATOR = new Parcelable.Creator<CfgCmdHeightLimit>() {
		public CfgCmdHeightLimit createFromParcel(Parcel in) {
			return new CfgCmdHeightLimit(in);
		}

		public CfgCmdHeightLimit[] newArray(int size) {
			return new CfgCmdHeightLimit[size];
		}
	};

}
