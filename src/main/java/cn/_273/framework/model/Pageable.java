package cn._273.framework.model;

/**
 * 可分页的数据模型。列表按已显示的条数换算出偏移量参数，每页最多 getLimit 条。
 */
public interface Pageable {
    /** 每页条数 */
    int getLimit();

    /** 每页条数的参数名 */
    String getLimitKey();

    /**
     * 由已加载的条数得到偏移量参数的值
     */
    int getOffset(int offset);

    /** 偏移量的参数名 */
    String getOffsetKey();
}
