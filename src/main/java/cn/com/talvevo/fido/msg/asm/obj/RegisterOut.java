/*
 * Carries a registration result as two strings, the assertion and its assertion scheme name, with
 * accessors and a toString that prints both.
 */
package cn.com.talvevo.fido.msg.asm.obj;

/**
 * ASM接口RegisterOut实现
 * 
 */
public class RegisterOut {

	public String assertion;
	public String assertionScheme;

	public String getAssertion() {
		return assertion;
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	@Override
	public String toString() {
		return "RegisterOut [assertion=" + assertion + ", assertionScheme="
				+ assertionScheme + "]";
	}

}
