/*
 * Drives singing-score sessions as a lazily created singleton. scoreSong reads a lyric JSON file
 * on the caller's thread, then parses it on a three-thread pool. If notes are found, it derives
 * phrases, pitch bounds, the number of scorable notes and an end time, then builds a
 * StandardScoreImpl. The constructor hands one PlayClock to ToneDispatcher, and beginScoring hands
 * the same clock to the scorer, so detected-tone timestamps and scoring positions share a
 * timeline. The score callback must be set before scoreSong for the new scorer to receive it, and
 * stop2 finishes and drops the current scorer.
 */
package app.score;

import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.sdk.score.LyricToneData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.recording.RecordingController;
import callback.DownloadCallback;
import callback.ScoreCallback;

/**
 * 单例类
 */
public class ScoreManager {

    /**
     * Maps difficulty to the tolerance passed to the scorer: 0 gives 12, 1 gives 6, 2 gives 3, 3
     * gives 2 and 4 gives 1, so a higher difficulty allows less. Any other difficulty has no
     * entry, and beginScoring then falls back to 3.
     */
    private static final HashMap<Integer, Integer> SCORE_TABLE = new HashMap<Integer, Integer>() {
        {
            put(0, 12);
            put(1, 6);
            put(2, 3);
            put(3, 2);
            put(4, 1);
        }
    };
    private static final String TAG = "ScoreManager";

    private StandardScoreImpl scoreImpl;
    /**
     * Read only when beginScoring runs, so a change applies to the next song, not to the one
     * already being scored.
     */
    private int difficulty = 2;

