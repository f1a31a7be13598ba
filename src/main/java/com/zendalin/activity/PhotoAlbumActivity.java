/*
 * Lists the device's image folders, hands picking over to PhotoGridActivity, then passes the
 * picked images back to its caller. initData queries MediaStore once for one row per folder, drops
 * folders whose path contains GlobalData.Car273File, and finishes with a toast when no folder
 * remains. onCreate also jumps straight into the camera folder when it exists. The selection list
 * goes into each grid launch and comes back through onActivityResult. That method reports it to a
 * static listener and, when the grid signals completion, sets a result holding a JSON-style array
 * of file URIs. The static listener is set through setOnResultListener and outlives any single
 * instance.
 */
package com.zendalin.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn._273.framework.util.Obj;
import cn._273.framework.util.RecordMap;

import com.zendalin.adapter.PhotoAlbumListAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.PhotoAlbumModel;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片文件夹一览
 */
public class PhotoAlbumActivity extends BaseTitleActivity {

    private ListView lv_photoAlbum = null;
    private PhotoAlbumListAdapter adapter = null;

    private List<PhotoAlbumModel> photoAlbumList = null;
    /**
     * Paths currently picked; passed into each grid launch and replaced by EXTRA_PICKED_IMAGES
     * from the grid's result.
     */
    private ArrayList<String> hasSelectedPhotoPathList = null;
    /**
     * Filled only in moveToCameraFolder, as a separate copy, so later replacement of the live list
     * leaves it unchanged.
     */
    private ArrayList<String> hasSelectedPhotoPathListOld = null;// 备份原来的已选择的图片数据

    public static final String EXTRA_HAS_SELECTED_IMAGE_PATHS = "has_selected_images";
    public static final String EXTRA_FOLDER_ID = "folder_id";
    public static final String EXTRA_FOLDER_URI_CODE = "folder_uri";
    public static final String EXTRA_FOLDER_PATH = "folder_path";
    public static final String EXTRA_COMPLETE = "complete";

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_PICKED_IMAGES = "picked_images";

    /**
     * Static, so one listener is shared by all instances and kept after this activity finishes,
     * until it is replaced.
     */
    private static CameraActivity.OnCameraResultListener listener;
    /**
     * Both grid launch paths use this code; onActivityResult does not check it.
     */
    public static final int ACTIVITY_REQUEST_CODE = 0X208;

