/*
 * Shows a locally loaded photo scaled to fit a requested size and lets the user paint on it in one
 * of two modes chosen by Config.OEM. In the mosaic mode each touch replaces a 17x17 pixel square
 * of the working bitmap with precomputed block-averaged colors. In the other mode touches build a
 * smoothed Path, which onDraw shows live and which is burned into the bitmap on finger-up. Both
 * modes write into mBitmap, a mutable copy that onDraw renders at the origin, so touch coordinates
 * map straight to pixels. The mosaic colors are computed by newColor in the first constructor, or
 * passed into the second one from another instance's getColor and getNewColor.
 */
package com.zendalin.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.zendalin.globleData.GlobalData;
import com.zendalin.util.Config;
import com.zendalin.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 用于车图浏览画笔涂抹
 */
public class DrawPhotoView extends View {
    /**
     * Mutable ARGB_8888 copy of the scaled image; every stroke and mosaic pixel is written here
     * through mCanvas or setPixel, and onDraw renders it.
     */
    public Bitmap mBitmap;
    /**
     * Scaled source image, drawn once into mBitmap by the constructors.
     */
    public Bitmap mBitmap1;
    public Canvas mCanvas;
    public Path mPath;
    public Paint mBitmapPaint;
    public Paint mPaint;
    public Activity context;
    /**
     * Last accepted touch point; touch_move only moves it after a step of at least
     * TOUCH_TOLERANCE.
     */
    private float mX, mY;

    private static final float TOUCH_TOLERANCE = 10;
    private boolean useDraw = true;

    /**
     * Per-pixel arrays indexed [x][y], sized to mBitmap: color holds the original pixels, newColor
     * the mosaic color for each pixel, and isColorFill marks pixels already painted so each is set
     * at most once per view.
     */
    private int[][] color = null;
    private int[][] newColor = null;
    private boolean[][] isColorFill = null;
    /**
     * Side of the mosaic brush square; SIZE / 2 = 8, so a touch covers offsets -8 to +8 around it.
     */
    private static final int SIZE = 17;

    /**
     * Edge length of one mosaic block, 9, so each average is taken over 81 pixels.
     */
    private int CUBE = 3 * 3;
    private int mWidth = 0;
    private int mHight = 0;

    //width，height是想要显示的大小
    public DrawPhotoView(Activity context, String path, int width, int height) {
        // width and height bound the scaled image, which keeps its aspect ratio and is never
        // enlarged (see zoomImage); reading every pixel and building the mosaic makes this
        // constructor cost grow with the image area.
        super(context);
        this.context = context;

        mBitmap1 = getimage(path, width, height);

        // setPixel needs a mutable bitmap, so painting goes into a fresh ARGB_8888 bitmap of the
        // same size, filled by drawing the scaled image into it.
        mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(),
                mBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mCanvas.drawBitmap(mBitmap1, 0, 0, mBitmapPaint);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF0000FF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(15);
        mWidth = mBitmap.getWidth();
        mHight = mBitmap.getHeight();
        // newColor starts as a copy of the pixels, so pixels outside whole 9x9 blocks keep their
        // original color after newColor runs.
        color = new int[mBitmap.getWidth()][mBitmap.getHeight()];
        newColor = new int[mBitmap.getWidth()][mBitmap.getHeight()];
        isColorFill = new boolean[mBitmap.getWidth()][mBitmap.getHeight()];
        for (int y = 0; y < mBitmap.getHeight(); y++) {
            for (int x = 0; x < mBitmap.getWidth(); x++) {
                color[x][y] = mBitmap.getPixel(x, y);
                newColor[x][y] = mBitmap.getPixel(x, y);
                isColorFill[x][y] = false;
            }
        }
        newColor(newColor, color);
    }

    /**
     * Reuses color and newColor from an earlier instance to skip the pixel read and mosaic pass.
     * The arrays must be at least as large as the new scaled bitmap, because the mosaic brush
     * indexes newColor up to mWidth - 1 and mHight - 1; the painted-pixel marks start fresh.
     */
    public DrawPhotoView(Activity context, String path, int width, int height,
                         int[][] color, int[][] newColor) {
        super(context);
        this.context = context;

        mBitmap1 = getimage(path, width, height);

        mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(),
                mBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mCanvas.drawBitmap(mBitmap1, 0, 0, mBitmapPaint);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF0000FF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(15);
        mWidth = mBitmap.getWidth();
        mHight = mBitmap.getHeight();
        this.color = color;
        this.newColor = newColor;
        isColorFill = new boolean[mBitmap.getWidth()][mBitmap.getHeight()];
    }

