/*
 * Process-wide holder of two ThunderPlayerImpl objects, made on first use: a normal one and a
 * secondary one that differ only in the boolean passed at construction. Each getter builds its
 * player through ThreadUtil.runOnUIThreadSync the first time and returns the cached one
 * afterwards.
 */
package com.pelmezo.ktv;

import android.content.Context;

import com.pelmezo.android.stb.util.api.ThreadUtil;

public class PlayerFactory {
    private static class SingletonHolder {
        private static PlayerFactory instance = new PlayerFactory();
    }

    /**
     * 获取PlayerFactory实例，单例模式
     */
    public static PlayerFactory getInstance() {
        return SingletonHolder.instance;
    }

    private ThunderPlayerImpl normalPlayer;
    private ThunderPlayerImpl secondaryPlayer;

    /**
     * synchronized so that two callers cannot both see null and build twice. context and config
     * matter only on the first call and are ignored once the player exists.
     */
    public synchronized ThunderPlayerImpl getPlayer(final Context context, final PlayerConfig config) {
        if (normalPlayer == null) {
            ThreadUtil.runOnUIThreadSync(new Runnable() {
                @Override
                public void run() {
                    normalPlayer = new ThunderPlayerImpl(context, config, false);
                }
            });

        }
        return normalPlayer;
    }

    public synchronized ThunderPlayerImpl getSecondaryPlayer(final Context context, final PlayerConfig config) {
        if (secondaryPlayer == null) {
            ThreadUtil.runOnUIThreadSync(new Runnable() {
                @Override
                public void run() {
                    secondaryPlayer = new ThunderPlayerImpl(context, config, true);
                }
            });

        }
        return secondaryPlayer;
    }

    private PlayerFactory() {
    }
}
