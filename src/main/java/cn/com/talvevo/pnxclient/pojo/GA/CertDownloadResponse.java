package cn.com.talvevo.pnxclient.pojo.GA;

/**
 * The gateway's reply to a GA certificate download, as GwReponseParse.parseCertDwonloadMsg reads
 * it.
 */
public class CertDownloadResponse {

}
