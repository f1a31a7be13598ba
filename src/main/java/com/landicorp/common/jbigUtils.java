/*
 * Converts between Android Bitmaps and JBIG-compressed monochrome images through native code, with
 * Java building the BMP headers and packed 1-bit rows around it. jEncoder and jDecoder fill the
 * inner holder objects, call the native methods and read sizes back. The save methods either scale
 * and threshold a Bitmap into padded 1-bit rows and encode them, or decode JBIG into bytes placed
 * behind a fixed 62-byte header for BitmapFactory. writeWord, writeDword and writeLong store
 * header values little-endian.
 */
package com.landicorp.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;

public class jbigUtils {

	public native int jbgDecoder(native_JbgData jbgInfo, native_BmpData BmpInfo);
	public native int jbgEncoder(native_BmpData bitmap, native_JbgData jbg);

	static {
		// Runs when the class is first initialised, so the library is loaded before any native
		// method can be called; if it is missing, initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("jbig");
	}

	private static jbigUtils instance = null;
	/**
	 * Creates one shared instance lazily, although the save methods below build their own
	 * instances instead of using it.
	 */
	public static jbigUtils getInstance() {

		if (instance == null) {
			instance = new jbigUtils();
		}
		return instance;
	}
	class native_JbgData {

		byte[] buffer;
		int size;
	}
	/**
	 * jEncoder sets all four fields before encoding, while jDecoder sets only buffer and reads
	 * width, height and planes back afterwards.
	 */
	class native_BmpData {

		int width;
		int height;
		int planes;
		byte[] buffer;
	}	

	/**
	 * Encode JBIG, returns the encoded size
	 */
	public int jEncoder(int width, int height, int planes, byte[] bitmap, byte[] jbg) {
		// The encoded size is taken from jBig.size after jbgEncoder returns, not from the call's
		// return value, and it stays 0 unless the native side sets it. Output goes into the
		// caller's jbg array, since none is allocated here.
		int iJBGSize = 0;
		native_BmpData BmpInfo = new native_BmpData();
		BmpInfo.width = width;
		BmpInfo.height = height;
		BmpInfo.planes = planes;
		BmpInfo.buffer = bitmap;

		native_JbgData jBig = new native_JbgData();
		jBig.size = 0;
		jBig.buffer = jbg;

		jbgEncoder(BmpInfo, jBig);
		iJBGSize = jBig.size;
		
		return iJBGSize;
	}

	/**
	 * Decode JBIG into bitmap, returns the decoded byte count
	 */
	public int jDecoder(int jbgDataLen, byte[] jbg, byte[] bitmap) {
		native_JbgData ijBig = new native_JbgData();
		ijBig.size = jbgDataLen;
		ijBig.buffer = jbg;


		native_BmpData BmpInfo = new native_BmpData();
		BmpInfo.width = 0;
		BmpInfo.height = 0;
		BmpInfo.planes = 0;
		BmpInfo.buffer = bitmap;

		jbgDecoder(ijBig, BmpInfo);
		// The byte count comes from the geometry the decoder wrote back. For example, 256 × 80 × 1
		// / 8 = 2560; if the geometry stays at the zeros set above, the result is 0.
		int iDatalen = (BmpInfo.width * BmpInfo.height * BmpInfo.planes) /8;
		return iDatalen;
	}

	
	private static final String DEBUG_TAG = "jbigUtils";
	
	
	
