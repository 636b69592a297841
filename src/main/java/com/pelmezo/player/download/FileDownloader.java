/*
 * Downloads and decrypts a song file in two stages. startDownload requests the "&avinfo" metadata
 * and the URL's response headers at the same time, then zips them into a
 * DownLoadStatus.DownLoadFile holding a length and an ETag; on success it passes that to
 * downloadFile. In downloadFile, the flatMap step runs on the io scheduler: it prepares a target
 * file named after the URL plus the ETag, opens the shared LocalCacheFile and sends a ranged
 * request from the resume point. The map step then streams the body through ThunderDecrypt one
 * buffer at a time, advancing the cache, saving breakpoints, polling DownloadController for pause
 * or stop, and throttling speed. Results reach the DownloadListener through onStart, onProgress,
 * onDownloaded and onFail, and failures are also sent to ErrorReporter.
 */
package com.pelmezo.player.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.pelmezo.android.stb.util.download.DownloadController;
import com.pelmezo.android.stb.util.download.IDownloadErrorCode;
import com.pelmezo.android.stb.util.http.HttpDownloadHelper;
import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.AvInfo;
import com.pelmezo.android.stb.util.model.CommonHttpService;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.ErrorReporter;
import com.pelmezo.ktv.LocalCacheFile;
import com.pelmezo.player.playerjni.thunderapi.ThunderDecrypt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.net.SocketException;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

public class FileDownloader {
    /**
     * A single static helper shared by every instance; it supplies the HTTP service and the
     * headers of the most recent request and response, which the map step logs.
     */
    private static HttpDownloadHelper httpDownloadHelper = new HttpDownloadHelper();
    /**
     * Passed as the first code to onFail for failures during the transfer; avInfoErrorCode (-2)
     * marks failures while startDownload gathers the length and ETag.
     */
    public static int downloadErrorCode = -3;
    public static int avInfoErrorCode = -2;
    /**
     * Instance state: it is reset at the start of each preparation step and only grown by
     * readFully.
     */
    private int totalBytesRead = 0;

