package cn.com.talvevo.android.ida.util.pki.cipher.param;

/**
 * Where the token keeps a key pair it makes or deletes: the container id (CKID), whether the
 * caller chose it, and the container's label.
 */
public class GenKeyAttribute_Android {

	private boolean userCKID;

	private String ckID;

	private String ckLable;

	public boolean isUserCKID() {
		return userCKID;
	}

	public void setUserCKID(boolean userCKID) {
		this.userCKID = userCKID;
	}

	public String getCkID() {
		return ckID;
	}

	public void setCkID(String ckID) {
		this.ckID = ckID;
	}

	public String getCkLable() {
		return ckLable;
	}

	public void setCkLable(String ckLable) {
		this.ckLable = ckLable;
	}
}
