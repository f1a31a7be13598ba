/*
 * Declares the three setup steps an activity implements: building views, loading data and
 * attaching listeners.
 */
package com.zendalin.listener;

public interface IActivityEvent {
	
	void initView();
	
	void initData();
	
	void setListener();
}
