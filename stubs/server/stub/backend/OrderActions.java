package stub.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import stub.paygate.PayGateServer;

/**
 * Orders and their payment: the store's orders (table "order"), joining orders ("join_order"),
 * their payments ("payment"), the pay channels, the collection agreement, and the QR-code pay status
 * (each query is kept in "pay_query"). The payment itself happens at the payment gateway
 * (PayGateServer): a QR-code payment's code (pay.qrcode) shows the pay content the gateway gave
 * (kept in "pay_order"), and the gateway's notification of a settled payment (pay.notify) records
 * it in "payment" and lowers the order's unpaid amount; until then the status answers unpaid ("R").
 * The orders are the store's: the server holds one account, so one store.
 */
public class OrderActions implements Area {

    private static final String[][] CHANNELS = {
            { "刷卡支付", "银行卡刷卡，T+1到账", "API_POS" },
            { "微信支付", "微信扫码，T+1到账", "API_WXQRCODE" },
            { "支付宝支付", "支付宝扫码，T+1到账", "API_ZFBQRCODE" },
            { "快捷支付", "银行卡快捷支付，T+1到账", "API_MAIBEIQRCODE" } };

    /** The store's joining merchant (role 100): the login that opens the joining orders. */
    public static final String JOIN_USER = "jm01";

    private int mSeq;

