/*
 * Requests a gimbal's version data and turns a 16-value reply into the static text mInfo. initial
 * always forces the request form and picks CRC_KEY from the device type reported by
 * DeviceTypeController. putParams adds nothing and Store writes nothing, so mInfo is the only
 * output. CreateTableStmt separately rebuilds the GimbalDeviceInfo table.
 */
package assistant.wkm.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import java.util.ArrayList;
import java.util.List;

public class GimbalDeviceInfoCommand extends Command {

	public static final String sTableName = "GimbalDeviceInfo";

	public static final String KEY_GimbalDeviceInfo = "Info";

	public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

	public static final Parcelable.Creator<GimbalDeviceInfoCommand> CREATOR = new Creator<GimbalDeviceInfoCommand>() {
		@Override
		public GimbalDeviceInfoCommand createFromParcel(Parcel source) {
			return new GimbalDeviceInfoCommand(source);
		}

		@Override
		public GimbalDeviceInfoCommand[] newArray(int size) {
			return new GimbalDeviceInfoCommand[size];
		}

	};


	/**
	 * This field is static, so every instance shares it and each new reply overwrites the last
	 * one; it stays empty until a 16-value reply arrives.
	 */
	public static String mInfo = "";

	public static void CreateTableStmt(SQLiteDatabase db) {

		// Any existing table is dropped first, so earlier rows are lost each time this runs; the
		// Info column has no declared type, which SQLite accepts.
		String selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='"
				+ sTableName + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.getCount() > 0)// 判断是否存在
			db.execSQL("DROP TABLE " + sTableName);
		cursor.close();

		StringBuffer sbSql = new StringBuffer();

		sbSql.append("create table " + sTableName);
		sbSql.append("(id integer primary key autoincrement" + "");

		sbSql.append("," + KEY_GimbalDeviceInfo);

		sbSql.append(")");

		db.execSQL(sbSql.toString());

		InitTable(db, sTableName);

	}

	@Override
	public Command clone() {
		return new GimbalDeviceInfoCommand(this);
	};


	public GimbalDeviceInfoCommand() {
		super();
	}

	public GimbalDeviceInfoCommand(GimbalDeviceInfoCommand src) {

		super(src);

	}

	public GimbalDeviceInfoCommand(boolean setFlags) {
		super(setFlags);
	}

	public GimbalDeviceInfoCommand(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void initial() {
		super.initial();
		// Forcing mSetFlags to false means the length step below never runs, and mCmdID is the
		// request ID even for instances built with setFlags true.
		mSetFlags = false;
		if (mSetFlags) {
			mLength += 1;
		}
		mCmdID = GIMBAL_DEVICE_INFO_REQUEST;
		mACKCode = GIMBAL_DEVICE_INFO_ACK;
		mRepeatDelay = 1000;

		// Gimbal and OTHER share one key, while RoninM and RoninMX each get their own; any other
		// device type leaves CRC_KEY as it was.
		if ((DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal)
				|| (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER)) {
			Log.e("GimbalDeviceInfoCommand",
					"GimbalDeviceInfoCommand intial CRC_KEY = 0x0019");
			CRC_KEY = 0x0019;
		} else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM)// ronin
		{
			Log.e("GimbalDeviceInfoCommand",
					"GimbalDeviceInfoCommand intial CRC_KEY = 0x0015");
			CRC_KEY = 0x0015;
		} else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX)// roninmx
		{
			CRC_KEY = 0x0020;
		}
	}

	@Override
	protected void putParams(ArrayList<Integer> vaules) {
	}

	@Override
	protected void VerifyParams(List<Integer> vaules) {
		int nSize = vaules.size();
		// Sizes that are not a multiple of 4, and multiples of 4 other than 16, leave mInfo
		// unchanged.
		if (nSize % 4 != 0)
			return;
		if (nSize == 16) {
			mInfo = String.valueOf(vaules.get(15)) + "."
					+ String.valueOf(vaules.get(14)) + "."
					+ String.valueOf(vaules.get(13)) + "."
					+ String.valueOf(vaules.get(12));
			mInfo += ",";
			mInfo += String.valueOf(vaules.get(11)) + "."
					+ String.valueOf(vaules.get(10)) + "."
					+ String.valueOf(vaules.get(9)) + "."
					+ String.valueOf(vaules.get(8));
			mInfo += ",";
			mInfo += String.valueOf(vaules.get(7)) + "."
					+ String.valueOf(vaules.get(6)) + "."
					+ String.valueOf(vaules.get(5)) + "."
					+ String.valueOf(vaules.get(4));
			mInfo += ",";
			// The last field prints values 3 down to 0 as two-digit uppercase hex; for example,
			// 0x0A, 0x0B, 0x0C and 0x0D at indexes 0–3 give "0D0C0B0A".
			mInfo += String.format("%02X", (vaules.get(3)))
					+ String.format("%02X", (vaules.get(2)))
					+ String.format("%02X", (vaules.get(1)))
					+ String.format("%02X", (vaules.get(0)));
		}
	}

	@Override
	public ContentValues Store(ContentResolver cr) {
		return null;
	}
}
