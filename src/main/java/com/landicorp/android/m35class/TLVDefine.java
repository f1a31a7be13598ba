/*
 * Describes one message element: a one-byte tag, a name used in logs and errors, and either a
 * fixed length or, when given 0, a variable length. setValue stores raw bytes after an optional
 * length check, and setTLV parses an encoded element whose tag must match. toTLVbyte and addTlv
 * encode the stored value back. Constructors register the element in an optional map keyed by tag,
 * so callers can look elements up when parsing.
 */
package com.landicorp.android.m35class;

import android.annotation.SuppressLint;

import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TLVDefine {

	public int tag; // 标签
	/**
	 * setValue and setTLV overwrite this with the actual size, while varLen keeps its value from
	 * init.
	 */
	public int lenth; // 设置规定长度,当为0时表示可变长度
	public boolean varLen; // 可变长度标志
	public String name; // 元素名称

	public byte[] value; // 标签域
	/**
	 * Static, so turning it off affects every element until it is set back.
	 */
	public static boolean checkLenth = true; // 是否做长度检测，调用者可以临时修改此值，跳过检测

	public TLVDefine(String name, int tag, int lenth, byte unUse,
			HashMap<Integer, TLVDefine> v) {
		init(name, tag, lenth, v);
	}

	public TLVDefine(String name, int tag, int lenth,
			HashMap<Integer, TLVDefine> v) {
		init(name, tag, lenth, v);
	}

	public TLVDefine(String name, int tag, HashMap<Integer, TLVDefine> v) {
		init(name, tag, 0, v);
	}

	void init(String name, int tag, int lenth, HashMap<Integer, TLVDefine> v) {
		this.tag = tag;
		this.lenth = lenth;
		this.name = name;
		value = null;
		if (lenth == 0)
			this.varLen = true;
		else
			this.varLen = false;
		// A later element with the same tag replaces the earlier one in the map.
		if (v != null)
			v.put(tag, this);
	}

	public boolean isEmpty() {
		return value == null || value.length <= 0;
	}

	public byte[] getValue() {
		return value;
	}

	public String getStringValue() {
		if (value == null)
			return "";
		return new String(value);
	}

	public String getHexString() {
		if (value == null)
			return "";
		return MisposUtils.bytes2HexString(value);
	}

	public void setValue(String value) throws PacketException {
		// Encodes with the platform default charset.
		setValue(value.getBytes());
	}

	public void setValue(byte[] value) throws PacketException {
		if (value == null)
			throw new PacketException(PacketException.ERROR_UNPACKET, name + ":data = null");
		if (checkLenth) {
			// Only fixed-length elements are checked, e.g. a 4-byte element rejects 3 bytes.
			if (!varLen && value.length != lenth) {
				throw new PacketException(PacketException.ERROR_UNPACKET, name + "：数据长度不正确");
			}
		}
		this.value = value;
		lenth = value.length;
		DebugHelper.d(name + "(" + tag + ")",
				MisposUtils.bytes2HexString(this.value));
	}

	public void addTlv(ArrayList<BERTLV> tlvs) {

		if (value != null) {
			// Only the low byte of tag is used, and elements without a value add nothing.
			tlvs.add(new BERTLV(new byte[] { (byte) tag }, value));
		}
	}

	/**
	 * 从接收的原始数据中按 TLV 格式取出一个要素
	 * 
	 * @param data 接收到的原始数据
	 **/
	@SuppressLint("NewApi")
	public void setTLV(byte[] data) throws PacketException {
		int templenth;
		if (data == null)
			throw new PacketException(PacketException.ERROR_UNPACKET, name + ":data = null");
		if (data.length < 2)
			throw new PacketException(PacketException.ERROR_UNPACKET, name + "数据长度小于２");
		// The tag is compared unsigned, so tags above 0x7F still match.
		if ((0xFF & data[0]) != tag)
			throw new PacketException(PacketException.ERROR_UNPACKET, "标签内容不为" + name);
		// Tags that TLVField.isSepcialTag accepts use a 2-byte big-endian length after the tag;
		// all others use one length byte.
		if (TLVField.isSepcialTag(data[0])) {
			if (data.length < 3)
				throw new PacketException(PacketException.ERROR_UNPACKET, name + "：数据长度不正确");
			templenth = ((data[1] & 0xFF) << 8) + (data[2] & 0xFF);
			// A fixed element is rejected only if the encoded length matches neither the remaining
			// bytes nor the expected length.
			if (!varLen && templenth != (data.length - 3) && templenth != lenth)
				throw new PacketException(PacketException.ERROR_UNPACKET, name + "：数据长度不正确");
			if (templenth > data.length - 3)
				throw new PacketException(PacketException.ERROR_UNPACKET, name + "：数据长度不正确");
			// Bytes past the encoded length are ignored, e.g. tag, 00 02, A, B, C gives the value
			// A B.
			value = Arrays.copyOfRange(data, 3, templenth + 3);
			lenth = templenth;
		} else {
			if (!varLen && (data[1] & 0xFF) != (data.length - 2)
					&& (data[1] & 0xFF) != lenth)
				throw new PacketException(PacketException.ERROR_UNPACKET, name + "：数据长度不正确");
			if ((0xFF & data[1]) > data.length - 2)
				throw new PacketException(PacketException.ERROR_UNPACKET, name + "：数据长度不正确");
			// For example, tag, 03, A, B, C, D gives the value A B C and a lenth of 3.
			value = Arrays.copyOfRange(data, 2, ((0xFF & data[1]) + 2));
			lenth = (0xFF & data[1]);
		}
	}

	public byte[] toTLVbyte() {
		byte[] temp = null;
		// Returns null when no value is set.
		if (value != null) {
			if (TLVField.isSepcialTag((byte) tag)) {
				// Mirrors setTLV: special tags get 2 length bytes from intToByte, all others a
				// single length byte.
				temp = MisposUtils.mergeByte(new byte[] { (byte) tag },
						MisposUtils.intToByte(lenth, 2));
				temp = MisposUtils.mergeByte(temp, value);
			} else {
				temp = MisposUtils.mergeByte(new byte[] { (byte) tag,
						(byte) lenth }, value);
			}
		}
		return temp;
	}
}
