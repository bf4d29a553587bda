/*
 * Holds the client version, vendor and supported UAF versions as public fields.
 */
package cn.com.talvevo.fido.client;

import cn.com.talvevo.fido.msg.Version;

public class DiscoveryData {

	public Version clientVersion;

	public String clientVendor;

	public Version[] supportedUAFVersions;

}
