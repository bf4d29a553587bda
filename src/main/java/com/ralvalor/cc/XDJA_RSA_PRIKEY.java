/*
 * Holds a bit count and five 128-byte arrays p, q, dp, dq and ce. The no-argument constructor
 * allocates them zeroed. The full constructor allocates fresh arrays and copies exactly
 * MAX_PRIME_SIZE bytes from each argument, so a shorter argument throws and a longer one
 * contributes only its first 128 bytes.
 */
package com.ralvalor.cc;

public class XDJA_RSA_PRIKEY {
	public int bits;
	public byte p[];
	public byte q[];
	public byte dp[];
	public byte dq[];
	public byte ce[];
    
    public final static int MAX_PRIME_SIZE = 128;
    public XDJA_RSA_PRIKEY() {
    	this.p = new byte[MAX_PRIME_SIZE];
    	this.q = new byte[MAX_PRIME_SIZE];
    	this.dp = new byte[MAX_PRIME_SIZE];
    	this.dq = new byte[MAX_PRIME_SIZE];
    	this.ce = new byte[MAX_PRIME_SIZE];
    }
    
    public XDJA_RSA_PRIKEY(int bits, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] ce) {
		this.bits = bits;
		this.p = new byte[MAX_PRIME_SIZE];
		this.q = new byte[MAX_PRIME_SIZE];
		this.dp = new byte[MAX_PRIME_SIZE];
		this.dq = new byte[MAX_PRIME_SIZE];
		this.ce = new byte[MAX_PRIME_SIZE];
		
		System.arraycopy(p, 0, this.p, 0, MAX_PRIME_SIZE);
		System.arraycopy(q, 0, this.q, 0, MAX_PRIME_SIZE);
		System.arraycopy(dp, 0, this.dp, 0, MAX_PRIME_SIZE);
		System.arraycopy(dq, 0, this.dq, 0, MAX_PRIME_SIZE);
		System.arraycopy(ce, 0, this.ce, 0, MAX_PRIME_SIZE);
	}
}
