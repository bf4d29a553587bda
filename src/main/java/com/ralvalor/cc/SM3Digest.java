/*
 * Computes an SM3 hash over one byte array. update pads the whole input and splits it into 64-byte
 * blocks. Each block is expanded into 68 words W and 64 words WY and folded into an eight-word
 * chaining state that starts from InitIV. doFinal then writes those eight words big-endian as 32
 * bytes. Each update call restarts from InitIV, so the result covers only the bytes of the most
 * recent update call; every 32-bit value is a Word, and each Word operation returns a new Word.
 */
package com.ralvalor.cc;

import java.math.BigInteger;

public class SM3Digest  {
	/**
	 * Initial chaining value; update and reset point hashState at this array, and hashData builds
	 * a new array for each block, so these entries are not overwritten.
	 */
	static Word InitIV[] = {new Word(0x7380166FL),
							new Word(0x4914B2B9L),
							new Word(0x172442D7L), 
							new Word(0xDA8A0600L), 
							new Word(0xA96F30BCL), 
							new Word(0x163138AAL), 
							new Word(0xE38DEE4DL), 
							new Word(0xB0FB0E4EL)};
	
    private Word hashState[] = null; 
	
	public String getAlgorithmName()
	{
		return "SM3";
	}
	
    public int getDigestSize()
    {
        return 32;
    }

    /**
     * Round constant: one value for rounds 0–15 and another for 16–63; any other j gives zero,
     * which the 64-round loop never asks for.
     */
    Word T(int j) {
        if (j >= 0 && j <= 15)
            return new Word(0x79CC4519);
        else if (j >= 16 && j <= 63)
            return new Word(0x7A879D8A);
        else
            return new Word(0x00000000);
    }
    
    Word FG(Word x, Word y, Word z) {
        return x.xor(y).xor(z);
    }

    Word F1(Word x, Word y, Word z) {
        return x.and(y).or(x.and(z)).or(y.and(z));
    }

    Word G1(Word x, Word y, Word z) {
        return x.and(y).or(x.not().and(z));
    }

    /**
     * Rounds 0–15 use plain XOR (FG); later rounds use the majority function F1, which sets a bit
     * when at least two inputs have it.
     */
    Word FF(int j, Word x, Word y, Word z) {
        if (j >= 0 && j <= 15)
            return FG(x, y, z);
        else if (j >= 16 && j <= 63)
            return F1(x, y, z);
        else
            return new Word(0x00000000);
    }

    /**
     * Later rounds use G1, which takes each bit from y where x is 1 and from z where x is 0.
     */
    Word GG(int j, Word x, Word y, Word z) {
        if (j >= 0 && j <= 15)
            return FG(x, y, z);
        else if (j >= 16 && j <= 63)
            return G1(x, y, z);
        else
            return new Word(00000000);
    }

    /**
     * P0 mixes TT2 into the new E in compression; P1 is used only in message expansion.
     */
    Word P0(Word x) {
        return x.xor(x.cycleLeftShift(9)).xor(x.cycleLeftShift(17));
    }

    Word P1(Word x) {
        return x.xor(x.cycleLeftShift(15)).xor(x.cycleLeftShift(23));
    }

    public void update(byte[] in) {
    	Word W[];
    	Word WY[];
    	byte[] fillData = fillData(in);
    	hashState = InitIV;
    	
    	// fillData always returns a multiple of 64 bytes, so the division is exact; e.g. a 3-byte
    	// input pads to 64 bytes, one block.
    	for (int i = 0 ;i < fillData.length / 64; i++) {
    		W = computExtMsg(fillData, i * 64);
    		WY = computExtMsg(W);
    		
    		hashState = hashData(hashState, W, WY);
    	}
    }
    
    public byte[] doFinal() {
    	byte[] ret = null;
    	
    	if (hashState != null) {
    		ret = new byte[hashState.length * 4];
    		for (int i = 0; i < hashState.length; i++) {
    			byte [] src = hashState[i].getBytes();
    			System.arraycopy(src, 0, ret, i * 4, 4);
    		}
    	}

    	return ret;
    }
    
    protected byte[] fillData(byte[] in) {
    	if (in == null || in.length == 0)
    		throw new RuntimeException("update size must bigger than zero");

		// Worked example: for 3 bytes, mod_len is 24 and k = 447 - 24 = 423, so fill_len = 3 +
		// 424/8 + 8 = 64. For 56 bytes, mod_len is 448 and k = 959 - 448 = 511, so fill_len = 56 +
		// 64 + 8 = 128. The 0x80 byte carries the single 1 bit plus seven of the k zero bits.
		int mod_len = in.length * 8 %  512;
		int k = 0;
		if (mod_len <= (512 - 65) && mod_len >=0)
            k = (512 - 65) - mod_len;
		else if (mod_len > (512-65))
			k = (512 - 65 + 512) - mod_len;
			
    	// create a temporary buffer and do the padding.
		int fill_len = (in.length + (k+1 )/8 + 8);
        byte[] xBuf = new byte[fill_len];
        
        for (int i=0; i< in.length; i++)
        	xBuf[i] = in[i];
        
        xBuf[in.length] = (byte)0x80;
        
        for (int i = in.length + 1; i < fill_len - 8; i++)
        	xBuf[i] = 0;

        byte[] bytesLen = new byte[8];
        // toByteArray gives the minimal big-endian form of the bit length, which is right-aligned
        // into eight zeroed bytes; e.g. 24 bits ends the buffer with 00 00 00 00 00 00 00 18.
        byte[] tmp = BigInteger.valueOf(in.length * 8).toByteArray();
        for (int i=0; i< bytesLen.length; i++)
        	bytesLen[i] = 0;
        
        System.arraycopy(tmp, 0, bytesLen, (bytesLen.length - tmp.length), tmp.length);
        
        for (int i = fill_len - 8; i < fill_len; i++)
        	xBuf[i] = bytesLen[i + 8 - fill_len];
        
        return xBuf;		
    }
    
