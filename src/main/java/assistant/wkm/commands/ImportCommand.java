/*
 * Builds one section of an import transfer. The constructor derives the start address from the
 * section index and size, putParams sends address, length and the raw data, and VerifyParams reads
 * an address and length back from the reply.
 */
package assistant.wkm.commands;

import java.util.ArrayList;
import java.util.List;

public class ImportCommand extends Command{
	public ImportCommand(ArrayList<Integer> data, int index, int count){
		super(true);
		// Sections are laid end to end, so index 3 with count 128 starts at address 384.
		mStartAddress  = index*count;
		mDataLength = count;
		mData = data;
		mSectionIndex = index;
	}
	public ImportCommand(ImportCommand command){
		super(command);
		mStartAddress = command.mStartAddress;
		mDataLength  = command.mDataLength;
		// The data list is shared with the source command, not copied.
		mData  = command.mData;
		mSectionIndex = command.mSectionIndex;
		mDataChecksum = command.mDataChecksum;
	}
	public int mStartAddress;
	public int mDataLength;
	public ArrayList<Integer> mData;
	public int mSectionIndex;
	public int mDataChecksum;

	@Override
	protected void putParams(ArrayList<Integer> params){
		IntegerToBytes(mStartAddress, params);
		IntegerToBytes(mDataLength, params);
		params.addAll(mData);
	}

	@Override
	protected void VerifyParams(List<Integer> params) {
		try {
			mStartAddress = (int) MAKEWORD(params.subList(0, 4));
			mDataLength = (int) MAKEWORD(params.subList(4, 8));
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void initial() {
		super.initial();
		// mLength grows by a fixed 138 whatever the size of mData.
		mLength +=138;
		MaxRetry = 3;
		mCmdID = REQUEST_IMPORT;
		mACKCode = ACK_IMPORT;
	}

	@Override
	public Command clone() {
		return new ImportCommand(this);
	}
}
