package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.util.Obj;

import com.zendalin.util.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class YouchedaoWebActivityTest {

    @Test
    public void theWebScreenOpensTheAddressItIsPushedWithAndClearsItsCount() throws Exception {
        ConfigHelper ch = ConfigHelper.getInstance(RuntimeEnvironment.getApplication());
        ch.saveKey("passport", "p+1/2");
        ch.saveKey("uchedao_msg_count", "5");
        // the home page's address for this tile
        String url = "http://h5.partner.example/?auth=" + URLEncoder.encode(ch.loadKey("passport"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.push(home, YouchedaoWebActivity.class, Obj.r("url", url));
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        YouchedaoWebActivity web = Robolectric.buildActivity(YouchedaoWebActivity.class, pushed).setup().get();
        // WebActivity decodes the address once before loading it
        assertEquals("http://h5.partner.example/?auth=p+1/2", web.getWebView().getUrl());

        web.onPageParsed(web.getWebView(), url);
        assertEquals("0", ch.loadKey("uchedao_msg_count"));
        assertEquals(web.getString(R.string.action_uchedao_message_count),
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }
}
