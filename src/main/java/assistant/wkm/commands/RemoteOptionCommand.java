/*
 * Exchanges two one-byte option values, a receiver type and a start type. A set sends them in that
 * order as a 2-byte payload, VerifyParams reads them back from the first two reply entries, and
 * Store writes them to the remote_option table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteOptionCommand extends Command {
	public static final String sTableName = "remote_option";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final String KEY_ReceiverType = "receiver_type";
	public static final String KEY_CutOffType = "cut_off_type";
	public static final Parcelable.Creator<RemoteOptionCommand> CREATOR = new Parcelable.Creator<RemoteOptionCommand>() {
		@Override
		public RemoteOptionCommand createFromParcel(Parcel source) {
			return new RemoteOptionCommand(source);
		}

		@Override
		public RemoteOptionCommand[] newArray(int size) {
			return new RemoteOptionCommand[size];
		}
	};

	public RemoteOptionCommand() {
	}

	public RemoteOptionCommand(RemoteOptionCommand command) {
		super(command);
		mReceiverType = command.mReceiverType;
		mStartType = command.mStartType;
	}

	public RemoteOptionCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new RemoteOptionCommand(this);
	}

	public RemoteOptionCommand(boolean setParams) {
		super(setParams);
	}

	public int mReceiverType;
	public int mStartType;

	@Override
	public void initial() {
		super.initial();
		// These 2 bytes are the two options written by putParams.
		if (mSetFlags)
			mLength += 2;
		mCmdID = mSetFlags ? SET_REMOTE_OPTION : REQUEST_REMOTE_OPTION;
		mACKCode = ACK_REMOTE_OPTION;
	}

	@Override
	protected void putParams(ArrayList<Integer> params) {
		params.add(mReceiverType);
		params.add(mStartType);
	}

	@Override
	protected void VerifyParams(List<Integer> params) {
		// Order matters: entry 0 is the receiver type and entry 1 the start type. A reply under
		// two entries throws, as there is no catch.
		mReceiverType = params.get(0);
		mStartType = params.get(1);
	}
	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		values.put(KEY_ReceiverType, mReceiverType);
		// The start type is stored under the cut_off_type column; both paths return null.
		values.put(KEY_CutOffType, mStartType);
		resolver.update(sURI, values, null, null);

		return null;
	}
}
