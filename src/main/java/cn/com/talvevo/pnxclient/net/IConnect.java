package cn.com.talvevo.pnxclient.net;

/**
 * A connection to the gateway or certificate service: sends the request and returns the body of
 * the reply (null when the server does not answer 200).
 */
public interface IConnect {

	byte[] connServer(ConnectParam param) throws Exception;

	/** conection_time: the read timeout in seconds. */
	byte[] connServer(ConnectParam param, int conection_time) throws Exception;
}
