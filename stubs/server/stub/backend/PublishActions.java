package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Publishing: cars for sale (table "sale": the posted fields, plus id = info_id, account, images =
 * image [{file_path, url, cover, is_plate, type}], contact_telephone, insert_time, status 0 = 审核中,
 * car_status 4 (待审核 in sale.statusList) unless a draft, status_show 待审核 / 草稿 (is_draft 1),
 * brand_caption from the names of the picked brand, series and model in the car database; a draft updated
 * as no draft is published), buy requests (table "buy": the posted fields plus id = info_id, account,
 * insert_time, contact_telephone = telephone, brind_name = brand_caption from the car database, status 1 求购中,
 * card_age and air_displacement as numbers,
 * carAgeName and runKmName), both with the account's follow_user_name and dept_name (table "user"),
 * uploaded images (table "image": file_path, url, name, kind, size, data in Base64; the url answers the file),
 * service promises (the account's user row's service_promise). Publishing needs a logged-in passport.
 */
public class PublishActions implements Area {

    private static final String[] SALE_REQUIRED = {"brand_id", "price", "kilometer", "card_time",
            "contact_user", "telephone", "description"};
    private static final String[] BUY_REQUIRED = {"contact_user", "telephone", "min_price", "max_price"};

    @Override
    public void register(final StubServer server) {
        server.action("sale.publishSale", params -> {
            Map<String, Object> r = server.insert("sale", saleRow(server, params, SALE_REQUIRED));
            r.put("status", "0");
            r.put("insert_time", CarsActions.now());
            r.put("info_id", r.get("id"));
            listed(server, r);
            return Collections.singletonMap("car_id", r.get("id"));
        });

        server.action("sale.updateSale", params -> {
            Map<String, Object> old = only(server, "sale", StubServer.required(params, "id"));
            Map<String, Object> row = saleRow(server, params, SALE_REQUIRED);
            if (!String.valueOf(old.get("account")).equals(row.get("account"))) {
                throw new StubServer.Refusal(3, "不能修改他人的车源");
            }
            old.putAll(row);
            old.put("update_time", String.valueOf(System.currentTimeMillis() / 1000));
            listed(server, old);
            return Collections.singletonMap("car_id", old.get("id"));
        });

        server.action("sale.deleteDraft", params -> {
            Map<String, Object> row = only(server, "sale", StubServer.required(params, "id"));
            if (!"1".equals(String.valueOf(row.get("is_draft")))) {
                throw new StubServer.Refusal(4, "只能删除草稿");
            }
            server.table("sale").remove(row);
            return 1;
        });

        server.action("sale.publishBuy", params -> {
            Map<String, Object> row = buyRow(server, params);
            row.put("insert_time", CarsActions.now());
            row.put("status", 1);
            row.put("status_show", "求购中");
            Map<String, Object> stored = server.insert("buy", row);
            stored.put("info_id", stored.get("id"));
            return Collections.singletonMap("id", stored.get("id"));
        });

        server.action("sale.updateBuy", params -> {
            Map<String, Object> old = only(server, "buy", StubServer.required(params, "id"));
            Map<String, Object> row = buyRow(server, params);
            if (!String.valueOf(old.get("account")).equals(row.get("account"))) {
                throw new StubServer.Refusal(3, "不能修改他人的求购");
            }
            old.putAll(row);
            return Collections.singletonMap("id", old.get("id"));
        });

        server.action("user.servicePromise", params -> {
            String account = account(server, params);
            String promise = StubServer.required(params, "service_promise");
            // kept on the user, whose info (the login's and user.getUserInfo's) answers it
            for (Map<String, Object> user : server.select("user", "account", account)) user.put("service_promise", promise);
            return true;
        });

        for (final String kind : new String[]{"carImage", "checkImage"}) {
            server.action("upload." + kind, params -> {
                account(server, params);
                String name = StubServer.required(params, "file");
                String data = params.get("file_data");
                if (data == null || data.isEmpty()) throw new StubServer.Refusal(1002, "不被接受的文件格式");
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("name", name);
                row.put("kind", kind);
                row.put("size", java.util.Base64.getDecoder().decode(data).length);
                row.put("data", data);
                Map<String, Object> r = server.insert("image", row);
                String path = "/" + kind + "/" + r.get("id") + "_" + name;
                r.put("file_path", path);
                r.put("url", server.getAddress() + "/image" + path);
                // the address answers the file
                server.action("image" + path, p -> java.util.Base64.getDecoder().decode((String) r.get("data")));
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("file_path", path);
                reply.put("url", r.get("url"));
                return reply;
            });
        }
    }

    /** The account of the request's passport; refused when not logged in. */
    static String account(StubServer server, Map<String, String> params) throws StubServer.Refusal {
        String account = server.accountOf(params.get("_api_passport"));
        if (account == null) throw new StubServer.Refusal(10, "请先登录");
        return account;
    }

