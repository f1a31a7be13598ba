/*
 * Maps integer result codes to Chinese descriptions for display. Codes 0 to 20 come from the app
 * side: the network, the device connection, the server socket and the link between the app and the
 * MPOS. Codes 30 to 43 and 115 describe failures reported by the MPOS. The descriptions are put
 * into a static map once, when the class loads. getErrorDesc reads that map and falls back to the
 * text for code 30 when a code has no entry.
 */
package com.landicorp.android.m35class;

import java.util.HashMap;

public class ErrorResult {
	
	public static final String DEBUG_TAG = "CommonVariable";

	/**
	 * Zero is the only code whose description reports a successful transaction.
	 */
	public static final int TRANS_SUCCESS = 0;
	public static final int TRANS_ERROR_NETWORK = 1;
	public static final int TRANS_ERROR_DEVICE_OUT = 2;
	public static final int TRANS_ERROR_TRANSING = 3;
	public static final int TRANS_ERROR_DEVICE_OPEN = 4;
	public static final int TRANS_ERROR_CANCEL = 5;
	public static final int TRANS_ERROR_SOCKET_SEND = 6;
	/**
	 * Codes 7 and 9 map to success texts: data sent to the server and data received from the
	 * server. Their descriptions do not report a failure, despite ERROR in their names.
	 */
	public static final int TRANS_ERROR_SOCKET_SEND_NORMAL = 7;
	public static final int TRANS_ERROR_SOCKET_RECEIVE = 8;
	public static final int TRANS_ERROR_SOCKET_RECEIVE_NORMAL = 9;
	public static final int TRANS_ERROR_SOCKET_TIMEOUT = 10;
	public static final int TRANS_ERROR_SOCKET_UNKNOW = 11;
	public static final int TRANS_ERROR_AUDIO_SEND = 12;
	public static final int TRANS_ERROR_AUDIO_TIMEOUT = 13;
	public static final int TRANS_ERROR_M35_DATA_FORM = 14;
	public static final int TRANS_ERROR_M35_DATA_LEN = 15;
	public static final int TRANS_ERROR_RETURNCODE = 16;
	public static final int TRANS_ERROR_INIT = 17;
	public static final int TRANS_ERROR_SOCKET_CONNECT = 18;
	public static final int TRANS_ERROR_NOT_SAME_TRANSACTION = 19;
	public static final int TRANS_ERROR_M35_DATA_PATH = 20;
	/**
	 * Nothing is defined for 21 to 29 or for 44 to 114, so those values fall back to this code's
	 * text in getErrorDesc.
	 */
	public static final int M35_RESP_UNKNOWN_ERROR                      = 30;/*未定义错误*/
	public static final int M35_RESP_GENERIC_FAILED                     = 31;/*通用错误*/
	public static final int M35_RESP_TRANS_FAILED						= 32;/*交易失败*/
	public static final int M35_RESP_RECV_POSP_TIMEOUT                  = 33;/*MPOS从接收POSP报文过程中超时*/
	public static final int M35_RESP_CLIENT_PACKET_FORMAT_ERROR         = 34;/*客户端报文格式错误*/
	public static final int M35_RESP_CLIENT_PACKET_CONTENT_ERROR        = 35;/*客户端报文内容错误*/
	public static final int M35_RESP_POSP_PACKET_FORMAT_ERROR           = 36;/*POSP报文格式错误*/
	public static final int M35_RESP_8583_CONTENT_ERROR                 = 37;/*POSP-8583 报文格式错误或者缺少必输域*/
	public static final int M35_RESP_USER_TIMEOUT                       = 38;/*用户交互或等待过程中客户端超时*/
	public static final int M35_RESP_USER_CANCEL                        = 39;/*用户交互或等待过程中取消*/
	public static final int M35_RESP_CLIENT_SEND_POSP_TIMEOUT           = 40;/*客户端向POSP发送交易的过程中超时*/
	public static final int M35_RESP_CALC_MAC_ERROR                     = 41;/*交易过程中需要MISPOS计算MAC过程中发生错误*/
	public static final int M35_RESP_CHECK_MAC_ERROR                    = 42;/*交易过程中需要MISPOS校验MAC过程中发生错误*/
	public static final int M35_RESP_RECV_POSP_IN_EXCEPTION_STATE       = 43;/*在客户端发起了冲正或者查询状态的过程中，收到了交易报文*/
	/**
	 * Unlike its neighbours, 115 has no inline note; its description means wrong password.
	 */
	public static final int M35_RESP_PASSWORD_ERROR 					= 115;

	/**
	 * Only the static block writes to this map, and only getErrorDesc reads it; the map is never
	 * returned to callers.
	 */
	private static HashMap<Integer, String> errorDesc;

