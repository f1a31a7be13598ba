/*
 * Drives the web screen's WebViewClient in Robolectric. Each test logs in, opens an OWebActivity
 * on a site page, passes links straight to shouldOverrideUrlLoading, and reads from the shadows
 * what was started or loaded. App-scheme links map to native screens, with their query values
 * turned into extras. A web route gets the passport read from ConfigHelper. Ordinary links either
 * load in place, open a new web screen, or go to the browser. getNextStartedActivity pops one
 * started intent per call, so the checks consume the starts in the order the links were given.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn._273.framework.webkit.WebActivity;

import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.webkit.OWebActivity;
import com.zendalin.util.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void aPageLinkOpensTheScreenOfItsRoute() throws Exception {
        // Logging in before the page opens sets the user state the assertions compare against,
        // such as user ID 1 and the saved passport.
        OWebActivity page = openPage();
        WebView web = (WebView) page.findViewById(R.id.oweb_view);
        // The client is taken from the shadow so links can be handed to it directly, without a
        // real WebView navigating.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A true result means the page's own load is cancelled. The id query value arrives as the
        // string "88" and is_draft as the int 1, while _api_passport is not copied into the
        // extras.
        assertTrue(client.shouldOverrideUrlLoading(web, "car273://app/myCarDetails?id=88&is_draft=1&_api_passport=x"));
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(MySellCarDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("88", details.getStringExtra("extra_car_id"));
        assertEquals(1, details.getIntExtra("extra_is_draft", 0));
        assertTrue(!details.hasExtra("_api_passport"));

        // The return value is not checked here, only the ACTION_FROM extra that this route sets.
        client.shouldOverrideUrlLoading(web, "car273://app/priceAssessment");
        assertEquals("FROM_MANGE", shadowOf(page).getNextStartedActivity().getStringExtra("ACTION_FROM"));

        // a web route gets the user's passport on its address
        client.shouldOverrideUrlLoading(web, "car273://app/uchedao");
        Intent uchedao = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), uchedao.getComponent().getClassName());
        // Building the started WebActivity from its intent lets the test read the address the
        // screen actually loads.
        WebActivity shown = Robolectric.buildActivity(WebActivity.class, uchedao).setup().get();
        String passport = ConfigHelper.getInstance(page).loadKey("passport");
        // Encoding and then decoding the whole string leaves the passport in plain form. For
        // example, a passport a+b is expected as auth=a+b.
        assertEquals(java.net.URLDecoder.decode("https://h5.partner.example/?auth=" + URLEncoder.encode(passport)),
                shown.getWebView().getUrl());

        // an ordinary link stays in the page; target_blank opens a new web screen
        client.shouldOverrideUrlLoading(web, "http://m.usedcars.example/a");
        // A link on the page's own site loads in the same WebView, so it becomes the last loaded
        // URL.
        assertEquals("http://m.usedcars.example/a", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://m.usedcars.example/b?target_blank=true");
        // With target_blank=true, the full address, query included, is passed to the new screen as
        // EXTRA_URL.
        assertEquals("http://m.usedcars.example/b?target_blank=true",
                shadowOf(page).getNextStartedActivity().getStringExtra(OWebActivity.EXTRA_URL));

        // a link to another site opens in the browser, away from the page's bridge
        client.shouldOverrideUrlLoading(web, "http://other.example/x");
        // The last loaded URL is still the /a page, which shows the foreign link was never loaded
        // into this WebView.
        assertEquals("http://m.usedcars.example/a", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x", browser.getDataString());
    }

    @Test
    public void theCardRouteOpensTheCardOfTheAccountNowLoggedIn() throws Exception {
        OWebActivity page = openPage();
        WebView web = (WebView) page.findViewById(R.id.oweb_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The card route builds a local asset address whose username is the logged-in user's ID,
        // here 1.
        client.shouldOverrideUrlLoading(web, "car273://app/wecard");
        assertEquals("file:///android_asset/wesell/app/index.html#/card?username=1",
                shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        // another account logs in on the same device
        GlobalData.getUserInfo(page).userID = "2";
        // userID was changed on the shared user info while the page stayed open, so a 2 here shows
        // the route reads the ID on each tap.
        client.shouldOverrideUrlLoading(web, "car273://app/wecard");
        assertEquals("file:///android_asset/wesell/app/index.html#/card?username=2",
                shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }

    /** Logs in and opens a web screen on a page of the site. */
    private static OWebActivity openPage() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(OWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OWebActivity.class).putExtra(OWebActivity.EXTRA_URL, "http://m.usedcars.example/")).setup().get();
    }
}
