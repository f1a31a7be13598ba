/*
 * Serializable holder for one print instruction: a flag, the text content, an offset, a QR code
 * size, and a font type and scale. The no-argument constructor leaves the ints at zero and content
 * null, while the six-argument constructor fills every field in parameter order.
 */
package com.landania.pay.sdks.bean;

import java.io.Serializable;

public class SDKMposPrintBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int  printFlag;       //打印标识
	private String content;       //打印内容
	private int offset;           //打印偏移量
	private int qrcodeSize;	      //二维码大小
	private int  frontType;       //字体
	private int  frontScale;      //字号大小
	
	public SDKMposPrintBean(){
		
	}
	
	/**
	 * Five of the six parameters are ints, so swapping two of them still compiles; callers must
	 * keep this exact order.
	 */
	public SDKMposPrintBean(int printFlag,String content,int offset,int qrcodeSize,int frontType,int frontScale){
		this.printFlag = printFlag;
		this.content   = content;
		this.offset    = offset;
		this.qrcodeSize = qrcodeSize;
		this.frontType = frontType;
		this.frontScale= frontScale;
	}
	public int getQrcodeSize() {
		return qrcodeSize;
	}

	public void setQrcodeSize(int qrcodeSize) {
		this.qrcodeSize = qrcodeSize;
	}
	public int getPrintFlag() {
		return printFlag;
	}
	public void setPrintFlag(int printFlag) {
		this.printFlag = printFlag;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getFrontType() {
		return frontType;
	}

	public void setFrontType(int frontType) {
		this.frontType = frontType;
	}

	public int getFrontScale() {
		return frontScale;
	}

	public void setFrontScale(int frontScale) {
		this.frontScale = frontScale;
	}
}