	static {
		// Every constant above gets exactly one entry: 21 codes from 0 to 20, 14 codes from 30 to
		// 43, and 115.
		errorDesc = new HashMap<Integer, String>();
		errorDesc.put(TRANS_SUCCESS, "交易成功");
		errorDesc.put(TRANS_ERROR_NETWORK, "网络不可用");
		errorDesc.put(TRANS_ERROR_DEVICE_OUT, "设备未接入");
		errorDesc.put(TRANS_ERROR_TRANSING, "正在交易，不允许新的交易");
		errorDesc.put(TRANS_ERROR_DEVICE_OPEN, "设备打开失败");
		errorDesc.put(TRANS_ERROR_CANCEL, "交易取消");
		errorDesc.put(TRANS_ERROR_SOCKET_SEND, "向服务器发送数据异常");
		errorDesc.put(TRANS_ERROR_SOCKET_SEND_NORMAL, "向服务器发送数据成功");
		errorDesc.put(TRANS_ERROR_SOCKET_RECEIVE, "接收服务器数据异常");
		errorDesc.put(TRANS_ERROR_SOCKET_RECEIVE_NORMAL, "接收服务器数据成功");
		errorDesc.put(TRANS_ERROR_SOCKET_TIMEOUT, "服务器超时");
		errorDesc.put(TRANS_ERROR_SOCKET_UNKNOW, "服务器未知错误");
		errorDesc.put(TRANS_ERROR_AUDIO_SEND, "APP与MPOS通讯出错");
		errorDesc.put(TRANS_ERROR_AUDIO_TIMEOUT, "APP与MPOS通讯超时");
		errorDesc.put(TRANS_ERROR_M35_DATA_FORM, "MPOS应答数据格式错");
		errorDesc.put(TRANS_ERROR_M35_DATA_LEN, "MPOS应答数据长度错");
		errorDesc.put(TRANS_ERROR_RETURNCODE, "MPOS响应码不为00");
		errorDesc.put(TRANS_ERROR_INIT, "初始化通讯失败");
		errorDesc.put(TRANS_ERROR_SOCKET_CONNECT, "服务器连接失败");
		errorDesc.put(TRANS_ERROR_NOT_SAME_TRANSACTION, "不是同一笔交易");
		errorDesc.put(TRANS_ERROR_M35_DATA_PATH, "MPOS应答数据path错");
		errorDesc.put(M35_RESP_UNKNOWN_ERROR,             "未定义错误");
		errorDesc.put(M35_RESP_GENERIC_FAILED,            "通用错误");
		errorDesc.put(M35_RESP_TRANS_FAILED,              "交易失败");
		errorDesc.put(M35_RESP_RECV_POSP_TIMEOUT,         "MPOS接收POSP超时");
		errorDesc.put(M35_RESP_CLIENT_PACKET_FORMAT_ERROR,"客户端报文格式错误");
		errorDesc.put(M35_RESP_CLIENT_PACKET_CONTENT_ERROR,"客户端报文内容错误");
		errorDesc.put(M35_RESP_POSP_PACKET_FORMAT_ERROR,   "POSP报文格式错误");
		// The stored text for 37 mentions only the format error, not the missing mandatory field
		// named in its inline note.
		errorDesc.put(M35_RESP_8583_CONTENT_ERROR,         "POSP8583报文格式错误");
		errorDesc.put(M35_RESP_USER_TIMEOUT,               "用户操作超时");
		errorDesc.put(M35_RESP_USER_CANCEL,                "用户取消");
		errorDesc.put(M35_RESP_CLIENT_SEND_POSP_TIMEOUT,   "APP发送POSP超时");
		errorDesc.put(M35_RESP_CALC_MAC_ERROR,             "MAC计算出错");
		errorDesc.put(M35_RESP_CHECK_MAC_ERROR,            "MAC校验出错");
		errorDesc.put(M35_RESP_RECV_POSP_IN_EXCEPTION_STATE, "非正常状态下收到POSP应答");
		errorDesc.put(M35_RESP_PASSWORD_ERROR, "密码错误");
	}

	/**
	 * Returns the description for errCode, or the undefined-error text for any code without an
	 * entry, so the result is never null. For example, 16 gives the text saying the MPOS response
	 * code is not 00, while 25 or -1 give the text for 30.
	 */
	public static String getErrorDesc(int errCode) {
		// The explicit Integer and the autoboxed key in get compare equal, so both calls find the
		// same entry.
		if (errorDesc.containsKey(new Integer(errCode))) {
			return errorDesc.get(errCode);
		} else {
			return errorDesc.get(M35_RESP_UNKNOWN_ERROR);
		}
	}

}
