package cn.com.talvevo.fido.msg;

/**
 * A UAF extension: {"id":…, "data":…, "fail_if_unknown":…}.
 */
public class Extension {

	public String id;

	public String data;

	public boolean fail_if_unknown;
}
