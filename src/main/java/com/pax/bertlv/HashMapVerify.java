/*
 * Maps a seven-byte transaction code from MisConstants.TransactionCode to an enum constant. Each
 * constant carries the field names expected for that transaction and its own verify check over a
 * String map; both constants shown return false from verify for any map.
 */
package com.pax.bertlv;

import java.util.Arrays;
import java.util.HashMap;

public enum HashMapVerify {
    Consume(MisConstants.TransactionCode.CONSUME, new String[]{"amount", "transDate", "transTime",
            "cardNo", "batchNo", "refNo", "voucherNo", "issBankNo", "clearDate", "signElement", "specialCode"})
    {
        @Override
        public boolean verify(HashMap<String, String> hash){
            return false;
        }
    },
    ConsumeCancel(MisConstants.TransactionCode.CONSUME_CANCLE, new String[]{"amount", "transDate", "transTime",
            "cardNo", "batchNo", "refNo", "voucherNo", "issBankNo", "clearDate", "signElement", "specialCode"})
    {
        @Override
        public boolean verify(HashMap<String, String> hash)
        {
            return false;
        }
    };
    private byte[] trans;
    private String[] keys;

    private HashMapVerify(byte[] trans , String[] keys)
    {
        this.trans = trans;
        this.keys = keys;
    }

    public byte[] getTrans()
    {
        return this.trans;
    }

    public String[] getKeys()
    {
        return this.keys;
    }

    /**
     * Instance method that scans every constant and returns the first whose code equals trans by
     * Arrays.equals, which compares length and content; it returns null when none matches,
     * including when trans is null.
     */
    public HashMapVerify getEnum(byte[] trans)
    {
        for(HashMapVerify e : HashMapVerify.values())
        {
            if (Arrays.equals(e.trans, trans))
                return e;
        }
        return null;
    }

    public abstract boolean verify(HashMap<String , String> hash);
}
