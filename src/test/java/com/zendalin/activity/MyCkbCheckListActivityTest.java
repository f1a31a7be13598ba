package com.zendalin.activity;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendalin.model.CkbCheckModel;
import com.zendalin.model.OrderCheckModel;
import com.zendalin.thread.SendOrderCheckTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCkbCheckListActivityTest {

    @Test
    public void anInspectionIsBookedAndListed() throws Exception {
        StubServer server = ToolsTesting.login(RuntimeEnvironment.getApplication());
        try {
            bookAndList();
        } finally {
            synchronized (server) { // the server outlives the test: leave its order list as found
                server.table("ckb_order").removeIf(r -> "京A12345".equals(r.get("car_number")));
            }
        }
    }

    private void bookAndList() throws Exception {
        final List<Integer> replies = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                replies.add(msg.what);
            }
        };
        OrderCheckModel booking = new OrderCheckModel();
        booking.setCarNumber("京A12345");
        booking.setBrandId(1);
        booking.setSeriesId(2);
        booking.setModelId(3);
        booking.setDetailAddress("北京市朝阳区");
        booking.setOrderCheckTime(System.currentTimeMillis() / 1000 + 86400);
        booking.setOrderCheckType(3);
        new SendOrderCheckTask(booking, RuntimeEnvironment.getApplication(), handler).execute();
        ToolsTesting.await(() -> !replies.isEmpty());
        assertEquals(Integer.valueOf(100), replies.get(0));

        // the app's start sets the image loader up before any list shows pictures
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        MyCkbCheckListActivity list = Robolectric.buildActivity(MyCkbCheckListActivity.class).setup().get();
        DataListView orders = (DataListView) list.findViewById(R.id.myckb_check_list);
        ToolsTesting.await(() -> orders.getData() != null && !orders.getData().isEmpty());
        // searching by the plate lists the booking alone
        list.findViewById(R.id.title_for_search_search_bt).performClick();
        ((EditText) list.findViewById(R.id.title_for_search_input_et)).setText("京A12345");
        list.findViewById(R.id.title_for_search_start_search_bt).performClick();
        ToolsTesting.await(() -> orders.getData().size() == 1 && !orders.getStatus().isLoading());
        CkbCheckModel first = (CkbCheckModel) orders.getData().get(0);
        assertEquals("京A12345 预检", first.getTitle());
        assertEquals("待检测", first.getOrder_status_html());
        TextView footer = (TextView) orders.getFooterView(0).findViewById(R.id.pulldown_footer_text);
        assertEquals(list.getString(R.string.not_more_data), footer.getText().toString());
    }
}
