/*
 * Runs a KTV audio track player as a state machine: public commands such as start, pause, stop,
 * setVolume and reset go to the current BasePlayerState, and changeState swaps that state, hands
 * it the KtvPlayer and calls its enter(). Listener callbacks run asynchronously. The post methods
 * and notifyProgress queue messages with codes 1 to 5 on a handler bound to a HandlerThread owned
 * by this instance, and handleMessage sends each code to its listener on that thread. Two
 * TrackItems, a synchronized pending-track list and all states are built in the constructor before
 * any command can reach the current state.
 */
package com.pelmezo.ktv;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播放器管理类，维护播放器状态，和好多Listener
 *
 */
public class AudioTrackPlayerManager implements Handler.Callback {

	/**
	 * Shared by all instances, so each handler thread gets a distinct suffix: the first manager's
	 * thread is "a-track-player#1", the second's "#2".
	 */
	private static final AtomicInteger threadSeq = new AtomicInteger();

	public interface StartListener {
		void onStart(AudioTrackPlayerManager player);
	}

	public interface CompleteListener {
		void onComplete(AudioTrackPlayerManager player);
	}

	public interface ProgressListener {
		/**
		 * handleMessage ignores the returned boolean.
		 */
		boolean onProgress(AudioTrackPlayerManager player, int curPosition,
				int duration);
	}

	public interface StopListener {
		void onStop(AudioTrackPlayerManager player);
	}

	public interface SeekListener {
		void onSeek(AudioTrackPlayerManager player);
	}

	public String tag = AudioTrackPlayerManager.class.getSimpleName();

	private List<TrackItem> tracks;
	/**
	 * Synchronized list; seekTo and hasMultipleTracks decide by its size.
	 */
	private List<TrackItem> pendingTracks;
	/**
	 * Starts as initState; every forwarding method needs it to be non-null.
	 */
	private BasePlayerState state = null;
	private IdleState initState = null;
	private PreparedState preparedState = null;
	private StopState stopState = null;
	private PlayingState playingState = null;
	private PlayerState pausedState = null;
	private CompletedState completedState = null;
	private ErrorState errorState = null;
	private final Handler handler;

	/**
	 * The last volume passed to setVolume; setPaused(false) and seekTo apply it again.
	 */
	private int volume = 0;

	/**
	 * Set back to 0 by reset, and by seekTo when fewer than two tracks are pending.
	 */
	private Integer position = new Integer(0);

	private KtvPlayer player = null;

	private StartListener startListener = null;
	private CompleteListener completeListener = null;
	private ProgressListener progressListener = null;
	private StopListener stopListener = null;
	private SeekListener seekListener = null;

	/**
	 * Only setPaused changes this flag; it never changes the current state.
	 */
	private boolean paused = false;

	public AudioTrackPlayerManager(KtvPlayer ktvPlayer) {
		super();
		initTracks();
		handler = createHandler();
		this.player = ktvPlayer;
		state.setPlayer(player);
		stopState.setCallback(new StopState.Callback() {
		});
	}

	private Handler createHandler() {
		HandlerThread handlerThread = new HandlerThread("a-track-player#"
				+ threadSeq.incrementAndGet());
		handlerThread.start();
		// Passing this as the callback makes handleMessage run on the new thread, not on the
		// caller's.
		return new Handler(handlerThread.getLooper(), this);
	}

	public CompletedState getCompletedState() {
		return completedState;
	}

	public IdleState getInitState() {
		return initState;
	}

	public PreparedState getPreparedState() {
		return preparedState;
	}

	public PlayerState getPausedState() {
		return pausedState;
	}

	public StopState getStopState() {
		return stopState;
	}

	public PlayingState getPlayingState() {
		return playingState;
	}

	public ErrorState getErrorState() {
		return errorState;
	}

	public List<TrackItem> getPendingTracks() {
		return pendingTracks;
	}

	public List<TrackItem> getTracks() {
		return tracks;
	}

	public long getDuration() {
		return this.state.getDuration();
	}

	public String getLyricString() {
		KtvPlayer ktvPlayer = this.player;
		if (ktvPlayer == null)
			return null;
		return ktvPlayer.getLyricString();
	}

	public Integer getPosition() {
		return position;
	}

	/**
	 * Builds the lists before the states, which are created last.
	 */
	void initTracks() {
		tracks = createTracks();
		pendingTracks = Collections
				.synchronizedList(new ArrayList<TrackItem>());
		initStates();
	}

	void initStates() {
		initState = new IdleState(this);
		preparedState = new PreparedState(this);
		new AudioTrackPlayer(this);
		stopState = new StopState(this);
		playingState = new PlayingState(this);
		pausedState = new PlayerState(this);
		completedState = new CompletedState(this);
		errorState = new ErrorState(this);
		state = initState;
	}

