/*
 * Drives the VIN search screen end to end under Robolectric. Each test reaches the screen through
 * ToolsTesting.fromTools, then types or scans a VIN and checks what follows. Lookups and picture
 * reading finish asynchronously, so results are polled with ToolsTesting.await, which idles the
 * main looper between checks, rather than read at once. The submit, assertDetail and value helpers
 * cover the path from a typed VIN to the cells of the detail screen. The pick and picture helpers
 * generate a photo and feed it back as the album result the picture button asks for.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VINSearchActivityTest {

    /**
     * Two full 17-character VINs, used by both tests: the first test expects PASSAT to resolve to
     * two models and SAGITAR to one.
     */
    private static final String PASSAT = "LSVAB218XE2123456";
    private static final String SAGITAR = "LFV2A21K9C4052781";

    @Test
    public void aVinOfAHeldMakeGivesItsModelsShownAndKeptInTheHistory() throws Exception {
        VINSearchActivity search = ToolsTesting.fromTools("car273://app/vinSearch", VINSearchActivity.class);
        ((EditText) search.findViewById(R.id.vin_search_edit)).setText("LSVAB2183");
        // A 9-character entry fails the input check, and the alert view becoming visible is the
        // only effect asserted for it.
        search.findViewById(R.id.vin_search_submit).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.vin_search_input_alert_name).getVisibility());

        // maker LSV builds the 帕萨特: both its models are offered; year character E is 2014
        submit(search, PASSAT);
        // A ProgressDialog may be the latest dialog while the lookup runs, so the wait skips it
        // and stops at the next dialog, the model list.
        ToolsTesting.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ListView models = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals(2, models.getAdapter().getCount());
        // Row 1 is the second model, whose name assertDetail then expects.
        shadowOf(models).performItemClick(1);
        assertDetail(search, PASSAT, "2014", "大众 帕萨特 2.0T 自动尊荣版");

        // maker LFV builds the 速腾, one model, whose detail opens at once; C is 2012
        submit(search, SAGITAR);
        // With a single model no chooser appears, so the wait is on the detail screen's Intent
        // instead; peek leaves it queued for assertDetail to take.
        ToolsTesting.await(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertDetail(search, SAGITAR, "2012", "大众 速腾 1.4T 自动豪华型");

        // A fresh history screen reads the VINs kept by both lookups; two rows means each
        // successful search was stored once.
        VINHistoryActivity history = Robolectric.buildActivity(VINHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.vin_history_list);
        assertEquals(2, list.getAdapter().getCount());
        // choosing a kept VIN looks it up again and opens its detail
        shadowOf(list).performItemClick(0);
        ToolsTesting.await(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(history).getNextStartedActivity().getSerializableExtra("item"));
        // the chosen row is marked across its lines
        android.graphics.drawable.Drawable marked = list.getAdapter().getView(0, null, list).getBackground();
        // Row 0's view is built anew from the adapter with a null convertView, so its
        // ColorDrawable background must come from the adapter's own record of the chosen row.
        assertTrue(marked instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) marked).getColor()
                == history.getResources().getColor(R.color.vin_history_list_item_focus_bg));
    }

    @Test
    public void aVinIsReadFromABarcodeInAPictureIntoTheSearchField() throws Exception {
        VINSearchActivity search = ToolsTesting.fromTools("car273://app/vinSearch", VINSearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.vin_search_edit);
        // Two barcode kinds, CODE_39 here and QR_CODE below, must both be read into the field;
        // each wait ends once the field holds exactly the encoded VIN.
        pick(search, picture(BarcodeFormat.CODE_39, SAGITAR));
        ToolsTesting.await(() -> SAGITAR.equals(field.getText().toString()));
        assertEquals(SAGITAR, field.getText().toString());
        pick(search, picture(BarcodeFormat.QR_CODE, PASSAT));
        ToolsTesting.await(() -> PASSAT.equals(field.getText().toString()));
        assertEquals(PASSAT, field.getText().toString());

        // picture(null, null) draws no code at all, so recognition must fail, and the failure
        // dialog's message is checked instead.
        pick(search, picture(null, null));
        ToolsTesting.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
        assertEquals("未能识别图片中的VIN码",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
    }

    /**
     * Types the VIN and taps submit; waiting for the lookup's result is left to the caller.
     */
    private static void submit(VINSearchActivity search, String vin) {
        ((EditText) search.findViewById(R.id.vin_search_edit)).setText(vin);
        search.findViewById(R.id.vin_search_submit).performClick();
    }

    /**
     * Takes the next started Intent, which consumes it, and builds the detail screen from it. The
     * title must show the VIN, the list must have two groups, and cells 2 and 3 of group 0 must
     * hold the year and the model name.
     */
    private static void assertDetail(Activity search, String vin, String year, String name) {
        Intent detail = shadowOf(search).getNextStartedActivity();
        ShowVINDetailActivity shown = Robolectric.buildActivity(ShowVINDetailActivity.class, detail).setup().get();
        assertEquals(vin, ((TextView) shown.findViewById(R.id.title_bar_user)).getText().toString());
        ExpandableListView groups = (ExpandableListView) shown.findViewById(R.id.showvin_listview);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(year, value(groups, 2));
        assertEquals(name, value(groups, 3));
    }

    /**
     * Builds the child view of group 0 straight from the adapter, so the group need not be
     * expanded on screen.
     */
    private static String value(ExpandableListView groups, int cell) {
        View view = groups.getExpandableListAdapter().getChildView(0, cell, true, null, groups);
        return ((TextView) view.findViewById(R.id.show_vin_detail_value)).getText().toString();
    }

    /** Picks the picture from the album, as the picture button's dialog offers. */
    private static void pick(VINSearchActivity search, File picture) throws Exception {
        // The picture button opens a chooser dialog; this helper relies on its second row's button
        // (index 1) being the album choice.
        search.findViewById(R.id.vin_search_iv).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView buttons = (ListView) choose.findViewById(R.id.dialog_list);
        buttons.getAdapter().getView(1, null, buttons).findViewById(R.id.models_button_list_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The started Intent is answered with RESULT_OK and the picture's file: Uri, which is how
        // an album pick returns its choice.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    /** A JPEG photo holding the text's barcode (none when format is null). */
    private static File picture(BarcodeFormat format, String text) throws Exception {
        // An 800 by 400 image holds the 600 by 300 code area with 100 px of margin on the left and
        // 50 px on top.
        BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        // With no format, a 1 by 1 BitMatrix whose only bit is clear is used, so every pixel stays
        // light.
        BitMatrix code = format == null ? new BitMatrix(1) : new MultiFormatWriter().encode(text, format, 600, 300);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Pixel (x, y) reads code bit (x-100, y-50). For example, (150, 60) reads bit (50,
                // 10), and the bounds checks keep every pixel outside the code area light.
                boolean black = x >= 100 && y >= 50 && x - 100 < code.getWidth() && y - 50 < code.getHeight() && code.get(x - 100, y - 50);
                image.setRGB(x, y, black ? 0 : 0xf0f0f0);
            }
        }
        // Written as a JPEG temp file, whose path becomes the file: Uri that pick hands back.
        File file = File.createTempFile("vin", ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
