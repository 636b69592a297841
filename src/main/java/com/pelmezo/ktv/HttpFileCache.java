/*
 * Downloads a remote media file into a local cache file on a background thread while the player
 * reads from that same local file. open starts the HTTP source, builds the cache path from the URL
 * file name and ETag, launches a DownloadTask and blocks until the task's first result. The task
 * reads HTTP data in blocks and hands each block to the decrypt object, which is initialised with
 * the cache file path. It then advances the LocalCacheFile download end and saves breakpoints so
 * an interrupted download can resume. read and seek are served from the local cache; a seek into
 * data not yet downloaded is sent to the task as a command and answered on a shared result queue.
 */
package com.pelmezo.ktv;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.player.playerjni.thunderapi.ThunderDecrypt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A MediaSource that serves reads and seeks from the local cache file. Its positions are 128 bytes
 * ahead of the HTTP content, so each HTTP offset equals the local offset minus 128.
 */
public class HttpFileCache implements MediaSource {
    /**
     * Both are set by open: fileName is the URL's file name and filePath is the cache file path
     * with the ETag suffix. Both go to the listener on completion.
     */
    private String filePath, fileName;
    private static final String DEFAULT_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.thunder/tmp/video";
    private final String TAG = "MediaHttpFileCache";
    private LocalCacheFile localCache;
    private HttpMediaSource httpSource;
    /**
     * Optional. It supplies downloadDir, speedLimitSecond and the songNo used in progress
     * callbacks.
     */
    private DownloadBean downloadBean;
    private CacheDownloadListener listener;

    /**
     * Directory for cache files, chosen once in the constructor and created there if missing.
     */
    private String downloadDir;

    /**
     * Runs the whole download on its own thread. It reports back through resultQueue: one value
     * for the open handshake, one value for each seek command, and 0 or -1 when it ends. Commands
     * arrive on commandQueue.
     */
    private class DownloadTask implements Runnable {
        private LinkedBlockingQueue<Integer> resultQueue;
        private LinkedBlockingQueue<Pair<String, Integer>> commandQueue;
        /**
         * finished, stopped and failed are read by read and seek on the caller's thread, and close
         * sets stopped from outside. errorCode uses the values that
         * ThunderMediaDataSource.notifyError maps: 2 for network, 4 for exception.
         */
        private boolean finished = false;
        private boolean stopped = false;
        private boolean failed = false;
        private String errorMessage = "Unknown error";
        private int errorCode = 0;
        
        public LinkedBlockingQueue<Pair<String, Integer>> getMessageQueue() {
            return commandQueue;
        }
        
        private DownloadTask(LinkedBlockingQueue<Integer> queue, LinkedBlockingQueue<Pair<String, Integer>> commmands) {
            this.resultQueue = queue;
            this.commandQueue = commmands;
        }
        
