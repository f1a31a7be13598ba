package com.zendalin.api;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.text.TextUtils;

import com.zendalin.api.exception.Car273Exception;
import com.zendalin.api.http.HttpToolkit;
import com.zendalin.globleData.HttpGlobleData;
import com.zendalin.http.CustomMultipartEntity;
import com.zendalin.util.MobileUtil;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.NetUtil;

/**
 * 后台接口请求。
 * 
 * 每个请求为 HTTP POST 到 HttpGlobleData.serverURL + "/" + 接口名，参数为 UTF-8 表单编码，并附带公共参数
 * _api_time, _api_key, _api_token, _api_app=bc, _app_source=3, _app_type=1, _app_version, _api_passport
 * （调用者已带的同名参数不再重复）。图片上传为 multipart，图片字段名为 "file"，其余参数为文本字段。
 * 返回内容为 {"errorCode":0,"errorMessage":"..","errorMessge":"..","data":..}。
 * 
 * 返回列中 "原文" 表示方法返回整个返回内容（调用者自己解析 errorCode），请求超时时返回字符串 "timeout"；
 * "data" 表示返回 data 的内容，errorCode 不为 0 时抛出带服务端错误码和错误信息的 Car273Exception，超时抛出信息为
 * "timeout" 的 Car273Exception。其它网络错误都抛出 errorCode 为 0 的 Car273Exception。
 * 
 * <pre>
 * 接口名                   方法                          返回  data 内容
 * api.getToken             getApiToken                   data  接口令牌字符串
 * user.login               login                         原文  data 为 passport 字符串（参数 account_id, passwd=MD5）
 * user.getUserInfo         getUserInfo                   原文  data.user {id, real_name, photo, car_friend, dept_id, dept_name, province, mobile, service_promise, city, role_id, role_name, ...}
 * user.servicePromise      postServicePromise            原文  -
 * user.shareInfo           getUserShareInfo              data  [ {平台分享信息} ]
 * user.search              searchUsers                   data  {list:[ 用户 ]}（参数 keyword）
 * app.update               update                        原文  data {version, url, msg} 或 []（参数 version）
 * app.getConfig            getConfig                     data  {is_disclaimer_required}
 * push.addDeviceToken      addDeviceToken                data  -
 * push.updateDeviceToken   updateDeviceToken             data  -
 * order.checkShow          getOrderCheckShow             data  true / false
 * sale.statusList          getStatusList                 data  [ 车源状态 ]
 * sale.publishSale         publishSale                   原文  data {car_id, config_outdated}
 * sale.updateSale          updateSale                    原文  data {car_id, ...}
 * sale.refreshRank         refreshSellRank               原文  -
 * sale.publishBuy          publishBuy                    原文  -
 * sale.updateBuy           updateBuy                     原文  -
 * sale.deleteDraft         deleteDraft                   data  1 为删除成功（参数 id）
 * sale.checkCarNumber      getCheckCarNumber             data  {is_repeat, msg}（参数 car_number）
 * sale.stopSale            stopCarSource                 data  -
 * sale.resumeSale          cancelStopCarSource           data  -
 * sale.auditPass           submitAuditSellPass           data  -
 * sale.auditReject         submitAuditSellReject         data  -
 * sale.saleDetail          getSellCarInfoDetail          原文  data 为车源详情
 * sale.similarCars         getSimilarCars                data  {info:[ 车源 ]}
 * sale.execOperator        execOperator                  原文  -（参数 car_id, type：详情页操作按钮的类型）
 * sale.tags                getSaleTags                   data  [ 标签图片地址 ]（参数 car_id）
 * sale.buyDetail           getBuyCarInfoDetail           data  求购详情（参数 id, message_type）
 * sale.suggestKeyword      getSuggestKeyword             data  [ {title} ]（参数 keyword, city_domain）
 * sale.addressBook         getDeptAddressBook            原文  data.dept_info {address, dept_name, telephone, user_info:[..]}
 * var.factoryPrice         getFactoryPrice               data  {price, tax}（参数 model_id）
 * sync.carBrand            syncGetCarBrand               原文  data [ 品牌 ]（参数 type）
 * sync.carSeries           syncGetCarSeries              原文  data [ 车系 ]（参数 type, brand_id）
 * sync.carModel            syncGetCarModel               原文  data [ 车型 ]（参数 type, series_id）
 * ckb.skeleton             getSkeleton                   原文  data [ 骨架选项 ]
 * ckb.orderCheckSubmit     getOrderCheckSubmit           原文  -
 * vin.search               getVINList                    data  [ VIN 结果 ]（参数 vin）
 * vin.byPicture            getVINByPicture               原文  {code, data:{vin}}（参数 vin, pic=Base64 图片）
 * eval.priceAssess         submitPriceAssess             data  {估价结果}
 * feedback.add             getFeedbackResult             data  -
 * message.count            getMessageCount               data  {check_list, check_message, visit_message}
 * message.listByTime       getMessageByTime              data  {info:[ 消息 ]}（参数 time）
 * message.updateStatus     updateMessageStatus           data  整数状态（参数 message_type, id）
 * friend.messageCount      getFriendMessageCount         data  {new}
 * friend.addMessage        publishFriendsAddmessage      data  {id}
 * friend.addImage          publishFriendsAddimage        data  1 为成功（参数 id, images）
 * friend.deleteMessage     deleteFriendsMessage          data  1 为成功（参数 id）
 * tao.newCount             getNewAllCount                data  {number}
 * ucd.unread               getUCheDaoUnread              原文  {error_code, data:{num}}（参数 user_id）
 * dept.memberList          getMemberList                 原文  data [ {username, real_name} ]
 * dept.deptByCity          getDeptByCity                 data  [ 门店分组 ]（参数 city_id）
 * dept.storeCity           getStoreCity                  data  [ {id, name} ]
 * dept.deptList            getDeptList                   data  [ 门店分组 ]
 * upload.carImage          upLoadImage                   data  {file_path, url}
 * upload.checkImage        upLoadImage_zhijian           data  {file_path, url}
 * upload.friendImage       upLoadImage_BikersCircle      data  {file_path, url}
 * order.contract           getContractByOrderNo          data  订单详情（参数 order_no）
 * order.modifyMoney        modifyOrderMoneyById          原文  -（参数 order_no, fee）
 * order.modifyDetails      modifyOrderDetails            原文  -
 * order.payChannel         getOrderPayChannel            data  [ 支付渠道 ]
 * order.deptAccount        getDeptAccountInfo            原文  data 为门店账户信息
 * order.build              orderBuildGetOrderInfo        原文  data {order_no}
 * joinOrder.build          orderBuildGetJoinOrderInfo    原文  data {order_no}
 * pay.qrcodeStatus         queryQrcodePayStatus          原文  data {merchantSeq, tradeStatus}（参数 merchantSeq）
 * hsk.orderInfo            hskGetOrderInfo               原文  data {car_number, order_no, ...}（参数 order_no）
 * hsk.joinOrderInfo        hskGetJoinOrderInfo           原文  data {name, order_no, unreceived_fee, ...}（参数 order_no）
 * hsk.agreeInfo            hskGetAgreeInfo               原文  data {rate, content, agreed}
 * hsk.agree                AgreeLsy                      原文  -
 * order.delete             deleteOrder                   原文  -（参数 id）
 * order.payInfo            getPayOrderInfo               data  扫码支付时 {orderInfo, merchantName, qrcode_url, amount, merchantSeq}，
 *                                                              其余 {orderinfo, trade_type}（交给支付 SDK）（参数 order_no, amount, t0, trade_type）
 * </pre>
 * RequestUrl 中另有 HttpModel 使用的接口名（order.deptOrderList, order.paymentList, joinOrder.orderList）。
 */
