/*
 * Keeps a partly downloaded media file on disk: the first fileLength bytes hold the data, and a
 * trailer of 8-byte ranges after them records which spans are already downloaded. A downloader
 * reports progress through advance, setDownloadPosition and completeDownload, and each of these
 * posts a signal to progressQueue. A reader calls read, which blocks in waitForData until the
 * range under its read position holds enough bytes, or until markStopped posts a stop signal.
 * FileStructInfo holds the shared state: the sorted range list, separate read and download
 * positions, and the completion flag. open must run first because it creates that state and most
 * methods dereference it; saveBreakpoints writes the ranges back into the trailer.
 */
package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.helper.TypeUtils;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.jni.thunderapi.TDFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalCacheFile {

    /**
     * A span of downloaded bytes from startPos up to endPos, exclusive, as offsets in the media
     * data; a range (0,0) is empty.
     */
    private static class BreakpointInfo {
        int startPos;
        int endPos;

        public BreakpointInfo(int startPos, int endPos) {
            this.startPos = startPos;
            this.endPos = endPos;
        }

        public int getEndPos() {
            return endPos;
        }

        public void extendEnd(int incrementSize) {
            this.endPos += incrementSize;
        }

        public void setEndPos(int endPos) {
            this.endPos = endPos;
        }

        @Override
        public String toString() {
            return "BreakpointInfo{" +
                    "startPos=" + startPos +
                    ", endPos=" + endPos +
                    '}';
        }
    }

    /**
     * Writes each range as 8 bytes in list order, startPos at offset and endPos at offset + 4; buf
     * must hold 8 bytes per range, as serializeBreakpoints sizes it.
     */
    private static void encodeBreakpoints(List<BreakpointInfo> bpList, byte[] buf) {
        int offset = 0;
        for (BreakpointInfo breakpointInfo : bpList) {
            TypeUtils.int2Bytes(breakpointInfo.startPos, buf, offset);
            TypeUtils.int2Bytes(breakpointInfo.endPos, buf, offset + 4);
            offset += 8;
        }
    }

    private static byte[] serializeBreakpoints(List<BreakpointInfo> bpList) {
        // Three ranges give a 24-byte array.
        byte[] bps = new byte[bpList.size() * 8];
        encodeBreakpoints(bpList, bps);
        return bps;
    }

    /**
     * Reads whole 8-byte records only: a 20-byte trailer yields two ranges and its last 4 bytes
     * are ignored, and an empty array yields an empty list.
     */
    private static List<BreakpointInfo> parseBreakpoints(byte[] bytes) {
        List<BreakpointInfo> bpList = new ArrayList<>();
        int breakpointSize = bytes.length / 8;
        Logger.debug("DownloadResumeUtil", "parseBreakpoints count = " + breakpointSize);
        byte[] buf = new byte[8];

        int offset = 0;
        for (int i = 0; i < breakpointSize; i++) {
            System.arraycopy(bytes, offset, buf, 0, 8);
            offset += 8;
            int startPos = TypeUtils.bytes2Int(buf, 0);
            int endPos = TypeUtils.bytes2Int(buf, 4);
            bpList.add(new BreakpointInfo(startPos, endPos));
            Logger.debug("DownloadResumeUtil", "parseBreakpoints i" + i + " startPos = " + startPos + ", endPos = " + endPos);
        }
        return bpList;
    }

    /**
     * Shared state of one cache file. mergeOverlapping expects the ranges sorted by startPos, and
     * the lookup methods expect them merged and sorted.
     */
    public static class FileStructInfo {
        String path;
        int fileLength;
        int downloadPosition;
        List<BreakpointInfo> breakpoints;
        /**
         * Set by completeDownload; once true, waitForData returns at once without checking any
         * range.
         */
        boolean completed = false;
        /**
         * Offset of the reader in the media data, moved by read and seekTo; downloadPosition
         * tracks the writer separately.
         */
        int readPosition;

        public FileStructInfo(String path, int fileLength, byte[] breakpointsBytes) {
            this.path = path;
            this.fileLength = fileLength;
            // A missing or empty trailer means nothing is cached yet, so the list starts with one
            // empty range at 0 for advance to extend.
            if (breakpointsBytes == null || breakpointsBytes.length == 0) {
                breakpoints = new ArrayList<>();
                breakpoints.add(new BreakpointInfo(0, 0));
            } else {
                breakpoints = LocalCacheFile.parseBreakpoints(breakpointsBytes);
            }
        }

        /**
         * Finds the range holding readPosition after merging. With ranges (0,100) and (300,400),
         * readPosition 50 gives (0,100) and 350 gives (300,400); 200 gives null because it falls
         * in a gap, and 500 gives null because it lies past every range. An empty list gets a new
         * (0,0) range, which is returned.
         */
        public synchronized BreakpointInfo getReadBreakpoint() {
            mergeOverlapping();
            if (breakpoints.size() == 0) {
                BreakpointInfo initialBreakpoint = new BreakpointInfo(0, 0);
                this.insertBreakpoint(initialBreakpoint);
                return initialBreakpoint;
            }

            // When readPosition equals fileLength and more than one range remains, the first range
            // is returned without searching.
            if (readPosition == fileLength) {
                Logger.error("DownloadResumeUtil", "readPosition:" + readPosition);
                if (breakpoints.size() > 1) {
                    return breakpoints.get(0);
                }
            }

            for (BreakpointInfo info : breakpoints) {
                // Because the ranges are sorted, the first one ending at or after the position
                // decides: either it contains the position, or the position lies in the gap before
                // it.
                if (readPosition <= info.endPos) {
                    if (readPosition >= info.startPos) {
                        return info;
                    } else {
                        Logger.debug("DownloadResumeUtil", "currentPosition:" + readPosition + ",info.endPos:" + info.endPos);
                        return null;
                    }
                }
            }

            return null;
        }

        public void setDownloadPosition(int position) {
            this.downloadPosition = position;
        }

        /**
         * Same lookup as getReadBreakpoint but keyed on downloadPosition, so the writer's range is
         * found independently of where the reader is.
         */
        public synchronized BreakpointInfo getDownloadBreakpoint() {
            mergeOverlapping();
            if (breakpoints.isEmpty()) {
                BreakpointInfo initialBreakpoint = new BreakpointInfo(0, 0);
                this.insertBreakpoint(initialBreakpoint);
                return initialBreakpoint;
            }

            if (downloadPosition == fileLength) {
                Logger.error("DownloadResumeUtil", "downloadPosition:" + downloadPosition);
                if (breakpoints.size() > 1) {
                    return breakpoints.get(0);
                }
            }

            for (BreakpointInfo info : breakpoints) {
                if (downloadPosition <= info.endPos) {
                    if (downloadPosition >= info.startPos) {
                        return info;
                    } else {
                        Logger.debug("DownloadResumeUtil", "currentPosition:" + downloadPosition + ",info.endPos:" + info.endPos);
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Size of data plus trailer: fileLength 1000 with three ranges gives 1024.
         */
        public int getTotalLength() {
            if (breakpoints == null) {
                return fileLength;
            } else {
                return fileLength + breakpoints.size() * 8;
            }
        }

        /**
         * Counts the ranges whose start is strictly smaller than the new start and inserts at that
         * index, so the new range lands before any range with an equal start. When the list is
         * empty, when no range starts earlier, or when every range does, the range is appended
         * instead.
         */
        public synchronized void insertBreakpoint(BreakpointInfo currentBreakpoint) {
            int insertIndex = 0;
            BreakpointInfo insertInfo = null;
            for (BreakpointInfo info : breakpoints) {
                if (currentBreakpoint.startPos > info.startPos) {
                    insertInfo = info;
                    insertIndex += 1;
                } else {
                    if (insertInfo == null)
                        Logger.error("DownloadResumeUtil", "preInfo is null");
                    break;
                }
            }

            if (insertInfo == null || insertIndex >= breakpoints.size()) {
                breakpoints.add(currentBreakpoint);
            } else {
                breakpoints.add(insertIndex, currentBreakpoint);
            }
        }

        /**
         * Folds each range into the previous kept range when the two touch or overlap:
         * (0,100),(50,200),(100,150),(300,400) becomes (0,200),(300,400). Kept BreakpointInfo
         * objects are extended in place, and a new list replaces the field.
         */
        public void mergeOverlapping() {
            List<BreakpointInfo> resultList = new ArrayList<>();
            BreakpointInfo previous = null;
            for (BreakpointInfo current : breakpoints) {
                if (previous != null && previous.endPos >= current.startPos) {
                    previous.endPos = Math.max(previous.endPos, current.endPos);
                    continue;
                }
                resultList.add(current);
                previous = current;
            }

            this.breakpoints = resultList;
        }

        /**
         * Forgets all progress: both positions go back to 0, completion is cleared, and a single
         * empty range at 0 is left, the same state as a file with no trailer.
         */
        public void reset() {
            this.downloadPosition = 0;
            this.readPosition = 0;
            this.completed = false;
            if (this.breakpoints == null) {
                this.breakpoints = new ArrayList<>();
            } else {
                this.breakpoints.clear();
            }
            this.breakpoints.add(new BreakpointInfo(0, 0));
        }

        public int getReadPosition() {
            return readPosition;
        }

        public void setReadPosition(int readPosition) {
            this.readPosition = readPosition;
        }
    }

    private FileStructInfo fileStructInfo = null;
    private boolean initialized = false;
    /**
     * Serializes saveBreakpoints on a lock of its own, separate from the object monitor that read
     * holds while waiting.
     */
    private final Object saveLock = new Object();
    /**
     * Signals from writer to reader: 1 means progress or completion, and -1 from markStopped means
     * stop; waitForData consumes them.
     */
    private LinkedBlockingQueue<Integer> progressQueue = new LinkedBlockingQueue<>();

    private BreakpointInfo currentBreakpoint() {
        return fileStructInfo.getReadBreakpoint();
    }

    /**
     * Blocks until the range under readPosition has at least toReadLen bytes after readPosition,
     * or reaches the end of the file. Example: range (0,4096), readPosition 1000 and toReadLen
     * 4096 leave 3096 bytes, so it waits until the end grows to 5096 or more. Returns false when
     * there is no state, when a read is asked for at the end, on interruption, or on any stop
     * signal.
     */
    private boolean waitForData(int toReadLen) {
        if (fileStructInfo == null) {
            return false;
        }
        if (fileStructInfo.completed) {
            return true;
        }
        if (fileStructInfo.readPosition == fileStructInfo.fileLength && toReadLen > 0) {
            Logger.error("DownloadResumeUtil", "readPos == fileLength:" + fileStructInfo.readPosition + ", toReadLen:" + toReadLen);
            return false;
        }

        // A signal only says something changed, not that enough bytes arrived, so the range is
        // re-checked after every wake-up. A read position in a gap yields a null range and keeps
        // waiting.
        while (true) {
            BreakpointInfo readBreakpoint = currentBreakpoint();
            if (readBreakpoint != null && (readBreakpoint.endPos - fileStructInfo.readPosition >= toReadLen || readBreakpoint.endPos == fileStructInfo.fileLength)) {
                break;
            }

            try {
                int readState = progressQueue.take();
                // A stop signal posted while no read waits stays queued and ends the next wait
                // that has to block.
                if (readState < 0) {
                    return false;
                } else {
                    Integer pendingState;
                    // Drains the rest of the queue so a burst of progress signals costs one
                    // re-check, but still returns false if a stop signal is among them.
                    while ((pendingState = progressQueue.poll()) != null) {
                        if (pendingState < 0) {
                            return false;
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private RandomAccessFile randomAccessFile = null;

    private BreakpointInfo downloadBreakpoint() {
        return fileStructInfo.getDownloadBreakpoint();
    }

    /**
     * Opens the file lazily, blocks in waitForData, then reads and moves readPosition by the count
     * read. Returns -1 when open has not run, the file is missing, or the wait fails. The monitor
     * stays held while waiting, so close, seekTo and init block until a signal arrives;
     * markStopped is unsynchronized and can end the wait.
     */
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        if (randomAccessFile == null) {
            if (fileStructInfo == null) {
                Logger.error("DownloadResumeUtil", "fileStructInfo is null!");
                return -1;
            } else {
                try {
                    randomAccessFile = new RandomAccessFile(fileStructInfo.path, "r");
                    // Restores the position kept in FileStructInfo, which outlives close, so
                    // reading resumes where it stopped.
                    randomAccessFile.seek(fileStructInfo.getReadPosition());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        if (!waitForData(length)) {
            return -1;
        }
        int read = randomAccessFile.read(buffer, offset, length);
        int newReadPosition = fileStructInfo.getReadPosition() + read;
        fileStructInfo.setReadPosition(newReadPosition);
        return read;
    }

    /**
     * Nulls the handle so the next read or seekTo reopens the file.
     */
    public synchronized void close() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile = null;
        }
    }

    /**
     * Extends the range holding downloadPosition by length, moves downloadPosition to that range's
     * new end, then wakes the reader. Example: (0,1000) with downloadPosition 1000 and length 500
     * becomes (0,1500) at position 1500; with a later range (1200,2000), the lookup in
     * getDownloadEnd merges both and the position jumps to 2000. downloadPosition must lie inside
     * some range, or the lookup returns null.
     */
    public void advance(int length) {
        BreakpointInfo breakpoint = downloadBreakpoint();
        breakpoint.extendEnd(length);
        int downloadPos = getDownloadEnd();
        Logger.debug("DownloadResumeUtil", "download pos:" + downloadPos);
        fileStructInfo.setDownloadPosition(downloadPos);
        progressQueue.offer(1);
    }

    public void addBreakpoint(BreakpointInfo breakpointInfo) {
        if (fileStructInfo != null) {
            fileStructInfo.insertBreakpoint(breakpointInfo);
        }
    }

    /**
     * Prepares the file for fileLength data bytes. If the file is missing or no longer than
     * fileLength, there is no trailer: the path and length go to TDFileUtils.fileTruncate and the
     * state starts empty. Otherwise every byte past fileLength is read back as saved ranges. Sets
     * initialized, which saveBreakpoints requires.
     */
    public void open(String filePath, int fileLength) throws IOException {
        File file = new File(filePath);
        byte[] breakpointsBytes = null;
        if (!file.exists() || file.length() <= fileLength) {
            Logger.d("initFileInfo");
            TDFileUtils.fileTruncate(filePath, fileLength);
        } else {
            RandomAccessFile tempRandomAccessFile = new RandomAccessFile(file, "rw");
            tempRandomAccessFile.seek(fileLength);

            // The trailer is whatever lies past fileLength: a 1024-byte file with fileLength 1000
            // gives 24 bytes, which is three ranges.
            breakpointsBytes = new byte[(int) (file.length() - fileLength)];
            tempRandomAccessFile.read(breakpointsBytes);
            tempRandomAccessFile.close();
        }

        fileStructInfo = new FileStructInfo(filePath, fileLength, breakpointsBytes);
        initialized = true;
    }

    /**
     * Picks where a download should restart for the reader, using the range under the current
     * readPosition; readPos is returned only when that position lies in no range. If the range
     * runs to the end of the file, downloadPosition is reset to 0 and the end of the range at the
     * start of the file is returned; otherwise the range's own end is returned, which is the first
     * uncached byte after the reader. Example with fileLength 1000: ranges (0,100),(300,1000) and
     * readPosition 350 give 100, and ranges (0,100),(300,500) with readPosition 50 give 100.
     */
    public int rebaseSeek(int readPos) {
        int seekPosition;
        BreakpointInfo currentBreakpoint = currentBreakpoint();

        if (currentBreakpoint == null) {
            seekPosition = readPos;
            return seekPosition;
        }

        if (currentBreakpoint.getEndPos() == fileStructInfo.fileLength) {
            fileStructInfo.downloadPosition = 0;
            seekPosition = getDownloadEnd();
        } else {
            seekPosition = currentBreakpoint.getEndPos();
        }

        return seekPosition;
    }

    /**
     * Saves the trailer first, then sets completed and signals, so a blocked read wakes and every
     * later wait returns at once.
     */
    public void completeDownload() throws IOException {
        Logger.debug("DownloadResumeUtil", "completeResetFileSize");
        if (fileStructInfo == null) {
            Logger.error("DownloadResumeUtil", "complete fileStructInfo is null");
            return;
        }
        saveBreakpoints();
        fileStructInfo.completed = true;
        progressQueue.offer(1);
    }

    /**
     * Moves the reader to pos and opens the file lazily; waitForData checks from the new position
     * next. Returns pos, or -1 if opening or seeking fails.
     */
    public synchronized int seekTo(int pos) {
        if (randomAccessFile == null) {
            if (fileStructInfo == null) {
                Logger.error("DownloadResumeUtil", "fileStructInfo is null!");
                return -1;
            } else {
                try {
                    randomAccessFile = new RandomAccessFile(fileStructInfo.path, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        try {
            randomAccessFile.seek(pos);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        fileStructInfo.setReadPosition(pos);
        return pos;
    }

    public long getFileLength() {
        // 0 before open; getFilePath likewise gives null.
        return fileStructInfo == null ? 0 : fileStructInfo.fileLength;
    }

    public String getFilePath() {
        return fileStructInfo == null ? null : fileStructInfo.path;
    }

    /**
     * Moves the writer to pos. If a range holds pos, its end is set to pos, which can shrink it:
     * (0,1000) with pos 500 becomes (0,500). If pos lies in a gap or past all ranges, a new empty
     * range (pos,pos) is inserted for advance to grow. The reader is signalled in both cases.
     */
    public void setDownloadPosition(int pos) {
        fileStructInfo.setDownloadPosition(pos);

        BreakpointInfo breakpoint = downloadBreakpoint();
        if (breakpoint == null)
            addBreakpoint(new BreakpointInfo(pos, pos));
        else
            breakpoint.setEndPos(pos);

        progressQueue.offer(1);
    }

    /**
     * Requires downloadPosition to lie inside a range.
     */
    public int getDownloadEnd() {
        return downloadBreakpoint().getEndPos();
    }

    /**
     * Opens the data file for reading at offset 0 without restoring readPosition; returns 0 on
     * success or -1.
     */
    public synchronized int init() {
        try {
            randomAccessFile = new RandomAccessFile(fileStructInfo.path, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public void mergeBreakpoints() {
        if (this.fileStructInfo != null) {
            this.fileStructInfo.mergeOverlapping();
        }
    }

    public void reset() {
        fileStructInfo.reset();
    }

    /**
     * Writes the ranges into the trailer under saveLock. It merges them, passes fileLength plus 8
     * bytes per range to TDFileUtils.fileTruncate, then writes the encoded ranges at offset
     * fileLength, right after the data. Returns false when open has not run, when there are no
     * ranges, or when fileTruncate reports failure; a failed write is only logged.
     */
    public boolean saveBreakpoints() throws IOException {
        synchronized (saveLock) {
            Logger.debug("DownloadResumeUtil", "saveBreakpoints");
            if (!initialized) {
                Logger.error("DownloadResumeUtil", "Util is not init, can not save breakpoints!");
                return false;
            } else if (fileStructInfo == null) {
                Logger.error("DownloadResumeUtil", "fileStructInfo is null");
                return false;
            } else {
                List<BreakpointInfo> breakpoints = fileStructInfo.breakpoints;
                if (breakpoints == null || breakpoints.size() == 0) {
                    Logger.warn("there is no breakpoints");
                    return false;
                } else {
                    mergeBreakpoints();
                    int totalLength = fileStructInfo.getTotalLength();
                    if (!TDFileUtils.fileTruncate(fileStructInfo.path, totalLength)) {
                        Logger.error("DownloadResumeUtil", "ftruncate file failed!");
                        return false;
                    } else {
                        byte[] bpBytes = serializeBreakpoints(breakpoints);
                        if (!TDFileUtils.writeToFileAtOffset(fileStructInfo.path, bpBytes, fileStructInfo.fileLength)) {
                            Logger.error("DownloadResumeUtil", "Failed to write to file at offset:" + fileStructInfo.fileLength + ", totalFileLength:" + totalLength);
                        }
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Posts a stop signal: a waiting read returns -1, and if none is waiting the signal stays
     * queued.
     */
    public void markStopped() {
        progressQueue.offer(-1);
    }
}
