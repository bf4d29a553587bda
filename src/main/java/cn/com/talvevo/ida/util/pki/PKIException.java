package cn.com.talvevo.ida.util.pki;

/**
 * Checked exception of the PKI toolkit: an error code (e.g. "8120") and its description.
 */
public class PKIException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errCode;
    private String errDesc;

    public PKIException(String errDesc) {
        this(null, errDesc);
    }

    public PKIException(String errCode, String errDesc) {
        super(errCode == null ? errDesc : errCode + " " + errDesc);
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    public PKIException(String errCode, String errDesc, Throwable cause) {
        super(errCode == null ? errDesc : errCode + " " + errDesc, cause);
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrDesc() {
        return errDesc;
    }
}
