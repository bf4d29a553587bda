/*
 * Base for smart-card access classes. It holds a Card instance for subclasses, defines the XKR_
 * result codes and translates four-hex-digit APDU status words into them. getCode takes the
 * trailing status word from a hex response, and HandleApduErrCode maps it: 6Cxx, 66xx and 63Cx are
 * decoded from their low digits, and every other word is looked up in a static table. The abstract
 * methods are the card operations a subclass must supply; most return an int result code.
 */
package com.ralvalor.cc;

import android.content.Context;

import com.lanbemex.model.Card;

import java.util.HashMap;

public abstract class BaseCard {
	protected static final String TAG = "CoverCard";
	/**
	 * Length of an APDU status word written as hex text: two bytes, four characters.
	 */
	protected static final int APDU_CODE_SIZE = 4;
	protected static final int ONCE_MAX_LENGHT = 128;
	public static final int XKR_OK =	0;
	public static final int XKR_FAIL = 1;
	public static final int XKR_IO_FAILED = -2;
	public static final int XKR_PASSWORD = -10;
	public static final int XKR_PARAMETER = -12;
	public static final int XKR_KEY_LOCKED	 = -16;
	public static final int XKR_WRONG_LE	= -27;
	public static final int XKR_CARD_LOCKED	=-26;
	public static final int XKR_WRONG_MAC	=-30;
	public static final int XKR_NO_POWER	=-15;
	public static final int XKR_FILE_NOT_EXIST	= -20;
	public static final int XKR_NOT_SUPPORT	= -98;
	public static final int XKR_NOT_FIND_DATA	= -42;
	public static final int XKR_FILE_EXIST =	-23;
	public static final int XKR_UNKNOWN =	-100;
	
	protected Card mcc;
	/**
	 * Maps exact upper-case status words to XKR_ codes; the static block fills it once and
	 * afterwards it is only read.
	 */
	static private HashMap<String, Integer> errcode = new HashMap<String, Integer>();
	
	static {
		errcode.put("9000", XKR_OK);
		errcode.put("6700", XKR_PARAMETER);
		errcode.put("6A86", XKR_PARAMETER);
		errcode.put("6F01", XKR_UNKNOWN);
		errcode.put("6CXX", XKR_WRONG_LE);
		errcode.put("6983", XKR_CARD_LOCKED);
		errcode.put("6982", XKR_NO_POWER);
		errcode.put("6989", XKR_NOT_FIND_DATA);
		errcode.put("6F00", XKR_UNKNOWN);
		
		errcode.put("6F88", XKR_FILE_EXIST);
		errcode.put("698F", XKR_NO_POWER);
		errcode.put("6A82", XKR_FILE_NOT_EXIST);
		
		errcode.put("6A83", XKR_NOT_SUPPORT);
		errcode.put("6985", XKR_WRONG_MAC);
		
	}
	
	/**
	 * Creates its own Card; the other constructor keeps the caller's Card instead.
	 */
	public BaseCard() {
		mcc = new Card();
	}
	
	public BaseCard(Card cc) {
		mcc = cc;
	}

	/**
	 * Returns XKR_UNKNOWN for null, for input under four characters, or for an unlisted code. For
	 * 6Cxx, 66xx and 63Cx the result is the hex tail as a positive number, not an XKR_ constant:
	 * "6C10" gives 16, "63C3" gives 3, and "63C0" gives XKR_KEY_LOCKED. A tail that is not hex throws NumberFormatException.
	 */
	protected int HandleApduErrCode(String code) {
		int ret = XKR_UNKNOWN;
		
		// Longer strings are not trimmed here: a six-character input starting with 6C would parse
		// four hex digits, while getCode yields exactly four characters.
		if (code == null || code.length() < APDU_CODE_SIZE)
			return ret;
		
		// Upper-casing lets lowercase input match the table keys and the prefixes, e.g. "6a82"
		// becomes "6A82" and maps to XKR_FILE_NOT_EXIST.
		code = code.toUpperCase();
		// The prefix checks run before the table lookup, so any word starting with 6C or 66 is
		// decoded from its digits and never looked up.
		if (code.substring(0, 2).equals("6C")) {
			String siz = code.substring(2);
			ret = Integer.parseInt(siz, 16);
		} else if (code.substring(0, 2).equals("66")) {
			// The 66xx tail is returned as a count, e.g. "6610" gives 16.
			String bytes = code.substring(2);
			ret = Integer.parseInt(bytes, 16);
		} else  if (code.substring(0, 3).equals("63C")) {
			String times = code.substring(3);
			ret = Integer.parseInt(times, 16);
			// No tries left: the PIN is locked, which must not read as XKR_OK.
			if (ret == 0)
				ret = XKR_KEY_LOCKED;
		} else if (errcode.containsKey(code)) {
			ret = errcode.get(code);
		} 
		
		return ret;
	}
	
	/**
	 * Returns the last four characters, the status word that ends a hex response, e.g. "A1B29000"
	 * gives "9000"; null or shorter input comes back unchanged, and HandleApduErrCode maps it to
	 * XKR_UNKNOWN.
	 */
	protected String getCode(String data) {
		if (data != null && data.length() >= APDU_CODE_SIZE) {
			data = data.substring(data.length() - APDU_CODE_SIZE);
		}
		
		return data;
	}

	/*
	 * The card operations, implemented by CoverCard. Results are XKR_ codes unless stated.
	 */
	public abstract int SendAPDU(byte[] send, int slen, byte[] recv, int[] rlen);
	public abstract boolean InitSmartCard(Context context);
	public abstract boolean InitSmartCard();
	public abstract void CloseSEService();
	public abstract int VerifyPIN(int role, byte[] pin, int len);
	public abstract int ChangePIN(int role, byte[] oldPIN, int oldLEN, byte[] newPIN, int newLEN);
	public abstract int UnlockPIN(int pukId, byte[] puk, int pukLen, byte[] pin, int pinLen);
	public abstract int GenRandom(int len, byte[] arr);
	public abstract int CreateFile(XDJA_FILE file);
	public abstract int DeleteFile(byte[] id);
	public abstract int GetFileInfo(byte[] id, XDJA_FILE file);
	public abstract int ReadFile(byte[] fid, int pos, int rlen, byte[] out);
	public abstract int WriteFile(byte[] id, int pos, int wlen, byte[] data);
	public abstract int ReadCert(byte[] fid, byte[] cert, int[] certlen);
	public abstract int WriteCert(byte[] fid, byte[] cert, int certlen);
	public abstract int ReadRsaPubKey(byte[] id, XDJA_RSA_PUBKEY key);
	public abstract int WriteRsaPubKey(byte[] id, XDJA_RSA_PUBKEY key);
	public abstract int WriteRsaPriKey(byte[] id, XDJA_RSA_PRIKEY key);
	public abstract int ReadSm2PubKey(byte[] id, XDJA_SM2_PUBKEY key);
	public abstract int WriteSm2PubKey(byte[] id, XDJA_SM2_PUBKEY key);
	public abstract int WriteSm2PriKey(byte[] id, XDJA_SM2_PRIKEY key);
	public abstract int RSA_Calc(byte[] id, byte[] dat, int siz, byte[] cip, int[] ciz, boolean padding);
	public abstract int GenRSAKeyPair(int bits, byte[] pubfid, byte[] prifid);
	public abstract int GenSM2KeyPair(byte[] pubfid, byte[] prifid);
	public abstract int SetSM2Id(byte[] sm2id, int len);
	public abstract int GetSM2Id(byte[] sm2id, int[] len);
	public abstract XDJA_SM2_PARAM GetSM2Param();
}
