/*
 * Sends a raw byte message over a plain or TLS socket and reads back an HTTP-style reply,
 * returning only its body. One static socket is kept between calls and reused while the mode, host
 * and port stay the same. readResponse reads the header byte by byte up to a blank line, takes
 * Content-Length from it, and then reads exactly that many bytes.
 */
package cn.com.talvevo.pnxclient.net;

import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ssl.SSLConfig;
import cn.com.talvevo.pnxclient.net.ssl.SSLContextFactory;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLContext;

public class SocketConnect implements IConnect{

	/**
	 * The socket and the key it was opened for are shared by all calls on the single instance.
	 */
	private static Socket socket;
	private static String socketKey;
	private static IConnect instance = new SocketConnect();
	
	private SocketConnect(){
		
	}
	
	public static IConnect getInstance(){
		return instance;
	}
	 
	/**
	 * Defaults to a 15-second connect timeout and a 20-second read timeout; the body is encoded
	 * with the platform charset, and no SSL config is passed.
	 */
	public byte[] connServer(ConnectParam param) throws Exception {
		Log.d("SocketConnect.connServer INPARAM: ", param.toString());
		byte[] msg = param.getBodyParams().getBytes();
		return connServer(param.getIp(), param.getPort(), msg,
				param.getMode(), param.isAbort(), null,15,20);
	}
	
	/**
	 * Uses the one value, in seconds, for both the connect timeout and the read timeout.
	 */
	public byte[] connServer(ConnectParam param,int conection_time) throws Exception {
		Log.d("SocketConnect.connServer INPARAM: ", param.toString());
		byte[] msg = param.getBodyParams().getBytes();
		return connServer(param.getIp(), param.getPort(), msg,
				param.getMode(), param.isAbort(), null,conection_time,conection_time);

	}
	
	public byte[] connServer(String ip, int port, byte[] msg, int mode,
			boolean isAbort, SSLConfig sslconfig,int conntimeout,int readtimeout) throws Exception {
		long beginTime = System.currentTimeMillis();
		InputStream in = null;
		OutputStream out = null;
		byte[] ret;
		boolean success = false;
		try {
			// For example, mode 1 with host h and port 443 gives "1|h:443"; a different key closes
			// the cached socket so that a new one is opened.
			String key = mode + "|" + ip + ":" + port;
			if (socket != null && !key.equals(socketKey)) {
				try {
					socket.close();
				} catch (Exception e) {
					// neednt catch
				}
				socket = null;
			}
			if (mode == 0) {
				if (socket == null) {
					socket = createSocket(ip, port,conntimeout,readtimeout);
				}
			} else if (mode == 1) {
				if (socket == null) {
					socket = createSSLSocket(ip, port, sslconfig,conntimeout,readtimeout);
				}
			} else {
				// Reached only for modes other than 0 and 1, before the key is stored.
				throw new Exception(CommonUtil.buildString("mode value:",String.valueOf(mode)," is error!"));
			}
			socketKey = key;
			out = socket.getOutputStream();
			out.write(msg);
			out.flush();
			in = socket.getInputStream();
			ret = readResponse(in);
			success = true;
		} finally {
			// Closing a socket's stream closes the socket as well, so after an abort or a failure
			// the next call opens a new socket; errors, including those from null streams, are
			// ignored.
			if (isAbort || !success) {
				try {
					out.close();
				} catch (Exception e) {
					// neednt catch
				}
				try {
					in.close();
				} catch (Exception e) {
					// neednt catch
				}
				socket = null;
			}
		}
		Log.d("Connect Server END Time", String.valueOf(System
				.currentTimeMillis()
				- beginTime));
		return ret;
	}
	
	private Socket createSocket(String ip, int port,int conntimeout,int readtimeout)
			throws IOException, SocketException {
		Socket socket = new Socket();
		// Both timeouts are in seconds, so 15 becomes 15000 ms.
		socket.connect(new InetSocketAddress(ip, port), conntimeout * 1000);
		socket.setSoTimeout(readtimeout * 1000);
		return socket;
	}
	
	private Socket createSSLSocket(String ip, int port,
			SSLConfig sslconfig,int conntimeout,int readtimeout) throws Exception, IOException, SocketException {
		// The context comes from SSLContextFactory, and the socket is connected afterwards so that
		// the connect timeout applies.
		final SSLContext sslContext = SSLContextFactory.getSSLContextInstance(false, sslconfig);
		Socket socket = sslContext.getSocketFactory().createSocket();
		socket.connect(new InetSocketAddress(ip, port), conntimeout * 1000);
		socket.setSoTimeout(readtimeout * 1000);
		Log.d("create SSLSocket", CommonUtil.buildString("create a new SSLSocket ",socket.toString()));
		return socket;
	}

	/**
	 * A null stream gives null; otherwise the result is the body without the header, or an
	 * exception is thrown.
	 */
	private byte[] readResponse(InputStream input)throws Exception{
		if (input != null) {
			int tag = 0;// count of consecutive CR/LF characters
			boolean gotHeader = false;
			ByteArrayOutputStream bous = new ByteArrayOutputStream();
			while (true) {
				int hr = input.read();
				if (hr == -1) {
					break;
				} else if (hr == '\n' || hr == '\r') {
					// Any mix of CR and LF counts, so "\r\n\r\n" ends the header once the last LF
					// makes the count 4.
					tag++;
				} else if (tag != 0) {
					tag = 0;
				}
				bous.write(hr);
				if (tag == 4) {
					gotHeader = true;
					break;
				}
			}
			/*
			 * We couldn't find HTTP header
			 */
			if (!gotHeader) {
				// Reached when the stream ends before a blank line; the bytes read so far are put
				// into the message.
				byte[] ret = bous.toByteArray();
				String retStr = new String(ret);	
				Log.d("HttpRequest data format error",new StringBuilder(
						"Couldn't find HTTP header::").append(retStr).toString());
				throw new Exception(new StringBuilder(
						"HttpRequest data format error: couldn't find HTTP header::").append(retStr).toString());
			}

			/*
			 * Read the Content-Length value from the header bytes
			 */
			int dataLen = 0;
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(bous
							.toByteArray()), "UTF-8"));
			while (true) {
				String line = bufferedReader.readLine();
				if (line == null) {
					break;
				} else if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
					String contentLenStr = line.substring(15, line.length())
							.trim();
					dataLen = Integer.parseInt(contentLenStr);
					break;
				}
			}
			
			// A missing header, or a length of zero, fails here, so an empty body is never
			// returned.
			if (dataLen <= 0) {
				throw new Exception(new StringBuilder(
						"data length: ").append(dataLen).append(" is inviable.").toString());
			}
			byte[] response = new byte[dataLen];
			int readLen = input.read(response);
			if (readLen == -1) {
				throw new Exception("read data content error.");
			}
			// A single read may return fewer bytes than asked for, so reading continues until
			// dataLen bytes have been filled in order.
			while (readLen < dataLen) {
				byte[] tmp = new byte[dataLen - readLen];
				int readed = input.read(tmp);
				System.arraycopy(tmp, 0, response, readLen, readed);
				readLen += readed;
			}

			return response;
		}
		return null;
	}

}
