package assistant.wkm.commands;

/**
 * CRC-16 over a frame given as Integer byte values (0..255). The register starts at the command's
 * CRC_KEY, so a frame checked with another key fails. Reflected polynomial 0x8408, no final xor.
 */
public class CRC16Checker {

	private static final int[] TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
			TABLE[i] = crc;
		}
	}

	/**
	 * Checksum of data[offset..] seeded with key; the result is 16 bits.
	 */
	public static int getCheckSum(Object[] data, int offset, int key) {
		int crc = key & 0xFFFF;
		for (int i = offset; i < data.length; i++) {
			int b = ((Integer) data[i]) & 0xFF;
			crc = (crc >>> 8) ^ TABLE[(crc ^ b) & 0xFF];
		}
		return crc & 0xFFFF;
	}

	/**
	 * True when crc holds the two checksum bytes of data, low byte first.
	 */
	public static boolean Verify(Object[] data, Object[] crc, int key) {
		if (crc == null || crc.length != 2) {
			return false;
		}
		int expected = (((Integer) crc[0]) & 0xFF) | ((((Integer) crc[1]) & 0xFF) << 8);
		return getCheckSum(data, 0, key) == expected;
	}
}
