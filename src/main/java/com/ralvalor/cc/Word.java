package com.ralvalor.cc;

import java.math.BigInteger;

/**
 * Represents an unsigned 32-bit value both as four big-endian bytes and as a long masked to 32
 * bits. Its arithmetic and bitwise operations each return a new Word, which is how the SM3 code
 * uses it.
 */
public class Word {
	byte bytesValue[] = new byte[4];
	Long  longValue = null;
	
	public Word(long l) {
		for (int i = 0; i < 4; i++) {
			// E.g. 0x7380166F gives the bytes 73 80 16 6F; bits above 32 are dropped.
			this.bytesValue[i] = (byte)(l >>> (24- 8*i));
		}
		
		this.longValue = l & 0xFFFFFFFFL;
	}
	
	private Word(byte[] bytes, int index) {
		bytesValue[0] = bytes[index];
		bytesValue[1] = bytes[index+1];
		bytesValue[2] = bytes[index+2];
		bytesValue[3] = bytes[index+3];
		
		this.longValue = getLong();
	}
	
    public Word(byte[] bytes) {
    	this(bytes, 0);
    }
	
	/**
	 * Every constructor sets longValue, so the cached value is returned; the bytes are assembled
	 * only when it is null.
	 */
	public long getLong() {
		long value;
		
		if (null == longValue) {
			long out = bytesValue[0] & 0xff;
			long out1 = bytesValue[1] & 0xff;
			long out2 = bytesValue[2] & 0xff;
			long out3 = bytesValue[3] & 0xff;
			value = (out << 24) | (out1 << 16) | (out2 << 8) | out3;
			value &= 0xFFFFFFFFL;
			
		}else 
			value = this.longValue;
		
		return value;
	}
	
	/**
	 * Returns the internal array itself, so writing through it changes this Word's bytes but not
	 * the cached long.
	 */
	public byte[] getBytes() {
		return bytesValue;
	}
	
	public Word xor(Word b) {
		long t = this.getLong() ^ b.getLong();
		return new Word(t);
	}
	
	public Word and(Word b) {
		long t = this.getLong() & b.getLong();
		return new Word(t);
	}

	/**
	 * The constructor's mask reduces the sum mod 2^32, e.g. 0xFFFFFFFF plus 1 gives 0.
	 */
	public Word plus(Word b) {
		long t = this.getLong() + b.getLong();
		return new Word(t);
	}
	
	public Word or(Word b) {
		long t = this.getLong() | b.getLong();
		return new Word(t);
	}

	public Word not() {
		long t = this.getLong() ^ 0xFFFFFFFFL;
		return new Word(t);
	}

	/**
	 * Counts 33 to 63 become 1 to 31; with k = 0, the right shift by 32 gives 0 for any 32-bit
	 * value, so the Word comes back unchanged.
	 */
	public Word cycleLeftShift(int k) {
		if (k == 32)
			return this;
		
		if (k > 32)
			k = k - 32;

		long t1 = this.getLong() << k & 0xFFFFFFFFL;
		long t2 = this.getLong() >> (32 - k);
		
		long t = t1 | t2;
		return new Word(t);
	}
	
	/**
	 * Bytes beyond the last multiple of four are ignored.
	 */
	public static Word[] split(byte[] bytes) {
		Word[] words = new Word[bytes.length/4];
		
		for (int i = 0; i < words.length; i++){
			words[i] = new Word(bytes, i*4);
		}
		
		return words;
	}

	@Override
	public String toString() {
		return BigInteger.valueOf(this.getLong()).toString(16);
		
	}
	
	
	@Override
	public Word clone() {
		return new Word(this.getLong());
	}
}
