package com.pelmezo.ktv.player.service;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.player.httpd.HttpServer;

import java.io.IOException;

/**
 * 守护服务 (DaemonService) 的工作：启动本地 HTTP 服务 (HttpServer，端口 8192)，记下设备的 MAC
 */
public class DaemonManager {
    private static final DaemonManager instance = new DaemonManager();

    private String macAddress;

    public static DaemonManager getInstance() {
        return instance;
    }

    public void start() {
        HttpServer server = HttpServer.getInstance();
        if (server.isAlive()) {
            return;
        }
        try {
            server.start();
        } catch (IOException e) {
            Logger.error("DaemonManager", "http server start failed: " + e);
        }
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