    /** The follow_user_name and dept_name that the lists show: the account's own name and store. */
    private static void staff(StubServer server, Map<String, Object> row) {
        for (Map<String, Object> user : server.select("user", "account", row.get("account"))) {
            row.put("follow_user_name", user.get("real_name"));
            row.put("dept_name", user.get("dept_name"));
        }
    }

    private static Map<String, Object> only(StubServer server, String table, String id) throws StubServer.Refusal {
        List<Map<String, Object>> rows = server.select(table, "id", id);
        if (rows.isEmpty()) throw new StubServer.Refusal(2, "记录不存在: " + id);
        return rows.get(0);
    }

    /**
     * The names the car lists read (see CarsActions): its phone and images, and its status: 草稿 for a draft,
     * else 待审核 for a car new or published from its draft.
     */
    private static void listed(StubServer server, Map<String, Object> car) {
        car.put("contact_telephone", car.get("telephone"));
        car.put("image", car.get("images"));
        if ("1".equals(car.get("is_draft"))) car.put("status_show", "草稿");
        else if (car.get("car_status") == null) CarsActions.status(server, car, "4");
    }

    /** The posted car: plain fields as they are, image[i][key] fields gathered into "images". */
    private static Map<String, Object> saleRow(StubServer server, Map<String, String> params, String[] required)
            throws StubServer.Refusal {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("account", account(server, params));
        boolean draft = "1".equals(params.get("is_draft"));
        Map<Integer, Map<String, Object>> images = new TreeMap<Integer, Map<String, Object>>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("_")) continue;
            if (k.matches("image\\[\\d+\\]\\[\\w+\\]")) {
                int i = Integer.parseInt(k.substring(6, k.indexOf(']')));
                Map<String, Object> image = images.get(i);
                if (image == null) images.put(i, image = new LinkedHashMap<String, Object>());
                image.put(k.substring(k.lastIndexOf('[') + 1, k.length() - 1), e.getValue());
            } else if (!k.equals("id")) {
                row.put(k, e.getValue());
            }
        }
        if (!draft) {
            for (String key : required) StubServer.required(params, key);
        }
        for (Map<String, Object> image : images.values()) {
            // an uploaded file's address (see upload.carImage)
            List<Map<String, Object>> uploaded = server.select("image", "file_path", image.get("file_path"));
            if (!uploaded.isEmpty()) image.put("url", uploaded.get(0).get("url"));
        }
        row.put("images", new ArrayList<Map<String, Object>>(images.values()));
        row.put("brand_caption", caption(server, params));
        staff(server, row);
        return row;
    }

    /** "brand series 2015款 model" from the car database, or the posted model_name for a model it lacks. */
    static String caption(StubServer server, Map<String, String> params) {
        StringBuilder caption = new StringBuilder();
        for (Map<String, Object> r : server.select("car_brand", "id", params.get("brand_id"))) caption.append(r.get("name")).append(' ');
        for (Map<String, Object> r : server.select("car_series", "id", params.get("series_id"))) caption.append(r.get("name")).append(' ');
        List<Map<String, Object>> models = server.select("car_model", "id", params.get("model_id"));
        if (!models.isEmpty()) {
            caption.append(models.get(0).get("model_year")).append("款 ").append(models.get(0).get("text"));
        } else if (params.get("model_name") != null) {
            caption.append(params.get("model_name"));
        }
        return caption.toString().trim();
    }

    private static Map<String, Object> buyRow(StubServer server, Map<String, String> params) throws StubServer.Refusal {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("account", account(server, params));
        for (String key : BUY_REQUIRED) StubServer.required(params, key);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().startsWith("_") && !e.getKey().equals("id")) row.put(e.getKey(), e.getValue());
        }
        row.put("contact_telephone", row.get("telephone")); // the phone my buy detail reads
        // named from its brand and series in the car database, as the buy lists and the detail show it
        row.put("brind_name", caption(server, params));
        row.put("brand_caption", row.get("brind_name"));
        // the age and displacement codes kept as numbers ("0103" is 103), which the detail names; the age's
        // and mileage's names, and the salesman's name and store, which the buy lists show
        for (String key : new String[] {"card_age", "air_displacement"}) {
            String v = params.get(key);
            if (v != null && v.matches("\\d+")) row.put(key, String.valueOf(Integer.parseInt(v)));
        }
        String age = String.valueOf(row.get("card_age")), km = params.get("kilometer");
        int a = age.matches("\\d+") ? Integer.parseInt(age) : -1;
        row.put("carAgeName", a < 0 ? "" : a < 100 ? a + "年内" : a % 100 == 99 ? a / 100 + "年以上" : a / 100 + "-" + a % 100 + "年");
        row.put("runKmName", km == null || km.isEmpty() ? "" : km + "万公里以下");
        staff(server, row);
        return row;
    }
}
