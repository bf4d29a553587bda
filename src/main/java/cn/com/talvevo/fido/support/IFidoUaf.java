/*
 * A UAF operation: setFidoEntry supplies the input that verifyUaf checks and excute processes.
 */
package cn.com.talvevo.fido.support;

import cn.com.talvevo.fido.util.FidoEntry;

public interface IFidoUaf {
    String excute() throws Exception;

    void setFido(IFidoUaf fido);

    void setFidoEntry(FidoEntry fidoEntry);

    FidoRetInfo verifyUaf();
}
