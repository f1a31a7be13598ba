/*
 * Composes a message of up to edtSize characters plus up to maxPathSize images and publishes it.
 * Images arrive through onResult from the camera and album screens, which are given this activity
 * as a static result listener; through onActivityResult from the preview screen; or from the
 * launching intent in onResume. The images list is taken from MessagePhotoGridAdapter, and the
 * grid is invalidated after each change. Publishing runs PublishFriendMessageThread, which answers
 * through messagehandler. On success, a message without images closes the screen at once. A
 * message with images becomes an UploadMessage that is queued, added to
 * GlobalData.uploadMessageList and cached before the screen closes. The publish button is enabled
 * whenever there is text or at least one image.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.adapter.MessagePhotoGridAdapter;
import com.zendalin.bikers.AddFaceRelativeLayout;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.thread.PublishFriendMessageThread;
import com.zendalin.thread.UploadMessageManager;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.ObjectCacheUtils;
import com.zendalin.widget.KeyboardListenRelativeLayout;

import java.util.ArrayList;

public class FriendAddMessageActivity extends CoreActivity implements
		CameraActivity.OnCameraResultListener {
	private Button publishBtn;
	private TextView titleText;
	private EditText messageContentEdt;
	private GridView picGridView;
	private MessagePhotoGridAdapter messagePhotoGridAdapter;
	/**
	 * Selected images in grid order; the grid's add cell, the preview screen, the upload and the
	 * back-key check all read this list.
	 */
	private ArrayList<ImagePathModel> images;
	private ImageView backImg;
	private KeyboardListenRelativeLayout relativeLayout;
	private BottomMenuView bottomMenuView;
	/**
	 * Character limit shared by the input filter, the text watcher and the publish check.
	 */
	private final int edtSize = 1000;// 字符最大数
	public static final String EXTRA_IMAGES = "extra_images";
	/**
	 * Image limit: below it the grid position just past the last image opens the picker menu, and
	 * CameraActivity receives it as "maxPathSize".
	 */
	private static final int maxPathSize = 9;
	private AddFaceRelativeLayout layout_face;
	/**
	 * Marker put by getHadSelect in place of images that only have a url; getAddImages never
	 * removes entries carrying this marker.
	 */
	private String imageURL = "imageURL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendadd_message);
		initView();
		initData();
		addListener();
		// The returned Handler is ignored; the call matters because it assigns messagehandler,
		// which the publish click passes to the worker thread.
		getMessageHandler();
	}

	@Override
	protected void onResume() {
		// When started with who "cyq", the intent's image list is applied once as a camera result,
		// replacing the current selection.
		if (getIntent().hasExtra("who")) {
			String who = getIntent().getStringExtra("who");
			if (who.equals("cyq")) {
				@SuppressWarnings("unchecked")
				ArrayList<ImagePathModel> data = (ArrayList<ImagePathModel>) getIntent()
						.getSerializableExtra("data");
				onResult(data, "from_camera");
				getIntent().removeExtra("who");
			}
		}

		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		backImg = (ImageView) findViewById(R.id.publish_sell_return);
		publishBtn = (Button) findViewById(R.id.title_bar_right_btn);
		titleText = (TextView) findViewById(R.id.title_bar_user);
		messageContentEdt = (EditText) findViewById(R.id.message_content);
		picGridView = (GridView) findViewById(R.id.message_pic_grid);
		layout_face = (AddFaceRelativeLayout) findViewById(R.id.face_layout);
		layout_face.setEditText(messageContentEdt);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		titleText.setText(getString(R.string.build_content));
		publishBtn.setVisibility(View.VISIBLE);
		publishBtn.setText(getString(R.string.publishsell_publish));
		// Starts disabled; the text watcher, onResult and onActivityResult turn it on once text or
		// images exist.
		publishBtn.setEnabled(false);
		messagePhotoGridAdapter = new MessagePhotoGridAdapter(context);
		images = messagePhotoGridAdapter.getImagePathList();
		picGridView.setAdapter(messagePhotoGridAdapter);
		messageContentEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				edtSize) });

	}

	/**
	 * 监听事件
	 */
	private void addListener() {
		relativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						// On show the face panel is shown. On hide it is hidden only if isFlagStates()
						// is false; INVISIBLE keeps its space in the layout.
						switch (state) {
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
							layout_face.setVisibility(View.VISIBLE);
							break;
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
							if (!layout_face.isFlagStates())
								layout_face.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
						}
					}
				});
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerBackEvent();
			}
		});

		publishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A field tag holding an Integer above edtSize blocks publishing with the length
				// toast.
				if (messageContentEdt.getTag() != null
						&& (Integer) messageContentEdt.getTag() > edtSize) {
					DialogUtil.showToastInTopScreen(context,
							R.drawable.message_tip_icon,
							R.string.message_length_tip);
				} else {
					hideSoftKeyBoard();
					// Disabled while the thread runs so a second tap cannot start another publish;
					// messagehandler turns it back on for the failure codes 1 and 2.
					publishBtn.setEnabled(false);
					PublishFriendMessageThread friendMessageThread = new PublishFriendMessageThread(
							context, messagehandler, messageContentEdt
									.getText().toString(), images.size());
					friendMessageThread.start();
				}
			}
		});
		picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hideSoftKeyBoard();
				layout_face.setFaceVisibility(false);
				layout_face.setFaceUtilVisibility(false);
				// Example: with 3 images, tapping position 3 opens the camera/album menu, while
				// positions 0 to 2 open the preview. With 9 images, every tap opens the preview.
				if (images.size() < maxPathSize && position == images.size()) {
					View v = View.inflate(context, R.layout.item_popupwindows,
							null);
					bottomMenuView = new BottomMenuView(context, v);
					bottomMenuView
							.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, PhotoPreviewActivity.class);
					ArrayList<String> paths = new ArrayList<String>();
					for (ImagePathModel imagePathModel : images) {
						paths.add(imagePathModel.originalPath);
					}
					intent.putStringArrayListExtra("picked_images", paths);
					if (images != null) {
						intent.putExtra("index", position);
					}
					intent.putExtra("data", images);
					intent.putExtra("from_page", 1);
					// onActivityResult does not check this request code; any result carrying a
					// "data" extra replaces the list.
					startActivityForResult(intent, 520);
				}
			}
		});
		messageContentEdt.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Input that would take the text past edtSize characters is cut to fit.
				int keep = edtSize - (dest.length() - (dend - dstart));
				// Example: with 995 characters and nothing selected, keep is 5, so pasting 12
				// characters inserts only the first 5 and shows the toast; if keep is 0 or less,
				// nothing is inserted.
				if (keep < end - start) {
					DialogUtil.showToastInTopScreen(context,
							R.drawable.message_tip_icon,
							R.string.message_length_tip);
					source = keep > 0 ? source.subSequence(start, start + keep) : "";
				}
				return source;
			}
		} });
		messageContentEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText here fires the watcher again, but the new text is at most edtSize long,
				// so the second pass stops; the cursor is then moved to the end of the cut text.
				if (s.length() > edtSize) {
					messageContentEdt.setText(s.subSequence(0, edtSize));
					messageContentEdt.setSelection(messageContentEdt.getText()
							.toString().length());
					DialogUtil.showToastInTopScreen(context,
							R.drawable.message_tip_icon,
							R.string.message_length_tip);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Text that is only whitespace counts as empty here, so with no images such text
				// leaves the button disabled.
				if (TextUtils.isEmpty(editable.toString().trim())
						&& images.size() == 0) {
					publishBtn.setEnabled(false);
				} else {
					publishBtn.setEnabled(true);
				}
			}
		});
	}

	private Handler messagehandler;

	@SuppressLint("HandlerLeak")
	private Handler getMessageHandler() {
		messagehandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes from the publish thread: 0 is success with an Integer in obj, 1 is no
				// network and 2 is another failure.
				if (msg.what == 0) {
					if (images.size() == 0) {
						finish();
					} else {
						// The Integer from obj, the image list and the current text make up the
						// upload, which then runs through UploadMessageManager and is also stored
						// under its cache key.
						UploadMessage uploadMessage = new UploadMessage(
								(Integer) msg.obj, images, messageContentEdt
										.getText().toString());
						uploadMessage.setUploadState(4);
						UploadMessageManager.getInstance().startDownload(
								uploadMessage);
						GlobalData.uploadMessageList.add(uploadMessage);
						ObjectCacheUtils.getInstance(context).saveObject(
								uploadMessage, uploadMessage.getCacheKey());
						finish();
					}
				} else if (msg.what == 1) {
					publishBtn.setEnabled(true);
					DialogUtil.showToastInTopScreen(context,
							R.drawable.ic_alert_text_red,
							R.string.no_network_tip);
				} else if (msg.what == 2) {
					publishBtn.setEnabled(true);
					DialogUtil.showToastInTopScreen(context,
							R.drawable.ic_alert_text_red,
							R.string.unknow_failure_tip);
				}
			}
		};
		return messagehandler;
	}

	/**
	 * "from_camera" replaces the whole selection with the given list; any other source is merged
	 * through getAddImages, which drops deselected paths and returns only new ones. A null list
	 * changes nothing. isFrom must not be null.
	 */
	public void onResult(ArrayList<ImagePathModel> images, String isFrom) {
		if (images != null) {
			if (isFrom.equals("from_camera")) {
				this.images.clear();
				this.images.addAll(images);
			} else {
				this.images.addAll(getAddImages(images));
			}
			// Resizing runs off the UI thread over a copy of the list taken when the Runnable is
			// built, so later list changes do not affect the loop; resized paths are written back
			// into the shared model objects.
			new Thread(new RevitionImageThread()).start();
			messagePhotoGridAdapter.notifyDataSetInvalidated();
			// This check uses the untrimmed text, unlike the text watcher.
			if (TextUtils.isEmpty(messageContentEdt.getText().toString())
					&& this.images.size() == 0) {
				publishBtn.setEnabled(false);
			} else {
				publishBtn.setEnabled(true);
			}
		}

	}

	/**
	 * 返回需刷新的image
	 * 
	 * @param images
	 */
	private ArrayList<ImagePathModel> getAddImages(
			ArrayList<ImagePathModel> images) {
		// Example: current A,B and incoming B,C: A is removed from this.images and [C] is
		// returned, so onResult's addAll leaves B,C. An empty or null incoming list returns an
		// empty list and removes nothing.
		ArrayList<ImagePathModel> diffImages = new ArrayList<ImagePathModel>();
		if (images != null && images.size() != 0) {
			if (this.images == null) {
				this.images = new ArrayList<ImagePathModel>();
				diffImages = images;
			} else {

				// Taken before any removal, so the contains check below compares against the paths
				// selected before this call.
				ArrayList<String> oldList = getHadSelect();
				boolean isFind = false;// 判断原有图片路径
				if (oldList != null && oldList.size() != 0) {
					int length = oldList.size();
					for (int index = 0; index < length; index++) {
						String path = oldList.get(index);
						if (!TextUtils.isEmpty(path) && !path.equals(imageURL)) {
							isFind = false;
							for (int p = 0; p < images.size(); p++) {
								if (path.equals(images.get(p).originalPath)) {
									isFind = true;
								}
							}
							if (!isFind) {
								for (int i = 0; i < this.images.size(); i++) {
									if (path
											.equals(this.images.get(i).originalPath)) {
										this.images.remove(i);
									}
								}
							}
						}
					}
					int size = images.size();
					for (int k = 0; k < size; k++) {
						// Incoming paths already selected are skipped, so addAll in onResult never
						// duplicates them.
						if (!oldList.contains(images.get(k).originalPath)) {
							ImagePathModel model = new ImagePathModel();
							model = images.get(k);
							diffImages.add(model);
						}
					}
				} else {
					diffImages = images;
				}
			}
		}
		return diffImages;
	}

	/**
	 * 返回已选择的图片路径集合
	 */
	private ArrayList<String> getHadSelect() {
		// One entry per image that has any path: originalPath first, else the imageURL marker for
		// url-only images, else imagePath. Returns null only when images is null.
		ArrayList<String> value = null;
		if (images != null) {
			int length = images.size();
			value = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				ImagePathModel model = images.get(i);
				if (!TextUtils.isEmpty(model.originalPath)) {
					value.add(model.originalPath);
				} else if (!TextUtils.isEmpty(model.url)) {
					value.add(imageURL);
				} else if (!TextUtils.isEmpty(model.imagePath)) {
					value.add(model.imagePath);
				}
			}
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preview result replaces the selection wholesale; the button state is refreshed even
		// when no data came back.
		if (data != null && data.hasExtra("data")) {
			images.clear();
			images.addAll((ArrayList<ImagePathModel>) data
					.getSerializableExtra("data"));
			messagePhotoGridAdapter.notifyDataSetInvalidated();

		}
		if (TextUtils.isEmpty(messageContentEdt.getText().toString())
				&& images.size() == 0) {
			publishBtn.setEnabled(false);
		} else {
			publishBtn.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open picker popup so it does not outlive the activity's window.
		if (bottomMenuView != null)
			bottomMenuView.dismiss();
	}

	/**
	 * 菜单
	 * 
	 */
	private class BottomMenuView extends PopupWindow {
		/**
		 * Full-screen popup offering camera, album and cancel. The empty background drawable
		 * together with focusable and outside-touchable lets taps outside and the back key dismiss
		 * it.
		 */
		public BottomMenuView(Context mContext, View view) {
			super(view);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			update();

			Button cameraBtn = (Button) view.findViewById(R.id.popup_btn1);
			Button photoBtn = (Button) view.findViewById(R.id.popup_btn2);
			Button cancelBtn = (Button) view.findViewById(R.id.popup_btn3);

			cameraBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, CameraActivity.class);
					// The static listener is set before the start, so the camera's result comes
					// back through onResult; the camera also receives the current images and the
					// limit.
					CameraActivity.setOnResultListener(FriendAddMessageActivity.this);
					intent.putExtra(EXTRA_IMAGES, images);
					intent.putExtra("maxPathSize", maxPathSize);
					context.startActivity(intent);
					dismiss();
				}
			});
			photoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The album receives the "cyq" identity and the paths already selected, so it
					// can show them as chosen; its result also comes back through onResult.
					intent.putExtra("identity", "cyq");
					if (images != null) {
						ArrayList<String> value = getHadSelect();
						intent.putStringArrayListExtra("has_selected_images",
								value);
					}
					PhotoAlbumActivity
							.setOnResultListener(FriendAddMessageActivity.this);
					intent.setClass(context, PhotoAlbumActivity.class);
					context.startActivity(intent);
					dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * 后台处理已选图片的尺寸
	 */
	private class RevitionImageThread implements Runnable {
		private final ArrayList<ImagePathModel> snapshot = new ArrayList<ImagePathModel>(
				images);

		@Override
		public void run() {
			for (ImagePathModel imagePathModel : snapshot) {
				String path = ImageUtil
						.revitionImageSize(imagePathModel.originalPath);
				if (!TextUtils.isEmpty(path)) {
					imagePathModel.imagePath = path;
				}
			}
		}
	}

	/**
	 * 判断是否有未发布的内容
	 */
	private boolean showDialog() {
		// True when there is any text, whitespace included, or any image; this decides whether
		// going back asks for confirmation.
		return !TextUtils.isEmpty(messageContentEdt.getText().toString())
				|| !images.isEmpty();
	}

	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageContentEdt.getWindowToken(), 0);
	}

	/**
	 * 回退事件方法统一管理
	 */
	private void handlerBackEvent() {
		if (showDialog()) {
			// The negative button, labelled ok, discards the draft and closes; the positive one,
			// labelled cancel, only dismisses the dialog.
			new AlertDialog.Builder(context)
					.setTitle(R.string.message_tip)
					.setMessage(R.string.message_content)
					.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									hideSoftKeyBoard();
									finish();
								}
							}).setPositiveButton(R.string.cancel, null).show();
		} else {
			hideSoftKeyBoard();
			finish();
		}
	}

	/**
	 * 物理键回退
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key goes through the same confirmation as
		// the title bar's back image.
		handlerBackEvent();
	}
}
