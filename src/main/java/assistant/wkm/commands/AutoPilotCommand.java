/*
 * Carries the autopilot parameter block: four integer base values, nineteen float gains and
 * limits, and an integer GPS flag word. Each is four bytes wide, for 96 bytes in all. putParams
 * writes them and VerifyParams reads them at matching offsets, so the field order in both methods,
 * the 24 * 4 length in initial() and the copy constructor must change together. Store writes a
 * subset of the gains to the provider's autopilot table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Command - AutoPilot
 */
public class AutoPilotCommand extends Command
{
    public static final String sTableName = "autopilot";
    /**
     * Provider URI that selects the table through a query parameter, here table=autopilot.
     */
    public static final Uri sURI = Uri.parse("content://assistant.ui.provider" + "?table=" + sTableName);
    public static final String KEY_PitchP = "pitchp";
    public static final String KEY_PitchI = "pitchi";
    public static final String KEY_PitchV = "pitchv";
    public static final String KEY_VerticalI = "verticali";
    public static final String KEY_VerticalV = "verticalv";
    public int mBasicPitch = 0;
    public int mBasicRoll = 0;
    public int mBasicVertical = 0;
    public int mBasicYaw = 0;
    public float mPitchP = (float)0.0;
    public float mPitchI = (float)0.0;
    public float mPitchV = (float)0.0;
    public float mRollP = (float)0.0;
    public float mRollI = (float)0.0;
    public float mRollV = (float)0.0;
    public float mVerticalP = (float)0.0;
    public float mVerticalI = (float)0.0;
    public float mVerticalV = (float)0.0;
    public float mYawP = (float)0.0;
    public float mYawI = (float)0.0;
    public float mYawV = (float)0.0;
    public float mMaxSpeedPitch = (float)0.0;
    public float mMaxSpeedRoll = (float)0.0;
    public float mMaxAccPitch = (float)0.0;
    public float mMaxAccRoll = (float)0.0;
    public float mPitchQ = (float)0.0;
    public float mRollQ = (float)0.0;
    public float mVerticalQ = (float)0.0;
    /**
     * Read from the last four bytes of the reply, offsets 92 to 95.
     */
    public int mGPSFlags = 0;


    public AutoPilotCommand()
    {
        super();
    }

    public AutoPilotCommand(boolean isSet)
    {
        super(isSet);
    }

    /**
     * Copies all 24 parameters after the base header, so clone() yields an independent command.
     */
    public AutoPilotCommand(AutoPilotCommand cmd)
    {
        super(cmd);
        mBasicPitch = cmd.mBasicPitch;
        mBasicRoll = cmd.mBasicRoll;
        mBasicVertical = cmd.mBasicVertical;
        mBasicYaw = cmd.mBasicYaw;
        mPitchP = cmd.mPitchP;
        mPitchI = cmd.mPitchI;
        mPitchV = cmd.mPitchV;
        mRollP = cmd.mRollP;
        mRollI = cmd.mRollI;
        mRollV = cmd.mRollV;
        mVerticalP = cmd.mVerticalP;
        mVerticalI = cmd.mVerticalI;
        mVerticalV = cmd.mVerticalV;
        mYawP = cmd.mYawP;
        mYawI = cmd.mYawI;
        mYawV = cmd.mYawV;
        mMaxSpeedPitch = cmd.mMaxSpeedPitch;
        mMaxSpeedRoll = cmd.mMaxSpeedRoll;
        mMaxAccPitch = cmd.mMaxAccPitch;
        mMaxAccRoll = cmd.mMaxAccRoll;
        mPitchQ = cmd.mPitchQ;
        mRollQ = cmd.mRollQ;
        mVerticalQ = cmd.mVerticalQ;
        mGPSFlags = cmd.mGPSFlags;
    }

    public AutoPilotCommand(Parcel in)
    {
        super(in);
    }


    /**
     * Returns null at once when the superclass yields no values. Otherwise it adds only the pitch
     * P, I, V and vertical I, V gains, updates the table with no selection arguments, and still
     * returns null.
     */
    public ContentValues Store(ContentResolver resolver) {
    	ContentValues values = super.Store(resolver);
		if (values == null)
			return null;

		values.put(KEY_PitchP, mPitchP);
		values.put(KEY_PitchI, mPitchI);
		values.put(KEY_PitchV, mPitchV);
		values.put(KEY_VerticalI, mVerticalI);
		values.put(KEY_VerticalV, mVerticalV);
		resolver.update(sURI, values,
				null, null);
		return null;
	}

