/*
 * Gets or sets a radius limit made of a switch value, a four-byte float radius and an auto-landing
 * value, 6 bytes in all. Parsed values are written to the radius_limit provider table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class CfgCmdRadiusLimit extends Command {
	public static final String sTableName = "radius_limit";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider"
			+ "?table=" + sTableName);
	public static final String KEY_Switch = "switch";
	public static final String KEY_Radius = "radius";
	public static final String KEY_AutoLanding = "auto_landing";
	public int mSwitch;
	public float mRadius;
	public int mAutoLanding;

	public CfgCmdRadiusLimit() {
		super();
	}

	public CfgCmdRadiusLimit(CfgCmdRadiusLimit cmd) {
		super(cmd);
		this.mSwitch = cmd.mSwitch;
		this.mRadius = cmd.mRadius;
		this.mAutoLanding = cmd.mAutoLanding;
	}

	public CfgCmdRadiusLimit(boolean isSet) {
		super(isSet);
	}

	public CfgCmdRadiusLimit(Parcel in) {
		super(in);
	}

	@Override
	public Command clone() {
		return new CfgCmdRadiusLimit(this);
	}

	@Override
	public void initial() {
		super.initial();
		if (mSetFlags) {
			mLength += 1 + 4 + 1;
		}
		mCmdID = mSetFlags ? SET_RADIUSLimit : REQUEST_RADIUSLimit;
		mACKCode = ACK_RADIUSLimit;
	}

	/**
	 * The order must match VerifyParams: switch at 0, radius at 1 to 4, auto-landing at 5.
	 */
	@Override
	protected void putParams(ArrayList<Integer> out) {
		out.add(mSwitch);
		FloatToBytes(mRadius, out);
		out.add(mAutoLanding);

	}

	/**
	 * Only the float is guarded. An empty reply throws at once; a reply with fewer than 6 values
	 * throws from in.get(5) after mSwitch, and mRadius when values 1 to 4 are present, have
	 * already been updated.
	 */
	@Override
	protected void VerifyParams(List<Integer> in) {
		mSwitch = in.get(0);
		try {
			mRadius = MAKEFLOAT(in.subList(1, 5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAutoLanding = in.get(5);
		
	}
	
	/**
	 * Stores all three values and returns null either way.
	 */
	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;

		values.put(KEY_Switch, mSwitch);
		values.put(KEY_Radius, mRadius);
		values.put(KEY_AutoLanding, mAutoLanding);
		resolver.update(sURI, values, null, null);
		return null;
	}
}
