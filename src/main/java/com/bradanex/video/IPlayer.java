package com.bradanex.video;

import android.view.SurfaceHolder;

/**
 * A player that VideoPlayerDecorator drives. It draws on a SurfaceView whose holder calls it back.
 */
public interface IPlayer extends SurfaceHolder.Callback {
    void play();

    void pause();

    void resume();

    void close();

    /**
     * Called once the video can be shown.
     */
    void onReady(String url);
}
