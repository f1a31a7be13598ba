/*
 * Shows the images of one device media folder in a grid, lets the user pick up to a limit set by
 * the launch "identity" extra, and returns the picked paths to the caller. initData reads the
 * intent extras, builds the adapter and starts a background MediaStore load. The load's onResult
 * calls refreshAll, which gives the list to the adapter and updates the title and counters.
 * setListener wires taps to selection, to a preview activity (request 520) and to three finish
 * helpers that differ in result code and extras. The selection limit is a static field that
 * initData rewrites for some identities, so its value carries over between launches in the same
 * process.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.R;
import com.zendalin.adapter.PhotoSelectGridAdapter;
import com.zendalin.contacts.CursorUtil;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.PhotoGridThumbnailModel;
import com.zendalin.sync.widget.InfoMessage;
import com.zendalin.thread.LoadImageAsyncTask;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoGridActivity extends BaseTitleActivity {
	
	/**
	 * 可以选择的最大图片数目
	 */
	private static int SELECTED_NUM_LIMIT = 20;

    /**
     * 默认的文件夹的Uri
     */
    public static final Uri DEFAULT_FOLDER_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * 来自那里,包括chexingyouquan 的cyq
	 */
	private String identity = "";

	/**
	 * Complete button for every identity except "cyq"; setBtnSelectNum writes the selected count
	 * and the limit into its label.
	 */
	private Button btn_complete = null;

	/**
	 * Bottom bar shown only for "cyq". It holds the preview button, the count text and its own
	 * complete button.
	 */
	private RelativeLayout grid_photo_buttom = null;
	private Button btn_preview = null;
	private TextView tv_num = null;
	private Button btn_cyq_complete = null;
	
	private GridView grid_photo = null;
	private PhotoSelectGridAdapter adapter = null;

    private Uri folderURI = null;				//文件夹的Uri
	private String folderId = null;				//文件夹id
	private String folderPath = null;           //文件夹路径

	/**
	 * Images of the open folder, rebuilt from scratch by whichever query method runs on the
	 * background thread; null until that load has run.
	 */
	private ArrayList<PhotoGridThumbnailModel> imagePathList = null;
	/**
	 * Picked paths, seeded from the "has_selected_images" extra and replaced by the adapter's
	 * merged list before preview or finish.
	 */
	private ArrayList<String> hasSelectedPhotoPathList = null;
	
	private ProgressDialog mProgressDialog = null;

    
    /**
     * Pairs of image id (as name) and thumbnail file path. Only the bucket-id load fills it; after
     * a folder-path load it stays null.
     */
    private List<NameValuePair> thumbnailList = null;
    
    private TextView numTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_grid_photo);
	}

	@Override
	public void onLeftBtnClick() {
		dealOnBackFinish();
	}

	@Override
	public void onRightBtnClick() {
		dealOnCancelFinish();
	}

	@Override
	public void initView() {
		// The right title button becomes a cancel button, which leads to dealOnCancelFinish.
		btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setText(getResources().getString(R.string.cancel));
        btn_title_right.setTextColor(getResources().getColor(R.color.white));
        btn_title_right.setBackgroundResource(R.drawable.selector_round_green_btn);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		grid_photo = (GridView) findViewById(R.id.gridvew);

		grid_photo_buttom = (RelativeLayout) findViewById(R.id.grid_photo_buttom);
		btn_cyq_complete = (Button) findViewById(R.id.grid_photo_buttom_btn_complete);
		btn_preview = (Button) findViewById(R.id.grid_photo_buttom_btn_preview);
		tv_num = (TextView) findViewById(R.id.grid_photo_buttom_tv_num);
		numTextView = (TextView)findViewById(R.id.bottom_tv_cyq_complete_num);
	}

	@Override
	public void initData() {
		// 取得文件夹id,文件夹类型
		Intent intent = getIntent();

		String come_from = intent.getStringExtra("identity");

		// 所带参数identity是"cyq"说明是从相机胶卷点过来的
		if (come_from != null && come_from.equals("cyq")) {
			identity = "cyq";
			// SELECTED_NUM_LIMIT is static, and the "car_plate" and "wx_images" branches don't set
			// it, so those keep whatever value it last held.
			SELECTED_NUM_LIMIT = 9;
			grid_photo_buttom.setVisibility(View.VISIBLE);
			btn_complete.setVisibility(View.GONE);

		}// 所带参数identity是"car_plate"说明是从车牌设置点过来的
		else if (come_from != null && come_from.equals("car_plate")) {
			identity = "car_plate";
			grid_photo_buttom.setVisibility(View.GONE);
			btn_complete.setVisibility(View.GONE);
		}
		else if(come_from != null && come_from.equals("wx_images")){
			identity = "wx_images";
			grid_photo_buttom.setVisibility(View.GONE);
			btn_complete.setVisibility(View.VISIBLE);
		}else if(come_from != null && come_from.equals("contract")){
			identity = "contract";
			SELECTED_NUM_LIMIT = 8;
			grid_photo_buttom.setVisibility(View.GONE);
			btn_complete.setVisibility(View.VISIBLE);
		} else {
			identity = "";
			SELECTED_NUM_LIMIT = 20;
			grid_photo_buttom.setVisibility(View.GONE);
			btn_complete.setVisibility(View.VISIBLE);
		}
		
		//取出文件夹的Uri
		if (intent.hasExtra("folder_uri")) {
            // Code 0 selects internal storage and 1 external; any other value, including the -1
            // default, falls back to DEFAULT_FOLDER_URI. Without this extra folderURI stays null.
            int folderUriCode = intent.getIntExtra("folder_uri", -1);

            if (folderUriCode == 0) {
                folderURI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            } else if (folderUriCode == 1) {
                folderURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                folderURI = DEFAULT_FOLDER_URI;
            }
		}
		
		//取出已选择的文件路径列表
		if (intent.hasExtra("has_selected_images")) {
			hasSelectedPhotoPathList = intent.getStringArrayListExtra("has_selected_images");
		}
		
		//取出文件夹id
		if (intent.hasExtra("folder_id")) {
			folderId = intent.getStringExtra("folder_id");

            // The bucket-id load needs both a URI and an id. Failing here finishes before the
            // adapter exists, so the result carries no paths.
            if (folderURI == null || TextUtils.isEmpty(folderId)) {
                DialogUtil.showToastInCenterScreen(context, getResources().getString(R.string.no_found_any_photo_folder));
                dealOnBackFinish();
            } else {
                mProgressDialog = DialogUtil.getProgressDialog(context, null, getString(R.string.loading_please_wait));
                mProgressDialog.show();

                // The background step queries the folder's images, drops rows whose file is gone,
                // then loads all thumbnails. onResult refreshes the grid afterwards.
                new LoadImageAsyncTask(new LoadImageAsyncTask.OnEventListener() {
                    @Override
                    public void doInBackground() {
                        // 获取此文件夹下所有的图片的路径
                        initImageListFromFloderId();

                        removeUnExistFile();

                        //初始化缩略图列表
                        initThumbnailList();
                    }

                    @Override
                    public void onResult() {
                        // An empty folder requests finish but still falls through to refreshAll,
                        // so the adapter receives the empty list.
                        if (imagePathList.size() == 0) {
                            DialogUtil.showToastInCenterScreen(context, getResources().getString(R.string.no_found_any_photo));
                            dealOnBackFinish();
                        }
                        //刷新
                        refreshAll();
                        //对话框取消
                        mProgressDialog.dismiss();
                    }
                }).execute();
            }
		} else if (intent.hasExtra("folder_path")) {				//取出文件夹地址
			folderPath = intent.getStringExtra("folder_path");

            if (TextUtils.isEmpty(folderPath)) {
                DialogUtil.showToastInCenterScreen(context, getResources().getString(R.string.no_found_any_photo_folder));
                dealOnBackFinish();
            } else {
                mProgressDialog = DialogUtil.getProgressDialog(context, null, getString(R.string.loading_please_wait));
                mProgressDialog.show();

                // This load skips the missing-file filter and the thumbnail query, so the adapter
                // gets a null thumbnail list from refreshAll.
                new LoadImageAsyncTask(new LoadImageAsyncTask.OnEventListener() {
                    @Override
                    public void doInBackground() {
                        // 获取此文件夹下所有的图片的路径
                        initImageListFromFolderPath();
                    }

                    @Override
                    public void onResult() {
                        if (imagePathList.size() == 0) {
                            DialogUtil.showToastInCenterScreen(context, getResources().getString(R.string.no_found_any_photo));
                            dealOnBackFinish();
                        }
                        //刷新
                        refreshAll();
                    }
                }).execute();
            }
		}

		// Runs right after the load starts, so imagePathList is normally still null here;
		// refreshAll later supplies the real data through setDatas.
		adapter = new PhotoSelectGridAdapter(context, imagePathList, hasSelectedPhotoPathList );
		adapter.setMaxSelectedNum(SELECTED_NUM_LIMIT);
		
		grid_photo.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		btn_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealOnSuccessfullyFinish();
			}
		});

		btn_cyq_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealOnSuccessfullyFinish();
			}
		});
		
		btn_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hasSelectedPhotoPathList = adapter
						.getMergeSelectedImagePathList();
				if(hasSelectedPhotoPathList.size()==0){
					Toast.makeText(context, "你还没有选择图片，无法预览", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(PhotoGridActivity.this, PhotoPreviewActivity.class);
					if (hasSelectedPhotoPathList != null) {
						intent.putStringArrayListExtra("picked_images",hasSelectedPhotoPathList);
					}
	                // The index extra is 0 when the pick count is within the limit, else 1; for
	                // example, a limit of 9 with 10 picked gives 1.
	                if(getSelectImages()!=null&&getSelectImages().size()<=SELECTED_NUM_LIMIT){
	                	intent.putExtra("index", 0);
	                }else{
	                	intent.putExtra("index", 1);
	                }
					
					intent.putExtra("data", getSelectImages());
					// The preview's answer comes back through onActivityResult.
					startActivityForResult(intent, 520);
					
				}
				
			}
		});
		
		grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Car plate mode is a single pick: the first tap marks the image and finishes at
				// once.
				if (identity.equals("car_plate")) {
					adapter.changeState(view, position);
					dealOnSuccessfullyFinish();
					return;
				}else if(adapter.isCanSelect(position)){
					// Decodes the full image only to measure it before the selection is allowed.
					Bitmap beforImage=ImageUtil.getLoacalBitmap(PhotoGridActivity.this, ((PhotoGridThumbnailModel)adapter.getItem(position)).getImagePath());
					// Accepts when decoding failed or the image is at least 300 by 225 in either
					// orientation. For example, 320x240 and 240x320 pass, but 400x200 fails
					// because its height is under 225.
					if(beforImage==null||((beforImage.getWidth()>=300&&beforImage.getHeight()>=225)||
							(beforImage.getWidth()>=225&&beforImage.getHeight()>=300))){
						adapter.changeState(view, position);
						setBtnSelectNum(adapter.stasticNowSelectedNum(position));
						// For "cyq" the counts live in the bottom bar, so only other identities
						// show "selected/total" in the title.
						if (!identity.equals("cyq")) {
							setTitle(adapter.getSelectedNumInThisFolder()
									+ "/" + adapter.getCount());
						}
						
					}else if(beforImage!=null){
						InfoMessage.showMessageCenter(context,context.getString(R.string.retch_photo_select_size),
								1);
					}
					// The bitmap served only for measuring, so it is recycled at once to free its
					// pixel memory.
					if(beforImage!=null){
						beforImage.recycle();
					}
					
				}else if(identity.equals("cyq")){
					InfoMessage.showMessageCenter(context,
							context.getString(R.string.retch_photo_select_num_limit_cyq),
							1);
				}else if(identity.equals("wx_images")||identity.equals("contract")){
					//不用提示
				}else{
					InfoMessage.showMessageCenter(context,
							context.getString(R.string.retch_photo_select_num_limit),
							1);
				}
			}
		});

	}
	
	/**
	 * 获取已选着的原始文件ImagePathModel
	 * @return
	 */
	private  ArrayList<ImagePathModel> getSelectImages(){
		// Returns null when no selection list exists. Otherwise it builds one ImagePathModel per
		// path, with only originalPath set.
		ArrayList< ImagePathModel>  images=null;
		if(hasSelectedPhotoPathList!=null){
			 images=new ArrayList<ImagePathModel>(hasSelectedPhotoPathList.size());
			for(int i=0;i<hasSelectedPhotoPathList.size();i++){
				ImagePathModel item=new ImagePathModel();
				item.originalPath=hasSelectedPhotoPathList.get(i);
				images.add(item);
			}
			
		}
		return images;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the preview returns RESULT_OK with "data", that list is passed on to this
		// activity's caller with "complete" set, and this activity finishes too.
		if(resultCode==RESULT_OK)
		{
			if(data.hasExtra("data"))
			{
				ArrayList<ImagePathModel> model=(ArrayList<ImagePathModel>) data.getSerializableExtra("data");
				Intent intent=new Intent();
				intent.putExtra("data",model);
				intent.putExtra("complete", true);
				setResult(RESULT_OK,intent);
				finish();
			}
		} else if(resultCode==RESULT_CANCELED){
			// A cancel from preview tagged "cyq" brings back the selection edited there. The paths
			// are copied out of the models, given to the adapter, and the adapter's selected flags
			// are rebuilt before the redraw.
			if(data.hasExtra("who")&&data.getStringExtra("who").equals("cyq")&&data.hasExtra("data")){
				ArrayList<ImagePathModel> model=(ArrayList<ImagePathModel>) data.getSerializableExtra("data");
				ArrayList<String> imagePathlListTemp=new ArrayList<String>(model.size());
				for(int i=0;i<model.size();i++){
					imagePathlListTemp.add(model.get(i).originalPath);
				}
				adapter.setmHasSelectedImagePathList(imagePathlListTemp);
				setBtnSelectNum(imagePathlListTemp.size());
				adapter.initIsSelectedList();
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	
	}

	/**
	 * A negative num shows the plain complete label. Otherwise num and the limit fill the format
	 * string; for example, 3 and 9 give the "3 of 9" style text. "wx_images" always shows the
	 * plain label.
	 */
	public void setBtnSelectNum(int num) {
		if (identity.equals("cyq")) {
			if (num >= 0) {
				numTextView.setText(String.valueOf(num));
				tv_num.setText(getString(R.string.photo_select_complete_cyq, num, SELECTED_NUM_LIMIT));
			} else {
				tv_num.setText(getString(R.string.complete));
			}
		} else if(identity.equals("wx_images")){
			btn_complete.setText(getString(R.string.complete));
		
		}else {
			if (num >= 0) {
				
				btn_complete.setText(getString(R.string.photo_select_complete, num, SELECTED_NUM_LIMIT));
			} else {
				btn_complete.setText(getString(R.string.complete));
			}
		}
		
	}

	/**
	 * 成功完成本activity，需要制定返回内容
	 */
	private void dealOnSuccessfullyFinish() {
		Intent intent = new Intent();
		// The result is built from the adapter's merged selection list, not the list this activity
		// was started with.
		hasSelectedPhotoPathList = adapter.getMergeSelectedImagePathList();
		if (hasSelectedPhotoPathList != null) {
			intent.putStringArrayListExtra("picked_images", hasSelectedPhotoPathList);
		}
		// The second putExtra with the same key replaces the first, so the caller sees "complete"
		// as boolean true.
		intent.putExtra("complete", 1);
		intent.putExtra("complete", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 结束本activity， 返回所有的被选择的图片地址列表
	 */
	private void dealOnBackFinish() {
		Intent intent = new Intent();
		// The adapter is still null when this runs from initData's early exits, and then the
		// intent carries no paths.
		if (adapter != null) {
			hasSelectedPhotoPathList = adapter.getMergeSelectedImagePathList();
			if (hasSelectedPhotoPathList != null) {
				intent.putStringArrayListExtra("picked_images", hasSelectedPhotoPathList);
			}
		}
		// Back still reports RESULT_OK, unlike cancel. The caller gets the current selection but
		// no "complete" flag.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 取消并返回结果
	 */
	private void dealOnCancelFinish() {
		Intent intent = new Intent();
		// Cancel reports RESULT_CANCELED with "complete" set and no picked paths.
		intent.putExtra("complete", true);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * 从文件夹路径folderPath中获取此文件夹下所有的图片的路径
	 */
	@SuppressLint("NewApi")
	private void initImageListFromFolderPath() {
		imagePathList = new ArrayList<PhotoGridThumbnailModel>();
		ContentResolver cr = getContentResolver();
        Uri folderPathURI = null;
        String[] projection = null;						//查询的字段
		String selection = null;		//查询的条件selection，和查询的字段projection
        //判断folderPath是sd中还是内部存储中
        if (folderPath.startsWith(GlobalData.SDcardPaht)) {
            folderPathURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED,
            };
            selection = MediaStore.Images.Media.DATA + " like ? ";

        } else {
            folderPathURI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DATE_MODIFIED,
            };
			selection = MediaStore.Images.Media.DATA + " like ? ";

        }
        // 路径作为参数传入，避免拼接进查询语句
        String[] selectionArgs = { folderPath + "%" };
        // Newest files come first, by modification time.
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";		//以文件修改时间降序

		Cursor cursor = cr.query(folderPathURI, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoGridThumbnailModel model = new PhotoGridThumbnailModel();

				//取出image_id
				long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				
				//取出imagePath
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				//model设置
                model.setPathUri(folderPathURI);
				// Only this load records the volume URI on each model.
				model.setImageId(imageId);
				model.setImagePath(imagePath);

				imagePathList.add(model);
			}
			cursor.close();
		}

	}

	/**
	 * 从文件夹id中获取此文件夹下所有的图片的路径
	 */
	private void initImageListFromFloderId() {
		imagePathList = new ArrayList<PhotoGridThumbnailModel>();
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { 
				MediaStore.Images.Media._ID, 		//建立到本地文件的映射的id
				MediaStore.MediaColumns.DATA, 		//文件路径
				MediaStore.MediaColumns.DATE_MODIFIED,};
		// An equality match on BUCKET_ID selects exactly one folder on the volume given by
		// folderURI.
		String selection = MediaStore.Images.Media.BUCKET_ID + " = ? ";	//按文件夹id筛选
		String[] selectionArgs = { folderId };		//文件夹id
		String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";		//以文件修改时间降序

		Cursor cursor = cr.query(folderURI, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoGridThumbnailModel model = new PhotoGridThumbnailModel();
				
				//取出image_id
				long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				
				//取出imagePath
				String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				model.setImageId(imageId);
				model.setImagePath(imagePath);
				
				imagePathList.add(model);
			}
			cursor.close();
		}
	}

    /**
     * 取得指定Uri下的缩略图列表
     * @return
     */
    public List<NameValuePair> getThumbnailList(Uri uri) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};

        // With no selection, every thumbnail row on the volume is returned, each keyed by its
        // image id string.
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String imageId = CursorUtil.getString(cursor,
                        MediaStore.Images.Thumbnails.IMAGE_ID);
                String imagePath = CursorUtil.getString(cursor,
                        MediaStore.Images.Thumbnails.DATA);
                NameValuePair nameValuePair = new BasicNameValuePair(imageId, imagePath);

                nameValuePairs.add(nameValuePair);
            }

            cursor.close();
        }

        return nameValuePairs;
    }

    public void initThumbnailList() {
        //初始化Uri
        Uri uri = null;

        //取出缩略图Uri
        if (folderURI.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI;
        }

        //取得缩略图列表
        thumbnailList = getThumbnailList(uri);
    }

    /**
     * 刷新文件夹， 包括imagePathList， thumbnailList
     */
    private void refreshAll() {
        // Also dismisses the progress dialog, so both loads close it here; the bucket-id onResult
        // dismisses it a second time.
        adapter.setDatas(imagePathList, thumbnailList);
        adapter.notifyDataSetChanged();
        mProgressDialog.dismiss();
        // "cyq" shows a fixed title with counts in the bottom bar, "car_plate" shows a fixed
        // title, and all others show "selected/total" in the title.
        if (identity.equals("cyq")) {
            setTitle("相机胶卷");
            tv_num.setText(adapter.getSelectedNumInThisFolder() + "/"
                    + adapter.getCount());
        } else if (identity.equals("car_plate")) {
            setTitle("相册");
        } else {
            setTitle(adapter.getSelectedNumInThisFolder() + "/"
                    + adapter.getCount());
        }

        // The complete button counts every selection the adapter holds, not only those in this
        // folder.
        setBtnSelectNum(adapter.getNowSelectedAllNum());
    }
    
    //删除数据库中指定的文件不存在的行
    public void removeUnExistFile(){
		// Removes entries whose file no longer exists on disk. The list shrinks in place, so the
		// index is adjusted after each removal.
		for(int i = 0;i<imagePathList.size();i++){
			if ("/storage/emulated/0/DCIM/Camera/20140305144946.jpg".equals(imagePathList.get(i).getImagePath())) {
				Log.w("xxx", "xx");
			}
 			
			File file = new File(imagePathList.get(i).getImagePath());
			if(!file.exists()){
				// After a removal the next element shifts into slot i. For example, in [a, b, c]
				// with b missing at i=1, b is removed, i drops to 0, and the loop's i++ checks c
				// at 1.
				imagePathList.remove(i);
				// 删除后后面的元素前移，需重新检查当前位置
				i--;
			}
		}
    }

}
