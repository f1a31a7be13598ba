/*
 * Builds the request frames sent over this link. Each static builder encodes a transaction-code
 * TLV, appends that transaction's own TLV fields, and wraps the joined bytes in a MisInterface
 * with a command byte. Every builder passes its encoded fields through writeTLV into one shared
 * static buffer. It then calls getTLV, which returns the accumulated bytes and empties the buffer
 * for the next request. Because the buffer is shared, one build must finish before the next
 * starts; interleaved or concurrent builds would mix their fields. When an encoding step or the
 * MisInterface constructor throws, the builder prints the stack trace and returns null.
 */
package com.pax.bertlv;

import android.util.Log;

import com.pax.utilstools.ConvertTools;
import com.pax.utilstools.ReflectTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MisComm {

	/**
	 * Shared accumulator for the TLV bytes of the request being built. writeTLV creates it on
	 * first use, and getTLV resets it after each request instead of replacing it.
	 */
	private static ByteArrayOutputStream mByteOutputStream = null; 

	/**
	 * Wraps an existing MisInterface under command byte -125, passing Count through unchanged.
	 * Returns null if the constructor throws an IOException.
	 */
	public static MisInterface getOnLineResponseArray(MisInterface originalInterface, byte[] Count) { 
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) -125, Count,originalInterface);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}      
		return misinterface;
	}

	/**
	 * Builds a frame with command byte 1 and a null payload. It never touches the shared TLV
	 * buffer, so it cannot disturb a build in progress.
	 */
	public static MisInterface getConnectArray() {
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 1,null);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}      
		return misinterface;
	}

	/**
	 * Encodes msg as GBK so non-ASCII text reaches the peer as GBK bytes. An unsupported charset
	 * returns null before anything is written to the shared buffer, so no partial fields are left
	 * behind.
	 */
	public static MisInterface getFailureNotifyArray(String msg) {
		byte[] byteMsg ;
		try {
			byteMsg = msg.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		MisTLV misTLV = new MisTLV(MisConstants.TAG.MSG_TAG,byteMsg); 
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			// This is the only builder here that uses the three-argument constructor. It passes
			// the bytes of "XX" ahead of the TLV payload, under command byte 2.
			misinterface = new MisInterface((byte) 2,"XX".getBytes(),byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * The payload is a single TLV holding only the transaction code, under command byte 2. The
	 * parameter download, sign-in and the other argument-less builders below share this shape and
	 * differ only in the code.
	 */
	public static MisInterface getDownLoadMainKeyArray() {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.DOWNLOAD_MAINKEY); 
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Same single-TLV shape as the main-key download, carrying the parameter-download transaction
	 * code.
	 */
	public static MisInterface getDownLoadParaArray() {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.DOWNLOAD_PARA); 
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Single-TLV payload carrying the sign-in transaction code under command byte 2.
	 */
	public static MisInterface getLoginArray() {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.SIGN_IN); 
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Payload order is transaction code, then amount, then field57. strMoney must be a digit
	 * string whose BCD form fits in six bytes. A longer value gives arraycopy a negative
	 * destination offset, and it throws IndexOutOfBoundsException.
	 */
	public static MisInterface getConsumeArray(String strMoney,byte[] field57) {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.CONSUME); 
		writeTLV(misTLV.getEncoder());

		// Right-aligns the BCD amount in a fixed six-byte field. For example, if the conversion
		// yields two bytes, they land at offsets 4 and 5 and bytes 0 to 3 stay zero.
		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		MisTLV misTLV57 = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(misTLV57.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Payload is the balance transaction code followed by field57, with no amount.
	 */
	public static MisInterface getLeftMoneyArray(byte[] field57) {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.BALANCE); 
		writeTLV(misTLV.getEncoder());

		MisTLV misTLV57 = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(misTLV57.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Uses the same six-byte amount rule as the consume builder. It adds the card number, as
	 * strCardNo's bytes in the platform default charset, between the amount and field57.
	 */
	public static MisInterface getFuKuanArray(String strMoney, String strCardNo,byte[] field57) {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.FUKUAN); 
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		MisTLV cardnoTLV = new MisTLV(MisConstants.TAG.CardNo,strCardNo.getBytes()); 
		writeTLV(cardnoTLV.getEncoder());

		MisTLV misTLV57 = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(misTLV57.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Single-TLV payload; unlike the plain balance query, no field57 is sent.
	 */
	public static MisInterface getECardLeftMoneyArray() {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.ECASH_BALANCE); 
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();
		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Sends the original reference number, amount, voucher and batch, in that order, after the
	 * transaction code, then field57.
	 */
	public static MisInterface getConsumeRedoArray(String oldRefNo, String oldAmount, String oldVoucher,String oldBatchNo,byte[] field57) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.CONSUME_CANCLE);
		writeTLV(misTLV.getEncoder());

		MisTLV refnoTLV = new MisTLV(MisConstants.TAG.ORIGINAL_REF_NUMBER,oldRefNo.getBytes()); 
		writeTLV(refnoTLV.getEncoder());


		// Turns a decimal amount string into twelve digits. With width 13 and two decimals, "12.5"
		// formats as 0000000012.50, and dropping the dot gives 000000001250. A non-numeric
		// oldAmount makes Double.valueOf throw NumberFormatException, which is not caught here.
		String strMoney = String.format(Locale.US, "%013.2f", Double.valueOf(oldAmount)).replace(".", "");

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		// The original-amount value is the BCD conversion of the twelve-digit string produced
		// above.
		MisTLV amountTLV = new MisTLV(MisConstants.TAG.ORIGINAL_AMOUNT,byteBCDMoney); 
		writeTLV(amountTLV.getEncoder());

		MisTLV voucherTLV = new MisTLV(MisConstants.TAG.ORIGINAL_VOUCHER_NUMBER,oldVoucher.getBytes()); 
		writeTLV(voucherTLV.getEncoder());

		MisTLV batchTLV = new MisTLV(MisConstants.TAG.ORIGINAL_BATCH_NUMBER,oldBatchNo.getBytes()); 
		writeTLV(batchTLV.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Carries the same original-transaction fields, in the same order, as the reversal builder.
	 * Here the amount is sent as the raw bytes of oldAmount, with no formatting, BCD conversion or
	 * padding.
	 */
	public static MisInterface getruzhangArray(String oldRefNo, String oldAmount, String oldVoucher,String oldBatchNo,byte[] field57) {

		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.RUZHANG); 
		writeTLV(misTLV.getEncoder());

		MisTLV refnoTLV = new MisTLV(MisConstants.TAG.ORIGINAL_REF_NUMBER,oldRefNo.getBytes()); 
		writeTLV(refnoTLV.getEncoder());

		MisTLV amountTLV = new MisTLV(MisConstants.TAG.ORIGINAL_AMOUNT,oldAmount.getBytes()); 
		writeTLV(amountTLV.getEncoder());

		MisTLV voucherTLV = new MisTLV(MisConstants.TAG.ORIGINAL_VOUCHER_NUMBER,oldVoucher.getBytes()); 
		writeTLV(voucherTLV.getEncoder());

		MisTLV batchTLV = new MisTLV(MisConstants.TAG.ORIGINAL_BATCH_NUMBER,oldBatchNo.getBytes()); 
		writeTLV(batchTLV.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}


	/**
	 * Only one value is taken from termData: the merchant ID stored under key "900". Other map
	 * entries are not sent. Field57 goes before the merchant ID.
	 */
	public static MisInterface getSetTermParaArray(HashMap<String, byte[]> termData,byte[] field57) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.SET_TERM_PARA);
		writeTLV(misTLV.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		byte[] MerId = termData.get("900");
		MisTLV merIdTLV = new MisTLV(MisConstants.TAG.MERCHANTS_ID,MerId); 
		writeTLV(merIdTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Payload is the get-parameters transaction code followed by field57.
	 */
	public static MisInterface getTermParaArray(byte[] field57) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.GET_TERM_PARA);
		writeTLV(misTLV.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Encodes the amount exactly as the consume builder does: BCD, right-aligned in six bytes, at
	 * most twelve digits. Field57 follows the amount.
	 */
	public static MisInterface getEarMarkArray(String strMoney,byte[] field57) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.EARMARK);
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Sends the amount, in the same six-byte form, followed by the reference number as
	 * default-charset bytes; no field57 is added.
	 */
	public static MisInterface getRetainGoodsArray(String strMoney,String strRefNo) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.RETAIN_GOODS);
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		MisTLV misRefNo = new MisTLV(MisConstants.TAG.ORIGINAL_REF_NUMBER,strRefNo.getBytes()); 
		writeTLV(misRefNo.getEncoder());


		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}


	/**
	 * Single-TLV payload carrying only the account transaction code.
	 */
	public static MisInterface getAccountArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.ACCOUNT);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Payload is the transaction code plus the six-byte right-aligned BCD amount; strMoney must
	 * convert to at most six bytes.
	 */
	public static MisInterface getTransPaymentArray(String strMoney) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.TRANS_PAYMENT);
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Same amount-only payload as the transfer payment, with the e-cash payment code.
	 */
	public static MisInterface getECashPaymentArray(String strMoney) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.ECASH_PAYMENT);
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Same amount-only payload, with the withdrawal transaction code.
	 */
	public static MisInterface getCountrysideWithDrawingArray(String strMoney) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.COUNTRYSIDE_WITHDRAWING);
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strMoney);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload carrying only the verify transaction code.
	 */
	public static MisInterface getVertifyArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.VERTIFY);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Payload is the offline-commit transaction code followed by field57.
	 */
	public static MisInterface getOffLineTradeCommitArray(byte[] field57) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.OFFLINE_TRADE_COMMIT);
		writeTLV(misTLV.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Uses command byte 5, while the failure-detail variant below uses 2. The ID goes as strID's
	 * default-charset bytes under the trade-detail tag.
	 */
	public static MisInterface getReadTradeDetailsArray(String strID) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.READ_TRADE_DETAILS);
		writeTLV(misTLV.getEncoder());

		byte[] byteID = strID.getBytes();

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.TRAGE_DETAIL_TAG,byteID); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 5,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Same payload layout as the detail read above but with its own transaction code and command
	 * byte 2.
	 */
	public static MisInterface getReadFailureTradeDetailsArray(String strID) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.READ_FAILURE_TRADE_DETAILS);
		writeTLV(misTLV.getEncoder());

		byte[] byteID = strID.getBytes();

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.TRAGE_DETAIL_TAG,byteID); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload carrying only the clear-details transaction code.
	 */
	public static MisInterface getClearTradeDetailArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.CLEAR_TRADE_DETAILS);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Uses command byte -122. Payload order is transaction code, field57, the signature image
	 * bytes, then one TLV for each signData entry that MisTLVValueConvert.getKeyData maps to a
	 * tag/value pair. Entries for which getKeyData returns null are dropped.
	 */
	public static MisInterface getElectticSignatureArray(byte[] byteJBG,HashMap<String,String> signData, byte[] field57) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.ELECTRIC_SIGNATURE);
		writeTLV(misTLV.getEncoder());

		MisTLV field57TLV = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG,field57); 
		writeTLV(field57TLV.getEncoder());

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.ELECTRIC_SIGNATURE ,byteJBG); 
		writeTLV(misTLVMoney.getEncoder());

		// HashMap iteration order is unspecified, so the order of these sign-data TLVs can differ
		// between map contents.
		Iterator<Map.Entry<String, String>> iter = signData.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();
			byte[][] byteData = MisTLVValueConvert.getKeyData(entry.getKey(), entry.getValue());
			if (byteData != null)
			{
				MisTLV tlvSign = new MisTLV(byteData[0],byteData[1]);
				writeTLV(tlvSign.getEncoder());
			}
		}

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) -122,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload carrying only the signature-upload transaction code.
	 */
	public static MisInterface getElectticSignatureUpLoadArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.ELECTRIC_SIGNATURE_UPLOAD);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * The ID is BCD-packed without padding, so the length of the voucher-number value follows the
	 * digit count of strID.
	 */
	public static MisInterface getTradeSpecLogDetailsArray(String strID) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.GET_TRADE_SPEC_LOG);
		writeTLV(misTLV.getEncoder());

		byte[] byteID = ConvertTools.decimalStringToBCD(strID);

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.VOUCHER_NUMBER,byteID); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload asking for terminal information.
	 */
	public static MisInterface getTerminalInfoArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.TERMINAL_INFO);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Sends the file length as the BCD form of its decimal digits; for example, 1024 is converted
	 * from the string "1024".
	 */
	public static MisInterface getDownloadRequestArray(long nlen) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.DOWNLOAD_SOFT_REQUEST);
		writeTLV(misTLV.getEncoder());

		byte[] len = ConvertTools.decimalStringToBCD(String.valueOf(nlen));

		MisTLV misTLVLen = new MisTLV(MisConstants.TAG.DOWNLOAD_FILE_LEN,len); 
		writeTLV(misTLVLen.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * The whole byteFile goes in one TLV value, so the frame grows with the file size.
	 */
	public static MisInterface getDownloadSoftArray(byte[] byteFile) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.DOWNLOAD_SOFT);
		writeTLV(misTLV.getEncoder());

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.DOWNLOAD_TAG,byteFile); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Wraps the single download-type byte in a one-byte array so it can be a TLV value.
	 */
	public static MisInterface getDownloadCompleteArray(byte byteType) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.DOWNLOAD_SOFT_COMPLETE);
		writeTLV(misTLV.getEncoder());

		byte[] byteTypeArray = new byte[1];
		byteTypeArray[0] = byteType;
		MisTLV misTLVDownLoadType = new MisTLV(MisConstants.TAG.DOWNLOAD_TYPE_TAG,byteTypeArray); 
		writeTLV(misTLVDownLoadType.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload asking for terminal software information.
	 */
	public static MisInterface getTerminalSoftInfoArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.GET_TERMINAL_SOFT_INFO);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * The catering bytes are sent unchanged as one TLV value after the transaction code.
	 */
	public static MisInterface getPrintCateringInfoArray(byte[] byteCateringInfo) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.PRINT_CATERING_INFO);
		writeTLV(misTLV.getEncoder());

		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.PRINT_CATERING_INFO_TAG,byteCateringInfo); 
		writeTLV(misTLVMoney.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload asking for print status.
	 */
	public static MisInterface getPrintInfoArray() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.PRINT_STATUS_INFO);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Both strings are GBK-encoded. If the charset is unavailable, the matching TLV is left out,
	 * but the frame is still built and returned rather than null.
	 */
	public static MisInterface getOrderConfirmTranWLT(String batchOrderNo, String payType) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.ORDER_CONFIRM_WLT);
		writeTLV(misTLV.getEncoder());

		try {
			byte[] byteOrderNo = batchOrderNo.getBytes("GBK");
			MisTLV tlv = new MisTLV(MisConstants.TAG.KEY_312,byteOrderNo);
			writeTLV(tlv.getEncoder());	
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			byte[] bytePayType = payType.getBytes("GBK");
			MisTLV tlv = new MisTLV(MisConstants.TAG.PAYMODE_WLT,bytePayType);
			writeTLV(tlv.getEncoder());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Single-TLV payload asking for the last wallet transaction.
	 */
	public static MisInterface getQueryLastTranWLT() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.QUERY_LAST_WLT);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Account number and password are sent as the byte arrays given, after the transaction code.
	 */
	public static MisInterface getLoginTranWLTProc(byte[] byteAccountNo,byte[] bytePassword) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.LOGIN_WLT);
		writeTLV(misTLV.getEncoder());

		MisTLV tlvAccountNo = new MisTLV(MisConstants.TAG.ACCOUNTNO_WLT,byteAccountNo);
		writeTLV(tlvAccountNo.getEncoder());

		MisTLV tlvPassword = new MisTLV(MisConstants.TAG.PASSWORD_WLT,bytePassword);
		writeTLV(tlvPassword.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return misinterface;
	}

	/**
	 * Payload order is transaction code, six-byte amount, type, order number, then one nested TLV
	 * per listTransInfo item, then empty TLVs for any unused item tags.
	 */
	public static MisInterface getConsumeTranWLTArray(String strAmount,String strType,String strBatchOrderNo,List<Object> listTransInfo) {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.CONSUME_WLT);
		writeTLV(misTLV.getEncoder());

		byte[] byteMoney = new byte[6];
		byte[] byteBCDMoney = ConvertTools.decimalStringToBCD(strAmount);
		System.arraycopy(byteBCDMoney, 0, byteMoney, byteMoney.length - byteBCDMoney.length, byteBCDMoney.length);
		MisTLV misTLVMoney = new MisTLV(MisConstants.TAG.Amount,byteMoney); 
		writeTLV(misTLVMoney.getEncoder());

		MisTLV misTLVType = new MisTLV(MisConstants.TAG.CONSUME_TYPE_WLT,strType.getBytes()); 
		writeTLV(misTLVType.getEncoder());

		MisTLV misTLVOrderNo = new MisTLV(MisConstants.TAG.KEY_312,strBatchOrderNo.getBytes()); 
		writeTLV(misTLVOrderNo.getEncoder());

		// First item tag. As a short, -0x00CB formats under %04X as FF35, and the padding loop
		// below stops at -0x00C7 (FF39). That gives five consecutive item tags, FF35 to FF39.
		short listInfo = -0x00CB;

		// Local buffer for one item's inner TLVs, kept apart from the shared buffer so each item
		// can be wrapped as a single outer TLV.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		for (int i = 0; i < listTransInfo.size(); i++)
		{
			HashMap<String,Object> classVarName = null;
			try {
				// Every field value read from an item must be a String or null. Each value is cast
				// to String below, and any other type throws ClassCastException.
				classVarName = ReflectTools.getClassVarName(listTransInfo.get(i));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// getTLV is called here only to discard the fields already written to the shared
				// buffer, so the next request does not begin with this one's leftovers.
				getTLV();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				getTLV();
				return null;
			}
			Iterator<Map.Entry<String, Object>> iter = classVarName.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,Object> entry = iter.next();
				// Prints each field name and value to standard output while the item is encoded.
				System.out.println(entry.getKey()+"----"+entry.getValue());
				byte[][] tlvData = MisTLVValueConvert.getKeyData(entry.getKey(), (String) entry.getValue());
				if (tlvData != null)
				{
					MisTLV tlv = new MisTLV(tlvData[0],tlvData[1]);
					try {
						outStream.write(tlv.getEncoder());
					} catch (IOException e) {
						e.printStackTrace();
						getTLV();
						return null;
					}
				}
			}



			// The item's inner TLVs become the value of one outer TLV tagged with listInfo as four
			// hex digits. The first item gets FF35, the second FF36, and so on.
			byte[] tag = ConvertTools.decimalStringToBCD(String.format("%04X", listInfo));
			MisTLV tlv = new MisTLV(tag,outStream.toByteArray());
			writeTLV(tlv.getEncoder());

			try {
				// Closing a ByteArrayOutputStream has no effect, so after reset the same outStream
				// is reused for the next item.
				outStream.reset();
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			listInfo++;
		}

		//空包
		for (short nAdd = listInfo; nAdd <= -0x00C7; nAdd++)
		{
			// Fills the remaining tags up to FF39 with null values. With two items, listInfo ends
			// at -0x00C9, so FF37, FF38 and FF39 are written empty; with five or more items,
			// nothing is added.
			byte[] tag = ConvertTools.decimalStringToBCD(String.format("%04X", nAdd));
			MisTLV tlv = new MisTLV(tag, null);
			writeTLV(tlv.getEncoder());
		}

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Single-TLV payload carrying only the wallet logout code.
	 */
	public static MisInterface getLoginOutWLT() {
		MisTLV misTLV = new MisTLV(MisConstants.TAG.SALE_TAG,MisConstants.TransactionCode.LOGINOUT_WLT);
		writeTLV(misTLV.getEncoder());

		byte[] byteTLV = getTLV();

		MisInterface  misinterface = null;
		try {
			misinterface = new MisInterface((byte) 2,byteTLV);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return misinterface;
	}

	/**
	 * Logs byteInfo at error level under strTag as uppercase hex pairs, each followed by a space.
	 * For example, {0x02, (byte) 0xAB} logs "02 AB " with a trailing space.
	 */
	private static void showByteInfo(String strTag, byte[] byteInfo)
	{
		String strDisp = "";
		for (int i = 0; i < byteInfo.length; i++)
		{
			strDisp += String.format("%02X", byteInfo[i]);
			strDisp += " ";
		}
		Log.e(strTag,strDisp);
	}

	/**
	 * Appends one encoded TLV to the shared buffer, creating the buffer on first use. A null
	 * buffer writes nothing and still returns true. A failed write closes the stream and returns
	 * false.
	 */
	private static boolean writeTLV(byte[] buffer)
	{	
		if (buffer != null)
		{
			if (mByteOutputStream == null)
			{
				mByteOutputStream = new ByteArrayOutputStream();
			}

			try {
				mByteOutputStream.write(buffer);
			} catch (IOException e1) {
				e1.printStackTrace();
				try {
					mByteOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies everything written since the last call, then resets the shared buffer so the next
	 * request starts empty. The close is harmless because a closed ByteArrayOutputStream stays
	 * usable. This relies on writeTLV having created the buffer at least once.
	 */
	private static byte[] getTLV()
	{
		byte[] byteTLV = mByteOutputStream.toByteArray();

		try {
			mByteOutputStream.reset();
			mByteOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return byteTLV;
	}

}
