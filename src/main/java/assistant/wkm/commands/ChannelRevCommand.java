/*
 * Sends two parameter bytes, a channel type and a reverse flag. putParams appends them to the
 * frame when Command.toMaster finds mSetFlags set. initial() grows the length by those two bytes
 * and selects the set-reverse command and its acknowledgement code.
 */
package assistant.wkm.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelRevCommand extends Command {

    public int mType;
    public int mReverse;

    public static final String KEY_Type = "channel_type";
    public static final String KEY_REV = "channel_rev";

    public static final Parcelable.Creator<ChannelRevCommand> CREATOR = new Parcelable.Creator<ChannelRevCommand>() {
        @Override
        public ChannelRevCommand createFromParcel(Parcel in) {
            return new ChannelRevCommand(in);
        }

        @Override
        public ChannelRevCommand[] newArray(int size) {
            return new ChannelRevCommand[size];
        }
    };

    public ChannelRevCommand(ChannelRevCommand command) {
        super(command);

        mType = command.mType;
        mReverse = command.mReverse;
    }

    public Command clone() {
        return new ChannelRevCommand(this);
    }

    public ChannelRevCommand(boolean setFlags) {
        super(setFlags);
    }

    public ChannelRevCommand(Parcel source) {
        super(source);
    }

    /**
     * toMaster pads each entry to two hex digits, so only values in 0..255 fill exactly the one
     * byte each that initial() counts.
     */
    protected void putParams(ArrayList<Integer> params) {
        params.add(mType);
        params.add(mReverse);
    }

    public void initial() {
        super.initial();
        if (mSetFlags) {
            mLength += 2;
        }
        mCmdID = SET_CHANNEL_REV;
        mACKCode = ACK_CHANNEL_REV;
    }
}
