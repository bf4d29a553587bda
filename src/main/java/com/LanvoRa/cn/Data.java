/*
 * Builds fixed sample buffers: byte arrays of 16384 entries that use only 127, -128 and 0, and
 * short arrays that use the 16-bit extremes, zero and the half-range values ±16383. Every method
 * allocates and returns a fresh array and only reads the static constants, which no code here
 * writes, so calls share no mutable state and may come in any order. Most patterns repeat with a
 * period of 4, 8, 16 or 32 entries. PCM_SDATA_2 is the only method that takes input, turning an
 * 8-digit string into one 32-sample frame.
 */
package com.LanvoRa.cn;

/**
 * PCM数据的生产类
 *
 */
public class Data {
	
	private static final String CHARSET = "ASCII";

    private static final int HEADER_SIZE = 44;

    private static final String RIFF_HEADER = "RIFF";
    private static final String WAVE_HEADER = "WAVE";
    private static final String FMT_HEADER = "fmt ";
    private static final String DATA_HEADER = "data";
	private static byte MAX = 127;
	private static byte MIN = -128;
	private static byte ZERO = 0;
	private static byte VALUE2 = 85;
	private static byte VALUE3 = 0;
	
	/**
	 * RRmax and RRmin are about half of full scale (16383 against 32767); LLmin is -32767,
	 * mirroring LLmax, whereas SMIN is the true short minimum -32768.
	 */
	private static short RRmax = 16383;
	private static short RRmin = -16383;
	private static short LLmax = 32767;
	private static short LLmin = -32767;
	private static short SMAX = 32767;
	private static short SMIN = -32768;
	private static short SZERO = 0;

