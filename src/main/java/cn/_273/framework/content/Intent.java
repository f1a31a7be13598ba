/*
 * A navigation target given either as an activity class or only as a name for ActivityUtils.push
 * to resolve later, together with its RecordMap params.
 */
package cn._273.framework.content;

import cn._273.framework.util.RecordMap;

/**
 * 按界面名称描述的跳转：目标界面（类名或类）及参数
 */
public class Intent {
    private String mClassName;
    /**
     * Null when built from a name; push then resolves getClassName.
     */
    private Class<? extends android.app.Activity> mClass;
    private RecordMap mParams;

    public Intent(String className, RecordMap params) {
        mClassName = className;
        mParams = params;
    }

    public Intent(Class<? extends android.app.Activity> aClass, RecordMap params) {
        mClass = aClass;
        // Filled from the class, so a class-built intent always has a name; aClass must not be
        // null.
        mClassName = aClass.getName();
        mParams = params;
    }

    public String getClassName() {
        return mClassName;
    }

    public Class<? extends android.app.Activity> getActivityClass() {
        return mClass;
    }

    public RecordMap getParams() {
        return mParams;
    }

    public void addParams(RecordMap params) {
        if (params == null) return;
        // A map is created on the first add, so a name-only intent can still receive
        // InputManager's params. A map passed to the constructor is kept, not copied, so adding
        // here changes the caller's map.
        if (mParams == null) mParams = new RecordMap();
        mParams.putAll(params);
    }
}
