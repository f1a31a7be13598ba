/*
 * Drives DataListView over a stub backend through three loads: a first page, a second page that
 * layout triggers, and a failed reload. Every status change is recorded and checked at the end.
 */
package cn._273.framework.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn._273.framework.util.Obj;

import com.zendalin.httpmodel.CkbCheckListHttpModel;
import com.zendalin.model.CkbCheckModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataListViewTest {

    @Test
    public void pagesUntilNoMoreDataAndReportsAConnectionError() throws Exception {
        StubServer server = StubServer.start();
        // Twelve rows give one full page of ten and a short second page of two.
        for (int i = 1; i <= 12; i++) {
            server.insert("ckb_order", Obj.r("title", "Car " + i, "cover_photo", "p" + i + ".jpg"));
        }
        DataListView list = new DataListView(RuntimeEnvironment.getApplication());
        list.setModel(new CkbCheckListHttpModel());
        final List<DataStatus> statuses = new ArrayList<DataStatus>();
        list.setOnStatusChangeListener((listView, status, oldStatus) -> statuses.add(status));

        list.pullData();
        await(list);
        assertEquals(10, list.getData().size());
        CkbCheckModel newest = (CkbCheckModel) list.getData().get(0);
        // The newest row comes first, and its cover photo comes back rewritten from the stored
        // file name into a full image address.
        assertEquals("Car 12", newest.getTitle());
        assertEquals("http://img.cardealer.example/p12_96-73c_6_0_0.jpg", newest.getCover_photo());

        // Laying the list out shows its last row, which asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A list 4000px tall fits all ten rows, so the last row shows and asks for the next page.
        list.layout(0, 0, 480, 4000);
        await(list);
        assertEquals(12, list.getData().size());
        assertEquals("Car 1", ((CkbCheckModel) list.getData().get(11)).getTitle());

        // Points the server setting elsewhere, so the reload fails with CONN_ERROR as asserted
        // below.
        System.setProperty("car273.server", "http://127.0.0.1:1");
        try {
            list.repullData();
            await(list);
        } finally {
            // In the finally block, so the stub starts again even if the reload throws.
            StubServer.start();
        }
        assertEquals(Arrays.asList(DataStatus.LOADING, DataStatus.RESP_OK, DataStatus.LOADING_MORE,
                DataStatus.RESP_NO_MORE, DataStatus.LOADING_FRESH, DataStatus.CONN_ERROR), statuses);
        // A failed reload keeps the twelve rows already loaded.
        assertEquals(12, list.getData().size());
    }

    private static void await(DataListView list) throws InterruptedException {
        // Polls up to 250 times at 20ms, about 5 seconds, and idles the main looper each time so
        // posted results reach the list.
        for (int i = 0; i < 250 && list.getStatus().isLoading(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
