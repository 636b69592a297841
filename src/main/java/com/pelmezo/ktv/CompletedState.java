/*
 * On entry, resets every track item, moves the owner back to the prepared state, and then posts
 * message 2. That message makes the owner's complete listener run on its handler thread, after the
 * transition.
 */
package com.pelmezo.ktv;

/**
 * 播放完成状态
 *
 */
public class CompletedState extends BasePlayerState {

	public String name = CompletedState.class.getSimpleName();

	public CompletedState(AudioTrackPlayerManager owner) {
		super(owner);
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
		this.owner.changeState(this.owner.getPreparedState());
		this.owner.postComplete();
	}
}
