/*
 * Uploads each not-yet-uploaded photo of a car listing in the background and records the server
 * file path on each image model. doInBackground runs upLoadImages over sellCarModel.image, one
 * image at a time. Before an image is sent and after it finishes, the adapter's position marker is
 * updated and an empty message is posted to handler. The handler refreshes the adapter and wakes
 * one thread waiting on the adapter's data list. cancel() sets mInterrupt, which the loop checks
 * before each image.
 */
package com.zendalin.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.custom.adapter.HorizListAdapter;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.ImageUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCarPhotoThread extends AsyncTask<Void, Void, Boolean>
{
    /** 上下文 */
    private Context context;
    /** 是否被中断 */
    private volatile boolean mInterrupt = false;
    /** 图片的适配器 */
    private HorizListAdapter adapter;
    /** 车源的实体类 */
    private SellCarModel sellCarModel;

    public UploadCarPhotoThread(Context context, HorizListAdapter adapter, SellCarModel sellCarModel)
    {
        mInterrupt = false;
        this.context = context;
        this.adapter = adapter;
        this.sellCarModel = sellCarModel;
    }

    /** 上传图片 */
    private SellCarModel upLoadImages(SellCarModel sellCar)
    {
        // A null model is returned as null, and a model with no images is returned unchanged, so
        // no message is posted in either case.
        if (sellCar == null)
        {
            sellCar = null;
        }
        else if (sellCar.image == null || sellCar.image.size() == 0)
        {
        }
        else
        {
            for (int i = 0; i < sellCar.image.size(); i++)
            {
                // Checked only once per image, so an image whose attempts have started finishes
                // them before the loop stops.
                if (mInterrupt)
                {
                    break;
                }
                ImagePathModel imagePathModel = sellCar.image.get(i);
                // 已有路径或已上传完成的图片不再上传
                if (!TextUtils.isEmpty(imagePathModel.file_path) || (imagePathModel.status == 2))
                {
                    // Skipped images are forced to status 2, so any image with a file_path counts
                    // as done even if its status was something else.
                    imagePathModel.status = 2;
                    continue;
                }
                Message message = handler.obtainMessage();
                // The adapter gets a one-based index while an image is in progress and -1 once it
                // is finished or given up.
                adapter.setPositionMsg(i + 1);
                String path = imagePathModel.imagePath;
                imagePathModel.status = 0;
                // 正在上传
                message.obj = imagePathModel;
                // The status-0 message is posted before compression and upload, so the adapter can
                // show the image as uploading first.
                message.sendToTarget();
                if (TextUtils.isEmpty(path))
                {
                    path = imagePathModel.originalPath;
                }
                // 压缩图片
                path = ImageUtil.compressImage(context, path, false);
                // The compressed path replaces imagePath, so the retries below send the compressed
                // file and not the original.
                imagePathModel.imagePath = path;
                // With count starting at 1, a first failure makes it 2 and the loop runs again,
                // and a second failure makes it 3, which ends the loop. Each image therefore gets
                // at most two upload attempts.
                int count = 1;
                String id = null;
                int code = 0;
                // 循环3次如果有路径返回则结束循环
                do
                {
                    // Obtained on every attempt but sent only on success or on the attempt that
                    // gives up, so a retry posts nothing.
                    Message messageDo = handler.obtainMessage();
                    try
                    {
                        String temp = ApiRequest.upLoadImage(context, path);
                        HashMap<String, Object> map = getImagePath(temp);

                        // 返回内容无法解析时按没有路径处理
                        if (map != null)
                        {
                            id = (String)map.get("file_path");
                            // getImagePath always stores code as an Integer, so this cast holds
                            // whenever map is non-null.
                            code = (Integer)map.get("code");
                        }

                        if (!TextUtils.isEmpty(id)) // 返回的信息有路径
                        {
                            messageDo.what = 0;
                            imagePathModel.status = 2;

                            messageDo.obj = imagePathModel;
                            imagePathModel.file_path = id;

                            adapter.setPositionMsg(-1);
                            messageDo.sendToTarget();
                            break;
                        }
                        else
                        {
                            // 3次循环后没有取到路径，则将状态置为上传完成
                            count++;
                            if (count >= 3)
                            {
                                // Giving up still sets status 2 and copies the last id, which may
                                // be null or empty. The server's code is kept in uploadEndCode so
                                // the caller can tell this case apart from a real success.
                                imagePathModel.file_path = id;
                                imagePathModel.status = 2;
                                imagePathModel.uploadEndCode = code;
                                messageDo.obj = imagePathModel;
                                adapter.setPositionMsg(-1);
                                messageDo.sendToTarget();
                            }
                        }
                    }
                    catch (Car273Exception e)
                    {
                        e.printStackTrace();
                        count++;
                        if (count >= 3)
                        {
                            imagePathModel.file_path = id;
                            // what -1 marks a give-up caused by an exception, while a give-up with
                            // no path keeps the default what of 0.
                            messageDo.what = -1;
                            imagePathModel.status = 2;
                            imagePathModel.uploadEndCode = code;

                            messageDo.obj = imagePathModel;
                            adapter.setPositionMsg(-1);
                            messageDo.sendToTarget();
                        }
                    }
                }
                while (count < 3);
            }
        }
        // The same model is returned, with its image entries changed in place.
        return sellCar;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // notify() needs the monitor of the list, so it is taken here. The wake-up
                    // runs on a new thread so the handler's thread does not wait for that lock.
                    synchronized (adapter.getData())
                    {
                        // 唤醒
                        adapter.getData().notify();
                    }
                }
            }).start();

            adapter.notifyDataSetChanged();
        }
    };

    /** 得到图片路径 */
    private HashMap<String, Object> getImagePath(String json)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Returns null for empty input or any JSONException. getString throws when file_path is
        // missing, so a reply without that key also yields null.
        if (TextUtils.isEmpty(json))
        {
            map = null;
        }
        else
        {
            int imCode = 0;
            String imId = null;
            try
            {
                JSONObject jsObt = new JSONObject(json);
                imId = jsObt.getString("file_path");
                if (jsObt.has("code"))
                {
                    try
                    {
                        // A reply such as {"file_path":"x","code":"5"} gives code 5. A missing or
                        // non-numeric code leaves 0.
                        imCode = Integer.parseInt(jsObt.getString("code"));
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            map.put("file_path", imId);
            map.put("code", imCode);
        }
        return map;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // The returned Boolean is always false. The upload outcome is only visible in the image
        // models held by sellCarModel.
        sellCarModel = upLoadImages(sellCarModel);
        return false;
    }

    public void cancel()
    {
        mInterrupt = true;
        // The flag is set before cancel(true) so the loop also stops at the next image even if the
        // thread interrupt is not acted on.
        this.cancel(true);
    }
}
