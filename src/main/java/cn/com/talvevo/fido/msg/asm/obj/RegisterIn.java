/*
 * Carries the inputs of a registration call: application identifier, user name, final challenge
 * string and requested attestation type. Fields are public and also reachable through getters and
 * setters, and toString prints all four for logging.
 */
package cn.com.talvevo.fido.msg.asm.obj;

/**
 * ASM接口RegisterIn实现
 * 
 */
public class RegisterIn {

	public String appID;
	public String username;
	public String finalChallenge;
	public int attestationType;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public int getAttestationType() {
		return attestationType;
	}

	public void setAttestationType(int attestationType) {
		this.attestationType = attestationType;
	}

	@Override
	public String toString() {
		return "RegisterIn [appID=" + appID + ", username=" + username
				+ ", finalChallenge=" + finalChallenge + ", attestationType="
				+ attestationType + "]";
	}

}
