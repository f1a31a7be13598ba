/*
 * Integer result codes, 1 through 7, for device connection, transaction start and run, download,
 * and acquiring-result query outcomes.
 */
package com.landicorp.newminsheng;

public class ErrorCode {
	public static int NOTCONNECTDEVICE = 1;
	public static int STARTTRANSFAIL=2;
	public static int TRANSFAIL = 3;
	// internet下载过程失败
	public static int INTERNETFIAL = 4;
	// 查询收单结果成功
	public static int QUERYRESULTSUCC = 5;
	// 查询收单结果失败
	public static int QUERYRESULTFAIL = 6;
	// 收单已提交，请终端调用查询接口对最终结果进行查询
	public static int PURCHASERESULTW3 = 7;
}
