/*
 * Stand-in for the certificate store of the old HaiDun SD key (keystore mode OLDHAIDUNSDKEY), a
 * DEVICE this machine lacks: it reports that no key is present (C0000704).
 */
package cn.com.talvevo.pnxclient.handler;

public class HaiDunHardCardStoreHandler extends NoKeyDeviceHandler {
}
