/*
 * Checks the in-app web screens built on the framework's WebActivity. It covers how an address
 * that is pushed or passed as an extra gets loaded, how links to other sites leave for the
 * browser, and what the search account's login and the links browser show. Each test builds its
 * activities directly with Robolectric and reads back the loaded URL, the last broadcast or the
 * next started Intent. The first test writes the ConfigHelper values it reads back.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;
import cn._273.framework.webkit.WebActivity;

import com.zendalin.api.RequestUrl;
import com.zendalin.util.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

import stub.backend.StartActions;

@RunWith(RobolectricTestRunner.class)
public class YouchedaoWebActivityTest {

    @Test
    public void theWebScreenOpensTheAddressItIsPushedWithAndClearsItsCount() throws Exception {
        ConfigHelper ch = ConfigHelper.getInstance(RuntimeEnvironment.getApplication());
        // The passport holds '+' and '/', which URLEncoder turns into %2B and %2F, so the address
        // is p%2B1%2F2 before the screen loads it.
        ch.saveKey("passport", "p+1/2");
        // A nonzero unread count, which the page-parsed callback must reset to "0".
        ch.saveKey("uchedao_msg_count", "5");
        // the home page's address for this tile
        String url = "http://h5.partner.example/?auth=" + URLEncoder.encode(ch.loadKey("passport"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.push(home, YouchedaoWebActivity.class, Obj.r("url", url));
        // The started Intent is taken from the application's shadow rather than from home's.
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        YouchedaoWebActivity web = Robolectric.buildActivity(YouchedaoWebActivity.class, pushed).setup().get();
        // WebActivity decodes the address once before loading it
        assertEquals("http://h5.partner.example/?auth=p+1/2", web.getWebView().getUrl());

        // Calling onPageParsed directly acts as the page finishing; the count must be cleared and
        // the latest broadcast must carry the message-count action.
        web.onPageParsed(web.getWebView(), url);
        assertEquals("0", ch.loadKey("uchedao_msg_count"));
        assertEquals(web.getString(R.string.action_uchedao_message_count),
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void aPagePushesAnAddressWithAPercentSign() {
        // Built without a url extra: only the bridge's push is under test.
        WebActivity page = Robolectric.buildActivity(WebActivity.class).setup().get();
        // the page's script sends encodeURI("http://m.usedcars.example/sale?off=5%")
        ((cn._273.framework.webkit.WebView.NativeBridge) shadowOf(page.getWebView()).getJavascriptInterface("androidNative"))
                .invoke("push", "http://m.usedcars.example/sale?off=5%25");
        // Lets any work the bridge posted run before the started Intent is read.
        ShadowLooper.idleMainLooper();
        WebActivity pushed = Robolectric.buildActivity(WebActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The escaped %25 is decoded once, so off=5%25 is loaded as off=5%.
        assertEquals("http://m.usedcars.example/sale?off=5%", pushed.getWebView().getUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        // The starting address fixes the site, m.usedcars.example, that later links are compared
        // against.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebActivity.class).putExtra("url", "http://m.usedcars.example/")).setup().get();
        cn._273.framework.webkit.WebView web = page.getWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // a link on the same site loads in the page
        client.shouldOverrideUrlLoading(web, "http://m.usedcars.example/a");
        assertEquals("http://m.usedcars.example/a", shadowOf(web).getLastLoadedUrl());

        // a link to another site goes to the browser and never reaches the androidNative bridge
        client.shouldOverrideUrlLoading(web, "http://other.example/x");
        // Both the current URL and the last loaded one stay at the same-site link, so the foreign
        // link never loaded in the page.
        assertEquals("http://m.usedcars.example/a", web.getUrl());
        assertEquals("http://m.usedcars.example/a", shadowOf(web).getLastLoadedUrl());
        // The foreign link leaves as an ACTION_VIEW Intent carrying the exact URL.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x", browser.getDataString());
    }

    @Test
    public void theSearchAccountsLoginOpensThe4sSearchPage() throws Exception {
        // a role-501 login opens the 4S maintenance search page in place of the main screen
        SimpleWebActivity web = (SimpleWebActivity) StartTesting.loginAs(StartActions.SEARCH_USER);
        // The page is SEARCH_4S followed by a query string carrying the passport that the login
        // saved.
        assertTrue(web.getWebView().getUrl().startsWith(RequestUrl.SEARCH_4S + "?"));
        assertTrue(web.getWebView().getUrl().contains("_api_passport=" + ConfigHelper.getInstance(web).loadKey("passport")));
    }

    @Test
    public void theLinksBrowserLoadsTheLinkItIsGiven() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LinksBrowserActivity.class)
                .putExtra("title", "58-朗逸").putExtra("url", "http://58.example/ershouche/8801");
        // The title extra must appear in the title bar and the url extra must be loaded exactly as
        // given.
        LinksBrowserActivity browser = Robolectric.buildActivity(LinksBrowserActivity.class, link).setup().get();
        assertEquals("58-朗逸", ((android.widget.TextView) browser.findViewById(R.id.title_bar_user)).getText().toString());
        assertEquals("http://58.example/ershouche/8801",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.webView_links)).getLastLoadedUrl());
    }
}
