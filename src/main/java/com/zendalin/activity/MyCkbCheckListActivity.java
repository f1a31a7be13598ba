/*
 * Shows a searchable, pull-to-refresh list of check records that a DataListView loads through
 * CkbCheckListHttpModel. onCreate builds the image options, looks up the views, configures the
 * list, registers this activity as its params, status and item listener, and then starts the first
 * pull. The search text is kept in mKeyWord, and getParams reads it on every request. A search
 * triggers repullData, and the keyword is cleared once a pull-down refresh returns to READY. The
 * footer's spinner and text follow each status change, and back closes an open search before it
 * closes the screen.
 */
package com.zendalin.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.httpmodel.CkbCheckListHttpModel;
import com.zendalin.model.CkbCheckModel;
import com.zendalin.widget.search.TitleForSearch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyCkbCheckListActivity extends CoreActivity implements
        DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener, DataListView.OnGetParamsListener {

    private TitleForSearch mTitleLayout;
    private DataListView mCkbCheckListView;
    private DisplayImageOptions mOptions;
    private String mKeyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ckbchecklist);
        // Built first so that mOptions already exists when onItemUpdate hands it to the image
        // loader for each row.
        initOptions();
        // Must run before initData, which dereferences both views this method assigns.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        mTitleLayout = (TitleForSearch) findViewById(R.id.title_for_search_layout);
        mCkbCheckListView = (DataListView) findViewById(R.id.myckb_check_list);
    }

    private void initData() {
        mTitleLayout.setTitle(R.string.my_ckb_check_list);
        mTitleLayout.setEditHint(getString(R.string.hint_ckb_check_list));

        // This footer is the only one added, so it sits at index 0; onStatusChange reads it
        // through getFooterView(0).
        mCkbCheckListView.addFooterView(R.layout.custom_list_footer).setVisibility(View.VISIBLE);
        mCkbCheckListView.setModel(new CkbCheckListHttpModel());
        mCkbCheckListView.setItemView(R.layout.ckbcheck_list_item);
        mCkbCheckListView.setRefreshView(R.layout.new_pull_down_head);
        mCkbCheckListView.setOnItemUpdateListener(this);
        mCkbCheckListView.setOnStatusChangeListener(this);
        mCkbCheckListView.setOnGetParamsListener(this);

        // The listeners are registered above so that the very first request already calls
        // getParams and reports its status changes.
        mCkbCheckListView.pullData();
    }

    private void addListener() {
        mTitleLayout.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {
            @Override
            public void onSearch(String arg0) {
                // The keyword is stored before repullData so that the new request picks it up
                // through getParams.
                mKeyWord = arg0;
                mCkbCheckListView.repullData();
            }

            @Override
            public void onReadySearch() {
            }

            @Override
            public void onNotice() {
            }

            @Override
            public void onBack() {
                finish();
            }
        });

    }

    /**
     * Returns null, meaning no filter, while the keyword is null or empty. Otherwise it returns a
     * map with a single "title" entry; for example, searching "abc" sends title=abc.
     */
    @Override
    public RecordMap getParams(DataListView dataListView) {
        RecordMap param = null;
        if (!TextUtils.isEmpty(mKeyWord)) {
            param = new RecordMap();
            param.put("title", mKeyWord);
        }
        return param;
    }

    @Override
    public void onStatusChange(DataListView dataListView, DataStatus newStatus, DataStatus oldStatus) {
        // The list is made visible for every status, including errors, so the footer message can
        // be seen.
        dataListView.setVisibility(View.VISIBLE);
        TextView loadTV = (TextView) dataListView.getFooterView(0).findViewById(
                R.id.pulldown_footer_text);
        switch (newStatus) {
            case RESP_ERROR:
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.GONE);
                loadTV.setText(R.string.mysell_load_fail_json);
                break;
            case RESP_NO_DATA:
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.GONE);
                loadTV.setText(R.string.not_more_data);
                break;
            case RESP_NO_MORE:
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.GONE);
                loadTV.setText(R.string.not_more_data);
                break;
            // Both loading states show the spinner and the loading text. If the previous status
            // was LOADING or LOADING_FRESH, the whole footer is hidden again, so it stays hidden
            // across back-to-back loads.
            case LOADING_MORE:
            case LOADING:
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.VISIBLE);
                dataListView.getFooterView(0).setVisibility(View.VISIBLE);
                loadTV.setText(R.string.loading);
                if (oldStatus == DataStatus.LOADING || oldStatus == DataStatus.LOADING_FRESH) {
                    dataListView.getFooterView(0).setVisibility(View.GONE);
                }
                break;
            case CONN_ERROR:
                dataListView.setVisibility(View.VISIBLE);
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.GONE);
                loadTV.setText(R.string.mysell_load_fail);
                break;
            // Returning to READY right after RELEASE_HEADER ends a pull-down refresh. Clearing the
            // keyword then means later requests go out without the title filter.
            case READY:
                if(oldStatus == DataStatus.RELEASE_HEADER) {
                    mKeyWord = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemUpdate(DataListView dataListView,
                             DataListViewItem holder, NSIndexPath indexPath, Object data) {
        // Row views are looked up by id in the holder, and data is cast to CkbCheckModel, which is
        // the type this list's rows must carry.
        TextView mTypeTextView = (TextView) holder.get(R.id.ckbcheck_list_item_cartype);
        ImageView mPhotoImageView = (ImageView) holder.get(R.id.ckbcheck_list_item_photo);
        TextView mStatusTextView = (TextView) holder.get(R.id.ckbcheck_list_item_status);
        TextView mTimeTextView = (TextView) holder.get(R.id.ckbcheck_list_item_time);
        
        CkbCheckModel model = (CkbCheckModel) data;
        mTypeTextView.setText(model.getTitle());
        // Loads the cover image asynchronously: the no_car drawable shows while loading and
        // downloadpicfail shows on failure.
        ImageLoader.getInstance().displayImage(model.getCover_photo(), mPhotoImageView, mOptions);
        mStatusTextView.setText(model.getOrder_status_html());
        mTimeTextView.setText(model.getOrder_check_time_html());
    }

    /**
     * Both back navigation and onBack end up here. While the search bar is showing, the first call
     * only cancels the search, and a second call closes the screen.
     */
    @Override
    public void finish() {
        if (mTitleLayout.isShowSearch()) {
            mTitleLayout.cancelSearch();
        } else {
            super.finish();
        }
    }

    /**
     * Images are cached in memory and on disk and scaled exactly to the view. RGB_565 uses two
     * bytes per pixel instead of the four used by ARGB_8888.
     */
    private void initOptions() {
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.downloadpicfail)
                .showImageOnLoading(R.drawable.no_car).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

}
