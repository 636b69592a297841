/*
 * Keeps per-download stop and pause flags in static maps keyed by the download id, and binds each
 * DownloadParams to its controller so getDownloadController can find it later. The constructor
 * registers an id with an unset stop flag. stop() raises the flag and then waits on STOP_MAP for
 * up to 300 ms; clearById drops the id from every map and calls notifyAll, which ends that wait
 * early. needStop and isPause are static, so code holding only an id can poll them. Callbacks pass
 * through downloadListener to whichever listener is currently set.
 */
package com.pelmezo.android.stb.util.download;

import android.os.SystemClock;
import android.util.Pair;

import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadController implements IDownloadController {
    public static final String TAG = "DownloadController";
    /**
     * Maps each id to its stop flag and its params; the map object is also the lock and
     * wait/notify monitor for stop, needStop and clearById.
     */
    private static final HashMap<Long, Pair<AtomicBoolean, DownloadParams>> STOP_MAP = new HashMap();
    /**
     * Holds one controller per params, compared by DownloadParams equals and hashCode, so a newer
     * controller with equal params replaces the older one.
     */
    private static final HashMap<DownloadParams, DownloadController> DOWNLOAD_MAP = new HashMap();
    /**
     * An id that is absent counts as not paused.
     */
    private static final HashMap<Long, Boolean> PAUSE_MAP = new HashMap();
    private long id = 0;
    private DownloadListener listener = null;
    /**
     * Reads listener on every callback, so setListener redirects later events; with no listener
     * set, events are dropped.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloaded(String taskId, String url, String filePath, int fileSize) {
            if (DownloadController.this.listener != null) {
                DownloadController.this.listener.onDownloaded(taskId, url, filePath, fileSize);
            }
        }

        @Override
        public void onFail(String taskId, int state, int code, String msg) {
            if (DownloadController.this.listener != null) {
                DownloadController.this.listener.onFail(taskId, state, code, msg);
            }
        }

        @Override
        public void onProgress(String taskId, int percent) {
            if (DownloadController.this.listener != null) {
                DownloadController.this.listener.onProgress(taskId, percent);
            }
        }

        @Override
        public void onStart(String taskId, String url, String filePath, long totalSize) {
            if (DownloadController.this.listener != null) {
                DownloadController.this.listener.onStart(taskId, url, filePath, totalSize);
            }
        }

    };
    private DownloadParams params;

    public DownloadController(DownloadBean pBean, DownloadParams envParams, DownloadListener listener) {
        id = pBean.id;
        params = envParams;
        // A reused id gets a fresh, unset flag that replaces any earlier entry.
        STOP_MAP.put(id, new Pair<>(new AtomicBoolean(false), envParams));

        //绑定控制器
        if (envParams != null) {
            DOWNLOAD_MAP.put(envParams, this);
        }

        this.listener = listener;
    }

    public static void clearById(long id) {
        synchronized (STOP_MAP) {
            Pair<AtomicBoolean, DownloadParams> stopBean = STOP_MAP.get(id);
            if (stopBean != null) {
                DownloadController controller = DOWNLOAD_MAP.get(stopBean.second);
                // Unbinds the params only while they still point at this id's controller, so a
                // newer controller bound to equal params stays bound.
                if (controller != null && controller.id == id) {
                    DOWNLOAD_MAP.remove(stopBean.second);
                }
            }
            STOP_MAP.remove(id);
            // Wakes a stop() call that is waiting on this monitor, so it returns before its 300 ms
            // limit.
            STOP_MAP.notifyAll();
            PAUSE_MAP.remove(id);
        }
    }

    public static DownloadController getDownloadController(DownloadParams envParams) {
        if (envParams == null) {
            return null;
        } else {
            return DOWNLOAD_MAP.get(envParams);
        }
    }

    public static boolean isPause(long id) {
        Boolean paused = PAUSE_MAP.get(id);
        if (null != paused) {
            return paused.booleanValue();
        } else {
            return false;
        }
    }

    public static boolean needStop(long id) {
        boolean stop = false;
        synchronized (STOP_MAP) {
            Pair<AtomicBoolean, DownloadParams> stopBean = STOP_MAP.get(id);
            // A missing entry means stop, so an id that was never registered or was already
            // cleared reports true.
            if (stopBean == null) {
                stop = true;
            } else {
                stop = stopBean.first.get();
            }
        }
        return stop;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public boolean isDownloading() {
        return !needStop(id);
    }

    @Override
    public void pause() {
        PAUSE_MAP.put(id, true);
    }

    @Override
    public void resume() {
        PAUSE_MAP.remove(id);
    }

    public void setListener(DownloadListener pListener) {
        listener = pListener;
    }

    @Override
    public void stop() {
        synchronized (STOP_MAP) {
            Pair<AtomicBoolean, DownloadParams> stopBean = STOP_MAP.get(id);
            if (stopBean != null) {
                stopBean.first.set(true);
                STOP_MAP.put(id, stopBean);
                long waitStart = SystemClock.uptimeMillis();
                try {
                    // wait releases the STOP_MAP lock, which lets clearById enter and notify; the
                    // call returns on notify or after 300 ms.
                    STOP_MAP.wait(300);//等待停止，最多300毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "wait pass:" + (SystemClock.uptimeMillis() - waitStart));
            }
        }
    }

    private static DownloadParams playingParams;

    public static DownloadParams getPlayingParams() {
        return playingParams;
    }

    public static void setPlayingParams(DownloadParams playingParams) {
        DownloadController.playingParams = playingParams;
    }
}
