/*
 * Contract for judging whether the bytes buffered so far form a complete, incomplete or bad reply.
 */
package zenlevex.key.bt.sdk;

public interface IRecvDataAnalyzer {
    public static final int DATA_SUCCESS = 0;//接收数据成功
    public static final int DATA_INCOMPLETE = 1;//数据接收不全，继续接受
    public static final int DATA_ERR = 2;//数据接收错误

    public int analyze(byte[] data, int len);
}
