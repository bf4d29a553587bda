package cn.com.talvevo.pnxclient.service;

import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ssl.SSLContextFactory;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.ProxyServerRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The local proxy of a protected application: a listener on this device's loopback whose every
 * connection is carried to the application through the gateway's proxy port. Toward the gateway
 * each connection opens with "CONNECT host:port HTTP/1.1" and the session's token in a "token"
 * header (over TLS, as the gateway speaks it); once the gateway answers 200 the bytes flow both
 * ways unchanged.
 */
public class ForwardProxyService {

	private final Map<String, ServerSocket> servers = new HashMap<String, ServerSocket>();
	private final Map<String, Thread> listeners = new HashMap<String, Thread>();
	private String errorMsg = "";

	/**
	 * Opens a listener for the request's application and returns its address ("127.0.0.1:port"),
	 * or "" when it cannot be opened (errorMsg() tells why).
	 */
	public synchronized String createProxyServer(ProxyServerRequest request) {
		errorMsg = "";
		try {
			final String gwAddress = request.getGwAddress();
			final int gwPort = Integer.parseInt(request.getGwProxyPort());
			final String token = request.getToken();
			AppInfo app = request.getAppInfo();
			final String target = app.getAppServerAddress() + ":" + app.getAppServerPort();
			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			final String address = server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
			servers.put(address, server);
			Thread accept = new Thread(new Runnable() {
				public void run() {
					while (!server.isClosed()) {
						try {
							final Socket local = server.accept();
							if (server.isClosed()) {
								close(local);
								break;
							}
							new Thread(new Runnable() {
								public void run() {
									forward(local, gwAddress, gwPort, token, target);
								}
							}, "proxy " + address).start();
						} catch (IOException e) {
							Log.d("ForwardProxyService", "listener " + address + " closed");
						}
					}
				}
			}, "proxy listener " + address);
			accept.setDaemon(true);
			accept.start();
			listeners.put(address, accept);
			Log.d("ForwardProxyService", address + " -> " + gwAddress + ":" + gwPort + " -> " + target);
			return address;
		} catch (Exception e) {
			Log.e("ForwardProxyService", "createProxyServer", e);
			errorMsg = e.toString();
			return "";
		}
	}

	/** Closes the listener of the address: 0 when done, -1 when no listener has that address. */
	public synchronized int closeProxyServer(String address) {
		ServerSocket server = servers.remove(address);
		if (server == null) {
			errorMsg = "no proxy service at " + address;
			return -1;
		}
		try {
			server.close();
			// the port is free once the listener thread has left accept
			listeners.remove(address).join(1000);
		} catch (Exception e) {
			Log.e("ForwardProxyService", "closeProxyServer", e);
		}
		return 0;
	}

	/** Why the last request failed. */
	public String errorMsg() {
		return errorMsg;
	}

	private void forward(Socket local, String gwAddress, int gwPort, String token, String target) {
		Socket remote = null;
		try {
			remote = SSLContextFactory.getSSLContextInstance(false, null).getSocketFactory().createSocket();
			remote.connect(new InetSocketAddress(gwAddress, gwPort), 15000);
			OutputStream toGw = remote.getOutputStream();
			toGw.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\ntoken: " + token + "\r\n\r\n")
					.getBytes("UTF-8"));
			toGw.flush();
			InputStream fromGw = remote.getInputStream();
			String status = readHead(fromGw);
			if (!status.startsWith("HTTP/1.1 200") && !status.startsWith("HTTP/1.0 200")) {
				Log.e("ForwardProxyService", "gateway refused " + target + ": " + status);
				local.getOutputStream().write(("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n"
						+ "Connection: close\r\n\r\n").getBytes("UTF-8"));
				return;
			}
			final Socket in = local;
			final Socket out = remote;
			Thread back = new Thread(new Runnable() {
				public void run() {
					pump(out, in);
				}
			});
			back.start();
			pump(local, remote);
			back.join();
		} catch (Exception e) {
			Log.e("ForwardProxyService", "forward to " + target, e);
		} finally {
			close(local);
			close(remote);
		}
	}

	/** The response head up to its empty line; its first line is returned. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			byte[] b = head.toByteArray();
			int n = b.length;
			if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
				break;
			}
		}
		String text = head.toString("UTF-8");
		int end = text.indexOf("\r\n");
		return end < 0 ? text : text.substring(0, end);
	}

	/** Copies from one socket to the other until the first ends, then ends the other's output. */
	private static void pump(Socket from, Socket to) {
		byte[] buf = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			try {
				if (to instanceof javax.net.ssl.SSLSocket) {
					to.close();
				} else {
					to.shutdownOutput();
				}
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
