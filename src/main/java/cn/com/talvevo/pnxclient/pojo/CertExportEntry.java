package cn.com.talvevo.pnxclient.pojo;

/**
 * Exported certificate data and the file suffix that names its format (pfx, doublepfx, sm2, doublesm2).
 */
public class CertExportEntry {

	private byte[] data;
	private String suffix;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
