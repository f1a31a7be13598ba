package stub.backend;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The tools' actions: VIN decoding (vin.search by the VIN's maker prefix, table "vin_model", giving
 * the models of the maker's series in the car database and the model year of the VIN's 10th
 * character; vin.byPicture reads a VIN from a barcode in the posted picture), price assessment
 * (eval.priceAssess: the model's factory price in 万 from table "car_model", depreciated by age and kilometres;
 * sale.similarCars from the cars on sale (car_status 1 or 6) of table "sale", is_self 1 for the user's own), inspection booking (ckb.orderCheckSubmit into
 * "ckb_order", titled with the car's model as PublishActions titles a car, which ckb.orderCheckList lists
 * and sale.checkCarNumber finds a plate's booking in; a booked plate is refused; order.checkShow), the
 * skeleton parts (ckb.skeleton, table "skeleton"), feedback (feedback.add into "feedback") and
 * the user's share pages (user.shareInfo, table "share_info"). Submissions need a logged-in
 * passport.
 */
public class ToolActions implements Area {

    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    private static final String REPEAT = "该车牌已预约检测";

    @Override
    public void register(final StubServer server) {
        String[][] parts = {{"左前纵梁", "101"}, {"右前纵梁", "102"}, {"左A柱", "103"}, {"右A柱", "104"},
                {"左B柱", "105"}, {"右B柱", "106"}, {"左后纵梁", "107"}, {"右后纵梁", "108"}};
        for (String[] p : parts) server.insert("skeleton", map("name", p[0], "code", p[1]));
        server.insert("share_info", map("share_app", "WechatMoments", "title", "我的店铺", "content", "欢迎看车",
                "cover_url", "http://img.cardealer.example/shop.jpg", "link_url", "http://m.usedcars.example/shop?user="));
        server.insert("share_info", map("share_app", "SinaWeibo", "title", "我的店铺", "content", "欢迎看车",
                "cover_url", "http://img.cardealer.example/shop.jpg", "link_url", "http://m.usedcars.example/shop?user="));

        // the makers' prefixes (WMI) and the series of the car database each maker builds
        server.insert("vin_model", map("prefix", "LSV", "maker", "上汽大众", "series_id", "11"));
        server.insert("vin_model", map("prefix", "LFV", "maker", "一汽-大众", "series_id", "12"));
        server.insert("vin_model", map("prefix", "LFM", "maker", "一汽丰田", "series_id", "21"));

        server.action("vin.search", params -> {
            String vin = StubServer.required(params, "vin").toUpperCase();
            List<Object> sections = new ArrayList<Object>();
            int year = VIN.matcher(vin).matches() ? modelYear(vin.charAt(9)) : 0;
            for (Map<String, Object> m : server.table("vin_model")) {
                if (year == 0 || !vin.startsWith(String.valueOf(m.get("prefix")))) continue;
                for (Map<String, Object> model : server.select("car_model", "series_id", m.get("series_id"))) {
                    String text = String.valueOf(model.get("text"));
                    Matcher displacement = Pattern.compile("\\d\\.\\d[TL]").matcher(text);
                    sections.add(list(
                            map("title", "基本信息", "data", list(cell("101", brandOf(server, model)), cell("102", seriesOf(server, model)),
                                    cell("103", year), cell("212", carName(server, model)))),
                            map("title", "发动机", "data", list(cell("104", displacement.find() ? displacement.group() : ""),
                                    cell("105", text.contains("手动") ? "手动" : "自动")))));
                }
            }
            if (sections.isEmpty()) throw new StubServer.Refusal(1, "未查询到该VIN码的车型");
            return sections;
        });

        // the VIN is read from a barcode in the picture
        server.action("vin.byPicture", params -> {
            StubServer.Raw reply = new StubServer.Raw();
            byte[] pic = Base64.getMimeDecoder().decode(StubServer.required(params, "pic"));
            String text = "";
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(pic));
                int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                        image.getWidth(), image.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
            } catch (Exception e) {
                // not a picture, or no barcode in it
            }
            Matcher m = VIN.matcher(text.toUpperCase());
            if (m.find()) {
                reply.put("code", 0);
                reply.put("data", map("vin", m.group()));
            } else {
                reply.put("code", 1);
                reply.put("msg", "未能识别图片中的VIN码");
            }
            return reply;
        });

        server.action("eval.priceAssess", params -> {
            loggedIn(server, params);
            String modelId = StubServer.required(params, "model_id");
            List<Map<String, Object>> models = server.select("car_model", "id", modelId);
            if (models.isEmpty()) throw new StubServer.Refusal(1, "暂无该车型的估价数据");
            // the factory price (var.factoryPrice), in 万
            double newPrice = Double.parseDouble(String.valueOf(models.get(0).get("price")));
            Calendar now = Calendar.getInstance();
            int months = (now.get(Calendar.YEAR) - StubServer.intParam(params, "year", now.get(Calendar.YEAR))) * 12
                    + now.get(Calendar.MONTH) + 1 - StubServer.intParam(params, "month", 1);
            double km = Double.parseDouble(StubServer.required(params, "kilometer"));
            double price = newPrice * Math.pow(0.85, Math.max(0, months) / 12.0) * Math.max(0.5, 1 - km * 0.02);
            double trans = price * 0.95;
            String name = seriesOf(server, models.get(0)) + String.valueOf(models.get(0).get("text"));
            return map("price", money(price), "price_range", money(price * 0.95) + "-" + money(price * 1.05),
                    "price_c", money(trans), "price_c_range", money(trans * 0.95) + "-" + money(trans * 1.05),
                    "kilometer", params.get("kilometer"),
                    "new_price_links", list(map("title", "厂商指导价" + money(newPrice) + "万",
                            "url", "http://price.usedcars.example/model/" + modelId)),
                    "other_price_links", list(map("title", "58同城" + name, "url", "http://58.example/ershouche/" + modelId),
                            map("title", "赶集" + name, "url", "http://ganji.example/ershouche/" + modelId)));
        });

        server.action("sale.similarCars", params -> {
            int limit = StubServer.intParam(params, "limit", 10);
            List<Map<String, Object>> rows = server.select("sale", "model_id", StubServer.required(params, "model_id"));
            rows.removeIf(r -> !CarsActions.onSale(r));
            // is_self 1 for the passport's account's cars, as the car lists answer it (a row opens my car's detail)
            return map("info", CarsActions.selfMarked(server, StubServer.page(rows, StubServer.intParam(params, "offset", 0) * limit, limit), params));
        });

        server.action("ckb.skeleton", params -> server.table("skeleton"));

        server.action("ckb.orderCheckSubmit", params -> {
            String account = loggedIn(server, params);
            String number = StubServer.required(params, "car_number");
            StubServer.required(params, "detail_address");
            long time = Long.parseLong(StubServer.required(params, "order_check_time"));
            if (time * 1000 < System.currentTimeMillis()) throw new StubServer.Refusal(1, "检测时间已过，请重新选择");
            if (params.get("model_id") == null && params.get("model_text") == null) {
                throw new StubServer.Refusal(1, "缺少参数 model_id");
            }
            if (booked(server, number)) throw new StubServer.Refusal(1, REPEAT);
            Map<String, Object> row = new LinkedHashMap<String, Object>(params);
            row.put("account", account);
            // the car's model, which my inspections show in a row's car-type line and search
            Map<String, String> car = new LinkedHashMap<String, String>(params);
            car.put("model_name", params.get("model_text"));
            row.put("title", PublishActions.caption(server, car));
            row.put("order_status_html", "待检测");
            row.put("order_check_time_html", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000)));
            return server.insert("ckb_order", row).get("id");
        });

        // a plate that already has an inspection booked is a repeat
        server.action("sale.checkCarNumber", params -> {
            boolean repeat = booked(server, StubServer.required(params, "car_number"));
            return map("is_repeat", repeat, "msg", repeat ? REPEAT : "");
        });

        // whether the user may book inspections (the user row's order_check)
        server.action("order.checkShow", params ->
                "1".equals(String.valueOf(StartActions.userOf(server, params).get("order_check"))));

        server.action("feedback.add", params -> {
            String account = loggedIn(server, params);
            String content = StubServer.required(params, "content");
            Map<String, Object> row = new LinkedHashMap<String, Object>(params);
            row.put("account", account);
            row.put("content", content);
            return server.insert("feedback", row).get("id");
        });

        server.action("user.shareInfo", params -> {
            String account = loggedIn(server, params);
            String app = params.get("share_app");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : server.table("share_info")) {
                if (app == null || "all".equals(app) || app.equals(r.get("share_app"))) {
                    Map<String, Object> info = new LinkedHashMap<String, Object>(r);
                    info.put("link_url", r.get("link_url") + account);
                    rows.add(info);
                }
            }
            return rows;
        });
    }

    /** Whether the plate already has an inspection booked. */
    private static boolean booked(StubServer server, String number) {
        return !server.select("ckb_order", "car_number", number).isEmpty();
    }

    private static String loggedIn(StubServer server, Map<String, String> params) throws StubServer.Refusal {
        String account = server.accountOf(params.get("_api_passport"));
        if (account == null) throw new StubServer.Refusal(2, "请先登录");
        return account;
    }

    /** The model year that a VIN's 10th character stands for (a 30-year cycle from 1980), the latest not past next year; 0 if none. */
    private static int modelYear(char c) {
        int i = "ABCDEFGHJKLMNPRSTVWXY123456789".indexOf(c);
        if (i < 0) return 0;
        int year = 1980 + i;
        while (year + 30 <= Calendar.getInstance().get(Calendar.YEAR) + 1) year += 30;
        return year;
    }

    private static Object seriesOf(StubServer server, Map<String, Object> model) {
        List<Map<String, Object>> series = server.select("car_series", "id", model.get("series_id"));
        return series.isEmpty() ? "" : series.get(0).get("name");
    }

    private static Object brandOf(StubServer server, Map<String, Object> model) {
        List<Map<String, Object>> series = server.select("car_series", "id", model.get("series_id"));
        List<Map<String, Object>> brand = server.select("car_brand", "id", series.isEmpty() ? "" : series.get(0).get("brand_id"));
        return brand.isEmpty() ? "" : brand.get(0).get("name");
    }

    private static String carName(StubServer server, Map<String, Object> model) {
        return brandOf(server, model) + " " + seriesOf(server, model) + " " + model.get("text");
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static Map<String, Object> cell(String id, Object value) {
        return map("id", id, "value", value);
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, items);
        return l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
