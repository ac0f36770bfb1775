/*
 * Exchanges a serial number with the device and turns the reply into text. VerifyParams slices the
 * serial, a moright block and a try count out of the reply, and converts the first two to strings
 * with asciiToString. Store writes the strings and the count to the sn table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SNCommand extends Command {
	public static final String sTableName = "sn";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);
	
	public static final String KEY_SN = "sn";
	public static final String KEY_Moright = "moright";
	public static final String KEY_Trycount = "trycount";
	public static final Parcelable.Creator<SNCommand> CREATOR = new Parcelable.Creator<SNCommand>() {
		@Override
		public SNCommand createFromParcel(Parcel source) {
			return new SNCommand(source);
		}

		@Override
		public SNCommand[] newArray(int size) {
			return new SNCommand[size];
		}
	};
	public SNCommand() {
	}
	
	public SNCommand(SNCommand command) {
		super(command);
		mMoright = command.mMoright;
		mSN = command.mSN;
		snError = command.snError;
		mTrycount = command.mTrycount;
		// List references are shared with the source command, not copied.
		mMorightString = command.mMorightString;
		mSNString = command.mSNString;
	}

	public SNCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new SNCommand(this);
	}

	public SNCommand(boolean setParams) {
		super(setParams);
	}
	
	public List<Integer> mMoright;
	public List<Integer> mSN = new ArrayList<>();
	public long mTrycount;
	public int snError;
	public String mMorightString;
	public String mSNString;

	@Override
	public void initial() {
		super.initial();
		// These 33 bytes match putParams when mSN holds the 32 codes left by VerifyParams, plus
		// the trailing zero.
		if(mSetFlags)
			mLength += 33;
		mCmdID = mSetFlags ? SET_SN : REQUEST_SN;
		mACKCode = ACK_SN;
	}
	
	@Override
	protected void putParams(ArrayList<Integer> params) {
		params.addAll(mSN);		
		params.add(0);
	}

	@Override
	protected void VerifyParams(List<Integer> params) {
		try {
			// The layout is serial at 0-32, moright at 33-49 and try count at 50-53. The last
			// entry of each block is dropped, leaving 32 and 16 codes.
			mSN = new ArrayList<Integer>(params.subList(0, 33));
			mMoright = new ArrayList<Integer>(params.subList(33, 50));
			mTrycount = MAKEWORD(params.subList(50, 54));
			mSN.remove(mSN.size()-1);
			mMoright.remove(mMoright.size()-1);
			mSNString = new String();
			// Each code is passed to asciiToString as its decimal string and the results are
			// appended in order. If a later step throws, the lists already replaced keep their new
			// values while the strings keep their old ones.
			for(Object i: mSN.toArray()){
				mSNString += asciiToString(String.valueOf(i));
			}
			mMorightString = new String();
			for(Object i: mMoright.toArray()){
				mMorightString += asciiToString(String.valueOf(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		values.put(KEY_SN, mSNString);
		values.put(KEY_Moright, mMorightString);
		values.put(KEY_Trycount, mTrycount);
		resolver.update(sURI, values, null, null);

		return null;
	}
}
