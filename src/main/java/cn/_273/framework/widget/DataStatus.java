package cn._273.framework.widget;

/**
 * 数据（列表、网页）的加载状态
 */
public enum DataStatus {
    /** 尚未加载 */
    READY,
    /** 状态不明 */
    UNKNOWN,
    /** 首次加载中 */
    LOADING,
    /** 刷新（重新加载第一页）中 */
    LOADING_FRESH,
    /** 加载下一页中 */
    LOADING_MORE,
    /** 下拉刷新头已露出，松开不刷新 */
    ENTER_HEADER,
    /** 下拉超过刷新头，松开刷新 */
    RELEASE_HEADER,
    /** 无法连接 */
    CONN_ERROR,
    /** 已加载，还有更多 */
    RESP_OK,
    /** 后台返回错误 */
    RESP_ERROR,
    /** 没有数据 */
    RESP_NO_DATA,
    /** 已加载全部数据 */
    RESP_NO_MORE,
    /** 应答数据无法识别 */
    RESP_UNKNOWN;

    public boolean isLoading() {
        return this == LOADING || this == LOADING_FRESH || this == LOADING_MORE;
    }
}
