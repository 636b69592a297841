package com.pelmezo.ktv;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多屏窗口按窗口编号缓存, 再次显示时复用。
 */
public class SurfaceCache {
    private static final SurfaceCache instance = new SurfaceCache();
    private final HashMap<Integer, ArrayList<SurfaceWindow>> windows = new HashMap<>();

    public static SurfaceCache getInstance() {
        return instance;
    }

    public synchronized int count(int window) {
        ArrayList<SurfaceWindow> list = windows.get(window);
        return list == null ? 0 : list.size();
    }

    public synchronized ArrayList<SurfaceWindow> get(int window) {
        return windows.get(window);
    }

    public synchronized void put(int window, ArrayList<SurfaceWindow> list) {
        windows.put(window, list);
    }
}
