/*
 * Converts a hex string to text.
 */
package assistant.core.util;

import java.io.ByteArrayOutputStream;

/**
 * hex 工具类.
 *
 */
public class HexUtil {

	private static String hexString = "0123456789ABCDEF"; 


	/**
	 * Each pair of digits in either case becomes one byte, e.g. "4142" gives "AB". An odd-length
	 * string throws StringIndexOutOfBoundsException.
	 */
	public static String decode(String hex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				hex.length() / 2);
		// 将每2位16进制整数组装成一个字节
		for (int i = 0; i < hex.length(); i += 2)
			baos.write((hexString.indexOf(hex.toUpperCase().charAt(i)) << 4 | hexString
					.indexOf(hex.toUpperCase().charAt(i + 1))));
		// Bytes are read with the platform default charset and surrounding whitespace is trimmed.
		return new String(baos.toByteArray()).trim();

	}



}
