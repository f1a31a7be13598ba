/*
 * Carries the success flag and message of an operation together with its decoded TLV list, plus a
 * static lookup that turns one tag's data into text.
 */
package com.pax.bertlv;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class MisDataResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean isSuccess = false;
    private String message = "";
    public ArrayList<MisTLV> tlvList = null;

    public MisDataResult() {
    }

    public MisDataResult(boolean bSuccess, String strMsg) {
        this.isSuccess = bSuccess;
        this.message = strMsg;
    }

    /**
     * Walks tlvList in order and decodes the data of the first entry whose tag equals byteTagArray
     * as GBK text, so later entries with the same tag are never seen. It returns null when no tag
     * matches, and a null list throws NullPointerException.
     */
    public static String getTLVValue(ArrayList<MisTLV> tlvList, byte[] byteTagArray) {
        String strInfo = null;
        for (int i = 0; i < tlvList.size(); i++) {
            if (Arrays.equals(tlvList.get(i).getTag(), byteTagArray)) {
                byte[] data = tlvList.get(i).getData();
                try {
                    strInfo = new String(data, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return strInfo;
    }

    public boolean isbSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean bSuccess) {
        this.isSuccess = bSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String strMsg) {
        this.message = strMsg;
    }
}
