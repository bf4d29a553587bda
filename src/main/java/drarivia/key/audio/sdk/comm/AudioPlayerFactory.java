/*
 * Maps a player type code to that player class's singleton through getInstance, so repeated calls
 * with one type return the same object.
 */
package drarivia.key.audio.sdk.comm;

/*
 * AudioPlayer 工厂
 */
public class AudioPlayerFactory {

    /*
     * 播放器类型
     */
    public static final int TYPE_DEFAULT = 1;
    /**
     * TYPE_DEFAULT and TYPE_STATIC share the value 1, so only TYPE_STATIC can appear as a case
     * label.
     */
    public static final int TYPE_STATIC = 1;
    public static final int TYPE_STREAM_100_BUF = 2;
    public static final int TYPE_STREAM_MIN_BUF = 3;
    public static final int TYPE_STREAM_VAR_BUF = 4;
    public static final int TYPE_STREAM_MIN_BUF_NO_STOP = 5;

    /**
     * 创建播放器
     */
    public static IAudioPlayer createPlayer(int type) {

        IAudioPlayer player = null;

        switch (type) {

            case TYPE_STATIC:
                player = AudioPlayerStatic.getInstance();
                break;
            case TYPE_STREAM_100_BUF:
                player = AudioPlayerStream100Buf.getInstance();
                break;
            case TYPE_STREAM_MIN_BUF:
                player = AudioPlayerStreamMinBuf.getInstance();
                break;
            case TYPE_STREAM_VAR_BUF:
                player = AudioPlayerStreamVarBuf.getInstance();
                break;
            case TYPE_STREAM_MIN_BUF_NO_STOP:
                player = AudioPlayerStreamMinBuf_NoStop.getInstance();
                break;

            // 默认流程是 TYPE_STATIC

            default:
                // Unknown codes recurse once with TYPE_DEFAULT, which hits the TYPE_STATIC case:
                // createPlayer(9) returns AudioPlayerStatic.
                player = createPlayer(TYPE_DEFAULT);
                break;
        }

        return player;
    }
}
