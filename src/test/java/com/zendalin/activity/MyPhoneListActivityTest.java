/*
 * Robolectric tests for the call-record list screen: its rows load, a row's audio button plays the
 * recording through a bound music service and the close button stops it, the playing row keeps its
 * highlight, and the store variant and the time and length filters narrow the rows. For the play
 * tests, bindPlayer prepares the service and openMyCalls opens the screen and waits for rows. The
 * service is built by hand, so intents the screen starts are not delivered on their own. After
 * each click, deliver must hand those intents to the service and idle the looper before playback
 * is checked. rows counts only data rows, leaving out header and footer views.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.improve.main.MainActivity;
import com.zendalin.model.SellCarModel;
import com.zendalin.musicplayer.MusicService;
import com.zendalin.service.StoreMemberService;
import com.zendalin.widget.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyPhoneListActivityTest {

    @Test
    public void callRecordsAreListedAndARecordingStartsAndStopsPlaying() throws Exception {
        // The player is registered before the screen opens, so any bind the screen makes while it
        // is set up is answered with this instance.
        MusicService player = bindPlayer();
        MyPhoneListActivity activity = openMyCalls();
        PullDownView list = (PullDownView) activity.findViewById(R.id.my_phone_listview);
        ListAdapter adapter = list.getListView().getAdapter();
        // The list view's adapter counts header views as positions, so position
        // getHeaderViewsCount() is the first record's row.
        View row = adapter.getView(list.getHeaderViewsCount(), null, list.getListView());
        row.findViewById(R.id.my_phone_item_audio).performClick();
        // The click only queues a start of the service; deliver runs those commands and lets the
        // prepared player start.
        deliver(player);
        assertTrue(player.isPlaying());
        assertEquals("", ((TextView) activity.findViewById(R.id.my_phone_showstate)).getText().toString());

        // Stopping also goes through a started command, so it needs its own deliver before the
        // check.
        activity.findViewById(R.id.btn_close).performClick();
        deliver(player);
        assertFalse(player.isPlaying());
    }

    @Test
    public void thePlayingRecordsRowStaysHighlighted() throws Exception {
        MusicService player = bindPlayer();
        PullDownView list = (PullDownView) openMyCalls().findViewById(R.id.my_phone_listview);
        ListAdapter adapter = list.getListView().getAdapter();
        adapter.getView(list.getHeaderViewsCount(), null, list.getListView()).findViewById(R.id.my_phone_item_audio).performClick();
        deliver(player);
        // A new row is built with no view to reuse, so its background reflects the adapter's state
        // after the play began.
        View row = adapter.getView(list.getHeaderViewsCount(), null, list.getListView());
        // getCreatedFromResId names the resource the row's background drawable was inflated from.
        assertEquals(R.drawable.item_record_play_click_selecter, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    /** Logs in on Wi-Fi and binds a music service that knows the seeded recording. */
    private static MusicService bindPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PeopleLogin.logIn(app);
        // A connected Wi-Fi network is reported so that a network check before streaming finds
        // one.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow player refuses a data source it has no media info for; this gives the
        // recording a 45000 ms length and no preparation delay, so preparing finishes when the
        // looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://rec.usedcars.example/call/7001.mp3"), new ShadowMediaPlayer.MediaInfo(45000, 0));
        MusicService player = Robolectric.buildService(MusicService.class).create().get();
        // Any bind to the music service component now gets this player's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                player.onBind(new Intent(app, MusicService.class)));
        return player;
    }

    /** Opens the call list as the "my calls" entry starts it, once its rows have come. */
    private static MyPhoneListActivity openMyCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyPhoneListActivity activity = Robolectric.buildActivity(MyPhoneListActivity.class,
                new Intent(app, MyPhoneListActivity.class).putExtra("type", 0)).setup().get();
        PullDownView list = (PullDownView) activity.findViewById(R.id.my_phone_listview);
        // Waits until at least one data row is listed, since the rows arrive asynchronously.
        PeopleLogin.await(() -> rows(list) > 0);
        return activity;
    }

    @Test
    public void theStoreCallListShowsThePickedSalesmansCalls() throws Exception {
        MainActivity main = StartTesting.main();
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StoreMemberService members = Robolectric.buildService(StoreMemberService.class).create().get();
        // This registration matches on the intent, so the screen's bind to the member service gets
        // this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StoreMemberService.class),
                new ComponentName(app, StoreMemberService.class), members.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        MyPhoneListActivity store = (MyPhoneListActivity) StartTesting.open(main, "car273://app/storeCallList");
        Intent fetch; // the screen's request for the store's members, among the services started
        // Started services are taken off the queue one by one, and other ones are discarded, until
        // the member service's request appears. If the queue runs out first, the null intent makes
        // getComponent throw.
        while (!StoreMemberService.class.getName().equals((fetch = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        // The member service is run by hand with the screen's own request, as the system would do.
        members.onStartCommand(fetch, 0, 1);
        PullDownView list = (PullDownView) store.findViewById(R.id.my_phone_listview);
        // Before a salesman is picked, the store list shows every record in the call table.
        PeopleLogin.await(() -> rows(list) == server.table("call_record").size());
        store.findViewById(R.id.my_phone_select_iv).performClick();
        ListView names = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.search_pop_list);
        // The name list has two entries, and the salesman under test is the one at position 1.
        PeopleLogin.await(() -> names.getCount() == 2);
        assertEquals("李销售", names.getItemAtPosition(1));
        names.performItemClick(null, 1, 1);
        // After the pick, the rows must equal the records whose follow_user is that salesman's
        // account.
        PeopleLogin.await(() -> rows(list) == server.select("call_record", "follow_user", "li01").size());
        SellCarModel call = (SellCarModel) list.getListView().getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("李销售", call.followUserName);
        // The call's id is looked up in the sale table, and the car it belongs to must be listed
        // under the same account.
        assertEquals("li01", server.select("sale", "id", call.id).get(0).get("account")); // a call about one of his cars
    }

    @Test
    public void theCallListsTimeAndLengthFiltersKeepOnlyTheirCalls() throws Exception {
        MainActivity main = StartTesting.main();
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        java.util.Map<String, Object> today = new java.util.HashMap<String, Object>();
        today.put("follow_user", StubServer.USER);
        today.put("calledtotallen", "120");
        // The record is dated now, to the minute, so the today filter must keep it. Its length of
        // 120 puts it outside the under-a-minute length filter.
        today.put("calling_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        server.insert("call_record", today);
        try {
            // the page's link to today's calls
            MyPhoneListActivity calls = (MyPhoneListActivity) StartTesting.open(main, "car273://app/myCallList?time_type=1");
            PullDownView list = (PullDownView) calls.findViewById(R.id.my_phone_listview);
            // Exactly one row means only the inserted record falls on today.
            PeopleLogin.await(() -> rows(list) == 1);
            assertEquals("120", ((SellCarModel) list.getListView().getAdapter().getItem(list.getHeaderViewsCount())).callInLasting);

            // the length tab's 1分钟以内
            calls.findViewById(R.id.my_search_bar_layout4).performClick();
            ListView lengths = (ListView) calls.findViewById(R.id.my_search_tool_bar_select_list);
            lengths.performItemClick(null, 1, 1);
            PeopleLogin.await(() -> rows(list) == 0);
        } finally {
            // The inserted record is removed even if an assertion fails, so later tests see the
            // table as seeded.
            server.table("call_record").remove(today);
        }
    }

    private static void deliver(MusicService player) {
        Intent command;
        // Every queued start is handed to the player, whatever service it targets, until the queue
        // is empty.
        while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            player.onStartCommand(command, 0, 1);
        }
        // Idling runs the callbacks that the commands posted, such as a finished prepare.
        ShadowLooper.idleMainLooper();
    }

    private static int rows(PullDownView list) {
        ListAdapter a = list.getListView().getAdapter();
        // With no adapter yet the count is 0. For example, an adapter count of 5 with one header
        // and one footer gives 3 rows.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getListView().getFooterViewsCount();
    }
}
