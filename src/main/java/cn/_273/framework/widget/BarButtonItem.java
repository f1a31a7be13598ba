/*
 * Centered single-line text view used as a navigation-bar button, which can also fetch an image
 * from a URL and make it the background once loaded.
 */
package cn._273.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.TextView;

import cn._273.framework.content.res.DisplayUtils;
import cn._273.framework.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * 导航栏上的按钮：文字或背景图
 */
public class BarButtonItem extends TextView {

    public BarButtonItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
        // Horizontal padding only, plus a minimum width so a short label still gives a button at
        // least that wide.
        int p = DisplayUtils.px(8);
        setPadding(p, 0, p, 0);
        setMinWidth(DisplayUtils.px(44));
    }

    /**
     * 以网络（或 file://）图片为背景，图片在后台线程读取
     */
    public void setBackground(final String url) {
        // Reading runs on a new thread because Android forbids network access on the main thread;
        // each call starts its own thread, so the last one to finish sets the background.
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        // Views may only change on the UI thread, so the bitmap is handed back
                        // through post; a failed decode changes nothing, and other errors are only
                        // logged.
                        post(new Runnable() {
                            public void run() {
                                setBackground(new BitmapDrawable(getResources(), bitmap));
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("BarButtonItem", url + ": " + e);
                }
            }
        }).start();
    }
}
