/*
 * Overrides BaseTask's three hooks with empty bodies, so it performs no work of its own.
 */
package com.zendalin.thread;

public class PriceAssessResultSubThread extends BaseTask{

	@Override
	protected void onPreExecute() {
	
	}

	@Override
	protected void doInBackground() {
		
	}

	@Override
	protected void onPostExecute() {
		
	}
	
}
