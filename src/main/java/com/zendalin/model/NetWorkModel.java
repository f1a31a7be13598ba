/*
 * Bundles an async task's parameters with its result; the parameters start as a new
 * AsyncTaskParamsModel, while the result is an untyped Object that stays null until it is set.
 */
package com.zendalin.model;

public class NetWorkModel {
	private AsyncTaskParamsModel asyncTaskParams=new AsyncTaskParamsModel();
	private Object asyncTaskReturnList;
	
	public AsyncTaskParamsModel getAsyncTaskParams() {
		return asyncTaskParams;
	}
	public void setAsyncTaskParams(AsyncTaskParamsModel asyncTaskParams) {
		this.asyncTaskParams = asyncTaskParams;
	}
	public Object getAsyncTaskReturnList() {
		return asyncTaskReturnList;
	}
	public void setAsyncTaskReturnList(Object asyncTaskReturnList) {
		this.asyncTaskReturnList = asyncTaskReturnList;
	}

}
