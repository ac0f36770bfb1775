package assistant.core.util;

/**
 * Byte array helpers.
 */
public class BytesUtil {

	/**
	 * Two lowercase hex digits per byte, no separators: {0x0a, 0xff} gives "0aff"; null gives "".
	 */
	public static String byte2hex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
