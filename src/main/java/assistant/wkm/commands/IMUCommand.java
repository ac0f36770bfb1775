/*
 * Sends a request-only command and keeps two 4-byte values from the reply. VerifyParams reads them
 * as version and loader version at fixed offsets, and Store writes them into the imu table through
 * the content provider. initial uses REQUEST_IMU whatever the set flag, and adds nothing to
 * mLength.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IMUCommand extends Command {
	public static final String sTableName = "imu";
	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);
	public static final String KEY_BuildDate = "buildDate";
	public static final String KEY_BuildTime = "buildTime";
	public static final String KEY_Version = "version";
	public static final String KEY_LoaderVersion = "LoaderVersion";
	
	public static final String KEY_BoardNum = "BoardNum";
	public static final String KEY_FreqDivTail = "FreqDivTail";
	public static final String KEY_FreqDivAtti = "FreqDivAtti";
	public static final String KEY_FreqAD = "FreqAD";
	public static final String KEY_PointPress = "PointPress";
	public static final String KEY_PointNum = "PointNum";
	public static final String KEY_FlagInfo = "FlagInfo";
	public static final String KEY_FlagBoard = "FlagBoard";
	
	public static final Parcelable.Creator<IMUCommand> CREATOR = new Parcelable.Creator<IMUCommand>() {
		@Override
		public IMUCommand createFromParcel(Parcel source) {
			return new IMUCommand(source);
		}

		@Override
		public IMUCommand[] newArray(int size) {
			return new IMUCommand[size];
		}
	};
	
	protected int mBoardNum;
	protected int mFreqDivTail;
	protected int mFreqDivAtti;
	protected int mFreqAD;
	protected int mPointPress;
	protected int mPointNum;
	protected int mFlagInfo;
	protected int mFlagBoard;
	
	protected int[] mBuildDate = new int[12];
	protected int[] mBuildTime = new int[10];
	

	protected int mVersion;
	protected int mLoaderVersion;
	
	public IMUCommand(){
	}
	
	public IMUCommand(Parcel source) {
		super(source);
	}
	/**
	 * Copies the base state plus version and loader version, the only fields that VerifyParams and
	 * Store use.
	 */
	public IMUCommand(IMUCommand command) {
		super(command);
		mVersion = command.mVersion;
		mLoaderVersion = command.mLoaderVersion;
	}
	public IMUCommand(boolean setParams) {
		super(setParams);
	}

	@Override
	public Command clone() {
		return new IMUCommand(this);
	}

	@Override
	public void initial() {
		super.initial();
		mCmdID = REQUEST_IMU;
		mACKCode = ACK_IMU;
	}
	@Override
	protected void VerifyParams(List<Integer> params) {
		try {
			// Version comes from bytes 0-3 and loader version from bytes 44-47; the bytes in
			// between are not read. A reply under 48 bytes throws, the trace is printed, and a
			// version already read is kept.
			mVersion = (int) MAKEWORD(params.subList(0, 4));
			mLoaderVersion = (int) MAKEWORD(params.subList(44, 48));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * ASCII表转字符串
	 */
    public static String asciiToString(String value)
    {
        // Turns a comma-separated list of decimal character codes into text, one char per code, so
        // "72,105" gives "Hi". An empty or non-numeric item makes parseInt throw
        // NumberFormatException, and codes above 65535 are truncated by the char cast.
        StringBuffer sbu = new StringBuffer();
        String[] chars = value.split(","); //以逗号分割为一个字符串数组

        for (int i = 0; i < chars.length; i++)
        {
            sbu.append((char) Integer.parseInt(chars[i]));
        }
        return sbu.toString();
    }
    
	
	@Override
	public ContentValues Store(ContentResolver resolver){
		ContentValues values = super.Store(resolver);
		if (values == null)
			return null;
		values.put(KEY_Version, mVersion);
		values.put(KEY_LoaderVersion, mLoaderVersion);
		
		// Both paths return null, so callers get the update only as a side effect on the provider.
		resolver.update(sURI, values, null, null);
		return null;
	}
}
