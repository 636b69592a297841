/*
 * Tracks a playback position in milliseconds using the device uptime clock, which stops during
 * deep sleep. start records the current uptime and an initial offset, pause freezes the current
 * position, and resume restarts counting from that frozen position. A positive stopTime freezes
 * the position for good, and pause, resume and start then only log a warning until reset clears
 * every field.
 */
package app.score;

import android.os.SystemClock;
import android.util.Log;

public class PlayClock {

    long startTime;
    long stopTime;
    long pauseTime;
    long offsetMs;

    /**
     * Checks for stopped first, then paused, then not started, then running. For example,
     * start(2000) at uptime 10000 reads 2500 at uptime 10500; negative results are clamped to 0.
     */
    public long getPosition() {
        if (this.stopTime > 0L) {
            return this.stopTime - this.startTime + this.offsetMs;
        } else if (this.pauseTime > 0L) {
            return this.pauseTime;
        } else if (this.startTime <= 0L) {
            return 0L;
        } else {
            long position = SystemClock.uptimeMillis() - this.startTime + this.offsetMs;
            return position > 0L ? position : 0L;
        }
    }

    public void pause() {
        if (this.stopTime > 0L) {
            Log.w("PlayClock", "cannot pause a stopped clock");
        } else {
            // A second pause keeps the first frozen position instead of overwriting it.
            if (this.pauseTime <= 0L) {
                this.pauseTime = this.getPosition();
            }

        }
    }

    public void reset() {
        this.startTime = 0L;
        this.stopTime = 0L;
        this.pauseTime = 0L;
        this.offsetMs = 0L;
    }

    public void resume() {
        if (this.stopTime > 0L) {
            Log.w("PlayClock", "cannot resume a stopped clock");
        } else if (this.pauseTime <= 0L) {
            Log.w("PlayClock", "cannot resume a running clock");
        } else {
            // Restarting with the frozen position as the offset makes counting continue from the
            // paused point, so a pause at 2500 resumes at 2500.
            this.start(this.pauseTime);
            this.pauseTime = 0L;
        }
    }

    /**
     * Drops the pause without restarting, so the position jumps to uptime minus the original start
     * plus the offset, as if no pause had happened.
     */
    public void clearPause() {
        if (this.stopTime > 0L) {
            Log.w("PlayClock", "clock has been stopped");
        } else {
            SystemClock.uptimeMillis();
            if (this.pauseTime > 0L) {
                this.pauseTime = 0L;
            }

        }
    }

    public void start(long startOffset) {
        if (this.stopTime > 0L) {
            Log.w("PlayClock", "clock has been stopped");
        } else {
            this.startTime = SystemClock.uptimeMillis();
            this.offsetMs = startOffset;
        }
    }
}
