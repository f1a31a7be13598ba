/*
 * Lets the user type, pick from history, or photograph a vehicle identification number, then looks
 * it up and opens a detail screen for the chosen match. A photo from the camera or the album is
 * compressed and passed to a recognition task, and on success the result is placed in the input
 * field. submit() validates the input, disables the button and shows a progress dialog until the
 * search callback re-enables it. A single match goes straight to the detail screen, while several
 * open a selection dialog; either choice is written to the history database. The dropdown history
 * is saved to preferences in onStop and read back in initData.
 */
package com.zendalin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.adapter.SearchHistoryAdapter;
import com.zendalin.adapter.VINSearchResultAdapter;
import com.zendalin.custom.adapter.ButtonListAdapter;
import com.zendalin.dao.VINHistoryDao;
import com.zendalin.globleData.BaiduStat;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.VINHistoryModel;
import com.zendalin.model.VINItem;
import com.zendalin.model.VINModel;
import com.zendalin.thread.GetVINByPicTask;
import com.zendalin.thread.VINSearchAsyncTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.LimitLengthList;
import com.zendalin.util.SDcardUtil;

import java.io.File;
import java.util.List;

public class VINSearchActivity extends CoreActivity{

	// 从相册中获取
	public final int REQUEST_CODE_GETIMAGE_SYSALBUM = 6;
	// 拍照
	public final int REQUEST_CODE_GETIMAGE_SYSCREAM = 7;

	private ImageButton returnBackIb = null;
	private EditText vinInputEt = null;
	private ImageView vinSearchIV = null;
	private TextView titleTv = null;
	private Button historyBtn = null;
	private Button submitBt = null;
	private TextView alterTv = null;
	/** 查询结果选择对话框 */
	private Dialog vinSelectDialog = null;
	private ListView vinSearchListView = null;
	private SearchHistoryAdapter vinSearchAdapter = null;
	// 拍照对话框
	private Dialog choseDialog;

