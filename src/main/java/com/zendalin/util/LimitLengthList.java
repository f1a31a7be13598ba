/*
 * A length-capped list of strings that is built from, and written back as, one ';'-separated
 * string. push moves an entry to the front and trims the tail to maxCount, for a most-recent-first
 * history; pushLast appends only a new entry while there is room.
 */
package com.zendalin.util;

import android.text.TextUtils;

import java.util.LinkedList;

public class LimitLengthList<T> extends LinkedList<String>{
	private static final long serialVersionUID = 1L;
	private final static int DEFAULT_MAX_COUNT = 5;
	private int maxCount;
	private final static String SEPARATOR = ";";

	public LimitLengthList(int maxSize){
		this(null,maxSize);
	}

	public LimitLengthList(String list){
		this(list, DEFAULT_MAX_COUNT);
	}

	public LimitLengthList(String list, int maxSize){
		maxCount = maxSize;
		if(!TextUtils.isEmpty(list)){
			String[] res = list.split(SEPARATOR);
			// Only the first maxSize pieces are kept: "a;b;c" with maxSize 2 gives [a, b].
			for(int i=0; i<Math.min(maxSize, res.length);i++){
				addLast(res[i]);
			}
		}
	}
	@Override
	public void push(String e) {

		// Equal entries are dropped, e goes first, then the tail is trimmed: with max 3, [a, b, c]
		// after push("b") is [b, a, c], and after push("d") is [d, b, a].
		for(int i=0;i<size();i++){
			if(TextUtils.equals(e, get(i))){
				remove(i);
			}
		}
		addFirst(e);
		while(size()> maxCount){
			removeLast();
		}
	}

	public void pushLast(String e){
		for(int i=0;i<size();i++){
			if(TextUtils.equals(e, get(i))){
				return;
			}
		}
		if(size()< maxCount){
			addLast(e);
		}
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<size();i++){
			// Each entry is followed by ';', e.g. "a;b;"; split drops the trailing empty piece, so
			// the constructor reads it back as [a, b].
			sb.append(get(i).toString() +SEPARATOR);
		}
		return sb.toString();
	}
}