    @Override
    public void register(final StubServer server) {
        StartActions.storeUser(server, JOIN_USER, "2", "测试加盟商", "13800000004", 100, "加盟商");

        server.action("order.build", p -> {
            Map<String, Object> r = newOrder(money(StubServer.required(p, "fee")), "");
            r.put("car_number", StubServer.required(p, "car_number"));
            for (String k : new String[] { "vehicle_brand_id", "vehicle_brand", "vehicle_series_id", "vehicle_series",
                    "vehicle_model_id", "vehicle_model" }) {
                r.put(k, p.containsKey(k) ? p.get(k) : "");
            }
            r.put("contract_status", 0);
            r.put("expire_status", 0);
            return Collections.singletonMap("order_no", server.insert("order", r).get("order_no"));
        });

        server.action("joinOrder.build", p -> {
            Map<String, Object> r = newOrder(money(StubServer.required(p, "fee")), "a");
            r.put("name", StubServer.required(p, "name"));
            r.put("card_id", StubServer.required(p, "card_id"));
            return Collections.singletonMap("order_no", server.insert("join_order", r).get("order_no"));
        });

        server.action("order.deptOrderList", p -> list(server, "order", p, "1".equals(p.get("type")), "car_number"));
        server.action("joinOrder.orderList", p -> list(server, "join_order", p, "0".equals(p.get("status")), "name"));

        server.action("order.contract", p -> {
            Map<String, Object> r = order(server, p, "order_no");
            Map<String, Object> d = new LinkedHashMap<String, Object>(r);
            d.put("order_time", r.get("create_time"));
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("fee", r.get("fee"));
            o.put("brokerage", r.containsKey("brokerage") ? r.get("brokerage") : "0");
            o.put("received_fee", r.get("received_fee"));
            o.put("status", r.get("status"));
            d.put("order", o);
            d.put("contract_pic", pictures(server, r.get("contract_pic")));
            d.put("status", r.get("contract_status"));
            return d;
        });

        server.action("order.modifyMoney", p -> {
            modifyMoney(order(server, p, "order_no"), p);
            return null;
        });

        // the contract form also carries the order's amount (fee)
        server.action("order.modifyDetails", p -> {
            Map<String, Object> r = order(server, p, "order_no");
            modifyMoney(r, p);
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().startsWith("_") && !e.getKey().equals("fee") && !e.getKey().equals("order_no")) {
                    r.put(e.getKey(), e.getValue());
                }
            }
            if (p.get("contract_no") != null && !p.get("contract_no").isEmpty()) r.put("contract_status", 2);
            return null;
        });

        server.action("order.delete", p -> {
            Map<String, Object> r = order(server, p, "id");
            server.table("order").remove(r);
            return null;
        });

        server.action("order.paymentList", p -> server.select("payment", "order_no", order(server, p, "order_no").get("order_no")));

        server.action("order.payChannel", p -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String[] c : CHANNELS) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("channel_name", c[0]);
                m.put("channel_detail", c[1]);
                m.put("disabled", "0");
                m.put("t0", "0");
                m.put("trade_type", c[2]);
                list.add(m);
            }
            return list;
        });

        server.action("order.deptAccount", p -> {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("account_name", "测试门店");
            m.put("receive_name", "测试门店预存款账户");
            m.put("receive_bank", "民生银行 6226000000000001");
            BigDecimal received = BigDecimal.ZERO;
            for (Map<String, Object> r : server.table("payment")) {
                received = received.add(new BigDecimal(String.valueOf(r.get("fee"))));
            }
            m.put("balance", received);
            return m;
        });

        server.action("hsk.orderInfo", p -> {
            Map<String, Object> r = order(server, p, "order_no");
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("car_number", r.get("car_number"));
            m.put("order_no", r.get("order_no"));
            m.put("amount", r.get("unreceived_fee"));
            m.put("pay_amt", r.get("received_fee"));
            m.put("total_amt", r.get("fee"));
            m.put("status", r.get("status"));
            return m;
        });

        server.action("hsk.joinOrderInfo", p -> find(server, "join_order", StubServer.required(p, "order_no")));

        server.action("hsk.agreeInfo", p -> {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("rate", "0.6%");
            m.put("content", "收款服务协议：门店同意通过本服务向客户收取车款，费率按每笔交易金额计算。");
            m.put("agreed", server.table("agreed").isEmpty() ? 0 : 1);
            return m;
        });

        server.action("hsk.agree", p -> {
            if (server.table("agreed").isEmpty()) {
                server.insert("agreed", Collections.singletonMap("agreed", 1));
            }
            return null;
        });

        server.action("order.payInfo", p -> {
            String no = StubServer.required(p, "order_no");
            Map<String, Object> r = find(server, no.startsWith("a") ? "join_order" : "order", no);
            BigDecimal amount = money(StubServer.required(p, "amount"));
            if (amount.compareTo(new BigDecimal(String.valueOf(r.get("unreceived_fee")))) > 0) {
                throw new StubServer.Refusal(1, "付款金额不能大于未付金额");
            }
            String type = p.containsKey("trade_type") ? p.get("trade_type") : "";
            String seq = no + "-" + (++mSeq);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("amount", amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
            m.put("merchantSeq", seq);
            m.put("merchantName", "测试门店");
            m.put("orderInfo", "订单" + no + "收款");
            // where the gateway notifies a settled payment (pay.notify)
            m.put("notifyUrl", server.getAddress() + "/pay.notify");
            Map<String, Object> pay = new LinkedHashMap<String, Object>();
            pay.put("merchantSeq", seq);
            pay.put("trade_type", type);
            pay = server.insert("pay_order", pay);
            if (type.endsWith("QRCODE")) {
                try {
                    pay.put("content", PayGateServer.start().createQrOrder(new JSONObject(m)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                m.put("qrcode_url", server.getAddress() + "/pay.qrcode?merchantSeq=" + seq + "&trade_type=" + type);
                return m;
            }
            m.put("defaultTradeType", "0");
            m.put("selectTradeType", "0");
            m.put("isShowSuccess", "1");
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("trade_type", "0");
            out.put("orderinfo", Base64.getEncoder().encodeToString(new Gson().toJson(m).getBytes(StandardCharsets.UTF_8)));
            return out;
        });

        server.action("pay.qrcodeStatus", p -> {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("merchantSeq", StubServer.required(p, "merchantSeq"));
            server.insert("pay_query", m);
            m.put("tradeStatus", server.select("payment", "merchantSeq", m.get("merchantSeq")).isEmpty() ? "R" : "S");
            return m;
        });

        // the QR code (PNG) of a QR-code payment's pay content
        server.action("pay.qrcode", p -> {
            List<Map<String, Object>> pays = server.select("pay_order", "merchantSeq", StubServer.required(p, "merchantSeq"));
            if (pays.isEmpty() || pays.get(0).get("content") == null) throw new StubServer.Refusal(1, "订单不存在");
            try {
                BitMatrix code = new QRCodeWriter().encode(String.valueOf(pays.get(0).get("content")), BarcodeFormat.QR_CODE, 200, 200);
                BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < code.getHeight(); y++) {
                    for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // the gateway's notification of a settled payment: recorded once, lowering the order's unpaid amount
        server.action("pay.notify", p -> {
            String seq = StubServer.required(p, "merchantSeq");
            if (!"S".equals(p.get("tradeStatus")) || !server.select("payment", "merchantSeq", seq).isEmpty()) return "success";
            String no = seq.substring(0, Math.max(0, seq.lastIndexOf('-')));
            Map<String, Object> r = find(server, no.startsWith("a") ? "join_order" : "order", no);
            BigDecimal fee = money(StubServer.required(p, "amount")).movePointLeft(2);
            BigDecimal received = new BigDecimal(String.valueOf(r.get("received_fee"))).add(fee);
            BigDecimal unreceived = new BigDecimal(String.valueOf(r.get("fee"))).subtract(received);
            r.put("received_fee", plain(received));
            r.put("unreceived_fee", plain(unreceived));
            settle(r, unreceived);
            List<Map<String, Object>> pays = server.select("pay_order", "merchantSeq", seq);
            Object tradeType = pays.isEmpty() ? null : pays.get(0).get("trade_type");
            String channel = CHANNELS[0][0];
            for (String[] c : CHANNELS) {
                if (c[2].equals(tradeType)) channel = c[0];
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("order_no", no);
            m.put("merchantSeq", seq);
            m.put("type", 1);
            m.put("fee", plain(fee));
            m.put("pay_channel", channel);
            m.put("payee_realname", "测试门店");
            m.put("payee_bank", "民生银行 6226000000000001");
            m.put("trans_time", System.currentTimeMillis() / 1000);
            // the agreement's rate (hsk.agreeInfo)
            m.put("handling_fee", fee.multiply(new BigDecimal("0.006")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            server.insert("payment", m);
            return "success";
        });
    }

    private Map<String, Object> newOrder(BigDecimal fee, String prefix) throws StubServer.Refusal {
        if (fee.signum() <= 0) throw new StubServer.Refusal(1, "订单金额必须大于0");
        Date now = new Date();
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("order_no", prefix + new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", ++mSeq));
        r.put("fee", fee.toPlainString());
        r.put("received_fee", "0");
        r.put("unreceived_fee", fee.toPlainString());
        r.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        r.put("status", prefix.isEmpty() ? (Object) 0 : "0");
        r.put("status_name", "未付款");
        return r;
    }

    /** A page of the rows, newest first, filtered by keyword (order number or nameKey) and, if asked, to the unpaid ones. */
    private static Map<String, Object> list(StubServer server, String table, Map<String, String> p, boolean unpaid,
            String nameKey) throws StubServer.Refusal {
        int page = StubServer.intParam(p, "page", 1);
        int size = StubServer.intParam(p, "pagesize", 10);
        if (page < 1 || size < 1) throw new StubServer.Refusal(1, "分页参数错误");
        String keyword = p.get("keyword");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : server.table(table)) {
            if (unpaid && new BigDecimal(String.valueOf(r.get("unreceived_fee"))).signum() == 0) continue;
            if (keyword != null && !keyword.isEmpty() && !String.valueOf(r.get("order_no")).contains(keyword)
                    && !String.valueOf(r.get(nameKey)).contains(keyword)) continue;
            rows.add(r);
        }
        Collections.reverse(rows);
        return Collections.singletonMap("list", StubServer.page(rows, (page - 1) * size, size));
    }

    private static Map<String, Object> order(StubServer server, Map<String, String> p, String key) throws StubServer.Refusal {
        List<Map<String, Object>> rows = server.select("order", key, StubServer.required(p, key));
        if (!rows.isEmpty()) return rows.get(0);
        throw new StubServer.Refusal(1, "订单不存在");
    }

    private static Map<String, Object> find(StubServer server, String table, String no) throws StubServer.Refusal {
        List<Map<String, Object>> rows = server.select(table, "order_no", no);
        if (!rows.isEmpty()) return rows.get(0);
        throw new StubServer.Refusal(1, "订单不存在");
    }

    private static BigDecimal money(String s) throws StubServer.Refusal {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Refusal(1, "金额格式错误");
        }
    }

    private static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    /** The contract's pictures: each saved path with the address of its upload (upload.carImage). */
    private static List<Map<String, Object>> pictures(StubServer server, Object paths) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (paths == null) return list;
        for (String path : String.valueOf(paths).split(",")) {
            if (path.isEmpty()) continue;
            Map<String, Object> picture = new LinkedHashMap<String, Object>();
            picture.put("file_path", path);
            for (Map<String, Object> image : server.select("image", "file_path", path)) picture.put("url", image.get("url"));
            list.add(picture);
        }
        return list;
    }

    private static void modifyMoney(Map<String, Object> r, Map<String, String> p) throws StubServer.Refusal {
        BigDecimal fee = money(StubServer.required(p, "fee"));
        if (fee.signum() <= 0) throw new StubServer.Refusal(1, "订单金额必须大于0");
        BigDecimal received = new BigDecimal(String.valueOf(r.get("received_fee")));
        if (fee.compareTo(received) < 0) throw new StubServer.Refusal(1, "订单金额不能小于已付金额");
        r.put("fee", fee.toPlainString());
        r.put("unreceived_fee", fee.subtract(received).toPlainString());
        if (received.signum() > 0) settle(r, fee.subtract(received));
    }

    /** A paid order's status follows what is still unpaid: 1 部分付款, 3 已付款. */
    private static void settle(Map<String, Object> r, BigDecimal unreceived) {
        int status = unreceived.signum() > 0 ? 1 : 3;
        r.put("status", r.get("status") instanceof String ? (Object) String.valueOf(status) : status);
        r.put("status_name", status == 1 ? "部分付款" : "已付款");
    }
}
