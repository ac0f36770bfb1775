/*
 * Carries servo and master voltage settings to and from the device. When mSetFlags is set,
 * initial() picks SET_VOLTAGE and grows mLength by the 20 parameter bytes that putParams appends;
 * otherwise it picks REQUEST_VOLTAGE with nothing added to the length. Both modes expect
 * ACK_VOLTAGE, and VerifyParams decodes the reply's parameters back into the same fields in the
 * same order. Store then writes the fields to the voltage table through a content resolver.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VoltageCommand extends Command {
	
	public VoltageCommand(){
		
	}
	
	/**
	 * Copies every voltage field after the base copy, so clone() yields a command holding the same
	 * settings.
	 */
	public VoltageCommand(VoltageCommand command){
		super(command);
		mServocalon = command.mServocalon;
    	mServocalvalue = command.mServocalvalue;
    	mServoPowerVoltage= command.mServoPowerVoltage;
    	mServoWarnningVoltage= command.mServoWarnningVoltage;
    	mMasterUsed= command.mMasterUsed;
    	mMasterMax= command.mMasterMax;
    	mMasterMin= command.mMasterMin;
    	mMasterPowerVoltage= command.mMasterPowerVoltage;
    	mMasterWarnningVoltage= command.mMasterWarnningVoltage;
    	mServoType= command.mServoType;
    	mMasterType= command.mMasterType;
	}
	
	@Override
    public Command clone() {
		return new VoltageCommand(this);
	}
	
	public static final String KEY_Switch = "switch";
	public static final String KEY_Servocalon = "Servocalon";
	public static final String KEY_Servocalvalue = "Servocalvalue";
	public static final String KEY_ServoPowerVoltage = "ServoPowerVoltage";
	public static final String KEY_ServoWarnningVoltage = "ServoWarnningVoltage";
	public static final String KEY_MasterUsed = "MasterUsed";
	public static final String KEY_MasterWarnningVoltage = "MasterWarnningVoltage";
	public static final String KEY_ServoType = "ServoType";
	public static final String KEY_MasterType ="MasterType";
	
	public int mServocalon;
	public int mServocalvalue;
	public int mServoPowerVoltage;
	public int mServoWarnningVoltage;
	public int mMasterUsed;
	public int mMasterMax;
	public int mMasterMin;
	public int mMasterPowerVoltage;
	public int mMasterWarnningVoltage;
	public int mServoType;
	public int mMasterType;
	
	public static final String sTableName = "voltage";
	/**
	 * Content URI naming the provider authority with the table passed as a query parameter; Store
	 * updates through it.
	 */
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);
	
	@Override
	 public ContentValues Store(ContentResolver resolver){
		 ContentValues values = super.Store(resolver);
		 if (values == null) {
			return null;
		}
		 // The switch column receives mServoType, the same value also written under KEY_ServoType.
		 values.put(KEY_Switch, mServoType);
		 values.put(KEY_MasterUsed, mMasterUsed);
		 values.put(KEY_Servocalon, mServocalon);
		 values.put(KEY_Servocalvalue, mServocalvalue);
		 values.put(KEY_ServoPowerVoltage, mServoPowerVoltage);
		 values.put(KEY_ServoWarnningVoltage, mServoWarnningVoltage);
		 values.put(KEY_MasterWarnningVoltage, mMasterWarnningVoltage);
		 values.put(KEY_ServoType, mServoType);
		 values.put(KEY_MasterType, mMasterType);
		 // No selection or selection arguments are passed to the update.
		 resolver.update(sURI, values, null, null);
		 return null;
	 }

	
	@Override
	public void initial(){
		super.initial();
		if (mSetFlags) {
			// Nine two-byte words plus two single-byte values give the 20 bytes that putParams
			// adds.
			mLength += 20;
		}
		mCmdID = mSetFlags?SET_VOLTAGE:REQUEST_VOLTAGE;
		mACKCode = ACK_VOLTAGE;
	}
	
	@Override
	protected void putParams(ArrayList<Integer> params){
		 // The order here must match the indices VerifyParams reads: each word takes two entries,
		 // so mMasterWarnningVoltage ends at index 17 and the two type values sit at 18 and 19.
		 ShortToBytes(mServocalon, params);
		 ShortToBytes(mServocalvalue, params);
		 ShortToBytes(mServoPowerVoltage, params);
		 ShortToBytes(mServoWarnningVoltage, params);
		 ShortToBytes(mMasterUsed, params);
		 ShortToBytes(mMasterMax, params);
		 ShortToBytes(mMasterMin, params);
		 ShortToBytes(mMasterPowerVoltage, params);
		 ShortToBytes(mMasterWarnningVoltage, params);
		 params.add(mServoType);
		 params.add(mMasterType);
	 }

	 @Override
	 protected void VerifyParams(List<Integer> params) {
		 // If the reply holds fewer than 20 entries, get throws and the exception is swallowed.
		 // Fields read before the missing index take new values and the rest keep their previous
		 // ones; for example, a 10-entry list updates only the first five words.
		 try {
			 	mServocalon = MAKEWORD(params.get(0),params.get(1)); 
			 	mServocalvalue = MAKEWORD(params.get(2),params.get(3));
			 	mServoPowerVoltage = MAKEWORD(params.get(4),params.get(5));
			 	mServoWarnningVoltage = MAKEWORD(params.get(6),params.get(7));
			 	mMasterUsed = MAKEWORD(params.get(8),params.get(9));
			 	mMasterMax = MAKEWORD(params.get(10),params.get(11));
			 	mMasterMin = MAKEWORD(params.get(12),params.get(13));
			 	mMasterPowerVoltage = MAKEWORD(params.get(14),params.get(15));
			 	mMasterWarnningVoltage = MAKEWORD(params.get(16),params.get(17));
			 	mServoType = params.get(18);
			 	mMasterType = params.get(19);
		} catch (Exception e) {
	      
		}
	 }
	 
	public VoltageCommand(boolean flag){
		super(flag);
	}
	
	
	public VoltageCommand(Parcel parcel){
		super(parcel);
	}
	
	public static final Parcelable.Creator<VoltageCommand> CREATOR = new Parcelable.Creator<VoltageCommand>() {
		@Override
		public VoltageCommand createFromParcel(Parcel source) {
			return new VoltageCommand(source);
		}
	
		@Override
		public VoltageCommand[] newArray(int size) {
			return new VoltageCommand[size];
		}
	};
}