    /**
     * Loops until len bytes are stored from offset or the stream ends, so the count is short only
     * at end of stream. It returns -1 only when nothing was read and the stream had already ended;
     * len 0 returns 0. Example: asking for 1024 with 300 bytes left returns 300, and the next call
     * returns -1.
     */
    private int readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException{
        int n = 0, count =0;
        do {
            n = in.read(buffer, offset + count, len - count);
            if (n == -1){
                break;
            }
            count += n;
        }while (count < len);
        if (count == 0 && n == -1){
            return -1;
        }
        totalBytesRead += count;
        return count;
    }
    /**
     * Returns the raw ETag header, quotes included, or null when it is absent; the caller's
     * replace then throws, and startDownload turns that into onFail.
     */
    public String getETag(Response response) {
        return response.headers().get("ETag");
    }
    /**
     * A missing or empty header gives -1; a non-numeric value throws NumberFormatException, which
     * startDownload reports through onFail with code -1.
     */
    public long getContentLength(Response response){
        String contentLength = response.headers().get("Content-Length");
        long fileLength = -1;
        if(TextUtils.isEmpty(contentLength)){
            Logger.debug("DownloadUtils", "Content-Length is empty!");
        } else {
            fileLength = Long.parseLong(contentLength);
        }
        return fileLength;
    }
    /**
     * Returns at once and runs the transfer asynchronously. The flatMap picks the resume point and
     * requests "bytes=position-", and the map decrypts and writes the body. retryWhen resubscribes
     * the whole chain, starting again from Observable.just, when a socket times out, so each retry
     * recomputes the resume point from the saved cache state. The subscriber clears the
     * DownloadController entry for bean.id on both error and completion.
     */
    public void downloadFile(String url, final DownloadBean bean, final DownLoadStatus.DownLoadFile downLoadFile, final DownloadListener listener) {
        final CommonHttpService commonHttpService = httpDownloadHelper.getCommonHttpService();
        final String downloadDir = bean.downloadDir;
        final String songNo = bean.songNo;
        // Opened in the flatMap step and then read by the map step and the subscriber, so those
        // later steps depend on open having run earlier in the same attempt.
        final LocalCacheFile cacheFile = new LocalCacheFile();
        final String fileName = StringUtil.getUrlFileName(url);
        // These builders are never cleared, so each retry appends another path and another set of
        // headers, and every error report carries all of them.
        final StringBuilder downloadedPaths = new StringBuilder();
        final StringBuilder requestLog = new StringBuilder();
        final StringBuilder responseLog = new StringBuilder();
        Observable.just(downLoadFile).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(new Function<DownLoadStatus.DownLoadFile, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(DownLoadStatus.DownLoadFile downLoadFile) throws Exception {
                        final String eTag = downLoadFile.eTag;
                        long headLength = downLoadFile.headLength;
                        final long avInfoLength = downLoadFile.avInfoLength;
                        // A positive size from the avinfo metadata takes precedence over the
                        // Content-Length header; with 0 from failed metadata, the header length is
                        // used.
                        if (avInfoLength > 0) {
                            headLength = avInfoLength;
                        }
                        Logger.info("DownloadUtils", "songNo=" + bean.songNo + ", id:" + bean.id + ", downLoadFile==:" + downLoadFile);
                        // startDownload has already removed the quotes; this strips any that are
                        // left before the tag becomes part of the file name.
                        String tag = eTag.replace("\"", "");
                        File desFileDir = new File(downloadDir);
                        if (!desFileDir.exists()) {
                            Logger.info("DownloadUtils", "Download dir do not exist! dir:" + downloadDir);
                            try {
                                // mkdirs signals failure by returning false rather than throwing,
                                // so a directory it could not create surfaces later, when
                                // createNewFile fails.
                                desFileDir.mkdirs();
                            } catch (Exception e) {
                                Logger.error("DownloadUtils", "Download dir create failed! dir:" + downloadDir);
                                throw e;
                            }
                        }
                        // Reset on every attempt, including each retry.
                        totalBytesRead = 0;
                        // The name is the URL's file name, a dot and the tag, e.g. "a.mp4" with
                        // tag "abc" gives "dir/a.mp4.abc", so a changed ETag leads to a different
                        // local file rather than resuming the old one.
                        String downloadedFile = desFileDir.getAbsolutePath() + "/" + fileName;
                        downloadedFile = downloadedFile + "." + tag;
                        downloadedPaths.append(downloadedFile);
                        File desFile = new File(downloadedFile);
                        // Compares canonical paths so a URL file name holding "../" cannot land
                        // outside the directory; the trailing separator stops a sibling such as
                        // "dir2" from passing a prefix check against "dir".
                        String baseDirPath = desFileDir.getCanonicalPath() + File.separator;
                        if (!desFile.getCanonicalPath().startsWith(baseDirPath)) {
                            Logger.error("DownloadUtils", "Download file is outside download dir! file:" + downloadedFile);
                            throw new IOException("Invalid download file name: " + downloadedFile);
                        }
                        if (!desFile.exists()) {
                            Logger.info("DownloadUtils", "Download file do not exist! file:" + downloadedFile);
                            try {
                                desFile.createNewFile();
                            } catch (Exception e) {
                                Logger.error("DownloadUtils", "Download file create failed! file:" + downloadedFile);
                                throw e;
                            }
                        }
                        // A negative length, such as -1 from a missing Content-Length with no
                        // avinfo size, ends the attempt with an error before any request is made.
                        if(headLength < 0){
                            return Observable.error(new Exception("fileLength error!"));
                        }
                        final long beforeEncryptFileLength = headLength;
                        // Lengths of 1024 or more grow by 128 before they are reported and used to
                        // open the cache, e.g. 5000 becomes 5128 while 900 stays 900;
                        // beforeEncryptFileLength keeps the original.
                        headLength = headLength >= 1024 ? headLength + 128 : headLength;
                        String downloadedAbsPath = null;
                        try {
                            // Falls back to the absolute path if resolving symlinks fails; this
                            // path is only reported to onStart.
                            downloadedAbsPath = desFile.getCanonicalPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloadedAbsPath = desFile.getAbsolutePath();
                        }
                        listener.onStart(songNo, fileName, downloadedAbsPath, headLength);
                        cacheFile.open(downloadedFile, (int) headLength);//无论如何都需要将local cache初始化一下
                        final int totalRecordLength = cacheFile.getDownloadEnd();//获取记录的已经下载的长度
                        int position = 0;
                        // A recorded end equal to the cache length throws DownLoadException, which
                        // the subscriber reports as onDownloaded, not as a failure. Otherwise the
                        // request resumes 128 bytes before the recorded end: an end of 10128 out
                        // of 20128 gives "bytes=10000-".
                        if (totalRecordLength < 1152) {//若总记录长度小于1152
                            cacheFile.setDownloadPosition(0);//从头重新下载
                        } else if (totalRecordLength == cacheFile.getFileLength()) {//记录的下载已完成
                            throw new DownLoadException("File has been download complete.");
                        } else {//从已下载的位置继续
                            position = totalRecordLength - 128;
                        }
                        // Rejects a resume point past the server's length, e.g. a record left by a
                        // larger file under the same name.
                        if(position > beforeEncryptFileLength){
                           return Observable.error(new DownLoadErrorException(IDownloadErrorCode.FILE_SIZE_BEFORE_CODE, "Check before downloaded size"));
                        }
                        String rangeString = "bytes=" + position + "-";
                        Logger.info("DownloadUtils", "rangeString:" + rangeString);
                        return commonHttpService.downloadFileRxPartial(url, rangeString);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody responseBody) throws Exception {
                        InputStream responseInputStream = null;
                        // Taken right after the request; they are added to the logs so an error
                        // report covers every attempt.
                        Headers requestHeader = httpDownloadHelper.getRequestHeaders(), responseHeader = httpDownloadHelper.getResponseHeaders();
                        requestLog.append(requestHeader);
                        responseLog.append(responseHeader);
                        // The cache length, already grown by 128 in the flatMap step, is the
                        // reference for progress and for the completion check.
                        long length = cacheFile.getFileLength();
                        boolean ret;
                        String path = cacheFile.getFilePath();
                        Logger.debug("DownloadUtils", "path:" + path);
                        // head holds the first 1024 bytes of the encrypted data, which
                        // ThunderDecrypt.init needs to set up decryption.
                        byte[] head = new byte[1024];
                        byte[] data = null;
                        long offset = 0;
                        responseInputStream = responseBody.byteStream();
                        ThunderDecrypt decrypt = new ThunderDecrypt();
                        // Each buffer is BLOCK_SIZE times blocksPerBuffer: 16 by default,
                        // bean.bufferCount when positive, and capped at 64. progressInterval (64 /
                        // blocks) and saveBreakpointsInterval (256 / blocks) shrink as buffers
                        // grow, so progress is checked about every 64 blocks and breakpoints are
                        // saved about every 256. With 16 blocks that is every 4th and every 16th
                        // buffer.
                        int blocksPerBuffer = 16;
                        if(bean.bufferCount > 0){
                            blocksPerBuffer = bean.bufferCount;
                            blocksPerBuffer = blocksPerBuffer > 64 ? 64 : blocksPerBuffer;
                        }
                        int progressInterval = 64 / blocksPerBuffer;
                        int bufferLength = ThunderDecrypt.BLOCK_SIZE * blocksPerBuffer;
                        try {
                            data = new byte[bufferLength];
                            // If a stop was requested before any body byte was read, the code only
                            // logs it and returns songNo, leaving the file untouched.
                            if (!DownloadController.needStop(bean.id)) {
                                // A cache length of 1024 or more takes the decrypting path;
                                // anything shorter is copied as plain bytes further down.
                                if (length >= 1024) {
                                    Logger.info("DownloadUtils", "start download, id:" + bean.id + ", path:" + path);
                                    long seekOffset = cacheFile.getDownloadEnd();//获取记录的已经下载的长度
                                    int dataLength = bufferLength;
                                    //1. set decrypt and download
                                    if (seekOffset < 1024) {//若总记录长度小于1024，判定为未下载有效数据
                                        // A fresh start needs the full 1024 head bytes; a shorter
                                        // read clears the controller entry and fails. init runs
                                        // with its resume flag false, the cache is reset and
                                        // advanced by 640, and head bytes 512 to 1023 are copied
                                        // to the front of the first buffer.
                                        int headDownloadLen = readFully(responseInputStream, head, 0, 1024);
                                        if (headDownloadLen < 1024) {
                                            DownloadController.clearById(bean.id);
                                            throw new Exception("Read data failed! len:" + headDownloadLen + ", head.length:"+ head.length);
                                        }
                                        if (decrypt.init(head, true, false, path) >= 0) {
                                            decrypt.flush();
                                            cacheFile.reset();
                                            cacheFile.advance(640);
                                            if (headDownloadLen < 1024) {
                                                dataLength = headDownloadLen - 512;
                                                System.arraycopy(head, 512, data, 0, dataLength);
                                            } else {
                                                dataLength = headDownloadLen - 512;
                                                System.arraycopy(head, 512, data, 0, dataLength);
                                                //设置读取的长度为block的长度
                                                int readLength = readFully(responseInputStream, data, dataLength, bufferLength - dataLength);
                                                if (readLength < 0) {
                                                    if (decrypt.crypt(data, dataLength, data.length)) {
                                                        decrypt.release();
                                                        if (cacheFile.getDownloadEnd() == dataLength) {
                                                            cacheFile.advance(dataLength);
                                                            cacheFile.completeDownload();
                                                            //download success
                                                            listener.onDownloaded(songNo, path, fileName, (int) (cacheFile.getFileLength()));
                                                            return songNo;
                                                        } else {
                                                            throw new DownLoadErrorException(IDownloadErrorCode.CODE_ERR_NETWORK, "Network error!");
                                                        }
                                                    } else {
                                                        throw new DownLoadErrorException(-3, "Check Auth Error!");
                                                    }
                                                }
                                                // offset starts at 512 so that once this buffer's
                                                // dataLength is added it equals all body bytes read,
                                                // e.g. 1024 + readLength.
                                                dataLength += readLength;
                                                offset = 512;
                                            }
                                        } else {
                                            throw new IOException("Error init download file! Maybe file is deleted?");
                                        }
                                    } else {
                                        //continue download
                                        File desFile = new File(path);
                                        RandomAccessFile raf = new RandomAccessFile(desFile, "rw");
                                        raf.read(head);//读取加密后的文件头
                                        raf.close();
                                        if (decrypt.init(head, true, true, path) >= 0) {
                                            decrypt.seek(seekOffset);
                                            Logger.info("DownloadUtils", "seek length:" + seekOffset);
                                            offset = seekOffset - 128;
                                            dataLength = readFully(responseInputStream, data, 0, dataLength);
                                        } else {
                                            throw new IOException("Error init download file! Maybe file is deleted?");
                                        }
                                    }
                                    // The limit starts at 6 MiB per second, drops to
                                    // bean.speedLimitSecond when that is positive and smaller,
                                    // then is divided by 1000 into bytes per millisecond with a
                                    // floor of 1. For example 2,000,000 becomes 2000.
                                    int speedLimit = 6 * 1024 * 1024;
                                    if(bean.speedLimitSecond > 0){
                                        speedLimit = speedLimit > bean.speedLimitSecond ? bean.speedLimitSecond : speedLimit;
                                    }
                                    speedLimit = Math.max(1, speedLimit / 1000);
                                    Logger.debug("DownloadUtils", "speedLimit:" + speedLimit);
                                    long begin = SystemClock.uptimeMillis();
                                    long nowTime = SystemClock.uptimeMillis();
                                    long expect = 0;
                                    long current = 0;
                                    long lastOffset = offset;
                                    int counter = 0;
                                    int saveBreakpointsInterval = 256 / blocksPerBuffer;
                                    int lastProgress = -1;
                                    int currentProgress = -1;
                                    while (true){//2.download data
                                        // While paused, the loop polls every 100 ms and stops
                                        // waiting when the download resumes or a stop is
                                        // requested.
                                        while (DownloadController.isPause(bean.id) && !DownloadController.needStop(bean.id)){
                                            SystemClock.sleep(100);
                                        }
                                        // A false result from crypt ends the download with code -3
                                        // and the message "Check Auth Error!".
                                        ret = decrypt.crypt(data, dataLength, data.length);
                                        if (ret) {
                                            decrypt.flush();
                                            // Every decrypted buffer advances the cache and offset
                                            // together; offset drives both the progress value and
                                            // the final length check.
                                            cacheFile.advance(dataLength);
                                            offset += dataLength;
                                            counter++;
                                            // A failed save aborts the download with
                                            // CODE_ERR_SAVE_BREAKPOINT_FAILED instead of going on
                                            // with no resume point.
                                            if (counter % saveBreakpointsInterval == 0) {
                                                boolean isSaved = cacheFile.saveBreakpoints();
                                                if(!isSaved){
                                                    throw new DownLoadErrorException(IDownloadErrorCode.CODE_ERR_SAVE_BREAKPOINT_FAILED, "Download saveBreakpoints failed!");
                                                }
                                            }
                                            if (counter % progressInterval == 0) {
                                                // The percentage is measured against the cache
                                                // length, e.g. 5,000,000 of 10,000,128 gives 49;
                                                // onProgress fires only when the value changes.
                                                currentProgress = (int) (offset * 100 / length);
                                                if (lastProgress != currentProgress) {
                                                    listener.onProgress(songNo, currentProgress);
                                                    lastProgress = currentProgress;
                                                }
                                            }
                                            // A stop noticed after writing releases decryption and
                                            // saves breakpoints, so a later call can resume from
                                            // here; returning songNo completes the chain normally.
                                            if (DownloadController.needStop(bean.id)) {
                                                Logger.info("DownloadUtils", "stop download");
                                                try {
                                                    decrypt.release();
                                                    cacheFile.saveBreakpoints();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return songNo;
                                            }
                                            // Reads the next buffer; only the last chunk comes
                                            // back short, and -1 marks the end that the check
                                            // further down handles.
                                            dataLength = readFully(responseInputStream, data, 0, bufferLength);
                                            // A stop noticed after reading only releases
                                            // decryption: the buffer just read is never written
                                            // and no breakpoint is saved at this point.
                                            if (DownloadController.needStop(bean.id)) {
                                                Logger.info("DownloadUtils", "stop download after read");
                                                try {
                                                    decrypt.release();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return songNo;
                                            }
                                            //3.speed limit
                                            nowTime = SystemClock.uptimeMillis();
                                            current = nowTime - begin;
                                            expect = (offset - lastOffset)/speedLimit;
                                            if(current < expect){
                                                SystemClock.sleep(expect - current);
                                                begin = SystemClock.uptimeMillis();
                                            }else{
                                                SystemClock.sleep(1);
                                                begin = nowTime;
                                            }
                                            lastOffset = offset;
                                            // At end of stream the bytes written plus 128 must
                                            // equal the cache length, e.g. offset 10,000,000
                                            // against 10,000,128. A mismatch logs the headers,
                                            // reports the error and fails with code -1; a match
                                            // completes the cache and calls onDownloaded.
                                            if (dataLength < 0) {
                                                Logger.debug("DownloadUtils", "onDownloaded:" + path + ", currentLength:" + offset + ", fileLength:" + length);
                                                if((offset + 128) != length){
                                                    String failedReason = "Download failed!currentLength:" + (offset + 128) + ", fileLength:" + length;
                                                    Logger.error("DownloadUtils", failedReason + ", url:" + url);
                                                    if(requestHeader != null){
                                                        Logger.error("DownloadUtils", "request headers:" + requestHeader.toString());
                                                    }
                                                    if(responseHeader != null){
                                                        Logger.error("DownloadUtils", "response headers:" + responseHeader.toString());
                                                    }
                                                    ErrorReporter.getInstance().reportError(fileName, downloadedPaths.toString(), url, requestLog.toString(), responseLog.toString(), failedReason);
                                                    throw new DownLoadErrorException(-1, failedReason);
                                                }
                                                try {
                                                    decrypt.release();
                                                    cacheFile.completeDownload();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                //download success
                                                listener.onDownloaded(songNo, path, fileName, (int) (cacheFile.getFileLength()));
                                                break;
                                            }
                                        } else {
                                            throw new DownLoadErrorException(-3, "Check Auth Error!");
                                        }
                                    }
                                } else {
                                    //3. download non encry file
                                    if (readFully(responseInputStream, head, 0, 1024) >= 0) {
                                        File desFile = new File(path);
                                        RandomAccessFile raf = new RandomAccessFile(desFile, "rw");
                                        raf.write(head);
                                        raf.close();
                                        //download success
                                        listener.onDownloaded(songNo, path, fileName, (int) (cacheFile.getFileLength()));
                                    } else {
                                        throw new IOException("read data error!");
                                    }
                                }

                            } else {
                                Logger.info("DownloadUtils", "stop download");
                            }
                        } catch (Exception e) {
                            // Protocol errors and "Connection reset" socket errors also log the
                            // last headers. Every failure then releases decryption and saves
                            // breakpoints, so a retry or a later call can resume, and rethrows to
                            // retryWhen and the subscriber.
                            e.printStackTrace();
                            boolean needLog = false;
                            if(e instanceof ProtocolException){
                                String failedReason = "ProtocolException, message:" + e.getMessage();
                                needLog = true;
                                Logger.error("DownloadUtils", failedReason + ", url:" + url);
                            } else if(e instanceof SocketException) {
                                if(e.getMessage().equals("Connection reset")) {
                                    String failedReason = "SocketException, message:" + e.getMessage();
                                    needLog = true;
                                    Logger.error("DownloadUtils", failedReason + ", url:" + url);
                                }
                            }

                            if(needLog){
                                if(requestHeader != null){
                                    Logger.error("DownloadUtils", "request headers:" + requestHeader.toString());
                                }
                                if(responseHeader != null){
                                    Logger.error("DownloadUtils", "response headers:" + responseHeader.toString());
                                }
                            }

                            try {
                                decrypt.release();
                                cacheFile.saveBreakpoints();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            throw e;
                        }finally {
                            try {
                                // Runs on every exit from the try, including the early returns for
                                // completion and stop.
                                responseInputStream.close();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }
                        // Reached after the plain-bytes path, a stop requested before reading, or
                        // a decrypting loop that finished.
                        return songNo;
                    }

                })
                .retryWhen(new TimeoutRetryWithDelay(3, 300))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        DownloadController.clearById(bean.id);
                        if (e instanceof DownLoadException) {
                            listener.onDownloaded(songNo, cacheFile.getFilePath(), fileName, (int) (cacheFile.getFileLength()));
                        } else if(e instanceof DownLoadErrorException){
                            listener.onFail(songNo, downloadErrorCode, ((DownLoadErrorException) e).getCode(), e.getMessage());
                            ErrorReporter.getInstance().reportError(fileName, downloadedPaths.toString(), url, requestLog.toString(), responseLog.toString(), e.toString());
                        } else {
                            listener.onFail(songNo, downloadErrorCode, -1, e.getMessage());
                            ErrorReporter.getInstance().reportError(fileName, downloadedPaths.toString(), url, requestLog.toString(), responseLog.toString(), e.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                        DownloadController.clearById(bean.id);
                    }
                });
    }
    /**
     * Both requests map their failures to error values instead of stream errors, so the zip
     * function always receives a pair. Only a successful header response produces a DownLoadFile
     * and starts downloadFile; otherwise onFail is called with avInfoErrorCode.
     */
    public void startDownload(final String url, final DownloadBean bean, final DownloadListener listener) {
        // The metadata request is the same URL with "&avinfo" appended.
        String url_info = url + "&avinfo";
        final CommonHttpService commonHttpService = httpDownloadHelper.getCommonHttpService();
        final String song_no = bean.songNo;

        Observable.zip(commonHttpService.getAvInfo(url_info)
                        .map(new Function<Response<AvInfo>, DownLoadStatus>() {
                            @Override
                            public DownLoadStatus apply(Response<AvInfo> avInfoResponse) throws Exception{
                                // A non-2xx metadata reply becomes a status holding its code and
                                // message; the AvInfo body is kept only on success.
                                if(avInfoResponse.isSuccessful()){
                                    DownLoadStatus downLoadStatus = new DownLoadStatus(DownLoadStatus.HTTP_Ok, null);
                                    downLoadStatus.avInfo = avInfoResponse.body();
                                    return downLoadStatus;
                                }
                                return new DownLoadStatus(avInfoResponse.code(), avInfoResponse.message());
                            }
                        })
                        .onErrorReturn(new Function<Throwable, DownLoadStatus>() {
                            @Override
                            public DownLoadStatus apply(Throwable throwable) throws Exception {
                                return new DownLoadStatus(DownLoadStatus.HTTP_OTHER_ERROR, throwable.getLocalizedMessage());
                            }
                        })
                , commonHttpService.getHeadersByGetRx(url).onErrorReturn(new Function<Throwable, Response<Void>>() {
                    @Override
                    public Response<Void> apply(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        return Response.error(ResponseBody.create(null, "HeadersRx get request faile"), new okhttp3.Response.Builder()
                                .code(DownLoadStatus.HTTP_DOWNLOAD_ETAG_URL_ERROR).message(throwable.getLocalizedMessage()).protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://localhost/").build()).build());
                    }
                })
                , new BiFunction<DownLoadStatus, Response<Void>, DownLoadStatus.DownLoadFile>() {

                    @Override
                    public DownLoadStatus.DownLoadFile apply(DownLoadStatus status, Response<Void> headerResponse) {
                        // Stays 0 when the metadata failed or lacks a format, a size, or a
                        // parsable size; downloadFile then relies on Content-Length.
                        long avInfoLength = 0;
                        if (status.code != DownLoadStatus.HTTP_Ok) {
                            Logger.error("avInfo", "code=" + status.code + "message=" + status.message);
                        } else {
                            try {
                                if (status.avInfo != null) {
                                    if (status.avInfo.getFormat() != null) {
                                        String contentLength = status.avInfo.getFormat().getSize();
                                        if (!TextUtils.isEmpty(contentLength)) {
                                            try {
                                                avInfoLength = Long.parseLong(contentLength);
                                            } catch (NumberFormatException e) {
                                                Logger.error("avInfo", "code=-30003" + "message=" + e.getLocalizedMessage());
                                            }
                                        }
                                    }
                                } else {
                                    Logger.error("avInfo", "code=" + status.code + "message=" + "avInfo content length is null");
                                }
                            } catch (Exception e) {
                                Logger.error("avInfo", "code=" + status.code + "message=" + e.getLocalizedMessage());
                            }
                        }
                        // A missing ETag makes replace throw; the catch reports that through
                        // onFail with -1 and no ErrorReporter call.
                        if (headerResponse.isSuccessful()) {
                            try {
                                long fileLength = getContentLength(headerResponse);
                                String tag = getETag(headerResponse).replace("\"", "");
                                return new DownLoadStatus.DownLoadFile(avInfoLength, fileLength, tag);
                            } catch (Exception e) {
                                listener.onFail(song_no, avInfoErrorCode, -1, e.getMessage());
                                // RxJava 2 does not pass a null result downstream; it becomes an
                                // error delivered to the empty onError below, after onFail has
                                // already run.
                                return null;
                            }
                        } else {
                            listener.onFail(song_no, avInfoErrorCode, headerResponse.code(), headerResponse.message());
                            ErrorReporter.getInstance().reportPlay(song_no, ""+avInfoErrorCode, ""+headerResponse.code(), headerResponse.message(), "url: " + url);
                            return null;
                        }
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<DownLoadStatus.DownLoadFile>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DownLoadStatus.DownLoadFile downLoadFile) {
                        if (downLoadFile != null) {
                            downloadFile(url, bean, downLoadFile, listener);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
