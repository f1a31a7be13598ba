package com.landicorp.android.m35class;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * BER-TLV structure.
 * <p>
 * Note: An object of this class is <strong>immutable</strong>.
 * 
 */
public class BERTLV {

	/**
	 * Tag field.
	 */
	private byte[] tagBytes;

	/**
	 * Length field (the number of bytes of value field).
	 */
	private int length;

	/**
	 * Raw encoded length field.
	 */
	private byte[] rawEncodedLengthBytes;

	/**
	 * Value field.
	 */
	private byte[] valueBytes;

	/**
	 * Constructor with <code>tagBytes</code>,<code>length</code>,<code>rawEncodedLengthBytes</code> and <code>valueBytes</code>.
	 * 
	 * @param tagBytes
	 *            tag field
	 * @param length
	 *            the length field
	 * @param rawEncodedLengthBytes
	 *            length field in ber-tlv
	 * @param valueBytes
	 *            value field
	 * @throws IllegalArgumentException
	 *             if length != valueBytes.length; or rawEncodedLengthBytes is wrong;
	 */
	public BERTLV(byte[] tagBytes, int length, byte[] rawEncodedLengthBytes, byte[] valueBytes) {

		// This constructor accepts the object only if the given length matches the value array and
		// the decoded length field.
		if (length != valueBytes.length) {
			throw new IllegalArgumentException("length != bytes.length");
		}

		try {
			// A length field that cannot be parsed is reported as IllegalArgumentException, never
			// as the parse exception.
			int read = TlvUtils.readLength(new ByteArrayInputStream(rawEncodedLengthBytes));
			if (read != length) {
				throw new IllegalArgumentException("length != the length rawEncodedLengthBytes stands for");
			}
		} catch (TlvUtils.TLVParseException e) {
			throw new IllegalArgumentException("rawEncodedLengthBytes is wrong");
		}

		this.tagBytes = tagBytes;
		this.rawEncodedLengthBytes = rawEncodedLengthBytes;
		this.valueBytes = valueBytes;
		this.length = length;
	}

	/**
	 * Constructor with <code>tagBytes, rawEncodedLengthBytes</code> and <code>valueBytes</code>.
	 * 
	 * @param tagBytes
	 *            tag field.
	 * @param rawEncodedLengthBytes
	 *            length field in ber-tlv.
	 * @param valueBytes
	 *            value field
	 * @throws IllegalArgumentException
	 *             if rawEncodedLengthBytes is wrong; or the length rawEncodedLengthBytes stands for != valueBytes.length
	 */
	public BERTLV(byte[] tagBytes, byte[] rawEncodedLengthBytes, byte[] valueBytes) {
		// Fields are assigned before the checks, but a failed check throws, so no half-built
		// object reaches the caller.
		this.tagBytes = tagBytes;
		this.rawEncodedLengthBytes = rawEncodedLengthBytes;
		this.valueBytes = valueBytes;
		try {
			// Here the length comes only from the encoded field; the value array must then match
			// it.
			this.length = TlvUtils.readLength(new ByteArrayInputStream(rawEncodedLengthBytes));
		} catch (TlvUtils.TLVParseException e) {
			throw new IllegalArgumentException("rawEncodedLengthBytes is wrong");
		}

		if (this.valueBytes.length != length) {
			throw new IllegalArgumentException("the length rawEncodedLengthBytes stands for != valueBytes.length");
		}
	}

	/**
	 * Constructor with <code>tag</code> and <code>valueBytes</code>.
	 * 
	 * @param tag
	 *            tag field as a hex string.
	 * @param valueBytes
	 *            value field.
	 * @throws IllegalArgumentException
	 *             if tag is wrong
	 */
	public BERTLV(String tag, byte[] valueBytes) {
		// A tag string that does not convert to bytes gives null and is rejected.
		this.tagBytes = ByteUtils.hexString2ByteArray(tag);
		if (tagBytes == null) {
			throw new IllegalArgumentException("wrong tag : " + tag);
		}
		this.length = valueBytes.length;
		// The length field is built from the value size, so the three fields agree by
		// construction.
		this.rawEncodedLengthBytes = TlvUtils.makeLength(valueBytes.length);
		this.valueBytes = valueBytes;
	}

	/**
	 * Constructor with <code>tag</code> and <code>value</code>.
	 * 
	 * @param tagBytes
	 *            tag field.
	 * @param valueBytes
	 *            the value.
	 */
	public BERTLV(byte[] tagBytes, byte[] valueBytes) {
		// No tag check is made here, unlike the hex-string constructor.
		this.tagBytes = tagBytes;
		this.length = valueBytes.length;
		this.rawEncodedLengthBytes = TlvUtils.makeLength(valueBytes.length);
		this.valueBytes = valueBytes;
	}

	/**
	 * Get the value of the tag field.
	 * 
	 * @return the byte array of the tag field. Don't change the byte array.
	 */
	public byte[] getTagBytes() {
		// Constructors keep the caller's arrays without copying, so the arrays passed in must not
		// be modified either.
		return tagBytes;
	}

	/**
	 * Get the value of the length field.
	 * 
	 * @return the byte array of the length field in ber-tlv. Don't change the byte array.
	 */
	public byte[] getRawEncodedLengthBytes() {
		return rawEncodedLengthBytes;
	}

	/**
	 * Returns the internal array; changing it breaks the length invariant.
	 */
	public byte[] getValueBytes() {
		return valueBytes;
	}

	public int getLength() {
		return length;
	}

	/**
	 * 
	 * @return a ber-tlv stands for the object.
	 */
	public byte[] toBERTLVByteArray() {
		// The buffer is sized to the exact total, and the output is tag, then length field, then
		// value.
		ByteArrayOutputStream os = new ByteArrayOutputStream(tagBytes.length + rawEncodedLengthBytes.length
				+ valueBytes.length);
		os.write(tagBytes, 0, tagBytes.length);
		os.write(rawEncodedLengthBytes, 0, rawEncodedLengthBytes.length);
		os.write(valueBytes, 0, valueBytes.length);
		return os.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("BER-TLV[");
		sb.append(ByteUtils.byteArray2HexString(tagBytes));
		sb.append(", ");
		sb.append(ByteUtils.byteArray2HexString(rawEncodedLengthBytes));
		sb.append("), ");
		sb.append(ByteUtils.byteArray2HexString(valueBytes));
		sb.append("]");

		return sb.toString();
	}

	/**
	 * For example, a 2-byte tag, a 1-byte length field and 10 value bytes give 13, which equals
	 * toBERTLVByteArray().length.
	 */
	public int getTLVLength() {
		return this.tagBytes.length + this.rawEncodedLengthBytes.length + this.valueBytes.length;
	}
}
