package cn.com.talvevo.mctk.process;

import cn.com.talvevo.pnxclient.PNXClientSupport;

import java.io.Serializable;

/**
 * 数字信封，负责加密签名数据，和解密数字信封
 */
public class Enevlope extends PNXClientSupport<EnevlopeManager> implements Serializable{
	
	public Enevlope(){
		super(new EnevlopeManager());
	}
	
	/**
	 * 功能: 加密一段指定的签名或明文数据，并返回数字信封格式的加密信息。
	 * @param plainData Base64的明文数据
	 * @param certs 加密对象证书的别名数组
	 * @param symmetricsEncryptAlgMark 对称密钥加密算法，支持 sm4、sm1，其他值使用 DESede ECB 模式
	 *  内部实现过程会生成对应的随机对称密钥。
	 * @return  加密信息。
	 * @throws Exception
	 */
	public byte[] encrypt(String plainData, String[] certs,
			String symmetricsEncryptAlgMark) throws Exception {
		return pnxManager.encrypt(plainData, certs, symmetricsEncryptAlgMark);
	}
	
	public byte[] decrypt(byte[] resultData, String certAila,
			String certPwd) throws Exception {
		return pnxManager.open_enevlope(resultData, certAila, certPwd);
	}
	
}
