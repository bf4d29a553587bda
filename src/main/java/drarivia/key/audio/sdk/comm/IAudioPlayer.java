package drarivia.key.audio.sdk.comm;

import drarivia.key.audio.sdk.AudioKeyExcep;

/*
 * AudioPlayer 接口
 * 流程: onCreate - (onPrePlay - onPlay - onPostPlay - onPostSend)* - onDestroy
 */
public interface IAudioPlayer {

    void onCreate() throws AudioKeyExcep;

    void onPrePlay(byte[] playData, int playDataLen) throws AudioKeyExcep;

    void onPlay(byte[] playData, int playDataLen) throws AudioKeyExcep;

    void onPostPlay();

    void onPostSend();

    void onDestroy();
}
