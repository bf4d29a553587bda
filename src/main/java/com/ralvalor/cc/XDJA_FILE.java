/*
 * Describes a card file: its type, size, read, write and use access bytes, and two-byte id,
 * converted to and from hex text. parse reads a 16-hex-digit description field by field, and
 * toApduData writes the same fields after a length byte of 8. The constructors either parse, pick
 * defaults by type, or take explicit values whose access bytes pass through AclWrapper.
 */
package com.ralvalor.cc;

public class XDJA_FILE {
	public byte type;
	public short room;
	public byte read_Acl;
	public byte write_Acl;
	public byte use_Acl;
	public byte id[];
	
	public static final byte FILE_TYPE_BINARY =1;
	public static final byte FILE_TYPE_PUBLIC =2;
	public static final byte FILE_TYPE_PRIVATE=3;

	public static final byte FOP_PERMIT = (byte)0xF0;
	public static final byte FOP_FORBID = (byte)0x0F;	
	public static final byte FOP_PERMISSION = (byte)0x11;	
	
	private static final int SIZE = 8;
	
    public int parse(String data) {
    	int pos = 0;
    	int res = -1;
    	int siz;
    	// id is replaced first, so a partial parse leaves a zeroed id plus whatever fields were
    	// read.
    	id = new byte[2];
    	
    	siz = 2;
    	// Each field is read only if enough characters remain; the method returns 0 only when all
    	// seven fields were read, otherwise -1.
    	if (data.length() >= pos + siz) {
    		this.type = (byte)Integer.parseInt(data.substring(pos, pos+siz), 16);
    		pos += siz;
    		siz = 4;
    		
    		if (data.length() >= pos + siz) {
    			// room takes four hex digits; values above 7FFF wrap negative in the short.
    			this.room = (short)Integer.parseInt(data.substring(pos, pos+siz), 16);
    			pos += siz;
    			siz = 2;
    			
    			if (data.length() >= pos + siz) {
    				this.read_Acl =  (byte)Integer.parseInt(data.substring(pos, pos+siz), 16);
    				pos += siz;
    				siz = 2;
    				
    				if (data.length() >= pos + siz) {
        				this.write_Acl =  (byte)Integer.parseInt(data.substring(pos, pos+siz), 16);
        				pos += siz;
        				siz = 2;
        				
        				if (data.length() >= pos + siz) {
            				this.use_Acl =  (byte)Integer.parseInt(data.substring(pos, pos+siz), 16);
            				pos += siz;
            				siz = 2;
            				
            				if (data.length() >= pos + siz) {
                				this.id[0] =  (byte)Integer.parseInt(data.substring(pos, pos+siz), 16);
                				pos += siz;
                				siz = 2;
                				
                				if (data.length() >= pos + siz) {
                    				this.id[1] =  (byte)Integer.parseInt(data.substring(pos, pos+siz), 16);
                    				res = 0;
                				}
                				
            				}
        				}
    				}
    			}
    		}
    	}
    	return res;
    }

    public XDJA_FILE() {
    	
    }
	/**
	 * The parse result is discarded, so an incomplete string gives a partly filled object.
	 */
	public XDJA_FILE(String data) {
		this.parse(data);
	}
	
	/**
	 * Defaults: private files get 1024 bytes, public 512, and binary or any other type 1536.
	 * Writing always needs FOP_PERMISSION, and only private files also require it for use.
	 */
	public XDJA_FILE(byte[] id, byte type) {
		this.id = new byte[2];
		this.id[0] = id[0];
		this.id[1] = id[1];
		this.type = type;
		
		switch (this.type) {
			case FILE_TYPE_BINARY:
			default:
				this.room = 1024+512;
				this.read_Acl = FOP_PERMIT;
				this.write_Acl = FOP_PERMISSION;
				this.use_Acl  = FOP_PERMIT;
				break;
			
			case FILE_TYPE_PUBLIC:
				this.room = 512;
				this.read_Acl = FOP_PERMIT;
				this.write_Acl = FOP_PERMISSION;
				this.use_Acl = FOP_PERMIT;
				break;
			
			case FILE_TYPE_PRIVATE:
				this.room = 1024;
				this.read_Acl = FOP_PERMIT;
				this.write_Acl = FOP_PERMISSION;
				this.use_Acl = FOP_PERMISSION;
				break;
		}
	}
	
	/**
	 * Compares the low nibble with the high nibble: a low nibble of 0 gives FOP_PERMIT, both
	 * nibbles 1 or low below high gives FOP_PERMISSION, and anything else gives FOP_FORBID. E.g.
	 * 0xF0 gives PERMIT, 0x21 gives PERMISSION and 0x12 gives FORBID.
	 */
	private byte AclWrapper(byte acl) {
		byte flag1 = (byte)(acl & 0x0F);
		byte flag2 = (byte)((acl >> 4) & 0x0F);
		
		if (flag1 == 0)
			acl = FOP_PERMIT;
		else if ((flag1 == 1 && flag1 == flag2)
		    ||(flag1 < flag2)) {
        	acl = FOP_PERMISSION;
        } else {
        	acl = FOP_FORBID;
        }
		
		return acl;
	}
	
	public XDJA_FILE(byte[] id, byte type, short room, byte read_Acl, byte write_Acl, byte use_Acl) {
		this.id = new byte[2];
		this.id[0] = id[0];
		this.id[1] = id[1];
		this.type = type;
		this.room = room;
		this.read_Acl = this.AclWrapper(read_Acl);
		this.write_Acl = this.AclWrapper(write_Acl);
		this.use_Acl = this.AclWrapper(use_Acl);
	}

	
	/**
	 * Produces 18 lowercase hex digits, e.g. a default binary file with id 3F 01 gives
	 * "08010600f011f03f01".
	 */
	public String toApduData() {
		return String.format("%02x%02x%04x%02x%02x%02x%02x%02x",
				SIZE, this.type, this.room, this.read_Acl, this.write_Acl, this.use_Acl, this.id[0], this.id[1]);
	}
	
	public static int size() {
		return SIZE;
	}
	
	@Override
	public String toString() {
		return  String.format("ID:(%02X,%02X), TYPE:%X ROOM:%X, R:%02X, W:%02X, U:%02X",
				this.id[0], this.id[1], this.type, this.room, this.read_Acl, this.write_Acl, this.use_Acl);
	}
	
	/**
	 * Takes an XDJA_FILE rather than an Object, so it applies only where the static type is
	 * XDJA_FILE; calls to equals(Object) keep Object's identity check.
	 */
	public boolean equals(XDJA_FILE file) {
		boolean res = false;
		
		if (file != null) {
			if (this == file)
				res = true;
			else if (this.id[0] == file.id[0]
				&& this.id[1] == file.id[1]
				&& this.type == file.type 
				&& this.room == file.room 
				&& this.read_Acl == file.read_Acl
				&& this.write_Acl == file.write_Acl
				&& this.use_Acl == file.use_Acl) {
				res = true;
			}
		}
	
		return res;
    }
}
