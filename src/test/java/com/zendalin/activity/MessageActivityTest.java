package com.zendalin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendalin.widget.PullDownView;

import com.zendalin.model.MessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void unreadMessagesAreListedAndOneReadLeavesTheUnreadList() throws Exception {
        stub.backend.StubServer server = PeopleLogin.logIn(RuntimeEnvironment.getApplication());
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().visible().get();
        PullDownView list = (PullDownView) activity.findViewById(R.id.list_message);
        PeopleLogin.await(() -> list.getListView().getAdapter() != null && items(list) == 2);
        MessageItem first = (MessageItem) list.getListView().getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(11, first.getId());
        // no "暂无回复消息" over the listed answers (an empty list says so in its footer)
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_item).getVisibility());
        // its price and kilometres as the server holds them (yuan, km), shown in 万
        View row = list.getListView().getAdapter().getView(list.getHeaderViewsCount(), null, list.getListView());
        assertEquals("12.50万", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("4.5万公里", ((TextView) row.findViewById(R.id.km_tv)).getText().toString());
        assertEquals("未处理", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        // an answer shows no verify reason; a verify message (below) no answer's kilometres
        assertEquals(View.GONE, ((View) row.findViewById(R.id.reason_tv).getParent()).getVisibility());

        // 编辑: a tap on a row selects it (its check box leaves the tap to the row), 全选 selects all
        activity.findViewById(R.id.edit_btn).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View shown = list.getListView().getChildAt(list.getHeaderViewsCount() - list.getListView().getFirstVisiblePosition()).findViewById(R.id.title_tv);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + 2, at[1] + 2, 0));
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        org.junit.Assert.assertTrue(activity.findViewById(R.id.delete_btn).isEnabled());
        activity.findViewById(R.id.select_all_btn).performClick();
        assertEquals("全不选", ((TextView) activity.findViewById(R.id.select_all_btn)).getText().toString());
        activity.findViewById(R.id.edit_btn).performClick();

        // Tapped, it opens the detail of the car it is about (which binds the call player).
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.zendalin.musicplayer.MusicService.class),
                Robolectric.buildService(com.zendalin.musicplayer.MusicService.class).create().get().onBind(null));
        list.getListView().performItemClick(row, list.getHeaderViewsCount(), 0);
        android.app.Activity detail = StartTesting.started(activity);
        TextView car = (TextView) detail.findViewById(R.id.show_sell_car_type);
        PeopleLogin.await(() -> car.getText().length() > 0);
        assertEquals("大众 帕萨特 2015款 1.8T 自动豪华版", car.getText().toString());
        java.util.Map<String, Object> message = server.select("message", "id", 11).get(0);
        assertEquals(1, message.get("is_read")); // opened, it is read
        message.put("is_read", 0); // as other tests found it

        // The detail page's read broadcast for message 11.
        activity.sendBroadcast(new Intent(BusinessActivity.ACTION_BUSINESS_READ).putExtra(BusinessActivity.EXTRA_BUSINESS_ID, 11L));
        ShadowLooper.idleMainLooper();
        assertEquals(1, items(list));

        // The verify page's message 13 is about the colleague 李销售's car 1003: it opens as another's car.
        PullDownView verify = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((com.zendalin.fragment.MessageFragment) f).mListView != list) verify = ((com.zendalin.fragment.MessageFragment) f).mListView;
        }
        PullDownView checks = verify;
        PeopleLogin.await(() -> checks.getListView().getAdapter() != null && items(checks) == 1);
        View verifyRow = checks.getListView().getAdapter().getView(checks.getHeaderViewsCount(), null, checks.getListView());
        assertEquals(View.GONE, ((View) verifyRow.findViewById(R.id.km_tv).getParent()).getVisibility());
        checks.getListView().performItemClick(null, checks.getHeaderViewsCount(), 0);
        assertEquals(ShowSellCarDetailActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int items(PullDownView list) {
        ListAdapter a = list.getListView().getAdapter();
        return a.getCount() - list.getHeaderViewsCount() - list.getListView().getFooterViewsCount();
    }
}
