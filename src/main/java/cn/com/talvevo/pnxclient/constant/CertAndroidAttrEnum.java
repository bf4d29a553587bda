package cn.com.talvevo.pnxclient.constant;

/**
 * Attributes of the device that a certificate request sends to the CA; the device type is
 * required.
 */
public enum CertAndroidAttrEnum {

	DEVICETYPE("deviceType");

	private final String attr;

	private CertAndroidAttrEnum(String attr) {
		this.attr = attr;
	}

	public String getAttr() {
		return attr;
	}
}
