package cn.com.talvevo.fido.tlv;

/**
 * Exception which is thrown when an argument is invalid.
 *
 */
public class InvalidArgumentException extends Exception{
    /**
     * A checked exception, so callers must catch or declare it; msg becomes the detail message.
     */
    public InvalidArgumentException(String msg){
        super(msg);
    }
}
