package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zendalin.activity.MySellCarActivity;
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.model.Business;
import com.zendalin.model.SellCarModel;
import com.zendalin.musicplayer.MusicService;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MySellCarScreenTest {

    @Test
    public void taggingAndStoppingACarFromItsDetailChangeItOnTheServerAndInMyList() throws Exception {
        final StubServer server = CarsTests.start();
        CarsTests.logIn();
        MySellCarActivity mine = Robolectric.buildActivity(MySellCarActivity.class).setup().get();
        final MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(list);
        int row = 0;
        while (!"1002".equals(((SellCarModel) list.getData().get(row)).id)) row++;
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        Intent intent = shadowOf(mine).getNextStartedActivity();
        // the interested clients' page binds the recordings player
        MusicService player = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mine, MusicService.class), player.onBind(new Intent()));
        final MySellCarDetailsActivity detail = Robolectric.buildActivity(MySellCarDetailsActivity.class, intent).setup().get();
        final View root = detail.getWindow().getDecorView();
        CarsTests.await(() -> find(root, "停售") != null);
        find(root, "标热卖").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标热卖").performClick();
        final java.util.List<?> tags = (java.util.List<?>) server.select("sale", "id", "1002").get(0).get("tags");
        CarsTests.await(() -> tags.size() == 1);
        assertEquals(1, tags.size());
        find(root, "停售").performClick();

        Dialog stop = ShadowDialog.getLatestDialog();
        GridView options = (GridView) stop.findViewById(R.id.grid_evaluate_option);
        options.performItemClick(null, 0, 0);
        find(stop.getWindow().getDecorView(), detail.getString(R.string.dialog_submit)).performClick();
        CarsTests.await(() -> "3".equals(server.select("sale", "id", "1002").get(0).get("car_status")));
        assertEquals("3", server.select("sale", "id", "1002").get(0).get("car_status"));

        CarsTests.await(() -> "停售".equals(car(list).status_show));
        assertEquals("3", car(list).car_status);
    }

    @Test
    public void passingABusinessAuditFromTheCarDetailChangesTheCarOnTheServer() throws Exception {
        final StubServer server = CarsTests.start();
        CarsTests.logIn();
        Business business = new Business();
        business.setId(7);
        business.setCarId("1002");
        business.setInfoId("1002");
        business.setBusinessType(1);
        Intent intent = new Intent().putExtra(ShowSellCarDetailActivity.FromWhere, 4)
                .putExtra("extra_car_id", "1002").putExtra("DataDetail", business);
        ShowSellCarDetailActivity detail = Robolectric.buildActivity(ShowSellCarDetailActivity.class, intent).setup().get();
        final TextView type = (TextView) detail.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        detail.findViewById(R.id.auditing_btn_pass).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.ok)).performClick();
        CarsTests.await(() -> "2".equals(server.select("sale", "id", "1002").get(0).get("check_status")));
        assertEquals("审核通过", server.select("sale", "id", "1002").get(0).get("status_show"));
    }

    @Test
    public void refreshingACarFromMyListMovesItUpOnTheServerAndShowsTheAnswer() throws Exception {
        final StubServer server = CarsTests.start();
        CarsTests.logIn();
        MySellCarActivity mine = Robolectric.buildActivity(MySellCarActivity.class).setup().get();
        final MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(list);
        int row = 0;
        while (!"1001".equals(((SellCarModel) list.getData().get(row)).id)) row++;
        View item = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        item.findViewById(R.id.mysell_car_bt_refresh_carsource).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine.getString(R.string.ok)).performClick();
        CarsTests.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷新成功"));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷新成功"));
        assertEquals(0, server.select("sale", "id", "1001").get(0).get("is_refresh"));
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static SellCarModel car(MyDataListView list) {
        for (Object o : list.getData()) if ("1002".equals(((SellCarModel) o).id)) return (SellCarModel) o;
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