	/**
	 * Reads state once, so both comparisons test the same value even if another thread changes
	 * states.
	 */
	public boolean isActive() {
		BasePlayerState current = state;
		return (current == playingState || current == pausedState);
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isReady() {
		return this.state.isReady();
	}

	/**
	 * Stops first, which sets the volume to 0. It then clears the position and resets whichever
	 * state stop left current.
	 */
	public void reset() {
		this.stop();
		this.position = 0;
		this.state.reset();
	}

	public void pause() {
		this.state.pause();
	}

	public void start() {
		Logger.debug(tag, "start");
		this.state.start();
	}

	public void stop() {
		// Also stores 0 as the saved volume, so a later setPaused(false) stays silent.
		this.setVolume(0);
		this.state.stop();
	}

	/**
	 * Progress goes out as message 5, with the position in arg1 and the duration in arg2.
	 */
	public void notifyProgress(int currentPosition, int duration) {
		handler.sendMessage(handler
				.obtainMessage(5, currentPosition, duration));
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.player = null;
		this.state = null;
	}

	public void setCompleteListener(CompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes are 1 start, 2 complete, 3 stop, 4 seek and 5 progress; other codes are ignored.
		// Each listener is read into a local first, so a setter running at the same time cannot
		// null it between the check and the call.
		switch (msg.what) {
		case 5: {
			ProgressListener progressListener = this.progressListener;
			if (progressListener != null) {
				progressListener.onProgress(this, msg.arg1, msg.arg2);
			}
			break;
		}
		case 4: {
			SeekListener seekListener = this.seekListener;
			if (seekListener != null) {
				seekListener.onSeek(this);
			}
			break;
		}
		case 3: {
			StopListener stopListener = this.stopListener;
			if (stopListener != null) {
				stopListener.onStop(this);
			}
			break;
		}
		case 2: {
			CompleteListener completeListener = this.completeListener;
			if (completeListener != null) {
				completeListener.onComplete(this);
			}
			break;
		}
		case 1: {
			StartListener startListener = this.startListener;
			if (startListener != null) {
				startListener.onStart(this);
			}
			break;
		}
		}
		return true;
	}

	public void setStartListener(StartListener startListener) {
		this.startListener = startListener;
	}

	public void setSeekListener(SeekListener seekListener) {
		this.seekListener = seekListener;
	}

	public void setStopListener(StopListener stopListener) {
		this.stopListener = stopListener;
	}

	/**
	 * Only the current state gets the player here; later states get it in changeState.
	 */
	public void setPlayer(KtvPlayer player) {
		this.player = player;
		this.state.setPlayer(this.player);
	}

	/**
	 * Synchronized so transitions run one at a time. setPlayer runs before enter() so the state
	 * can use the player on entry. enter() may call changeState again, as CompletedState does, and
	 * Java locks are reentrant on the same thread.
	 */
	public synchronized void changeState(BasePlayerState state) {
		Logger.debug(tag, "change AudioTrackPlayState : " + this.state.getName()
				+ "---> " + state.getName());
		this.state = state;
		this.state.setPlayer(this.player);
		this.state.enter();
	}

	public boolean hasMultipleTracks() {
		// True when the list is empty or holds two or more items; false only for exactly one.
		return pendingTracks.isEmpty() || pendingTracks.size() > 1;
	}

	/**
	 * With fewer than two pending tracks, seekTo(5000) leaves the position at 0 and does not touch
	 * the volume. Otherwise it stores 5000 and reapplies the saved volume. It returns true either
	 * way.
	 */
	public boolean seekTo(int position) {
		if (this.pendingTracks.size() < 2) {
			synchronized (this.position) {
				this.position = 0;
				return true;
			}
		}
		this.position = position;
		setVolume(this.volume);
		return true;
	}

	/**
	 * Mutes without overwriting the saved volume: with volume 80, setPaused(true) sends 0 and
	 * setPaused(false) sends 80 again. Returns its argument.
	 */
	public boolean setPaused(boolean paused) {
		this.paused = paused;
		if (paused) {
			this.state.setVolume(0);
		} else {
			this.state.setVolume(volume);
		}
		return paused;
	}

	public void toStopState() {
		this.changeState(this.stopState);
	}

	public void setVolume(int volume) {
		this.volume = volume;
		this.state.setVolume(volume);
	}

	List<TrackItem> createTracks() {
		List<TrackItem> items = new ArrayList<TrackItem>(2);
		for (int idx = 0; idx < 2; idx++) {
			items.add(new TrackItem());
		}
		return items;
	}

	/**
	 * Each post method queues an empty message, so its listener runs later on the handler thread.
	 */
	public void postComplete() {
		handler.sendEmptyMessage(2);
	}

	public void postStart() {
		handler.sendEmptyMessage(1);
	}

	public void postSeek() {
		handler.sendEmptyMessage(4);
	}

	public void postStop() {
		handler.sendEmptyMessage(3);
	}

	/**
	 * Returns null when no player is set.
	 */
	public byte[] getLyricBytes() {
		KtvPlayer ktvPlayer = this.player;
		if (ktvPlayer != null) {
			return ktvPlayer.getAudioLyrics();
		}
		return null;
	}

	public KtvPlayer getPlayer() {
		return player;
	}

}
