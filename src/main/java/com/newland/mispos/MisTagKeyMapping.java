/*
 * Translates between readable field names and the three-digit tags used in messages, using one
 * static table filled when the class loads. responseParse turns a reply keyed by tags into one
 * keyed by names, and sendParse does the reverse for outgoing requests. The amount tags 004, 964
 * and 966 are handled as cent counts: they become decimal strings in replies, and requests convert
 * tag 004 through MisposUtils.
 */
package com.newland.mispos;

import com.newland.mispos.utils.MisposUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class MisTagKeyMapping {
    static HashMap<String, String> hash = new HashMap<String,String>();

    static {
        // Each name maps to one tag. A repeated name would overwrite the earlier entry through
        // HashMap.put.
        mapping("amount",              "004");//金额(12) 2 2*
        mapping("voucherNo",           "011");//传票流水(6) 2 2*
        mapping("transTime",           "012");//交易时间(6) 1 4*
        mapping("transDate",           "013");//交易日期(4) 1 3*
        mapping("refNo",               "037");//参考号(12) 2 8*
        mapping("clearDate",           "807");//清算日期(6) 2 3*
        mapping("cardNo", 		       "911");//IC卡全卡号(N..36)
        mapping("batchNo", 		       "903");//交易批次号(12)
        mapping("issBankNo",           "905");//发卡行号(用作交易明细查询)
        mapping("signElement", 	       "961");//电子签名图像特征域
        mapping("specialCode", 	       "962");//场地特征(通讯签名字符串)
        mapping("settleCount", 	       "963");//清算总次数
        mapping("settleMoney", 	       "964");//清算总金额(ISOUtils.hexString(12))
        mapping("remainCount", 	       "965");//余额查询次数
        mapping("remainMoney", 	  	   "966");//余额查询金额(ISOUtils.hexString(12))
        mapping("pinpadSerial",        "967");//密码键盘序列号
        mapping("merchantNo", 	       "042");//商户号(15) 1 2 *
        mapping("termNo", 	     	   "041");//终端号(8)  1 2*

        mapping("logisticsNetworkNo",  "300");//网络编号
        mapping("logisticsNetworkName","301");//网点名称(LLVAR)
        mapping("logisticsEmployeeNo", "302");//员工号(6)
        mapping("logisticsEmployeeName","303");//员工姓名(LLVAR)
        mapping("logisticsAddr",       "307");//网点地址(LLVAR)
        mapping("logisticsNetwork",    "308");//快递网点名称(LLVAR)
        mapping("batchOrderNo",        "312");//单证号
    }

    static void mapping(String key, String tag) {
        hash.put(key, tag);
    }

    /**
     * 返回报文解析
     * @param map
     * @return
     */
    public static HashMap<String,String> responseParse(HashMap<String,String> map) {
        // The list holds all 25 mapped names, so the result always has 25 keys, with "" for each
        // tag absent from the reply.
        String[] params = {"amount", "transDate", "transTime", "cardNo", "batchNo", "refNo", "voucherNo", "issBankNo",
                "clearDate", "signElement", "specialCode", "settleCount", "settleMoney", "remainCount", "remainMoney",
                "pinpadSerial", "merchantNo", "termNo", "logisticsNetworkNo", "logisticsNetworkName", "logisticsEmployeeNo",
                "logisticsEmployeeName", "logisticsAddr", "logisticsNetwork", "batchOrderNo"};
        return resultParse(map, params);
    }

    public static HashMap<String,String> resultParse(HashMap<String,String> map, String[] params) {
        HashMap<String,String> result=new HashMap<String, String>();
        try {
            for (String key : params) {
                String value = hash.get(key);
                String amount = map.get(value);
                if (amount != null) {
                    if (value.equals("004") || value.equals("964") || value.equals("966")) {
                        try {
                            // The digits are read as cents and trailing zeros are dropped, but at
                            // least one decimal place is kept. "000000012345" gives "123.45",
                            // "000000000050" gives "0.5", and "000000010000" becomes 1E+2 and is
                            // rescaled to "100.0". Text that is not a number gives "0".
                            BigDecimal cents = BigDecimal.valueOf(Long.parseLong(amount), 2).stripTrailingZeros();
                            amount = (cents.scale() < 1 ? cents.setScale(1) : cents).toPlainString();
                        } catch (Exception e) {
                            amount = "0";
                        }
                    }
                    // A single trailing NUL character is removed. Only one is stripped, even if
                    // there are more.
                    if (amount.endsWith("\0")) {
                        amount = amount.substring(0, amount.length() - 1);
                    }
                    result.put(key, amount);
                }else {
                    result.put(key, "");
                }
            }
        }catch(Exception e){
            // If an error occurs, the keys filled so far are returned instead of throwing.
            return result;
        }
        return result;
    }

    public static HashMap<String,Object> sendParse(HashMap<String,String> input,String[] params) {
        HashMap<String,Object> result=new HashMap<String,Object>();

        for (String key : params) {
            String value = hash.get(key);
            String amount = input.get(key);
            // Only the 004 amount is converted to message form. Other values are copied unchanged,
            // and a name missing from input is stored as null under its tag.
            if ((amount != null) && (input.get(key) != null) && value.equals("004")) {
                amount = MisposUtils.doubleStringToString(amount);
            }
            result.put(value, amount);
        }

        return result;
    }
}
