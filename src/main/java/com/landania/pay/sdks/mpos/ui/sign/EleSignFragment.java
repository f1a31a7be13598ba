/*
 * Collects a handwritten signature for a card payment and passes it on for upload. onCreateView
 * fills in amount, bank and card number, then waits for the first pre-draw of the signing frame to
 * insert a PaintView, which records finger strokes into an offscreen bitmap. The clear button
 * wipes that bitmap. The confirm button needs at least one stroke, measures the encoded size of
 * the bitmap with jbigUtils and, if it is small enough, stores it in BusinessData and opens the
 * upload screen through change2upload. hasWrite is shared: PaintView sets it on finger movement,
 * and onClick checks or resets it.
 */
package com.landania.pay.sdks.mpos.ui.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.utils.BankConnect;
import com.landania.pay.sdks.utils.ConstantValue;
import com.landicorp.common.jbigUtils;

public class EleSignFragment extends Fragment implements View.OnClickListener {
	static final int BACKGROUND_COLOR = Color.WHITE;
	private View rootView;
	private Activity mActivity;
	private Bitmap bitmap;
	private PaintView mView;
	private TextView ele_sign_main_cardNum, ele_sign_main_money, ele_sign_main_bank;
	private Button ele_sign_mian_clear, ele_sign_mian_confirm;
	private int width;
	private int height;
	private Boolean hasMeasured = false;
	private final int PLAYTHEVOICEOFVIP = 1;
	private MposTransData mposTransData;
	/**
	 * Set only by a move event, so a tap alone does not count as a signature; cleared whenever the
	 * pad is wiped.
	 */
	private Boolean hasWrite = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		rootView = inflater.inflate(getResources().getIdentifier("cmbc_ele_sign_main", "layout", mActivity.getPackageName()), container, false);

		mposTransData = (MposTransData) getArguments().getSerializable("mposTransData");

		ele_sign_main_money = (TextView) rootView.findViewById(getResources().getIdentifier("ele_sign_main_money", "id", mActivity.getPackageName()));
		ele_sign_main_bank = (TextView) rootView.findViewById(getResources().getIdentifier("ele_sign_main_bank", "id", mActivity.getPackageName()));
		ele_sign_main_cardNum = (TextView) rootView.findViewById(getResources().getIdentifier("ele_sign_main_cardNum", "id", mActivity.getPackageName()));

		if(mposTransData != null){
			ele_sign_main_money.setText( "￥" + mposTransData.amount);
			ele_sign_main_bank.setText(BankConnect.getBankName(mposTransData.issBankNo));
			ele_sign_main_cardNum.setText(mposTransData.cardNo);
		}

