/*
 * Holds a card's id, version string and type. These come either from the constructor or from
 * trans, which parses a hex response: a 66-character length-prefixed id, then a 130-character
 * length-prefixed version, then an 8-digit hex type. The decoded id is stored behind a fixed hex
 * constant.
 */
package com.ralvalor.cc;

public class XDJA_DEVINFO {
	
	private String mId;
	private String mVer;
	private int mType;
	
	private static final String Card_Identifer_Constant = "78646A6174617264";
	private static final int ID_SIZ = 66;
	private static final int VER_SIZ = 130;
	private static final int TYPE_SIZ = 8;
	
	public XDJA_DEVINFO() {
		
	}
	
	public XDJA_DEVINFO(String id, String ver, int type) {
		this.mId = id;
		this.mVer = ver;
		this.mType = type;
	}
	
	@Override
	public String toString() {
		return String.format("id :%s, ver : %s, type %x", mId, mVer, mType);
	}
	
	public String getCardId() {
		return this.mId;
	}
	
	public String getCosVersion() {
		return this.mVer;
	}
	
	public int getCardType() {
		return this.mType;
	}
	
	/**
	 * The first two hex digits give the byte count, followed by that many byte pairs, e.g.
	 * "03414243" gives "ABC"; the bytes are decoded with the platform default charset.
	 */
	private String DevStr2Str(String str) {
		int pos = 0;
		String sizStr = str.substring(pos, pos + 2);
		int siz = Integer.parseInt(sizStr, 16);
		byte[] arr = new byte[siz];
		pos += 2;
		
		for (int i=0; i< siz; i++) {
			String b = str.substring(pos, pos + 2);
			arr[i] = (byte)Integer.parseInt(b, 16);
			pos += 2;
		}
		
		return new String(arr);
	}
	
	
	public void trans(String data) {
		// Null or shorter data leaves every field unchanged; non-hex digits throw
		// NumberFormatException.
		if (data != null && data.length() >= (ID_SIZ + VER_SIZ + TYPE_SIZ)) {
			int pos = 0;
			int siz = ID_SIZ;
			
			String id = DevStr2Str(data.substring(pos, pos+siz));
			this.mId = Card_Identifer_Constant + id;
			
			pos += siz;
			siz = VER_SIZ;
			
			this.mVer = DevStr2Str(data.substring(pos, pos+siz));
			
			pos += siz;
			siz = TYPE_SIZ;
			
			this.mType = Integer.parseInt(data.substring(pos, pos+siz), 16);
		}
	}
}
