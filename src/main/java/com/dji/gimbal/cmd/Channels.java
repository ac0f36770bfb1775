/*
 * A command that requests the current channel values, parses up to ten channel readings from the
 * reply, and saves them in a content provider table. CreateTableStmt creates that table with one
 * column per channel. VerifyParams fills mProperties from the raw reply, and Store writes each
 * parsed value into its matching column.
 */
package com.dji.gimbal.cmd;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import assistant.wkm.commands.Command;

import java.util.ArrayList;
import java.util.List;

public class Channels extends Command {

    public static final String sTableName = "channels";
    public static final Parcelable.Creator<Channels> CREATOR = new Parcelable.Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel source) {
            return new Channels(source);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };
    public static final Uri sURI = Uri
            .parse("content://" + "assistant.ui.provider?table=" + sTableName);
    public static final String CHANNEL_VALUE = "channel";
    /**
     * VerifyParams appends to it and nothing clears it, so each parse adds more entries.
     */
    protected List<ChannelProperty> mProperties = new ArrayList<>();

    public Channels() {
    }

    public Channels(Channels other) {
        super(other);
        // The list is new, but the ChannelProperty objects are shared with other.
        mProperties = new ArrayList<>(other.mProperties);
    }

    public Channels(Parcel in) {
        super(in);
    }

    @Override
    public Command clone() {
        return new Channels(this);
    }

    public static void CreateTableStmt(SQLiteDatabase db) {
        // Builds "create table channels(id integer primary key
        // autoincrement,channel0,…,channel9)", which gives ten untyped columns.
        String stmt = "create table " + sTableName + "(id integer primary key autoincrement";
        for (int idx = 0; idx < 10; idx++) {
            stmt += "," + CHANNEL_VALUE + idx;
        }

        stmt += ")";
        db.execSQL(stmt);
        InitTable(db, sTableName);
    }

    @Override
    public ContentValues Store(ContentResolver res) {
        ContentValues initialValues = super.Store(res);
        if (initialValues == null) {
            return null;
        }

        // Property idx goes to column "channel" + idx, matching the columns created in
        // CreateTableStmt.
        for (int idx = 0; idx < mProperties.size(); idx++) {
            String name = CHANNEL_VALUE + idx;
            int value = mProperties.get(idx).mValue;
            initialValues.put(name, value);
        }
        // The update passes no selection, and the method returns null even after a successful
        // update.
        res.update(sURI, initialValues, null, null);

        return null;
    }

    @Override
    public void initial() {
        super.initial();

        if (mSetFlags) {
            mLength += 31;
        }

        mCmdID = REQUEST_CHANNEL_NEWLY;
        // The reply id is the request id plus one.
        mACKCode = mCmdID + 1;

        mRepeatDelay = 20;
    }

    @Override
    protected void VerifyParams(List<Integer> rawData) {
        // Each channel takes three elements after element 0: two for the value, combined by
        // parseWord, and one for the reverse flag. Channel 0 reads elements 1–3 and channel 9
        // reads 28–30, so a full reply needs 31 elements.
        int pos = 1;
        int idx = 0;
        while (idx < 10) {
            try {
                int lastPos = pos + 3;
                List<Integer> channelBytes = rawData.subList(pos, lastPos);
                ChannelProperty prop = new ChannelProperty();
                prop.mValue = parseWord(channelBytes.get(0), channelBytes.get(1));
                prop.mReverse = channelBytes.get(2);
                mProperties.add(prop);
                idx++;
                pos = lastPos;
            } catch (Exception e) {
                // A short reply makes subList throw, which ends parsing and keeps the channels
                // already read.
                break;
            }
        }
    }

    public class ChannelProperty {
        public int mValue;
        public int mReverse;
    }
}
