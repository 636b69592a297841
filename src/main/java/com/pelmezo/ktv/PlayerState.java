package com.pelmezo.ktv;

public class PlayerState extends BasePlayerState {
    public String tag = PlayerState.class.getSimpleName();

    public PlayerState(PlayerHost host) {
        super(host);
    }

    @Override
    public long getPosition() {
        return host.getPlayer().getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        host.getPlayer().seekTo(msec);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void play() {
        if(isPlaying()) return;
        player.resume();
        for (StateListener listener : listeners) {
            listener.onPlay();
        }
        host.setState(host.getPlayer());
    }

    @Override
    public void pause() {
        host.getPlayer().pause();
    }

    @Override
    public String getName() {
        return tag;
    }
}
