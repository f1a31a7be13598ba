package com.zendalin.cars;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.widget.DataListView;

import com.zendalin.httpmodel.GetSellCarHttpModel;
import com.zendalin.model.BusinessCheckModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.AuditBusinessAsyncTask;
import com.zendalin.thread.ExecOperatorThread;
import com.zendalin.thread.ExecUpdateTagsThread;
import com.zendalin.thread.StopCarSourceAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

    @Test
    public void auditPassStopAndTagChangeTheCarOnTheServerAndInMyList() throws Exception {
        CarsTests.start();
        CarsTests.logIn();
        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityUtils.onCreate(host);
        GetSellCarHttpModel model = new GetSellCarHttpModel();
        model.setIsMysell(true);
        model.setAction("sale.mySaleList");
        DataListView list = new DataListView(host);
        list.setModel(model);
        list.pullData();
        CarsTests.await(list);
        assertEquals("待审核", car(list, "1002").status_show);

        final Map<String, Object> results = new ConcurrentHashMap<String, Object>();
        BusinessCheckModel check = new BusinessCheckModel();
        check.setInfoId("1002");
        check.setReason("1");
        check.setAppraisedPrice("7.5");
        AuditBusinessAsyncTask audit = new AuditBusinessAsyncTask(host, check);
        audit.setResultListener((ok, error, isReject) -> results.put("audit", ok));
        audit.execute();
        new StopCarSourceAsyncTask(host, "已售出", "1", "1002", "1",
                (ok, error, isStop) -> results.put("stop", ok), true, true).execute();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.put(msg.what == 2 ? "operator" : "tags", msg.what == 2 ? msg.arg1 : msg.obj);
                if (msg.what == 2) new ExecUpdateTagsThread("1002", this).start();
            }
        };
        new ExecOperatorThread(handler, "1002", 9).start();
        CarsTests.await(() -> results.size() == 4);
        assertEquals(true, results.get("audit"));
        assertEquals(true, results.get("stop"));
        assertEquals(9, results.get("operator"));
        assertEquals(1, ((List<?>) results.get("tags")).size());

        list.repullData();
        CarsTests.await(list);
        SellCarModel stopped = car(list, "1002");
        assertEquals("2", stopped.check_status);
        assertEquals("3", stopped.car_status);
        assertEquals("停售", stopped.status_show);
        assertEquals(1, stopped.tags.size());
    }

    private static SellCarModel car(DataListView list, String id) {
        for (Object o : list.getData()) {
            if (id.equals(((SellCarModel) o).id)) return (SellCarModel) o;
        }
        throw new AssertionError("car " + id + " not listed");
    }
}
