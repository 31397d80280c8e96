/*
 * Decrypt returns the same array it receives; getKeyCode has an empty body and changes nothing.
 */
package com.rallevia.hremotelib;

/**
 * Stand-in for the decoder of the code library files: nothing is encrypted, the library ships as
 * plain XML, and Decrypt hands the bytes on unchanged. No key and no decoder are written.
 */
public class DesSecurity {
	public static void getKeyCode() {
	}

	public static byte[] Decrypt(byte[] buff) {
		return buff;
	}
}