    /**
     * 质量压缩方法
     */
    public Bitmap compress(Bitmap image, int size) {
        // Writes image as a JPEG at quality size (0 to 100 per Bitmap.compress) to temp1.jpg under
        // GlobalData.tempImagePaht and returns that file decoded back, so the result carries the
        // JPEG loss. Exceptions are swallowed and the decode in the return statement runs either
        // way, so when writing fails the result is whatever that path decodes to, and null when
        // BitmapFactory cannot decode it.
        String tempPath = GlobalData.tempImagePaht + "/temp1.jpg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        File temp1 = new File(tempPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp1);
            if (image.compress(Bitmap.CompressFormat.JPEG, size, out)) {
                out.flush();
                out.close();

                BitmapFactory.decodeFile(tempPath, options);
            }
        } catch (Exception e) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return BitmapFactory.decodeFile(tempPath, options);
    }

    // 获取存储卡的根目录
    public String getSDPath() {
        // Returns the external storage root path, or null when its state is anything but
        // MEDIA_MOUNTED.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir == null ? null : sdDir.toString();

    }

    /**
     * Returns the array itself, not a copy, so a caller shares it with this view; with getNewColor
     * it feeds the second constructor.
     */
    public int[][] getColor() {
        return this.color;
    }

    public int[][] getNewColor() {
        return this.newColor;
    }

    /**
     * Loads srcPath through ImageUtil, then fits it into pn_width by pn_height with zoomImage.
     */
    private Bitmap getimage(String srcPath, int pn_width, int pn_height) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;

        Bitmap bitmap = ImageUtil.getLoacalBitmap(context, srcPath);

        bitmap = zoomImage(bitmap, pn_width, pn_height);

        return bitmap;
    }

    /**
     * Fits the image inside pn_width by pn_height with its aspect ratio kept, and never enlarges
     * it: whichever target side is too long for the source ratio is cut by cross-multiplying. For
     * 800x600 into 400x400, 800*400 > 600*400, so the height becomes 600*400/800 = 300 and both
     * scales are 0.5. For 200x100 into 400x400 the fit gives 400x200, larger on both sides, so the
     * original size is kept and the scale is 1.
     */
    public Bitmap zoomImage(Bitmap bgimage, int pn_width, int pn_height) {
        int src_width = bgimage.getWidth();
        int src_height = bgimage.getHeight();
        if ((src_width * pn_height) > (src_height * pn_width)) {
            pn_height = (src_height * pn_width) / src_width;
        } else if ((src_width * pn_height) < (src_height * pn_width)) {
            pn_width = (src_width * pn_height) / src_height;
        }
        if (pn_width > src_width && pn_height > src_height) {
            pn_width = src_width;
            pn_height = src_height;
        }
        // create an matrix object
        Matrix matrix = new Matrix();
        matrix.reset();
        float width_ratio = ((float) pn_width) / src_width;
        float hegih_ratio = ((float) pn_height) / src_height;

        matrix.postScale(width_ratio, hegih_ratio);
        // create a bitmap object
        Bitmap bitmap = Bitmap.createBitmap(bgimage,
                0, 0, src_width, src_height, matrix, true);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After mBitmap is recycled nothing is drawn; otherwise the in-progress path is drawn over
        // the bitmap so a stroke shows before touch_up commits it.
        if (!mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * In the Path mode a disabled view passes events to View.onTouchEvent; the mosaic mode still
     * returns true and consumes them.
     */
    public void setCanDraw(boolean flag) {
        useDraw = flag;
    }

    public boolean getCanDraw() {
        return useDraw;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        float x = event.getX();
        float y = event.getY();

        //老的涂抹方法
        if (Config.OEM) {
            if (useDraw) {
                if (y <= 0 || y >= mBitmap.getHeight() || x <= 0
                        || x >= mBitmap.getWidth()) {
                    return ret;
                }

                for (int i = 0; i < SIZE; i++) {
                    for (int j = 0; j < SIZE; j++) {
                        int mwidth = mWidth;
                        int mhight = mHight;
                        // Adding the size before the modulo keeps the index non-negative, and the
                        // modulo wraps a square that crosses an edge to the opposite side: with x
                        // = 3 and width 300, i = 0 gives (3 + 300 - 8) % 300 = 295.
                        int xSet = ((int) x + mwidth - SIZE / 2 + i) % mwidth;
                        int ySet = ((int) y + mhight - SIZE / 2 + j) % mhight;

                        // Each pixel is set once; later passes over it skip setPixel.
                        if (!isColorFill[xSet][ySet]) {
                            mBitmap.setPixel(xSet, ySet, newColor[xSet][ySet]);
                            isColorFill[xSet][ySet] = true;
                        }
                    }
                }
                invalidate();
            }
        } else {//新的涂抹方法
            if (useDraw) {
                // Other actions fall through without drawing but still return true.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touch_start(x, y);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touch_move(x, y);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        touch_up();
                        invalidate();
                        break;
                }
            } else {
                ret = super.onTouchEvent(event);
            }
        }

        return ret;
    }

    /**
     * Starts a new stroke at the touch point and drops any path not yet committed.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Moves under 10 px on both axes are ignored, thinning the samples; each accepted point adds a
     * quadratic curve with the previous point as control and the midpoint as end. From (0,0) to
     * (20,10), dx = 20 reaches the tolerance and the curve ends at (10,5).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Ends the stroke at the last accepted point, draws it into mBitmap through mCanvas, then
     * clears the path so onDraw stops drawing it on top.
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }

    // 按 CUBE x CUBE 的块求平均色，生成马赛克颜色
    private void newColor(int[][] newColor, int[][] Pix) {
        // Pix is [x][y], so i walks x and j walks y; xLine is the height cut to whole blocks.
        // yLine is floor(width/9)*9 + 1, one past the last whole block, so a final pass closes the
        // last block column. newR, newG and newB get width + 1 rows so that pass can index i =
        // width, which the i < Pix.length guard keeps from reading Pix.
        int xLine = Pix[0].length - Pix[0].length % CUBE;
        int yLine = Pix.length
                - (Pix.length % CUBE == 0 ? -1 : Pix.length % CUBE - 1);
        int[][] newR = new int[Pix.length + 1][Pix[0].length];
        int[][] newG = new int[Pix.length + 1][Pix[0].length];
        int[][] newB = new int[Pix.length + 1][Pix[0].length];
        for (int i = 0; i < yLine; i++) {
            for (int j = 0; j < xLine; j++) {
                if (i < Pix.length) {
                    newR[i][j] = Color.red(Pix[i][j]);
                    newG[i][j] = Color.green(Pix[i][j]);
                    newB[i][j] = Color.blue(Pix[i][j]);
                }
                // With height under 9 there is no block and newColor keeps the original pixels;
                // with width under 9, i never reaches 9, so no average is written either.
                if (xLine >= CUBE) {
                    // Inside a block's run of 9 cells each cell adds the one before, so the run's
                    // last cell, at j + 8, holds the running total.
                    if (j % CUBE != 0) {
                        newR[i][j] += newR[i][j - 1];
                        newG[i][j] += newG[i][j - 1];
                        newB[i][j] += newB[i][j - 1];
                    } else if (i % CUBE != 0) {
                        newR[i][j] += newR[i - 1][CUBE + j - 1];
                        newG[i][j] += newG[i - 1][CUBE + j - 1];
                        newB[i][j] += newB[i - 1][CUBE + j - 1];
                    } else {
                        if (i > 0) {
                            int R = newR[i - 1][CUBE + j - 1]
                                    / (CUBE * CUBE);
                            int G = newG[i - 1][CUBE + j - 1]
                                    / (CUBE * CUBE);
                            int B = newB[i - 1][CUBE + j - 1]
                                    / (CUBE * CUBE);
                            for (int m = 0; m < CUBE; m++) {
                                for (int n = 0; n < CUBE; n++) {
                                    newColor[i - 1 - m][CUBE + j - 1 - n] = Color
                                            .rgb(R, G, B);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
