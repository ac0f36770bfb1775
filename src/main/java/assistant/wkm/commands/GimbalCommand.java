/*
 * Sends or requests the gimbal settings as one 40-value block: the switch and manual speed as
 * two-value words, six four-value integer limits for pitch and roll, two four-value feedback
 * floats and a four-value frequency. initial chooses SET_GIMBAL or REQUEST_GIMBAL and adds 40 to
 * mLength only for a set. putParams and VerifyParams use the same order, and Store publishes all
 * eleven fields to the gimbal table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GimbalCommand extends Command {

	public static final String KEY_Switch = "switch";
	public static final String KEY_ManualSpeed = "manual_speed";
	public static final String KEY_PitchMin = "pitch_min";
	public static final String KEY_PitchCenter = "pitch_center";
	public static final String KEY_PitchMax = "pitch_max";
	public static final String KEY_RollMin = "roll_min";
	public static final String KEY_RollCenter = "roll_center";
	public static final String KEY_RollMax = "roll_max";
	public static final String KEY_FeedbackPitch = "feedback_pitch";
	public static final String KEY_FeedbackRoll = "feedback_roll";
	public static final String KEY_Frequency = "frequency";

	public static final String sTableName = "gimbal";

	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final Parcelable.Creator<GimbalCommand> CREATOR = new Creator<GimbalCommand>() {
		@Override
		public GimbalCommand createFromParcel(Parcel source) {
			return new GimbalCommand(source);
		}

		@Override
		public GimbalCommand[] newArray(int size) {
			return new GimbalCommand[size];
		}

	};

	public int mSwitch;
	public int mPitchCmdSpeed;
	public int mPitchMin;
	public int mPitchCenter;
	public int mPitchMax;
	public int mRollMin;
	public int mRollCenter;
	public int mRollMax;
	/**
	 * The two feedback floats travel as four values each, through FloatToBytes and MAKEFLOAT,
	 * rather than as scaled integers.
	 */
	public float mPitchFeedback;
	public float mRollFeedback;
	public long mGimbalFrequency;
	
	@Override
	public Command clone() {
		return new GimbalCommand(this);
	};

	@Override
	public ContentValues Store(ContentResolver cr) {
		ContentValues mValues = super.Store(cr);
		if (mValues == null)
			return null;

		// Every field is stored, and the put order does not matter because ContentValues is keyed;
		// the floats and the long go in with their own types.
		mValues.put(KEY_Switch, mSwitch);
		mValues.put(KEY_ManualSpeed, mPitchCmdSpeed);
		mValues.put(KEY_PitchMax, mPitchMax);
		mValues.put(KEY_PitchCenter, mPitchCenter);
		mValues.put(KEY_PitchMin, mPitchMin);
		mValues.put(KEY_RollMax, mRollMax);
		mValues.put(KEY_RollCenter, mRollCenter);
		mValues.put(KEY_RollMin, mRollMin);
		mValues.put(KEY_FeedbackPitch, mPitchFeedback);
		mValues.put(KEY_FeedbackRoll, mRollFeedback);
		mValues.put(KEY_Frequency, mGimbalFrequency);
		cr.update(sURI, mValues, null, null);
		return null;
	};

	public GimbalCommand(boolean setFlags) {
		super(setFlags);
	}
	
	public GimbalCommand()
	{
		super();
	}

	public GimbalCommand(GimbalCommand src) {

		super(src);

		mSwitch = src.mSwitch;
		mPitchCmdSpeed = src.mPitchCmdSpeed;

		mPitchMin = src.mPitchMin;
		mPitchCenter = src.mPitchCenter;
		mPitchMax = src.mPitchMax;

		mRollMin = src.mRollMin;
		mRollCenter = src.mRollCenter;
		mRollMax = src.mRollMax;

		mPitchFeedback = src.mPitchFeedback;
		mRollFeedback = src.mRollFeedback;
		mGimbalFrequency = src.mGimbalFrequency;
	}

	public GimbalCommand(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void initial() {
		super.initial();
		if (mSetFlags){
			// 2 + 2 + 6 × 4 + 2 × 4 + 4 = 40 values, the span VerifyParams reads (indexes 0–39).
			mLength += 40;
		}
		mCmdID = (mSetFlags ? SET_GIMBAL
				: REQUEST_GIMBAL);
		mACKCode = ACK_GIMBAL;

	}

	@Override
	protected void putParams(ArrayList<Integer> vaules) {
		ShortToBytes(mSwitch, vaules);
		ShortToBytes(mPitchCmdSpeed, vaules);
		// The limits go min, center, max per axis; VerifyParams expects pitch at 4–15 and roll at
		// 16–27 in exactly this order.
		IntegerToBytes(mPitchMin, vaules);
		IntegerToBytes(mPitchCenter, vaules);
		IntegerToBytes(mPitchMax, vaules);
		IntegerToBytes(mRollMin, vaules);
		IntegerToBytes(mRollCenter, vaules);
		IntegerToBytes(mRollMax, vaules);
		FloatToBytes(mPitchFeedback, vaules);
		FloatToBytes(mRollFeedback, vaules);
		// The (int) cast keeps only the low 32 bits, so a frequency above Integer.MAX_VALUE does
		// not come back unchanged.
		IntegerToBytes((int)mGimbalFrequency, vaules);
	}

	@Override
	protected void VerifyParams(List<Integer> vaules) {
		// An exception from a short list is ignored, leaving the fields after the failing index
		// with their previous values.
		try {
			mSwitch = MAKEWORD(vaules.get(0), vaules.get(1));
			mPitchCmdSpeed = MAKEWORD(vaules.get(2), vaules.get(3));
			mPitchMin = (int) MAKEWORD(vaules.subList(4, 8));
			mPitchCenter = (int) MAKEWORD(vaules.subList(8, 12));
			mPitchMax = (int) MAKEWORD(vaules.subList(12, 16));
			mRollMin = (int) MAKEWORD(vaules.subList(16, 20));
			mRollCenter = (int) MAKEWORD(vaules.subList(20, 24));
			mRollMax = (int) MAKEWORD(vaules.subList(24, 28));
			mPitchFeedback = MAKEFLOAT(vaules.subList(28, 32));
			mRollFeedback = MAKEFLOAT(vaules.subList(32, 36));
			// Assigned without the (int) cast used for the limit fields, so mGimbalFrequency takes
			// the result of MAKEWORD as returned.
			mGimbalFrequency = MAKEWORD(vaules.subList(36, 40));
		} catch (Exception e) {
		}
	}
}
