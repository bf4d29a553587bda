package cn.com.talvevo.pnxclient.constant;

/**
 * Settings shared by the SDK.
 */
public class PNXConfigConstant {

	/** Folder of the software certificate store; set by PNXClientContext or setCertFilePath. */
	public static String CACHEDIR = null;

	/** Alias of the certificate imported or requested last. */
	public static String CERT_ALIAS = null;

	/** Upgrade type that keeps the key and renews the certificate. */
	public static final String CERT_DELAY = "delay";
}
