/*
 * Lists earlier VIN lookups read from VINHistoryDao, and the list is hidden when there are none.
 * Tapping an entry runs a fresh search for that VIN through VINSearchAsyncTask while a
 * non-cancelable progress dialog is shown. The result callback always dismisses the dialog. If the
 * stored car description matches one of the returned descriptions, the entry is written to history
 * again and the matching detail page opens. Otherwise a not-found dialog appears.
 */
package com.zendalin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.adapter.VINHistoryAdapter;
import com.zendalin.dao.VINHistoryDao;
import com.zendalin.globleData.BaiduStat;
import com.zendalin.model.VINHistoryModel;
import com.zendalin.model.VINItem;
import com.zendalin.model.VINModel;
import com.zendalin.thread.VINSearchAsyncTask;
import com.zendalin.util.DialogUtil;

import java.util.List;

/**
 * 车辆识别代码历史查询结果记录页面
 * */
public class VINHistoryActivity extends CoreActivity {

    private ImageButton returnBackBtn = null;
    private TextView titleTv = null;
    private ListView vinHistoryList = null;
    private VINHistoryAdapter vinHistoryAdapter = null;

    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_history);
        initView();
        initData();
        setListener();
    }

    /**
     * 初始化控件
     * */
    private void initView() {
        returnBackBtn = (ImageButton) findViewById(R.id.publish_sell_return);
        titleTv = (TextView) findViewById(R.id.title_bar_user);
        vinHistoryList = (ListView) findViewById(R.id.vin_history_list);
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        titleTv.setText(R.string.vin_search_search_history);
        VINHistoryDao dao = new VINHistoryDao(context);
        // The adapter holds the rows loaded from the database once, when the activity is created.
        vinHistoryAdapter = new VINHistoryAdapter(context, dao.query());
        vinHistoryList.setAdapter(vinHistoryAdapter);
        List<VINHistoryModel> datas = vinHistoryAdapter.getDatas();
        // A null or empty history leaves the list GONE.
        if (datas != null && datas.size() > 0)
            vinHistoryList.setVisibility(View.VISIBLE);
        else
            vinHistoryList.setVisibility(View.GONE);
    }

    /**
     * 设置监听器
     * */
    private void setListener() {
        returnBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vinHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BaiduStat.onEvent(context, "VINHistoryToResult");
                // Marks the tapped row as selected and redraws it before starting the search.
                vinHistoryAdapter.setSelectedIndex(position);
                vinHistoryAdapter.notifyDataSetInvalidated();
                showResult(vinHistoryAdapter.getDatas().get(position));
            }
        });
    }

    /**
     * 显示查询结果页面
     * */
    public void showResult(VINHistoryModel historyModel) {
        // Both values are captured as final because the asynchronous callback uses them after this
        // method returns.
        final String vinNumber = historyModel.getVin();
        final String carInfo = historyModel.getCar_info();
        VINSearchAsyncTask searchTask = new VINSearchAsyncTask(context,
                vinNumber,
                new VINSearchAsyncTask.VINSearchResultListener() {
                    @Override
                    public void onResult(boolean isSucc, VINModel model,
                                         String errorMsg) {
                        dismissProgressDialog();
                        // A failed search, a missing model or a null stored description all fall
                        // through to the not-found dialog.
                        if (isSucc && model != null && carInfo != null) {
                            List<String> carInfoList = model.getCarInfoList();
                            // The matching index i is also used to pick the VINItem, so
                            // getCarInfoList and getVINItems must stay in the same order. For
                            // example, a match at position 2 opens VINItems[2].
                            for (int i = 0; i < carInfoList.size(); i++) {
                                if (carInfo.equals(carInfoList.get(i))) {
                                    //找到车型详细信息，跳转到显示车型详细信息的页面
                                    writeToHistory(vinNumber, carInfo);
                                    showCarDetail(model, i);
                                    return;
                                }
                            }
                        }
                        BaiduStat.onEvent(context, "VINSearchNoResult");
                        DialogUtil.showDialog_vinNotFound(context);
                    }
                });
        searchTask.execute();
        showProgressDialog();
    }

    /**
     * 跳转到显示车型详细信息的页面
     * */
    private void showCarDetail(VINModel model, int index) {
        VINItem vinItem = model.getVINItems().get(index);
        Intent intent = new Intent();
        intent.putExtra("item", vinItem);
        intent.putExtra("key", model.getVINNumber());
        intent.setClass(this, ShowVINDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 写入数据库历史记录
     */
    private void writeToHistory(String vin, String car_info) {
        // Nothing is written and no event is logged when either value is empty.
        if (!TextUtils.isEmpty(vin) && !TextUtils.isEmpty(car_info)) {
            VINHistoryDao historyDao = new VINHistoryDao(context);
            VINHistoryModel vinHistoryModel = new VINHistoryModel(vin, car_info);
            historyDao.insertLeast(vinHistoryModel);
            BaiduStat.onEvent(context, "VINSearchHasResult");
        }
    }

    /**
     * 显示模态对话框
     * */
    public void showProgressDialog() {
        // The dialog is created lazily and is not cancelable, so the user waits until the callback
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.get_msg_please_wait));
        }
        progressDialog.show();
    }

    /**
     * 解除模态对话框
     * */
    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // The field is cleared, so the next showProgressDialog builds a new dialog instead of
        // reusing the dismissed one.
        progressDialog = null;
    }

}