    /**
     * Reads one 64-byte block at position as 16 big-endian words, then extends them to 68 words
     * with the SM3 recurrence built from P1 and rotations by 15 and 7.
     */
    protected Word[] computExtMsg(byte[] filledData, int position) {
    	byte[] msg = new byte[64];
    	System.arraycopy(filledData, position, msg, 0, 64);
    	
    	Word[] W = new Word[68];
    	Word[] Wtemp = Word.split(msg);
    	
    	for (int j = 0; j < Wtemp.length; j++)
    		W[j] = Wtemp[j];
    	
    	for (int j = 16; j < W.length; j++)
    		W[j] = P1(W[j-16].xor(W[j-9]).xor(W[j-3].cycleLeftShift(15)))
    		    .xor(W[j-13].cycleLeftShift(7)).xor(W[j-6]);
    	
    	return W;
    }

    /**
     * WY[j] is W[j] xor W[j+4] for j from 0 to 63, which is why W needs 68 entries.
     */
    protected Word[] computExtMsg(Word[] W) {
    	Word[] WY = new Word[64];

    	for (int j = 0; j < WY.length; j++)
    		WY[j] = W[j].xor(W[j+4]);
    	
    	return WY;
    }

    /**
     * Compression: runs 64 rounds on clones of V, then XORs each register with V to give the next
     * chaining value; V itself is left untouched.
     */
    protected Word[] hashData(Word[] V, Word[] W, Word[] WY) {
    	Word SS1, SS2, TT1, TT2;
    	SS1 = SS2 = TT1 = TT2 = new Word(0x0000);
    	
    	Word A = V[0].clone();
    	Word B = V[1].clone();
    	Word C = V[2].clone();
    	Word D = V[3].clone();
    	
    	Word E = V[4].clone();
    	Word F = V[5].clone();
    	Word G = V[6].clone();
    	Word H = V[7].clone();

    	for (int j = 0; j <= 63; j++) {
    		// cycleLeftShift reduces counts above 32 by 32, so rotating T(j) by j up to 63 stays
    		// in range, and j = 32 returns the same Word.
    		SS1 = A.cycleLeftShift(12).plus(E).plus(T(j).cycleLeftShift(j)).cycleLeftShift(7);
    		SS2 = SS1.xor(A.cycleLeftShift(12));
    		TT1 = FF(j, A, B, C).plus(D).plus(SS2).plus(WY[j]);
    		TT2 = GG(j, E, F, G).plus(H).plus(SS1).plus(W[j]);
    		
    		// Each register is read before it is overwritten, e.g. D takes C before C is replaced
    		// by B rotated by 9; reordering these lines would mix old and new values.
    		D = C;
    		C = B.cycleLeftShift(9);
    		B = A;
    		A = TT1;
    		H = G;
    		G = F.cycleLeftShift(19);
    		F = E;
    		E = P0(TT2);
    		
    	}
    	
		Word Va = A.xor(V[0]);
		Word Vb = B.xor(V[1]);
		Word Vc = C.xor(V[2]);
		Word Vd = D.xor(V[3]);
		Word Ve = E.xor(V[4]);
		Word Vf = F.xor(V[5]);
		Word Vg = G.xor(V[6]);
		Word Vh = H.xor(V[7]);

    	Word[] V1 = {Va, Vb, Vc, Vd, Ve, Vf, Vg, Vh};
    	return V1;
    	
    }
    
    /**
     * Writes the 32-byte digest at outOff and returns 32, then resets to InitIV, so a second call
     * writes the IV bytes; before any update it writes nothing and returns 0.
     */
    public int doFinal(
            byte[]  out,
            int     outOff)
    {
    	int ret = 0;
    	if (hashState != null) {
    		for (int i = 0; i < hashState.length; i++) {
    			byte [] src = hashState[i].getBytes();
    			System.arraycopy(src, 0, out, i * 4 + outOff, 4);
    		}
    		
    		reset();
    		ret = hashState.length * 4;
    	} else 
    		reset();
    	
        return ret;
    }
    
    public void reset()
    {
    	hashState = InitIV;
    }
    
    /**
     * Hashes only this one byte and replaces any state left by an earlier update.
     */
    public void update(
            byte in)
        {
    		byte[] tmp = new byte[1];
    		tmp[0] = in;
    		update(tmp);
        }

        /**
         * Copies len bytes from inOff before hashing; a len of 0 makes fillData throw.
         */
        public void update(
            byte[]  in,
            int     inOff,
            int     len)
        {
    		byte[] tmp = new byte[len];
    		System.arraycopy(in, inOff, tmp, 0, len);
    		update(tmp);
        }
}
