/*
 * Stand-in for the certificate store of a hardware key reached through its Java interface
 * (keystore mode SDKEY_JAVA_INTERFACE), a DEVICE this machine lacks: it reports that no key is
 * present (C0000704).
 */
package cn.com.talvevo.pnxclient.handler;

public class JavaKeyStoreHandler extends NoKeyDeviceHandler {
}
