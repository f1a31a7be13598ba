package com.zendalin.parser.json;

import com.zendalin.model.BaseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型的解析器接口定义，负责对数据模型的序列化和反序列化。
 * 
 * 
 * @param <T> 泛型的数据模型类型
 */

public interface Parser<T extends BaseType> {

	
	/**
	 * 将JSONArray解析为模型对象
	 * @param jsonArray 需要解析的JSONArray
	 * @return 解析结果对象
	 * @throws JSONException 解析出错
	 */
	public T parse(JSONArray jsonArray) throws JSONException;
	
	
	/**
	 * 将模型对象序列化为JSONArray
	 * @param t 模型
	 * @return 模型的JSONArray
	 * @throws JSONException Parse出错
	 */
	public JSONArray toJSONArray(T t) throws JSONException;
	
	
	/**
	 * 将JSONObject解析为模型对象
	 * @param jsonObject 需要解析的JSONObject
	 * @return 解析结果对象
	 * @throws JSONException 解析出错
	 */
	public T parse(JSONObject jsonObject) throws JSONException;
	
	
	/**
	 * 将模型对象序列化为JSONObject
	 * @param t 模型
	 * @return 模型的JSONObject
	 * @throws JSONException Parse出错
	 */
	public JSONObject toJSONObject(T t) throws JSONException;
	
}
