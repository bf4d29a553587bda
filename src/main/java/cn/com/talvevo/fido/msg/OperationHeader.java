package cn.com.talvevo.fido.msg;

/**
 * Header of every UAF request and response.
 */
public class OperationHeader {

	public Version upv;

	public Operation op;

	public String appID;

	public String serverData;

	public Extension[] exts;

	public Version getUpv() {
		return upv;
	}

	public Operation getOp() {
		return op;
	}

	public String getAppID() {
		return appID;
	}

	public String getServerData() {
		return serverData;
	}
}
