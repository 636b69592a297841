package com.pelmezo.ktv;

/**
 * 播放完成状态
 *
 */
public class CompletedState extends BasePlayerState {

	public String name = CompletedState.class.getSimpleName();

	public CompletedState(AudioTrackPlayerManager tracker3) {
		super(tracker3);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void enter() {
		for (TrackItem trackItem : this.tracks) {
			trackItem.reset();
		}
		AudioTrackPlayerManager player = this.owner;
		player.changeState(player.getPreparedState());
		this.owner.postComplete();
	}
}
