/*
 * Serializes objects into private app files by name and reads them back through a single shared
 * instance that holds the first Context passed in. saveObject overwrites the named file and
 * returns true only after a complete write. readObject returns null when the file is missing or
 * cannot be read, and it deletes files that fail with InvalidClassException.
 * getListSerializable2FriendMessages reads every file whose name starts with a prefix and casts
 * each one to UploadMessage.
 */
package com.zendalin.util;

import android.content.Context;

import com.zendalin.model.UploadMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @description  缓存对象<br/>  
 * 
 */
public class ObjectCacheUtils {

	private Context context;
	private static ObjectCacheUtils cache = null;

	private ObjectCacheUtils(Context context) {
		this.context = context;
	}

	/**
	 * Created on the first call; later calls ignore their context argument and return that first
	 * instance.
	 */
	public static ObjectCacheUtils getInstance(Context context) {
		if (cache == null) {
			cache = new ObjectCacheUtils(context);
		}
		return cache;
	}

	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 */
	public boolean saveObject(Serializable ser, String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean write=false;
		try {
			// Mode 0 is MODE_PRIVATE, which replaces any existing content of the file.
			fos = context.openFileOutput(file, 0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			write=true;
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still runs after this return; close calls on streams that were
			// never opened throw, and the empty catches swallow that.
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return write;
	}

	/**
	 * 删除对象文件
	 * 
	 * @param file
	 */
	public void deleteObjectFile(String file) {
		File data = context.getFileStreamPath(file);
		data.delete();
	}

	/**
	 * 检测缓存文件是否存在
	 * 
	 * @param cachefile
	 * @return
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	/**
	 * 获取以startWithName打头的文件列表
	 * 
	 * @param startWithName
	 * @return
	 */
	private String[] getFilesName(final String startWithName) {
		File parentFile = context.getFilesDir();
		// Keeps names that start with the prefix, so "msg_" matches "msg_1" and "msg_2"; the order
		// is whatever File.list returns.
		String[] filesName = parentFile.list(new FilenameFilter() {

			@Override
			public boolean accept(File file, String name) {
				return name.startsWith(startWithName);
			}
		});
		return filesName;
	}

	/**
	 * 获取以startWithName打头的所有对象列表
	 * 
	 * @param startWithName
	 * @return 对象列表
	 */
	public ArrayList<UploadMessage> getListSerializable2FriendMessages(String startWithName) {
		String[] filesName = getFilesName(startWithName);
		ArrayList<UploadMessage> list = new ArrayList<UploadMessage>();
		for (int i = 0; i < filesName.length; i++) {
			// Each file goes through readObject, so an unreadable or stale file adds null to the
			// list instead of stopping the loop.
			list.add((UploadMessage) readObject(filesName[i]));
		}
		return list;
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file))
			return null;
		Serializable data =null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			
			data = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// A class that changed since the file was written fails every time, so the file is
			// deleted and later reads return null at once.
			if (e instanceof InvalidClassException) {
				deleteObjectFile(file);
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return data;
	}
}