	/**
	 * Created lazily by showProgressDialog and set back to null on dismiss, so each show after a
	 * dismiss builds a fresh dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * File URI the camera writes its photo to; set just before the capture intent starts and read
	 * in onActivityResult, because the camera result carries no image path of its own here.
	 */
	private Uri origUri;
	/**
	 * The recognition task in flight, kept so a new photo or onDestroy can cancel it before it is
	 * replaced.
	 */
	private GetVINByPicTask getVINByPicTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vin_search);

		// Order matters: initData and setListener use the views found by initView, and the
		// listeners use vinSearchAdapter, which initData creates.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		returnBackIb = (ImageButton) findViewById(R.id.publish_sell_return);
		vinInputEt = (EditText) findViewById(R.id.vin_search_edit);
		vinSearchIV = (ImageView) findViewById(R.id.vin_search_iv);
		submitBt = (Button) findViewById(R.id.vin_search_submit);
		alterTv = (TextView) findViewById(R.id.vin_search_input_alert_name);
		
		//titlebar
		titleTv = (TextView) findViewById(R.id.title_bar_user);
		historyBtn = (Button) findViewById(R.id.title_bar_right_btn);
		
		vinSearchListView = (ListView) findViewById(R.id.search_history_list);
		// Kept hidden until the input gains focus with at least one history entry.
		vinSearchListView.setVisibility(View.GONE);
	}

	private void initData() {
		titleTv.setText(R.string.my_car_vin);
		historyBtn.setText(R.string.history);
		historyBtn.setVisibility(View.VISIBLE);
		
		SharedPreferences preferences = getSharedPreferences("prefs_vin",
				Activity.MODE_PRIVATE);
		// Reads the string saved by onStop; on first run the default is empty, and turning the
		// string into entries is left to the adapter.
		String vin_prefs_str = preferences.getString("vin_history", "");
		vinSearchAdapter = new SearchHistoryAdapter(context, vin_prefs_str,
				new SearchHistoryAdapter.OnArrowClickListener() {

					@Override
					public void onArrowClick(int position) {
						// The arrow only copies the entry into the field; unlike an item click, it
						// does not search.
						arrowTextToEditText(position);
					}
				});
		vinSearchListView.setAdapter(vinSearchAdapter);
	}

	private void setListener() {
		returnBackIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vinInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					LimitLengthList<String> datas = vinSearchAdapter.getDatas();
					// A null or empty history keeps the dropdown hidden even when the field is
					// focused.
					if(datas!=null&&datas.size()>0){
						vinSearchListView.setVisibility(View.VISIBLE);
					}
				}else{
					vinSearchListView.setVisibility(View.GONE);
				}
			}
		});
		vinSearchIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				showChoseImageDialog();
			}
		});

		submitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();  
			}
		});
		// 进入历史纪录
		historyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHistory();
			}
		});

		vinSearchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						arrowTextToEditText(position);
						vinSearchAdapter.setSelectedIndex(position);
						vinSearchAdapter.notifyDataSetInvalidated();
						// Simulates a tap on the submit button, so a history pick goes through the
						// same validation and search path as typed input.
						submitBt.performClick();
					}
				});
	}

	/** 将字符串赋值给输入框 */
	private void arrowTextToEditText(int position) {
		String str = vinSearchAdapter.getDatas().get(position);
		vinInputEt.setText(str);
		// Puts the cursor after the last character of the copied text.
		vinInputEt.setSelection(str.length());
	}

	/** 显示历史记录 */
	private void showHistory() {
		BaiduStat.onEvent(context, "VINGoToHistory");
		Intent intent = new Intent(this, VINHistoryActivity.class);
		startActivity(intent);
	}

	/** 显示结果选择框 */
	private void showResultSelectDialog(final VINModel model) {
		if (null != model) {
			// With exactly one match, the dialog is skipped and index 0 is used; with several, the
			// list position chosen in the dialog indexes both getCarInfoList and getVINItems, so
			// the two lists must line up.
			if (model.getVINItems().size() == 1) {
				writeToHistory(model.getVINNumber(),model.getCarInfoList().get(0));
				showCarDetail(model, 0);
			} else {
				List<String> datas = model.getCarInfoList();
				VINSearchResultAdapter adapter = new VINSearchResultAdapter(
						context, datas);
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// History is written before the dialog is dismissed, using the same
						// position as the detail screen.
						writeToHistory(model.getVINNumber(),model.getCarInfoList().get(position));
						showCarDetail(model, position);
						if (vinSelectDialog != null
								&& vinSelectDialog.isShowing()) {
							vinSelectDialog.dismiss();
						}
					}
				};
				vinSelectDialog = DialogUtil.showDialog_vinSelect(context,
						datas, adapter, listener);
			}
		}
	}

	/** 展示车辆详情 */
	private void showCarDetail(VINModel model, int position) {
		// The VIN goes under the extra "key" and the chosen item under "item" for
		// ShowVINDetailActivity.
		VINItem vinItem = model.getVINItems().get(position);
		Intent intent = new Intent();
		intent.putExtra("key", model.getVINNumber());
		intent.putExtra("item", vinItem);
		intent.setClass(this, ShowVINDetailActivity.class);
		startActivity(intent);
	}

	/** 提交按钮事件 */
	private void submit() {
		if (!isAbleToSumit()) {
			// Invalid input only reveals the alert text; no request is sent.
			alterTv.setVisibility(View.VISIBLE);
		} else {
			alterTv.setVisibility(View.GONE);
			String vin = vinInputEt.getText().toString();
			// The button stays disabled until the callback runs, which blocks duplicate searches;
			// the callback re-enables it on both success and failure.
			submitBt.setEnabled(false);
			showProgressDialog();
			VINSearchAsyncTask searchTask = new VINSearchAsyncTask(context,
					vin, new VINSearchAsyncTask.VINSearchResultListener() {

						@Override
						public void onResult(boolean isSucc, VINModel model,
								String errorMsg) {
							dismissProgressDialog();
							submitBt.setEnabled(true);
							if (isSucc && null != model) {
								showResultSelectDialog(model);
							} else {
								BaiduStat.onEvent(context,"VINSearchNoResult");
								DialogUtil.showDialog_vinNotFound(context);
							}
						}
					});
			searchTask.execute();
			// Runs right after the task starts, before any result arrives, so the typed text is
			// added to the dropdown history whether or not the search finds anything.
			vinSearchAdapter.refreshSearchHistory(vinSearchListView,
					vinInputEt.getText().toString());
		}
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.get_msg_please_wait));
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private boolean isAbleToSumit() {
		boolean isAble = false;
		String input = vinInputEt.getText().toString();
		// The emptiness check comes first; CheckUtil.isVIN alone decides whether the format is
		// accepted.
		if (!TextUtils.isEmpty(input) && CheckUtil.isVIN(input)) {
			isAble = true;
		}
		return isAble;
	}

	/** 将查询结果存入历史数据库 */
	private void writeToHistory(String vinNumber, String carInfo) {
		// Skips the write when either the VIN or the car description is empty; otherwise the
		// record is passed to insertLeast.
		if (!TextUtils.isEmpty(vinNumber) && !TextUtils.isEmpty(carInfo)) {
			VINHistoryDao dao = new VINHistoryDao(context);
			VINHistoryModel model = new VINHistoryModel(vinNumber, carInfo);
			dao.insertLeast(model);
			BaiduStat.onEvent(context, "VINSearchHasResult");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 更新SharedPreferences
		SharedPreferences settings = getSharedPreferences("prefs_vin",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clears every key in "prefs_vin" and then stores the adapter list's toString form, which
		// initData later hands back to SearchHistoryAdapter.
		editor.clear();
		editor.putString(
				"vin_history", vinSearchAdapter.getDatas()
						.toString());
		editor.commit();
	}
	@Override
	protected void onDestroy() {
		// Cancels a recognition task that is still running before the activity is torn down.
		if(getVINByPicTask != null && !getVINByPicTask.isCancel()) {
			getVINByPicTask.onCancel();
		}
		super.onDestroy();
	}

	private void getVINInfoByPic(String file) {
		if(!TextUtils.isEmpty(file)) {
			// Only one recognition runs at a time: a previous task that is not yet cancelled is
			// cancelled before the new one replaces it.
			if(getVINByPicTask != null && !getVINByPicTask.isCancel()) {
				getVINByPicTask.onCancel();
			}
			getVINByPicTask = new GetVINByPicTask(this, file, new GetVINByPicTask.OnResultCallBack() {
				@Override
				public void onCallBack(boolean result, String errorMsg, String data) {
					if(result){
						// A recognised number fills the field but is not submitted automatically.
						vinInputEt.setText(data);
					}else{
						DialogUtil.showDialogVINNotFound(VINSearchActivity.this, errorMsg);
					}
				}
			});
			// On Honeycomb and later, plain execute() runs AsyncTasks one at a time, so the thread
			// pool executor lets recognition run without queuing behind other tasks.
			if (Car273Util.hasHoneycomb()){
				getVINByPicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				getVINByPicTask.execute();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick does nothing. An unknown request code leaves path null, and
		// getVINInfoByPic ignores an empty path.
		if (resultCode == RESULT_OK) {
			String path = null;
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_SYSALBUM:
				// The album returns a content URI in the result intent, while the camera result is
				// read from origUri because EXTRA_OUTPUT was given; the two cases pass different
				// flags to compressImage.
				path = ImageUtil.getImagePath(data.getData(), this);
				path = ImageUtil.compressImage(this, path, false);
				break;
			case REQUEST_CODE_GETIMAGE_SYSCREAM:
				path = ImageUtil.getImagePath(origUri, this);
				path = ImageUtil.compressImage(this, path, true);
				break;
			}
			getVINInfoByPic(path);
		}
	}
	private void showChoseImageDialog() {
		// An existing dialog that is not showing is reused; when the dialog is null or already
		// showing, a new one is built and shown.
		if (choseDialog != null && !choseDialog.isShowing()) {
			choseDialog.show();
		} else {
			choseDialog = DialogUtil.showDialog_img(this, getResources()
					.getStringArray(R.array.get_photo), new ButtonListAdapter.ChoseButtonListItemListener() {

				@Override
				public void onClick(String btTitle) {
					// Only the title equal to the camera label starts a capture; any other title
					// opens the album picker.
					if (btTitle.equals("拍照")) { // 拍摄
						// The photo file is named with the current time in milliseconds, for
						// example 1700000000000.jpg, under the temp image directory.
						File file = SDcardUtil.createFile(GlobalData.tempImagePaht,
								System.currentTimeMillis() + ".jpg");
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						origUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
						startActivityForResult(intent,REQUEST_CODE_GETIMAGE_SYSCREAM);
					} else { // 从相册选取
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(
								Intent.createChooser(intent, "选择图片"),
								REQUEST_CODE_GETIMAGE_SYSALBUM);
					}
					choseDialog.dismiss();
				}
					});
					choseDialog.show();
				}
	}
}
