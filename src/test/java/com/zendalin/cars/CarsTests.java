package com.zendalin.cars;

import android.widget.ListView;

import cn._273.framework.widget.DataListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** Waiting for the app's background HTTP, and picking rows of its lists, for the car screens' tests. */
final class CarsTests {

    /** Starts the stub back end; lists show photos through ImageLoader, which the app sets up once. */
    static StubServer start() throws Exception {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        return StubServer.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static void await(final DataListView list) throws Exception {
        await(() -> list.getStatus() != null && !list.getStatus().isLoading());
    }

    /** Clicks the first row whose record holds value under key. */
    static void click(ListView list, String key, String value) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
                list.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("no row with " + key + "=" + value);
    }
}
