/*
 * Merges two strings by alternating their characters, starting with the first string.
 */
package app.support;

public abstract class StringInterleaver {
	public static String interleave(String string1, String string2) {
		int length1 = string1.length() - string2.length();
		// string1 must be the same length as string2 or one longer. For example, "ace" and "bd"
		// give "abcde".
		if (length1 < 0 || length1 > 1) {
			throw new IllegalArgumentException("Invalid input received");
		}
		StringBuilder sb = new StringBuilder(string1.length() + string2.length());
		for (int i = 0; i < string1.length(); i++) {
			sb.append(string1.charAt(i));
			// Skips the last step when string1 is one character longer.
			if (string2.length() > i) {
				sb.append(string2.charAt(i));
			}
		}
		return sb.toString();
	}
}
