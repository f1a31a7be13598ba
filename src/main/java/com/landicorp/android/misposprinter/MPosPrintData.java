package com.landicorp.android.misposprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * @brief 电子签购单
 */
public class MPosPrintData {
	/**
	 * toData writes the page count and the line count as one byte each.
	 */
	int pageCount = 1; // 页数
	ArrayList<MPosPrintLine> lines = new ArrayList<MPosPrintLine>(); // 行

	/**
	 * @brief 设置打印的页数
	 * @param count
	 *            页数，打印页数
	 */
	public void setPageCount(int count) throws Exception {
		// Only 1 to 5 pages are allowed, which matches line page numbers 0 to 4.
		if (count <= 0 || count > 5)
			throw new Exception("Content too long! Length Scope: 0 ~ 1000");
		pageCount = count;
	}

	/**
	 * @brief 增加文本行信息
	 * @param pos
	 *            位置类别,0：居中 1：居左 2：居右
	 * @param font
	 *            0：标准 1：放大一倍 2：放大两倍
	 * @param page
	 *            多页打印时页号，0: 第一面,1: 第二面,2: 第三面,3: 第四面 ,4:第五面
	 * @param content
	 *            行的实际内容 (当前限制内容总长度 1000)
	 */
	public void addTextLine(byte pos, byte font, int page, String content)
			throws Exception {
		MPosPrintLine l = new MPosPrintLine(MPosPrintLine.TEXT, pos, font,
				(byte) page, content);
		lines.add(l);
	}

	/**
	 * @brief 增加二维码信息
	 * @param pos 位置0：居中 1：居左 2：居右
	 * @param content 行的实际内容
	 */
	public void addQRCodeLine(byte pos, int page, byte[] content)
			throws Exception {
		MPosPrintLine l = new MPosPrintLine(MPosPrintLine.QRCODE, pos,
				(byte) 0, (byte) page, content);
		lines.add(l);
	}
	/**
	 * @brief 增加图像信息
	 * @param pos 位置0：居中 1：居左 2：居右
	 * @param content 行的实际内容
	 */
	public void addImageLine(byte pos, int page, byte[] content)
			throws Exception {
		MPosPrintLine l = new MPosPrintLine(MPosPrintLine.ELEC_SIGN_CACHE, pos,
				(byte) 0, (byte) page, content);
		lines.add(l);
	}
	/**
	 * @brief 导出打印数据
	 * @return 打印需要的数据
	 */
	public byte[] toData() {
		ByteArrayOutputStream printData = new ByteArrayOutputStream();
		// Header: byte 0 is the page count and byte 1 the line count. write(int) keeps only the
		// low 8 bits.
		printData.write(pageCount);
		printData.write(lines.size());

		for (MPosPrintLine line : lines) {
			try {
				printData.write(line.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return printData.toByteArray();
	}

	/**
	 * @brief 解析打印数据
	 * @param  data 打印数据
	 */
	public void resolveData(byte[] data) throws Exception {
		if (data == null || data.length < 2)
			throw new Exception("打印数据有误，长度错误");
		setPageCount(data[0]);
		lines.clear();
		// Lines start after the two-byte header. Each line's resolveData returns the bytes it
		// used, and index moves past them.
		int index = 2;
		for (int i = 0; i < (data[1] & 0xFF); i++) {
			if (index > data.length)
				throw new Exception("打印数据有误，数据长度错误");
			MPosPrintLine pl = new MPosPrintLine();
			// For example, a text line with 3 content bytes uses 8 + 3 = 11 bytes.
			index += pl.resolveData(Arrays.copyOfRange(data, index, data.length));
			lines.add(pl);
		}
	}
}
