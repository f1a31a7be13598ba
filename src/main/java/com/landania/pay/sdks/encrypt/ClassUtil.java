/*
 * Loads a class by name through reflection and builds it with its no-argument constructor,
 * returning null on any failure.
 */
package com.landania.pay.sdks.encrypt;

/**
 * 类加载器<br>
 */
public class ClassUtil {
	/**
	 * 获取实例，加载或实例化失败时返回null
	 * @param classPath
	 * @param cls
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getInstance(String classPath,Class<T> cls){
		T t = null;
		try {
			Class<?> clazz = Class.forName(classPath);
			t = (T) clazz.newInstance();
		} catch (Exception e) {
			return null;
		}
		return t;
	}
}
