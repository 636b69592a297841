/*
 * Keeps downloaded score files in one directory and bounds their total size by deleting the oldest
 * files first. Cleanup, directory moves and size-limit changes are queued on a single background
 * thread, so they run one at a time in submission order. The directory starts under external
 * storage with a 10 MiB limit. getCachePath recreates the directory on demand, and setCacheDir
 * moves existing files into a new directory before trimming it.
 */
package app.score;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

class ScoreCacheManager {
    /**
     * A single worker thread serializes every cache task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String cacheDir;
    private long maxCacheSize;
    private final Runnable cleanupTask;

    ScoreCacheManager() {
        this.cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.thunder/score";
        this.maxCacheSize = 10485760L;
        // This Runnable is reused for every scheduled cleanup, so no new one is built per call.
        this.cleanupTask = () -> {
            this.runCleanup();
        };
        this.ensureDir(this.cacheDir);
    }

    /**
     * Returns true when something already exists at the path, including a plain file, or when
     * mkdirs succeeds.
     */
    private boolean ensureDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            if (!success) {
                Log.w("ScoreCacheManager", "Cannot create dir:" + dir);
                return false;
            }
        }

        return true;
    }

    /**
     * Sorts in place with the oldest modification time first, which is the deletion order
     * trimCache relies on.
     */
    public static void sortByModified(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
    }

    /**
     * Collects only the regular files directly inside the directory, skipping subdirectories, and
     * writes their summed length into totalSizeOut. When the directory is missing or unreadable,
     * listFiles returns null, which gives an empty list and a total of 0.
     */
    public static List<File> listCacheFiles(File cacheVolume, AtomicLong totalSizeOut) {
        List<File> files = new ArrayList();
        File[] entries = cacheVolume.listFiles();
        totalSizeOut.set(0L);
        if (entries == null) {
            return files;
        } else {
            int entryCount = entries.length;

            for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                File file = entries[entryIndex];
                if (file.isFile()) {
                    files.add(file);
                    totalSizeOut.addAndGet(file.length());
                }
            }

            sortByModified(files);
            return files;
        }
    }

    private void runCleanup() {
        // Holds the same monitor that setCacheDir takes while switching directories.
        synchronized (this) {
            this.trimCache();
        }
    }

    // deletes the oldest files until the total size fits maxCacheSize
    private void trimCache() {
        long removed = 0L;
        AtomicLong sizeAtomic = new AtomicLong(0L);
        List<File> files = listCacheFiles(new File(this.cacheDir), sizeAtomic);
        Iterator<File> fileIterator = files.iterator();

        while (fileIterator.hasNext()) {
            File file = fileIterator.next();
            // Subtracts the length deleted in the previous iteration before testing, so the check
            // sees the size after each deletion. Example: with files of 4, 5 and 3 MiB (12 MiB
            // total) and a 10 MiB limit, the oldest 4 MiB file is deleted; then 12 minus 4 gives
            // 8, which fits, and the loop stops.
            long newSize = sizeAtomic.addAndGet(-removed);
            if (newSize <= this.maxCacheSize) {
                break;
            }

            removed = file.length();
            file.delete();
        }

    }

    /**
     * Returns at once; the trimming happens later on the worker thread.
     */
    public void scheduleCleanup() {
        this.executor.execute(this.cleanupTask);
    }

    /**
     * Recreates the directory if it was removed, and throws IllegalAccessException if that fails.
     * Otherwise it simply joins the directory and the name, without checking that the file exists.
     */
    public String getCachePath(String name) throws IllegalAccessException {
        if (!this.ensureDir(this.cacheDir)) {
            throw new IllegalAccessException("Error! Create cacheDir:" + this.cacheDir + " failed! Please check your permission or cacheDir is a valid path!");
        } else {
            return this.cacheDir + "/" + name;
        }
    }

    public void setCacheDir(String cacheDir) {
        if (TextUtils.isEmpty(cacheDir)) {
            Log.w("ScoreCacheManager", "setCacheDir, cacheDir is null");
        } else {
            synchronized (this) {
                // If the new directory can't be created, the current one stays in use.
                if (!this.ensureDir(cacheDir)) {
                    return;
                }
                if (!TextUtils.isEmpty(this.cacheDir) && !this.cacheDir.equals(cacheDir) && !TextUtils.isEmpty(cacheDir)) {
                    final String oldDir = this.cacheDir;
                    // The field switches immediately so that new paths point to the new directory.
                    // Meanwhile, files from the old directory are renamed across on the worker
                    // thread, and the new directory is then trimmed.
                    this.cacheDir = cacheDir;
                    this.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AtomicLong sizeAtomic = new AtomicLong();
                            List<File> files = ScoreCacheManager.listCacheFiles(new File(oldDir), sizeAtomic);
                            for (File file : files) {
                                File newFile = new File(cacheDir + "/" + file.getName());
                                file.renameTo(newFile);
                            }

                            ScoreCacheManager.this.trimCache();
                        }
                    });
                }

            }
        }
    }

    /**
     * Queues a trim so that a lower limit takes effect without waiting for the next download.
     */
    public void setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
        this.executor.execute(this.cleanupTask);
    }
}
