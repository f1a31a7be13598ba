package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages, business checks, the friends circle, contacts (stores, members, user search) and call
 * records. Tables: "message" (kind "visit" for answers, "check" for verify messages; is_read 0 / 1,
 * 2 once deleted), "business_check" (status 0 unverified, 1 verified), "friend_message",
 * "friend_image", "dept", "member", "call_record", "intention_client", "car_callback".
 */
public class PeopleActions implements Area {

    private static final long T0 = 1700000000L;

    @Override
    public void register(final StubServer server) {
        seed(server);

        server.action("sale.visitMessage", params -> messages(server, "visit", params));
        server.action("sale.checkMessage", params -> messages(server, "check", params));

        server.action("message.count", params -> {
            Map<String, Object> counts = new LinkedHashMap<String, Object>();
            counts.put("check_list", server.select("business_check", "is_read", 0).size());
            counts.put("check_message", unread(server, "check"));
            counts.put("visit_message", unread(server, "visit"));
            return counts;
        });

        server.action("message.listByTime", params -> {
            long time = StubServer.intParam(params, "time", 0);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            long last = time;
            for (Map<String, Object> r : server.table("message")) {
                long t = ((Number) r.get("create_time")).longValue();
                if (t > time && !"2".equals(String.valueOf(r.get("is_read")))) {
                    rows.add(r);
                    last = Math.max(last, t);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("info", rows);
            data.put("time", last);
            return data;
        });

        // Marks messages read (1) or deleted (2); ids and message types are parallel comma lists.
        server.action("message.updateStatus", params -> {
            String[] ids = StubServer.required(params, "id").split(",");
            String[] types = StubServer.required(params, "message_type").split(",");
            int isRead = StubServer.intParam(params, "is_read", 1);
            if (ids.length != types.length || isRead < 0 || isRead > 2) {
                throw new StubServer.Refusal(1, "参数错误");
            }
            for (int i = 0; i < ids.length; i++) {
                for (Map<String, Object> r : server.select("message", "id", ids[i].trim())) {
                    if (String.valueOf(r.get("message_type")).equals(types[i].trim())) {
                        r.put("is_read", isRead);
                    }
                }
            }
            return 1;
        });

        server.action("sale.checkList", params -> {
            String status = params.containsKey("status") ? params.get("status") : "0";
            int isRead = StubServer.intParam(params, "is_read", 2);
            long startTime = StubServer.intParam(params, "start_time", 0);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : newestFirst(server.select("business_check", "status", status))) {
                long t = ((Number) r.get("create_time")).longValue();
                if ((isRead == 2 || isRead == ((Number) r.get("is_read")).intValue())
                        && (startTime <= 0 || t < startTime)) {
                    rows.add(r);
                }
            }
            int limit = StubServer.intParam(params, "limit", 20);
            return Collections.singletonMap("info", StubServer.page(rows, 0, limit));
        });

        server.action("friend.messageCount", params ->
                Collections.singletonMap("new", server.table("friend_message").size()));

        server.action("friend.addMessage", params -> {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("text", params.containsKey("text") ? params.get("text") : "");
            row.put("image_count", StubServer.intParam(params, "image_count", 0));
            row.put("images", "");
            row.put("user", server.accountOf(params.get("_api_passport")));
            return Collections.singletonMap("id", server.insert("friend_message", row).get("id"));
        });

        server.action("upload.friendImage", params -> {
            PublishActions.account(server, params); // refused when not logged in
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("file_path", "friend/" + (server.table("friend_image").size() + 1) + ".jpg");
            server.insert("friend_image", row);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("file_path", row.get("file_path"));
            data.put("url", "http://img.usedcars.example/" + row.get("file_path"));
            return data;
        });

        server.action("friend.addImage", params -> {
            List<Map<String, Object>> rows = server.select("friend_message", "id", StubServer.required(params, "id"));
            if (rows.isEmpty()) throw new StubServer.Refusal(1, "消息不存在");
            rows.get(0).put("images", StubServer.required(params, "images"));
            return 1;
        });

        server.action("friend.deleteMessage", params -> {
            List<Map<String, Object>> rows = server.select("friend_message", "id", StubServer.required(params, "id"));
            server.table("friend_message").removeAll(rows);
            return rows.isEmpty() ? 0 : 1;
        });

        server.action("dept.deptByCity", params ->
                server.select("dept", "city_id", StubServer.required(params, "city_id")));

        server.action("dept.deptList", params -> server.table("dept"));

        server.action("dept.storeCity", params -> {
            List<Object> cities = new ArrayList<Object>();
            List<String> seen = new ArrayList<String>();
            for (Map<String, Object> d : server.table("dept")) {
                String id = String.valueOf(d.get("city_id"));
                if (!seen.contains(id)) {
                    seen.add(id);
                    Map<String, Object> city = new LinkedHashMap<String, Object>();
                    city.put("id", id);
                    city.put("name", d.get("city_name"));
                    cities.add(city);
                }
            }
            return cities;
        });

        server.action("dept.memberList", params ->
                server.select("member", "dept_id", StubServer.required(params, "dept_id")));

        server.action("sale.addressBook", params -> {
            String deptId = StubServer.required(params, "dept_id");
            List<Map<String, Object>> depts = server.select("dept", "id", deptId);
            if (depts.isEmpty()) throw new StubServer.Refusal(1, "门店不存在");
            Map<String, Object> info = new LinkedHashMap<String, Object>(depts.get(0));
            info.put("dept_id", Long.parseLong(deptId));
            info.put("user_info", server.select("member", "dept_id", deptId));
            return Collections.singletonMap("dept_info", info);
        });

        server.action("user.search", params -> {
            String keyword = StubServer.required(params, "keyword");
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : server.table("member")) {
                if (String.valueOf(m.get("real_name")).contains(keyword)
                        || String.valueOf(m.get("username")).contains(keyword)
                        || String.valueOf(m.get("mobile")).contains(keyword)) {
                    Map<String, Object> user = new LinkedHashMap<String, Object>(m);
                    List<Map<String, Object>> dept = server.select("dept", "id", m.get("dept_id"));
                    user.put("dept_name", dept.isEmpty() ? "" : dept.get(0).get("dept_name"));
                    found.add(user);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("total", found.size());
            data.put("list", found);
            return data;
        });

        // query_type user: the records followed by the logged-in account; store: all of the store's, or the
        // chosen salesman's; then the search bar's call time ("time": since, in seconds) and length ("lasting").
        server.action("sale.phoneList", params -> {
            String account = server.accountOf(params.get("_api_passport"));
            String salesman = params.get("salesman");
            boolean store = "store".equals(params.get("query_type"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : server.table("call_record")) {
                String follower = String.valueOf(r.get("follow_user"));
                if ((store ? salesman == null || salesman.isEmpty() || follower.equals(salesman) : follower.equals(account))
                        && searched(r, params)) rows.add(r);
            }
            int start = StubServer.intParam(params, "start", 0);
            int end = StubServer.intParam(params, "end", start + 9);
            return StubServer.page(rows, start, end - start + 1);
        });

        // The sell-car message results: my cars (table "sale", query_type my) whose car_status is the chosen "status" value.
        server.action("sale.todoList", params -> {
            String status = params.get("status");
            String keyword = params.get("keyword");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : CarsActions.mine(server, server.table("sale"), params)) {
                if ((status == null || status.equals(String.valueOf(r.get("car_status"))))
                        && (keyword == null || keyword.isEmpty() || "null".equals(keyword)
                        || String.valueOf(r.get("brand_caption")).contains(keyword))) {
                    rows.add(r);
                }
            }
            int start = StubServer.intParam(params, "start", 1);
            return Collections.singletonMap("list", StubServer.page(rows, start - 1, StubServer.intParam(params, "limit", 10)));
        });

        server.action("sale.potentialUserList", params ->
                server.select("intention_client", "car_id", StubServer.required(params, "car_id")));

        server.action("sale.callbackList", params ->
                server.select("car_callback", "car_id", StubServer.required(params, "car_id")));
    }

    /** Whether a call was made since "time" (seconds) and lasted within "lasting" ("from-to" seconds, to 0: no limit). */
    private static boolean searched(Map<String, Object> call, Map<String, String> params) throws StubServer.Refusal {
        long seconds = Long.parseLong(String.valueOf(call.get("calledtotallen")));
        String[] lasting = String.valueOf(params.get("lasting")).split("-");
        if (lasting.length == 2 && (seconds < Long.parseLong(lasting[0])
                || !"0".equals(lasting[1]) && seconds >= Long.parseLong(lasting[1]))) return false;
        long since = StubServer.intParam(params, "time", 0);
        try {
            return since <= 0 || new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .parse(String.valueOf(call.get("calling_time"))).getTime() / 1000 >= since;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int unread(StubServer server, String kind) {
        int n = 0;
        for (Map<String, Object> r : server.select("message", "kind", kind)) {
            if ("0".equals(String.valueOf(r.get("is_read")))) n++;
        }
        return n;
    }

    /** A detail opened from a message or business check (its id and message_type posted) marks that row read. */
    static void markRead(StubServer server, Map<String, String> params) {
        String type = params.get("message_type");
        for (Map<String, Object> r : server.select("2".equals(type) ? "business_check" : "message", "id", params.get("id"))) {
            if (String.valueOf(r.get("message_type")).equals(type) && "0".equals(String.valueOf(r.get("is_read")))) r.put("is_read", 1);
        }
    }

    /** One page of answers or verify messages, newest first, before start_time, by is_read (2: all). */
    private static Object messages(StubServer server, String kind, Map<String, String> params)
            throws StubServer.Refusal {
        int isRead = StubServer.intParam(params, "is_read", 2);
        long startTime = StubServer.intParam(params, "start_time", 0);
        int pageNum = StubServer.intParam(params, "page_num", 20);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : newestFirst(server.select("message", "kind", kind))) {
            int read = ((Number) r.get("is_read")).intValue();
            long t = ((Number) r.get("create_time")).longValue();
            if (read != 2 && (isRead == 2 || isRead == read) && (startTime <= 0 || t < startTime)) {
                rows.add(r);
            }
        }
        return Collections.singletonMap("info", StubServer.page(rows, 0, pageNum));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(((Number) b.get("create_time")).longValue(),
                        ((Number) a.get("create_time")).longValue());
            }
        });
        return rows;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static void seed(StubServer s) {
        s.insert("message", row("id", 11, "kind", "visit", "message_type", 1, "type", 1, "title", "客户对大众帕萨特表示有意向",
                "create_time", T0 + 300, "brand", "大众 帕萨特", "car_id", "1001", "price", 125000, "info_id", "S1001",
                "kilometer", 45000, "card_time", "2015-03", "is_read", 0, "is_self", 1, "status", 3));
        s.insert("message", row("id", 12, "kind", "visit", "message_type", 1, "type", 1, "title", "客户对大众速腾表示有意向",
                "create_time", T0 + 200, "brand", "大众 速腾", "car_id", "1002", "price", 78000, "info_id", "S1002",
                "kilometer", 45000, "card_time", "2014-06", "is_read", 0, "is_self", 1, "status", 3));
        s.insert("message", row("id", 13, "kind", "check", "message_type", 3, "type", 1, "title", "车源核实结果已更新",
                "create_time", T0 + 100, "brand", "丰田 卡罗拉", "car_id", "1003", "appraised_price", 96000,
                "info_id", "S1003", "reason", "行驶证已核实", "is_read", 0, "is_self", 0));
        s.insert("business_check", row("id", 21, "title", "新发布卖车待审核", "message_type", 2, "type", 1,
                "create_time", T0 + 400, "brand", "丰田 卡罗拉", "car_id", "1003", "info_id", "S1003",
                "old_value", "", "update_value", "9.6", "price", 96000, "is_read", 0, "status", 0, "is_self", 0));
        s.insert("business_check", row("id", 22, "title", "车源价格修改待审核", "message_type", 2, "type", 3,
                "create_time", T0 + 50, "brand", "大众 帕萨特", "car_id", "1001", "info_id", "S1001",
                "old_value", "13.0", "update_value", "12.5", "price", 125000, "is_read", 1, "status", 1, "is_self", 1));
        s.insert("business_check", row("id", 23, "title", "新发布卖车待审核", "message_type", 2, "type", 1,
                "create_time", T0 + 350, "brand", "大众 速腾", "car_id", "1002", "info_id", "S1002",
                "old_value", "", "update_value", "7.8", "price", 78000, "is_read", 0, "status", 0, "is_self", 1));
        // type 5: a check passed on its verify page (BusinessVerifyActivity)
        s.insert("business_check", row("id", 25, "title", "车源信息核实待审核", "message_type", 2, "type", 5,
                "create_time", T0 + 150, "brand", "丰田 卡罗拉", "car_id", "1003", "info_id", "S1003",
                "old_value", "", "update_value", "", "price", 96000, "is_read", 0, "status", 0, "is_self", 0));
        s.insert("business_check", row("id", 24, "title", "新发布买车待审核", "message_type", 2, "type", 1,
                "create_time", T0 + 250, "brand", "丰田 卡罗拉", "car_id", "2002", "info_id", "B2002",
                "old_value", "", "update_value", "6-10万", "price", 60000, "is_read", 0, "status", 0, "is_self", 1));
        s.insert("dept", row("id", "301", "dept_name", "北京测试门店", "address", "朝阳路1号", "telephone", "010-88880001",
                "city_id", "101", "city_name", "北京"));
        s.insert("dept", row("id", "302", "dept_name", "海淀门店", "address", "海淀路2号", "telephone", "010-88880002",
                "city_id", "101", "city_name", "北京"));
        s.insert("dept", row("id", "303", "dept_name", "浦东门店", "address", "浦东路3号", "telephone", "021-66660003",
                "city_id", "201", "city_name", "上海"));
        s.insert("member", member("test01", "测试店长", 27, "店长", "13800000000", "301"));
        s.insert("member", member("li01", "李销售", 28, "销售顾问", "13800000002", "301"));
        s.insert("member", member("wang02", "王顾问", 28, "销售顾问", "13800000003", "302"));
        s.insert("call_record", row("sale_id", "1001", "photo", "", "title", "大众 帕萨特 2015款 1.8T 自动豪华版", "follow_user", "test01",
                "audio_URL", "http://rec.usedcars.example/call/7001.mp3", "call_phoneAddr", "北京",
                "call_phone", "13900000001", "follow_user_name", "测试店长", "calledtotallen", "45",
                "calling_time", "2023-11-14 10:20", "autoid", "7001", "is_self", 1, "car_status", "1"));
        s.insert("call_record", row("sale_id", "1003", "photo", "", "title", "丰田 卡罗拉 2016款 1.6L 手动GL", "follow_user", "li01",
                "audio_URL", "http://rec.usedcars.example/call/7002.mp3", "call_phoneAddr", "北京",
                "call_phone", "13900000002", "follow_user_name", "李销售", "calledtotallen", "30",
                "calling_time", "2023-11-14 09:05", "autoid", "7002", "is_self", 0, "car_status", "1"));
        s.insert("intention_client", row("car_id", "1001", "phone", "13900000001", "attribution", "北京", "type", 1,
                "duration", "45", "expect_price", "18", "time", "2023-11-14 10:20",
                "audio_URL", "http://rec.usedcars.example/call/7001.wav"));
        s.insert("car_callback", row("car_id", "1001", "time", "2023-11-15 14:00", "detail", "客户约周末看车"));
    }

    private static Map<String, Object> member(String user, String name, int roleId, String role, String mobile,
            String dept) {
        return row("username", user, "real_name", name, "role_id", roleId, "role_name", role, "telephone", "",
                "mobile", mobile, "address", "", "email", user + "@usedcars.example", "dept_id", dept);
    }
}
