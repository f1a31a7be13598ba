/*
 * Builds and parses framed messages laid out as STX, a two-byte big-endian LEN, PATH, TYPE, a
 * six-byte SESSIONID, DOWNLOAD, a two-byte RSPCODE, the content CONT, ETX and a one-byte LRC. The
 * three field-based constructors fill the header, compute LEN and the LRC, and getEncoder then
 * writes the fields in that order. The byte[] constructor runs getDecoder to split a received
 * frame back into the same fields, which the getters expose. mSessionSeed is static, so every
 * frame built with a fresh session ID takes the next counter value.
 */
package com.pax.bertlv;

import com.pax.utilstools.ConvertTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MisInterface {
    private byte STX = (byte) 0xFF;
    private byte[] LEN = new byte[2];
    private byte PATH = (byte) 0xFF;
    private byte TYPE = (byte) 0xFF;
    private byte[] SESSIONID = new byte[6];
    private byte DOWNLOAD = (byte) 0xFF;
    private byte[] RSPCODE = new byte[2];
    private byte[] CONT = null;
    private byte ETX = (byte) 0xFF;
    private byte LRC = (byte) 0xFF;
    private static int mSessionSeed = 1;

    /**
     * Counts the bytes from PATH to RSPCODE: 1 PATH + 1 TYPE + 6 SESSIONID + 1 DOWNLOAD + 2
     * RSPCODE = 11. LEN is this plus the CONT length and excludes STX, LEN itself, ETX and LRC.
     */
    static private final short mStaticPackLen = 11;

    /**
     * Starts a frame with STX 0x02, TYPE 0x01, DOWNLOAD 0x00, RSPCODE the ASCII bytes "00" and a
     * new session ID.
     */
    public MisInterface(byte PATH, byte[] CONT) throws IOException {
        STX = 0x02;
        this.PATH = PATH;
        TYPE = 0x01;
        this.SESSIONID = getSessionID();
        DOWNLOAD = 0x00;
        RSPCODE = new byte[]{0x30, 0x30};
        this.CONT = CONT;
        short nLen;
        if (CONT != null) {
            // Example: 20 content bytes give LEN 31, encoded as 0x00 0x1F. The short cast wraps to
            // a negative value once CONT exceeds 32756 bytes.
            nLen = (short) (CONT.length + mStaticPackLen);
        } else {
            nLen = mStaticPackLen;
        }
        LEN = shortDecimalToBYTE(nLen);
        ETX = 0x03;

        // The LRC covers LEN through ETX, in the same order getEncoder writes them, but not STX;
        // reordering one without the other makes the LRC disagree with the encoded bytes.
        ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
        try {
            lrcStream.write(LEN);
            lrcStream.write(this.PATH);
            lrcStream.write(TYPE);
            lrcStream.write(SESSIONID);
            lrcStream.write(DOWNLOAD);
            lrcStream.write(RSPCODE);
            if (this.CONT != null) {
                lrcStream.write(this.CONT);
            }
            lrcStream.write(ETX);
            LRC = byteLRCVerify(lrcStream.toByteArray());
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            lrcStream.close();
        }

    }

    /**
     * Copies STX, TYPE, SESSIONID, DOWNLOAD and RSPCODE from misInterface, so the new frame keeps
     * that frame's session ID; only PATH and CONT are new, and LEN, ETX and the LRC are
     * recomputed.
     */
    public MisInterface(byte PATH, byte[] CONT, MisInterface misInterface)
            throws IOException {
        STX = misInterface.getSTX();
        this.PATH = PATH;
        TYPE = misInterface.getTYPE();
        this.SESSIONID = misInterface.getSESSIONID();
        DOWNLOAD = misInterface.getDOWNLOAD();
        RSPCODE = misInterface.getRSPCODE();
        this.CONT = CONT;
        short nLen;
        if (CONT != null) {
            nLen = (short) (CONT.length + mStaticPackLen);
        } else {
            nLen = mStaticPackLen;
        }
        LEN = shortDecimalToBYTE(nLen);
        ETX = 0x03;

        ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
        try {
            lrcStream.write(LEN);
            lrcStream.write(this.PATH);
            lrcStream.write(TYPE);
            lrcStream.write(SESSIONID);
            lrcStream.write(DOWNLOAD);
            lrcStream.write(RSPCODE);
            if (this.CONT != null) {
                lrcStream.write(this.CONT);
            }
            lrcStream.write(ETX);
            LRC = byteLRCVerify(lrcStream.toByteArray());
            lrcStream.close();
        } catch (IOException e) {
            LRC = 0;
            throw new IOException(e.getMessage());
        } finally {
            lrcStream.close();
        }

    }

    /**
     * Same as the first constructor except that RSPCODE comes from RespCode. It is written as
     * given, so it must be exactly two bytes, or the frame no longer lines up with LEN.
     */
    public MisInterface(byte PATH, byte[] RespCode, byte[] CONT)
            throws IOException {
        STX = 0x02;
        this.PATH = PATH;
        TYPE = 0x01;
        this.SESSIONID = getSessionID();
        DOWNLOAD = 0x00;
        RSPCODE = RespCode;
        this.CONT = CONT;
        short nLen;
        if (CONT != null) {
            nLen = (short) (CONT.length + mStaticPackLen);
        } else {
            nLen = mStaticPackLen;
        }
        LEN = shortDecimalToBYTE(nLen);
        ETX = 0x03;

        ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
        try {
            lrcStream.write(LEN);
            lrcStream.write(this.PATH);
            lrcStream.write(TYPE);
            lrcStream.write(SESSIONID);
            lrcStream.write(DOWNLOAD);
            lrcStream.write(RSPCODE);
            if (this.CONT != null) {
                lrcStream.write(this.CONT);
            }
            lrcStream.write(ETX);
            LRC = byteLRCVerify(lrcStream.toByteArray());
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            lrcStream.close();
        }

    }

    public MisInterface(byte[] byteBuff) throws IOException {
        this.getDecoder(byteBuff);
    }

    /**
     * Returns null if a write fails. ByteArrayOutputStream keeps its buffer after close(), so
     * toByteArray after closing still returns the frame.
     */
    public byte[] getEncoder() {
        byte[] bs = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(this.STX);
            outputStream.write(this.LEN);
            outputStream.write(this.PATH);
            outputStream.write(this.TYPE);
            outputStream.write(this.SESSIONID);
            outputStream.write(this.DOWNLOAD);
            outputStream.write(this.RSPCODE);
            if (this.CONT != null) {
                outputStream.write(this.CONT);
            }
            outputStream.write(this.ETX);
            outputStream.write(this.LRC);
            outputStream.close();
            bs = outputStream.toByteArray();
        } catch (IOException e1) {
        }
        return bs;
    }

    /**
     * Reads fields in frame order. Array reads do not throw on short input and leave unfilled
     * bytes zero, but the next single-byte read then hits end of input and throws IOException.
     */
    private void getDecoder(byte[] byteBuff) throws IOException {
        int nRet = 0;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteBuff);

        nRet = inputStream.read();
        if (nRet == -1) {
            throw new IOException("数据读取错误!");
        }
        this.STX = (byte) nRet;
        try {
            inputStream.read(this.LEN);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
        nRet = inputStream.read();
        if (nRet == -1) {
            throw new IOException("数据读取错误!");
        }
        this.PATH = (byte) nRet;
        nRet = inputStream.read();
        if (nRet == -1) {
            throw new IOException("数据读取错误!");
        }
        this.TYPE = (byte) nRet;
        try {
            inputStream.read(this.SESSIONID);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
        nRet = inputStream.read();
        if (nRet == -1) {
            throw new IOException("数据读取错误!");
        }
        this.DOWNLOAD = (byte) nRet;
        try {
            inputStream.read(this.RSPCODE);
            // Example: LEN bytes 0x00 0x1F give 31, so 20 content bytes follow RSPCODE. A LEN
            // below 11, or one claiming more bytes than remain, is rejected before CONT is
            // allocated.
            int nContLen = byteArrayToShort(this.LEN) - mStaticPackLen;
            if (nContLen < 0 || nContLen > inputStream.available()) {
                throw new IOException("数据读取错误!");
            }
            this.CONT = new byte[nContLen];
            inputStream.read(this.CONT);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

        // After CONT, two more bytes must remain for ETX and LRC; any bytes beyond them are left
        // unread.
        nRet = inputStream.read();
        if (nRet == -1) {
            throw new IOException("数据读取错误!");
        }
        this.ETX = (byte) nRet;
        nRet = inputStream.read();
        if (nRet == -1) {
            throw new IOException("数据读取错误!");
        }
        this.LRC = (byte) nRet;
    }

    /**
     * Joins the current time as HHmmss with the six-digit counter, e.g. 14:03:07 with counter 42
     * gives "140307000042", then passes the 12 digits to ConvertTools.decimalStringToBCD. The
     * counter runs from 1 to 999999 and then restarts at 1, so it always fits six digits.
     */
    private static byte[] getSessionID() {
        String session;
        int nRand = 0;
        nRand = mSessionSeed;
        mSessionSeed++;
        if (mSessionSeed > 999999)
            mSessionSeed = 1;

        SimpleDateFormat df = new SimpleDateFormat("HHmmss");
        session = df.format(new Date());
        session += String.format("%06d", nRand);

        return ConvertTools.decimalStringToBCD(session);
    }

    /**
     * Formats nValue as six zero-padded digits in the default charset, e.g. 42 becomes the bytes
     * of "000042". Values above 999999 give more than six bytes, and negatives carry a '-', as in
     * "-00042".
     */
    private static byte[] intToByteASC(int nValue) {
        String strValue = String.format("%06d", nValue);
        return strValue.getBytes();
    }

    /**
     * Big-endian: 31 gives {0x00, 0x1F} and 300 gives {0x01, 0x2C}.
     */
    private byte[] shortDecimalToBYTE(short len) {
        byte[] byteLen = new byte[2];

        byteLen[0] = (byte) ((len >> 8) & 0xFF);
        byteLen[1] = (byte) (len & 0xFF);

        return byteLen;
    }

    /**
     * Inverse of shortDecimalToBYTE, so {0x01, 0x2C} gives 256 + 44 = 300. Masking with 0xFF stops
     * a sign-extended low byte from subtracting. A high byte of 0x80 or more yields a negative
     * short, which the nContLen < 0 check in getDecoder rejects.
     */
    private short byteArrayToShort(byte[] byteArray) {
        short nLen = 0;

        nLen += (short) ((byteArray[0] << 8) & 0xFF00);
        nLen += (short) (byteArray[1] & 0xFF);
        return nLen;
    }

    /**
     * XOR of all bytes, e.g. {0x00, 0x1F, 0x03} gives 0x1C. An empty array would throw
     * ArrayIndexOutOfBoundsException, but the constructors always pass at least the two LEN bytes.
     */
    private byte byteLRCVerify(byte[] byteDataArray) {
        byte byteChk = byteDataArray[0];

        for (int n = 1; n < byteDataArray.length; n++)
            byteChk ^= byteDataArray[n];
        return byteChk;
    }

    public byte getSTX() {
        return STX;
    }

    public byte[] getLEN() {
        return LEN;
    }

    public byte getPATH() {
        return PATH;
    }

    public byte getTYPE() {
        return TYPE;
    }

    public byte[] getSESSIONID() {
        return SESSIONID;
    }

    public byte getDOWNLOAD() {
        return DOWNLOAD;
    }

    public byte[] getRSPCODE() {
        return RSPCODE;
    }

    public byte[] getCONT() {
        return CONT;
    }

    public byte getETX() {
        return ETX;
    }

    public byte getLRC() {
        return LRC;
    }

}
