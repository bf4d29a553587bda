package cn.com.talvevo.pnxclient.pojo;

import java.util.Map;

/**
 * An application behind the gateway: its server, address ranges and attributes.
 */
public class AppInfo {

	private String appServerAddress;
	private String appServerPort;
	private String url;
	private String access_type;
	private AppAddress appAddress;
	private Map<String, String> attributeMap;

	public String getAppServerAddress() {
		return appServerAddress;
	}

	public void setAppServerAddress(String appServerAddress) {
		this.appServerAddress = appServerAddress;
	}

	public String getAppServerPort() {
		return appServerPort;
	}

	public void setAppServerPort(String appServerPort) {
		this.appServerPort = appServerPort;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAccess_type() {
		return access_type;
	}

	public void setAccess_type(String access_type) {
		this.access_type = access_type;
	}

	public AppAddress getAppAddress() {
		return appAddress;
	}

	public void setAppAddress(AppAddress appAddress) {
		this.appAddress = appAddress;
	}

	public Map<String, String> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<String, String> attributeMap) {
		this.attributeMap = attributeMap;
	}
}
