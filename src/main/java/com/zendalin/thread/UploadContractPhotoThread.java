/*
 * Uploads the contract photos held in the adapter's own data list in the background, writing each
 * server file path back into the list's models. The steps match the car photo uploader: skip
 * finished images, post an uploading message, compress, then try the upload. Every posted message
 * makes the handler refresh the adapter and wake a thread waiting on the data list. The mInterrupt
 * flag is checked before each image and before each attempt. The cancel hooks and onPostExecute
 * all set it, and onPostExecute then passes the result to the optional callback.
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
import com.zendalin.custom.adapter.ContractHorizListAdapter;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadContractPhotoThread extends AsyncTask<Void, Void, Boolean>
{
    /** 是否被中断 */
    private volatile boolean mInterrupt = false;
    /** 图片的适配器 */
    private ContractHorizListAdapter adapter;

    /** 内容上下文 */
    private Context context;

    /**
     * May be null, in which case onPostExecute reports nothing.
     */
    private OnResultCallBack callBack;

    /** 上传图片回调 */
    public interface OnResultCallBack
    {
        public void onCallBack(boolean bool);
    }

    public UploadContractPhotoThread(Context context, ContractHorizListAdapter adapter, OnResultCallBack callBack)
    {
        this.context = context;
        this.adapter = adapter;
        this.callBack = callBack;
    }

    /** 上传图片 */
    private boolean upLoadImages(List<ImagePathModel> iPMList)
    {

        // A null or empty list does no work and still reaches the final return of true.
        if (iPMList == null || iPMList.isEmpty())
        {
        }
        else
        {
            for (int i = 0; i < iPMList.size(); i++)
            {
                if (mInterrupt)
                {
                    break;
                }

                ImagePathModel imagePathModel = iPMList.get(i);
                // 已有路径或已上传完成的图片不再上传
                if (!TextUtils.isEmpty(imagePathModel.file_path) || (imagePathModel.status == 2))
                {
                    // Any image with a file_path is forced to status 2 and not sent again, so
                    // running the task twice on the same list only uploads what is still missing.
                    imagePathModel.status = 2;
                    continue;
                }
                Message message = handler.obtainMessage();
                // One-based index of the image in progress. It is reset to -1 when the image
                // succeeds or is given up.
                adapter.setPositionMsg(i + 1);
                String path = imagePathModel.imagePath;
                imagePathModel.status = 0;
                // 正在上传
                message.obj = imagePathModel;
                // Posted before compression so the adapter can show status 0 (uploading) during
                // the upload.
                message.sendToTarget();
                if (TextUtils.isEmpty(path))
                {
                    path = imagePathModel.originalPath;
                }
                // 压缩图片
                path = ImageUtil.compressImage(context, path, false);
                // Stored back so retries, and later runs over the same list, use the compressed
                // file.
                imagePathModel.imagePath = path;
                // count 1 becomes 2 after a first failure and 3 after a second, which ends the
                // loop. At most two attempts are made per image.
                int count = 1;
                String id = null;
                int code = 0;
                // 循环3次如果有路径返回则结束循环
                do
                {
                    if (mInterrupt)
                    {
                        // Unlike the per-image check, this check leaves an image at status 0 with
                        // no final message when cancelled mid-retry. It returns true like a normal
                        // finish.
                        return true;
                    }

                    Message messageDo = handler.obtainMessage();
                    try
                    {
                        String temp = ApiRequest.upLoadImage(context, path);
                        HashMap<String, Object> map = getImagePath(temp);

                        // 返回内容无法解析时按没有路径处理
                        if (map != null)
                        {
                            id = (String)map.get("file_path");
                            // Safe cast: getImagePath always puts an Integer under code.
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
                                // After the last failed attempt the image is still marked status
                                // 2. Its file_path is the last id seen, possibly null, and
                                // uploadEndCode holds the server's code.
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
                            // -1 tells the receiver the final failure came from an exception. The
                            // no-path give-up keeps what 0, the same as a success.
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

        // Reached after a full pass or an interrupted one alike, so the result does not say
        // whether every image got a path.
        return true;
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
                    // The list's monitor must be held to call notify(), and doing it on a separate
                    // thread keeps the handler from blocking on that lock.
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
        // null means the reply was empty or not parseable. A reply without file_path also yields
        // null because getString throws.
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
                        // For example a code of "3" yields 3. A code that fails to parse is
                        // swallowed and leaves 0.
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
        // Works on the adapter's live list, so the models the adapter displays are updated
        // directly.
        return upLoadImages(adapter.getData());
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Marking the task interrupted here makes isInterrupt and isCancel report true once the
        // task has finished as well as after a cancel.
        mInterrupt = true;
        if(callBack != null)
            callBack.onCallBack(result);
    }

    public boolean isInterrupt()
    {
        return mInterrupt;
    }

    public void setInterrupt(boolean mInterrupt)
    {
        this.mInterrupt = mInterrupt;
    }

    public void onCancel()
    {
        setInterrupt(true);
        // The flag is set first so the loop stops at its next check even if the thread interrupt
        // from cancel(true) is not acted on.
        this.cancel(true);
    }

    @Override
    protected void onCancelled()
    {
        // Both cancellation overloads set the flag, so a cancel from any path leaves isCancel
        // true.
        setInterrupt(true);
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Boolean result)
    {
        setInterrupt(true);
        super.onCancelled(result);
    }

    public boolean isCancel()
    {
        return mInterrupt;
    }

}
