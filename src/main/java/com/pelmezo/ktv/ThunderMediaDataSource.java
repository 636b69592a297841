/*
 * Adapts a MediaSource to Android's MediaDataSource so MediaPlayer can pull bytes through readAt.
 * setDataSource wraps http URLs in a MemCacheDataSource. The source is opened lazily by the first
 * readAt or getSize, which also builds a CacheReader and starts it for http URLs. readAt serves
 * positions the reader has cached, and otherwise seeks and reads the source directly, using
 * readPosition to skip redundant seeks. Failures return -1 and are reported once through
 * ErrorListener, with a code derived from the source's error type.
 */
package com.pelmezo.ktv;

import android.annotation.TargetApi;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Build;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.M)
public class ThunderMediaDataSource extends MediaDataSource implements DataSource {
    private MediaSource source;
    private media.MediaSource dataSpec;
    private boolean opened = false;
    private long size = 0;
    private long readCount = 0;
    /**
     * close never clears this flag, so only the first failure of this instance reaches the
     * listener.
     */
    private boolean errorNotified = false;
    private MediaPlayer.OnInfoListener infoListener = null;
    private ErrorListener errorListener = null;

    /**
     * Source position after the last direct read. It is compared with each requested pos to decide
     * whether a seek is needed.
     */
    long readPosition;
    CacheReader reader;

    public ThunderMediaDataSource() {
    }

    /**
     * Opens the source on demand and caches its size; the result is 0 when opening fails.
     */
    private long resolveSize() throws IOException {
        if (!opened) {
            openSource();
            if (!opened) {
                return 0;
            }
        }

        if (size <= 0) {
            size = source.getSize();
        }

        return size;
    }

    private void notifyError(Exception e, String errorMsg) {
        int errorCode;
        
        // Only IOExceptions consult the source's error type. For example, HttpFileCache's task
        // sets 2 on a short read and 4 on write or breakpoint failures.
        if(e instanceof IOException) {
            if(source != null) {
                switch (source.getErrorType()) {
                    case 1:
                        errorCode = AbstractThunderPlayer.EXTRA_ERROR_NOSONG;
                        break;
                    case 2:
                        errorCode = AbstractThunderPlayer.EXTRA_ERROR_NETWORK;
                        break;
                    case 3:
                        errorCode = AbstractThunderPlayer.EXTRA_ERROR_LOCAL_IO;
                        break;
                    case 4:
                        errorCode = AbstractThunderPlayer.EXTRA_ERROR_EXCEPTION;
                        break;
                    default:
                        errorCode = AbstractThunderPlayer.EXTRA_ERROR_UNKNOW;
                        break;
                }
            } else {
                errorCode = AbstractThunderPlayer.EXTRA_ERROR_UNKNOW;
            }
        } else {
            errorCode = AbstractThunderPlayer.EXTRA_ERROR_EXCEPTION;
        }

        Logger.error("MediaDataSourceEx", "notifyError, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
        ErrorListener l = errorListener;
        if(l != null) {
            l.onError(errorCode, e.getMessage());
        }
    }

    private int openSource() throws IOException {
        if(source == null) {
            return -1;
        }

        // opened is set before resolveSize is called, so that call only fetches the size instead
        // of opening again.
        int ret = source.open(dataSpec.getMediaUrl().getUrl());
        if (ret >= 0) {
            opened = true;
            readPosition = 0;
            resolveSize();
            readCount = 0;
        }
        // A CacheReader is built even when open fails, but only http URLs start it.
        reader = new CacheReader(source);
        if(dataSpec.getMediaUrl().getUrl().startsWith("http")) {
            reader.start();
        }
        return ret;
    }

    @Override
    public void setDataSource(MediaSource source, media.MediaSource dataSpec) {
        try {
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The previous source is closed first. http URLs get a MemCacheDataSource layer that
        // receives the current info listener.
        if(dataSpec.getMediaUrl().getUrl().startsWith("http")) {
            MemCacheDataSource memCacheDataSource = new MemCacheDataSource(source);
            this.source = memCacheDataSource;
            memCacheDataSource.setOnInfoListener(infoListener);
        } else {
            this.source = source;
        }
        this.dataSpec = dataSpec;
    }

    @Override
    public void close() throws IOException {
        try {
            Logger.debug("MediaDataSourceEx", "close start");
            opened = false;
            if(source != null) {
                source.close();
            }
            // Uses the same monitor as readAt, so this reset waits for any read in progress;
            // source.close above runs outside it.
            synchronized (this) {
                size = 0;
                readPosition = 0;
                readCount = 0;
                if(reader != null) {
                    reader.release();
                }
                dataSpec = null;
                source = null;
                reader = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            Logger.debug("MediaDataSourceEx", "close end");
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        this.infoListener = l;
        if(source instanceof MemCacheDataSource) {
            ((MemCacheDataSource) source).setOnInfoListener(l);
        }
    }

    @Override
    public long getSize() throws IOException {
        try {
            return resolveSize();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void setOnErrorListener(ErrorListener l) {
        this.errorListener = l;
    }

    @Override
    public synchronized int readAt(long pos, byte[] buffer, int offset, int size) throws IOException {
        try {
            readCount++;
            if (!opened) {
                try {
                    int ret = openSource();
                    if (ret < 0) {
                        if (!errorNotified) {
                            errorNotified = true;
                            notifyError(new IOException("Error, open media failed!"), "Error, open media failed!");
                        }
                        
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!errorNotified) {
                        errorNotified = true;
                        notifyError(e, "Error, open media failed! Exception:" + e.getMessage());
                    }
                    
                    return -1;
                }
            }

            if(reader == null) {
                return -1;
            }

            // Cached positions are read straight from the reader and leave readPosition unchanged.
            if(reader.isCached(pos)) {
                return reader.read(buffer, offset, size, (int)pos);
            } else {

                // Positions at or beyond size - 1 return -1 without touching the source.
                if (pos + 1 >= getSize()) {
                    return -1;
                }

                if (readPosition != pos) {
                    readPosition = source.seek(pos);
                    if (readPosition != pos) {
                        return -1;
                    }
                }

                // The read is clamped at the end of the data: pos 990 with size 20 and a total of
                // 1000 gives needRead 20 - 10 = 10.
                int needRead = size;
                if ((pos + size) > getSize())
                    needRead -= ((pos + size) - getSize());

                int len = source.read(buffer, offset, needRead);

                if (len > 0)
                    readPosition += len;

                return len;
            }
        } catch (Exception e) {
            Logger.error("MediaDataSourceEx", "Error read data! onErrorListener:" + errorListener + ", error message:" + e.getMessage());
            e.printStackTrace();
            if (!errorNotified) {
                errorNotified = true;
                notifyError(e, "Error, read failed! Exception:" + e.getMessage());
            }
            
            return -1;
        }
    }

    public interface ErrorListener {
        void onError(int errorCode, String errorMessage);
    }
}
