/*
 * Models one line of a print job and converts it to and from an 8-byte header plus content: 0x1b,
 * 0x04, page, type, alignment, font, then a two-byte big-endian content length. toByteArray writes
 * that layout and resolveData reads it back, returning how many bytes it consumed so a caller can
 * walk several lines in one buffer.
 */
package com.landicorp.android.misposprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MPosPrintLine implements Serializable{
	private static final long serialVersionUID = 1L;

	public static final byte TEXT = 0;		//文本内容, CONTENT为打印文本字节数组
	public static final byte QRCODE = 1;		//二维码, CONTENT为二维码数据字节数组
	public static final byte ELEC_SIGN_CACHE = 2;  	//图像, CONTENT为图片的字节数组
	
	public static final byte MID = 0;
	public static final byte LEFT = 1;
	public static final byte RIGHT = 2;
	
	public static final byte NORMAL = 0;
	public static final byte ZOME2X2 = 1;
	public static final byte ZOME3X3 = 2;

	protected byte type;									//0:文本 1：二维码 2：图像
	protected byte alignPos;								//0：居中 1：居左 2：居右
	protected byte font;									//0:标准 1：放大一倍 2：放大两倍
	protected byte page;									//页号 0:第一页
	protected byte[] content;
	
	public MPosPrintLine(){}
	
	/**
	 * @brief 增加行信息
	 * @param type 类别 0：文本,1：二维码,2：图像
	 * @param pos 位置类别 0：居中 1：居左 2：居右
	 * @param font 0：标准 1：放大一倍 2：放大两倍
	 * @param page 多页打印时页号，页号 0:第一页
	 * @param content 行的实际内容 (当前限制内容总长度 1000)
	 */
	public MPosPrintLine(byte type, byte pos, byte font, byte page, String content) throws Exception{
		// Pages 0 to 4 are allowed; a null string is treated as empty and text is encoded as GBK
		// before the length is checked.
		if(page < 0 || page > 4)
			throw new Exception("Wrong Page, Page Scope : 0 ~ 4");
		if(content == null)
			content = "";
		this.type = type;
		this.alignPos = pos;
		this.font = font;
		this.page = page;
		try {
			this.content = content.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The 1000-byte limit keeps the length within the two bytes the header gives it.
		if(this.content.length > 1000)
			throw new Exception("Content too long! Length Scope: 0 ~ 1000");
	}
	
	public MPosPrintLine(byte type, byte pos, byte font, byte page, byte[] content) throws Exception{
		if(page < 0 || page > 4)
			throw new Exception("Wrong Page, Page Scope : 0 ~ 4");
		this.type = type;
		this.alignPos = pos;
		this.font = font;
		this.page = page;
		// The array is stored as given; a null array fails at the length check with
		// NullPointerException.
		this.content = content;
		if(this.content.length > 1000)
			throw new Exception("Content too long! Length Scope: 0 ~ 1000");
		
	}
	
	public byte[] toByteArray(){
		ByteArrayOutputStream printDataOps = new ByteArrayOutputStream();
		printDataOps.write(0x1b);
		printDataOps.write(0x04); 
		printDataOps.write(this.page); //页号
		printDataOps.write(this.type); //类型
		printDataOps.write(this.alignPos);  //位置
		printDataOps.write(this.font); //字体
		try {
			printDataOps.write(intToByte(this.content.length, 2));
			printDataOps.write(this.content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return printDataOps.toByteArray();
	}
	
	/**
	 * @brief 解析一行打印数据
	 * @param data 一行打印数据
	 */
	public int resolveData(byte[] data) throws Exception{
		if(data == null || data.length < 8)
			throw new Exception("打印数据有误，打印数据段长度错误");
		if(data[0] != 0x1b)
			throw new Exception("打印数据段固定位错误");
		if(data[1] != 0x04)
			throw new Exception("打印格式错误");
		
		page = data[2];
		type = data[3];
		alignPos =  data[4];
		font = data[5];
		// Bytes 6 and 7 hold the length, e.g. 0x01 0x2C gives 256 + 44 = 300, and the buffer must
		// then hold all 300 content bytes after the header.
		int len = byteToInt(Arrays.copyOfRange(data, 6, 8));
		if(data.length < len + 8)
			throw new Exception("打印数据有误，数据长度错误");
		content = Arrays.copyOfRange(data, 8, 8 + len);
		return len + 8;
	}
	
	public static byte[] intToByte(int data, int lenth){
		byte[] temp = new byte[lenth];
		for(int i =  0; i < lenth; i++){
			// Fills from the last byte back, so the lowest byte goes last: intToByte(300, 2) gives
			// 0x01 0x2C, and bits beyond lenth bytes are dropped.
			temp[lenth - i - 1] = (byte)((data >> (i * 8)) & 0xFF); 
		}
		return temp;
	}
	
	public static int byteToInt(byte[] getByte){ 
		int temp = 0;
		for(int i = 0; i < getByte.length; i++){
			temp += (((int)getByte[i]) & 0xFF) << ((getByte.length - i - 1) * 8); 
		}
	    return temp; 
	}
	
	
}
