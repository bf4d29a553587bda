/*
 * Implements both PIN callbacks as empty methods, so results are ignored.
 */
package cn.com.talvevo.fido.util;

public  class FidoPinCallImpl implements FidoPinCallIntf {
    @Override
    public void onAuthenticationSucceeded(String s) {

    }

    @Override
    public void onAuthenticationFailed(String s) {

    }
}
