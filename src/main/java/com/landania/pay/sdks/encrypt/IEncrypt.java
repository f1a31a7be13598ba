package com.landania.pay.sdks.encrypt;

/**
 * encRuleObj is untyped here. Each implementation decides what it needs, and a mismatch shows only
 * at run time.
 */
public interface IEncrypt {
    /**
     * 获取编码
     */
    public String getEncCodeing();

    /**
     * 设置编码
     *
     * @param encCodeing
     */
    public void setEncCodeing(String encCodeing);

    /**
     * 获取加密算法唯一标识
     */
    public String getEncryptName();

    /**
     * 签名<br>
     *
     * @param plainText
     * @param encRuleObj
     */
    public String encrypt(String plainText,
                          Object encRuleObj)
            throws Exception;

    /**
     * 验签<br>
     *
     * @param encrytedStr
     * @param encRuleObj
     */
    public String decrypt(String encrytedStr,
                          Object encRuleObj)
            throws Exception;
}
