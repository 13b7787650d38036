/*
 * Playback callbacks typed by the concrete proxy. AndroidPlayerProxy passes itself to each one,
 * and onError also covers exceptions thrown while setting a source.
 */
package cn.galvivel.android.common.player;

/********************************************************
 * <p>
 * 描述: 播放监听接口
 * <p>
 ********************************************************/
public interface PlayerListener<T extends PlayerProxy> {

    void onPrepared(T playerProxy);

    void onPlayOver(T playerProxy);

    void onError(T playerProxy);

    void onSeekComplete(T playerProxy);

}
