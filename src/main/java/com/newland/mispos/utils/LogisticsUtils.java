/*
 * Serialises a list of logistics order objects into one byte message for the terminal. Each
 * order's public fields are read by reflection and looked up by exact field name. formatOrderNo
 * yields a padded order number followed by "^". formatOrder builds a full record of ASCII text,
 * packed-BCD amounts in hundredths, and a length-prefixed GBK reference. formatOrderDetail joins
 * the two kinds of section, each prefixed by a two-byte BCD length, with "|" between them.
 */
package com.newland.mispos.utils;

import com.newland.mtype.util.ISOUtils;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

public class LogisticsUtils
{
  /**
   * Builds one order record whose entries are numbered by idx. A field that is absent, or that
   * fails to read, silently keeps its default of "" or 0. A non-public field is never seen,
   * because getFields lists only public members.
   */
  public static byte[] formatOrder(int idx, Object value) {
    Field[] fields = value.getClass().getFields();
    String orderNo = "";
    double shoukuan = 0;
    double yunfei = 0;
    double huokuan = 0;
    double tuilanhuokuan = 0;
    int tuilankuanCount = 0;
    String ref = "";

    for (int i = 0; i < fields.length; i++) {
      try {
        if (fields[i].getName().equals("orderNo")) {
          orderNo = fields[i].get(value).toString();
        } else if (fields[i].getName().equals("huokuan")) {
          huokuan = fields[i].getDouble(value);
        } else if (fields[i].getName().equals("yunfei")) {
          yunfei = fields[i].getDouble(value);
        } else if (fields[i].getName().equals("refundCount")) {
          tuilankuanCount = fields[i].getInt(value);
        } else if (fields[i].getName().equals("refundAmount")) {
          tuilanhuokuan = fields[i].getDouble(value);
        } else if (fields[i].getName().equals("amount")) {
          shoukuan = fields[i].getDouble(value);
        } else if (fields[i].getName().equals("ref")) {
          ref = fields[i].get(value).toString();
        }
      } catch (Exception e) {
      }
    }
    ByteBuffer bf = ByteBuffer.allocate(200);
    // Writes the entry number as two ASCII digits, so idx 3 becomes "03".
    bf.put(String.format("%02d", new Object[] { Integer.valueOf(idx) }).getBytes());
    // %-25s right-pads the order number with spaces to 25 characters but does not shorten a longer
    // one.
    bf.put(String.format("%-25s", new Object[] { orderNo }).getBytes());
    // Amounts become hundredths in 16 digits, packed into 8 bytes. For example, 12.5 becomes 1250,
    // the string "0000000000001250", and then 8 BCD bytes.
    bf.put(ISOUtils.str2bcd(String.format("%016.0f", new Object[] { Double.valueOf(huokuan * 100) }), false));
    bf.put(ISOUtils.str2bcd(String.format("%016.0f", new Object[] { Double.valueOf(yunfei * 100) }), false));
    // The refund count uses 8 digits, so it occupies 4 BCD bytes.
    bf.put(ISOUtils.str2bcd(String.format("%08d", new Object[] { Integer.valueOf(tuilankuanCount) }), false));
    bf.put(ISOUtils.str2bcd(String.format("%016.0f", new Object[] { Double.valueOf(tuilanhuokuan * 100) }), false));
    bf.put(ISOUtils.str2bcd(String.format("%016.0f", new Object[] { Double.valueOf(shoukuan * 100) }), false));
    // An always-zero 16-digit amount field that keeps the record layout fixed.
    bf.put(ISOUtils.str2bcd(String.format("%016.0f", new Object[] { Float.valueOf(0.0F) }), false));
    try {
      byte[] refBuffer = ref.getBytes("GBK");
      // The two-digit length counts GBK bytes rather than characters, so a reference of 3 Chinese
      // characters is prefixed "06".
      bf.put(String.format("%02d", new Object[] { Integer.valueOf(refBuffer.length) }).getBytes());
      bf.put(refBuffer);
    } catch (Exception e) {
      // If GBK encoding fails, two zero bytes take the place of the length prefix and no reference
      // bytes are written.
      bf.put((byte)0);
      bf.put((byte)0);
    }
    bf.put("^".getBytes());

    // Copies only the bytes written, not the whole 200-byte buffer.
    byte[] _bf = new byte[bf.position()];
    System.arraycopy(bf.array(), 0, _bf, 0, _bf.length);
    return _bf;
  }

  /**
   * Output is the BCD length of the order-number list, then the list itself, then "|", then the
   * BCD length of the details, then the details. For example, two orders give 2 × 26 = 52 list
   * bytes, written as the length "0052", which packs to 0x00 0x52.
   */
  public static byte[] formatOrderDetail(List<?> orders) {
    ByteBuffer bf = ByteBuffer.allocate(7000);

    ByteBuffer strBf = ByteBuffer.allocate(7000);
    for (int i = 0; i < orders.size(); i++) {
      byte[] b = formatOrderNo(orders.get(i));
      strBf.put(b);
    }
    byte[] strBuffer = new byte[strBf.position()];
    System.arraycopy(strBf.array(), 0, strBuffer, 0, strBuffer.length);
    bf.put(ISOUtils.str2bcd(String.format("%04d", new Object[] { Integer.valueOf(strBuffer.length) }), false));

    bf.put(strBuffer);
    bf.put("|".getBytes());
    ByteBuffer detailBuffer = ByteBuffer.allocate(7000);
    // The detail section starts with the order count as two ASCII digits. The records that follow
    // are numbered from 1.
    detailBuffer.put(String.format("%02d", new Object[] { Integer.valueOf(orders.size()) }).getBytes());
    for (int i = 0; i < orders.size(); i++) {
      byte[] b = formatOrder(i + 1, orders.get(i));
      detailBuffer.put(b);
    }
    byte[] detailBytes = new byte[detailBuffer.position()];
    System.arraycopy(detailBuffer.array(), 0, detailBytes, 0, detailBytes.length);
    bf.put(ISOUtils.str2bcd(String.format("%04d", new Object[] { Integer.valueOf(detailBytes.length) }), false));

    bf.put(detailBytes);

    byte[] _bf = new byte[bf.position()];
    System.arraycopy(bf.array(), 0, _bf, 0, _bf.length);
    return _bf;
  }

  /**
   * Produces the 25-character padded order number followed by "^", 26 bytes in all. If there is no
   * public orderNo field, or it cannot be read, the result is an empty array.
   */
  public static byte[] formatOrderNo(Object value) {
    Class cls = value.getClass();
    ByteBuffer bf = ByteBuffer.allocate(200);
    String orderNo = "";
    try {
      orderNo = cls.getField("orderNo").get(value).toString();
      bf.put(String.format("%-25s", new Object[] { orderNo }).getBytes());
      bf.put("^".getBytes());
    } catch (Exception e) {
    }
    byte[] _bf = new byte[bf.position()];
    System.arraycopy(bf.array(), 0, _bf, 0, _bf.length);
    return _bf;
  }
}
