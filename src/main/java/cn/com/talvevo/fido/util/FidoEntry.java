/*
 * Carries the state of one FIDO request between steps as a mutable bean: caller context and
 * package, PIN, bind and identify flags, the UAF message, the chosen certificate and digest
 * algorithm, and aliases. It does no checking; every setter stores the value as given. Only
 * getClientPkgName and getuAFIntentTypeResult derive a value, from the context and from the stored
 * intent type; the other getters return their field unchanged.
 */
package cn.com.talvevo.fido.util;

import android.content.Context;

import cn.com.talvevo.pnxclient.pojo.CertEntry;

public class FidoEntry {

    /**
     * Subclasses can read these protected fields directly as well as through the accessors.
     */
    protected String faceId;
    protected String pwd;
    protected Context ctx;
    protected String callingPackageName;
    protected String bind;
    protected String identifyFlag;
    protected String hardType;
    protected String uafMsg;
    private CertEntry cert;
    /**
     * Digest choice as a DigestAlg constant; null until setAlg is called.
     */
    private DigestAlg alg;
    private String appMode;
    private boolean isInit;
    private String fingerAlias;

    /**
     * Asks the stored Context for its package name, so setCtx must be called first or this throws
     * NullPointerException.
     */
    public String getClientPkgName() {
        return ctx.getPackageName();
    }

    /**
     * These three fields start as empty strings, while the other reference fields start as null.
     */
    private String certAlias = "";

    private String uAFIntentType = "";

    private String channelBindings = "";

    public String getChannelBindings() {
        return channelBindings;
    }

    public void setChannelBindings(String channelBindings) {
        this.channelBindings = channelBindings;
    }

    /**
     * Passes the stored intent type, which is empty until setuAFIntentType is called, to
     * UafIntentResultType.getResultType and returns its answer.
     */
    public String getuAFIntentTypeResult() {
        return UafIntentResultType.getResultType(getuAFIntentType());
    }

    public String getuAFIntentType() {
        return uAFIntentType;
    }

    public void setuAFIntentType(String uAFIntentType) {
        this.uAFIntentType = uAFIntentType;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getCallingPackageName() {
        return callingPackageName;
    }

    public void setCallingPackageName(String callingPackageName) {
        this.callingPackageName = callingPackageName;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getIdentifyFlag() {
        return identifyFlag;
    }

    public void setIdentifyFlag(String identifyFlag) {
        this.identifyFlag = identifyFlag;
    }

    public String getUafMsg() {
        return uafMsg;
    }

    public void setUafMsg(String uafMsg) {
        this.uafMsg = uafMsg;
    }

    public CertEntry getCert() {
        return cert;
    }

    public void setCert(CertEntry cert) {
        this.cert = cert;
    }

    public DigestAlg getAlg() {
        return alg;
    }

    public void setAlg(DigestAlg alg) {
        this.alg = alg;
    }

    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    public String getHardType() {
        return hardType;
    }


    public void setInit(boolean init) {
        isInit = init;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getFingerAlias() {
        return fingerAlias;
    }

    public void setFingerAlias(String fingerAlias) {
        this.fingerAlias = fingerAlias;
    }

    @Override
    public String toString() {
        // Writes every field, including the context and the flag that only setInit writes, as
        // name=value pairs inside brackets.
        return "FidoEntry [faceId=" + faceId + ", pwd=" + pwd + ", ctx=" + ctx
                + ", callingPackageName=" + callingPackageName + ", bind="
                + bind + ", identifyFlag=" + identifyFlag + ", hardType=" + hardType
                + ", uafMsg=" + uafMsg + ", cert=" + cert + ", alg=" + alg
                + ", appMode=" + appMode + ", isInit=" + isInit
                + ", fingerAlias=" + fingerAlias
                + ", certAlias=" + certAlias + ", uAFIntentType="
                + uAFIntentType + ", channelBindings=" + channelBindings + "]";
    }

}
