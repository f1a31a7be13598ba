/*
 * Builds and parses the frames exchanged with the device: a 4-byte random sync value, a 1-byte
 * path, a 1-byte return code, a 2-byte length and a body. Constructors fill the fields through
 * setData, which derives the length from the body, and toData joins them for sending. resolveData
 * splits a received frame back into these fields and hands the body to tlvField. It can also check
 * the sync bytes against the static random shared by all instances, which useRandom sets only
 * while it is empty and clearRandom resets.
 */
package com.landicorp.android.m35class;

import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposUtils;

import java.util.Arrays;
import java.util.Calendar;

//公共数据域定义
public class MessageDefine {

	/**
	 * Hex string shared by all instances: the TLVField-only constructor sends it as the sync
	 * bytes, and resolveData compares received sync bytes against it.
	 */
	public static String random = ""; // 随机数

	/**
	 * A fixed length of 4 makes setValue throw PacketException for sync values of any other size,
	 * for example a hex string that is not 8 digits.
	 */
	public TLVDefine syn = new TLVDefine("随机数", (byte) 0x00, 4, null); // 四字节随机数
	public TLVDefine path = new TLVDefine("路径", (byte) 0x00, 1, null); // 路径
	public TLVDefine retCode = new TLVDefine("返回码", (byte) 0x00, 1, null); // 1字节返回码
	public TLVDefine lenth = new TLVDefine("长度", (byte) 0x00, 2, null); // 2字节长度
	/**
	 * A length of 0 marks these as variable length, so setValue accepts a body of any size.
	 */
	public TLVDefine data = new TLVDefine("数据", (byte) 0x00, 0, null);  //TLV格式
	public TLVDefine data8583 = new TLVDefine("8583数据", (byte) 0x00, 0, null);  //8583格式
	
	public TLVField tlvField = new TLVField();
	
	public MessageDefine(){}
	
	// 使用传入的随机数
	public MessageDefine(String random, TLVField tlvData)
			throws PacketException {
		tlvField = tlvData;
		// Path and return code are both 00, which resolveData treats as a pure TLV body.
		setData(random, "00", "00", MisposUtils.bytes2HexString(tlvData.toTLVByte()));
	}
	public MessageDefine(TLVField tlvData) throws PacketException {
		tlvField = tlvData;
		String time = ""+Calendar.getInstance().getTimeInMillis();
		// 随机数用当前时间的毫秒表示的最后8位数
		String strRandom = time.substring(time.length() - 8, time.length()); // 不调整位置8位时间
		// The value is adopted only if no random is stored yet; otherwise the stored one is sent,
		// so later messages reuse it until clearRandom.
		useRandom(strRandom);
		setData(random, "00", "00", MisposUtils.bytes2HexString(tlvData.toTLVByte()));
	}

	public MessageDefine(byte[] syn, byte[] path, byte[] retCode, byte[] data)
			throws PacketException {
		setData(syn, path, retCode, data);
	}

	public MessageDefine(String syn, String path, String retCode, TLVField data) throws PacketException {
		tlvField = data;
		setData(syn, path, retCode, MisposUtils.bytes2HexString(data.toTLVByte()));
	}
	// 组包函数，逐项填入各字段
	public MessageDefine(String syn, String path, String retCode, String data)
			throws PacketException {
		setData(syn, path, retCode, data);
	}

	void setData(String syn, String path, String retCode, String data)
			throws PacketException {
		setData(MisposUtils.hexString2Bytes(syn),
				MisposUtils.hexString2Bytes(path),
				MisposUtils.hexString2Bytes(retCode),
				MisposUtils.hexString2Bytes(data));
	}

	void setData(byte[] syn, byte[] path, byte[] retCode, byte[] data)
			throws PacketException {
		// Each setValue checks the fixed sizes (4, 1, 1 and 2 bytes) unless TLVDefine.checkLenth
		// is false, so a bad field throws before the later fields are set.
		this.syn.setValue(syn);
		this.path.setValue(path);
		this.retCode.setValue(retCode);
		// The length is always derived from the body, never passed in, so it cannot disagree with
		// the data sent.
		this.lenth.setValue(MisposUtils.intToByte(data.length, 2));
		this.data.setValue(data);
	}

