/*
 * Tests the car-frame part screens in Robolectric. Part choices travel as a comma-separated ID
 * string in EXTRA_SELECTED_ITEMS. The select screen starts from such a string, toggles parts when
 * a row's text is tapped, and returns the new string. The result screen turns a string into rows
 * plus one trace picture per chosen part. The second test reaches the result screen from a car's
 * detail screen, opened through the tools page, and collects the row cells marked as selected.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkeletonSelectActivityTest {

    @Test
    public void aSkeletonChoiceIsSavedAndShown() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        // Starting with "102" preselects that part, so it must already appear selected in the
        // first row.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SkeletonSelectActivity.class)
                .putExtra(SkeletonActivity.EXTRA_SELECTED_ITEMS, "102");
        SkeletonSelectActivity select = Robolectric.buildActivity(SkeletonSelectActivity.class, start).setup().get();
        ListView list = (ListView) select.findViewById(R.id.car_skeleton_list);
        // Rows are read only once the list has an adapter, which await polls for.
        ToolsTesting.await(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        TextView left = (TextView) row.findViewById(R.id.skeleton_item_tv1);
        // The first row's left cell shows the part number, two spaces, then the part name.
        assertEquals("1  左前纵梁", left.getText().toString());
        // The selected right cell puts ID 102 in the first row's right column, so tapping the left
        // cell below adds 101.
        assertTrue(row.findViewById(R.id.skeleton_item_tv2).isSelected());
        left.performClick();
        select.findViewById(R.id.car_skeleton_save).performClick();

        assertEquals(SkeletonSelectActivity.RESULT_OK_SkeletonSelect, shadowOf(select).getResultCode());
        String chosen = shadowOf(select).getResultIntent().getStringExtra(SkeletonActivity.EXTRA_SELECTED_ITEMS);
        // Every ID is followed by a comma, the last one included. They are listed in row order,
        // 101 before 102, even though 102 was chosen first.
        assertEquals("101,102,", chosen);

        Intent show = new Intent(RuntimeEnvironment.getApplication(), SkeletonResultActivity.class)
                .putExtra(SkeletonActivity.EXTRA_SELECTED_ITEMS, chosen);
        // The returned string is fed straight back, so the result screen must parse the format the
        // select screen writes.
        SkeletonResultActivity result = Robolectric.buildActivity(SkeletonResultActivity.class, show).setup().get();
        ListView shown = (ListView) result.findViewById(R.id.car_skeleton_list);
        ToolsTesting.await(() -> shown.getAdapter() != null);
        // one trace picture (trace1, trace2) per chosen part
        assertEquals(2, ((FrameLayout) result.findViewById(R.id.show_skeleton_pic_container)).getChildCount());
    }

    @Test
    public void anInspectedCarsSkeletonRowShowsExactlyItsDamagedFrameParts() throws Exception {
        // The lists also compare order, so parts must come out row by row, left cell before right.
        // Car 1001 has two damaged parts and car 1003 has one.
        assertEquals(Arrays.asList("左前纵梁", "左A柱"), damagedParts("1001"));
        assertEquals(Arrays.asList("右B柱"), damagedParts("1003"));
    }

    /** Opens the car's detail from the tools page, then its skeleton row; returns the parts marked there. */
    private static List<String> damagedParts(String car) throws Exception {
        // The detail screen is opened through the tools page's app-scheme link, the way a user
        // reaches it.
        ShowSellCarDetailActivity detail = ToolsTesting.fromTools("car273://app/otherCarDetails?id=" + car,
                ShowSellCarDetailActivity.class);
        TextView condition = (TextView) detail.findViewById(R.id.show_sell_car_responsibility);
        // The click waits until the loaded detail has filled in the condition text.
        ToolsTesting.await(() -> condition.getText().length() > 0);
        condition.performClick();
        // Clicking the condition starts the result screen, which is built from that started
        // intent.
        SkeletonResultActivity result = Robolectric.buildActivity(SkeletonResultActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = (ListView) result.findViewById(R.id.car_skeleton_list);
        ToolsTesting.await(() -> list.getAdapter() != null);
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row holds two part cells. A cell counts as damaged when it is selected, and its
            // text is taken as the part name.
            for (int id : new int[] { R.id.skeleton_result_tv1, R.id.skeleton_result_tv2 }) {
                if (row.findViewById(id).isSelected()) parts.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        // Every damaged part must also have its own trace picture in the container, for example
        // two for car 1001.
        assertEquals(parts.size(), ((FrameLayout) result.findViewById(R.id.show_skeleton_pic_container)).getChildCount());
        return parts;
    }
}
