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
        PeopleLogin.logIn(RuntimeEnvironment.getApplication());
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        PullDownView list = (PullDownView) activity.findViewById(R.id.list_message);
        PeopleLogin.await(() -> list.getListView().getAdapter() != null && items(list) == 2);
        MessageItem first = (MessageItem) list.getListView().getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals(11, first.getId());
        // its price and kilometres as the server holds them (yuan, km), shown in 万
        View row = list.getListView().getAdapter().getView(list.getHeaderViewsCount(), null, list.getListView());
        assertEquals("18.50万", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("3.2万公里", ((TextView) row.findViewById(R.id.km_tv)).getText().toString());

        // The detail page's read broadcast for message 11.
        activity.sendBroadcast(new Intent(BusinessActivity.ACTION_BUSINESS_READ).putExtra(BusinessActivity.EXTRA_BUSINESS_ID, 11L));
        ShadowLooper.idleMainLooper();
        assertEquals(1, items(list));
    }

    private static int items(PullDownView list) {
        ListAdapter a = list.getListView().getAdapter();
        return a.getCount() - list.getHeaderViewsCount() - list.getListView().getFooterViewsCount();
    }
}
