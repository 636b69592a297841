package com.pelmezo.ktv;

/**
 * 上报用的设备信息
 */
public class DeviceInfo {
    public String packageName;
    public String appId;
    public String model;
    public String mac;
    public String src;
    public String ktvId;
    public String vn;
    public String type;
    public String debug;
    public String androidId;
    public String manufacturer;
    public BuildInfo buildInfo;

    /**
     * 系统编译信息
     */
    public static class BuildInfo {
        public String product;
        public String device;
        public String board;
        public String hardware;
        public String fingerprint;
        public String incremental;
        public String release;
        public String time;
        public String user;
        public String host;
    }
}
