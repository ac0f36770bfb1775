/*
 * Exchanges a knob mask and three integer values with the device: initial picks the set or request
 * command, putParams serialises the four values for a set, VerifyParams unpacks them from the
 * reply, and Store writes them into the hfknob table through the content provider.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HFKnobCommand extends Command{
	public static final String sTableName = "hfknob";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table="+ sTableName);

	public static final String KEY_Mask = "HighFreqMask";
	public static final String KEY_ATTIRoll = "ATTI_roll";
	public static final String KEY_ATTIPitch = "ATTI_pitch";
	public static final String KEY_Vertical = "vertical";
	public static final Parcelable.Creator<HFKnobCommand> CREATOR = new Parcelable.Creator<HFKnobCommand>() {
		@Override
		public HFKnobCommand createFromParcel(Parcel source) {
			return new HFKnobCommand(source);
		}

		@Override
		public HFKnobCommand[] newArray(int size) {
			return new HFKnobCommand[size];
		}
	};
	
	public HFKnobCommand(){
	}
	
	public HFKnobCommand(HFKnobCommand command) {
		super(command);
		mKnobMask = command.mKnobMask;
		mHighFreqFB = command.mHighFreqFB;
		mHighFreqLR = command.mHighFreqLR;
		mHighFreqV = command.mHighFreqV;
	}

	public HFKnobCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new HFKnobCommand(this);
	}

	public HFKnobCommand(boolean setParams) {
		super(setParams);
	}
	@Override
	public ContentValues Store(ContentResolver resolver){
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		values.put(KEY_ATTIPitch, mHighFreqFB);
		values.put(KEY_ATTIRoll, mHighFreqLR);
		values.put(KEY_Vertical, mHighFreqV);
		values.put(KEY_Mask, mKnobMask);
		resolver.update(sURI, values, null, null);
		
		return null;
	}

	public int mKnobMask;
	public int mHighFreqFB;
	public int mHighFreqLR;
	public int mHighFreqV;
	
	@Override
	public void initial() {
		super.initial();
		if(mSetFlags)
			mLength += 14;
		mCmdID = mSetFlags ? SET_HFKNOB : REQUEST_HFKNOB;
		mACKCode = ACK_HFKNOB;
		mRepeatDelay = 20;
	}

	@Override
	protected void putParams(ArrayList<Integer> params) {
		ShortToBytes(mKnobMask, params);
		IntegerToBytes(mHighFreqFB, params);
		IntegerToBytes(mHighFreqLR, params);
		IntegerToBytes(mHighFreqV, params);
	}
	
	@Override
	protected void VerifyParams(List<Integer> params) {
		try {
			// The layout is mask at 0-1, front-back at 2-5, left-right at 6-9 and vertical at
			// 10-13. A shorter reply throws inside the try, which keeps the fields already parsed
			// and leaves the rest unchanged.
			mKnobMask = MAKEWORD(params.get(0), params.get(1));
			mHighFreqFB = (int) MAKEWORD(params.subList(2, 6));
			mHighFreqLR = (int) MAKEWORD(params.subList(6, 10));
			mHighFreqV = (int) MAKEWORD(params.subList(10, 14));
		} catch (Exception e) {
			return;
		}
	}

}
