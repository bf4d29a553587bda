package cn.com.talvevo.ida.util.pki.svs.v1;

/**
 * Error of the SVS messages: an error code (e.g. "01990007"), its description and, once known,
 * the version and type of the message that failed.
 */
public class SVSException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;
    private int version = -1;
    private int type = -1;

    public SVSException(String code, String msg) {
        super(code + " " + msg);
        this.code = code;
    }

    public SVSException(String code, String msg, Throwable cause) {
        super(code + " " + msg, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