public class ApiRequest {

	/** 接口 key */
	private static final String API_KEY = "YOUR_API_KEY";

	private static final String API_APP = "bc";

	/** 接口令牌的有效期 */
	private static final long TOKEN_LIFETIME = 2 * 60 * 60 * 1000L;

	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	private static final int UPLOAD_TIMEOUT = 60 * 1000;

	// ---------------------------------------------------------------- 公共部分

	/**
	 * 取接口令牌，缓存在配置中（api_token / api_token_time），过期后重新向服务端申请
	 */
	public static synchronized String getApiToken(Context context) throws Car273Exception {
		ConfigHelper ch = ConfigHelper.getInstance(context);
		String token = ch.loadKey("api_token");
		long time = ch.loadLongKey("api_token_time", 0L);
		if (!TextUtils.isEmpty(token) && System.currentTimeMillis() - time < TOKEN_LIFETIME) {
			return token;
		}
		List<NameValuePair> params = baseParams(context, null);
		String body = execute(HttpGlobleData.serverURL + "/api.getToken", params);
		if (HttpGlobleData.timeout.equals(body)) {
			throw new Car273Exception(0, HttpGlobleData.timeout);
		}
		token = HttpToolkit.parseResponoseData(context, body);
		ch.saveKey("api_token", token);
		ch.saveLongKey("api_token_time", System.currentTimeMillis());
		return token;
	}

