/*
 * Request-only command for two readings, mServo and mMaster, which it parses from a reply and
 * writes to the current_voltage provider table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class CfgCmdCurrentVoltage extends Command {
	public static final String sTableName = "current_voltage";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider"
			+ "?table=" + sTableName);
	public static final String KEY_Servo = "switch";
	public static final String KEY_Master = "master";
	protected int mServo;
	protected int mMaster;

	public CfgCmdCurrentVoltage() {
		super();
	}
	
	public CfgCmdCurrentVoltage(CfgCmdCurrentVoltage cmd) {
		super(cmd);
		this.mServo = cmd.mServo;
		this.mMaster = cmd.mMaster;
	}
	
	public CfgCmdCurrentVoltage(Parcel in)
	{
		super(in);
	}
	
	@Override
	public Command clone() {
		return new CfgCmdCurrentVoltage(this);
	}
	
	/**
	 * Always uses the request ID regardless of mSetFlags and adds nothing to mLength.
	 */
	@Override
	public void initial() {
		super.initial();
		mCmdID = REQUEST_CNTVOLTAGE;
		mACKCode = ACK_CNTVOLTAGE;
	}
	
	@Override
	protected void putParams(ArrayList<Integer> out) {
		ShortToBytes(mServo, out);
		ShortToBytes(mMaster, out);
	}

	/**
	 * Each reading is built from two consecutive reply values, 0 and 1 for mServo and 2 and 3 for
	 * mMaster; a short reply prints the error and keeps earlier values.
	 */
	@Override
	protected void VerifyParams(List<Integer> in) {
		try {
			mServo = MAKEWORD(in.get(0), in.get(1));
			mMaster = MAKEWORD(in.get(2), in.get(3));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mServo is stored under the column "switch".
	 */
	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null) {
			return null;
		}
		values.put(KEY_Servo, mServo);
		values.put(KEY_Master, mMaster);
		resolver.update(sURI, values, null, null);
		return null;
	}

}