    private String identity = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_select_photo_album);
        moveToCameraFolder();
    }

    /**
     * 当进入本Activity之后,若相机文件夹存在,则自动跳转到该文件夹
     */
    private void moveToCameraFolder() {
        File file = new File(GlobalData.CAMERAPATH);
        if (!TextUtils.isEmpty(file.getAbsolutePath()) && file.exists()) {
            Intent intent = new Intent(this,
                    PhotoGridActivity.class);
            intent.putExtra("identity", identity);
            intent.putExtra(EXTRA_FOLDER_PATH,
                    GlobalData.CAMERAPATH);
            // The selection is forwarded only when it is non-empty; a null or empty list sends no
            // extra.
            if (hasSelectedPhotoPathList != null && hasSelectedPhotoPathList.size() > 0) {
                intent.putStringArrayListExtra(
                        EXTRA_HAS_SELECTED_IMAGE_PATHS,
                        hasSelectedPhotoPathList);
                hasSelectedPhotoPathListOld = new ArrayList<String>();
                hasSelectedPhotoPathListOld.addAll(hasSelectedPhotoPathList);
            }
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void initView() {
        btn_title_right.setVisibility(View.GONE);
        lv_photoAlbum = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The hasExtra checks leave identity at "" and the selection null when the caller sends
        // nothing.
        if (getIntent().hasExtra("identity")) {
            identity = getIntent().getStringExtra("identity");
        }

        if (getIntent().hasExtra(EXTRA_HAS_SELECTED_IMAGE_PATHS)) {
            hasSelectedPhotoPathList = intent
                    .getStringArrayListExtra(EXTRA_HAS_SELECTED_IMAGE_PATHS);
        }
        txt_title.setText(R.string.photo);
        // The list must be built before checkHasPhoto and the adapter, because both read
        // photoAlbumList.
        initPhotoAlbunList();
        // finish() does not end this method, so the adapter is still created when the list is
        // empty.
        checkHasPhoto();

        adapter = new PhotoAlbumListAdapter(context, photoAlbumList);
        lv_photoAlbum.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        lv_photoAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Intent intent = new Intent(PhotoAlbumActivity.this,
                        PhotoGridActivity.class);
                intent.putExtra("identity", identity);
                String folderId = adapter.getFolderId(position);
                int folderUriCode = adapter.getFolderFrom(position);
                // Extras are added only when present, so the grid finds no extra at all instead of
                // an empty id or -1.
                if (!TextUtils.isEmpty(folderId))
                    intent.putExtra(EXTRA_FOLDER_ID, folderId);
                if (folderUriCode != -1)
                    intent.putExtra(EXTRA_FOLDER_URI_CODE, folderUriCode);
                if (hasSelectedPhotoPathList != null
                        && hasSelectedPhotoPathList.size() > 0) {
                    intent.putStringArrayListExtra(
                            EXTRA_HAS_SELECTED_IMAGE_PATHS,
                            hasSelectedPhotoPathList);
                }
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data skips everything, including the finish check below.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                // Two result shapes are handled: a picked-path list with an optional completion
                // flag, or a serialized ImagePathModel list under EXTRA_DATA.
                if (data.hasExtra(EXTRA_PICKED_IMAGES)) {
                    hasSelectedPhotoPathList = data
                            .getStringArrayListExtra(EXTRA_PICKED_IMAGES);
                    // Only the presence of the flag is tested here; its boolean value is checked
                    // further down.
                    if (data.hasExtra(EXTRA_COMPLETE)) {
                        if (listener != null) {
                            listener.onResult(getSelectImages(), "from_photo");
                        }


                        // An empty pick returns RESULT_CANCELED instead of an empty array.
                        if (getSelectImages().isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            StringBuffer buff = new StringBuffer("[");
                            for (ImagePathModel ipm : getSelectImages()) {
                                // Each original path goes through ImageUtil.revitionImageSize, and
                                // the path it returns is the one written into the array.
                                String path = ImageUtil.revitionImageSize(ipm.originalPath);
                                buff.append("\"file://").append(path).append("\",");
                            }

                            buff.deleteCharAt(buff.length() - 1).append("]");

                            Intent intent = new Intent();
                            // The result map has empty text and the array string as its value,
                            // stored under "__input_data".
                            RecordMap map = Obj.r("text", "", "value", buff);
                            Bundle b = new Bundle();
                            b.putSerializable("__input_data", map);
                            intent.putExtras(b);
                            setResult(RESULT_OK, intent);
                        }
                    }
                } else {
                    // model stays null when EXTRA_DATA is missing, and the listener then receives
                    // null.
                    ArrayList<ImagePathModel> model = null;
                    if (data.hasExtra(EXTRA_DATA)) {
                        model = (ArrayList<ImagePathModel>) data
                                .getSerializableExtra(EXTRA_DATA);
                    }
                    if (listener != null) {
                        listener.onResult(model, "from_photo");
                    }
                }
            }
            // Runs for any result code; because it comes after setResult above, the caller
            // receives that result when this activity finishes.
            if (data.hasExtra(EXTRA_COMPLETE)
                    && data.getBooleanExtra(EXTRA_COMPLETE, false)) {
                finish();
            }
        }
    }

    /**
     * Wraps each selected path in an ImagePathModel with only originalPath set; returns null when
     * there is no selection and an empty list when the selection is empty.
     */
    private ArrayList<ImagePathModel> getSelectImages() {
        ArrayList<ImagePathModel> images = null;
        if (hasSelectedPhotoPathList != null) {
            images = new ArrayList<ImagePathModel>(
                    hasSelectedPhotoPathList.size());
            for (int i = 0; i < hasSelectedPhotoPathList.size(); i++) {
                ImagePathModel model = new ImagePathModel();
                model.originalPath = hasSelectedPhotoPathList.get(i);
                images.add(model);
            }
        }
        return images;
    }

    public static void setOnResultListener(CameraActivity.OnCameraResultListener resultListener) {
        listener = resultListener;
    }

    /**
     * 获取所有的文件夹的名字
     */
    public void initPhotoAlbunList() {
        // A fresh list on each call, so repeated calls do not add duplicate folders.
        photoAlbumList = new ArrayList<PhotoAlbumModel>();
        Uri uri_external = Media.EXTERNAL_CONTENT_URI;
        getImageFolder(uri_external);
        filterCleanImagePath(GlobalData.Car273File);
    }

    /**
     * 去除路径包含指定目录的文件夹
     */
    public void filterCleanImagePath(String name) {
        // Uses contains, so any folder path with name as a substring is dropped. After a removal,
        // i steps back so the element shifted into slot i is checked too: for [A, B, C] with A and
        // B matching, A is removed at i=0, i becomes -1 and then 0 again, and B is removed as
        // well.
        if (photoAlbumList != null && photoAlbumList.size() > 0) {
            for (int i = 0; i < photoAlbumList.size(); i++) {
                if (photoAlbumList.get(i).getFolderPath().contains(name)) {
                    photoAlbumList.remove(i);
                    i--;
                }
            }
        }
    }

    public void getImageFolder(Uri query_uri) {
        // COUNT(*) is aliased to _COUNT, so each grouped row carries the number of images in its
        // folder.
        final String[] projection = new String[]{ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME, BaseColumns._ID,
                ImageColumns.DATA, "COUNT(*) AS " + ImageColumns._COUNT};

        // 按文件夹分组查询
        String selection = ImageColumns.BUCKET_DISPLAY_NAME
                + " NOT NULL) GROUP BY (" + ImageColumns.BUCKET_ID;
        String order = ImageColumns.DATA + " ASC";

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(query_uri, projection, selection, null, order);

        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inDither = false;
        bfoOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (cur != null) {
            while (cur.moveToNext()) {
                String bucketId = cur
                        .getString(cur.getColumnIndex(ImageColumns.BUCKET_ID));
                String folderName = cur
                        .getString(cur
                                .getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                // In a grouped row, DATA is the path of one image in that folder rather than the
                // folder itself.
                String folderPath = cur.getString(cur
                        .getColumnIndex(ImageColumns.DATA));
                // _ID likewise belongs to one image in the folder and is stored as the folder's
                // icon id.
                long iconId = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                int imageCount = cur.getInt(cur
                        .getColumnIndex(ImageColumns._COUNT));

                // Rows without a path are skipped.
                if (!TextUtils.isEmpty(folderPath)) {
                    PhotoAlbumModel model = new PhotoAlbumModel(query_uri,
                            bucketId, folderName, iconId, folderPath, imageCount);
                    photoAlbumList.add(model);
                }
            }
            // A null cursor leaves the list empty, and checkHasPhoto then treats that as having no
            // photos.
            cur.close();
        }
    }

    public void checkHasPhoto() {
        if (photoAlbumList.size() == 0) {
            DialogUtil.showToastInCenterScreen(
                    context,
                    getResources().getString(
                            R.string.no_found_any_photo));
            finish();
        }
    }

}
