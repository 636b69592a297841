package app.score;

/**
 * 声音监听器.
 */

public abstract class ScoreListener {
    protected ToneDispatcher dispatcher = ToneDispatcher.getInstance();

    /**
     * Registering twice has no effect. The first listener to register attaches the dispatcher to
     * the audio source.
     */
    public void register() {
        dispatcher.addListener(this);
    }

    /**
     * When the last listener unregisters, the dispatcher is detached again.
     */
    public void unregister() {
        dispatcher.removeListener(this);
    }

    /**
     * 每10毫秒进行一次回调
     *
     * @param startTime start time of current tone (ms).
     * @param endTime end time of current tone(ms).
     * @param index the index of the tone corresponding to the frequency.
     * @param clarity clarity of the tone.
     */
    public abstract void onNoteDetected(long startTime, long endTime, int index,
            int clarity);
}
