package cn._273.framework.widget;

/**
 * 数据状态变化的监听
 * @param <T> 状态所属的对象
 */
public interface OnStatusChangeListener<T> {
    void onStatusChange(T source, DataStatus status);
}
