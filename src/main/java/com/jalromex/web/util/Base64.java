/*
 * Decodes standard Base64 text, over the A–Z, a–z, 0–9, + and / alphabet, into bytes. The static
 * block builds the 64-character alphabet and a 128-entry reverse table in which every other ASCII
 * code maps to -1. decode then reads four characters at a time through that table.
 */
package com.jalromex.web.util;

public final class Base64 {

	private static final String lineSeparator = System
			.getProperty("line.separator");
	private static final byte[] decodeTable;
	private static final char[] alphabet;

	static {

		alphabet = new char[64];
		int i = 'A';
		int k = 0;
		while (i <= 'Z') {
			alphabet[k] = (char) i;
			i++;
			k++;
		}
		for (i = 'a'; i <= 'z'; i++) {
			alphabet[k] = (char) i;
			k++;
		}
		for (i = '0'; i <= '9'; i++) {
			alphabet[k] = (char) i;
			k++;
		}
		alphabet[k] = '+';
		alphabet[k + 1] = '/';
		// Entries left at -1 mark characters outside the alphabet, which decode rejects.
		decodeTable = new byte[128];
		for (i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}
		for (i = 0; i < 64; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}

	}

	public static char[] emptyChars() {
		return new char[0];
	}

	/**
	 * Trailing = padding is dropped before sizing the output: 8 characters ending in one = leave
	 * 7, giving 7*3/4 = 5 bytes.
	 */
	public static byte[] decode(String in) {

		char[] cArray = in.toCharArray();
		int inLen = cArray.length;

		if (inLen % 4 != 0 && inLen != 0) {
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}
		while (inLen > 0 && cArray[inLen - 1] == '=') {
			inLen--;
		}

		byte[] out = new byte[inLen * 3 / 4];

		int ip = 0;
		int op = 0;

		while (ip < inLen) {

			char ch0;
			char ch1;
			char ch2;
			char ch3;

			ch0 = cArray[ip++];
			ch1 = cArray[ip++];

			// A last group of 2 or 3 characters is filled with A, which maps to 0, so the missing
			// positions add no bits.
			if (ip < inLen) {
				ch2 = cArray[ip++];
			} else {
				ch2 = 'A';
			}
			if (ip < inLen) {
				ch3 = cArray[ip++];
			} else {
				ch3 = 'A';
			}

			// Checked before indexing so a character above 127 cannot run past the 128-entry
			// table.
			if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127) {
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");

			}

			byte b0 = decodeTable[ch0];
			byte b1 = decodeTable[ch1];
			byte b2 = decodeTable[ch2];
			byte b3 = decodeTable[ch3];

			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {

				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");

			}

			// Each group of four 6-bit values is regrouped into three bytes: 6+2 bits, then 4+4
			// bits, then 2+6 bits.
			int o0 = b0 << 2 | b1 >>> 4;
			int o1 = (b1 & 15) << 4 | b2 >>> 2;
			int o2 = (b2 & 3) << 6 | b3;

			out[op++] = (byte) o0;
			// The bounds checks skip the bytes that would come only from padding.
			if (op < out.length) {
				out[op++] = (byte) o1;
				if (op < out.length) {
					out[op++] = (byte) o2;
				}
			}

		}

		return out;
	}
}
