/*
 * Keeps string key/value pairs in a Properties table backed by a file in the app's private
 * storage. The constructor notes whether the file existed and loads it once. Reads and edits then
 * touch only memory until sync or close rewrites the whole file.
 */
package com.landicorp.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class SyncedSettings {
	
	private Properties p = new Properties();
	private String filepath;
	private Context context;
	private boolean isFirstUse;
	private boolean isLoad;
	
	public SyncedSettings(Context context,String filepath){
		this.filepath = filepath;
		this.context = context;
		File file = context.getFileStreamPath(filepath);
		// Checked before load, so isFirstUse reports whether the file existed when this object was
		// built.
		isFirstUse = !file.exists();
		load();
	}
	
	/**
	 * isLoad is set even after a read error, so a failed load is not retried, and a missing file
	 * simply leaves the table empty.
	 */
	private void load(){
		if(!isLoad){
			try {
				FileInputStream is = context.openFileInput(filepath);
				try {
					p.load(is);
				} finally {
					is.close();
				}
			}catch (FileNotFoundException e) {
				//This is the first run!
			} catch (IOException e) {
				e.printStackTrace();
			}
			isLoad = true;
		}
	}
	
	public String fileName(){
		return filepath;
	}
	
	public boolean isFirstUse(){
		return isFirstUse;
	}

	public boolean isEmpty() {
		return p.isEmpty();
	}

	public boolean contains(String key) {
		return p.containsKey(key);
	}
	
	public void setValue(String key, String value) {
		// A null value removes the key, since Properties cannot hold null values.
		if(value == null){
			remove(key);
		}else{
			p.setProperty(key, value);
		}
	}

	public String getValue(String key) {
		return p.getProperty(key);
	}

	public void remove(String key) {
		p.remove(key);
	}
	
	public void clear() {
		p.clear();
	}
	
	public void sync() {
		try {
			// MODE_PRIVATE replaces the file rather than appending, so keys removed in memory also
			// disappear from disk.
			FileOutputStream os = context.openFileOutput(filepath,Context.MODE_PRIVATE);
			try {
				// Properties.save discards write errors. Only a failed open or close is reported, and
				// after a failed open isFirstUse keeps its value.
				p.save(os, "");
				isFirstUse = false;
			} finally {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
	}

	public void close(){
		sync();
	}
}
