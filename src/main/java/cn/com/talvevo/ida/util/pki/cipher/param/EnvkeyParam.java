package cn.com.talvevo.ida.util.pki.cipher.param;

/** The result type of Session.generateKeyPair_ex (an enveloped key pair of a crypto card). */
public class EnvkeyParam {
}