	/**
	 * The first 64 bytes start at zero, and later bytes repeat every 8 as
	 * 127,127,-128,-128,0,0,127,127; positions 4 and 5 of each group are never assigned and keep
	 * Java's default 0.
	 */
	public static byte[] PCM_Data(){
		byte[] pcmData = new byte[1024*16];
		for(int i=0;i<1024*16;i++){
			if(i<64){
				pcmData[i] = 0;
			}else if(i%8 == 0){
				pcmData[i] = MAX;
			}else if(i%8 == 1){
				pcmData[i] = MAX;
			}else if(i%8 == 2){
				pcmData[i] = MIN;
			}else if(i%8 ==3){
				pcmData[i] = MIN;
			}else if(i%8 == 6 ){
				pcmData[i] = MAX;
			}else if(i%8 ==7){
				pcmData[i] = MAX;
			}
			
		}
		// Each temp entry controls one byte pair in the first 64 bytes: an even entry i targets
		// bytes i/2*8+2 and +3, an odd entry targets bytes i/2*8+6 and +7.
		byte[] temp = new byte[16]; 
		temp[0] =1;
		temp[2] =1;
		temp[4] =1;

		temp[6] =1;

		temp[9] =1;
		temp[11] =1;
		temp[13] =1;
		temp[15] =1;
		// The sources read here all lie in the zeroed first 64 bytes, so a 1 entry always writes
		// 127 (the source is never MAX) and a 0 entry copies 0. Trace: i=0 sets bytes 2,3 to 127;
		// i=1 copies bytes 4,5 into 6,7, leaving them 0; i=15 sets bytes 62,63 to 127.
		for(int i=0;i<temp.length;i++){
			if(temp[i] ==0){
				if(i%2== 0){
					pcmData[i/2*8+2] = pcmData[i/2*8];
					pcmData[i/2*8+3] = pcmData[i/2*8+1];
				}else{
					pcmData[i/2*8+6] = pcmData[i/2*8+4];
					pcmData[i/2*8+7] = pcmData[i/2*8+5];
				}
				
			}else if(temp[i] ==1){
				if(i%2== 0){
					pcmData[i/2*8+2] = pcmData[i/2*8]==MAX?MIN:MAX;
					pcmData[i/2*8+3] = pcmData[i/2*8+1]==MAX?MIN:MAX;

				}else{
					pcmData[i/2*8+6] = pcmData[i/2*8+4]==MAX?MIN:MAX;
					pcmData[i/2*8+7] = pcmData[i/2*8+5]==MAX?MIN:MAX;
				}
			}
		}
		return pcmData;		
		
	}
	/**
	 * Repeats every 16 bytes in equal pairs. Positions 0,1,4,5,8,9,12,13 give 0,127,0,-128 and
	 * swap to 0,-128,0,127 in every other 32-byte block. Positions 2,3,6,7,10,11,14,15 give
	 * 0,127,0,-128 throughout.
	 */
	public static byte[] PCM_DATA1(){
		byte[] pcmData = new byte[1024*16];
		for(int i =0;i<1024*16;i++){
			
			if(i%16 == 2){
				pcmData[i] = ZERO;
			}else if(i%16 ==3){
				pcmData[i] =ZERO;
			}else if(i%16 == 6){
				pcmData[i] = MAX;
			}else if(i%16 ==7 ){
				pcmData[i] = MAX;
			}else if(i%16 == 10){
				pcmData[i] =ZERO;
			}else if(i%16 ==11 ){
				pcmData[i] = ZERO;
			}else if(i%16 == 14){
				pcmData[i] =MIN;
			}else if(i%16 ==15 ){
				pcmData[i] = MIN;
			}
			// The chain above and this one assign disjoint residues mod 16, so their order does
			// not matter. Example: byte 5 lies in block 0 (5/32=0) and gets 127, while byte 37
			// lies in block 1 and gets -128.
			if(i/32%2 == 0){
				if(i%16 ==0){
					pcmData[i] =ZERO;
				}else if(i%16 == 1){
					pcmData[i] =ZERO;
				}else if(i%16 == 4){
					pcmData[i] = MAX;
				}else if(i%16 ==5 ){
					pcmData[i] = MAX;
				}else if(i%16 == 8){
					pcmData[i] =ZERO;
				}else if(i%16 ==9){
					pcmData[i] = ZERO;
				}else if(i%16 == 12 ){
					pcmData[i] =MIN;
				}else if(i%16 ==13 ){
					pcmData[i] = MIN;
				}
			}else if(i%16 ==0 ){
				pcmData[i] =ZERO;
			}else if(i%16 == 1){
				pcmData[i] =ZERO;
			}else if(i%16 == 4 ){
				pcmData[i] = MIN;
			}else if(i%16 ==5 ){
				pcmData[i] = MIN;
			}else if(i%16 == 8){
				pcmData[i] =ZERO;
			}else if(i%16 ==9 ){
				pcmData[i] = ZERO;
			}else if(i%16 == 12){
				pcmData[i] =MAX;
			}else if(i%16 ==13 ){
				pcmData[i] = MAX;
			}
		}
		return pcmData;
		
	}
	/**
	 * Returns 10 separately allocated arrays with identical contents, 163840 bytes in all, so
	 * changing one row leaves the others untouched.
	 */
	public static byte[][] PCM_DATA2(){
		byte[][] PCMDATA2 = new byte[10][];
		for(int h=0;h<10;h++){
			byte[] pcmData = new byte[1024*16];
			// Same layout as PCM_DATA1.
			for(int i =0;i<1024*16;i++){
				if(i%16 ==2){
					pcmData[i] =ZERO;continue;
				}else if(i%16 == 3){
					pcmData[i] = ZERO;continue;
				}else if(i%16 ==6 ){
					pcmData[i] = MAX;continue;
				}else if(i%16 == 7){
					pcmData[i] = MAX;continue;
				}else if(i%16 == 10){
					pcmData[i] =ZERO;continue;
				}else if(i%16 ==11 ){
					pcmData[i] = ZERO;continue;
				}else if(i%16 == 14){
					pcmData[i] =MIN;continue;
				}else if(i%16 ==15 ){
					pcmData[i] = MIN;continue;
				}
				// The continue statements keep even-block bytes from falling through to the chain
				// below, which would swap 127 and -128 at positions 4,5,12,13.
				if(i/32%2 == 0){
					if(i%16 ==0){
						pcmData[i] =ZERO;continue;
					}else if(i%16 == 1){
						pcmData[i] =ZERO;continue;
					}else if(i%16 == 4){
						pcmData[i] = MAX;continue;
					}else if(i%16 ==5 ){
						pcmData[i] = MAX;continue;
					}else if(i%16 == 8){
						pcmData[i] =ZERO;continue;
					}else if(i%16 ==9 ){
						pcmData[i] = ZERO;continue;
					}else if(i%16 == 12){
						pcmData[i] =MIN;continue;
					}else if(i%16 ==13 ){
						pcmData[i] = MIN;continue;
					}
				}
				// Reached only for bytes in odd 32-byte blocks at positions 0,1,4,5,8,9,12,13,
				// which get the swapped values.
				if(i%16 ==0){
					pcmData[i] =ZERO;continue;
				}else if(i%16 == 1 ){
					pcmData[i] =ZERO;continue;
				}else if(i%16 == 4 ){
					pcmData[i] = MIN;continue;
				}else if(i%16 ==5 ){
					pcmData[i] = MIN;continue;
				}else if(i%16 == 8){
					pcmData[i] =ZERO;continue;
				}else if(i%16 ==9 ){
					pcmData[i] = ZERO;continue;
				}else if(i%16 == 12 ){
					pcmData[i] =MAX;continue;
				}else if(i%16 ==13 ){
					pcmData[i] = MAX;continue;
				}
		
			}
			PCMDATA2[h] = pcmData;
		}
		return PCMDATA2;
		
	}
	/**
	 * Every residue mod 16 is assigned, giving the repeating run
	 * 127,127,0,0,127,127,127,127,-128,-128,0,0,-128,-128,-128,-128.
	 */
	public static byte[] PCM_DATA3(){
		byte[] pcmData = new byte[1024*16];
		for(int i =0;i<1024*16;i++){
			if(i%16 ==0 ){
				pcmData[i] = MAX;continue;
			}else if(i%16 == 1 ){
				pcmData[i] = MAX;continue;
			}else if(i%16 == 2 ){
				pcmData[i] = ZERO;continue;
			}else if(i%16 == 3 ){
				pcmData[i] = ZERO;continue;
			}else if(i%16 == 4){
				pcmData[i] = MAX;continue;
			}else if(i%16 ==5 ){
				pcmData[i] = MAX;continue;
			}else if(i%16 == 6 ){
				pcmData[i] = MAX;continue;
			}else if(i%16 ==7 ){
				pcmData[i] = MAX;continue;
			}else if(i%16 == 8 ){
				pcmData[i] = MIN;continue;
			}else if(i%16 ==9 ){
				pcmData[i] = MIN;continue;
			}else if(i%16 == 10 ){
				pcmData[i] = ZERO;continue;
			}else if(i%16 ==11 ){
				pcmData[i] = ZERO;continue;
			}else if(i%16 == 12){
				pcmData[i] =MIN;continue;
			}else if(i%16 ==13){
				pcmData[i] = MIN;continue;
			}else if(i%16 == 14 ){
				pcmData[i] = MIN;continue;
			}else if(i%16 ==15 ){
				pcmData[i] = MIN;continue;
			}
			
		}
		return pcmData;
		
	}

