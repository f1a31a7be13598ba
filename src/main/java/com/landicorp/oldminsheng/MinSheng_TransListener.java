package com.landicorp.oldminsheng;

/**
 * Receives the outcome of each transaction kind. A success goes to the matching on...Result method
 * with the parsed MinSheng_TransData. A failure goes to onTransFail with the transaction type, a
 * numeric error code and a message. onTransProgressMsg carries status text for display while a
 * transaction is running.
 */
public interface MinSheng_TransListener {
	/***
	 * 交易失败时回调
	 * 
	 * @param transType
	 *            交易类型
	 * @param errorCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	public void onTransFail(String transType, int errorCode,
			String errMsg);

	/***
	 * 交易中显示交易状态
	 * 
	 * @param transType
	 *            交易类型
	 * @param message
	 *            交易信息
	 */
	public void onTransProgressMsg(String transType, String message);

	/**
	 * 参数下载结果回调
	 * 
	 * @param data
	 */
	public void onParaDownloadResult( MinSheng_TransData data);

	/**
	 * 登陆交易回调
	 * 
	 * @param data
	 */
	public void onLoginResult( MinSheng_TransData data);

	/**
	 * 获取最新版本信息回调
	 * 
	 * @param data
	 */
	public void onGetVersionResult( MinSheng_TransData data);

	/**
	 * 签到回调
	 * 
	 * @param data
	 */
	public void onSignResult( MinSheng_TransData data);

	/**
	 * 获取终端参数回调
	 * 
	 * @param data
	 */
	public void onGetTermParaResult( MinSheng_TransData data);

	/**
	 * 消费交易回调
	 * 
	 * @param data
	 *            : 交易的结果详情
	 */
	public void onConsumeResult( MinSheng_TransData data);

	/**
	 * 查询余额交易回调
	 * 
	 * @param data
	 */
	public void onBalanceResult( MinSheng_TransData data);

	/**
	 * 退货回调
	 * 
	 * @param data
	 */
	public void onRefundResult( MinSheng_TransData data);

	/**
	 * 结算交易回调
	 * 
	 * @param data
	 */
	public void onSettleResult( MinSheng_TransData data);

	/**
	 * 脚本上送通知回调
	 * 
	 * @param data
	 */
	public void onScriptNoticeResult( MinSheng_TransData data);

	/**
	 * 上送离线交易数据交易回调
	 * 
	 * @param data
	 */
	public void onUploadOffResult( MinSheng_TransData data);

	/**
	 * 撤销交易回调
	 * 
	 * @param data
	 */
	public void onCancelResult( MinSheng_TransData data);

	/**
	 * 圈存交易回调
	 * 
	 * @param data
	 */
	public void onEcashLoadingResult( MinSheng_TransData data);

	/**
	 * 快速消费
	 * 
	 * @param data
	 */
	public void onQuickPayResult( MinSheng_TransData data);
	
	
	/**
	 * 冲正
	 * @param data
	 */
	public void onVoidResult(MinSheng_TransData data);
}
