/*
 * Checks the web-based personal page. It loads the given URL under the given title, and its share
 * button starts the share screen with two platforms once the share data has arrived. A close call
 * from the page, passed as JSON to the web chrome client's prompt hook, finishes the activity.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.TextView;

import com.zendalin.improve.webkit.OWebActivity;
import com.zendalin.improve.webkit.OWebView;
import com.zendalin.model.PlatformShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyMainPageActivityTest {

    @Test
    public void myPageOpensItsAddressSharesItAndClosesOnThePagesCall() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        String url = "http://m.usedcars.example/shop?user=test01";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMainPageActivity.class)
                .putExtra(OWebActivity.EXTRA_URL, url).putExtra(MyMainPageActivity.EXTRA_TITLE, "我的主页");
        MyMainPageActivity page = Robolectric.buildActivity(MyMainPageActivity.class, intent).setup().get();
        // Runs the tasks posted during setup so the load and the title are in place before they
        // are asserted.
        ShadowLooper.idleMainLooper();
        OWebView web = (OWebView) page.findViewById(R.id.oweb_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("我的主页", ((TextView) page.findViewById(R.id.nav_title)).getText().toString());

        // the share button works once the user's share pages have arrived
        ToolsTesting.await(() -> {
            page.findViewById(R.id.nav_right).performClick();
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<PlatformShareInfo> platforms = share.getParcelableArrayListExtra(CommonShareActivity.EXTRA_PLATFORM_DATA);
        assertEquals(2, platforms.size());

        // the page calls window.jsBridge.close() through prompt()
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // The prompt text is a JSON call naming method close with no types or arguments.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url,
                "{\"method\":\"close\",\"types\":[],\"args\":[]}", "", result);
        assertTrue(page.isFinishing());
        // butterknife re-enables clicks app-wide from a posted task: let it run before the next test
        ShadowLooper.idleMainLooper();
    }
}
