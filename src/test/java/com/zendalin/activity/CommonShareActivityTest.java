/*
 * Fetches the user's share data from the stub server through GetShareInfoTask, then opens the
 * share screen with that list. While no matching app is installed, a platform click must toast the
 * missing-client message. After a package is installed in the shadow package manager, the same
 * click must toast success and finish the screen.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.zendalin.model.PlatformShareInfo;
import com.zendalin.thread.GetShareInfoTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonShareActivityTest {

    @Test
    public void theUsersSharePagesAreSharedWithAnInstalledAppAndAMissingAppIsReported() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        final List<ArrayList<PlatformShareInfo>> got = new ArrayList<ArrayList<PlatformShareInfo>>();
        // The callback adds the fetched list, and the test polls because the task completes
        // asynchronously.
        new GetShareInfoTask(RuntimeEnvironment.getApplication(), (ok, info) -> got.add(info)).execute();
        ToolsTesting.await(() -> !got.isEmpty());
        ArrayList<PlatformShareInfo> platforms = got.get(0);
        // The first platform's target URL must be the shop page for the stub user.
        assertEquals("http://m.usedcars.example/shop?user=" + StubServer.USER, platforms.get(0).getTargetUrl());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonShareActivity.class)
                .putParcelableArrayListExtra(CommonShareActivity.EXTRA_PLATFORM_DATA, platforms);
        CommonShareActivity share = Robolectric.buildActivity(CommonShareActivity.class, intent).setup().get();
        ListView list = (ListView) share.findViewById(R.id.share_platform_list);
        // The adapter items are platform names, and exactly two are expected.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("WechatMoments", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        assertEquals(share.getString(R.string.share_client_missing), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package with this name into the shadow package manager makes the share
        // client count as present.
        shadowOf(share.getPackageManager()).installPackage(wechat);
        shadowOf(list).performItemClick(0);
        // Idling the main looper lets the share result post its toast before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(share.getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
