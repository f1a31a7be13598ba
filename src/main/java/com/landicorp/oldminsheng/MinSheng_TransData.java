/*
 * Converts transaction results between a TLVField of tagged values and this flat bean of strings,
 * and back again, and renders the bean as labelled text. changeData reads each tag into one field.
 * Some tags are kept as hex text, some as plain strings, and some are decoded from GB2312 bytes;
 * the amount goes through MisposUtils.resolvePrice. unChangeData builds a new TLVField from the
 * non-empty fields. It turns hex-held fields back into bytes and rebuilds the amount with
 * formatPrice. terVersion and pinpadSn are only filled by changeData, so a round trip through
 * unChangeData drops them.
 */
package com.landicorp.oldminsheng;

import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.util.MisposUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Which fields hold hex text and which hold plain text is fixed by changeData, and unChangeData
 * must use the matching conversion for each field.
 */
public class MinSheng_TransData implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 交易流程类型
	 */
	public String transType;
	/** 交易应答码 */
	public String resCode;
	/** 交易金额 */
	public String amount;
	/** 交易日期 */
	public String transDate;
	/** 交易时间 */
	public String transTime;
	/** 授权码 */
	public String authNo;
	/** 卡号 */
	public String cardNo;
	/** 交易参考号 */
	public String refNo;
	/** 交易流水号 */
	public String voucherNo;
	/** 商户代码 */
	public String merchantNO;
	/** 商户名称 */
	public String merchantName;
	/** 发卡行代码 */
	public String iss_bank_no;
	/** 收单行代码 */
	public String acq_bank_no;
	/** 交易返回描述 */
	public String trans_result_desc;
	/** 终端号 */
	public String terminalNo;
	/** 批次号 */
	public String batchNo;
	/** 原交易日期 */
	public String old_transDate;
	/** 原交易商户号 */
	public String old_merchantNO;
	/** 原交易参考号 */
	public String old_refNo;
	/** 原交易批次号 */
	public String old_batchNo;
	/** 原交易终端号 */
	public String old_terminalNo;
	/** 原交易流水号 */
	public String old_voucherNo;
	/** IC卡数据域 */
	public String ic_card_data;
	/** 终端版本 */
	public String terVersion;
	/**
	 * 主密钥索引处的刷卡器序列号
	 */
	public String pinpadSn;

	/** 终端类型 */
	public String termType;
	/** 硬件序列号 */
	public String sn;

	/** 结算信息 */
	public String settleData;

	/** 特征码 */
	public String specialCode;
	/** 56域信息 */
	public String filed56Msg;
	/** 57域特有信息 */
	public String field57Msg;
	/** 基站信息 */
	public String stationMsg;
	/** 签名要素 */
	public String signElement;
	/** 报文签名数据 */
	public String signMessage;
	/** 清算日期 */
	public String clearDate;
	
	
	
	/**
	 * 对于TliVFiled 转成 bean对象
	 * @param tlvField
	 * @return
	 */
	public static MinSheng_TransData changeData(TLVField tlvField) {
		// Passing a null apduType skips the APDU_CMD tag entirely, so terVersion stays null.
		return changeData(tlvField, null);
	}

	/**
	 * 对于TliVFiled 转成 bean对象
	 * @param tlvField
	 * @param apduType
	 * @return
	 */
	public static MinSheng_TransData changeData(TLVField tlvField,
			String apduType) {
		MinSheng_TransData data = new MinSheng_TransData();
		// Kept as hex text because unChangeData parses it back with hexString2Bytes rather than
		// setting it as a string.
		data.transType = tlvField.TRANS_TYPE.getHexString();
		data.resCode = tlvField.RESP_CODE.getStringValue();
		// The raw amount bytes are formatted by resolvePrice; unChangeData reverses this with
		// Double.parseDouble, formatPrice and hexString2Bytes.
		data.amount = MisposUtils.resolvePrice(tlvField.AMOUNT.getValue());
		data.transDate = tlvField.TRANS_DATE.getStringValue();
		data.transTime = tlvField.TRANS_TIME.getStringValue();
		data.authNo = tlvField.AUTH_NO.getStringValue();
		data.cardNo = tlvField.CARD1_NO.getStringValue();
		data.refNo = tlvField.REF_NO.getStringValue();
		data.voucherNo = tlvField.VOUCHER_NO.getStringValue();
		data.merchantNO = tlvField.MERCHANT_NO.getStringValue();
		// The null check is needed because new String(byte[], Charset) throws NullPointerException
		// on null bytes; when the tag is absent, merchantName stays null.
		if (tlvField.MERCHANT_NAME.getValue() != null)
			data.merchantName = new String(tlvField.MERCHANT_NAME.getValue(),
					Charset.forName("GB2312"));
		data.iss_bank_no = tlvField.ISS_BANK_NO.getStringValue();
		data.acq_bank_no = tlvField.ACQ_BANK_NO.getStringValue();
		if (tlvField.TRANS_RESULT_DESC.getValue() != null)
			data.trans_result_desc = new String(
					tlvField.TRANS_RESULT_DESC.getValue(),
					Charset.forName("GB2312"));
		data.terminalNo = tlvField.TERMINAL_ID.getStringValue();
		data.batchNo = tlvField.BATCH_NO.getStringValue();
		data.old_transDate = tlvField.OLD_TRANS_DATE.getStringValue();
		data.old_merchantNO = tlvField.OLD_MERCHANT_NO.getStringValue();
		data.old_refNo = tlvField.OLD_REF_NO.getStringValue();
		data.old_batchNo = tlvField.OLD_BATCH_NO.getStringValue();
		data.old_terminalNo = tlvField.OLD_TERMINAL_ID.getStringValue();
		data.old_voucherNo = tlvField.OLD_VOUCHER_NO.getStringValue();
		// Kept as hex text, the same as the other byte-valued tags, so unChangeData can rebuild
		// the bytes.
		data.ic_card_data = tlvField.IC_CARD_DATA_FILED.getHexString();
		// pinpadSn is read from the MASTKEY tag, and unChangeData never writes it back.
		data.pinpadSn = tlvField.MASTKEY.getStringValue();
		// The APDU tag is read only when a type is given, and only type "1" fills a field; any
		// other value leaves terVersion null.
		if (apduType != null) {
			byte[] apdu = tlvField.APDU_CMD.getValue();
			// The first byte is an unsigned length and the text follows it. For example, a leading
			// 0x05 copies bytes 1 through 5. A null apdu throws here, and a length past the array
			// end makes copyOfRange pad with zero bytes.
			if (apduType.equalsIgnoreCase("1")) {
				// 第一个字节为版本信息长度
				data.terVersion = new String(Arrays.copyOfRange(apdu, 1,
						(apdu[0] & 0xFF) + 1), Charset.forName("GB2312"));
			} else if (apduType.equalsIgnoreCase("2")) {

			}
		}
		// The REMARK tag is decoded as GB2312 into termType, with the same null guard as
		// merchantName.
		if (tlvField.REMARK.getValue() != null)
			data.termType = new String(tlvField.REMARK.getValue(),
					Charset.forName("GB2312"));
		data.sn = tlvField.SN.getStringValue();
		data.settleData = tlvField.SETTLE.getStringValue();
		data.specialCode = tlvField.SPECIALCODE.getHexString();
		data.field57Msg = tlvField.USERDEFINE1.getHexString();
		data.stationMsg = tlvField.USERDEFINE2.getHexString();
		data.signElement = tlvField.USERDEFINE3.getHexString();
		// Only this hex field is lowercased; the others keep whatever case getHexString returns.
		data.signMessage = tlvField.LONGUSERDEFINE1.getHexString()
				.toLowerCase();
		data.clearDate = tlvField.USERDEFINE4.getStringValue();
		return data;
	}

	/**
	 * 对于bean对象 转成 TliVFiled
	 * @return
	 * @throws Exception
	 */
	public static TLVField unChangeData(MinSheng_TransData appData)
			throws Exception {
		// Tags stay unset for every bean field that is null or empty, so callers set only the
		// fields the request needs.
		TLVField tlvField = new TLVField();
		if (!isEmpty(appData.transType))
			tlvField.TRANS_TYPE.setValue(MisposUtils
					.hexString2Bytes(appData.transType));

		if (!isEmpty(appData.resCode))
			tlvField.RESP_CODE.setValue(appData.resCode);

		// A non-numeric amount makes Double.parseDouble throw NumberFormatException, which
		// propagates through the declared throws clause.
		if (!isEmpty(appData.amount)) {
			byte[] amout = MisposUtils.hexString2Bytes(MisposUtils
					.formatPrice(Double.parseDouble(appData.amount)));
			tlvField.AMOUNT.setValue(amout);
		}

		if (!isEmpty(appData.transDate))
			tlvField.TRANS_DATE.setValue(appData.transDate);

		if (!isEmpty(appData.transTime))
			tlvField.TRANS_TIME.setValue(appData.transTime);

		if (!isEmpty(appData.authNo))
			tlvField.AUTH_NO.setValue(appData.authNo);

		if (!isEmpty(appData.cardNo))
			tlvField.CARD1_NO.setValue(appData.cardNo);

		if (!isEmpty(appData.refNo))
			tlvField.REF_NO.setValue(appData.refNo);

		if (!isEmpty(appData.voucherNo))
			tlvField.VOUCHER_NO.setValue(appData.voucherNo);

		if (!isEmpty(appData.merchantNO))
			tlvField.MERCHANT_NO.setValue(appData.merchantNO);

		// Text fields are handed to the TLVField as strings, although changeData decoded them from
		// GB2312 bytes.
		if (!isEmpty(appData.merchantName))
			tlvField.MERCHANT_NAME.setValue(appData.merchantName);

		if (!isEmpty(appData.iss_bank_no))
			tlvField.ISS_BANK_NO.setValue(appData.iss_bank_no);

		if (!isEmpty(appData.acq_bank_no))
			tlvField.ACQ_BANK_NO.setValue(appData.acq_bank_no);

		if (!isEmpty(appData.trans_result_desc))
			tlvField.TRANS_RESULT_DESC.setValue(appData.trans_result_desc);

		if (!isEmpty(appData.terminalNo))
			tlvField.TERMINAL_ID.setValue(appData.terminalNo);

		if (!isEmpty(appData.batchNo))
			tlvField.BATCH_NO.setValue(appData.batchNo);

		if (!isEmpty(appData.old_transDate))
			tlvField.OLD_TRANS_DATE.setValue(appData.old_transDate);

		if (!isEmpty(appData.old_merchantNO))
			tlvField.OLD_MERCHANT_NO.setValue(appData.old_merchantNO);

		if (!isEmpty(appData.old_refNo))
			tlvField.OLD_REF_NO.setValue(appData.old_refNo);

		if (!isEmpty(appData.old_batchNo))
			tlvField.OLD_BATCH_NO.setValue(appData.old_batchNo);

		if (!isEmpty(appData.old_terminalNo))
			tlvField.OLD_TERMINAL_ID.setValue(appData.old_terminalNo);

		if (!isEmpty(appData.old_voucherNo))
			tlvField.OLD_VOUCHER_NO.setValue(appData.old_voucherNo);

		// Hex-held fields must contain valid hex text, since they are converted back to bytes
		// before being stored.
		if (!isEmpty(appData.ic_card_data))
			tlvField.IC_CARD_DATA_FILED.setValue(MisposUtils
					.hexString2Bytes(appData.ic_card_data));

		if (!isEmpty(appData.termType))
			tlvField.REMARK.setValue(appData.termType);

		if (!isEmpty(appData.sn))
			tlvField.SN.setValue(appData.sn);

		if (!isEmpty(appData.settleData))
			tlvField.SETTLE.setValue(appData.settleData);

		if (!isEmpty(appData.specialCode))
			tlvField.SPECIALCODE.setValue(MisposUtils
					.hexString2Bytes(appData.specialCode));

		if (!isEmpty(appData.field57Msg))
			tlvField.USERDEFINE1.setValue(MisposUtils
					.hexString2Bytes(appData.field57Msg));

		if (!isEmpty(appData.stationMsg))
			tlvField.USERDEFINE2.setValue(MisposUtils
					.hexString2Bytes(appData.stationMsg));

		if (!isEmpty(appData.signElement))
			tlvField.USERDEFINE3.setValue(MisposUtils
					.hexString2Bytes(appData.signElement));

		// signMessage was lowercased on read, and hexString2Bytes turns it back into bytes here.
		if (!isEmpty(appData.signMessage))
			tlvField.LONGUSERDEFINE1.setValue(MisposUtils
					.hexString2Bytes(appData.signMessage));

		if (!isEmpty(appData.clearDate))
			tlvField.USERDEFINE4.setValue(appData.clearDate);
		return tlvField;
	}
	
	
	static boolean isEmpty(String data) {
		// Only null and "" count as empty, so a whitespace-only string is still written as a tag.
		return data == null || data.length() <= 0;
	}

	/**
	 * 生成解析后的字符串 <br>
	 * 以便显示出解析后的数据
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		// Each label is followed by its field, and append skips null or empty values, so only
		// populated fields appear, in this fixed order. pinpadSn and filed56Msg are not printed.
		StringBuffer sbBuffer = new StringBuffer();
		append(sbBuffer, "交易类型", transType);
		append(sbBuffer, "交易返回码", resCode);
		append(sbBuffer, "交易金额", amount);
		append(sbBuffer, "交易日期", transDate);
		append(sbBuffer, "交易时间", transTime);
		append(sbBuffer, "授权码", authNo);
		append(sbBuffer, "卡号", cardNo);
		append(sbBuffer, "交易参考号", refNo);
		append(sbBuffer, "交易流水号", voucherNo);
		append(sbBuffer, "商户代码", merchantNO);
		append(sbBuffer, "商户名称", merchantName);
		append(sbBuffer, "发卡行代码", iss_bank_no);
		append(sbBuffer, "收单行代码", acq_bank_no);
		append(sbBuffer, "交易结果说明", trans_result_desc);
		append(sbBuffer, "终端号", terminalNo);
		append(sbBuffer, "批次号", batchNo);
		append(sbBuffer, "原交易日期", old_transDate);
		append(sbBuffer, "原交易商户号", old_merchantNO);
		append(sbBuffer, "原交易参考号", old_refNo);
		append(sbBuffer, "原交易批次号", old_batchNo);
		append(sbBuffer, "原交易终端号", old_terminalNo);
		append(sbBuffer, "原交易流水号", old_voucherNo);
		append(sbBuffer, "IC卡数据域", ic_card_data);
		append(sbBuffer, "终端版本", terVersion);
		append(sbBuffer, "终端类型", termType);
		append(sbBuffer, "硬件序列号", sn);
		append(sbBuffer, "结算数据(有格式)", settleData);

		append(sbBuffer, "特征码", specialCode);
		append(sbBuffer, "域57特有信息", field57Msg);
		append(sbBuffer, "基站信息", stationMsg);
		append(sbBuffer, "签名要素", signElement);
		append(sbBuffer, "报文签名数据", signMessage);
		append(sbBuffer, "清算日期", clearDate);
		return sbBuffer.toString();
	}

	/**
	 * Returns the same buffer it was given and writes one "name:value" line per value; for
	 * example, resCode "00" adds "交易返回码:00" and a newline.
	 */
	StringBuffer append(StringBuffer sbBuffer, String name, String value) {
		if (value != null && value.length() > 0) {
			sbBuffer.append(name + ":" + value + "\n");
		}
		return sbBuffer;
	}
}
