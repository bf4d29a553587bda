/*
 * Holds an SM2 private scalar d as a fixed 32-byte array.
 */
package com.ralvalor.cc;

/**
 * SM2的私钥对象
 */
public class XDJA_SM2_PRIKEY {
	public static final int KEY_LEN_SM2 = 32;
	public byte d[] = new byte[KEY_LEN_SM2];
	
	public XDJA_SM2_PRIKEY(){
		
	}
	public XDJA_SM2_PRIKEY(byte[] d){
		// Copies exactly 32 bytes; a shorter d throws.
		System.arraycopy(d, 0, this.d, 0, KEY_LEN_SM2);
	}
}
