/*
 * Enum with one constant, JIT_KEY, whose fixed description string is read through getDESCRIPTION.
 */
package cn.com.talvevo.finger.constant;

public enum FingerKeyList {

	JIT_KEY("NO ERROR");

	private final String DESCRIPTION;

	FingerKeyList(String description){
		DESCRIPTION=description;
	}

	public String getDESCRIPTION() {
		return DESCRIPTION;
	}

}
