/*
 * Base for play states that present the player interface but turn most calls away. Each
 * unsupported method logs its name through getName and does nothing, returning false or zero where
 * a value is needed. Only getDuration and setTone answer with real values: the first comes from
 * the player given to setPlayer, the second from the ThunderMediaPlayer passed to the constructor.
 */
package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

import media.MediaSource;

public abstract class BaseMediaPlayState extends AbstractThunderPlayer {
    public String tag = BaseMediaPlayState.class.getSimpleName();
    protected ThunderMediaPlayer player;

    public void enter() {
    }

    public BaseMediaPlayState(ThunderMediaPlayer player) {
        this.player = player;
    }

    /**
     * Stores the player that getDuration asks; while the stored player is null, getDuration
     * returns 0.
     */
    public void setPlayer(AbstractThunderPlayer iThunderPlayer) {
        this.iThunderPlayer = iThunderPlayer;
    }

    @Override
    public void changeBGVideo(String bgvideo) {
        Logger.debug(tag, getName() + ": do not support changeBGVideo");
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        if (iThunderPlayer != null) {
            return iThunderPlayer.getDuration();
        }else{
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        Logger.debug(tag, getName() + ": no support isPlaying");
        return false;
    }

    @Override
    public boolean pause() {
        Logger.debug(tag, getName() + ": no support pause");
        return false;
    }

    @Override
    public void prepareAsync() {
        Logger.debug(tag, getName() + ": no support prepareAsync");
    }

    @Override
    public void reset() {
        Logger.debug(tag, getName() + ": no support reset");
    }

    @Override
    public void resume() {
        Logger.debug(tag, getName() + ": no support resume");
    }

    @Override
    public void seek(long currentMsec) {
        Logger.debug(tag, getName() + ": no support seek");
    }

    @Override
    public void setDataSource(MediaSource dataSpec) {
        super.setDataSource(dataSpec);
    }

    /**
     * Leaves the tone unchanged and returns the player's current tone value, so the caller sees
     * the tone that is still in effect.
     */
    @Override
    public int setTone(int tone) {
        Logger.debug(tag, getName() + ": no support setTone");
        return player.getToneValue();
    }

    @Override
    public void setVolume(int volume) {
        Logger.debug(tag, getName() + ": no support setVolume");
    }

    @Override
    public void start() {
        Logger.debug(tag, getName() + ": no support start");
    }

    @Override
    public void stop() {
        Logger.debug(tag, getName() + ": no support stop");
    }


}
