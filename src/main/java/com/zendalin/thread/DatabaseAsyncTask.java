/*
 * Runs a listener's three steps in AsyncTask order: doBefore on the main thread, doWork on a
 * background thread, then doAfter on the main thread.
 */
package com.zendalin.thread;

import android.os.AsyncTask;

public class DatabaseAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private DatabaseListener databaseListener = null;
	
	/**
	 * Private, so the task cannot be created without a listener.
	 */
	@SuppressWarnings("unused")
	private DatabaseAsyncTask() {
	}
	
	public DatabaseAsyncTask(DatabaseListener databaseListener) {
		this.databaseListener = databaseListener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// With a null listener, every step is skipped.
		if(databaseListener != null){
			databaseListener.doWork();
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		if(databaseListener != null){
			databaseListener.doBefore();
			super.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(databaseListener != null){
			databaseListener.doAfter();
			super.onPostExecute(result);
		}
	}
	
    public interface DatabaseListener{  
    	/**
    	 * 执行操作
    	 */
    	void doWork(); 
    	
    	/**
    	 * 执行之前UI方法
    	 */
    	void doBefore();  
    	
    	/**
    	 * 执行完成后UI方法
    	 */
    	void doAfter();  
    }  

}
