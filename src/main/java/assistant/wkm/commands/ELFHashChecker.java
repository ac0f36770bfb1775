/*
 * Computes the ELF hash over lists of byte values and splits the result into four little-endian
 * bytes. One overload builds its input from a device name cut to nine characters, followed by a
 * firmware time string that is trimmed, then cut or zero-padded to exactly six bytes.
 */
package assistant.wkm.commands;

import java.util.ArrayList;

public class ELFHashChecker {

    public static long getCheckSum(ArrayList<Integer> source, ArrayList<Integer> factor) {
        
        ArrayList<Integer> target = new ArrayList<Integer>();
        target.addAll(source);
        target.addAll(factor);
        
        return getCheckSum(target);
    }
    
    /**
     * Each step shifts in the next value, folds bits 28 and above back into the low bits, then
     * clears them, so the hash stays below 2^28. For example, [1, 2] gives 1, then 0x10 + 2 =
     * 0x12. A hash of zero is replaced by 0x55AA55AA.
     */
    public static Long getCheckSum(ArrayList<Integer> src) {
        
        Long hash = 0L;
        Long X = 0L;
        
        for (Integer item : src) {
            
            hash = (hash << 4) + item;
            X = (hash & ~0xFFFFFFFL);
            
            if (X != 0) {
                hash ^= (X >> 24);
            }
         
            hash &= ~X;
        }
        
        if ( (0 == hash) || (0xFFFFFFFF == hash) ) {
            
            hash = 0x55AA55AAL;
        }
            
        return hash;
    }
    
    public static ArrayList<Integer> getChecksumString(ArrayList<Integer> src) {
        
        ArrayList<Integer> result = new ArrayList<Integer>();
        
        Long checksum = getCheckSum(src);
        
        // Lowest byte first, so 0x12 becomes [0x12, 0, 0, 0].
        Long low8 = checksum & 0xFF;
        Long low16 = (checksum >> 8) & 0xFF;
        Long low24 = (checksum >> 16) & 0xFF;
        Long low32 = (checksum >> 24) & 0xFF;
        
        result.add(low8.intValue());
        result.add(low16.intValue());
        result.add(low24.intValue());
        result.add(low32.intValue());
        
        return result;
    }
    
    public static ArrayList<Integer> getChecksumString(String deviceName, String fwPacageTime) {

        if (deviceName.length() > 9) {
            deviceName = deviceName.substring(0, 9);
        }

        ArrayList<Integer> dst = new ArrayList<Integer>();

        Command.StringToBytes(deviceName, dst);

        ArrayList<Integer> fwTime = new ArrayList<Integer>();

        String trimed = fwPacageTime.trim();

        if (trimed.length() > 6) {
            trimed = trimed.substring(0, 6);
        }

        Command.StringToBytes(trimed, fwTime);

        // Padding keeps the time part at six bytes, so a four-character time adds two zero bytes.
        while (fwTime.size() < 6) {
            fwTime.add(0);
        }

        long checkSum = ELFHashChecker.getCheckSum(dst, fwTime);

        ArrayList<Integer> result = new ArrayList<Integer>();

        long low8 = checkSum & 0xFF;
        long low16 = (checkSum >> 8) & 0xFF;
        long low24 = (checkSum >> 16) & 0xFF;
        long low32 = (checkSum >> 24) & 0xFF;

        result.add((int) low8);
        result.add((int) low16);
        result.add((int) low24);
        result.add((int) low32);

        return result;
    }
}
