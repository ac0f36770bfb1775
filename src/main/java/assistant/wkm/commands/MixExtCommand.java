/*
 * Exchanges one idle speed value. A set sends it padded to 8 bytes, VerifyParams takes it from the
 * first reply entry, and Store writes it to the mixext table through the content provider.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MixExtCommand extends Command{
	public static final String sTableName = "mixext";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final String KEY_IdleSpeed = "idle_speed";
	public static final Parcelable.Creator<MixExtCommand> CREATOR = new Parcelable.Creator<MixExtCommand>() {
		@Override
		public MixExtCommand createFromParcel(Parcel source) {
			return new MixExtCommand(source);
		}

		@Override
		public MixExtCommand[] newArray(int size) {
			return new MixExtCommand[size];
		}
	};
	public MixExtCommand(){
	}
	public MixExtCommand(MixExtCommand command) {
		super(command);
		mMotorIdleSpeed = command.mMotorIdleSpeed;
	}

	public MixExtCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new MixExtCommand(this);
	}

	public MixExtCommand(boolean setParams) {
		super(setParams);
	}
	@Override
	public ContentValues Store(ContentResolver resolver){
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		values.put(KEY_IdleSpeed, mMotorIdleSpeed);
		// Updates the mixext URI with the idle speed added to the base row; both paths return
		// null.
		resolver.update(sURI, values, null, null);
		
		return null;
	}

	public int mMotorIdleSpeed;
	
	@Override
	public void initial() {
		super.initial();
		if(mSetFlags)
			mLength +=8;
		mCmdID = mSetFlags ? SET_MOTOREXT : REQUEST_MOTOREXT;
		mACKCode = ACK_MOTOREXT;
	}

	@Override
	protected void putParams(ArrayList<Integer> params) {
		params.add(mMotorIdleSpeed);
		for (int i=0;i<7;i++)
			params.add(0);	
	}
	@Override
	protected void VerifyParams(List<Integer> params) {
		// Only the first entry is read. An empty reply throws IndexOutOfBoundsException, because
		// there is no catch here.
		mMotorIdleSpeed = params.get(0);
	}

}
