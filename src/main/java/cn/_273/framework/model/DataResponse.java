/*
 * Reply holder filled by Adapter.initHttpResponse or built directly for local failures; the two
 * negative codes mark replies that never came from the server.
 */
package cn._273.framework.model;

/**
 * 后台应答：errorCode 为 0 表示成功，data 为应答数据（经模型处理后可为任意对象）
 */
public class DataResponse {
    /** 无法连接后台 */
    public static final int ERROR_CONNECTION = -101;
    /** 应答不是约定的 JSON */
    public static final int ERROR_RESPONSE = -102;

    /**
     * Defaults to 0, so an unfilled response reads as success.
     */
    public int errorCode = 0;
    public String errorMessage = null;
    public Object data = null;

    public DataResponse() {
    }

    public DataResponse(int errorCode, String errorMessage, Object data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    /** 请求未得到后台的应答（连接失败或应答无法解析） */
    public boolean isFailed() {
        // Only the two local codes count; a server code such as 1, or the adapter's -1 for a
        // missing code, is not failed but is not success either.
        return errorCode == ERROR_CONNECTION || errorCode == ERROR_RESPONSE;
    }
}
