package cn.com.talvevo.pnxclient.pojo;

import java.util.List;

/**
 * Address ranges and TCP port ranges of an application.
 */
public class AppAddress {

	private List<IpAddress> ipList;
	private List<PortScope> tcpPorts;

	public List<IpAddress> getIpList() {
		return ipList;
	}

	public void setIpList(List<IpAddress> ipList) {
		this.ipList = ipList;
	}

	public List<PortScope> getTcpPorts() {
		return tcpPorts;
	}

	public void setTcpPorts(List<PortScope> tcpPorts) {
		this.tcpPorts = tcpPorts;
	}
}