	/**
	 * 给页面地址加上公共参数（令牌、passport 等）
	 */
	public static String pendingUrl(Context context, String url) throws Car273Exception {
		List<NameValuePair> params = commonParams(context, null);
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.contains("?") ? "&" : "?");
		sb.append(URLEncodedUtils.format(params, "UTF-8"));
		return sb.toString();
	}

	/** 公共参数，不含令牌 */
	private static List<NameValuePair> baseParams(Context context, List<NameValuePair> params) {
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		if (params != null) {
			all.addAll(params);
		}
		putIfAbsent(all, "_api_time", String.valueOf(System.currentTimeMillis() / 1000));
		putIfAbsent(all, "_api_key", API_KEY);
		putIfAbsent(all, "_api_app", API_APP);
		putIfAbsent(all, "_app_source", "3");
		putIfAbsent(all, "_app_type", "1");
		putIfAbsent(all, "_app_version", MobileUtil.getClientVersion(context));
		String passport = ConfigHelper.getInstance(context).loadKey("passport");
		if (!TextUtils.isEmpty(passport)) {
			putIfAbsent(all, "_api_passport", passport);
		}
		return all;
	}

	private static List<NameValuePair> commonParams(Context context, List<NameValuePair> params)
			throws Car273Exception {
		List<NameValuePair> all = baseParams(context, params);
		putIfAbsent(all, "_api_token", getApiToken(context));
		return all;
	}

	private static void putIfAbsent(List<NameValuePair> params, String name, String value) {
		for (NameValuePair pair : params) {
			if (name.equals(pair.getName())) {
				return;
			}
		}
		params.add(new BasicNameValuePair(name, value == null ? "" : value));
	}

	/** 请求接口，返回返回内容原文；超时返回 "timeout" */
	private static String post(Context context, String action, List<NameValuePair> params)
			throws Car273Exception {
		return execute(HttpGlobleData.serverURL + "/" + action, commonParams(context, params));
	}

	/** 请求接口，返回 data 的内容；超时抛出信息为 "timeout" 的 Car273Exception */
	private static String postData(Context context, String action, List<NameValuePair> params)
			throws Car273Exception {
		String body = post(context, action, params);
		if (HttpGlobleData.timeout.equals(body)) {
			throw new Car273Exception(0, HttpGlobleData.timeout);
		}
		return HttpToolkit.parseResponoseData(context, body);
	}

	private static String execute(String url, List<NameValuePair> params) throws Car273Exception {
		HttpURLConnection conn = null;
		try {
			byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			conn = open(url, READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readResponse(conn);
		} catch (SocketTimeoutException e) {
			return HttpGlobleData.timeout;
		} catch (IOException e) {
			throw new Car273Exception(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readResponse(HttpURLConnection conn) throws IOException, Car273Exception {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new Car273Exception(0, "HTTP " + status);
		}
		return NetUtil.readText(conn.getInputStream());
	}

	/** 上传图片（multipart，字段 file），返回 data 的内容（同 postData） */
	private static String upload(Context context, String action, String path,
			CustomMultipartEntity.ProgressListener listener) throws Car273Exception {
		File file = new File(path == null ? "" : path);
		if (!file.isFile()) {
			throw new Car273Exception(0, "图片不存在: " + path);
		}
		HttpURLConnection conn = null;
		try {
			CustomMultipartEntity entity = new CustomMultipartEntity(listener);
			for (NameValuePair pair : commonParams(context, null)) {
				entity.addPart(pair.getName(),
						new StringBody(pair.getValue(), java.nio.charset.Charset.forName("UTF-8")));
			}
			entity.addPart("file", new FileBody(file));
			if (listener != null) {
				listener.setTotalSize(entity.getContentLength());
			}
			conn = open(HttpGlobleData.serverURL + "/" + action, UPLOAD_TIMEOUT);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			if (entity.getContentLength() >= 0) {
				conn.setFixedLengthStreamingMode((int) entity.getContentLength());
			} else {
				conn.setChunkedStreamingMode(0);
			}
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			String body = readResponse(conn);
			return HttpToolkit.parseResponoseData(context, body);
		} catch (SocketTimeoutException e) {
			throw new Car273Exception(0, HttpGlobleData.timeout);
		} catch (IOException e) {
			throw new Car273Exception(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static List<NameValuePair> pairs(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return list;
	}

	// ---------------------------------------------------------------- 登录、用户、配置

	public static String login(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "user.login", params);
	}

	public static String getUserInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "user.getUserInfo", params);
	}

	public static String postServicePromise(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "user.servicePromise", params);
	}

	public static String getUserShareInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "user.shareInfo", params);
	}

	public static String searchUsers(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "user.search", params);
	}

	public static String update(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "app.update", params);
	}

	public static String getConfig(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "app.getConfig", params);
	}

	public static String addDeviceToken(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "push.addDeviceToken", params);
	}

	public static String updateDeviceToken(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "push.updateDeviceToken", params);
	}

	public static String getOrderCheckShow(Context context) throws Car273Exception {
		return postData(context, "order.checkShow", null);
	}

	// ---------------------------------------------------------------- 车源

	public static String getStatusList(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.statusList", params);
	}

	public static String publishSale(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.publishSale", params);
	}

	public static String updateSale(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.updateSale", params);
	}

	public static String refreshSellRank(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.refreshRank", params);
	}

	public static String publishBuy(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.publishBuy", params);
	}

	public static String updateBuy(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.updateBuy", params);
	}

	public static String deleteDraft(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.deleteDraft", params);
	}

	public static String getCheckCarNumber(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.checkCarNumber", params);
	}

	public static String stopCarSource(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.stopSale", params);
	}

	public static String cancelStopCarSource(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.resumeSale", params);
	}

	public static String submitAuditSellPass(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.auditPass", params);
	}

	public static String submitAuditSellReject(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.auditReject", params);
	}

	public static String getSellCarInfoDetail(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.saleDetail", params);
	}

	public static String getSimilarCars(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.similarCars", params);
	}

	public static String execOperator(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.execOperator", params);
	}

	public static String getSaleTags(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.tags", params);
	}

	public static String getBuyCarInfoDetail(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.buyDetail", params);
	}

	public static String getSuggestKeyword(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "sale.suggestKeyword", params);
	}

	public static String getDeptAddressBook(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sale.addressBook", params);
	}

	public static String getFactoryPrice(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "var.factoryPrice", params);
	}

	public static String syncGetCarBrand(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sync.carBrand", params);
	}

	public static String syncGetCarSeries(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sync.carSeries", params);
	}

	public static String syncGetCarModel(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "sync.carModel", params);
	}

	// ---------------------------------------------------------------- 工具

	public static String getSkeleton(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "ckb.skeleton", params);
	}

	public static String getOrderCheckSubmit(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "ckb.orderCheckSubmit", params);
	}

	public static String getVINList(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "vin.search", params);
	}

	public static String getVINByPicture(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "vin.byPicture", params);
	}

	public static String submitPriceAssess(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "eval.priceAssess", params);
	}

	public static String getFeedbackResult(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "feedback.add", params);
	}

	// ---------------------------------------------------------------- 消息、车友圈

	public static String getMessageCount(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "message.count", params);
	}

	public static String getMessageByTime(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "message.listByTime", params);
	}

	public static String updateMessageStatus(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "message.updateStatus", params);
	}

	public static String getFriendMessageCount(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "friend.messageCount", params);
	}

	public static String publishFriendsAddmessage(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "friend.addMessage", params);
	}

	public static String publishFriendsAddimage(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "friend.addImage", params);
	}

	public static String deleteFriendsMessage(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "friend.deleteMessage", params);
	}

	public static String getNewAllCount(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "tao.newCount", params);
	}

	public static String getUCheDaoUnread(Context context, String userId) throws Car273Exception {
		return post(context, "ucd.unread", pairs("user_id", userId));
	}

	// ---------------------------------------------------------------- 门店、通讯录

	public static String getMemberList(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "dept.memberList", params);
	}

	public static String getDeptByCity(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "dept.deptByCity", params);
	}

	public static String getStoreCity(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "dept.storeCity", params);
	}

	public static String getDeptList(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "dept.deptList", params);
	}

	// ---------------------------------------------------------------- 图片上传

	public static String upLoadImage(Context context, String path) throws Car273Exception {
		return upload(context, "upload.carImage", path, null);
	}

	/** 质检图片 */
	public static String upLoadImage_zhijian(Context context, String path) throws Car273Exception {
		return upload(context, "upload.checkImage", path, null);
	}

	/** 车友圈图片，进度报给 listener */
	public static String upLoadImage_BikersCircle(Context context, String path,
			CustomMultipartEntity.ProgressListener listener) throws Car273Exception {
		return upload(context, "upload.friendImage", path, listener);
	}

	// ---------------------------------------------------------------- 订单、支付

	public static String getContractByOrderNo(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "order.contract", params);
	}

	public static String modifyOrderMoneyById(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "order.modifyMoney", params);
	}

	public static String modifyOrderDetails(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "order.modifyDetails", params);
	}

	public static String getOrderPayChannel(Context context) throws Car273Exception {
		return postData(context, "order.payChannel", null);
	}

	public static String getDeptAccountInfo(Context context) throws Car273Exception {
		return post(context, "order.deptAccount", null);
	}

	public static String orderBuildGetOrderInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "order.build", params);
	}

	public static String orderBuildGetJoinOrderInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "joinOrder.build", params);
	}

	public static String queryQrcodePayStatus(Context context, String merchantSeq) throws Car273Exception {
		return post(context, "pay.qrcodeStatus", pairs("merchantSeq", merchantSeq));
	}

	public static String hskGetOrderInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "hsk.orderInfo", params);
	}

	public static String hskGetJoinOrderInfo(Context context, String orderNo) throws Car273Exception {
		return post(context, "hsk.joinOrderInfo", pairs("order_no", orderNo));
	}

	public static String hskGetAgreeInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "hsk.agreeInfo", params);
	}

	public static String AgreeLsy(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "hsk.agree", params);
	}

	public static String deleteOrder(Context context, List<NameValuePair> params) throws Car273Exception {
		return post(context, "order.delete", params);
	}

	public static String getPayOrderInfo(Context context, List<NameValuePair> params) throws Car273Exception {
		return postData(context, "order.payInfo", params);
	}
}
