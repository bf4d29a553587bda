/*
 * Callbacks receiving either the entered PIN or a failure message.
 */
package cn.com.talvevo.fido.util;

public interface FidoPinCallIntf {

    void onAuthenticationSucceeded(String pin);

    void onAuthenticationFailed(String msg);
}
