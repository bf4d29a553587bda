/*
 * Holds one authenticator's descriptive data as a mutable object. Each value lives in a public
 * field that can be read or written directly or through its paired getter and setter, and both
 * routes touch the same field. Unset numbers default to 0, booleans to false, and strings and
 * arrays to null. toString joins every field into one line and prints arrays element by element.
 */
package cn.com.talvevo.fido.msg.asm.obj;

import java.util.Arrays;

public class PoliceMatchVo {

	public String aaid;
	/**
	 * Array fields are stored and returned by reference. Changing an array after passing it to a
	 * setter, or one obtained from a getter, changes this object's contents too.
	 */
	public AsmVersion[] asmVersions;
	public String assertionScheme;
	/**
	 * attachmentHint and userVerification are long while the other numeric fields are int, so
	 * values beyond the int range fit only in these two.
	 */
	public long attachmentHint;
	public int[] attestationTypes;
	public int authenticationAlgorithm;
	public int authenticatorIndex;
	public String description;
	public boolean hasSettings;
	public String icon;
	public boolean isRoamingAuthenticator;
	public boolean isSecondFactorOnly;
	public boolean isUserEnrolled;
	public int keyProtection;
	public int matcherProtection;
	/**
	 * The brackets after the name still make this a String[], the same type its getter and setter
	 * use.
	 */
	public String supportedExtensionIDs[];
	public int tcDisplay;
	public String tcDisplayContentType;
	public String title;
	public long userVerification;

	public String getAaid() {
		return aaid;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public AsmVersion[] getAsmVersions() {
		return asmVersions;
	}

	public void setAsmVersions(AsmVersion[] asmVersions) {
		this.asmVersions = asmVersions;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public long getAttachmentHint() {
		return attachmentHint;
	}

	public void setAttachmentHint(long attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public int[] getAttestationTypes() {
		return attestationTypes;
	}

	public void setAttestationTypes(int[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public int getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public void setAuthenticationAlgorithm(int authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public int getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public void setAuthenticatorIndex(int authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The boolean hasSettings gets the is-prefixed getter isHasSettings, following the JavaBean
	 * naming for booleans.
	 */
	public boolean isHasSettings() {
		return hasSettings;
	}

	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * For fields whose names already start with is, the getter reuses the field name and the
	 * setter drops the prefix. Tools that derive property names from accessors therefore see
	 * roamingAuthenticator, not isRoamingAuthenticator.
	 */
	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}

	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

	public int getKeyProtection() {
		return keyProtection;
	}

	public void setKeyProtection(int keyProtection) {
		this.keyProtection = keyProtection;
	}

	public int getMatcherProtection() {
		return matcherProtection;
	}

	public void setMatcherProtection(int matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

	public int getTcDisplay() {
		return tcDisplay;
	}

	public void setTcDisplay(int tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUserVerification() {
		return userVerification;
	}

	public void setUserVerification(long userVerification) {
		this.userVerification = userVerification;
	}

	@Override
	public String toString() {
		// The printed label is AuthenticatorInfo, not the class name. Arrays.toString prints null
		// for a null array and otherwise each element's own toString, so AsmVersion entries appear
		// as that class renders them.
		return "AuthenticatorInfo [aaid=" + aaid + ", asmVersions="
				+ Arrays.toString(asmVersions) + ", assertionScheme="
				+ assertionScheme + ", attachmentHint=" + attachmentHint
				+ ", attestationTypes=" + Arrays.toString(attestationTypes)
				+ ", authenticationAlgorithm=" + authenticationAlgorithm
				+ ", authenticatorIndex=" + authenticatorIndex
				+ ", description=" + description + ", hasSettings="
				+ hasSettings + ", icon=" + icon + ", isRoamingAuthenticator="
				+ isRoamingAuthenticator + ", isSecondFactorOnly="
				+ isSecondFactorOnly + ", isUserEnrolled=" + isUserEnrolled
				+ ", keyProtection=" + keyProtection + ", matcherProtection="
				+ matcherProtection + ", supportedExtensionIDs="
				+ Arrays.toString(supportedExtensionIDs) + ", tcDisplay="
				+ tcDisplay + ", tcDisplayContentType=" + tcDisplayContentType
				+ ", title=" + title + ", userVerification="
				+ userVerification + "]";
	}

}
