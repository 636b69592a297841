/*
 * Single callback that is handed the player once its media is ready.
 */
package com.pelmezo.ktv;

public interface MediaReadyListener {
    /**
     * 加载缓存资源依赖监听器
     */
    void onMediaReady(AbstractThunderPlayer abstractThunderPlayer);
}
