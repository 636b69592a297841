package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

import java.util.List;

/**
 * AudioTrackPlayerManager的状态基类
 */
public abstract class BasePlayerState {

    protected final AudioTrackPlayerManager owner;
    protected final List<TrackItem> tracks;
    protected final List<TrackItem> activeTracks;
    protected KtvPlayer backend;

    public BasePlayerState(AudioTrackPlayerManager owner) {
        this.owner = owner;
        this.tracks = owner.getTracks();
        this.activeTracks = owner.getPendingTracks();
    }

    public abstract String getName();

    public void setPlayer(KtvPlayer player) {
        this.backend = player;
    }

    /**
     * 没有播放器时不处理
     */
    public boolean isLocked() {
        return backend == null;
    }

    public void enter() {
        onEnter();
    }

    public void onEnter() {
    }

    public void start() {
        onStart();
    }

    public void onStart() {
    }

    public void reset() {
        onReset();
    }

    public void onReset() {
    }

    public void onEvent() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public boolean isReady() {
        return !activeTracks.isEmpty();
    }

    public long getDuration() {
        return isLocked() ? 0 : backend.getDuration();
    }

    /**
     * 选中的音轨(owner的position)用此音量，其余静音
     */
    public void setVolume(int volume) {
        synchronized (activeTracks) {
            for (int i = 0; i < activeTracks.size(); i++) {
                activeTracks.get(i).setVolume(i == owner.getPosition() ? volume : 0);
            }
        }
    }
}
