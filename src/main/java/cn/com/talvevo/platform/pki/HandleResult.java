package cn.com.talvevo.platform.pki;

import java.util.Arrays;

/**
 * 原生方法调用结果的封装类
 * 
 */
public class HandleResult {

    // 错误码
    public long errorCode;

    // 返回的数据
    public byte[] resultData;

    // 错误的具体描述
    public byte[] errorDescription;

    // 证书数据
    public byte[] cert;

    // hash算法标识
    public byte[] hashAlg;

    // 每次调用原生方法的数据流句柄
    public long handle;

    public long dataLength;
    
    // TSA时间戳相关参数
    public byte[] tsaHashData;
    
    public byte[] tsaTimeData;
    
    public byte[] tstInfoTime;

    /**
     * The default constructor
     */
    public HandleResult() {
        super();
    }

    /**
     * The constructor
     * 
     * @param errorCode
     *            错误码
     * @param resultData
     *            结果数据
     */
    public HandleResult(long errorCode, byte[] resultData) {
        super();
        this.errorCode = errorCode;
        this.resultData = resultData;
    }

    /**
     * The constructor
     * 
     * @param errorCode
     *            错误码
     * @param resultData
     *            结果数据
     * @param errorDescription
     *            错误描述
     * @param cert
     *            证书数据
     * @param hashAlg
     *            hash算法标识
     * @param symmAlg
     *            对称算法标识（未使用）
     */
    public HandleResult(long errorCode, byte[] resultData, byte[] errorDescription, byte[] cert, byte[] hashAlg,
            byte[] symmAlg) {
        super();
        this.errorCode = errorCode;
        this.resultData = resultData;
        this.errorDescription = errorDescription;
        this.cert = cert;
        this.hashAlg = hashAlg;
    }

    // Start the methods

    /**
     * 判断是否成功
     * 
     * @return 如果成功返回<code>true</code>，否则返回<code>false</code>
     */
    public boolean isSuccess() {
        // Only an errorCode of exactly 0 counts as success. reSet() sets it to -1, so a reset
        // result reads as failed until a call writes a new code.
        return errorCode == 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Equality and hash use only errorCode and the contents of resultData. The cert, hashAlg,
        // handle and other fields are ignored. The long is folded to an int by XOR of its two
        // halves.
        result = prime * result + (int) (errorCode ^ (errorCode >>> 32));
        result = prime * result + Arrays.hashCode(resultData);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HandleResult other = (HandleResult) obj;
        if (errorCode != other.errorCode)
            return false;
        if (!Arrays.equals(resultData, other.resultData))
            return false;
        return true;
    }

    /**
     * 获取结果数据
     * 
     * @return resultData 结果数据
     */
    public byte[] getResultData() {
        // Returns the stored array itself, so changes made by the caller show up in this result.
        return resultData;
    }

    /**
     * 以bytes格式设置结果数据
     * 
     * @param resultData
     *            the resultData to set
     */
    public void setResultData(byte[] resultData) {
        this.resultData = resultData;
    }

    /**
     * @return 获取hashAlg
     */
    public byte[] getHashAlg() {
        return hashAlg;
    }

    /**
     * 以16进制格式返回错误码
     * 
     * @return 错误码
     */
    public String hexErrorCode() {
        // The code is printed as unsigned, so -1 gives ffffffffffffffff.
        return Long.toHexString(this.errorCode);
    }

    /**
     * 
     * reSet(重置结果集)
     *
     */

    public void reSet() {
        // tsaHashData, tsaTimeData and tstInfoTime are left as they are.
        this.resultData = null;
        this.errorDescription = null;
        this.cert = null;
        this.hashAlg = null;
        this.errorCode = -1;
        this.handle = -1;
        this.dataLength = -1;
    }
}