	// 解析接收数据包
	public boolean resolveData(byte[] data) {
		return resolveData(data, true);
	}

	public boolean resolveData(byte[] data, boolean isValidSyn) {
		boolean ret = false;
		DebugHelper.dumpHex("接受M35返回数据", data);
		// 8 bytes is the bare header (4 sync, 1 path, 1 return code, 2 length); null or shorter
		// input returns false.
		if ((data != null) && (data.length >= 8)) {
			try {
				syn.setValue(Arrays.copyOfRange(data, 0, 4));
				path.setValue(Arrays.copyOfRange(data, 4, 5));
				retCode.setValue(Arrays.copyOfRange(data, 5, 6));
				lenth.setValue(Arrays.copyOfRange(data, 6, 8));
				// The frame is accepted only when the body is exactly the declared length, e.g. a
				// declared 5 needs 13 bytes; otherwise the header fields stay set but false is
				// returned.
				if (data.length == MisposUtils.byteToInt(lenth.getValue()) + 8) {
					this.data.setValue(Arrays.copyOfRange(data, 8, data.length));
					if (this.data.getValue() != null) {
						// Paths 0x00 and 0x40 carry only TLV; any other path starts with a 2-byte
						// length of an 8583 part.
						if (path.getValue()[0] == (byte)0x00 || path.getValue()[0] == (byte)0x40) {  //纯TLV数据
							tlvField.resolveData(this.data.getValue());
						} else {
							byte[] tmpData = this.data.getValue();
							int length = MisposUtils.byteToInt(Arrays.copyOf(tmpData, 2));
							// Rejects an 8583 length larger than the bytes that follow its own
							// 2-byte prefix.
							if (length > tmpData.length - 2) {
								return false;
							}
							//8583数据在前，TLV数据在后
							if (length > 0) {
								// data8583 keeps the 2 length bytes too, e.g. length 3 stores
								// bytes 0 to 4 and TLV parsing starts at byte 5; with length 0
								// neither part is parsed.
								data8583.setValue(Arrays.copyOfRange(tmpData, 0, 2 + length));
								tlvField.resolveData(Arrays.copyOfRange(tmpData, 2 + length, tmpData.length));
							}
						}
						tlvField.printDebugMsg();
					}
					// 需要时进行随机数检测
					if (isValidSyn) {
						String tempRandom = MisposUtils.bytes2HexString(syn.getValue());
						// With no stored random the received sync is adopted, so the check passes;
						// otherwise the two must match, ignoring case.
						useRandom(tempRandom);
						if (random.equalsIgnoreCase(tempRandom)) {
							ret = true;
						}
					} else {
						ret = true;
					}
				}
			} catch (PacketException e) {
				// Field size errors end up here and leave the result false.
				e.printStackTrace();
			}

		}
		return ret;
	}

	// 组装发送数据包
	public byte[] toData() {
		// Fields are joined in the same order resolveData reads them.
		byte[] ret = MisposUtils.mergeByte(syn.getValue(), path.getValue());
		ret = MisposUtils.mergeByte(ret, retCode.getValue());
		ret = MisposUtils.mergeByte(ret, lenth.getValue());
		ret = MisposUtils.mergeByte(ret, data.getValue());
		DebugHelper.dumpHex("向Ｍ３５发送数据", ret);
		if (tlvField != null) {
			tlvField.printDebugMsg();
			// Cleared after logging, so a later toData on this instance skips the TLV dump.
			tlvField = null;
		}
		return ret;
	}
	
	//随机数为空时才使用传入的随机数
	public static void useRandom(String tempRandom){
		// Null and empty both count as unset.
		if(random==null||random.length()<=0)
			random = tempRandom;
	}
	public static void clearRandom(){
		random = "";
	}
}
