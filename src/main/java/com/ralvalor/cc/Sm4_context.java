package com.ralvalor.cc;

/**
 * Holds a mode flag, with SM4_ENCRYPT and SM4_DECRYPT as its named values, plus a 32-entry int
 * array sk.
 */
public class Sm4_context {
	public static final int SM4_ENCRYPT = 1;
	public static final int SM4_DECRYPT = 0;
	
	int mode;
	int[] sk = new int[32];
}
