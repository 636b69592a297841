/*
 * A player state that asks the owner to post a start as soon as it is entered. On start it binds
 * the backend's audio streams to the owner's tracks and moves to playing, or falls back to init
 * when no track could be set up. Reset and event handling are handed to the error and playing
 * states.
 */
package com.pelmezo.ktv;

import android.os.Message;

import com.pelmezo.android.stb.util.interfaces.AduioInfo;
import com.pelmezo.android.stb.util.interfaces.PushMsgtoAudioTrackPlayerListener;

import java.util.List;

public class StopState extends BasePlayerState {
    public String tag = StopState.class.getSimpleName();

    public interface Callback {

    }

    public StopState(AudioTrackPlayerManager owner) {
        super(owner);
    }

    public void setCallback(Callback callback) {

    }

    private PushMsgtoAudioTrackPlayerListener createListener(final TrackItem track) {
        return new PushMsgtoAudioTrackPlayerListener() {
            @Override
            public void pushMsgtoAudioTrackPlayer(Message msg) {
                track.push(msg);
            }
        };
    }

    /**
     * Pairs audio info i with owner track i for indices below both list sizes and skips null
     * tracks; for example, 3 infos and 2 tracks use indices 0 and 1. Only index 0 passes its data
     * count to the backend and triggers the completed state. Returns true if any track was
     * prepared.
     */
    private boolean prepareTracks() {
        // Cleared first so tracks from an earlier start do not stay active.
        activeTracks.clear();
        List<AduioInfo> aduioInfos = backend.getAduioInfos();
        if (aduioInfos == null)
            return false;
        TrackItem.CompletionListener completionListener
                = new TrackItem.CompletionListener() {
            @Override
            public void onComplete() {

                owner.changeState(owner.getCompletedState());
            }
        };

        for (int i = 0;i < aduioInfos.size() && owner.getTracks().size() > i;i ++) {
            TrackItem track = owner.getTracks().get(i);
            if (track == null)
                continue;
            AduioInfo info = aduioInfos.get(i);
            track.configure(info.SamplesBits, info.Channels, info.SamplesRate);
            backend.setPushMsgtoAudioTrackPlayerListener(createListener(track), i);
            if (i == 0) {
                track.setDataNumListener(new TrackItem.DataNumListener() {
                    @Override
                    public void onDataNum(int num) {
                        backend.setAudioDataNum(num);
                    }
                });
                track.setCompletionListener(completionListener);
            }

            track.prepare();
            activeTracks.add(track);
        }
        return !activeTracks.isEmpty();
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void onEnter() {
        owner.postStart();
    }

    @Override
    public void onReset() {
        owner.getErrorState().onReset();
    }

    @Override
    public void onStart() {
        if (isLocked()) return;
        if (!prepareTracks()) {
            // Progress is reset to zero before the return to init.
            owner.notifyProgress(0, 0);
            owner.changeState(owner.getInitState());
        } else {
            backend.start();
            owner.postSeek();
            owner.changeState(owner.getPlayingState());
        }
    }

    @Override
    public void onEvent() {
        owner.getPlayingState().onEvent();
    }
}
