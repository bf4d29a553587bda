package cn.com.talvevo.pnxclient.net;

import java.util.Map;

/**
 * One request: server address and port, the path, the mode (1: HTTPS, else HTTP), the headers
 * and the body (a request with a body is a POST, else a GET), and whether the connection is
 * closed afterwards.
 */
public class ConnectParam {

	private final String ip;
	private final int port;
	private String path;
	private final int mode;
	private Map<String, String> headerParams;
	private String bodyParams;
	private boolean abort = true;

	public ConnectParam(String ip, int port, String path, int mode) {
		this.ip = ip;
		this.port = port;
		this.path = path;
		this.mode = mode;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMode() {
		return mode;
	}

	public Map<String, String> getHeaderParams() {
		return headerParams;
	}

	public void setHeaderParams(Map<String, String> headerParams) {
		this.headerParams = headerParams;
	}

	public String getBodyParams() {
		return bodyParams;
	}

	public void setBodyParams(String bodyParams) {
		this.bodyParams = bodyParams;
	}

	public boolean isAbort() {
		return abort;
	}

	public void setAbort(boolean abort) {
		this.abort = abort;
	}

	@Override
	public String toString() {
		return "ConnectParam [ip=" + ip + ", port=" + port + ", path=" + path + ", mode=" + mode
				+ ", headerParams=" + headerParams + ", bodyParams=" + bodyParams + ", abort=" + abort + "]";
	}
}
