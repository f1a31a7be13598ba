/*
 * Runs the sell-car form from the main activity against the stub backend, covering publishing,
 * saving drafts, validation, the back key and editing. Each test starts with a fresh main
 * activity, the stub server, and the form opened by deep link. fillForm feeds the model picker's
 * answer straight into onActivityResult, types the fields, picks dates and a transfer count, and
 * hands over a photo. publish and saveDraft wait for the photo's upload, press send or save, and
 * return the row the server appended. Later steps follow the stored car into my cars, search, the
 * detail and full-screen photo pages, and the draft pages.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.improve.main.MainActivity;
import com.zendalin.globleData.GlobalData;

import com.zendalin.model.ColorModel;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.widget.CustomListDialog;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.StubServer;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PublishSellCarActivityTest {

    /**
     * Started in setUp; the tests count, select and change its rows.
     */
    private StubServer server;
    private MainActivity main;
    private PublishSellCarActivity activity;

    @Before
    public void setUp() throws Exception {
        main = StartTesting.main();
        server = StubServer.start();
        // The form is opened by the app's deep link, so each test begins on an empty form.
        activity = (PublishSellCarActivity) StartTesting.open(main, "car273://app/publishSellcar");
    }

    /** Fills the form as a user does: the model picker's answer, the fields, dates and a photo. */
    private void fillForm(String description) throws Exception {
        Intent model = new Intent().putExtra("extra_return_brand_id", 1).putExtra("extra_return_series_id", 11)
                .putExtra("extra_return_model_id", 111).putExtra("extra_return_brand_name", "大众")
                .putExtra("extra_return_series_name", "帕萨特").putExtra("extra_return_model_name", "2015款1.8T 自动豪华版");
        // The picker's answer is delivered without starting the picker, under the request code the
        // form handles for it.
        activity.onActivityResult(8193, Activity.RESULT_OK, model);
        text(R.id.sell_car_edit_Price, "8.5");
        text(R.id.sell_car_edit_runKm, "3");
        text(R.id.sell_car_edit_sellname, "张先生");
        text(R.id.sell_car_edit_sellphone, "13800138000");
        text(R.id.sell_car_masterdescribe, description);
        // The month is counted from zero: 2015, 5, 1 is stored as "2015-6-1".
        PublishTesting.pickDate(activity.findViewById(R.id.sell_car_edit_licence_time), 2015, 5, 1);
        // Tapping the insurance and inspection labels marks them as out of date; the insurance one
        // is posted as safe_time "-1".
        activity.findViewById(R.id.insure_out_of_date_tv).performClick();
        activity.findViewById(R.id.year_check_out_of_date_tv).performClick();
        activity.findViewById(R.id.sell_car_transfer_num).performClick();
        CustomListDialog transfers = (CustomListDialog) PublishTesting.latestDialog();
        // Position 1 of the transfer-count picker is chosen.
        transfers.listView.getAdapter().getView(1, null, transfers.listView).performClick();
        ImagePathModel photo = new ImagePathModel();
        photo.originalPath = PublishTesting.photo(activity, "car.jpg");
        ArrayList<ImagePathModel> photos = new ArrayList<ImagePathModel>();
        photos.add(photo);
        // The photo reaches the form as the album picker's result.
        activity.dealView.onResult(photos, "from_album");
    }

    private void text(int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }

    /** Publishes the filled form; returns the car the server then holds. */
    private Map<String, Object> publish() throws Exception {
        int before = server.table("sale").size();
        fillForm("一手车，车况良好");
        // The form's shared edit cache holds the photo model; its file_path is set once the upload
        // is done, and the send waits for that so the car is posted with its image.
        ImagePathModel photo = PublishSellCarActivity.getEditCacahe().image.get(0);
        PublishTesting.await(() -> photo.file_path != null && !photo.file_path.isEmpty());
        activity.findViewById(R.id.publish_sell_car_send).performClick();
        // not on Wi-Fi: the app asks, and the user publishes directly ("直接发布")
        sendDirectly();
        // New rows are appended, so index before holds the published car.
        PublishTesting.await(() -> server.table("sale").size() == before + 1);
        return server.table("sale").get(before);
    }

    /** Answers the Wi-Fi question with 直接发布 and waits for the app's notice of the server's answer. */
    private void sendDirectly() throws Exception {
        Dialog ask = PublishTesting.latestDialog();
        // The cancel button of the Wi-Fi question is the publish-directly choice.
        ask.findViewById(R.id.dialog_btn_cancel).performClick();
        // The notice is a different dialog with an OK button; requiring both skips the moment when
        // the question is still the latest dialog.
        PublishTesting.await(() -> PublishTesting.latestDialog() != ask
                && PublishTesting.latestDialog().findViewById(R.id.dialog_btn_ok) != null);
    }

    @Test
    public void aFilledFormPublishesTheCarWithItsPhoto() throws Exception {
        Map<String, Object> car = publish();
        assertEquals("8.5", car.get("price"));
        assertEquals("张先生", car.get("contact_user"));
        assertEquals("2015-6-1", car.get("card_time"));
        assertEquals("-1", car.get("safe_time"));
        assertEquals(StubServer.USER, car.get("account"));
        List<?> images = (List<?>) car.get("images");
        assertEquals(1, images.size());
        String path = (String) ((Map<?, ?>) images.get(0)).get("file_path");
        // The image's file path appears exactly once in the image table, tying the photo posted
        // with the car to the upload.
        assertEquals(1, server.select("image", "file_path", path).size());
        // The form records the server's id in its edit cache once the answer arrives.
        PublishTesting.await(() -> car.get("id").equals(PublishSellCarActivity.getEditCacahe().id));
        // the colour the form named (its default) is the one the car's pages name from the posted code
        assertEquals(((TextView) activity.findViewById(R.id.sell_car_edit_color)).getText().toString(),
                ColorModel.getColorName(activity, (String) car.get("car_color")));
        // the title bar offers no delete, which nothing handles
        assertEquals(View.GONE, activity.findViewById(R.id.publish_sell_title_actiondelete).getVisibility());
        // the success notice opens the success page, whose lower button reloads it
        PublishTesting.latestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // OK on the notice starts the success page, which is built here from that started intent.
        PublishSellCarInfoActivity page = Robolectric.buildActivity(PublishSellCarInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("重新加载", ((Button) page.findViewById(R.id.again)).getText().toString());

        // newest of my cars, with its title and time
        MyDataListView mine = ((NewPullDownView) StartTesting.open(main, "car273://app/mySellcar")
                .findViewById(R.id.my_sell_search_page_list)).getListView();
        PublishTesting.await(() -> mine.getStatus() != null && !mine.getStatus().isLoading());
        // Index 0 of my cars is the newest, the car just published.
        SellCarModel first = (SellCarModel) mine.getData().get(0);
        assertEquals(car.get("id"), first.id);
        assertEquals("大众 帕萨特 2015款 1.8T 自动豪华版", first.brand_caption);
        assertEquals("北京测试门店", first.dept_name);
        // The time must read yyyy-MM-dd HH:mm:ss; the time itself is the failure message.
        assertTrue(first.insert_time, first.insert_time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // and found by a word of its title
        SearchActivity search = (SearchActivity) StartTesting.open(main, "car273://app/search");
        EditText key = (EditText) search.findViewById(R.id.search_page_edittext);
        key.setText("自动豪华版");
        // The search action from the keyboard starts the result activity, which
        // StartTesting.started returns.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MyDataListView found = ((NewPullDownView) StartTesting.started(search).findViewById(R.id.search_result_list)).getListView();
        PublishTesting.await(() -> found.getStatus() != null && !found.getStatus().isLoading());
        assertEquals(car.get("id"), ((SellCarModel) found.getData().get(0)).id);
    }

    @Test
    public void aPublishedCarsPhotoLoadsOnItsDetailAndFullScreen() throws Exception {
        // the plate's place from its picker: the letter row 广东 (G), then its city 深圳
        activity.findViewById(R.id.sell_car_edit_licence_city).performClick();
        ShadowLooper.idleMainLooper(); // the letter bar's window is added
        CustomListDialog places = (CustomListDialog) PublishTesting.latestDialog();
        places.listView.getAdapter().getView(7, null, places.listView).performClick();
        places.listView.getAdapter().getView(1, null, places.listView).performClick();
        Map<String, Object> car = publish();
        // The plate city is posted as the code of the city picked above.
        assertEquals("302", car.get("plate_city"));
        // as a search result opens the car
        ShowSellCarDetailActivity detail = Robolectric.buildActivity(ShowSellCarDetailActivity.class, new Intent()
                .putExtra(ShowSellCarDetailActivity.FromWhere, 1).putExtra("extra_car_id", (String) car.get("id"))).setup().get();
        Gallery strip = detail.imageGallery;
        PublishTesting.await(() -> strip.getAdapter() != null);
        View cell = strip.getAdapter().getView(0, null, strip);
        ImageView photo = (ImageView) cell.findViewById(R.id.models_detail_image);
        // width() is 0 until the image view holds a bitmap drawable, so this waits for the
        // downloaded photo; 400 is the width the loaded photo is expected to have.
        PublishTesting.await(() -> width(photo.getDrawable()) == 400);
        // and the plate's place picked
        assertEquals("广东  深圳", ((TextView) detail.findViewById(R.id.show_sell_car_car_city)).getText().toString());

        strip.performItemClick(cell, 0, 0);
        Intent fullScreen = shadowOf(detail).getNextStartedActivity();
        // The first full-screen opening starts loading the photo into the memory cache under its
        // url, and the wait below lets that finish.
        Robolectric.buildActivity(ShowCarImageActivity.class, fullScreen).setup();
        String url = ((ImagePathModel) strip.getAdapter().getItem(0)).url;
        PublishTesting.await(() -> GlobalData.getMemoryCache(detail).getBitmapFromCache(url) != null);
        // opened again, the page shows the photo
        ShowCarImageActivity shown = Robolectric.buildActivity(ShowCarImageActivity.class, fullScreen).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((ViewGroup) shown.findViewById(R.id.gallery)).getChildAt(0) instanceof PhotoView);
    }

    private static int width(Drawable d) {
        // Drawables that are not bitmaps, null included, count as width 0.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void aDraftSavedToTheServerReopensFromMyCarsToBePublishedOrDeleted() throws Exception {
        // A filled draft is stored on the server with status_show 草稿.
        Map<String, Object> draft = saveDraft(true);
        assertEquals("草稿", draft.get("status_show"));
        int cars = server.table("sale").size();
        MySellCarDetailsActivity details = detailFromMyCars(draft.get("id"));
        Button edit = (Button) details.findViewById(R.id.action_bt1);
        // The edit button's caption is set once the details load, so it is awaited before the
        // click.
        PublishTesting.await(() -> "修改车源信息".equals(edit.getText().toString()));
        com.zendalin.cars.CarDetailTest.assertShareHintLiesOver(details);
        edit.performClick();
        activity = (PublishSellCarActivity) StartTesting.started(details);
        // the form names the car's model as its picker did
        assertEquals("大众帕萨特 2015款1.8T 自动豪华版", ((TextView) activity.findViewById(R.id.sell_car_edit_cartype)).getText().toString());
        // Sending a draft updates its own row, setting car_status to "4" and status_show to 待审核,
        // while the row count stays the same.
        activity.send.performClick();
        PublishTesting.await(() -> "4".equals(draft.get("car_status")));
        assertEquals("待审核", draft.get("status_show"));
        assertEquals(cars, server.table("sale").size());

        // A fresh form is opened for the second, empty draft.
        activity = (PublishSellCarActivity) StartTesting.open(main, "car273://app/publishSellcar");
        Map<String, Object> empty = saveDraft(false);
        details = detailFromMyCars(empty.get("id"));
        Button delete = (Button) details.findViewById(R.id.action_bt2);
        PublishTesting.await(() -> "删除草稿".equals(delete.getText().toString()));
        // The delete button asks first; OK confirms, and the row is then awaited to disappear.
        delete.performClick();
        PublishTesting.latestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        PublishTesting.await(() -> !server.table("sale").contains(empty));
    }

    @Test
    public void aLocalDraftsPageDeletesTheServerDraftOnceItsIdHasCome() throws Exception {
        int before = server.table("sale").size();
        MySellCarDetailsActivity page;
        // While this block holds the server's monitor, the upload's answer waits, so the page
        // first shows the local title.
        synchronized (server) { // the server answers the upload once the draft's page is open, as a phone's network does
            activity.findViewById(R.id.publish_sell_car_save).performClick();
            page = (MySellCarDetailsActivity) StartTesting.started(activity);
        }
        TextView title = (TextView) page.findViewById(R.id.title_bar_user);
        assertEquals("本地草稿", title.getText().toString());
        // Once the server's id arrives, the title switches to 编号 followed by that id.
        PublishTesting.await(() -> title.getText().toString().startsWith("编号"));
        Map<String, Object> draft = server.table("sale").get(before);
        assertEquals("编号: " + draft.get("id"), title.getText().toString());
        page.findViewById(R.id.action_bt2).performClick();
        Dialog ask = PublishTesting.latestDialog();
        ask.findViewById(R.id.dialog_btn_ok).performClick();
        // The confirmation is followed by a result dialog with a message, and waiting for a new
        // dialog with dialog_msg skips the confirmation itself.
        PublishTesting.await(() -> PublishTesting.latestDialog() != ask
                && PublishTesting.latestDialog().findViewById(R.id.dialog_msg) != null);
        assertTrue(!server.table("sale").contains(draft));
        Dialog done = PublishTesting.latestDialog();
        assertEquals("删除成功", ((TextView) done.findViewById(R.id.dialog_msg)).getText().toString());
        // Dismissing the result closes the page.
        done.findViewById(R.id.dialog_btn_cancel).performClick(); // 我知道了
        assertTrue(page.isFinishing());
    }

    /** Saves the form, filled or not, to the drafts box; returns the draft the server then holds. */
    private Map<String, Object> saveDraft(boolean filled) throws Exception {
        // New rows are appended, so the draft is the row at index before.
        int before = server.table("sale").size();
        if (filled) {
            fillForm("一手车，车况良好");
            ImagePathModel photo = PublishSellCarActivity.getEditCacahe().image.get(0);
            // A filled draft waits for the photo upload so that it is saved with its image.
            PublishTesting.await(() -> photo.file_path != null && !photo.file_path.isEmpty());
        }
        activity.findViewById(R.id.publish_sell_car_save).performClick();
        PublishTesting.await(() -> server.table("sale").size() == before + 1);
        return server.table("sale").get(before);
    }

    /** Opens the car from my cars' list. */
    private MySellCarDetailsActivity detailFromMyCars(Object id) throws Exception {
        MySellCarActivity mine = (MySellCarActivity) StartTesting.open(main, "car273://app/mySellcar");
        MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_sell_search_page_list)).getListView();
        PublishTesting.await(() -> list.getStatus() != null && !list.getStatus().isLoading());
        int row = 0;
        while (!id.equals(((SellCarModel) list.getData().get(row)).id)) row++;
        // Positions count header views, so the data row is offset by getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        return (MySellCarDetailsActivity) StartTesting.started(mine);
    }

    @Test
    public void anEmptyDescriptionIsRefusedWithTheFormsMessage() throws Exception {
        int before = server.table("sale").size();
        fillForm("");
        // Everything but the description is filled, so only that alert is expected.
        activity.findViewById(R.id.publish_sell_car_send).performClick();

        TextView alert = (TextView) activity.findViewById(R.id.publish_sell_alert_masterdescribe);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(activity.getString(R.string.publishsell_layout_discribe_none_error), alert.getText().toString());
        // The send button stays clickable after the refusal, so the user can correct the form and
        // send again.
        assertTrue(activity.send.isClickable());
        assertEquals(before, server.table("sale").size());
    }

    @Test
    public void theBackKeyOnAFilledFormAsksAndKeepsTheForm() throws Exception {
        fillForm("一手车，车况良好");
        // A full back press is a down event followed by an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The question dialog shows and the form stays open with its data.
        assertTrue(PublishTesting.latestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEditedCarIsUpdatedOnTheServer() throws Exception {
        Map<String, Object> car = publish();
        PublishTesting.await(() -> car.get("id").equals(PublishSellCarActivity.getEditCacahe().id));
        // as the car's details page opens the form for a car the server holds
        Intent edit = new Intent().putExtra("edit_data", new SellCarModel(PublishSellCarActivity.getEditCacahe()))
                .putExtra("intent_flag", PublishSellCarActivity.NET_DATA_EDIT);
        activity = Robolectric.buildActivity(PublishSellCarActivity.class, edit).setup().get();
        // In edit mode the send button shows the modify label.
        assertEquals(activity.getString(R.string.publishsell_modify), activity.send.getText().toString());
        text(R.id.sell_car_edit_Price, "7.8");
        activity.findViewById(R.id.publish_sell_car_send).performClick();
        sendDirectly();
        // The new price is awaited on the row publish returned, so the edit changed that row.
        PublishTesting.await(() -> "7.8".equals(car.get("price")));
        // There is still exactly one row with this id: the edit updated the car and did not add a
        // second one.
        assertEquals(1, server.select("sale", "id", car.get("id")).size());
        // Fields left unedited keep their published values.
        assertEquals("张先生", car.get("contact_user"));
    }
}
