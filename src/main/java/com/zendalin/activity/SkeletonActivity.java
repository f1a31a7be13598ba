/*
 * A base screen that loads vehicle skeleton entries in the background and shows them in a list.
 * onCreate reads any preselected items from the intent, lets the subclass set the layout, finds
 * the title, loading and list views, then wires listeners and starts the load. The subclass layout
 * must contain title_layout, loading_layout and car_skeleton_list. On success the subclass builds
 * mSkeletonAdapter in initAdapter and it is attached to the list. On failure the loading layout
 * shows the error, and its retry runs the load again.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn._273.framework.app.Activity;

import com.zendalin.model.KeyValuePairs;
import com.zendalin.thread.GetSkeletonTask;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.LoadingLayout;
import com.zendalin.widget.TitleBarLayout;

import java.util.ArrayList;

public abstract class SkeletonActivity extends Activity {
    public static final String EXTRA_SELECTED_ITEMS = "extra_selected_items";
    
    protected TitleBarLayout mTitle = null;
    protected LoadingLayout mLoadingLayout = null;
    protected ListView mSkeletonList = null;
    protected BaseAdapter mSkeletonAdapter = null;
    /**
     * Starts empty, so a screen opened without the extra counts as having no selection in the
     * subclasses' isEmpty checks.
     */
    protected String mSelectedItems = "";
    
    private GetSkeletonTask mGetSkeletonTask = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The title feature has to be requested before setContentView, which setLayout calls just
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (getIntent().hasExtra(EXTRA_SELECTED_ITEMS)) {
        	mSelectedItems = getIntent().getStringExtra(EXTRA_SELECTED_ITEMS);
        }

        // setLayout runs first because findViewById in initView needs the content view.
        // addListener runs last because it uses those views and starts the load.
        setLayout();
        initView();
        addListener();
    }
    
    protected abstract void setLayout();
    
    private void initView() {
        mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mSkeletonList = (ListView) findViewById(R.id.car_skeleton_list);
    }
    
    private void addListener() {
        mTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SkeletonActivity.this.finish();
            }
        });
        
        mLoadingLayout.setRetryListener(new LoadingLayout.IRetryListener() {
            @Override
            public void onRetry() {
                SkeletonActivity.this.doSearch();
            }
        });
        
        doSearch();
    }
    
    @SuppressLint("NewApi")
	private void doSearch() {
    	// The spinner is shown even when a running task means no new one is started.
    	mLoadingLayout.showLoading(true);
    	
        // A new task is built unless one is still RUNNING; a finished AsyncTask cannot be executed
        // again, so each retry needs a fresh instance.
        if (mGetSkeletonTask == null || mGetSkeletonTask.getStatus() != AsyncTask.Status.RUNNING) {
        	mGetSkeletonTask = new GetSkeletonTask(this, new GetSkeletonTask.IResultListener() {
                @Override
                public void onResult(boolean success, String error, ArrayList<KeyValuePairs> result) {
                	SkeletonActivity.this.mLoadingLayout.showLoading(false);
                	
                    if (success) {
                    	SkeletonActivity.this.setAdatper(result);
                    } else {
                    	SkeletonActivity.this.mLoadingLayout.showLoadFailed(error);
                    }
                }
            });
        	
        	// From Honeycomb on, plain execute() runs tasks one at a time on a single thread, so
        	// the thread pool is chosen to avoid queuing behind other tasks.
        	if (Car273Util.hasHoneycomb()) {
        		mGetSkeletonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	} else {
        		mGetSkeletonTask.execute();
        	}
        }
    }
    
    private void setAdatper(ArrayList<KeyValuePairs> datas) {
    	initAdapter(this, datas);
    	mSkeletonList.setAdapter(mSkeletonAdapter);
    }
    
    /**
     * Implementations must assign mSkeletonAdapter, because setAdatper hands that field to the
     * list right after this call.
     */
    protected abstract void initAdapter(Context context, ArrayList<KeyValuePairs> datas);
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (mGetSkeletonTask != null) {
    		mGetSkeletonTask.cancel();
    	}
    }
}
