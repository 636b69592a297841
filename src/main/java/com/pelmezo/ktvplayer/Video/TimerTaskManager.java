/*
 * Runs one repeating java.util.Timer task that calls the TimerCallback's onTick every intervalMs,
 * starting immediately, on the Timer's own thread. Pausing only sets a flag that each tick checks,
 * so the task keeps firing but does nothing. stop cancels the task but keeps the Timer for a later
 * schedule. The callback is read on every tick, so ticks that run before it is set are skipped.
 */
package com.pelmezo.ktvplayer.Video;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskManager {
    private Timer timer;              // 主定时器
    private TimerTask timerTask;      // 定时任务
    private boolean paused;           // 暂停标志
    private long intervalMs;          // 定时器间隔（毫秒）

    // 定时回调接口
    private TimerCallback callback;

    // 构造函数：初始化定时器间隔
    public TimerTaskManager(long intervalMs) {
        this.intervalMs = intervalMs;
        this.paused = false;
        this.timer = new Timer();
        Log.d("TimerTaskManager", "TimerTaskManager 初始化，间隔: " + intervalMs + "ms");
    }

    // 暂停定时任务
    public void pause() {
        this.paused = true;
    }

    // 恢复定时任务
    public void resume() {
        // After pause the old task still exists, so resume only clears the flag; after stop the
        // task is gone, so resume schedules a new one.
        this.paused = false;
        if (timerTask == null && timer != null) {
            schedule();
        }
    }

    // 设置定时回调
    public void setCallback(TimerCallback callback) {
        this.callback = callback;
        Log.d("TimerTaskManager", "设置 callback: " + (callback != null ? "不为空" : "为空"));
    }

    // 启动定时任务
    public void schedule() {
        // While paused, this resumes instead. Example: paused with a live task, the flag is
        // cleared, that task keeps running and no new one is created.
        if (this.paused) {
            this.resume();
            return;
        }

        // 取消已有的任务
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

        if (this.timer == null) {
            this.timer = new Timer();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!paused && callback != null) {
                    callback.onTick();
                }
            }
        };

        this.timerTask = task;
        try {
            // 立即开始，然后按间隔重复执行
            this.timer.scheduleAtFixedRate(task, 0, this.intervalMs);
            Log.d("TimerTaskManager", "成功安排定时任务，间隔: " + this.intervalMs + "ms");
        } catch (Exception e) {
            Log.e("TimerTaskManager", "安排定时任务失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // 停止定时器
    public void stop() {
        this.paused = false;

        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

        if (this.timer != null) {
            this.timer.purge();
        }
    }

    // 定时回调接口
    public interface TimerCallback {
        void onTick();
    }
}
