/*
 * Stand-in for the session of the Cavium HSM (JSJY05B_LIB with JniUse=JNI8), a DEVICE this
 * machine lacks: it opens, and every operation reports that no device is present.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

public class JCaviumLib extends NoDeviceSession {
}
