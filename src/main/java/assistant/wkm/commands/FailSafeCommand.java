/*
 * Exchanges a 23-value fail-safe block: three single values (record mode, action, type) followed
 * by ten two-value words for the CP and ECP channel positions. initial picks the SET_MIDDLE or
 * REQUEST_MIDDLE ID and sizes the payload only for a set. putParams and VerifyParams write and
 * read the same fixed offsets and log several fields in both directions. Store then updates the
 * failsafe table with five of those fields.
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

public class FailSafeCommand extends Command {

	public static final String sTableName = "failsafe";

	public static final String KEY_FailSafeMethods = "methods";
	public static final String KEY_IOCSwitch = "ioc_switch";
	public static final String KEY_IOCFlag = "ioc_flag";
	public static final String KEY_GohomeSwitch = "gohome_switch";
	public static final String KEY_GohomeHeight = "gohome_height";
	public static final String KEY_GohomeValue = "gohome_value";

	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final Parcelable.Creator<FailSafeCommand> CREATOR = new Creator<FailSafeCommand>() {
		@Override
		public FailSafeCommand createFromParcel(Parcel source) {
			return new FailSafeCommand(source);
		}

		@Override
		public FailSafeCommand[] newArray(int size) {
			return new FailSafeCommand[size];
		}

	};

	/**
	 * mRecordMode, mFailSafeAction and mCFType each occupy one list entry; every CP and ECP field
	 * below occupies two.
	 */
	public int mRecordMode;
	public int mFailSafeAction;
	public int mCFType;
	public int mCPThro;
	public int mCPAile;
	public int mCPElev;
	public int mCPRudd;
	public int mCPPitch;
	public int mECPThro;
	public int mECPAile;
	public int mECPElev;
	public int mECPRudd;
	public int mECPPitch;

	@Override
	public Command clone() {
		return new FailSafeCommand(this);
	};

	@Override
	public ContentValues Store(ContentResolver cr) {
		ContentValues mValues = super.Store(cr);
		if (mValues == null)
			return null;

		// Key names do not follow the fields: methods takes mFailSafeAction, ioc_switch takes
		// mCFType, gohome_switch takes mCPThro, gohome_height takes mCPElev and gohome_value takes
		// mCPAile. mRecordMode, mCPRudd, mCPPitch and all ECP fields are left out.
		mValues.put(KEY_FailSafeMethods, mFailSafeAction);
		mValues.put(KEY_IOCSwitch, mCFType);
		mValues.put(KEY_GohomeSwitch, mCPThro);
		mValues.put(KEY_GohomeHeight, mCPElev);
		mValues.put(KEY_GohomeValue, mCPAile);
		cr.update(sURI, mValues, null, null);
		return null;
	};

	public FailSafeCommand()
	{
		super();
	}

	public FailSafeCommand(FailSafeCommand src) {

		super(src);

		mRecordMode = src.mRecordMode;
		mFailSafeAction = src.mFailSafeAction;
		mCFType = src.mCFType;
		mCPThro = src.mCPThro;
		mCPAile = src.mCPAile;
		mCPElev = src.mCPElev;
		mCPRudd = src.mCPRudd;
		mCPPitch = src.mCPPitch;

		mECPThro = src.mECPThro;
		mECPAile = src.mECPAile;
		mECPElev = src.mECPElev;
		mECPRudd = src.mECPRudd;
		mECPPitch = src.mECPPitch;
	}

	public FailSafeCommand(boolean setFlags) {
		super(setFlags);
	}

	public FailSafeCommand(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void initial() {
		super.initial();
		if (mSetFlags){
			// 3 + 10 × 2 = 23 values, matching the last index, 22, read in VerifyParams.
			mLength += 23;
		}
		mCmdID = (mSetFlags ? SET_MIDDLE
				: REQUEST_MIDDLE);
		// Unlike the other commands here, mRepeatDelay is not set, so it keeps whatever
		// super.initial leaves.
		mACKCode = ACK_MIDDLE;
	}

	@Override
	protected void putParams(ArrayList<Integer> vaules) {
		Log.i("debug", "[Sender] FailSafeCommand");
		Log.i("debug", "mRecordMode = " + mRecordMode);
		Log.i("debug", "mFailSafeAction = "+mFailSafeAction);
		Log.i("debug", "mCFType = "+mCFType);
		Log.i("debug", "mCPThro = "+mCPThro);
		Log.i("debug", "mCPAile = "+mCPAile);
		Log.i("debug", "mCPElev = "+mCPElev);

		// This order is the wire layout that VerifyParams decodes by position, so the two lists of
		// fields must change together.
		vaules.add(mRecordMode);
		vaules.add(mFailSafeAction);
		vaules.add(mCFType);
		ShortToBytes(mCPThro, vaules);
		ShortToBytes(mCPAile, vaules);
		ShortToBytes(mCPElev, vaules);
		ShortToBytes(mCPRudd, vaules);
		ShortToBytes(mCPPitch, vaules);
		ShortToBytes(mECPThro, vaules);
		ShortToBytes(mECPAile, vaules);
		ShortToBytes(mECPElev, vaules);
		ShortToBytes(mECPRudd, vaules);
		ShortToBytes(mECPPitch, vaules);
	}

	@Override
	protected void VerifyParams(List<Integer> vaules) {
		// A short reply stops decoding at the first missing index with no error; fields already
		// assigned keep their new values.
		try {
			mRecordMode = vaules.get(0);
			mFailSafeAction = vaules.get(1);
			mCFType = vaules.get(2);
			// Each word is built from two consecutive values, for example mCPThro from entries 3
			// and 4; which of the two is the high byte is up to MAKEWORD.
			mCPThro = MAKEWORD(vaules.get(3), vaules.get(4));
			mCPAile = MAKEWORD(vaules.get(5), vaules.get(6));
			mCPElev = MAKEWORD(vaules.get(7), vaules.get(8));
			mCPRudd = MAKEWORD(vaules.get(9), vaules.get(10));
			mCPPitch = MAKEWORD(vaules.get(11), vaules.get(12));
			mECPThro = MAKEWORD(vaules.get(13), vaules.get(14));
			mECPAile = MAKEWORD(vaules.get(15), vaules.get(16));
			mECPElev = MAKEWORD(vaules.get(17), vaules.get(18));
			mECPRudd = MAKEWORD(vaules.get(19), vaules.get(20));
			mECPPitch = MAKEWORD(vaules.get(21), vaules.get(22));

			Log.e("debug", "[Recv] FailSafeCommand");
			Log.e("debug", "mRecordMode = " + mRecordMode);
			Log.e("debug", "mFailSafeAction = " + mFailSafeAction);
			Log.e("debug", "mCFType = " + mCFType);
			Log.e("debug", "mCPThro = " + mCPThro);
			Log.e("debug", "mCPAile = " + mCPAile);
			Log.e("debug", "mCPElev = " + mCPElev);
		} catch (Exception e) {
		}
	}

}
