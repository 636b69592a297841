/*
 * Adds audio controls to a PlayerBackend that wraps an Android MediaPlayer. Track selection goes
 * straight to MediaPlayer.selectTrack, while switchChannel and setAudioKey are looked up by
 * reflection on playerClass as one-int methods and invoked only if found.
 */
package com.pelmezo.ktv;

import android.media.MediaPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class MediaPlayerAudioControl extends PlayerBackend {
    private Method setAudioKeyMethod;
    private Method switchChannelMethod;

    public MediaPlayerAudioControl(MediaPlayer player, int id) {
        super(player, id);

        // A lookup failure is only printed and leaves the Method null, which turns the matching
        // setter into a no-op.
        try {
            setAudioKeyMethod = playerClass.getMethod("setAudioKey", Integer.TYPE);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            switchChannelMethod = playerClass.getMethod("switchChannel", Integer.TYPE);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectTrack(int audioTrack) {
        mediaPlayer.selectTrack(audioTrack);
    }

    @Override
    public void switchChannel(int channel) {
        if (switchChannelMethod == null) {
            return;
        }
        try {
            // Exceptions from invoke are printed and swallowed; InvocationTargetException wraps
            // anything the player method itself throws.
            switchChannelMethod.invoke(mediaPlayer, channel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAudioKey(int key) {
        if (setAudioKeyMethod == null){
            return;
        }
        try {
            setAudioKeyMethod.invoke(mediaPlayer, key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


}
