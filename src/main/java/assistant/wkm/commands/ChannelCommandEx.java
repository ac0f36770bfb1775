/*
 * Reads a reply holding a control mode and ten 3-byte channel records, and writes each channel's
 * signed value and reverse flag into the single row of the "channelex" table. Command.Verify
 * passes the payload to VerifyParams. Store adds its columns after Command.Store has updated the
 * shared header table. CreateTableStmt and InitTable prepare the row that Store's unfiltered
 * update changes.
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

public class ChannelCommandEx extends Command {

    public class ChannelProperty {

        public int mValue;
        public int mReverse;
    }

    public int mControlMode;


    protected List<ChannelProperty> mProperties = new ArrayList<ChannelProperty>();

    /**
     * Byte 0 is the control mode. Each channel then has a sign-extended 16-bit little-endian value
     * and one reverse byte, so 1 + 10 × 3 = 31 bytes, the amount initial() adds. A payload that is
     * too short throws inside subList, which is swallowed, keeping the channels already added.
     */
    protected void VerifyParams(List<Integer> params) {
        try {
            mControlMode = params.get(0);

            // 10 channels of 3 bytes each follow the control mode
            int offset = 1;
            for (int i = 0; i < 10; i++) {
                List<Integer> eachChannel = params.subList(offset, offset + 3);
                ChannelProperty channelProperty = new ChannelProperty();
                channelProperty.mValue = parseWord(eachChannel.get(0), eachChannel.get(1));
                channelProperty.mReverse = eachChannel.get(2);
                mProperties.add(channelProperty);
                offset += 3;
            }
        } catch (Exception e) {
        }
    }

    public static final String sTableName = "channelex";
    public static final String KEY_VALUE = "channel_value";
    public static final String KEY_REV = "channel_reverse";
    public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

    public static final Parcelable.Creator<ChannelCommandEx> CREATOR = new Parcelable.Creator<ChannelCommandEx>() {
        @Override
        public ChannelCommandEx createFromParcel(Parcel in) {
            return new ChannelCommandEx(in);
        }

        @Override
        public ChannelCommandEx[] newArray(int size) {
            return new ChannelCommandEx[size];
        }
    };

    public ChannelCommandEx(ChannelCommandEx command) {
        super(command);

        mControlMode = command.mControlMode;
        // Shallow copy: the list is new but its ChannelProperty elements are shared with the
        // source.
        mProperties = new ArrayList<ChannelProperty>(command.mProperties);
    }

    public Command clone() {
        return new ChannelCommandEx(this);
    }

    public ChannelCommandEx() {
        super();
    }

    public ChannelCommandEx(Parcel source) {
        // Only Command's parcelled fields are restored; mControlMode and the channel list stay at
        // their defaults.
        super(source);
    }

    public static void CreateTableStmt(SQLiteDatabase db) {
        String createStmt = new String("create table " + sTableName + "(id integer primary key autoincrement");

        // Builds the columns channel_value0 and channel_reverse0 up to index 9, the names Store
        // derives from list positions.
        for (int i = 0; i < 10; i++) {
            createStmt += ("," + KEY_VALUE + i);
            createStmt += ("," + KEY_REV + i);
        }

        createStmt = createStmt + ")";
        db.execSQL(createStmt);
        InitTable(db, sTableName);
    }

    @Override
    public ContentValues Store(ContentResolver resolver) {
        ContentValues values = super.Store(resolver);
        if (values == null) {
            return null;
        }

        for (int i = 0; i < mProperties.size(); i++) {
            values.put(KEY_VALUE + i, mProperties.get(i).mValue);
            values.put(KEY_REV + i, mProperties.get(i).mReverse);
        }

        // With no selection the update applies to every row, which is the single row InitTable
        // inserts; the method returns null either way.
        resolver.update(sURI, values, null, null);

        return null;
    }

    public void initial() {
        super.initial();
        if (mSetFlags) {
            mLength += 31;
        }
        mCmdID = REQUEST_CHANNEL_NEWLY;
        mACKCode = ACK_CHANNEL_NEWLY;
        mRepeatDelay = 20;
    }
}
