/*
 * Requests one section of exported data. putParams sends a start address and a length as two
 * 32-bit little-endian values. VerifyParams reads back the address, the length, 128 data bytes, a
 * section index and a checksum byte.
 */
package assistant.wkm.commands;

import java.util.ArrayList;
import java.util.List;

public class ExportCommand extends Command {

    public int SEND_start_address;
    public int SEND_length;

    public byte[] mData = new byte[130];
    public int mSectionIndex;
    public int mDataChecksum;

    public long mStartAddress;
    public long mDataLength;
    
    public ExportCommand(ExportCommand command) {
        super(command);
        
        SEND_start_address = command.SEND_start_address;
        SEND_length = command.SEND_length;
    }
    
    public Command clone() {
        return new ExportCommand(this);
    }

    /**
     * The address is section times length in int arithmetic; section 3 of 128-byte sections starts
     * at 384.
     */
    public ExportCommand(int sectionIndex, int length) {
       
        super(true);
        
        SEND_start_address = sectionIndex * length;
        SEND_length = length;
        
    }
    
    protected void putParams(ArrayList<Integer> dst) {
        
        IntegerToBytes(SEND_start_address, dst);
        IntegerToBytes(SEND_length, dst);
    }
    
    protected void VerifyParams(List<Integer> params) {
        
        try {
            
            mStartAddress = MAKEWORD(params.subList(0, 4));
            mDataLength = MAKEWORD(params.subList(4, 8));
            
            for (int i = 0; i < 128; i++) {
                
                mData[i] = (byte) params.get(i + 8).intValue();
            }
            
            mData[128] = (byte) params.get(136).intValue();
            mData[129] = (byte) params.get(137).intValue();
            
            // Both are copied from signed bytes, so values of 0x80 or more come out negative: 0xC8
            // gives -56. A payload shorter than 138 bytes throws and is swallowed, leaving the
            // rest of mData as it was.
            mSectionIndex = mData[128];
            mDataChecksum = mData[129];
            
        } catch (Exception e) {
        }
    }
    
    public void initial() {
        
        super.initial();
        
        // Adds the 8 bytes putParams writes, without checking mSetFlags.
        mLength += 8;
        MaxRetry = 3;
        
        mCmdID = REQUEST_EXPORT;
        mACKCode = ACK_EXPORT;
    }
}
