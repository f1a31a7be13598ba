/*
 * Keeps one shared queue of upload jobs, each an UploadMessage run by an UploadTask. Jobs run one
 * at a time on a single-thread executor in submission order. uploadMessages holds the jobs that
 * are queued or running, and each task removes its own entry when it ends. A handler set through
 * setmHandler is pushed to every task created so far and to later ones, so UI updates can be
 * attached or detached at any time.
 */
package com.zendalin.thread;

import android.os.Handler;

import com.zendalin.model.UploadMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadMessageManager
{

    /**
     * Upload states stored on UploadMessage and set by UploadTask. FINISH is set after each single
     * image, and FINISHED only after the whole job is published.
     */
    public static final int UPLOAD_STATE_NORMAL = 0;

    public static final int UPLOAD_STATE_FAILURE = 1;

    public static final int UPLOAD_STATE_UPLOADING = 2;

    public static final int UPLOAD_STATE_FINISH = 3;

    public static final int UPLOAD_STATE_WAITING = 4;

    public static final int UPLOAD_STATE_NETEXCEPTION = 5;

    public static final int UPLOAD_STATE_FINISHED = 6;

    /** 单例实例 */
    private static UploadMessageManager uploadManager;

    private UploadMessageManager()
    {
    }

    private static final Object syncObj = new Object();

    /**
     * A single worker thread means a new job waits until every earlier job has finished.
     */
    public static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static UploadMessageManager getInstance()
    {
        if (uploadManager == null)
        {
            synchronized (syncObj)
            {
                uploadManager = new UploadMessageManager();
            }
            return uploadManager;
        }
        else
        {
            return uploadManager;
        }
    }

    /** 上传的列表 */
    public Set<UploadMessage> uploadMessages = new HashSet<UploadMessage>();

    /**
     * Keeps every task ever started, so a new handler reaches all of them, including tasks that
     * have finished.
     */
    private ArrayList<UploadTask> taskList = new ArrayList<UploadTask>();

    private Handler mHandler;

    public void setmHandler(Handler handler)
    {
        this.mHandler = handler;
        // Passing null detaches the UI. Tasks then post nothing, and a finished job instead drops
        // itself from GlobalData.uploadMessageList.
        setmHandler();
    }

    private void setmHandler()
    {
        for (UploadTask uploadTask : taskList)
        {
            uploadTask.setmHandler(mHandler);
        }
    }

    public void startDownload(UploadMessage uploadMessage)
    {
        // No duplicate check here, so calling this directly can queue the same message twice.
        uploadMessages.add(uploadMessage);
        UploadTask task = new UploadTask(uploadMessage);
        task.setmHandler(mHandler);
        taskList.add(task);
        executorService.execute(task);
    }

    public void startDownloadList(List<UploadMessage> uploadMessageList)
    {
        for (UploadMessage uploadMessage : uploadMessageList)
        {
            if (!uploadMessages.contains(uploadMessage))
            {
                // Queued jobs show WAITING until their task starts and switches them to UPLOADING.
                uploadMessage.setUploadState(UPLOAD_STATE_WAITING);
                startDownload(uploadMessage);
            }
        }
        setmHandler();
    }

}
