package cn.com.talvevo.pnxclient.pojo;

/**
 * A range of TCP ports.
 */
public class PortScope {

	private String startPort;
	private String endPort;

	public String getStartPort() {
		return startPort;
	}

	public void setStartPort(String startPort) {
		this.startPort = startPort;
	}

	public String getEndPort() {
		return endPort;
	}

	public void setEndPort(String endPort) {
		this.endPort = endPort;
	}
}
