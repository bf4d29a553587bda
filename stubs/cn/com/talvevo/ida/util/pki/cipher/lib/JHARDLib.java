/*
 * Stand-in for the session of the SJY05 PCI crypto card (JSJY05B_LIB, native "SessionDll"), a
 * DEVICE this machine lacks: Initialize reports that no card is present.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;

public class JHARDLib extends NoDeviceSession {

    public void Initialize(String cfgName) throws PKIException {
        throw noDevice();
    }

    public void Finalize() throws PKIException {
    }

    public String getSessVersion() throws PKIException {
        throw noDevice();
    }
}
