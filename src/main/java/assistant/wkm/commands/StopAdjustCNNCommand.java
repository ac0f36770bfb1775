/*
 * Represents the command that leaves calibration. initial() adds its command ID LEAVE_CALIBRATION
 * and expected acknowledgement ACK_LEAVE_CALIBRATION to the base setup, and the copy constructor,
 * clone and CREATOR let it be duplicated or rebuilt from a Parcel.
 */
package assistant.wkm.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 校准CNN（停止）
 */
public class StopAdjustCNNCommand extends Command {

	public StopAdjustCNNCommand() {
	}

	public StopAdjustCNNCommand(StopAdjustCNNCommand command) {
		super(command);
	}

	 @Override
	 public Command clone() {
		 return new StopAdjustCNNCommand(this);
	 }

	 @Override
	 public void initial(){
		 // The base setup runs before the two codes are assigned, so these values are the ones
		 // left in place.
		 super.initial();
		 mCmdID = LEAVE_CALIBRATION;
		 mACKCode = ACK_LEAVE_CALIBRATION;
	 }
	 
	 public StopAdjustCNNCommand(Parcel parcel){
		 super(parcel);
	 }
	 
	 public static final Parcelable.Creator<StopAdjustCNNCommand> CREATOR = new Parcelable.Creator<StopAdjustCNNCommand>() {
		@Override
		public StopAdjustCNNCommand createFromParcel(Parcel source) {
			return new StopAdjustCNNCommand(source);
		}
	
		@Override
		public StopAdjustCNNCommand[] newArray(int size) {
			return new StopAdjustCNNCommand[size];
		}
	};

}
