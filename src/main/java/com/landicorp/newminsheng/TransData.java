/*
 * Converts between a parsed TLV response and a flat string map, and between that map and
 * MinSheng_TransData. fromTLVField first has MinSheng_TransData.changeData fill a data object,
 * copies its non-empty fields under fixed keys, and derives settlement counts and amounts. It then
 * reads several tags directly from the TLV object, and finally splits the 0xf9 tag into extra
 * key/value pairs. Because a later put overwrites an earlier one, a key from tag 0xf9 replaces a
 * fixed key with the same name.
 */
package com.landicorp.newminsheng;

import com.landicorp.android.m35class.TLVDefine;
import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.oldminsheng.MinSheng_TransData;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransData {
	/**
	 * Adds a name:value line only when the value is non-null and non-empty, and returns the same
	 * buffer so calls can chain.
	 */
	StringBuffer append(StringBuffer sbBuffer, String name, String value) {
		if (value != null && value.length() > 0)
			sbBuffer.append(name + ":" + value + "\n");
		return sbBuffer;
	}
	/**
	 * 将tlv对象转成hashmap
	 * @param tlvField : tlv 对象
	 * @param apduType ： 报文类型
	 */
	public static HashMap<String, String> fromTLVField(TLVField tlvField,String apduType){
		// changeData must return non-empty-safe strings here: transDate and settleData are read
		// with length() and must not be null.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		MinSheng_TransData data = MinSheng_TransData.changeData(tlvField, apduType);
		TLVDefine tlvDefine  = tlvField.getTlv(0xf9);
		appendMap(hashMap, "amount", data.amount);
		// The stored date gets "20" prepended, so a six-character value becomes eight characters.
		// fromHashMap does not strip this prefix.
		if(data.transDate.length() !=0)
			appendMap(hashMap, "transDate", "20"+data.transDate);
		appendMap(hashMap, "transTime", data.transTime);
		appendMap(hashMap, "cardNo", data.cardNo);
		appendMap(hashMap, "batchNo", data.batchNo);
		appendMap(hashMap, "refNo", data.refNo);
		appendMap(hashMap, "voucherNo", data.voucherNo);
		appendMap(hashMap, "issBankNo", data.iss_bank_no);
		appendMap(hashMap, "clearDate", data.clearDate);
		appendMap(hashMap, "signElement", data.signElement);
		appendMap(hashMap, "specialCode", data.specialCode);
		appendMap(hashMap, "pinpadSerial", data.pinpadSn);
		appendMap(hashMap, "terminalVersion", data.terVersion);
		appendMap(hashMap, "settleData", data.settleData);
		appendMap(hashMap, "merchantNo", data.merchantNO);
		appendMap(hashMap, "terminalNo", data.terminalNo);
		// Only a 30-character value is split: characters 0-2 and 15-17 are decimal counts, and
		// 3-14 and 18-29 are hex amounts formatted by resolvePrice. For example, a count part
		// "005" becomes "5", because parseInt drops the leading zeros.
		if(data.settleData.length() == 30){
			String temp = data.settleData.substring(0, 3);
			appendMap(hashMap, "settleCount",""+Integer.parseInt(temp));
			appendMap(hashMap, "settleMoney", MisposUtils.resolvePrice(MisposUtils.hexString2Bytes(data.settleData.substring(3, 15))));
			temp = data.settleData.substring(15, 18);
			appendMap(hashMap, "remainCount", ""+Integer.parseInt(temp));
			appendMap(hashMap, "remainMoney",MisposUtils.resolvePrice(MisposUtils.hexString2Bytes(data.settleData.substring(18, 30))));
		}
		// Tags 0x42, 0x47, 0x48 and 0x40 always produce their key, with an empty string when the
		// tag or its value is missing. Tags 0x47 and 0x48 are decoded from raw bytes as GB2312.
		TLVDefine batchDefine = tlvField.getTlv(0x42);
		if(batchDefine!=null){
			if(batchDefine.getStringValue()!=null && batchDefine.getStringValue().length()>0){
				appendMap(hashMap, "logisticsNetworkNo", batchDefine.getStringValue());
			}else{
				hashMap.put("logisticsNetworkNo","");
			}
		}else{
			hashMap.put("logisticsNetworkNo","");
		}
		TLVDefine TermNameDefine = tlvField.getTlv(0x47);
		if(TermNameDefine!=null){
			if(TermNameDefine.getValue()!=null && TermNameDefine.getValue().length>0){
				appendMap(hashMap, "logisticsNetworkName", new String(TermNameDefine.getValue(),Charset.forName("GB2312")));
			}else{
				hashMap.put("logisticsNetworkName", "");
			}
		}else{
			hashMap.put("logisticsNetworkName", "");
		}
		TLVDefine logAddrDefine = tlvField.getTlv(0x48);
		if(logAddrDefine!=null){
			if(logAddrDefine.getValue()!=null && logAddrDefine.getValue().length>0){
				appendMap(hashMap, "logisticsAddr", new String(logAddrDefine.getValue(),Charset.forName("GB2312")));
			}else{
				hashMap.put("logisticsAddr", "");
			}
		}else{
			hashMap.put("logisticsAddr", "");
		}
		
		TLVDefine staffDefine = tlvField.getTlv(0x40);
		if(staffDefine!=null){
			if(staffDefine.getStringValue()!=null && staffDefine.getStringValue().length()>0){
				appendMap(hashMap, "logisticsEmployeeNo", staffDefine.getStringValue());
			}else{
				hashMap.put("logisticsEmployeeNo", "");
			}
		}else{
			hashMap.put("logisticsEmployeeNo","");
		}
		// Unlike the tags above, batchOrderNo is left out of the map entirely when the value is
		// empty.
		TLVDefine batchOrderDefine = tlvField.getTlv(0x44);
		if(batchOrderDefine!=null && batchOrderDefine.getStringValue()!=null)
			appendMap(hashMap, "batchOrderNo", batchOrderDefine.getStringValue());
		
		TLVDefine versionDefine = tlvField.getTlv(0xf8);
		if(versionDefine != null){
			byte[] terVersion = versionDefine.getValue();
			if(terVersion != null) {
				data.terVersion = new String(terVersion,Charset.forName("GB2312"));
			}
		}
		// 3字节键后跟以'|'结尾的值
		if (tlvDefine != null) {
			byte[] b = tlvDefine.getValue();
			if (b != null) {
				int i = 0;
				// Each entry is a 3-byte key followed by a value that runs up to the next '|' or
				// the end of the data. For example, "ABC12|DEF3" yields ABC=12 and DEF=3. Fewer
				// than three trailing bytes are ignored, and entries with empty values are dropped
				// by appendMap.
				while (i + 3 <= b.length) {
					byte[] key = new byte[3];
					System.arraycopy(b, i, key, 0, 3);
					i += 3;
					int j = i;
					while(j < b.length && b[j] != '|'){j++;}
					byte[] value = new byte[j - i];
					System.arraycopy(b, i, value, 0, j - i);
					try {
						appendMap(hashMap, new String(key, "gbk"), new String(value, "gbk"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					i = j + 1;
				}

			}
		}
		return hashMap;
	}
	/**
	 * Reads only these 13 keys; a missing key leaves its field null. Other map entries, such as
	 * merchantNo or the logistics keys, are not carried over.
	 */
	public static MinSheng_TransData fromHashMap(HashMap<String, String> hashMap) throws Exception{
		MinSheng_TransData data = new MinSheng_TransData();
		data.amount = hashMap.get("amount");
		data.transDate = hashMap.get("transDate");
		data.transTime = hashMap.get("transTime");
		data.cardNo = hashMap.get("cardNo");
		data.batchNo = hashMap.get("batchNo");
		data.refNo = hashMap.get("refNo");
		data.voucherNo = hashMap.get("voucherNo");
		data.iss_bank_no = hashMap.get("issBankNo");
		data.clearDate = hashMap.get("clearDate");
		data.signElement = hashMap.get("signElement");
		data.specialCode = hashMap.get("specialCode");
		data.terVersion = hashMap.get("terminalVersion");
		data.settleData = hashMap.get("settleData");
		return data;
	}
	/**
	 * Line order follows HashMap iteration, which is not the insertion order.
	 */
	public static String toString(HashMap<String, String> hashMap ){
		StringBuffer sBuffer = new StringBuffer();
		Iterator<Map.Entry<String,String>> iterator = hashMap.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String,String> entry = iterator.next();
			sBuffer.append(entry.getKey()+":"+entry.getValue()+"\n");
		}
		return sBuffer.toString();
	}
	/**
	 * Null or empty values are skipped, so the key stays absent rather than mapping to an empty
	 * string.
	 */
	static void appendMap(HashMap<String, String> sBuffer, String name, String value){
		if(value != null && value.length() >0 ){
			sBuffer.put(name, value);
		}
	}
	
}
