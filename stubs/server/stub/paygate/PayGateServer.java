/*
 * Stand-in for the pay SDK's payment gateway (payOrderServerUrl, under /gate) and the merchant's
 * order server (receiveOrderServerUrl, under /merchant): billing services that can't be had here.
 * A loopback com.sun.net.httpserver speaking what BaseService and the services send: the session
 * key request RSA-encrypted with this server's key, the bodies AES-encrypted with the session key.
 * Payments are declined and pay results stay unpaid ("R") unless a test calls setPaid(true); a
 * settled payment is posted to the order's notifyUrl, as a gateway notifies the merchant. The
 * merchant's QR-code orders (createQrOrder) are paid by opening their pay content (/gate/qrpay.do).
 * A reader's online step (the 8583 message, raw at /merchant/lais or Base64 as payInfo of pay.do
 * trade type "3"; the reader stand-ins write its fields as "NNNvalue^" with the 8583 field number)
 * is answered (after a 2-byte length header when the message had one) with the host's response
 * code: "51" (declined) unless paid, then "00" followed by the card (002) and trace (011) echoed,
 * the host's time (012 HHmmss, 013 MMdd), a reference number of its own (037) and, for a balance
 * inquiry (003 starting "31"), the card's balance set by setBalance (054, fen); after a test's
 * setOnlineUnanswered(true) the answer is empty.
 * start() points the SDK at it through the system properties cmbc.payOrderServerUrl,
 * cmbc.receiveOrderServerUrl and cmbc.publicKeyStr (read by PropertiesUtil on first use), and
 * the SDK demo at its merchant side (cmbc.demoReceiveOrderUrl, cmbc.demoPayOrderUrl), which
 * answers the order cipher built from the order fields the demo posts.
 */