	/**
	 * JBIG格式转为BMP画面数据
	 * @param jbg JBIG数据
	 * @return 画面数据Bitmap
	 */
	public Bitmap saveJbgToBmp(byte[] jbg) {
		// Header values are fixed for a 240×80, 1-bit image rather than read from the JBIG data,
		// and null input returns null without decoding.
		Bitmap bm_bitmap = null;
		byte[] bmpHeaderinfo = new byte[62];
		int pos = 0;
		if(jbg == null) {
			return bm_bitmap;
		}
		try {
			int bfType = 0x4D42;
			// 2622 is the 62-byte header plus 2560 pixel bytes, which is 32 bytes per row × 80
			// rows, also written below as 0x0A00.
			long bfSize = 2622; 
			int bfReserved1 = 0;
			int bfReserved2 = 0;
			long bfOffBits = 62;
			// The 14-byte file header (2+4+2+2+4) comes first, so pos must advance by each field's
			// width for the 40-byte info header to start at 14 and the palette at 54.
			writeWord(bmpHeaderinfo, pos, bfType);
			pos += 2;
			writeDword(bmpHeaderinfo, pos,bfSize);
			pos += 4;
			writeWord(bmpHeaderinfo, pos,bfReserved1);
			pos += 2;
			writeWord(bmpHeaderinfo, pos,bfReserved2);
			pos += 2;
			writeDword(bmpHeaderinfo, pos,bfOffBits);
			pos += 4;
			
			long biSize = 40;
			long biWidth = 240;
			long biHeight = 80;
			int biPlanes = 1;
			int biBitCount =1;
			long biCompression= 0L;
			long biSizeImage = 0x0A00L;
			long biXPelsPerMeter = 2834L;
			long biYPelsPerMeter = 2834L;
			long biClrUsed = 0;
			long biClrImportant = 0;
			long MONOCHROME_BLACK = 0L;
			long MONOCHROME_WHITE = 16777215L;
			writeDword(bmpHeaderinfo, pos,biSize);
			pos += 4;
			writeLong(bmpHeaderinfo, pos,biWidth);
			pos += 4;
			writeLong(bmpHeaderinfo, pos,biHeight);
			pos += 4;
			writeWord(bmpHeaderinfo, pos,biPlanes);
			pos += 2;
			writeWord(bmpHeaderinfo, pos,biBitCount);
			pos += 2;
			writeDword(bmpHeaderinfo, pos,biCompression);
			pos += 4;
			
			writeDword(bmpHeaderinfo, pos,biSizeImage);
			pos += 4;
			writeLong(bmpHeaderinfo, pos,biXPelsPerMeter);
			pos += 4;
			writeLong(bmpHeaderinfo, pos,biYPelsPerMeter);
			pos += 4;
			writeDword(bmpHeaderinfo, pos,biClrUsed);
			pos += 4;
			writeDword(bmpHeaderinfo, pos,biClrImportant);
			pos += 4;
			// Palette index 0 is white (0xFFFFFF) and index 1 is black, so a set bit draws black,
			// matching the packing in saveBmpToJbgWithNoHead.
			writeDword(bmpHeaderinfo, pos,MONOCHROME_WHITE);
			pos += 4;
			writeDword(bmpHeaderinfo, pos,MONOCHROME_BLACK);
			pos += 4;
			
			// 32 is the padded row length in bytes for 240 pixels: (240 + 31) / 32 * 4 = 32.
			int mBmpWidth = 32;
			int mBmpHeight = 80;
			int mBmpSize_BW = 0x0A00;
			Log.d(DEBUG_TAG, "bitmap 实际像素宽:"+biWidth+",实际像素高:"+biHeight);
			
			Log.d(DEBUG_TAG, "修正后像素宽:"+mBmpWidth+"修正后像素高:"+
					mBmpHeight+"像素存放字节数:"+mBmpSize_BW);
			
			byte[] bmpByteTemp = new byte[10000];//用于存放解码后的BMP数据
			//解JBIG
			jbigUtils jbg2 = new jbigUtils();
	        // The count jDecoder returns is how many decoded bytes follow the header. If 62 plus
	        // that count exceeds 10000, the arraycopy below throws IndexOutOfBoundsException.
	        int binbmpSizeTemp = jbg2.jDecoder(jbg.length, jbg, bmpByteTemp);
	         
	        byte[] bmpByte = new byte[10000];   
	        System.arraycopy(bmpHeaderinfo, 0, bmpByte, 0, bmpHeaderinfo.length);
	        System.arraycopy(bmpByteTemp, 0, bmpByte, bmpHeaderinfo.length, binbmpSizeTemp);
			
	        //绘制Bitmap画面
			bm_bitmap = BitmapFactory.decodeByteArray(bmpByte,0,bmpByte.length); //生成位图

	        
		} catch (IOException e) {

		}
		// Null here means either null input or that BitmapFactory could not decode the assembled
		// bytes.
		return bm_bitmap;
	}
	
	
	/**
	 * BMP数据转为JBIG格式(不带BMP头)
	 * @param binbmp 画面数据Bitmap
	 * @return JBIG数据
	 */
	public byte[] saveBmpToJbgWithNoHead(Bitmap binbmp) {
		byte[] bmpheaderinfo;
		if (binbmp == null) {
			return null;
		}
		try {
			int target_w = 240;
			int target_h = 80;
			// All sizes below come from the scaled bitmap's actual width and height.
			Bitmap bitmap = BitmapUtil.scaleImg(binbmp, target_w, target_h);//进行图片缩放
	        bmpheaderinfo = new byte[62];

			int pos = 0;
			int bfType = 0x4D42;
			// Rows are padded to whole 32-bit words: width 240 gives 32 bytes per row, and with
			// height 80 the total is 32 × 80 + 62 = 2622.
			long bfSize = (((bitmap.getWidth() + 31) / 32 * 4) * bitmap.getHeight()) + 62;
			int bfReserved1 = 0;
			int bfReserved2 = 0;
			long bfOffBits = 62;
			writeWord(bmpheaderinfo, pos, bfType);
			pos += 2;
			writeDword(bmpheaderinfo, pos, bfSize);
			pos += 4;
			writeWord(bmpheaderinfo, pos, bfReserved1);
			pos += 2;
			writeWord(bmpheaderinfo, pos, bfReserved2);
			pos += 2;
			writeDword(bmpheaderinfo, pos, bfOffBits);
			pos += 4;
			
			long biSize = 40;
			long biWidth = bitmap.getWidth();
			long biHeight = bitmap.getHeight();
			int biPlanes = 1;
			int biBitCount =1;
			long biCompression= 0L;
			long biSizeImage = (((bitmap.getWidth() + 31) / 32 * 4) * bitmap.getHeight());
			long biXPelsPerMeter = 2834L;
			long biYPelsPerMeter = 2834L;
			long biClrUsed = 0;
			long biClrImportant = 0;
			long MONOCHROME_BLACK = 0L;
			long MONOCHROME_WHITE = 16777215L;
			writeDword(bmpheaderinfo, pos, biSize);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biWidth);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biHeight);
			pos += 4;
			writeWord(bmpheaderinfo, pos, biPlanes);
			pos += 2;
			writeWord(bmpheaderinfo, pos, biBitCount);
			pos += 2;
			writeDword(bmpheaderinfo, pos, biCompression);
			pos += 4;

