/*
 * Base activity that exposes itself as a public context field and gives a shortcut for reading
 * string-array resources.
 */
package com.zendalin.activity;

import android.content.Context;

import cn._273.framework.app.Activity;

/**
 * 基础Activity，提供通用方法
 */
public class CoreActivity extends Activity {
	/* 当前上下文 */
	public Context context = this;

	/**
	 * 获取字符串数组
	 */
	public String[] getStrArr(int id) {
		return getResources().getStringArray(id);
	}

}
