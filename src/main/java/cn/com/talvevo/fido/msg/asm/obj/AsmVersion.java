package cn.com.talvevo.fido.msg.asm.obj;

/**
 * Version of the ASM interface an authenticator supports.
 */
public class AsmVersion {

	public int major;

	public int minor;
}
