package cn.com.talvevo.fido.msg;

/**
 * The "op" of a UAF message header.
 */
public enum Operation {
	Reg, Auth, Dereg
}
