/*
 * Runs GetCarSeriesHttpModel against a stub backend, once with a brand id and once without. It
 * checks both the parsed reply and the refusal.
 */
package cn._273.framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn._273.framework.util.Obj;
import cn._273.framework.util.RecordMap;

import com.zendalin.httpmodel.GetCarSeriesHttpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpModelTest {

    @Test
    public void postsTheActionAndHandsTheParsedReplyToTheModel() throws Exception {
        StubServer server = StubServer.start();
        server.insert("car_series", Obj.r("brand_id", "7", "text", "Series A"));
        server.insert("car_series", Obj.r("brand_id", "8", "text", "Other brand"));
        GetCarSeriesHttpModel model = new GetCarSeriesHttpModel();
        // With hasAll on, the list starts with a 不限 entry before the matching series.
        model.setHasAll(true);

        DataResponse ok = model.pullDataSync(Obj.r("brand_id", "7"));
        assertEquals(0, ok.errorCode);
        List<?> series = (List<?>) ok.data;
        // Two entries: the 不限 entry and the one brand-7 row; the brand-8 row is filtered out.
        assertEquals(2, series.size());
        assertEquals("不限", ((RecordMap) series.get(0)).get("text"));
        assertEquals("Series A", ((RecordMap) series.get(1)).get("text"));

        // Without brand_id the reply is an error: code 1, a message naming the parameter, and no
        // data.
        DataResponse refused = model.pullDataSync(new RecordMap());
        assertEquals(1, refused.errorCode);
        assertEquals("缺少参数 brand_id", refused.errorMessage);
        assertNull(refused.data);
    }
}
