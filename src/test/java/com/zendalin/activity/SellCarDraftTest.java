/*
 * Robolectric tests for sell-car drafts kept on the phone, and for the receivers of the pages
 * SellCarPageActivity hosts. The draft test saves the form while offline and checks the draft in
 * SellCarDao and on its details screen. It then deletes the draft from the drafts page and waits
 * for both the database and the adapter to empty. The listener tests open and destroy each page,
 * then check that the application has no receiver left for its action. Tests share static state:
 * the network flag is reset after each one, and each test sets SellCarPageContext before building
 * a page.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SellCarDraftTest {

    @After
    public void online() {
        // The draft test turns the network flag off, so it is reset after every test to keep later
        // tests online.
        GlobalData.isNetConnect = true;
    }

    @Test
    public void aDraftIsSavedListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PublishTesting.logIn(app);
        // offline, the draft stays in the phone's drafts box
        GlobalData.isNetConnect = false;
        PublishSellCarActivity form = Robolectric.buildActivity(PublishSellCarActivity.class, new Intent()).setup().get();
        ((EditText) form.findViewById(R.id.sell_car_edit_Price)).setText("6");
        ((EditText) form.findViewById(R.id.sell_car_edit_sellname)).setText("李先生");
        // While offline, saving keeps the draft locally and closes the form.
        form.findViewById(R.id.publish_sell_car_save).performClick();
        assertTrue(form.isFinishing());
        final SellCarDao dao = new SellCarDao(app);
        // Drafts are read for the logged-in user under state "10"; exactly one row means one save
        // made one draft.
        assertEquals(1, dao.searchStateCar("10", StubServer.USER).size());
        assertEquals("李先生", dao.searchStateCar("10", StubServer.USER).get(0).contact_user);
        // the saved draft's details screen opens and lays out
        MySellCarDetailsActivity details = Robolectric.buildActivity(MySellCarDetailsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.is_darft_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.indicator).getVisibility());
        // below the draft's details, its edit and delete buttons keep their room on the screen
        ShadowLooper.idleMainLooper();
        assertTrue(details.findViewById(R.id.action_bt1).getHeight() > 0);

        // Empties the static draft cache so that the page's count reflects only what the page
        // loads.
        GlobalData.DraftSellCarData.clear();
        // the drafts page as SellCarPageActivity hosts it (Robolectric has no LocalActivityManager)
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SellCarPageActivity.SellCarPageContext = page;
        Robolectric.buildActivity(SellCarDraftActivity.class).setup();
        // The adapter is static and filled in the background, so the test waits for its one row.
        PublishTesting.await(() -> SellCarDraftActivity.adapter.getCount() == 1);
        View row = SellCarDraftActivity.adapter.getView(0, null, new ListView(page));
        row.findViewById(R.id.sell_car_delete_item).performClick();
        PublishTesting.latestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // The deletion is checked in the database first, then in the adapter.
        PublishTesting.await(() -> dao.searchStateCar("10", StubServer.USER).isEmpty());
        PublishTesting.await(() -> SellCarDraftActivity.adapter.getCount() == 0);
    }

    @Test
    public void theQueueStopsListeningOnceClosed() {
        assertStopsListeningOnceClosed(SellCarQueueActivity.class, SellCarQueueActivity.ACTION_NAME);
    }

    @Test
    public void theDraftsStopListeningOnceClosed() {
        assertStopsListeningOnceClosed(SellCarDraftActivity.class, SellCarDraftActivity.ACTION_NAME);
    }

    /** Opens and closes the page as SellCarPageActivity hosts it, then checks that nothing still listens for its action. */
    private static void assertStopsListeningOnceClosed(Class<? extends android.app.Activity> page, String action) {
        SellCarPageActivity.SellCarPageContext = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Runs the whole lifecycle through destroy, after which no receiver the page registered
        // should remain.
        Robolectric.buildActivity(page).setup().pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
    }
}
