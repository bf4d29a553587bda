package cn.com.talvevo.pnxclient.net.ssl;

/**
 * The TLS settings of a socket connection (SocketConnect). Its callers pass none (null), so the
 * connection takes SSLContextFactory's defaults.
 */
public class SSLConfig {
}
