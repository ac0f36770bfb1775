/*
 * Reads or sets a single status mask. initial chooses SET_FWSTATUS or REQUEST_FWSTATUS and adds
 * one value to mLength only for a set. putParams sends mStatusMask as that one value, VerifyParams
 * takes it back from the first reply value and logs it, and Store writes it to the lock_status
 * table through the provider.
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

public class FWStatusCommand extends Command {

	public static final String sTableName = "lock_status";
	public static final String KEY_FWStatus = "FWStatus";

	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final Parcelable.Creator<FWStatusCommand> CREATOR = new Creator<FWStatusCommand>() {
		@Override
		public FWStatusCommand createFromParcel(Parcel source) {
			return new FWStatusCommand(source);
		}

		@Override
		public FWStatusCommand[] newArray(int size) {
			return new FWStatusCommand[size];
		}

	};

	public int mStatusMask;
	

	@Override
	public Command clone() {
		return new FWStatusCommand(this);
	};

	public FWStatusCommand()
	{
		super();
	}

	public FWStatusCommand(FWStatusCommand src) {
		super(src);

		mStatusMask = src.mStatusMask;
	}

	public FWStatusCommand(boolean setFlags) {
		super(setFlags);
	}

	public FWStatusCommand(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void initial() {
		super.initial();
		if (mSetFlags){
			mLength += 1;
		}
		mCmdID = (mSetFlags ? SET_FWSTATUS
				: REQUEST_FWSTATUS);
		mACKCode = ACK_FWSTATUS;
		mRepeatDelay = 2000;
	}

	@Override
	protected void putParams(ArrayList<Integer> vaules) {
		vaules.add(mStatusMask);
	
	}

	@Override
	protected void VerifyParams(List<Integer> vaules) {
		// There is no try here, so an empty reply list makes get(0) throw
		// IndexOutOfBoundsException out to the caller.
		mStatusMask = vaules.get(0);
		Log.i("FWStatusCommand", "mStatusMask = " + mStatusMask);
	}

	
	@Override
	public ContentValues Store(ContentResolver cr) {
		ContentValues mValues = super.Store(cr);
		if (mValues == null)
			return null;

		mValues.put(KEY_FWStatus, mStatusMask);
		cr.update(sURI, mValues, null, null);
		// Returns null after the update, as the other command types here do.
		return null;
	};
	
}
