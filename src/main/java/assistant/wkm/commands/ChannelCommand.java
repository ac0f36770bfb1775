/*
 * Decodes a device reply holding a control mode, a memory size, a channel count and ten channel
 * records, and writes each channel's value, type and reverse flag into the single row of the
 * "channel" table. Command.Verify hands the payload to VerifyParams, which fills mProperties.
 * Store lets Command.Store write the shared header fields first and only then updates this table,
 * whose row CreateTableStmt and InitTable prepare.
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

public class ChannelCommand extends Command {

    /**
     * Per-channel record; mLength is decoded but Store never writes it.
     */
    public class ChannelProperty {

        public int mValue;
        public int mType;
        public int mReverse;
        public int mLength;
    }

    public int mControlMode;
    public int mMemorySize;
    public int mChannelCount;

    protected List<ChannelProperty> mProperties = new ArrayList<ChannelCommand.ChannelProperty>();

    /**
     * Payload layout: byte 0 is the control mode, bytes 1-4 the memory size and bytes 5-8 the
     * channel count as little-endian 32-bit values, then ten 9-byte records, 99 bytes in all. A
     * short payload makes subList throw, which is swallowed, keeping only the records decoded so
     * far.
     */
    protected void VerifyParams(List<Integer> params) {
        try {
            mControlMode = params.get(0);
            mMemorySize = (int) MAKEWORD(params.subList(1, 1 + 4));
            mChannelCount = (int) MAKEWORD(params.subList(1 + 4, 1 + 4 + 4));

            // 10 channels of 9 bytes each follow the header
            int offset = 1 + 4 + 4;
            for (int i = 0; i < 10; i++) {
                List<Integer> eachChannel = params.subList(offset, offset + 9);
                ChannelProperty channelProperty = new ChannelProperty();
                channelProperty.mLength = (int) MAKEWORD(eachChannel.subList(0, 4));
                channelProperty.mType = MAKEWORD(eachChannel.get(4), eachChannel.get(5));
                // The value is sign-extended, so bytes 0x18, 0xFC give -1000, while the type one
                // line up stays unsigned.
                channelProperty.mValue = parseWord(eachChannel.get(6), eachChannel.get(7));
                channelProperty.mReverse = eachChannel.get(8);
                mProperties.add(channelProperty);
                offset += 9;
            }
        } catch (Exception e) {
        }
    }

    public static final String sTableName = "channel";
    public static final String sChannelValue = "channel_value";
    public static final String sChannelType = "channel_type";
    public static final String sChannelReverse = "channel_reverse";
    public static final Uri sURI = Uri.parse("content://assistant.ui.provider?table=" + sTableName);

    public static final Parcelable.Creator<ChannelCommand> CREATOR = new Parcelable.Creator<ChannelCommand>() {
        @Override
        public ChannelCommand createFromParcel(Parcel in) {
            return new ChannelCommand(in);
        }

        @Override
        public ChannelCommand[] newArray(int size) {
            return new ChannelCommand[size];
        }
    };

    public ChannelCommand(ChannelCommand command) {
        super(command);

        mControlMode = command.mControlMode;
        mMemorySize = command.mMemorySize;
        mChannelCount = command.mChannelCount;
        // The list is new but its elements are not, so both commands share the same
        // ChannelProperty objects.
        mProperties = new ArrayList<ChannelCommand.ChannelProperty>(command.mProperties);
    }

    public Command clone() {
        return new ChannelCommand(this);
    }

    public ChannelCommand() {
        super();
    }

    /**
     * Only the fields Command writes to the parcel come back; the channel fields and the list
     * start out empty.
     */
    public ChannelCommand(Parcel source) {
        super(source);
    }

    /**
     * Columns are typeless and named by suffix, channel_value0 through channel_type9, the same
     * keys Store builds from list indexes.
     */
    public static void CreateTableStmt(SQLiteDatabase db) {
        String createStmt = new String("create table " + sTableName + "(id integer primary key autoincrement");

        for (int i = 0; i < 10; i++) {
            createStmt += ("," + sChannelValue + i);
            createStmt += ("," + sChannelReverse + i);
            createStmt += ("," + sChannelType + i);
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
            values.put(sChannelValue + i, mProperties.get(i).mValue);
            values.put(sChannelType + i, mProperties.get(i).mType);
            values.put(sChannelReverse + i, mProperties.get(i).mReverse);
        }

        // With no selection the update reaches every row, which is the one row InitTable inserts.
        resolver.update(sURI, values, null, null);

        return null;
    }

    public void initial() {
        super.initial();
        if (mSetFlags) {
            // Adds 99, the byte count VerifyParams reads, to the 0x1E base from Command.initial,
            // but only when mSetFlags is set.
            mLength += 99;
        }
        mCmdID = REQUEST_CHANNEL;
        mACKCode = ACK_CHANNEL;
        mRepeatDelay = 20;
    }
}
