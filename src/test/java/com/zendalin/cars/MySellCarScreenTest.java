/*
 * Robolectric tests for my sell cars: the list opened from the main screen, each car's detail and
 * its actions, the status notice, result rows, business checks and the list's refresh. Most tests
 * open the list through openMineFromMain, which sets the shared fields main, mine and list.
 * detail, car and reloaded read those fields, so they work only after openMineFromMain has run.
 * Actions are clicked through the views and confirmed in the latest dialog. They are then checked
 * on the StubServer's sale table and in the list once it has loaded again. find and shows walk a
 * view tree by text, so buttons are reached by their labels.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.zendalin.activity.BusinessActivity;
import com.zendalin.activity.MessageResultSellCarActivity;
import com.zendalin.activity.MySellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.SharedActivity;
import com.zendalin.activity.StartTesting;
import com.zendalin.fragment.BusinessFragment;
import com.zendalin.improve.main.MainActivity;
import com.zendalin.model.Business;
import com.zendalin.model.SellCarModel;
import com.zendalin.musicplayer.MusicService;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MySellCarScreenTest {

    /**
     * These three fields are set by openMineFromMain and read by the helpers below.
     */
    private MainActivity main;
    private MySellCarActivity mine;
    private MyDataListView list;

    /** The stub server, with my sell cars listed as the main screen's page link opens them. */
    private StubServer openMine() throws Exception {
        // Opens the list from the main screen first, then returns the StubServer.start() result.
        main = StartTesting.main();
        openMineFromMain();
        return StubServer.start();
    }

    @Test
    public void taggingStoppingAndResumingACarFromItsDetailChangeItOnTheServerAndInMyList() throws Exception {
        final StubServer server = openMine();
        View root = detail("1002");
        // The 停售 button appears once the detail has loaded, so the test waits for it.
        CarsTests.await(() -> find(root, "停售") != null);
        // my own car shows no audit buttons and, untagged, no tag; without photos or a check, no gallery or check rows
        assertFalse(root.findViewById(R.id.auditing_btn_pass).isShown());
        assertFalse(root.findViewById(R.id.imageView_tag1).isShown());
        assertFalse(root.findViewById(R.id.show_sell_car_hlistview).isShown());
        assertFalse(root.findViewById(R.id.showdetail_sell_layoutbusiness).isShown());
        find(root, "标热卖").performClick();
        // The dialog's confirm button has the same label, so the search runs only inside the
        // dialog's views.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标热卖").performClick();
        // Reads the tags list held in the server's row for car 1002.
        final java.util.List<?> tags = (java.util.List<?>) server.select("sale", "id", "1002").get(0).get("tags");
        CarsTests.await(() -> tags.size() == 1);
        assertEquals(1, tags.size());
        find(root, "停售").performClick();

        Dialog stop = ShadowDialog.getLatestDialog();
        // Submitting before a reason is chosen is refused within the dialog itself.
        find(stop.getWindow().getDecorView(), mine.getString(R.string.dialog_submit)).performClick();
        TextView refused = (TextView) stop.findViewById(R.id.stop_car_alert_option); // no reason chosen
        assertEquals(View.VISIBLE, refused.getVisibility());
        assertEquals("请选择原因", refused.getText().toString());
        GridView options = (GridView) stop.findViewById(R.id.grid_evaluate_option);
        options.performItemClick(null, 0, 0);
        // The first row before the submit; reloaded waits until the list's first row is another
        // object.
        Object shown = list.getData().get(0);
        find(stop.getWindow().getDecorView(), mine.getString(R.string.dialog_submit)).performClick();
        // Waits for both the server change and a toast, since the toast comes with the answer.
        CarsTests.await(() -> "3".equals(server.select("sale", "id", "1002").get(0).get("car_status"))
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("3", server.select("sale", "id", "1002").get(0).get("car_status"));
        assertEquals("停售成功", ShadowToast.getTextOfLatestToast()); // a car on sale stops with no audit
        reloaded(shown);
        assertEquals("已停售", car("1002").status_show);
        assertEquals("3", car("1002").car_status);

        // the stopped car offers its resume, which the app runs on the server
        View stopped = detail("1002");
        // A stopped car offers 撤销停售 and no longer offers 停售.
        CarsTests.await(() -> find(stopped, "撤销停售") != null);
        assertNull(find(stopped, "停售"));
        find(stopped, "撤销停售").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤销停售").performClick();
        CarsTests.await(() -> "1".equals(server.select("sale", "id", "1002").get(0).get("car_status")));
        // Captured before repullData so that reloaded can tell the new load from the old one.
        shown = list.getData().get(0);
        list.repullData();
        reloaded(shown);
        assertEquals("在售", car("1002").status_show);
    }

    @Test
    public void aPublishedCarListsItsSiteAndIsSharedFromItsDetail() throws Exception {
        openMine();
        View root = detail("1004");
        CarsTests.await(() -> find(root, "停售") != null); // on sale: the detail has loaded
        ListView sites = (ListView) root.findViewById(R.id.publish_info_list);
        // The sites adapter is set only once the detail's request has answered.
        CarsTests.await(() -> sites.getAdapter() != null);
        assertEquals("合作二手车网", ((Map<?, ?>) sites.getItemAtPosition(0)).get("name"));
        View button = root.findViewById(R.id.show_sell_car_share);
        button.performClick();
        // The share button's context is the detail activity, whose next started intent opens the
        // share screen.
        Intent share = shadowOf((Activity) button.getContext()).getNextStartedActivity();
        assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
        // shared to WeChat Moments where WeChat is installed: it reports success and the share screen closes
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity shared = Robolectric.buildActivity(SharedActivity.class, share).setup().get();
        shared.findViewById(R.id.share_wechat_moments).performClick();
        // Runs the posted share work before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shared.isFinishing());
        // its overflow menu offers 修改发布信息, the partner sites' publish page in edit mode
        root.findViewById(R.id.action_operate_ll).performClick();
        // The overflow menu is a popup window whose list holds Operators items.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.operate_list);
        assertEquals("修改发布信息", ((com.zendalin.model.Operators) menu.getItemAtPosition(0)).getText());
        menu.performItemClick(null, 0, 0);
        Intent edit = shadowOf((Activity) button.getContext()).getNextStartedActivity();
        assertEquals(com.zendalin.activity.PublishSellCarInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the car's id and an edit flag of 1.
        assertEquals("1004", edit.getStringExtra("extra_car_id"));
        assertEquals(1, edit.getIntExtra("is_eidt", 0));
    }

    @Test
    public void aCarOnSaleIsModifiedFromItsDetail() throws Exception {
        StubServer server = openMine();
        // The server's row is edited in place, so the app's next fetch of 1004 sees the changes;
        // the finally block puts the changed values back.
        Map<String, Object> car = server.select("sale", "id", "1004").get(0);
        Object images = car.get("image"); // a car sent needs a photo: one already uploaded
        car.put("image", java.util.Arrays.asList(cn._273.framework.util.Obj.r("file_path", "/carImage/1004_1.jpg", "url", "", "cover", "1")));
        car.putAll(cn._273.framework.util.Obj.r("plate_province", "13", "plate_city", "301", "province", "13", "city", "301")); // plated in 广州
        try {
            View root = detail("1004");
            CarsTests.await(() -> find(root, "修改车源信息") != null);
            find(root, "修改车源信息").performClick();
            // The form the detail started, reached through StartTesting.started.
            Activity form = StartTesting.started((Activity) root.findViewById(R.id.show_sell_car_share).getContext());
            assertEquals(form.getString(R.string.publishsell_modify), text(form.getWindow().getDecorView(), R.id.publish_sell_car_send));
            assertEquals("广东  广州", text(form.getWindow().getDecorView(), R.id.sell_car_edit_licence_city)); // the plate's place kept
            assertEquals("在4S店维修保养", text(form.getWindow().getDecorView(), R.id.sell_car_edit_maintanin));
            ((TextView) form.findViewById(R.id.sell_car_edit_Price)).setText("10.6");
            View assessed = form.findViewById(R.id.evalutionpriceLayout);
            // Setting the price leads to an assessment, whose layout shows once it has answered.
            CarsTests.await(() -> assessed.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, assessed.getVisibility()); // the new price is assessed, as on a new car
            form.findViewById(R.id.publish_sell_car_send).performClick();
            // The send writes into this same row map, so the wait reads the map directly.
            CarsTests.await(() -> "10.6".equals(car.get("price")));
            assertEquals("10.6", car.get("price"));
            assertEquals("丰田 卡罗拉 2017款 1.6L 自动GL-i", car.get("brand_caption")); // the model kept
            // A single row with id 1004 means the send changed the car instead of adding another
            // one.
            assertEquals(1, server.select("sale", "id", "1004").size());
        } finally {
            car.put("image", images);
            car.put("price", "10.8");
            car.put("brand_caption", car.get("title"));
            car.putAll(cn._273.framework.util.Obj.r("plate_province", "1", "plate_city", "101", "province", "1", "city", "101"));
        }
    }

    @Test
    public void aCarsDetailCountsItsCallsCallBacksViewingsAndViews() throws Exception {
        StubServer server = openMine();
        Map<String, Object> car = server.select("sale", "id", "1001").get(0);
        // The view count before this screen's fetch, or 0 when the row has no count yet.
        int viewsBefore = car.containsKey("pageview_num") ? (Integer) car.get("pageview_num") : 0;
        View root = detail("1001");
        final TextView calls = (TextView) root.findViewById(R.id.show_sell_car_callphonenum);
        CarsTests.await(() -> calls.getText().toString().startsWith(mine.getString(R.string.call_num)));
        assertEquals(mine.getString(R.string.call_num) + "1", calls.getText().toString());
        assertEquals(mine.getString(R.string.showbuy_seller_name), text(root, R.id.show_sell_car_dept_or_name)); // over its seller
        assertEquals(mine.getString(R.string.callback_num) + "1", text(root, R.id.show_sell_car_callbacknum));
        assertEquals(mine.getString(R.string.takelook_num) + "1", text(root, R.id.show_sell_car_seenum));
        // each fetch of the detail is a view: this screen's own fetch counted
        int views = Integer.parseInt(text(root, R.id.show_sell_car_watchnum).substring(mine.getString(R.string.pageview_num).length()));
        // The label's length is dropped and the rest is parsed: for the label followed by 5, the
        // parsed value is 5. It must be above the old count, showing this fetch was counted, and
        // at most the server's current count.
        assertTrue(views > viewsBefore && views <= (Integer) car.get("pageview_num"));
    }

    @Test
    public void theNoticeOffersMyCarsCountedByStatusAndOpensTheirResults() throws Exception {
        StubServer server = StubServer.start();
        // A sold copy of car 1001 under id 3201. insert returns the stored row, and that object is
        // removed later.
        Map<String, Object> sold = new java.util.HashMap<String, Object>(server.select("sale", "id", "1001").get(0));
        sold.put("id", "3201");
        sold.put("car_status", "2");
        sold.put("status_show", "已售");
        sold = server.insert("sale", sold);
        main = StartTesting.main();
        // The notice needs the status list saved in config, so the test waits for it before
        // opening my list.
        CarsTests.await(() -> ConfigHelper.getInstance(main).contains("status_list"));
        openMineFromMain();
        assertEquals("在售", car("1001").status_show); // a seeded car on sale says so, as the notice counts it
        mine.findViewById(R.id.title_for_notice_bt).performClick();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_data);
        int total = 0;
        for (int i = 0; i < entries.getCount(); i++) total += ((JSONObject) entries.getItemAtPosition(i)).getInt("num");
        // The badge shows the sum of every entry's num, passed through Car273Util.limitNumber.
        assertEquals(Car273Util.limitNumber(total), text(mine.getWindow().getDecorView(), R.id.textView_notice_num));
        JSONObject onSale = (JSONObject) entries.getItemAtPosition(0);
        assertEquals("1", onSale.getString("value"));
        int myOnSale = 0;
        // Counts the user's cars on sale on the server, which must equal the first entry's num.
        for (java.util.Map<String, Object> c : server.select("sale", "car_status", "1")) if (StubServer.USER.equals(c.get("account"))) myOnSale++;
        assertEquals(myOnSale, onSale.getInt("num"));

        entries.performItemClick(null, 0, 0);
        Intent results = shadowOf(mine).getNextStartedActivity();
        assertEquals(MessageResultSellCarActivity.class.getName(), results.getComponent().getClassName());
        // The results screen receives the entry's JSON as a string extra.
        assertEquals(onSale.toString(), results.getStringExtra(MessageResultSellCarActivity.INTENT_TAG));

        // the sold entry's results are my sold car alone
        int soldEntry = 0;
        while (!"2".equals(((JSONObject) entries.getItemAtPosition(soldEntry)).getString("value"))) soldEntry++;
        // Clicks the entry whose value is 2, the status given to the inserted sold row.
        entries.performItemClick(null, soldEntry, soldEntry);
        Activity soldResults = StartTesting.started(mine);
        MyDataListView soldCars = ((NewPullDownView) soldResults.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(soldCars);
        // Removed only after the results have loaded, so the list still holds it while the server
        // no longer does.
        server.table("sale").remove(sold);
        assertEquals(1, soldCars.getData().size());
        assertEquals("3201", ((SellCarModel) soldCars.getData().get(0)).id);
        assertFalse(soldResults.findViewById(R.id.title_for_search_input_layout).isShown()); // the results offer no search
        CarsTests.assertSearchFieldOnlyOnSearch(mine);
    }

    @Test
    public void aResultRowThatShowedADraftShowsTheCallButtonForACallableCar() throws Exception {
        StubServer.start();
        CarsTests.logIn();
        Intent sold = new Intent().putExtra(MessageResultSellCarActivity.INTENT_TAG, new JSONObject().put("value", "2").put("text", "已售").toString());
        MessageResultSellCarActivity results = Robolectric.buildActivity(MessageResultSellCarActivity.class, sold).setup().get();
        // One row and one item serve both cars, as a recycled list row would.
        View row = android.view.LayoutInflater.from(results).inflate(R.layout.sell_car_mysell_list_item, null);
        cn._273.framework.widget.DataListViewItem item = new cn._273.framework.widget.DataListViewItem(row);
        SellCarModel draft = new SellCarModel();
        draft.is_draft = 1;
        // Binds a draft first, then a callable car with a phone number, into the same row.
        results.onItemUpdate(null, item, null, draft);
        SellCarModel callable = new SellCarModel();
        callable.is_draft = 0;
        callable.contact_telephone = "13800138000";
        results.onItemUpdate(null, item, null, callable);
        // After the callable car is bound, the call button has a state-list background.
        assertTrue(row.findViewById(R.id.mysell_car_bt_call_phone).getBackground() instanceof android.graphics.drawable.StateListDrawable);
    }

    @Test
    public void passingABusinessCheckFromTheCheckListChangesTheCarAndVerifiesTheCheck() throws Exception {
        final StubServer server = StubServer.start();
        main = StartTesting.main();
        BusinessActivity checks = (BusinessActivity) StartTesting.open(main, "car273://app/auditBusiness");
        // A one-element array, so the lambda can store the fragment it finds.
        final BusinessFragment[] unverified = new BusinessFragment[1];
        // Waits until some page of the check list holds check 23.
        CarsTests.await(() -> (unverified[0] = page(checks, 23L)) != null);
        int row = rowOf(unverified[0], 23L);
        // List positions count header views, so the header count is added to the data row.
        unverified[0].mListView.performItemClick(null, unverified[0].mListView.getHeaderViewsCount() + row, row);
        Activity detail = StartTesting.started(checks);
        final TextView type = (TextView) detail.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> type.getText().length() > 0);
        // a new car's check shows its change rows, not the stop notice
        assertTrue(detail.findViewById(R.id.showdetail_sell_noticemodfy).isShown());
        assertFalse(detail.findViewById(R.id.showdetail_sell_tv_business).isShown());
        detail.findViewById(R.id.auditing_btn_pass).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.ok)).performClick();
        // The pass is seen on car 1002's row: check status 2 and its status text.
        CarsTests.await(() -> "2".equals(server.select("sale", "id", "1002").get(0).get("check_status")));
        assertEquals("审核通过", server.select("sale", "id", "1002").get(0).get("status_show"));
        CarsTests.await(() -> rowOf(unverified[0], 23L) < 0); // the list's own screen moves it on the pass's broadcast

        // the check list, opened again, holds the check among the verified ones
        BusinessActivity again = (BusinessActivity) StartTesting.open(main, "car273://app/auditBusiness");
        final BusinessFragment[] verified = new BusinessFragment[1];
        // The verified page is the one that holds check 22, and it must also come to hold check
        // 23.
        CarsTests.await(() -> (verified[0] = page(again, 22L)) != null && rowOf(verified[0], 23L) >= 0);
        assertTrue(rowOf(verified[0], 23L) >= 0);
        // No other page may still list check 23.
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f != verified[0]) assertFalse(rowOf((BusinessFragment) f, 23L) >= 0);
        }
    }

    @Test
    public void refreshingACarFromMyListMovesItUpOnTheServerAndShowsTheAnswer() throws Exception {
        // Opens the list directly, not from the main screen; mine and list here are locals, not
        // the fields.
        final StubServer server = CarsTests.start();
        CarsTests.logIn();
        MySellCarActivity mine = Robolectric.buildActivity(MySellCarActivity.class).setup().get();
        final MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(list);
        int row = 0;
        while (!"1001".equals(((SellCarModel) list.getData().get(row)).id)) row++;
        // The row of car 1001, offset by the header views as the adapter counts positions.
        View item = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        item.findViewById(R.id.mysell_car_bt_refresh_carsource).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine.getString(R.string.ok)).performClick();
        CarsTests.await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷新成功"));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷新成功"));
        // After the refresh, the server row's is_refresh is 0.
        assertEquals(0, server.select("sale", "id", "1001").get(0).get("is_refresh"));
    }

    /**
     * Depth-first search for a TextView with exactly this text. A match that is not shown gives
     * false for that view, and the search goes on through its siblings.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Opens my list through the app's link, stores the screen and its list in the fields, and
     * waits for the first load.
     */
    private void openMineFromMain() throws Exception {
        mine = (MySellCarActivity) StartTesting.open(main, "car273://app/mySellcar");
        list = ((NewPullDownView) mine.findViewById(R.id.my_sell_search_page_list)).getListView();
        CarsTests.await(list);
    }

    @Test
    public void anInterestedClientsRecordingIsSentToThePlayerService() throws Exception {
        openMine();
        View root = detail("1001");
        DataListView clients = (DataListView) root.findViewById(R.id.int_client_list);
        CarsTests.await(() -> clients.getData() != null && !clients.getData().isEmpty());
        // Scrolls so the rows are laid out, then clicks the recording button on the first data row
        // after the headers.
        CarsTests.scrollToEnd(clients);
        clients.getChildAt(clients.getHeaderViewsCount()).findViewById(R.id.recoder).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog(); // off Wi-Fi the app asks first
        // The confirm dialog appears only in some network states, so it is clicked only when it is
        // showing.
        if (confirm != null && confirm.isShowing()) find(confirm.getWindow().getDecorView(), mine.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        Intent started;
        // Skips started services until one has the URL action; a null ends the loop and makes the
        // next check fail.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !"com.zendalin.musicplayer.action.URL".equals(started.getAction()));
        assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
        // The recording's URL travels as the intent's data.
        assertEquals("http://rec.usedcars.example/call/7001.wav", started.getDataString());
    }

    /** Opens the car from my list; returns its detail screen's views. */
    private View detail(String id) throws Exception {
        // indexOf uses the model that car returns, which may need paging first.
        int row = list.getData().indexOf(car(id));
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        // the interested clients' page binds the recordings player
        MusicService player = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mine, MusicService.class), player.onBind(new Intent()));
        return StartTesting.started(mine).getWindow().getDecorView();
    }

    /** The car in my list, paging on until it is shown. */
    private SellCarModel car(String id) throws Exception {
        // Checks the loaded rows, scrolls to the end to load the next page and checks again, up to
        // ten times; returns null if the car is not found.
        for (int page = 0; page < 10; page++) {
            for (Object o : list.getData()) if (id.equals(((SellCarModel) o).id)) return (SellCarModel) o;
            CarsTests.scrollToEnd(list);
            CarsTests.await(list);
        }
        return null;
    }

    /** Waits until my list has been loaded again (its first row is no longer the one shown). */
    private void reloaded(Object shown) throws Exception {
        // != compares identity, so a new load that has equal data still counts.
        CarsTests.await(() -> !list.getStatus().isLoading() && !list.getData().isEmpty() && list.getData().get(0) != shown);
    }

    /**
     * The first fragment of the check list whose list holds this id, or null.
     */
    private static BusinessFragment page(BusinessActivity checks, long id) {
        for (Fragment f : checks.getSupportFragmentManager().getFragments()) {
            if (rowOf((BusinessFragment) f, id) >= 0) return (BusinessFragment) f;
        }
        return null;
    }

    /**
     * The data index of the check with this id, or -1.
     */
    private static int rowOf(BusinessFragment page, long id) {
        for (int i = 0; i < page.mListView.getData().size(); i++) {
            if (((Business) page.mListView.getData().get(i)).getId() == id) return i;
        }
        return -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, it returns the first clickable TextView whose text matches exactly; the
     * clickable check skips plain labels that have the same text.
     */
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
