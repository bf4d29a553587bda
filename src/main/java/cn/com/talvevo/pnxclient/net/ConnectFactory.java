package cn.com.talvevo.pnxclient.net;

/**
 * Gives the connection of a type: "httpclient" is HttpConnect.
 */
public class ConnectFactory {

	public static IConnect getConnect(String type) {
		if ("httpclient".equals(type)) {
			return HttpConnect.getInstance();
		}
		throw new IllegalArgumentException("unknown connection type " + type);
	}
}