        @Override
        public void run() {
            ThunderDecrypt decrypt = new ThunderDecrypt();
            try {
                File file = new File(filePath);
                // The cache file is created if it is absent, before LocalCacheFile opens it.
                Logger.info(TAG,"filepath:"+filePath);
                if(!file.exists()) {
                    file.createNewFile();
                }
                
                // The local cache is sized at the HTTP size plus 128. If init fails, the open
                // handshake is answered with -1 and the task ends.
                localCache.open(filePath, (int)(httpSource.getSize() + 128));
                if(localCache.init() != 0) {
                    stopped = true;
                    localCache.markStopped();
                    resultQueue.offer(-1);
                    return ;
                }
                
                // Unblocks open with success before any data is fetched. Later values on the same
                // queue answer seek commands or report how the task ended.
                resultQueue.offer(0);
                
                final long fileLength = localCache.getFileLength();
                String path = localCache.getFilePath();
                Logger.info(TAG,"path:"+path);
                
                long totalBytes;
                int totalLength;
                int toDownloadPos;
                // Each HTTP read asks for sixteen decrypt blocks.
                int byteToRead = ThunderDecrypt.BLOCK_SIZE * 16;
                final byte[] dat = new byte[byteToRead];
                byte[] fileHead = new byte[1024];
                
                // Files under 1024 bytes take a one-shot path. The 1024-byte head read is written
                // raw to the cache file, and the task ends without the decrypt object or the main
                // loop.
                if(fileLength < 1024) {
                    int ret = httpSource.read(fileHead, 0, 1024);
                    if(ret < 0) {
                        Logger.error(TAG,"read data error!");
                        stopped = true;
                        errorCode = httpSource.getErrorType();
                        localCache.markStopped();
                        resultQueue.offer(-1);
                    } else if (ret < fileLength) {
                        Logger.error(TAG, "Incomplete data due to network issue. Expected length: " + fileLength + ", but got: " + ret);
                        errorCode = 2;
                        stopped = true;
                        localCache.markStopped();
                        resultQueue.offer(-1);
                    } else {
                        File f = new File(path);
                        RandomAccessFile raf = new RandomAccessFile(f, "rw");
                        raf.write(fileHead);
                        raf.close();
                        
                        finished = true;
                        resultQueue.offer(0);
                    }
                    
                    return ;
                } else {
                    // Resume point from the saved breakpoints. If it equals the file length, an
                    // earlier run completed, so completion is reported and the task returns at
                    // once.
                    toDownloadPos = localCache.getDownloadEnd();
                    Logger.info(TAG, "start download:" + path + ", to download pos:" + toDownloadPos);
                    
                    if (toDownloadPos == localCache.getFileLength()) {
                        finished = true;
                        onDownloadFinished();
                        resultQueue.offer(0);
                        
                        return;
                    }
                    
                    // Resuming: the first 1024 bytes already in the cache file are reread as the
                    // head. This lets the decrypt object be reinitialised with the second flag
                    // true and then positioned at the breakpoint.
                    if (toDownloadPos >= 1024) {
                        File f = new File(path);
                        RandomAccessFile raf = new RandomAccessFile(f, "rw");
                        raf.read(fileHead);
                        raf.close();
                        
                        // A negative init result aborts through the outer catch. The
                        // fresh-download path below passes false for the third flag instead.
                        if(decrypt.init(fileHead, true, true, path) < 0) { // init
                            throw new IOException("Error init download file! Maybe file is deleted?");
                        }
                        
                        decrypt.seek(toDownloadPos);
                        
                        Logger.info(TAG, "seek length:" + toDownloadPos);
                        
                        //本地文件比http数据多出128字节
                        totalBytes = toDownloadPos - 128;
                        // Worked example: a breakpoint at local offset 50,128 means an HTTP seek
                        // to 50,000. From here on, totalBytes counts HTTP bytes consumed.
                        long rc = httpSource.seek(totalBytes);
                        if (rc < 0) {
                            Logger.error(TAG, "http seek error, ret:" + rc);
                            decrypt.release();
                            stopped = true;
                            errorCode = httpSource.getErrorType();
                            localCache.markStopped();
                            resultQueue.offer(-1);
                            return;
                        } else {
                            // The cache's download position moves only after the HTTP seek
                            // succeeds. The first block for the loop is then read.
                            localCache.setDownloadPosition(toDownloadPos);
                            
                            totalLength = httpSource.read(dat, 0, byteToRead);
                            if (totalLength < 0) {
                                String errMsg = "Read data failed! len:" + totalLength + ", toDownloadPos:" + toDownloadPos;
                                Logger.error(TAG, errMsg);
                                throw new IOException(errMsg);
                             }
                        }
                    } else {
                        // Fresh download: the first 1024 HTTP bytes form the head, and fewer than
                        // that is an error.
                        int ret = httpSource.read(fileHead, 0, 1024);
                        if (ret < 1024) {
                            throw new IOException("Read data failed! len:" + ret + ", head.length:" + 1024);
                        } else {
                            if(decrypt.init(fileHead, true, false, path) < 0) { // init
                                throw new IOException("Error init download file! Maybe file is deleted?");
                            }
                            
                            decrypt.flush();
                            Logger.info(TAG, "init head end");
                            
                            // Bookkeeping restarts here. After advance(640) the download end is
                            // 640, which equals 512 HTTP bytes plus the 128-byte offset;
                            // totalBytes = 512 below records those 512 bytes.
                            localCache.reset();
                            localCache.advance(640);
                            
                            // A breakpoint is saved right away so that a restart takes the resume
                            // path. If saving fails, -1 is offered and the throw then lands in the
                            // outer catch.
                            if (!localCache.saveBreakpoints()) {
                                stopped = true;
                                errorCode = 4;
                                localCache.markStopped();
                                resultQueue.offer(-1);
                                
                                throw new IOException("Download saveBreakpoints failed!");
                            }
                            
                            if (ret < 1024) {
                                totalLength = ret - 512;
                                System.arraycopy(fileHead, 512, dat, 0, totalLength);
                                totalBytes = 512;
                            } else {
                                // The second half of the head becomes the start of the first
                                // block, and the rest of the block is filled from HTTP. The first
                                // write therefore covers 512 + tmp bytes.
                                System.arraycopy(fileHead, 512, dat, 0, fileHead.length - 512);
                                int tmp = httpSource.read(dat, fileHead.length - 512, byteToRead - (fileHead.length - 512));
                                // HTTP data ended right after the head. The 512 bytes are checked
                                // with checkAuth instead of going through the loop, and the task
                                // finishes here if the download end matches.
                                if(tmp < 0) {
                                    boolean bret = decrypt.checkAuth(dat, fileHead.length - 512);
                                    if(!bret) {
                                        stopped = true;
                                        errorCode = 4;
                                        localCache.markStopped();
                                        resultQueue.offer(-1);
                                        throw new IOException("Check auth failed! Stop download file cache!");
                                    }
                                    
                                    decrypt.flush();
                                    decrypt.release();

                                    if (localCache.getDownloadEnd() != fileHead.length - 512) {
                                        String errMsg = "Error! read data length " + localCache.getDownloadEnd() + " is less than expected file length " + localCache.getFileLength();
                                        Logger.error(TAG, errMsg);
                                        resultQueue.offer(-1);
                                        throw new IOException(errMsg);
                                    }
                                    
                                    localCache.advance(fileHead.length - 512);
                                    finished = true;
                                    onDownloadFinished();
                                    resultQueue.offer(0);
                                    
                                    return;
                                } else {
                                    totalLength = fileHead.length - 512 + tmp;
                                    totalBytes = 512;
                                }
                            }
                        }
                    }
                }
                
                // The cap is 6 * 1024 * 1024 bytes per second, and a positive speedLimitSecond can
                // only lower it. The figure passed to write is divided by 1000: the cap 6,291,456
                // becomes 6291, and a limit of 2,000,000 becomes 2000.
                final int maxSpeedLimit = 1024 * 1024 * 6;
                int speedLimit = maxSpeedLimit;
                if (downloadBean != null && downloadBean.speedLimitSecond > 0) {
                    //最大6M/s
                    speedLimit = Math.min(downloadBean.speedLimitSecond, maxSpeedLimit);
                }
                
                speedLimit = speedLimit / 1000;
                Logger.debug(TAG, "speedLimit:" + speedLimit + " len:" + totalLength);
                
                // While the stream stays in step, packetCount gets a second increment on the
                // no-command path below. Progress then fires on every third iteration (counts 3,
                // 9, 15) and breakpoints are saved on every fourth (counts 8, 16).
                long packetCount = 0;
                // Progress is sent only when the whole percent changes. Starting at -1 means the
                // first computed value is sent.
                int lastPercent = -1;
                while (true) {
                    // A false return from write stops the download with errorCode 4.
                    if (!decrypt.write(dat, totalLength, speedLimit)) {
                        stopped = true;
                        errorCode = 4;
                        localCache.markStopped();
                        resultQueue.offer(-1);
                        throw new IOException("Check auth failed! Stop download file cache!!");
                    }
                    decrypt.flush();

                    // totalBytes and the cache's download end advance by the same amount. This
                    // keeps the download end equal to totalBytes + 128 unless the cache moves it.
                    localCache.advance(totalLength);
                    totalBytes += totalLength;

                    packetCount++;

                    //每3个包, 回调一次下载进度
                    if(packetCount % 3 == 0) {
                        long percent = 0;
                        // Percent excludes the 128 extra bytes: a download end of 5,000,128 out of
                        // 10,000,128 gives 5,000,000 * 100 / 10,000,000 = 50. The divisor falls
                        // back to 1 for tiny files.
                        long fileLength_ = localCache.getFileLength() - 128;
                        percent = Math.max(0L, localCache.getDownloadEnd() - 128) * 100L / (fileLength_> 0 ? fileLength_ : 1);
                        
                        if (lastPercent != (int)percent) {
                            lastPercent = (int)percent;
                            if(listener != null && downloadBean != null) {
                                listener.onCacheDownloadProgress(downloadBean.songNo, (int) percent);
                            }
                        }
                    }

                    // Non-blocking poll, so commands are handled between blocks without stalling
                    // the download.
                    Pair<String, Integer> cmd = commandQueue.poll();
                    if(cmd != null) {
                        switch (cmd.first) {
                            case "seek": {
                                // Saving first keeps the progress made so far before the download
                                // position jumps.
                                if (!localCache.saveBreakpoints()) {
                                    stopped = true;
                                    errorCode = 4;
                                    localCache.markStopped();
                                    resultQueue.offer(-1);
                                    throw new IOException("Download saveBreakpoints failed!");
                                }
                                
                                // Downloading continues from rebaseSeek's result. If that result
                                // equals the file length, the task ends, reporting 0 only if the
                                // download end also reaches the file length.
                                int seekLen = localCache.rebaseSeek(cmd.second);
                                if (seekLen == localCache.getFileLength()) {
                                    decrypt.release();
                                    int ret1 = localCache.getDownloadEnd();
                                    if (ret1 == localCache.getFileLength()) {
                                        onDownloadFinished();
                                        
                                        finished = true;
                                        resultQueue.offer(0);
                                    } else {
                                        resultQueue.offer(-1);
                                        throw new IOException("Error seek, seekLen:" + seekLen + ", but toDownloadPos " + ret1 + " != fileLength:" + localCache.getFileLength());
                                    }
                                    
                                    return ;
                                }
                                
                                Logger.info(TAG, "need seek len:" + cmd.second + ", real seek len:" + seekLen);
                                // HTTP is repositioned 128 bytes before the local offset, then the
                                // decrypt object and the cache position follow. The 0 offered last
                                // releases the seek caller blocked on resultQueue.
                                totalBytes = httpSource.seek(seekLen - 128);
                                if (totalBytes < 0) {
                                    Logger.error(TAG, "http seek error, ret:" + totalBytes);
                                    decrypt.release();
                                    stopped = true;
                                    errorCode = httpSource.getErrorType();
                                    localCache.markStopped();
                                    resultQueue.offer(-1);
                                    
                                    return;
                                }
                                
                                decrypt.flush();
                                decrypt.seek((long)seekLen);
                                localCache.setDownloadPosition(seekLen);
                            
                                resultQueue.offer(0);
                            }
                            break;
                            // Sent by close: progress is saved and -1 is offered, which ends the
                            // task.
                            case "close":
                                Logger.error(TAG, "http close");
                                decrypt.release();
                                localCache.saveBreakpoints();
                                stopped = true;
                                localCache.markStopped();
                                resultQueue.offer(-1);
                                
                                return;
                        }
                    } else {
                        // With no command pending, a download end equal to the file length means
                        // the file is complete.
                        int pos = localCache.getDownloadEnd();
                        if (pos == localCache.getFileLength()) {
                            break;
                        }

                        // The cache's download end no longer equals the HTTP position + 128.
                        // Progress is saved, and HTTP, the decrypt object and the cache are moved
                        // to that download end.
                        if (pos != (totalBytes + 128)) {
                            Logger.info(TAG, "toDownloadPos:" + (pos - 128) + ", currentLength:" + totalBytes);
                            
                            if (!localCache.saveBreakpoints()) {
                                stopped = true;
                                errorCode = 4;
                                localCache.markStopped();
                                resultQueue.offer(-1);
                                throw new IOException("Download saveBreakpoints failed!");
                            }
                            
                            // Same resynchronisation as a seek command, but no reply is put on
                            // resultQueue.
                            totalBytes = httpSource.seek(pos - 128);
                            if(totalBytes < 0) {
                                Logger.error(TAG, "http seek error, ret:" + totalBytes);
                                decrypt.release();
                                stopped = true;
                                errorCode = httpSource.getErrorType();
                                localCache.markStopped();
                                resultQueue.offer(-1);
                                return;
                            } else {
                                Logger.error(TAG, "http seek end, pos:" + pos);
                                decrypt.seek((long) pos);
                                localCache.setDownloadPosition(pos);
                            }
                        } else {
                            // Periodic breakpoint saves mean an interruption loses only the most
                            // recent blocks.
                            packetCount++;
                            
                            if (packetCount % 8 == 0) {
                                if (!localCache.saveBreakpoints()) {
                                    stopped = true;
                                    errorCode = 4;
                                    localCache.markStopped();
                                    resultQueue.offer(-1);
                                    
                                    throw new IOException("Download saveBreakpoints failed!");
                                }
                            }
                        }
                    }

                    totalLength = httpSource.read(dat, 0, byteToRead);

                    // HTTP reached the end of its content while the cache is still incomplete. The
                    // stream returns to the cache's download end, logged as the first breakpoint,
                    // and reading continues from there.
                    if (totalLength < 0 && (httpSource.getReadPosition() == httpSource.getContentLength())) {
                        int pos = localCache.getDownloadEnd();
                        if (pos == localCache.getFileLength()) {
                            break;
                        } else {
                            Logger.error(TAG, "read to file end, return to first breakpoint, pos:" + pos);
                            
                            if (!localCache.saveBreakpoints()) {
                                stopped = true;
                                errorCode = 4;
                                localCache.markStopped();
                                resultQueue.offer(-1);
                                
                                throw new IOException("Download saveBreakpoints failed!");
                            }
                            
                            totalBytes = httpSource.seek(pos - 128);
                            if(totalBytes < 0) {
                                Logger.error(TAG, "http seek error, ret:" + totalBytes);
                                decrypt.release();
                                stopped = true;
                                errorCode = httpSource.getErrorType();
                                localCache.markStopped();
                                resultQueue.offer(-1);

                                return;
                            } else {
                                Logger.error(TAG, "http seek end, pos:" + pos);
                                decrypt.flush();
                                decrypt.seek((long) pos);
                                localCache.setDownloadPosition(pos);
                                totalLength = httpSource.read(dat, 0, byteToRead);
                            }
                        }
                    }

                    // close sets stopped from another thread. This check ends the loop even when
                    // no close command was polled.
                    if(stopped) {
                        decrypt.release();
                        localCache.markStopped();
                        resultQueue.offer(-1); 
                        return ;
                    } else if(totalLength < 0) {
                        // 这里还是进行处理非主动中断的情况, 满足读到文件尾时, 直接上一个break
                        break;
                    }
                }
                
                // The loop also exits on a read error, so completion is decided only by the
                // download end reaching the file length.
                try {
                    decrypt.release();

                    int toDownloadPos_ = localCache.getDownloadEnd();
                    if (toDownloadPos_ == localCache.getFileLength()) {
                        onDownloadFinished();
                        finished = true;
                        resultQueue.offer(0);
                    } else {
                        resultQueue.offer(-1);
                        Logger.error("Error download! toDownloadPos:" + toDownloadPos_ + " != fileLength:" + localCache.getFileLength());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    stopped = true;
                    errorMessage = "Exception:" + e.getMessage();
                    localCache.markStopped();
                    resultQueue.offer(-1);
                }

                Logger.info(TAG,"onDownloaded:"+path);
            } catch (Exception e) {
                e.printStackTrace();
                
                try {
                    decrypt.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                
                try {
                    failed = true;
                    stopped = true;
                    
                    try {
                        errorCode = httpSource.getErrorType();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        
                        errorCode = 4;
                    }
                    
                    errorMessage = "Exception:" + e.getMessage();
                    localCache.markStopped();
                    resultQueue.offer(-1);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    };
    
    private DownloadTask downloadTask = null;

    /**
     * Creates the HTTP source and the local cache. downloadDir is the bean's directory when set,
     * otherwise the default under external storage.
     */
    public HttpFileCache(DownloadBean downloadBean, CacheDownloadListener listener) {
        this.listener = listener;
        httpSource = new HttpMediaSource();
        localCache = new LocalCacheFile();
        this.downloadBean = downloadBean;

        if(downloadBean != null && !TextUtils.isEmpty(downloadBean.downloadDir)) {
            downloadDir = downloadBean.downloadDir;
        } else {
            downloadDir = DEFAULT_CACHE_DIR;
        }

        File dir = new File(downloadDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The cache is marked complete before the listener is notified. The file length is cast to int
     * for the callback.
     */
    private void onDownloadFinished() throws IOException {
        localCache.completeDownload();
        if(listener != null) {
            listener.onCacheFileDownloaded(filePath, fileName, (int)localCache.getFileLength());
        }
    }

    @Override
    public int read(byte[] dat, int off, int length) throws IOException {
        if (downloadTask.failed) {
            throw new IOException(downloadTask.errorMessage);
        } else if(downloadTask.stopped) {
            Logger.error(TAG, "download is stopped! read return -1");
            
            return -1;
        } else {
            return localCache.read(dat, off, length);
        }
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public void close() throws IOException {
        //如果没有下载完毕, 关闭时要保存断点位置
        Logger.info(TAG, "close begin");

        //停止下载线程
        if(downloadTask != null) {
            // The command ends the loop at its next poll, and stopped ends it at the next read
            // check. close does not wait for the thread before closing the cache and the HTTP
            // source.
            downloadTask.getMessageQueue().offer(new Pair<String, Integer>("close", 1));
            downloadTask.stopped = true;
        }

        localCache.markStopped();
        localCache.close();
        httpSource.close();
        
        Logger.info(TAG, "close end");
    }

    @Override
    public long getSize() {
        // Reports the local file length, which is 128 bytes more than the HTTP content.
        return httpSource.getSize() + 128L;
    }

    @Override
    public int open(String url) throws IOException {
        // A negative HTTP open result is returned unchanged, before any task starts.
        int ret = httpSource.open(url);
        if(ret < 0) {
            return ret;
        }

        fileName = StringUtil.getUrlFileName(url);

        String path = new File(downloadDir).getAbsolutePath() + "/" + fileName;
        // Quotes are removed from the ETag so it can serve as a file suffix. For example, fileName
        // song.mp4 with ETag "ab12" gives downloadDir/song.mp4.ab12, so different server content
        // gets its own cache file.
        filePath = path + "." + httpSource.getETag().replace("\"", "");
        LinkedBlockingQueue<Integer> resultQueue = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<Pair<String, Integer>> commandQueue = new LinkedBlockingQueue<>();
        downloadTask = new DownloadTask(resultQueue, commandQueue);
        new Thread(downloadTask).start();
        try {
            // Blocks for the task's first result, which is the outcome of opening and initialising
            // the cache. On interrupt it logs and falls through to returning ret.
            int ret2 = resultQueue.take();
            if(ret2 < 0) { // 打开文件失败
                return -1;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public long seek(long position) throws IOException {
        if (downloadTask.failed) {
            throw new IOException(downloadTask.errorMessage);
        } else {
            Logger.d("seek l:" + position);
            
            long ret = localCache.seekTo((int)position);
            if (ret < 0) {
                Logger.error(TAG, "file seek error! ret:" + ret);
                
                return -1;
            } else {
                //文件已经下载完毕, seek直接返回
                if(downloadTask.finished) {
                    return ret;
                } else if(downloadTask.stopped) {
                    Logger.error(TAG, "download is stopped! seek return -1");

                    return -1;
                } else {
                    //写入到断点处
                    downloadTask.getMessageQueue().offer(new Pair<String, Integer>("seek", (int)position));
                    int ret2 = 0;
                    try {
                        Integer retCode = downloadTask.resultQueue.take();
                        if(retCode == null) {
                            Logger.error(TAG, "result is null, 10s timeout");
                            
                            return -1;
                        } else {
                            ret2 = retCode;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        
                        return -1;
                    }
                    
                    if(ret2 < 0) {
                        return -1;
                    } else {
                        return ret;
                    }
                }
            }
        }
    }

    @Override
    public int getErrorType() {
        if (downloadTask != null && downloadTask.errorCode != 0) {
            return downloadTask.errorCode;
        } else if (httpSource != null) {
            return httpSource.getErrorType();
        }
        
        return 0;
    }
}
