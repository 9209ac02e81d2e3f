/*
 * Static wrappers that turn bytes into a Smack Base64 string and back.
 */
package unnamed;

import org.jivesoftware.smack.util.Base64;

public class Base64Util {

	public static String encode(byte[] bytes) {
		return Base64.encodeBytes(bytes);
	}

	public static byte[] decode(String encodedStr) {
		return Base64.decode(encodedStr);
	}
}