		// 签名区域测量完成后再添加签名板
		final FrameLayout ele_sign_mian_frame = (FrameLayout) rootView.findViewById(getResources().getIdentifier("ele_sign_mian_frame", "id", mActivity.getPackageName()));
		ViewTreeObserver vto = ele_sign_mian_frame.getViewTreeObserver();
		// By pre-draw time the frame has been measured; the listener is never removed and returns
		// true each time, so every draw proceeds.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Guards against adding a second pad on later frames.
				if (!hasMeasured) {
					height = ele_sign_mian_frame.getMeasuredHeight();
					width = ele_sign_mian_frame.getMeasuredWidth();
					mView = new PaintView(mActivity);
					ele_sign_mian_frame.addView(mView);
					mView.requestFocus();
					hasMeasured = true;
				}
				return true;
			}
		});

		ele_sign_mian_clear = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_mian_clear", "id", mActivity.getPackageName()));
		ele_sign_mian_confirm = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_mian_confirm", "id", mActivity.getPackageName()));

		ele_sign_mian_clear.setOnClickListener(this);
		ele_sign_mian_confirm.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}

	}

	/**
	 * Each stroke is built in path while the finger is down and drawn onto cachebBitmap on
	 * release; onDraw paints the bitmap and then the unfinished path on top.
	 */
	class PaintView extends View {

		private Paint paint = new Paint();
		private Bitmap cachebBitmap;
		private Canvas cacheCanvas;// 新建一个画布
		private Path path = new Path();
		static final int BACKGROUND_COLOR = Color.WHITE;
		static final int BRUSH_COLOR = Color.BLACK;// 设置画笔的颜色

		private float cur_x, cur_y;

		private int widthPixels;
		private int heightPixels;
		boolean hasInit = false;

		public PaintView(Context context) {
			super(context);
		}

		public PaintView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public PaintView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);

		}

		/**
		 * Runs once, from the first onLayout, so the bitmap matches the laid-out size; it replaces
		 * any bitmap made earlier by onSizeChanged with a white RGB_565 one.
		 */
		private void init() {
			if (!hasInit) {
				hasInit = true;
				paint.setAntiAlias(true); // 抗锯齿
				paint.setStrokeWidth(ConstantValue.ELESIGNStrokeWidth); // 笔宽12像素
				paint.setStyle(Paint.Style.STROKE);// 不填充
				paint.setColor(BRUSH_COLOR);// 画笔颜色
				/** 设置背景画布 */
				// 用来新建一张图，指定新图片的宽和高
				cachebBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.RGB_565);
				// 根据前面新建的位图构建一张画布，这之后就可以对画布进行操作，来间接操作位图
				cacheCanvas = new Canvas(cachebBitmap);
				cacheCanvas.drawColor(BACKGROUND_COLOR);

			}

		}

		/**
		 * Fills the whole cache with the background colour, since drawPaint ignores the stroke
		 * style, then draws the given text centred and redraws. Does nothing until init has made
		 * the canvas.
		 */
		public void reShow(String code) {
			if (cacheCanvas != null) {
				paint.setColor(BACKGROUND_COLOR);
				cacheCanvas.drawPaint(paint);
				paint.setColor(BRUSH_COLOR);
				drawTransCode(code);
				invalidate();
			}
		}

		public void drawTransCode(String transCode) {
			paint.setTypeface(Typeface.DEFAULT);// 设置字体

			paint.setTextSize(130.0F);
			paint.setFakeBoldText(false);// 字体是否加粗
			// Horizontal centring: in an 800 px wide view with text 300 px wide, startX is (800 -
			// 300) / 2 = 250.
			float startX = (widthPixels - getFontlength(paint, transCode)) / 2;
			// Baseline for vertical centring: with height 400, ascent -120, descent 30 and leading
			// 0, the font height is 150 and startY = (400 - 150) / 2 + 120 = 245, so the glyphs
			// span 125 to 275 around the middle at 200.
			float startY = (heightPixels - getFontHeight(paint)) / 2 + getFontLeading(paint);

			cacheCanvas.drawText(transCode, startX, startY, paint);
			// The same paint draws the signature strokes, so the stroke width is set again here.
			paint.setStrokeWidth(ConstantValue.ELESIGNStrokeWidth); // 笔宽设置
		}

		// 绘图
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
			canvas.drawPath(path, paint);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

			super.onLayout(changed, left, top, right, bottom);
			widthPixels = this.getMeasuredWidth();
			heightPixels = this.getMeasuredHeight();
			init();

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			// Grows the cache to at least the new size in each dimension and copies the old
			// content to the top-left; it never shrinks, so a size that already fits returns
			// early. Example: a 600x300 cache and a new size of 800x200 give an 800x300 bitmap.
			int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
			int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}

			if (curW < w)
				curW = w;
			if (curH < h)
				curH = h;

			Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (cachebBitmap != null) {
				newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
			}
			cachebBitmap = newBitmap;
			cacheCanvas = newCanvas;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cur_x = x;
				cur_y = y;
				path.moveTo(cur_x, cur_y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move appends a quadratic segment that ends at the new point, with the
				// previous point as its control point.
				path.quadTo(cur_x, cur_y, x, y);// 二次方贝塞尔曲线
				cur_x = x;
				cur_y = y;
				hasWrite = true;
				break;
			case MotionEvent.ACTION_UP:
				// On release the stroke is burnt into the cache and the path is emptied, so only
				// reShow can remove it afterwards.
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;

			}
			// Every event, handled or not, triggers a redraw and is consumed.
			invalidate();
			return true;
		}

		public Bitmap getBitmap() {
			// Hands out the live cache, so later drawing on the pad changes the bitmap the caller
			// holds.
			return cachebBitmap;
		}

		public float getFontlength(Paint paint, String str) {
			if (str == null)
				str = "";
			return paint.measureText(str);
		}

		// 字体高度
		public float getFontHeight(Paint paint) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			return fm.descent - fm.ascent;
		}

		// 字体行距
		public float getFontLeading(Paint paint) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Distance from the top of the line, leading included, down to the baseline;
			// drawTransCode adds it to the top offset to get the baseline y.
			return fm.leading - fm.ascent;
		}

	}

	/**
	 * Opens SDKMainLayoutActivity in landscape without title, header or bottom bar, hosting
	 * EleSignUploadFragment with the same transaction data, and finishes this activity so that
	 * back does not return to the pad.
	 */
	public void change2upload() {
		Intent intent = new Intent(getActivity(), SDKMainLayoutActivity.class);
		intent.putExtra("fragmentBody", EleSignUploadFragment.class.getName());
		intent.putExtra("showModel", "landscape");
		intent.putExtra("hideWindowTitle", true);
		intent.putExtra("hideHeader", true);
		intent.putExtra("hideBottom", true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mposTransData", mposTransData);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getResources().getIdentifier("ele_sign_mian_clear", "id", mActivity.getPackageName())) {
			mView.reShow("");
			hasWrite = false;
		} else if (id == getResources().getIdentifier("ele_sign_mian_confirm", "id", mActivity.getPackageName())) {

			// Confirming without any stroke only shows a prompt.
			if (!hasWrite) {
				Toast.makeText(mActivity, getResources().getIdentifier("cmbc_sdk_trans_for_xqm_infor", "string", mActivity.getPackageName()), Toast.LENGTH_SHORT).show();
				return;
			}

			Bitmap bitmap = mView.getBitmap();

			// 检查签名压缩后的大小
			int signimageLenth = jbigUtils.getInstance().saveBmpToJbgWithNoHead(bitmap).length;
			LogUtil.e("jbigUtils.getInstance().saveBmpToJbgWithNoHead(bitmap).length", "===========" + signimageLenth);

			// The encoded bytes are used only for their length. At or above
			// ConstantValue.EleSignImageLength the pad is wiped and the user is asked to sign
			// again; otherwise the bitmap itself, not the encoded bytes, goes to BusinessData.
			if (signimageLenth < ConstantValue.EleSignImageLength) {
				BusinessData.getInstance().setBitmap(bitmap);
				change2upload();
			} else {
				mView.reShow("");
				hasWrite = false;
				Toast.makeText(mActivity, getResources().getIdentifier("cmbc_sdk_trans_for_qmfza_infor", "string", mActivity.getPackageName()), Toast.LENGTH_SHORT).show();
				return;
			}

		}
	}

}