package stub.paygate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGateServer {

	private static PayGateServer instance;

	private final HttpServer server;
	private final KeyPair keyPair;
	private final SecureRandom random = new SecureRandom();
	/** session key by token id */
	private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
	/** reserved mobile number by card number */
	private final Map<String, String> cards = Collections.synchronizedMap(new HashMap<String, String>());
	/** card balances in fen, answered to a balance inquiry (processing code 31) */
	private final Map<String, Long> balances = Collections.synchronizedMap(new HashMap<String, Long>());
	private final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
	/** decrypted requests in arrival order: "path transCode" followed by the plain body */
	private final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
	private volatile boolean paid;
	private volatile boolean unanswered;
	private volatile JSONObject lastOrder = new JSONObject();
	/** QR-code orders the merchant created, by merchantSeq */
	private final Map<String, JSONObject> qrOrders = Collections.synchronizedMap(new HashMap<String, JSONObject>());

	public static synchronized PayGateServer start() throws Exception {
		if (instance == null) {
			instance = new PayGateServer();
		}
		return instance;
	}

	private PayGateServer() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("cmbc.payOrderServerUrl", base + "/gate");
		System.setProperty("cmbc.receiveOrderServerUrl", base + "/merchant");
		System.setProperty("cmbc.publicKeyStr", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
		System.setProperty("cmbc.demoReceiveOrderUrl", base + "/merchant/merchantdemo/lcbpServlet");
		System.setProperty("cmbc.demoPayOrderUrl", base + "/merchant/payEmu/cipher.html");
	}

	/** The merchant's order cipher for invokePaySDK: trade type "0" takes it whole. */
	public static String orderCipher(JSONObject order) {
		return Base64.getEncoder().encodeToString(order.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Registers a card with the mobile number the SMS code goes to. */
	public void addCard(String cardNum, String mobile) {
		cards.put(cardNum, mobile);
	}

	/** Only a test's own call leaves the reader's online step without the host's answer (an unknown outcome). */
	public void setOnlineUnanswered(boolean unanswered) {
		this.unanswered = unanswered;
	}

	/** Sets the balance (in fen) the host holds for a card. */
	public void setBalance(String cardNum, long fen) {
		balances.put(cardNum, fen);
	}

	/** Only a test's own call sets a payment paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public String smsCode(String cardNum) {
		return smsCodes.get(cardNum);
	}

	/** Plain bodies received at a path ending (e.g. "/appserver/query.do" or "PAY_I001"). */
	public List<JSONObject> received(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		synchronized (requests) {
			for (String[] r : requests) {
				if (r[0].endsWith(key)) {
					out.add(parse(r[1]));
				}
			}
		}
		return out;
	}

	/**
	 * The merchant's server creates a QR-code order (merchantSeq, amount in fen, notifyUrl): the
	 * answer is the pay content that the code shows, the address a payer's wallet opens to pay.
	 */
	public String createQrOrder(JSONObject order) {
		qrOrders.put(order.optString("merchantSeq"), order);
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gate/qrpay.do?merchantSeq=" + order.optString("merchantSeq");
	}

	public void reset() {
		requests.clear();
		smsCodes.clear();
		paid = false;
		unanswered = false;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			byte[] raw = read(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/lais")) {
				byte[] reply = host(path, raw);
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
				return;
			}
			Map<String, String> form = form(new String(raw, StandardCharsets.UTF_8));
			if (path.endsWith("/qrpay.do")) {
				answer = qrPay(form(exchange.getRequestURI().getRawQuery()).get("merchantSeq"));
			} else if (path.endsWith("/lcbpServlet") || path.endsWith("/cipher.html")) {
				answer = demoOrder(path, form);
			} else if (path.startsWith("/merchant/")) {
				answer = merchant(path, new JSONObject(form.get("requestJson")));
			} else {
				answer = gate(path, form);
			}
		} catch (Exception e) {
			answer = null;
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The SDK demo's merchant: the order cipher built from the posted order fields, for trade type "0" or (wrapped) "1". */
	private static String demoOrder(String path, Map<String, String> form) throws JSONException {
		String cipher = orderCipher(new JSONObject(form));
		if (path.endsWith("/lcbpServlet")) {
			return cipher;
		}
		return new JSONObject().put("merchantNum", form.get("merchantNum")).put("merchantSeq", form.get("merchantSeq")).put("businessContext", cipher).toString();
	}

	/** The merchant server: JSON envelope in the form field requestJson. */
	private String merchant(String path, JSONObject envelope) throws Exception {
		String context = envelope.optString("businessContext");
		JSONObject reply = new JSONObject();
		if (path.endsWith("/appserver/init.do")) {
			return newSession(context, reply);
		}
		String tokenId = envelope.optString("reserveJson").isEmpty() ? "" : new JSONObject(envelope.getString("reserveJson")).optString("tokenId");
		String key = sessions.get(tokenId);
		if (key == null) {
			return gateError(reply, "TOKEN_INVALID", "会话已失效", envelope.optString("merchantSeq"));
		}
		JSONObject body = new JSONObject();
		if (path.endsWith("/appserver/showpath.do")) {
			requests.add(new String[] { path, context });
			body = order(new String(Base64.getDecoder().decode(context), StandardCharsets.UTF_8));
		} else {
			String plain = aes(Cipher.DECRYPT_MODE, key, context);
			requests.add(new String[] { path, plain });
			JSONObject request = parse(plain);
			if (path.endsWith("/appserver/pay.do") && "1".equals(request.optString("selectTradeType"))) {
				String url = "weixin://wxpay/bizpayurl?pr=" + lastOrder.optString("merchantSeq");
				body.put("payInfo", Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
			} else if ("3".equals(request.optString("selectTradeType"))) {
				byte[] iso = host(path, Base64.getDecoder().decode(request.optString("payInfo")));
				body.put("payInfo", Base64.getEncoder().encodeToString(iso));
				if (!paid) {
					reply.put("gateReturnType", "E");
					reply.put("gateReturnCode", "PAY_DECLINED");
					reply.put("gateReturnMessage", "交易被拒绝：余额不足");
					reply.put("merchantSeq", lastOrder.optString("merchantSeq"));
				}
			}
			if (paid && !(path.endsWith("/appserver/pay.do") && "1".equals(request.optString("selectTradeType")))) {
				notifyMerchant(lastOrder);
			}
			body.put("tradeStatus", paid ? "S" : "R");
			body.put("amount", lastOrder.optString("amount"));
			body.put("merchantSeq", lastOrder.optString("merchantSeq"));
			body.put("merchantName", lastOrder.optString("merchantName"));
			body.put("orderInfo", lastOrder.optString("orderInfo"));
		}
		reply.put("businessContext", aes(Cipher.ENCRYPT_MODE, key, body.toString()));
		return reply.toString();
	}

	/** The payment gateway: form posts with transCode and the pay token in reserveJson. */
	private String gate(String path, Map<String, String> form) throws Exception {
		String context = form.get("businessContext");
		String seq = form.get("merchantSeq");
		JSONObject reply = new JSONObject();
		reply.put("merchantSeq", seq == null ? "" : seq);
		if (path.endsWith("/key/service.do")) {
			return newSession(context, reply);
		}
		String reserve = form.get("reserveJson");
		String key = reserve == null ? null : sessions.get(new JSONObject(reserve).optString("tokenId"));
		if (key == null) {
			return gateError(reply, "TOKEN_INVALID", "会话已失效", seq);
		}
		String transCode = form.get("transCode");
		JSONObject body;
		if (path.endsWith("/trans/service.do")) {
			requests.add(new String[] { path, context });
			body = order(new String(Base64.getDecoder().decode(context), StandardCharsets.UTF_8));
		} else {
			String plain = aes(Cipher.DECRYPT_MODE, key, context);
			requests.add(new String[] { path + " " + transCode, plain });
			JSONObject request = parse(plain);
			String card = request.optString("cardNum");
			String mobile = cards.get(card);
			if (mobile == null) {
				return gateError(reply, "CARD_UNKNOWN", "卡号未开通快捷支付", seq);
			}
			body = new JSONObject();
			if ("PAY_I001".equals(transCode)) {
				smsCodes.put(card, String.format("%06d", random.nextInt(1000000)));
				body.put("mobile", mobile);
			} else if (!request.optString("checkCode").equals(smsCodes.get(card))) {
				return gateError(reply, "CODE_ERROR", "短信验证码错误", seq);
			} else if (!paid) {
				return gateError(reply, "PAY_DECLINED", "交易被拒绝：余额不足", seq);
			}
			if ("PAY_T001".equals(transCode)) {
				notifyMerchant(lastOrder);
			}
		}
		reply.put("gateReturnType", "S");
		reply.put("businessContext", aes(Cipher.ENCRYPT_MODE, key, body.toString()));
		return reply.toString();
	}

	/** A payer's wallet opens a QR code's pay content: declined unless paid, then the payment is settled. */
	private String qrPay(String seq) throws Exception {
		JSONObject order = seq == null ? null : qrOrders.get(seq);
		if (order == null) {
			return new JSONObject().put("tradeStatus", "E").put("message", "订单不存在").toString();
		}
		if (paid) {
			notifyMerchant(order);
		}
		return new JSONObject().put("merchantSeq", seq).put("tradeStatus", paid ? "S" : "R")
				.put("message", paid ? "支付成功" : "交易被拒绝：余额不足").toString();
	}

	/** A settled payment is posted to the order's notifyUrl (if it gave one), as a gateway notifies the merchant. */
	private void notifyMerchant(JSONObject order) throws IOException {
		String url = order.optString("notifyUrl");
		if (url.isEmpty()) {
			return;
		}
		String body = "merchantSeq=" + URLEncoder.encode(order.optString("merchantSeq"), "UTF-8") + "&amount="
				+ URLEncoder.encode(order.optString("amount"), "UTF-8") + "&tradeStatus=S";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		read(connection.getInputStream());
		connection.disconnect();
	}

	/** The host's 8583 answer to a reader's message: its response code, then its fields (see the top). */
	private byte[] host(String path, byte[] iso) {
		StringBuilder hex = new StringBuilder();
		for (byte b : iso) {
			hex.append(String.format("%02X", b & 0xff));
		}
		requests.add(new String[] { path + " 8583", new JSONObject(Collections.singletonMap("iso", hex.toString())).toString() });
		if (unanswered) {
			return new byte[0];
		}
		int header = iso.length >= 2 && ((iso[0] & 0xff) << 8 | (iso[1] & 0xff)) == iso.length - 2 ? 2 : 0; // a 2-byte length header, answered in kind
		Map<String, String> fields = new HashMap<String, String>();
		for (String field : new String(iso, header, iso.length - header, StandardCharsets.ISO_8859_1).split("\\^")) {
			if (field.length() > 3) {
				fields.put(field.substring(0, 3), field.substring(3));
			}
		}
		String now = new SimpleDateFormat("MMddHHmmss").format(new Date());
		StringBuilder reply = new StringBuilder(paid ? "00" : "51");
		if (paid) {
			reply.append("002").append(fields.get("002")).append("^011").append(fields.get("011")).append("^012").append(now.substring(4))
					.append("^013").append(now.substring(0, 4)).append("^037").append(String.format("%012d", (random.nextLong() >>> 1) % 1000000000000L)).append('^');
		}
		if (paid && String.valueOf(fields.get("003")).startsWith("31")) {
			Long balance = balances.get(fields.get("002"));
			reply.append("054").append(String.format("%012d", balance == null ? 0 : balance)).append('^');
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.US_ASCII);
		byte[] out = new byte[header + body.length];
		if (header == 2) {
			out[0] = (byte) (body.length >> 8);
			out[1] = (byte) body.length;
		}
		System.arraycopy(body, 0, out, header, body.length);
		return out;
	}

	/** Session key exchange: R1 comes RSA-encrypted, the reply is encrypted with R1, the key is R1[0,8) + R2[8,16). */
	private String newSession(String rsaCipher, JSONObject reply) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
		String r1 = new JSONObject(new String(rsa.doFinal(Base64.getDecoder().decode(rsaCipher)), StandardCharsets.UTF_8)).getString("randCipher");
		byte[] seed = new byte[8];
		random.nextBytes(seed);
		StringBuilder r2 = new StringBuilder();
		for (byte b : seed) {
			r2.append(String.format("%02x", b & 0xff));
		}
		String tokenId = UUID.randomUUID().toString();
		sessions.put(tokenId, r1.substring(0, 8) + r2.substring(8, 16));
		JSONObject body = new JSONObject().put("tokenId", tokenId).put("randCipher", r2.toString());
		reply.put("gateReturnType", "S");
		reply.put("businessContext", aes(Cipher.ENCRYPT_MODE, r1, body.toString()));
		return reply.toString();
	}

	/** The order fields the cashier shows, taken from the merchant's order. */
	private JSONObject order(String orderJson) throws JSONException {
		JSONObject order = new JSONObject(orderJson);
		lastOrder = order;
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		order.put("transDate", now.substring(0, 8));
		order.put("transTime", now.substring(8));
		order.put("returnBackJson", "{}");
		return order;
	}

	private String gateError(JSONObject reply, String code, String message, String seq) throws JSONException {
		reply.put("gateReturnType", "E");
		reply.put("gateReturnCode", code);
		reply.put("gateReturnMessage", message);
		reply.put("merchantSeq", seq == null ? "" : seq);
		reply.put("businessContext", "");
		return reply.toString();
	}

	/** AES/ECB/PKCS5Padding with the key string's bytes; the cipher text is upper-case hex. */
	static String aes(int mode, String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		}
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	private static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