    /**
     * Parsing for each scoreSong call runs here, so onError and onScoreReady arrive on a pool
     * thread rather than the caller's thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private ScoreDownloader downloader = new ScoreDownloader();
    private PlayClock clock = new PlayClock();

    private ScoreCallback listener;

    /**
     * Collects pitches of 76 or below, in order; startScoring takes their maximum and minimum as
     * the pitch range, so notes above 76 never widen it.
     */
    private List<Integer> filterPitches(List<LyricToneData> data) {
        List<Integer> list = new ArrayList<>();
        if (null != data) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                int pitch = data.get(i).getPitch();
                if (pitch <= 76) {
                    list.add(pitch);
                }
            }
        }
        return list;
    }

    /**
     * Takes the end time of the second-to-last entry and adds 1000 ms; for example, an end time of
     * 60000 gives 61000. A null list gives 0.
     */
    public static long getLastEndTime(List<LyricToneData> data) {
        long lastTime = 0;
        if (null != data) {
            int size = data.size();
            lastTime = data.get(size - 2).getEndTime() + 1000l;
        }
        return lastTime;
    }

    public static ScoreManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据歌词数据进行分句.
     *
     * @param dataList 歌词文本列表
     * @return 分句后的列表
     */
    public static List<List<LyricToneData>> splitIntoPhrases(List<LyricToneData> dataList) {
        // Starts a new group at each entry flagged as a sentence start and appends every following
        // entry to it until the next start. With starts at positions 0 and 3 in a five-entry list,
        // the result is [[0,1,2],[3,4]].
        List<List<LyricToneData>> lyricList = new ArrayList<>();
        if (null != dataList) {
            int listsize = 0;
            List<LyricToneData> data = null;
            for (int i = 0; i < dataList.size(); i++) {
                LyricToneData lrcdata = dataList.get(i);
                if (lrcdata.isSentenceStart()) {
                    listsize++;
                    // A group is added only when the next start closes it; the final group is
                    // added after the loop.
                    if (listsize > 1) {
                        lyricList.add(data);
                    }
                    data = new ArrayList<>();
                }
                data.add(lrcdata);
            }
            lyricList.add(data);
        }
        return lyricList;
    }

    /**
     * Counts entries whose pitch isn't 127; the scorer divides 100 points evenly among this many
     * notes.
     */
    public static int countValidNotes(List<LyricToneData> list) {
        int count = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPitch() != 127) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 开始评分.
     *
     * @param songNo   歌曲编号
     * @param dataList 歌词列表
     */
    private void startScoring(String songNo, List<LyricToneData> dataList) {
        List<List<LyricToneData>> list = splitIntoPhrases(dataList);
        List<Integer> pList = filterPitches(dataList);
        int hitCount = countValidNotes(dataList);
        int upper = Collections.max(pList);
        int lower = Collections.min(pList);
        long lastNoteEndTime = getLastEndTime(dataList);
        beginScoring(songNo, dataList, list, hitCount, upper, lower, lastNoteEndTime);
    }

    /**
     * 读取评分数据json文件.
     */
    private static String readFile(File file) {
        // A null file gives null. On a read error the text read so far, possibly empty, is
        // returned, and scoreSong rejects empty text.
        if (file == null) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                // Each line keeps a trailing newline, so a one-line file holding {} gives "{}\n".
                sb.append(tempString + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized with stop2, so a scorer can't be replaced while another thread is finishing it.
     * The callback is attached and told the pitch bounds and end time before loadLyric runs, and
     * 80 is passed as the scorer's minimum score.
     */
    private synchronized void beginScoring(String songNo, List<LyricToneData> dataList,
            List<List<LyricToneData>> list, int hitCount, int upper, int lower, long lastNoteEndTime) {
        Integer tolerance = SCORE_TABLE.get(difficulty);
        scoreImpl = new StandardScoreImpl(dataList, list, hitCount, upper, lower,
                80, (tolerance == null) ? 3 : tolerance, lastNoteEndTime, clock);
        scoreImpl.setCallback(listener);
        if (null != listener) {
            listener.onScoreReady(dataList, lower, upper, lastNoteEndTime);
        }
        scoreImpl.loadLyric(songNo, dataList);
    }

    /**
     * 设备开始录音.
     *
     * @param songNo 歌曲编号
     * @param callback 下载回调函数
     */
    public void startRecording(String songNo, DownloadCallback callback) {
        downloader.download(songNo, callback);
    }

    public void pause() {
        clock.pause();
    }

    /**
     * Hands the recording source to the dispatcher, which sets its format and attaches to it at
     * once if listeners are already registered.
     */
    public void setToneListener(RecordingController source) {
        ToneDispatcher.getInstance().setAudioSource(source);
    }

    public void resume() {
        clock.resume();
    }

    public void setCacheDir(String cacheDir) {
        downloader.setCacheDir(cacheDir);
    }

    /**
     * The callback reaches the dispatcher immediately but reaches a scorer only when beginScoring
     * next runs.
     */
    public void setScoreCallback(ScoreCallback listener) {
        this.listener = listener;
        ToneDispatcher.getInstance().setCallback(this.listener);
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setMaxCacheSize(int size) {
        downloader.setMaxCacheSize(size);
    }

    /**
     * 设置开始计时的时间.
     *
     * @param timeMs 时间戳，单位 毫秒
     */
    public void setStartTime(long timeMs) {
        // A value of 0 means reset; any other value starts the clock from that position.
        if (timeMs == 0) {
            clock.reset();
        } else {
            clock.start(timeMs);
        }
    }

    /**
     * 开始评分.
     * <p>usage samples:
     * <pre>
     *  try:
     *      scoreSong(songNo, new File(path));
     *  catch(IllegalArgumentException ex):
     *      ex.printStackTrace();
     *  endtry
     * </pre>
     *
     * @param songNo   歌曲编号
     * @param jsonFile 歌词json文件
     * @throws IllegalArgumentException 入参错误，其中包括songNo或jsonFile为空.
     */
    public void scoreSong(final String songNo, final File jsonFile) throws IllegalArgumentException {
        // The file is read and checked on the caller's thread, so an empty songNo, a null file or
        // empty content throws here before any work is queued.
        final String scoreData = readFile(jsonFile);
        Log.d(TAG, "scoreData:" + scoreData);
        if (TextUtils.isEmpty(songNo) || TextUtils.isEmpty(scoreData)) {
            Log.e(TAG, "Error param! songNo:" + songNo + ", scoreData:" + scoreData);
            throw new IllegalArgumentException("Error! Param songNo or scoreData is empty, Please check!");
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<LyricToneData> scoreList = null;
                try {
                    // Parse exceptions are only printed; they fall through to the check below and
                    // are reported as onError(1, 1, "").
                    scoreList = LyricParser.parse(scoreData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty parse result is reported the same way as a failure, and no scorer is
                // built.
                if (null == scoreList || scoreList.isEmpty()) {
                    Log.e(TAG, " lyricToneDataList is null");
                    if (null != listener) {
                        listener.onError(1, 1, "");
                    }
                    return;
                }

                startScoring(songNo, scoreList);
            }
        });
    }

    public synchronized void stop2() {
        // The clock's pause is cleared before the null check, so this happens even when no scorer
        // is active.
        clock.clearPause();
        if (scoreImpl != null) {
            scoreImpl.finish();
            scoreImpl = null;
        } else {
            Log.e(TAG, "stop() mScoreImpl is null!");
        }
    }

    /**
     * INSTANCE is built on the first getInstance call, and class initialisation makes that
     * creation happen once.
     */
    private static class InstanceHolder {
        private static final ScoreManager INSTANCE = new ScoreManager();

    }

    private ScoreManager() {
        ToneDispatcher.getInstance().setClock(clock);
    }
}
