package com.landania.pay.sdks.encrypt;

/**
 * 加密算法工厂：按类名取得IEncrypt实现
 */
public class EncryptUtil {

	/**
	 * @param className IEncrypt实现类的全名
	 * @return 实例，加载失败时为null
	 */
	public static IEncrypt getEncrypt(String className) {
		return ClassUtil.getInstance(className, IEncrypt.class);
	}
}
