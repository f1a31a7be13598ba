package com.landania.pay.sdks.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zendalin.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

    @Test
    public void demoMenuOpensEachScreen() throws Exception {
        TestMainActivity demo = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        assertTrue(demo.getSupportFragmentManager().findFragmentById(R.style.TextAppearance_AppCompat) instanceof TestReceiveOrderFragment);

        int[] items = {R.style.TextAppearance_AppCompat_Medium_Inverse, R.style.TextAppearance_AppCompat_Menu,
                R.style.TextAppearance_AppCompat_SearchResult_Subtitle};
        Class<?>[] screens = {TestPayOrderFragment.class, TestPrintFragment.class, TestDeviceManage.class};
        String[] buttons = {"确认支付", "打印", "设备管理"};
        for (int i = 0; i < items.length; i++) {
            demo.findViewById(R.style.Switch_color).performClick();
            PopupWindow menu = shadowOf(demo.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], demo.getSupportFragmentManager().findFragmentById(R.style.TextAppearance_AppCompat).getClass());
            assertEquals(buttons[i], ((Button) demo.findViewById(R.style.TextAppearance_AppCompat_Body1)).getText().toString());
        }
    }
}
