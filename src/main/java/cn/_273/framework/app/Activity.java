/*
 * Base screen that exposes its launching intent's extras as a RecordMap and passes RESULT_OK
 * results that carry extras to onActivityResultParams, the hook fed by ActivityUtils.pop(params).
 */
package cn._273.framework.app;

import cn._273.framework.util.RecordMap;

/**
 * 应用界面的基类：带导航栏与界面栈，可读取 push 传入的参数
 */
public class Activity extends NavigationActivity {

    /**
     * push 传入的参数（intent 的全部 extra），没有时为 null
     */
    public RecordMap getParams_2() {
        return ActivityUtils.getParams(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RecordMap params = ActivityUtils.getParams(data);
        // Cancelled results, or results with no extras, skip the hook; super runs first either
        // way.
        if (resultCode == RESULT_OK && params != null) {
            onActivityResultParams(params);
        }
    }

    /**
     * 打开的界面以 RESULT_OK 返回了参数（如网页以 pop 传回的参数）
     */
    protected void onActivityResultParams(RecordMap params) {
    }
}
