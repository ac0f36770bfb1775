/*
 * Carries a fixed 35-value parameter block for one command exchange. initial picks the set or
 * request command ID and, for a set only, grows mLength by the payload size. putParams flattens
 * the fields into the outgoing value list, and VerifyParams rebuilds them from a reply at the same
 * offsets. Store copies five of the fields into the provider row at sURI, and clone goes through
 * the copy constructor, which duplicates all ten fields.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FBLCommand extends Command {

	public static final String KEY_Mask = "mask";
	public static final String KEY_Pitch = "pitch";
	public static final String KEY_Roll = "roll";
	public static final String KEY_Yaw = "yaw";
	public static final String KEY_CFX2 = "cfx2";

	public static final String sTableName = "fbl";

	/**
	 * Provider address used by Store; the table name rides in the query string rather than in the
	 * path.
	 */
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final Parcelable.Creator<FBLCommand> CREATOR = new Creator<FBLCommand>() {
		@Override
		public FBLCommand createFromParcel(Parcel source) {
			return new FBLCommand(source);
		}

		@Override
		public FBLCommand[] newArray(int size) {
			return new FBLCommand[size];
		}

	};

	public int mKnobMask;
	public int mKnobSwitch;
	public int mAileFF;
	public int mAileFB;
	public int mElevFF;
	public int mElevFB;

	public int mParam1;
	public int mParam2;
	public int mParam3;
	public int mParam4;

	@Override
	public Command clone() {
		return new FBLCommand(this);
	};

	@Override
	public ContentValues Store(ContentResolver cr) {
		ContentValues mValues = super.Store(cr);
		if (mValues == null)
			return null;

		// Keys and fields do not pair by name: pitch takes mElevFB, roll takes mAileFB, yaw takes
		// mElevFF and cfx2 takes mAileFF, while mKnobSwitch and the four mParam fields are not
		// stored.
		mValues.put(KEY_Mask, mKnobMask);
		mValues.put(KEY_Pitch, mElevFB);
		mValues.put(KEY_Roll, mAileFB);
		mValues.put(KEY_Yaw, mElevFF);
		mValues.put(KEY_CFX2, mAileFF);
		cr.update(sURI, mValues, null, null);
		// Returns null even after the update, so callers get no values back from this override.
		return null;
	};

	public FBLCommand()
	{
		super();
	}

	public FBLCommand(FBLCommand src) {

		super(src);

		mKnobMask = src.mKnobMask;
		mKnobSwitch = src.mKnobSwitch;
		mAileFF = src.mAileFF;
		mAileFB = src.mAileFB;
		mElevFF = src.mElevFF;
		mElevFB = src.mElevFB;

		mParam1 = src.mParam1;
		mParam2 = src.mParam2;
		mParam3 = src.mParam3;
		mParam4 = src.mParam4;
	}
	
	public FBLCommand(boolean setFlags)
	{
		super(setFlags);
	}
	
	public FBLCommand(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void initial() {
		super.initial();
		if (mSetFlags){
			// 35 is the payload VerifyParams reads: two values for the mask, one for the switch,
			// then eight groups of four at indexes 3–34.
			mLength += 35;
		}
		mCmdID = (mSetFlags ? SET_FBL
				: REQUEST_FBL);
		mACKCode = ACK_FBL;
		mRepeatDelay = 20;
	}

	@Override
	protected void putParams(ArrayList<Integer> vaules) {
		ShortToBytes(mKnobMask, vaules);

		vaules.add(mKnobSwitch);

		IntegerToBytes(mAileFF, vaules);
		IntegerToBytes(mAileFB, vaules);
		IntegerToBytes(mElevFF, vaules);
		IntegerToBytes(mElevFB, vaules);
		IntegerToBytes(mParam1, vaules);
		IntegerToBytes(mParam2, vaules);
		IntegerToBytes(mParam3, vaules);
		IntegerToBytes(mParam4, vaules);
	}

	@Override
	protected void VerifyParams(List<Integer> vaules) {
		// Any exception, such as a reply shorter than 35 values, is swallowed; fields set before
		// the failure keep their new values and later ones keep their old ones.
		try {
			mKnobMask     = MAKEWORD(vaules.get(0), vaules.get(1));
			mKnobSwitch   = vaules.get(2);
			mAileFF = (int) MAKEWORD(vaules.subList(3, 7));
			mAileFB = (int) MAKEWORD(vaules.subList(7, 11));
			mElevFF = (int) MAKEWORD(vaules.subList(11, 15));
			mElevFB = (int) MAKEWORD(vaules.subList(15, 19));
			mParam1 = (int) MAKEWORD(vaules.subList(19, 23));
			mParam2 = (int) MAKEWORD(vaules.subList(23, 27));
			mParam3 = (int) MAKEWORD(vaules.subList(27, 31));
			mParam4 = (int) MAKEWORD(vaules.subList(31, 35));
		} catch (Exception e) {
		}
	}

}
