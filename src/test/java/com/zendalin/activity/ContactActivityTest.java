/*
 * Drives the address-book screens under Robolectric with a logged-in user: the contact list of the
 * user's store, the store switch that returns a picked store, the other-city list reached from
 * that switch, and the member search. Each test builds an activity and clicks its views. It then
 * builds the next activity from the intent the previous one started, so control moves from screen
 * to screen as the app's started-for-result chain does. Results are read from the shadow's result
 * intent and handed back with receiveResult.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.model.DepartmentMember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Runs before every test, so no test needs a login of its own.
     */
    @Before
    public void logIn() throws Exception {
        PeopleLogin.logIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesOfTheCityAndTheirMembersListAndAPickedMemberGoesBack() throws Exception {
        // With click_finish set, tapping a member's add button ends the screen with a result
        // intent holding that member's username and name, which the end of the test checks.
        final ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
                new Intent().putExtra("click_finish", true)).setup().get();
        final ListView members = (ListView) contacts.findViewById(R.id.contact_tv);
        // The title and the notice badge are checked only after the two member rows have been
        // awaited.
        PeopleLogin.await(() -> members.getAdapter().getCount() == 2);
        assertEquals("北京测试门店", ((TextView) contacts.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(contacts.findViewById(R.id.textView_notice_num).isShown()); // no count beside 切换门店

        // The switch button opens the stores of the user's city.
        contacts.findViewById(R.id.title_for_notice_bt).performClick();
        // The store picker is started for a result, and its intent is kept in pick because
        // receiveResult below must be given the same request intent.
        Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
        LocalStoreListActivity stores = Robolectric.buildActivity(LocalStoreListActivity.class, pick).setup().get();
        final ListView storeList = (ListView) stores.findViewById(R.id.listview);
        assertFalse(stores.findViewById(R.id.title_bar_right_imgbtn).isShown()); // no button without a job beside 其它城市
        PeopleLogin.await(() -> storeList.getAdapter().getCount() == 2);
        // Position 1 is the second store, whose department_id of 302 is what the contact screen
        // gets back.
        storeList.performItemClick(null, 1, 1);
        assertEquals("302", shadowOf(stores).getResultIntent().getStringExtra("department_id"));

        // Handing the picker's result to the contact screen switches it to that store: the title
        // becomes 海淀门店 and the list holds that store's single member.
        shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        PeopleLogin.await(() -> "海淀门店".equals(((TextView) contacts.findViewById(R.id.title_tv)).getText().toString()));
        DepartmentMember wang = (DepartmentMember) members.getAdapter().getItem(0);
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("王顾问", wang.getUserName());

        // The row is built straight from the adapter with no recycled view, so its buttons can be
        // read even though the list was never laid out.
        View row = members.getAdapter().getView(0, null, members);
        for (int button : new int[] {R.id.img_btn_phone, R.id.img_btn_sms, R.id.img_btn_add}) {
            assertNotNull(row.findViewById(button).getBackground()); // the row's buttons can be seen
        }
        // Because of click_finish, the add button returns the member: username wang02 and name 王顾问
        // travel in the result intent.
        row.findViewById(R.id.img_btn_add).performClick();
        assertEquals("wang02", shadowOf(contacts).getResultIntent().getStringExtra("contact_username"));
        assertEquals("王顾问", shadowOf(contacts).getResultIntent().getStringExtra("contact_name"));
    }

    @Test
    public void aStoreOfAnotherCityPickedFromTheSwitchOpensInTheAddressBook() throws Exception {
        // No click_finish here, since this test only follows the store switch.
        final ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        final TextView title = (TextView) contacts.findViewById(R.id.title_tv);
        PeopleLogin.await(() -> "北京测试门店".equals(title.getText().toString()));
        contacts.findViewById(R.id.title_for_notice_bt).performClick();
        LocalStoreListActivity stores = Robolectric.buildActivity(LocalStoreListActivity.class,
                shadowOf(contacts).getNextStartedActivityForResult().intent).setup().get();
        // The picker's right title button starts the list of other cities and their stores, for a
        // result.
        stores.findViewById(R.id.title_bar_right_btn).performClick();
        ContactExpandableListActivity other = Robolectric.buildActivity(ContactExpandableListActivity.class,
                shadowOf(stores).getNextStartedActivityForResult().intent).setup().get();
        final ListView list = (ListView) other.findViewById(R.id.listview);
        assertFalse(other.findViewById(R.id.title_bar_right_imgbtn).isShown());
        PeopleLogin.await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1); // 上海
        PeopleLogin.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0); // 浦东门店
        // Picking a store in the other-city list also finishes the store picker, and the contact
        // screen then shows that store as its title.
        assertEquals(true, stores.isFinishing());
        PeopleLogin.await(() -> "浦东门店".equals(title.getText().toString()));
        assertEquals("浦东门店", title.getText().toString());
    }

    @Test
    public void aUserSearchFindsTheMemberAndNothingFoundSaysSo() throws Exception {
        // The keyword 李 matches one member, and click_finish again makes the add button return
        // that member.
        ContactSearchResultActivity search = Robolectric.buildActivity(ContactSearchResultActivity.class,
                new Intent().putExtra("keyword", "李").putExtra("click_finish", true)).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.contact_tv);
        PeopleLogin.await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_btn_add).performClick();
        assertEquals("li01", shadowOf(search).getResultIntent().getStringExtra("contact_username"));
        assertEquals("李销售", shadowOf(search).getResultIntent().getStringExtra("contact_name"));

        // A keyword with no match turns the loading text into the no-match message instead of
        // filling a list.
        final ContactSearchResultActivity none = Robolectric.buildActivity(ContactSearchResultActivity.class,
                new Intent().putExtra("keyword", "赵")).setup().get();
        final TextView loading = (TextView) none.findViewById(R.id.loading_tv);
        PeopleLogin.await(() -> none.getString(R.string.no_found_any_relative_member).equals(loading.getText().toString()));
    }
}
