package stub.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Actions read through the framework's HttpModel / DataListView: the car series options of a
 * brand (var.getCarSeriesOption, table "car_series") and the paged inspection order list
 * (ckb.orderCheckList, table "ckb_order", newest first, filtered by "title").
 */
public class FrameworkActions implements Area {

    @Override
    public void register(final StubServer server) {
        server.action("var.getCarSeriesOption", params ->
                server.select("car_series", "brand_id", StubServer.required(params, "brand_id")));

        server.action("ckb.orderCheckList", params -> {
            int page = StubServer.intParam(params, "page", 1);
            int size = StubServer.intParam(params, "pagesize", 10);
            if (page < 1 || size < 1) throw new StubServer.Refusal(1, "分页参数错误");
            String title = params.get("title");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : server.table("ckb_order")) {
                if (title == null || String.valueOf(r.get("title")).contains(title)) rows.add(r);
            }
            Collections.reverse(rows);
            return Collections.singletonMap("list", StubServer.page(rows, (page - 1) * size, size));
        });
    }
}