    @Override
    public Command clone()
    {
        return new AutoPilotCommand(this);
    }

    /**
     * The 96 extra bytes count only for a set command; a request adds nothing to mLength.
     */
    @Override
    public void initial()
    {
        super.initial();

        if (mSetFlags)
            mLength += 24 * 4;
        mCmdID = mSetFlags ? SET_AUTOPILOT : REQUEST_AUTOPILOT;
        mACKCode = ACK_AUTOPILOT;
    }

    /**
     * The order here fixes the wire layout: the four integers, then the P, I, V triples for pitch,
     * roll, vertical and yaw, then the max speeds, max accelerations and Q values, then the flags.
     */
    @Override
    protected void putParams(ArrayList<Integer> out)
    {
        IntegerToBytes(mBasicPitch, out);
        IntegerToBytes(mBasicRoll, out);
        IntegerToBytes(mBasicVertical, out);
        IntegerToBytes(mBasicYaw, out);
        FloatToBytes(mPitchP, out);
        FloatToBytes(mPitchI, out);
        FloatToBytes(mPitchV, out);
        FloatToBytes(mRollP, out);
        FloatToBytes(mRollI, out);
        FloatToBytes(mRollV, out);
        FloatToBytes(mVerticalP, out);
        FloatToBytes(mVerticalI, out);
        FloatToBytes(mVerticalV, out);
        FloatToBytes(mYawP, out);
        FloatToBytes(mYawI, out);
        FloatToBytes(mYawV, out);
        FloatToBytes(mMaxSpeedPitch, out);
        FloatToBytes(mMaxSpeedRoll, out);
        FloatToBytes(mMaxAccPitch, out);
        FloatToBytes(mMaxAccRoll, out);
        FloatToBytes(mPitchQ, out);
        FloatToBytes(mRollQ, out);
        FloatToBytes(mVerticalQ, out);
        IntegerToBytes(mGPSFlags, out);
    }

    /**
     * Offsets step by four, so the parameter at index n starts at byte 4n; mPitchP, the fifth,
     * starts at 16. A short reply or a conversion failure prints the stack trace and leaves that
     * field and all later fields unchanged.
     */
    @Override
    protected void VerifyParams(List<Integer> in)
    {
        try
        {
            mBasicPitch = (int)MAKEWORD(in.subList(0, 4));
            mBasicRoll = (int)MAKEWORD(in.subList(4, 8));
            mBasicVertical = (int)MAKEWORD(in.subList(8, 12));
            mBasicYaw = (int)MAKEWORD(in.subList(12, 16));
            mPitchP = MAKEFLOAT(in.subList(16, 20));
            mPitchI = MAKEFLOAT(in.subList(20, 24));
            mPitchV = MAKEFLOAT(in.subList(24, 28));
            mRollP = MAKEFLOAT(in.subList(28, 32));
            mRollI = MAKEFLOAT(in.subList(32, 36));
            mRollV = MAKEFLOAT(in.subList(36, 40));
            mVerticalP = MAKEFLOAT(in.subList(40, 44));
            mVerticalI = MAKEFLOAT(in.subList(44, 48));
            mVerticalV = MAKEFLOAT(in.subList(48, 52));
            mYawP = MAKEFLOAT(in.subList(52, 56));
            mYawI = MAKEFLOAT(in.subList(56, 60));
            mYawV = MAKEFLOAT(in.subList(60, 64));
            mMaxSpeedPitch = MAKEFLOAT(in.subList(64, 68));
            mMaxSpeedRoll = MAKEFLOAT(in.subList(68, 72));
            mMaxAccPitch = MAKEFLOAT(in.subList(72, 76));
            mMaxAccRoll = MAKEFLOAT(in.subList(76, 80));
            mPitchQ = MAKEFLOAT(in.subList(80, 84));
            mRollQ = MAKEFLOAT(in.subList(84, 88));
            mVerticalQ = MAKEFLOAT(in.subList(88, 92));
            mGPSFlags = (int)MAKEWORD(in.subList(92, 96));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lets Android rebuild the command from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<AutoPilotCommand> CREATOR = new Parcelable.Creator<AutoPilotCommand>() {
        public AutoPilotCommand createFromParcel(Parcel in) {
            return new AutoPilotCommand(in);
        }

        public AutoPilotCommand[] newArray(int size) {
            return new AutoPilotCommand[size];
        }
    };
}
