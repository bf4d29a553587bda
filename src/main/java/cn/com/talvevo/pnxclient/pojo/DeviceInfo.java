package cn.com.talvevo.pnxclient.pojo;

/**
 * The device's fingerprint sent to the gateway in the hardwarefinger header: its toString is
 * the header value.
 */
public class DeviceInfo {

	private String browser;
	private String clientversion;
	private String cpu;
	private String hd;
	private String ip;
	private String mac;
	private String os;

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * "key=value" pairs joined by ";".
	 */
	@Override
	public String toString() {
		return "browser=" + browser + ";clientversion=" + clientversion + ";cpu=" + cpu + ";hd=" + hd
				+ ";ip=" + ip + ";mac=" + mac + ";os=" + os;
	}
}
