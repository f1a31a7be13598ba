/*
 * Action name plus params, with params never null so code that builds cache keys or request bodies
 * can iterate without checks.
 */
package cn._273.framework.model;

import cn._273.framework.util.RecordMap;

/**
 * 一次数据请求：接口名与参数
 */
public class DataRequest {
    private final String mAction;
    private final RecordMap mParams;

    public DataRequest(String action, RecordMap params) {
        mAction = action;
        // A given map is kept as passed, not copied.
        mParams = params != null ? params : new RecordMap();
    }

    public String getAction() {
        return mAction;
    }

    public RecordMap getParams() {
        return mParams;
    }
}
