/*
 * Keeps a local log of payment transactions in the water table and reads it back for lookup and
 * settlement. Incoming TLV messages become rows through addRecord, which first marks earlier type
 * "11" rows as cancelled or refunded when the new message is type "12" or "30". Every read and
 * write opens a fresh DatabaseHelper from the application context, assigns it and its database to
 * the shared static fields, and closes the database before returning, so calls do not depend on
 * one another being made first.
 */
package com.landicorp.android.misposdatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landicorp.android.baseActivity.MisposApplication;
import com.landicorp.android.m35class.PacketException;
import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Water {
	private static SQLiteDatabase db;
	private static DatabaseHelper dbhelper;
	
	/**
	 * Column order here must match the nine ? placeholders in addRecord(DatabaseStru), since that
	 * insert names no columns.
	 */
	public static String getCreateWaterSQL(){
		StringBuilder str = new StringBuilder();
		str.append("create table water (");
		str.append("transType text,");
		str.append("amount text,");
		str.append("batchNO text,");
		str.append("voucherNO text,");
		str.append("cardNo text,");
		str.append("refNo text,");
		str.append("date text,");
		str.append("flag text,");
		str.append("tlvField text)");
		
		DebugHelper.d("sql", str.toString());
		return str.toString();
	}
	
	/**
	 * @brief 在数据库中添加消费交易
	 * @return true表示成功,false表示失败
	 */
	public static boolean addRecord(TLVField tlv){
		String amount = MisposUtils.bytes2HexString(tlv.AMOUNT.getValue());
	
		//将金额精确到小数点后两位
		if(amount != null && amount.length() > 0){
			// The amount is read as the hex text of the TLV bytes and parsed as a decimal count of
			// cents, e.g. text 000000001234 parses to 1234 and formats as 12.34.
			double d = Double.parseDouble(amount);
			DecimalFormat df = new DecimalFormat("#0.00");
			amount = String.valueOf((df.format(d/100.0)));
		}
		DatabaseStru data = new DatabaseStru();
		data.transType = tlv.TRANS_TYPE.getHexString();
		data.amount = amount;
		data.batchNO = new String(tlv.BATCH_NO.getValue());
		data.voucherNO = new String(tlv.VOUCHER_NO.getValue());
		data.cardNo = new String(tlv.CARD1_NO.getValue());
		data.refNo = new String(tlv.REF_NO.getValue());
		data.date = getDate();
		data.flag = "0";
		data.tlvField = tlv;
		
		//判断消费撤销
		if(data.transType.equalsIgnoreCase("12")){
			modifyCancel(tlv);
		}
		//判断退货
		else if(data.transType.equalsIgnoreCase("30")){
			modifyRefund(tlv);	
		}	
		
		return addRecord(data);
	}
	
	/**
	 * @brief 获得所有记录
	 */
	public static ArrayList<DatabaseStru> getAllRecord(){
		return getFilterRecord(new DatabaseStru());
	}
	
	/**
	 * @brief 获得符合条件的流水记录
	 */
	public static ArrayList<DatabaseStru> getFilterRecord(DatabaseStru conditon){
		// A blank DatabaseStru yields no conditions, which is how getAllRecord returns every row.
		dbhelper = new DatabaseHelper(MisposApplication.getInstance().appContext);
		db = dbhelper.getReadableDatabase();
				
		//SQL语句
		ArrayList<DatabaseStru> list = new ArrayList<DatabaseStru>();
		
		String sql = "select * from water " + conditon.getSql();
		DebugHelper.fwh(sql);
		Cursor cursor =  db.rawQuery(sql, null);
		
		//将查询结果全部保存到系统中
		while(cursor.moveToNext()){
			//实例化一个存放数据的对象
			DatabaseStru databaseStru = new DatabaseStru();
			//将数据库中的数据全部取出
			databaseStru.transType = cursor.getString(cursor.getColumnIndex("transType"));
			databaseStru.amount = cursor.getString(cursor.getColumnIndex("amount"));
			databaseStru.batchNO =  cursor.getString(cursor.getColumnIndex("batchNO"));
			databaseStru.voucherNO = cursor.getString(cursor.getColumnIndex("voucherNO"));
			databaseStru.cardNo = cursor.getString(cursor.getColumnIndex("cardNo"));
			databaseStru.refNo = cursor.getString(cursor.getColumnIndex("refNo"));
			try {
				// The stored hex is turned back into bytes and parsed; if parsing throws
				// PacketException the record keeps its empty default TLVField and is still
				// returned.
				databaseStru.tlvField.resolveData(MisposUtils.hexString2Bytes(cursor.getString(cursor.getColumnIndex("tlvField"))));
			} catch (PacketException e) {				
				e.printStackTrace();
			}
			databaseStru.date = cursor.getString(cursor.getColumnIndex("date"));
			databaseStru.flag = cursor.getString(cursor.getColumnIndex("flag"));

			list.add(databaseStru);
		}			
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * @brief 得到结算需要的信息
	 * @return 结算需要的信息
	 */
	public static ArrayList<SettleStru> getSettleRecord(){
		dbhelper = new DatabaseHelper(MisposApplication.getInstance().appContext);
		db = dbhelper.getReadableDatabase();
		
		//SQL语句
		ArrayList<SettleStru> list = new ArrayList<SettleStru>();
		// Rows are grouped by type, giving the count and the SQLite sum of the amount text per
		// type; SQLite converts numeric-looking text like 12.34 when summing.
		String sql = "select transtype,count(transtype) count,sum(amount) totalamount from water group by transtype";
		Cursor cursor =  db.rawQuery(sql, null);
		
		//将查询结果全部保存到系统中
		while(cursor.moveToNext()){
			//实例化一个存放数据的对象
			SettleStru ss = new SettleStru();
			//将数据库中的数据全部取出
			ss.transType = cursor.getString(cursor.getColumnIndex("transType"));
			ss.totalCount =  cursor.getString(cursor.getColumnIndex("count"));
			ss.totalAmount = cursor.getString(cursor.getColumnIndex("totalamount"));
			list.add(ss);
		}
					
		cursor.close();
		db.close();
		
			return list;
		}
	/**
	 * @brief 清空流水记录
	 */
	public static boolean clearRecords(){
		return execSql("delete from water ");
	}
	
	/**
	 * @brief 添加交易记录
	 * @param data 存放的数据记录
	 */
	static boolean addRecord(DatabaseStru data){
		String sql = "insert into water values (?,?,?,?,?,?,?,?,?)";
		String[] bindArgs = {data.transType, data.amount, data.batchNO, data.voucherNO, 
				data.cardNo, data.refNo, data.date,  data.flag,
				MisposUtils.bytes2HexString(data.tlvField.toTLVByte()) };
		//检查是否已经存在交易
		execSql("delete from water where tlvField = '" + MisposUtils.bytes2HexString(data.tlvField.toTLVByte()) + "'");
		
		return execSql(sql, bindArgs);
	}
	
	/**
	 * @brief 处理撤销冲正,将撤销的批次号和凭证号的交易作为消费撤销
	 * @param tlv   撤销冲正报文
	 */
	
	static boolean modifyCancel(TLVField tlv){
		StringBuilder sb = new StringBuilder();
		sb.append("update water set flag = '1'");
		// Only today's uncancelled type 11 row with the original voucher and batch numbers is
		// matched, so a cancel on a later day changes nothing.
		sb.append(" where VoucherNO = '");
		sb.append(String.valueOf(tlv.OLD_VOUCHER_NO.getStringValue()).replace("'", "''"));
		sb.append("' and batchNO = '");	
		sb.append(String.valueOf(tlv.OLD_BATCH_NO.getStringValue()).replace("'", "''"));
		sb.append("' and date = '");
		sb.append(getDate());
		sb.append("' and flag = '0'");
		sb.append(" and transType = '");
		sb.append("11");
		sb.append("'");
		
		DebugHelper.d("sql = ", sb.toString());
		return execSql(sb.toString());
	}
	
	/**
	 * @brief 处理退货冲正,将对应参考号的消费记录改为已退货
	 * @param tlv   退货冲正报文
	 */
	
	static boolean modifyRefund(TLVField tlv){
		StringBuilder sb = new StringBuilder();
		sb.append("update water set FLAG = '2'");
		sb.append(" where REFNO = '");
		sb.append(String.valueOf(tlv.OLD_REF_NO.getStringValue()).replace("'", "''"));
		// Unlike cancel, refunds match any earlier day; yyyyMMdd text compares in the same order
		// as the dates it encodes, so <= today works as a string test.
		sb.append("' and DATE <= '");
		sb.append(getDate());
		sb.append("' and flag = '0'");
		sb.append(" and transType = '");
		sb.append("11");
		sb.append("'");
		
		DebugHelper.d("sql = ", sb.toString());
		return execSql(sb.toString());
	}
	
	/**
	 * True only when a response code is present and equals 00, ignoring case.
	 */
	public static boolean getResult(TLVField tlv){
		return (tlv.RESP_CODE != null && tlv.RESP_CODE.getStringValue()!= null) &&
				tlv.RESP_CODE.getStringValue().equalsIgnoreCase("00");
	}
	
	static String getDate(){
		  //取得系统当前时间
		  Date currentTime = new Date();
		  //设置时间格式
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		  String dateStr= formatter.format(currentTime);
		  return dateStr;
	}
	
	static String getLastMonthDate(){
		Date d = new Date();    	//取得当前系统时间  
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    	// 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the 24L literal
    	// keeps the product in long arithmetic.
    	long time = d.getTime() - (24L * 3600 * 1000) * 30;		//取得30天前的时间
    	d = new Date(time);
    	return df.format(d);
	}
	
	static boolean execSql(String sql){
		//执行sql语句
		DebugHelper.d("fwh", sql);
		Context context = MisposApplication.getInstance().appContext;
		dbhelper = new DatabaseHelper(context);
		db = dbhelper.getWritableDatabase();
		try {
			// On failure the exception is printed, the database closed and false returned; callers
			// get no detail of the error.
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			return false;
		}

		db.close();
		return true;
	}
	
	static boolean execSql(String sql, String[] bindArgs){
		//执行带绑定参数的sql语句
		DebugHelper.d("fwh", sql + "  " + bindArgs.toString());
		Context context = MisposApplication.getInstance().appContext;
		dbhelper = new DatabaseHelper(context);
		db = dbhelper.getWritableDatabase();
		try {
			// Bound values are passed separately from the statement text, so quotes in them need
			// no escaping.
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			return false;
		}
		db.close();
		return true;
	}
}
