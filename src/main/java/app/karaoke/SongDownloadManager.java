/*
 * Downloads songs one at a time from a queue whose head is the song being worked on; currentSong
 * points to that head. Adding a song to an empty queue starts a chain: requestSongInfo fetches the
 * song's track metadata, and startDownload then passes it to the downloader together with the
 * shared listener. Completion and failure paths drop the head and request info for the next song,
 * so the queue drains one song after another. Progress, saved songs and error tips are reported
 * through the video player manager. The asynchronous add and remove calls lock on the queue list.
 */
package app.karaoke;

import android.util.Log;

import com.pelmezo.android.stb.util.download.IDownloadController;
import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.ktv.player.mediaplayer.video.SongDownloader;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.SongItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongDownloadManager {
    public static SongDownloadManager instance;
    /**
     * The player receives progress updates, saved songs, error tips and the reset that happens
     * when a removal empties the queue.
     */
    private final VideoPlayerManager player = VideoPlayerManager.getInstance();
    private SongItem currentSong;
    private IDownloadController downloadController;
    private final ArrayList<SongItem> pendingSongs = new ArrayList<>();

    // 获取单例模式
    public static synchronized SongDownloadManager getInstance() {
        if (instance == null) {
            instance = new SongDownloadManager();
        }
        return instance;
    }

    // 下载监听
    final DownloadListener downloadListener = new DownloadListener() {
        // 进度每增加10%或达到100%时才发送
        private int lastProgress = 0;

        @Override
        public void onStart(String songNo, String filename, String extra, long fileSize) {
            Log.d("SongDownloadManager", "songNo:" + songNo + ", download start");
            player.notifyDownloadProgress(currentSong,0);
            lastProgress = 0;
        }

        @Override
        public void onProgress(String songNo, int percent) {
            // With a baseline of 20, a progress of 27 is not sent, but 31 is sent and becomes the
            // new baseline. A progress of 100 is always sent.
            if (percent - lastProgress >= 10 || percent == 100) {
                lastProgress = percent;
                player.notifyDownloadProgress(currentSong,percent);
            }
        }

        @Override
        public void onDownloaded(String songNo, String filePath, String thumbPath, int duration) {
            Log.d("SongDownloadManager", "songNo:" + songNo + ", download complete:" + filePath);

            // Removes the last extension, so song.mp4.part becomes song.mp4. If the path has no
            // dot, dotIndex is -1 and substring throws; the catch then advances the queue and
            // shows a tip.
            int dotIndex = filePath.lastIndexOf('.');
            try {
                File oldFile = new File(filePath);
                File newFile = new File(filePath.substring(0, dotIndex));
                if (oldFile.exists()) {
                    if (oldFile.renameTo(newFile)) {
                        // The new path is stored and the song saved only when the rename succeeds;
                        // every branch still moves on to the next song.
                        currentSong.setPath(newFile.getAbsolutePath());
                        player.saveSong(currentSong);
                        advanceQueue();
                    } else {
                        Log.d("SongDownloadManager", "Rename Error File rename failed");
                        advanceQueue();
                    }
                } else {
                    Log.d("SongDownloadManager", "File Not Found The specified file does not exist");
                    advanceQueue();
                }
            } catch (Exception e) {
                Log.d("SongDownloadManager", "Exception" + e.getMessage());
                advanceQueue();
                player.showTip("视频下载失败,请检查网络连接",3);
            }
        }

        @Override
        public void onFail(String songNo, int errorType, int errorCode, String errorMsg) {
            Log.e("SongDownloadManager", "songNo:" + songNo + "errorType="+errorType+", error code:" + errorCode+", msg:"+errorMsg);
            advanceQueue();
            player.showTip("视频下载失败,请检查网络连接",3);
        }
    };

    // 判断歌曲是否在下载列表中
    private boolean isSongQueued(int songId) {
        // Checks the queue by song ID; an empty queue always answers false.
        if (pendingSongs.size() > 0) {
            return pendingSongs.stream().anyMatch(item -> item.getSongId() == (songId));
        }
        return false;
    }

    // 移除队首歌曲并开始下一首
    private void advanceQueue() {
        // Stops any running download before dropping the head.
        if (downloadController != null){
            downloadController.stop();
            downloadController = null;
        }
        // The queue must not be empty, because remove(0) throws on an empty list. The head removed
        // here is the song that was just handled.
        pendingSongs.remove(0);
        if (pendingSongs.size() > 0) {
            currentSong = pendingSongs.get(0);
            requestSongInfo();
        }
    }

    // 执行下载逻辑
    private void startDownload() {
        String songNo = String.valueOf(currentSong.getSongId());
        Log.d("SongDownloadManager", songNo + "--" + currentSong.getSongName());
        // These request parameters go to the downloader as a JSON string; a JSONException is only
        // printed, and any remaining keys are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("musicno", songNo);
            json.put("is265", "0");
            json.put("resolution", "720");
            json.put("ls","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String extraInfo = json.toString();
        // The target directory is derived from the numeric song ID, which is turned back from
        // songNo into an int here.
        String hashDir = SystemHelper.getInstance().getHashPath(Integer.parseInt(songNo), true);
        DownloadBean downloadBean = new DownloadBean(currentSong.getSongName(),songNo,hashDir);

        // Stops any earlier controller so that only one download is active at a time.
        if (downloadController != null){
            downloadController.stop();
            downloadController = null;
        }
        try {
            // If the download cannot be started, a tip is shown and the queue moves to the next
            // song, just as after a failed download.
            downloadController = SongDownloader.getInstance().download(extraInfo,downloadBean,downloadListener);
        } catch (Exception e) {
            e.printStackTrace();
            player.showTip("下载失败: " + e.getMessage(),3);
            advanceQueue();
        }
    }

    // 移除歌曲项
    private void removeSong(int songId) {
        // An ID that is not queued is ignored. Removing the head cancels its download and starts
        // the next song, while removing a later entry only deletes that entry.
        if (isSongQueued(songId)) {
            boolean isCurrent = false;
            int removeIndex = -1;

            for (int i = 0; i < pendingSongs.size(); i++) {
                if (pendingSongs.get(i).getSongId() == songId) {
                    isCurrent = (i == 0);
                    removeIndex = i;
                    break;
                }
            }
            if (isCurrent && currentSong != null) {
                advanceQueue();
                if (pendingSongs.isEmpty()) {
                    // If the removed head was the last queued song, the player state is reset.
                    player.clearPlayerState();
                }
            } else if (removeIndex > 0) {
                pendingSongs.remove(removeIndex);
            }
        }
    }

    // 执行下载逻辑异步调用
    public void startDownloadAsync() {
        // Creates a new single-thread executor on every call, so startDownload runs off the HTTP
        // callback thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::startDownload);
    }

    // 根据歌曲ID请求歌曲 result/matches
    public void requestSongInfo() {
        // When this check fails, only a tip is shown; the head stays queued and nothing here
        // advances the queue.
        if (SystemHelper.getInstance().isEnabled()){
            int songId =   currentSong.getSongId();
            String url = "https://service.example/MusicService.aspx?op=getmusicinfobynos&depot=2&nos="+songId;
            HttpClient.getInstance().get(url,new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, the head is dropped here directly and the next song is
                    // requested; unlike advanceQueue, no controller is stopped.
                    downloadController = null;
                    pendingSongs.remove(0);
                    if (pendingSongs.size() > 0) {
                        currentSong = pendingSongs.get(0);
                        requestSongInfo();
                    }
                    player.showTip("网络请求失败，请检查网络连接",3);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonStr = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A JSON null result means the song is no longer offered. If the key is
                        // missing, get throws a JSONException, which also advances the queue.
                        if (jsonObject.get("result").equals(null)){
                            player.showTip("该歌曲已下架",2);
                            advanceQueue();
                        }else{
                            JSONObject result =  jsonObject.getJSONObject("result");
                            JSONArray matches = result.getJSONArray("matches");
                            // Uses track 1 when there are no matches, and reads only the first
                            // match.
                            int musicZTrack = 1;
                            if (matches.length() > 0){
                                JSONObject match =  matches.getJSONObject(0);
                                musicZTrack =  match.getInt("Music_ZTrack");
                            }
                            currentSong.setzTrack(musicZTrack);
                            startDownloadAsync();
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException",e.getMessage());
                        advanceQueue();
                    }
                }
            });
        }else{
            player.showTip("当前设备无网络连接，请连接网络后重试",3);
        }
    }

    // 加入下载列表，空闲时开始下载
    public void addSongAsync(SongItem item) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The lock makes concurrent add and remove calls run one at a time; an ID that is
            // already queued is skipped.
            synchronized (pendingSongs) {
                if (isSongQueued(item.getSongId())) {
                    return;
                }
                pendingSongs.add(item);
                // Only a song added to an empty queue starts the chain; songs added later wait
                // until advanceQueue reaches them.
                if (pendingSongs.size() == 1) {
                    currentSong = item;
                    requestSongInfo();
                }
            }
        });
    }

    public void removeSongAsync(int songId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Runs removeSong on its own thread, under the same list lock that addSongAsync uses.
        executor.execute(() -> {
            synchronized (pendingSongs) {
                removeSong(songId);
            }
        });
    }
}
