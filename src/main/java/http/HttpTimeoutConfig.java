package http;

/**
 * 播放器HTTP数据源的超时设置(毫秒)。
 */
public class HttpTimeoutConfig {
    private static final HttpTimeoutConfig instance = new HttpTimeoutConfig();

    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private int writeTimeout = 10000;

    public static HttpTimeoutConfig getInstance() {
        return instance;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }
}
