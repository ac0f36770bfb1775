/*
 * Exchanges a mix type plus 32 parameter values. putParams sends them as a 33-byte payload for a
 * set, and VerifyParams reads them back from the reply. Store writes them to the mix table, whose
 * schema CreateTableStmt defines with one column per parameter, param0 to param31.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MixCommand extends Command {
	public static final String sTableName = "mix";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);
	public static final String KEY_MixType = "type";
	public static final String KEY_Params = "param";
	public static final Parcelable.Creator<MixCommand> CREATOR = new Parcelable.Creator<MixCommand>() {
		@Override
		public MixCommand createFromParcel(Parcel source) {
			return new MixCommand(source);
		}

		@Override
		public MixCommand[] newArray(int size) {
			return new MixCommand[size];
		}
	};
	public static void CreateTableStmt(SQLiteDatabase db){
    	// Builds "create table mix(id integer primary key autoincrement,type,param0,...,param31)";
    	// the columns have no declared type, which SQLite accepts.
    	String sql = "create table "+ sTableName + "(id integer primary key autoincrement," + KEY_MixType;
    	for(int i = 0; i< 32; i++){
    		sql  = sql + "," + KEY_Params + i;
    	}
    	sql += ")";
    	db.execSQL(sql);
    	
    	InitTable(db, sTableName);
    }
	public MixCommand() {
	}

	public MixCommand(Parcel source) {
		super(source);
	}
	public MixCommand(MixCommand command) {
		super(command);
		mType = command.mType;
		// The parameter list is shared with the source command rather than copied.
		mParameters = command.mParameters;
	}

	public MixCommand(boolean setParams) {
		super(setParams);
		// Starts a set command with 32 zeros so putParams sends the full 33 bytes. The list field
		// has already been initialised by the time this loop runs.
		for (int i = 0; i< 32; i++) {
			mParameters.add(0);
		}
	}

	@Override
	public Command clone() {
		return new MixCommand(this);
	}

	public int mType;
	public List<Integer> mParameters = new ArrayList<>();

	@Override
	public void initial() {
		super.initial();
		if(mSetFlags)
			mLength += 33;
		mCmdID = mSetFlags ? SET_MOTOR : REQUEST_MOTOR;
		mACKCode = ACK_MOTOR;
	}

	@Override
	protected void putParams(ArrayList<Integer> params) {
		params.add(mType);
		params.addAll(mParameters);
	}

	@Override
	protected void VerifyParams(List<Integer> params) {
		mType = params.get(0);
		// Byte 0 is the type and bytes 1-32 are the parameters, which are copied into a new list.
		// A reply under 33 entries throws out of this method, since there is no catch here.
		mParameters = new ArrayList<Integer>(params.subList(1, 33));
	}

	@Override
	public ContentValues Store(ContentResolver resolver) {
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		values.put(KEY_MixType, mType);
		// Writes param0 up to param(size-1), so a 32-entry list fills exactly the columns the
		// table defines.
		for(int i =  0; i < mParameters.size(); i++){
			values.put(KEY_Params + i, mParameters.get(i));
		}
		
		resolver.update(sURI, values, null, null);
		
		return null;
	}
}