	/**
	 * Yields 16384 zero bytes, the same length as the other byte buffers.
	 */
	public static byte[] ZeroData(){
		byte[] pcmData = new byte[1024*16];
		for(int i =0;i<1024*16;i++){
			pcmData[i] = 0x00;
		}
		return pcmData;
		
	}
	/**
	 * Even indices come from the first chain and odd indices from the second, so the result is {0,
	 * 16383, -32767, -16383}.
	 */
	public static short[] PCM_SDATA_0(){
		short[] pcmData = new short[4];
		for(int i =0;i<4;i++){
			if(i%4 == 0 ){
				pcmData[i] = 0;
			}else if(i%4 == 2 ){
				pcmData[i] = LLmin;
			}
			if(i%4 == 1 ){
				pcmData[i] = RRmax;
			}else if(i%4 == 3 ){
				pcmData[i] = RRmin;
			}
		}
		return pcmData;
		
	}
	/**
	 * Result is {32767, 16383, 0, -16383}: the same odd values as PCM_SDATA_0, with each even
	 * value 32767 higher.
	 */
	public static short[] PCM_SDATA_1(){
		short[] pcmData = new short[4];
		for(int i =0;i<4;i++){
			if(i%4 == 0 ){
				pcmData[i] = LLmax;
			}else if(i%4 == 2 ){
				pcmData[i] = 0;
			}
			if(i%4 == 1 ){
				pcmData[i] = RRmax;
			}else if(i%4 == 3 ){
				pcmData[i] = RRmin;
			}
		}
		return pcmData;
		
	}
	/**
	 * Each of the first 8 characters fills one group of four samples, in reverse order: the first
	 * character sets indices 28 and 30, the eighth sets indices 0 and 2. A digit equal to 1 gives
	 * 32767 then 0; any other digit gives 0 then -32767. Odd indices always alternate 16383 and
	 * -16383. Example: "10000000" gives index 28 = 32767 and 30 = 0, but index 0 = 0 and 2 =
	 * -32767. The string needs at least 8 characters, each one parseable by Integer.parseInt, or
	 * substring or parseInt throws.
	 */
	public static short[] PCM_SDATA_2(String completeData){
		short[] pcmData = new short[32];
		for(int i =0;i<32;i++){
			if(i%32 == 28 ){
				if(Integer.parseInt(completeData.substring(0,1))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 30 ){
				if(Integer.parseInt(completeData.substring(0,1))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 24 ){
				if(Integer.parseInt(completeData.substring(1,2))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 26 ){
				if(Integer.parseInt(completeData.substring(1,2))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 20 ){
				if(Integer.parseInt(completeData.substring(2,3))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 22 ){
				if(Integer.parseInt(completeData.substring(2,3))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 16 ){
				if(Integer.parseInt(completeData.substring(3,4))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 18 ){
				if(Integer.parseInt(completeData.substring(3,4))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 12 ){
				if(Integer.parseInt(completeData.substring(4,5))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 14 ){
				if(Integer.parseInt(completeData.substring(4,5))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 8 ){
				if(Integer.parseInt(completeData.substring(5,6))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 10 ){
				if(Integer.parseInt(completeData.substring(5,6))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 4 ){
				if(Integer.parseInt(completeData.substring(6,7))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 6 ){
				if(Integer.parseInt(completeData.substring(6,7))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}else if(i%32 == 0 ){
				if(Integer.parseInt(completeData.substring(7,8))==1){pcmData[i] = LLmax;}else{pcmData[i] =0;}
			}else if(i%32 == 2 ){
				if(Integer.parseInt(completeData.substring(7,8))==1){pcmData[i] = 0;}else{pcmData[i] =LLmin;}
			}
			//右声道
			if(i%32 == 1 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 3 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 5 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 7 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 9 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 11 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 13 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 15 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 17 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 19 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 21 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 23 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 25 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 27 ){
				pcmData[i] = RRmin;
			}else if(i%32 == 29 ){
				pcmData[i] = RRmax;
			}else if(i%32 == 31 ){
				pcmData[i] = RRmin;
			}
		}
		return pcmData;
		
	}
	
	/**
	 * Period 8: even indices run 32767, 0, 0, -32767 and odd indices alternate 16383, -16383, so
	 * entries 0 to 7 are 32767,16383,0,-16383,0,16383,-32767,-16383.
	 */
	public static short[] PCM_SDATA1(){
		short[] pcmData = new short[1024*16];
		for(int i =0;i<1024*16;i++){
			if(i%8 == 0 ){
				pcmData[i] = LLmax;
			}else if(i%8 == 2){
				pcmData[i] = 0;
			}else if(i%8 == 4){
				pcmData[i] = 0;
			}else if(i%8 == 6 ){
				pcmData[i] = LLmin;
			}
			if(i%8 == 1 ){
				pcmData[i] = RRmax;
			}else if(i%8 == 3 ){
				pcmData[i] = RRmin;
			}else if(i%8 == 5){
				pcmData[i] = RRmax;
			}else if(i%8 == 7 ){
				pcmData[i] = RRmin;
			}
		}
		return pcmData;
		
	}
	
	/**
	 * Period 16: 0,0,32767,32767,0,0,-32768,-32768,0,0,-32768,32767,0,0,32767,-32768. The two
	 * chains cover residues 0–5 and 6–15, so no entry is written twice. Within each adjacent pair,
	 * the first two non-zero pairs agree and the last two are opposite.
	 */
	public static short[] PCM_SDATA2(){
		short[] pcmData = new short[1024*16];
		for(int i =0;i<1024*16;i++){
			if(i%16 == 0 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 1){
				pcmData[i] = SZERO;
			}else if(i%16 == 2){
				pcmData[i] = SMAX;
			}else if(i%16 == 3 ){
				pcmData[i] = SMAX;
			}else if(i%16 == 4){
				pcmData[i] = SZERO;
			}else if(i%16 == 5 ){
				pcmData[i] = SZERO;
			}
			if(i%16 == 6 ){
				pcmData[i] = SMIN;
			}else if(i%16 == 7 ){
				pcmData[i] = SMIN;
			}else if(i%16 == 8){
				pcmData[i] = SZERO;
			}else if(i%16 == 9 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 10){
				pcmData[i] = SMIN;
			}else if(i%16 == 11){
				pcmData[i] = SMAX;
			}else if(i%16 == 12){
				pcmData[i] = SZERO;
			}else if(i%16 == 13 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 14){
				pcmData[i] = SMAX;
			}else if(i%16 == 15 ){
				pcmData[i] = SMIN;
			}
		}
		return pcmData;
		
	}
	
	/**
	 * Period 16 made of runs of four: zero, 32767, zero, -32768.
	 */
	public static short[] PCM_SDATA3(){
		short[] pcmData = new short[1024*16];
		for(int i =0;i<1024*16;i++){
			if(i%16 == 0 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 1 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 2 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 3 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 4 ){
				pcmData[i] = SMAX;
			}else if(i%16 == 5 ){
				pcmData[i] = SMAX;
			}else if(i%16 == 6  ){
				pcmData[i] = SMAX;
			}else if(i%16 == 7  ){
				pcmData[i] = SMAX;
			}else if(i%16 == 8 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 9 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 10 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 11 ){
				pcmData[i] = SZERO;
			}else if(i%16 == 12 ){
				pcmData[i] = SMIN;
			}else if(i%16 == 13 ){
				pcmData[i] = SMIN;
			}else if(i%16 == 14 ){
				pcmData[i] = SMIN;
			}else if(i%16 == 15 ){
				pcmData[i] = SMIN;
			}
		}
		return pcmData;
		
	}
	/**
	 * Period 8: even indices give 32767,-32768,-32768,32767 and odd indices alternate
	 * -32768,32767, so entries 0 to 7 are 32767,-32768,-32768,32767,-32768,-32768,32767,32767.
	 */
	public static short[] PCM_SDATA4(){
		short[] pcmData = new short[1024*16];
		for(int i =0;i<1024*16;i++){
			if(i%8 == 0 ){
				pcmData[i] = SMAX;
			}else if(i%8 == 2 ){
				pcmData[i] = SMIN;
			}else if(i%8 == 4 ){
				pcmData[i] = SMIN;
			}else if(i%8 == 6  ){
				pcmData[i] = SMAX;
			}
			if(i%8 == 1 ){
				pcmData[i] = SMIN;
			}else if(i%8 == 3 ){
				pcmData[i] = SMAX;
			}else if(i%8 == 5 ){
				pcmData[i] = SMIN;
			}else if(i%8 == 7 ){
				pcmData[i] = SMAX;
			}
		}
		return pcmData;
		
	}
	
	
}
