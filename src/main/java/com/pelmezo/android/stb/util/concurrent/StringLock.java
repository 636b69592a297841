package com.pelmezo.android.stb.util.concurrent;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按字符串 key 加锁, 相同 key 互斥, 不同 key 互不影响
 */
public class StringLock {
    private final HashMap<String, LockEntry> locks = new HashMap<>();

    private static class LockEntry {
        final ReentrantLock lock = new ReentrantLock();
        int users;
    }

    public void lock(String key) {
        LockEntry entry;
        synchronized (locks) {
            entry = locks.get(key);
            if (entry == null) {
                entry = new LockEntry();
                locks.put(key, entry);
            }
            entry.users++;
        }
        entry.lock.lock();
    }

    public void unlock(String key) {
        synchronized (locks) {
            LockEntry entry = locks.get(key);
            entry.lock.unlock();
            if (--entry.users == 0) {
                locks.remove(key);
            }
        }
    }
}
