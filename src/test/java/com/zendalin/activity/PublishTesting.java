package com.zendalin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;


import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** Logs test01 in against the stub back end as the app keeps its user; waits for replies. */
final class PublishTesting {

    static StubServer logIn(Context c) throws Exception {
        return PeopleLogin.logIn(c);
    }

    /** A small JPEG photo on disk. */
    static String photo(Context c, String name) throws Exception {
        File f = new File(c.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366AA);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f.getAbsolutePath();
    }

    /** Picks a date in the date dialog that a tap on the view opens. */
    static void pickDate(View view, int year, int month, int day) {
        view.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the camera screen's preview surface be created (which opens the camera) and takes one photo. */
    static void takePhoto(CameraActivity camera) throws Exception {
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camera_surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
            c.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 1080, 1920);
        }
        camera.findViewById(R.id.camera_image_shutter).performClick();
        final TextView count = (TextView) camera.findViewById(R.id.camera_text_count);
        await(() -> "1".equals(count.getText().toString()));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the condition holds (background HTTP), for at most 15 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
