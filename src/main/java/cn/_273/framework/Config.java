/*
 * Lazily created framework settings whose adapter hook initConfig runs once, on the first
 * getInstance. The server base URL comes from an explicit setServerUrl value, else the
 * car273.server system property, else the built-in default.
 */
package cn._273.framework;

/**
 * 框架配置。后台地址默认取系统属性 car273.server，未设置时为正式地址。
 */
public class Config {
    private static final String DEFAULT_SERVER = "https://mbsapi.usedcars.example";
    private static Config sInstance = null;

    /** 点击 Web 页面标题时重新加载 */
    public boolean clickWebTitleToReload = false;
    /** 请求超时，毫秒 */
    public int httpTimeout = 15000;
    private String mServerUrl = null;

    public static synchronized Config getInstance() {
        if (sInstance == null) {
            sInstance = new Config();
            Framework.getAdapter().initConfig(sInstance);
        }
        return sInstance;
    }

    /**
     * 后台基地址，不以 "/" 结尾
     */
    public String getServerUrl() {
        String url = mServerUrl != null ? mServerUrl : System.getProperty("car273.server", DEFAULT_SERVER);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }
}
