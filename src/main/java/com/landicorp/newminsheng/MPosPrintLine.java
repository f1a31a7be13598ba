/*
 * Builds one print-line command as a byte array for a print device. Callers set layout fields
 * (page, data type, alignment, font, enlargement, offset, QR-code height) and the content, then
 * call toByteArray, which writes a fixed two-byte prefix, one byte for each layout setting, two
 * big-endian bytes each for offset, height and content length, and then the content. Each enum
 * keeps the single byte its constant stands for and returns it from toByte.
 */
package com.landicorp.newminsheng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MPosPrintLine implements Serializable {

	public static enum MODE_ENLARGE {
		NORAML((byte) 0x00), 
		HEIGHT_DOUBLE((byte) 0x01), 
		WIDTH_DOUBLE((byte) 0x02), 
		HEIGHT_WIDTH_DOUBLE((byte) 0x03), 
		HEIGHT_TRIPLE((byte) 0x04), 
		HEIGHT_TRIPLE_WIDTH_DOUBLE((byte) 0x05), 
		WIDTH_TRIPLE((byte) 0x06), 
		WIDTH_TRIPLE_HEIGHT_DOUBLE((byte) 0x07), 
		HEIGHT_TRIPLE_WIDTH_TRIPLE((byte) 0x08);
		private byte value;

		private MODE_ENLARGE(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return this.value;
		}
	}
	public static enum MODE_ALIGN {
		MID((byte) 0x00), 
		LEFT((byte) 0x01), 
		RIGHT((byte) 0x02), 
		USERDEFIINE((byte) 0x03);
		private byte value;

		private MODE_ALIGN(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return this.value;
		}
	}

	public static enum MODE_IMAGE {
		BOCI((byte) 0x00), 
		XILEHANG((byte) 0x01), 
		WEBCHAT1((byte) 0x02), 
		WEBCHAT2((byte) 0x03);
		private byte value;

		private MODE_IMAGE(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return this.value;
		}
	}
	
	public static enum FONT_ID {
		FONT_ASCII_8x16((byte) 0x00), 
		FONT_ASCII_12x24((byte) 0x01), 
		/* 宽度，高度均为16 */
		FONT_GBK_16x16((byte) 0x02), 
		/* 宽高均为24 */
		FONT_GBK_24x24((byte) 0x03);
		private byte value;

		private FONT_ID(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return this.value;
		}
	}
	public static enum DataType {
		TEXT((byte) 0x00), QRCODE((byte) 0x01),  ELEC_SIGN_CACHE((byte) 0x02), IMAGE_BMP((byte) 0x03);
		private byte value;

		private DataType(byte value) {
			this.value = value;
		}

		public byte toByte() {
			return this.value;
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Both two-byte fields start at zero, so a line that never calls setOffset or setHeight
	 * encodes 0x00 0x00 for them.
	 */
	protected byte[] bOffset = new byte[2];
	protected byte[] bQrCodeHeight = new byte[2];
	protected byte[] content = new byte[] {};
	protected MODE_ENLARGE mode = MODE_ENLARGE.NORAML;
	protected DataType type = DataType.TEXT;
	protected MODE_ALIGN alignPos = MODE_ALIGN.LEFT;
	protected FONT_ID font=FONT_ID.FONT_ASCII_12x24;
	protected byte page = (byte) 0x00;
	protected MODE_IMAGE image;

	public MPosPrintLine() {
		super();

		bOffset[0] = 0x00;
		bOffset[1] = 0x00;

		bQrCodeHeight[0] = 0x00;
		bQrCodeHeight[1] = 0x00;
	}

	/**
	 * Splits the value into a big-endian byte pair, high byte first. For example, 300 gives 0x01
	 * and 0x2C. The value must be in 0 to 65535 for the pair to hold it exactly.
	 */
	public void setOffset(int uiOffset) {
		bOffset[0] = (byte) (uiOffset / 256);
		bOffset[1] = (byte) (uiOffset % 256);
	}

	public void setHeight(int uiHeight) {

		bQrCodeHeight[0] = (byte) (uiHeight / 256);
		bQrCodeHeight[1] = (byte) (uiHeight % 256);
	}

	/**
	 * The array is stored as given, so changing it after this call changes what toByteArray
	 * writes.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Writes the fields in a fixed order that the device parses by position, so reordering or
	 * dropping a write shifts every later byte. Content longer than 65535 bytes does not fit the
	 * two-byte length field.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream printDataOps = new ByteArrayOutputStream();
		printDataOps.write(0x1b);
		printDataOps.write(0x05);
		printDataOps.write(page);
		printDataOps.write(type.toByte());
		printDataOps.write(alignPos.toByte());
		
		printDataOps.write(font.toByte());
		printDataOps.write(mode.toByte());
		printDataOps.write(bOffset[0]);
		printDataOps.write(bOffset[1]);
		printDataOps.write(bQrCodeHeight[0]);
		printDataOps.write(bQrCodeHeight[1]);
		// For the IMAGE_BMP type, the content field is replaced with three bytes: the image code
		// and two zeros. The image field must be set first, and any content set earlier is lost.
		if(this.type.toByte()==(byte)0x03){
			content=new byte[3];
			content[0]=image.toByte();
			content[1]=0;
			content[2]=0;
		}
		// A null content is written as a zero length with no content bytes following.
		if (content != null) {

			printDataOps.write((byte) (content.length / 256));
			printDataOps.write((byte) (content.length % 256));

		} else {
			printDataOps.write(0x0);
			printDataOps.write(0x0);
		}
		try {
			if (content != null) {
				printDataOps.write(content);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return printDataOps.toByteArray();
	}
}