			writeDword(bmpheaderinfo, pos, biSizeImage);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biXPelsPerMeter);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biYPelsPerMeter);
			pos += 4;
			writeDword(bmpheaderinfo, pos, biClrUsed);
			pos += 4;
			writeDword(bmpheaderinfo, pos, biClrImportant);
			pos += 4;
			writeDword(bmpheaderinfo, pos, MONOCHROME_WHITE);
			pos += 4;
			writeDword(bmpheaderinfo, pos, MONOCHROME_BLACK);
			pos += 4;
			
			// mBmpWidth is the row stride in bytes for bmpByteOri, and eight times it is the width
			// given to the encoder, so 240 pixels are encoded as 256.
			int mBmpWidth = (bitmap.getWidth() + 31) / 32 * 4;
			int mBmpHeight = (int) biHeight;
			int mBmpSize_BW = (int) ((biWidth + 31) / 32 * 4 * mBmpHeight);
			Log.d(DEBUG_TAG, "bitmap 实际像素宽:"+biWidth+",实际像素高:"+biHeight);
			
			Log.d(DEBUG_TAG, "修正后像素宽:"+mBmpWidth+"修正后像素高:"+
					mBmpHeight+"像素存放字节数:"+mBmpSize_BW);
			
			byte [] bmpByteOri = new byte[mBmpSize_BW];
			int nRealRow = 0;
			int wByteIdex;
			int wRow;
			int wCol;
			int i = 0;
			int rgb = 0;
			// Rows are packed top to bottom; wCol walks y and wRow walks x.
			for (wCol = 0; wCol < bitmap.getHeight(); wCol++) {
				wByteIdex = 0;
				i = 0;
				for (wRow = 0; wRow < bitmap.getWidth(); wRow++) {
					rgb = bitmap.getPixel(wRow, wCol); 
					int mred = Color.red(rgb);
					int mgreen = Color.green(rgb);
					int mblue = Color.blue(rgb);
					// A pixel with all channels at 120 gives a gray of about 120 and turns white,
					// while one at 60 gives about 60 and turns black.
					int gray = (int) ((float) mred * 0.3 + (float) mgreen * 0.59 + (float) mblue * 0.11);// 颜色的处理
					

					// Each pixel shifts the current byte left and appends one bit (0 for white, 1
					// for black), so after eight pixels the leftmost one sits in the top bit.
					if(gray > 95){
						bmpByteOri[nRealRow * mBmpWidth + wByteIdex] = (byte) ((bmpByteOri[nRealRow * mBmpWidth
							                               + wByteIdex] << 1) & 0xff);					//白色
					}else{
						bmpByteOri[nRealRow * mBmpWidth + wByteIdex] = (byte) ((bmpByteOri[nRealRow * mBmpWidth
							                               + wByteIdex] << 1|1) & 0xff);					//黑色

					}
					
					i++;
					// For width 240 the pixels fill bytes 0..29 of each row, leaving bytes 30 and
					// 31 at their initial zero.
					if (i == 8) {
						i = 0;
						wByteIdex++;
					}
				}
				
				// A partial last byte is shifted on with 1 bits until its pixels reach the top;
				// for width 243, three pixels remain and five 1 bits follow them.
				if(i != 0){				
					while (i < 8) {
						bmpByteOri[nRealRow * mBmpWidth + wByteIdex] = (byte) ((bmpByteOri[nRealRow * mBmpWidth
                               + wByteIdex] << 1 | 1)  & 0xff);
						i++;
					}
				}
				nRealRow++;
			}
			
			// The encoder writes into this 100000-byte scratch buffer, and only its first jbigSize
			// bytes are copied out as the result.
			byte [] jbig = new byte[100000];   
	        
	        jbigUtils jbg = new jbigUtils();
	        int jbigSize = jbg.jEncoder(mBmpWidth*8, mBmpHeight, 1, bmpByteOri, jbig);//把*.BMP转换为*.JBG
	        Log.i(DEBUG_TAG, "Width:"+mBmpWidth*8 +" Height:"+mBmpHeight);
	        Log.i(DEBUG_TAG, "JBIGsize:"+(jbigSize));
	        
	        //JBIG缩减
	        byte[] jbigNew = new byte[jbigSize];   
	        System.arraycopy(jbig, 0, jbigNew, 0, jbigNew.length);
			return jbigNew;
		} catch (IOException e) {

		}

		return null;
	}
	
	/**
	 * BMP数据转为JBIG格式(带BMP头)
	 * @param binbmp 画面数据Bitmap
	 * @return JBIG数据
	 */
	public byte[] saveBmpToJbgWithHead(Bitmap binbmp) {
		byte[] jbigNew, bmpheaderinfo;
		if (binbmp == null) {
			return null;
		}
		try {
			int target_w = 240;
			int target_h = 80;
			// Scaling, header sizes and row padding follow saveBmpToJbgWithNoHead, but rows go
			// bottom to top, a 0 bit means black, padding bits are 0, and the header is prepended
			// to the output.
			Bitmap bitmap = BitmapUtil.scaleImg(binbmp, target_w, target_h);//进行图片缩放
			bmpheaderinfo = new byte[62];

			int pos = 0;
			int bfType = 0x4D42;
			long bfSize = (((bitmap.getWidth() + 31) / 32 * 4) * bitmap.getHeight()) + 62;
			int bfReserved1 = 0;
			int bfReserved2 = 0;
			long bfOffBits = 62;
			writeWord(bmpheaderinfo, pos, bfType);
			pos += 2;
			writeDword(bmpheaderinfo, pos, bfSize);
			pos += 4;
			writeWord(bmpheaderinfo, pos, bfReserved1);
			pos += 2;
			writeWord(bmpheaderinfo, pos, bfReserved2);
			pos += 2;
			writeDword(bmpheaderinfo, pos, bfOffBits);
			pos += 4;
			
			long biSize = 40;
			long biWidth = bitmap.getWidth();
			long biHeight = bitmap.getHeight();
			int biPlanes = 1;
			int biBitCount =1;
			long biCompression= 0L;
			long biSizeImage = (((bitmap.getWidth() + 31) / 32 * 4) * bitmap.getHeight());
			long biXPelsPerMeter = 2834L;
			long biYPelsPerMeter = 2834L;
			long biClrUsed = 0;
			long biClrImportant = 0;
			long MONOCHROME_BLACK = 0L;
			long MONOCHROME_WHITE = 16777215L;
			writeDword(bmpheaderinfo, pos, biSize);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biWidth);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biHeight);
			pos += 4;
			writeWord(bmpheaderinfo, pos, biPlanes);
			pos += 2;
			writeWord(bmpheaderinfo, pos, biBitCount);
			pos += 2;
			writeDword(bmpheaderinfo, pos, biCompression);
			pos += 4;

			writeDword(bmpheaderinfo, pos, biSizeImage);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biXPelsPerMeter);
			pos += 4;
			writeLong(bmpheaderinfo, pos, biYPelsPerMeter);
			pos += 4;
			writeDword(bmpheaderinfo, pos, biClrUsed);
			pos += 4;
			writeDword(bmpheaderinfo, pos, biClrImportant);
			pos += 4;
			// Here palette index 0 is black and index 1 white, matching the packing below, where
			// dark pixels append a 0 bit.
			writeDword(bmpheaderinfo, pos, MONOCHROME_BLACK);
			pos += 4;
			writeDword(bmpheaderinfo, pos, MONOCHROME_WHITE);
			pos += 4;
			
			int mBmpWidth = (bitmap.getWidth() + 31) / 32 * 4;
			int mBmpHeight = (int) biHeight;
			int mBmpSize_BW = (int) ((biWidth + 31) / 32 * 4 * mBmpHeight);
			Log.d(DEBUG_TAG, "bitmap 实际像素宽:"+biWidth+",实际像素高:"+biHeight);
			
			Log.d(DEBUG_TAG, "修正后像素宽:"+mBmpWidth+"修正后像素高:"+
					mBmpHeight+"像素存放字节数:"+mBmpSize_BW);
			
			byte [] bmpByteOri = new byte[mBmpSize_BW];
			int nRealRow = 0;
			int wByteIdex;
			int wRow;
			int wCol;
			int i = 0;
			int rgb = 0;
			// BMP行数据自下而上存放
			for (wCol = bitmap.getHeight()-1; wCol >=0; wCol--) {
				wByteIdex = 0;
				i = 0;
				for (wRow = 0; wRow < bitmap.getWidth(); wRow++) {
					rgb = bitmap.getPixel(wRow, wCol); 
					int mred = Color.red(rgb);
					int mgreen = Color.green(rgb);
					int mblue = Color.blue(rgb);
					int gray = (int) ((float) mred * 0.3 + (float) mgreen * 0.59 + (float) mblue * 0.11);// 颜色的处理
				
						// A gray at or below 95 appends 0, and anything brighter appends 1.
						if(gray <= 95){
							bmpByteOri[nRealRow * mBmpWidth + wByteIdex] = (byte) ((bmpByteOri[nRealRow * mBmpWidth
								                               + wByteIdex] << 1) & 0xff);					//黑色
						}else{
							bmpByteOri[nRealRow * mBmpWidth + wByteIdex] = (byte) ((bmpByteOri[nRealRow * mBmpWidth
								                               + wByteIdex] << 1|1) & 0xff);					//白色
	
						}
					
					i++;
					if (i == 8) {
						i = 0;
						wByteIdex++;
					}
				}
				
				if(i != 0){
					
					while (i < 8) {
						bmpByteOri[nRealRow * mBmpWidth + wByteIdex] = (byte) ((bmpByteOri[nRealRow * mBmpWidth
                               + wByteIdex] << 1) & 0xff);
						i++;
					}
				}
				nRealRow++;
			}
			
			byte [] jbig = new byte[100000];   
	        
	        jbigUtils jbg = new jbigUtils();
	        int jbigSize = jbg.jEncoder(mBmpWidth*8, mBmpHeight, 1, bmpByteOri, jbig);//把*.BMP转换为*.JBG
	        Log.i(DEBUG_TAG, "Width:"+mBmpWidth*8 +" Height:"+mBmpHeight);
	        Log.i(DEBUG_TAG, "JBIGsize:"+(jbigSize));
	        
	        //JBIG缩减
	        jbigNew = new byte[bmpheaderinfo.length + (jbigSize)];   
	        // The output is the 62-byte header followed by jbigSize JBIG bytes, so a 300-byte
	        // encoding yields 362 bytes.
	        System.arraycopy(bmpheaderinfo, 0, jbigNew, 0, bmpheaderinfo.length);
	        System.arraycopy(jbig, 0, jbigNew, bmpheaderinfo.length, jbigSize);
			return jbigNew;
		} catch (IOException e) {

		}
		
		return null;
	}	
	
	/**
	 * Stores the low 16 bits least significant byte first, so biBitCount 1 becomes 01 00.
	 */
	private void writeWord(byte[] buf, int offset, int word) throws IOException {
		byte[] data = new byte[2];
		data[0] = (byte) (word & 0xff);
		data[1] = (byte) ((word >> 8) & 0xff);
		System.arraycopy(data, 0, buf, offset, 2);
	}

	/**
	 * Stores the low 32 bits least significant byte first, so 2622 (0x0A3E) becomes 3E 0A 00 00;
	 * higher bits of the long are dropped.
	 */
	private void writeDword(byte[] buf, int offset, long dword) throws IOException {
		byte[] data = new byte[4];
		data[0] = (byte) (dword & 0xff);
		data[1] = (byte) ((dword >> 8) & 0x00ff);
		data[2] = (byte) ((dword >> 16) & 0x0000ff);
		data[3] = (byte) ((dword >> 24) & 0x000000ff);
		System.arraycopy(data, 0, buf, offset, 4);
	}

	/**
	 * Produces exactly the same bytes as writeDword, and is used for the width, height and
	 * resolution fields.
	 */
	private void writeLong(byte[] buf, int offset, long longValue) throws IOException {
		byte[] data = new byte[4];
		data[0] = ((byte) (longValue & 0xff));
		data[1] = ((byte) ((longValue >> 8) & 0x00ff));
		data[2] = ((byte) ((longValue >> 16) & 0x0000ff));
		data[3] = ((byte) ((longValue >> 24) & 0x000000ff));
		System.arraycopy(data, 0, buf, offset, 4);
	}
}
