package cn.com.talvevo.fido.msg;

/**
 * UAF protocol version ("upv"): {"major":1,"minor":0}.
 */
public class Version {

	public int major;

	public int minor;

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
