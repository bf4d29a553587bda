/*
 * Exception carrying a numeric error code, such as those in AudioCommErr, plus optional text.
 */
package drarivia.key.audio.sdk;

/**
 * 声音KEY的异常
 *
 */
public class AudioKeyExcep extends Exception {
	public int code;
	public String info;

	public AudioKeyExcep(int code) {
		this(code, "");
	}

	public AudioKeyExcep(int code, String info) {
		super();
		this.code = code;
		this.info = info;
	}

	@Override
	public void printStackTrace() {

		// Prints only the code in hex, e.g. FtAudioKeyExcep(60030200), to standard output instead
		// of a stack trace.
		System.out.println(String.format("FtAudioKeyExcep(%x)", code));
	}
}
