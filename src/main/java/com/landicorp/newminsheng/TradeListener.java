/*
 * Callback contract for a running transaction: repeated progress reports, then a single outcome,
 * either success with a result map or failure with a result code and text.
 */
package com.landicorp.newminsheng;

import java.util.HashMap;

/**
 * 此接口用来表示主业务进行时的不同阶段发生的事件<br>
 * 你可以在实现此接口的类中进行不同状态下的文本展示<br>
 */
public interface TradeListener {

    public void onProgress(int trantype, int progressCode, String desc);
    /**
     * 主业务成功!<br>
     * trantype见@see TransCode
     */
    public void onTransSucceed(int tranType, HashMap<String, String> map);

    /**
     * 主业务失败<br>
     * trantype见@see TransCode<br>
     */
    public void onTransFailed(int trantype,int resultType,String desc);
}
