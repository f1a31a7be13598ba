package com.zendalin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn._273.framework.util.Obj;

import com.zendalin.dao.VINHistoryDao;

import com.zendalin.thread.GetVINByPicTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VINSearchActivityTest {

    private static final String VIN = "LSVAB2183E2100001";

    @Test
    public void aVinIsLookedUpShownAndKeptInTheHistory() throws Exception {
        StubServer server = ToolsTesting.login(RuntimeEnvironment.getApplication());
        server.insert("vin_model", Obj.r("prefix", "LSVAB218", "brand", "大众", "series", "朗逸", "year", "2014",
                "model", "1.6L 自动舒适版", "displacement", "1.6L", "gearbox", "自动"));
        VINSearchActivity search = Robolectric.buildActivity(VINSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.vin_search_edit)).setText("LSVAB2183");
        search.findViewById(R.id.vin_search_submit).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.vin_search_input_alert_name).getVisibility());

        ((EditText) search.findViewById(R.id.vin_search_edit)).setText(VIN);
        search.findViewById(R.id.vin_search_submit).performClick();
        ToolsTesting.await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ShowVINDetailActivity.class.getName(), detail.getComponent().getClassName());

        ShowVINDetailActivity shown = Robolectric.buildActivity(ShowVINDetailActivity.class, detail).setup().get();
        assertEquals(VIN, ((TextView) shown.findViewById(R.id.title_bar_user)).getText().toString());
        ExpandableListView groups = (ExpandableListView) shown.findViewById(R.id.showvin_listview);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        View cell = groups.getExpandableListAdapter().getChildView(0, 3, true, null, groups);
        assertEquals("车型名称", ((TextView) cell.findViewById(R.id.show_vin_detail_name)).getText().toString());
        assertEquals("大众 朗逸 1.6L 自动舒适版",
                ((TextView) cell.findViewById(R.id.show_vin_detail_value)).getText().toString());

        assertEquals(VIN, new VINHistoryDao(search).query().get(0).getVin());
        VINHistoryActivity history = Robolectric.buildActivity(VINHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.vin_history_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // choosing the kept VIN looks it up again and opens its detail
        shadowOf(list).performItemClick(0);
        ToolsTesting.await(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(history).getNextStartedActivity().getSerializableExtra("item"));
    }

    @Test
    public void aVinIsReadFromAPictureIntoTheSearchField() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        VINSearchActivity search = Robolectric.buildActivity(VINSearchActivity.class).setup().get();
        File pic = File.createTempFile("vin", ".jpg");
        Files.write(pic.toPath(), ("\u00ff\u00d8JFIF plate " + VIN + " end").getBytes("ISO-8859-1"));
        File blank = File.createTempFile("blank", ".jpg");
        Files.write(blank.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        final List<String[]> results = new ArrayList<String[]>();
        for (File f : new File[]{pic, blank}) {
            new GetVINByPicTask(search, f.getPath(), (ok, error, vin) -> results.add(new String[]{"" + ok, error, vin})).execute();
            final int n = results.size() + 1;
            ToolsTesting.await(() -> results.size() == n);
        }
        assertArrayEquals(new String[]{"true", null, VIN}, results.get(0));
        assertArrayEquals(new String[]{"false", "未能识别图片中的VIN码", null}, results.get(1));
    }
}
