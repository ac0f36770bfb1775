/*
 * Sends the ENTER_CALIBRATION command with no payload and expects ACK_ENTER_CALIBRATION. It adds
 * no fields, so copying and parceling carry only the base Command state.
 */
package assistant.wkm.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class StartAdjustCNNCommand extends Command{
	public StartAdjustCNNCommand(){
		
	}
	public StartAdjustCNNCommand(StartAdjustCNNCommand command) {
		super(command);
	}

	public StartAdjustCNNCommand(Parcel source) {
		super(source);
	}

	@Override
	public Command clone() {
		return new StartAdjustCNNCommand(this);
	}
	
	@Override
	public void initial() {
		super.initial();
		mCmdID = ENTER_CALIBRATION;
		mACKCode = ACK_ENTER_CALIBRATION;
	}
	
	/**
	 * Lets Android recreate the command from a Parcel through the Parcel constructor, which hands
	 * the parcel to the base class.
	 */
	public static final Parcelable.Creator<StartAdjustCNNCommand> CREATOR = new Parcelable.Creator<StartAdjustCNNCommand>() {
		@Override
		public StartAdjustCNNCommand createFromParcel(Parcel source) {
			return new StartAdjustCNNCommand( source);
		}

		@Override
		public StartAdjustCNNCommand[] newArray(int size) {
			return new StartAdjustCNNCommand[size];
		}
	};
}
