/*
 * Shows a paged list of Business notices in a DataListView fed by GetBusinessListHttpModel, and
 * opens a car detail screen when a row is tapped. The fragment registers itself as all four list
 * listeners: getParams builds each request from mStatus and mType, onItemUpdate fills each row,
 * onStatusChange drives the footer text and spinner, and onItemClick picks the target activity.
 * The tapped row's position is kept in path and reused by onResume, removeBusiness and
 * resetBussHaveRead, so those act on the last row opened. mType is set by newInstance and carried
 * across recreation in the saved-state bundle under KEY_TYPE.
 */
package com.zendalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowBuyCarDetailActivity;
import com.zendalin.activity.ShowSearchBuyCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.httpmodel.GetBusinessListHttpModel;
import com.zendalin.model.Business;
import com.zendalin.thread.GetBusinessListTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

/**
 * 我的消息Fragment
 * 
 */

final public class BusinessFragment extends BaseFragment implements
        DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener,
        DataListView.OnGetParamsListener, DataListView.OnItemClickListener {

    /**
     * 初始化FragmentType
     */
    private static final String KEY_TYPE = "MessageFragment:TYPE";

    /**
     * 当前MessageFragmentType
     */
    private String mType = TYPE_UNVERIFIED_BUSINESS;

    /**
     * 我的消息每次加载的个数
     */
    public static final int PAGE_COUNT = 20;

    // 状态位——查询
    /** 未读 */
    public static final int STATUS_NOT_READ = 0;
    /** 已读 */
    public static final int STATUS_HAVE_READ = 1;
    /** 全部 */
    public static final int STATUS_ALL = 2;

    /**
     * getParams sends the unverified type as status 0 and the verified type as status 1;
     * onItemClick compares against the verified type to choose the detail activities.
     */
    public static final String TYPE_UNVERIFIED_BUSINESS = "unverified_business";
    public static final String TYPE_VERIFIED_BUSINESS = "verified_business";

    /**
     * 我的消息列表视图
     */
    public DataListView mListView = null;

    /**
     * 状态framgent状态为全部（0 未读 ，1 已读 ，2 全部）
     */
    private int mStatus = STATUS_ALL;

    /**
     * onDestroyView cancels whichever of these tasks is non-null.
     */
    private GetBusinessListTask mGetBusinessListTask = null;
    private GetBusinessListTask mGetNextPageBusinessListTask = null;

    /**
     * 上一次刷新时间
     */
    private long startTime = 0;
    /**
     * model
     */
    public GetBusinessListHttpModel bussinessHttpModel = null;

    /**
     * 当前列表点击index
     */
    private NSIndexPath path = null;

    /**
     * 创建一个BusinessFragment实例
     */
    public static BusinessFragment newInstance(String businessFragmentType) {
        // mType is written straight onto the instance rather than into arguments, so after
        // recreation it comes back only through onSaveInstanceState and onCreate.
        BusinessFragment f = new BusinessFragment();
        f.mType = businessFragmentType;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context comes from BaseFragment and is used later for network checks, toasts and
        // startActivity.
        context = getActivity();
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_TYPE)) {
            mType = savedInstanceState.getString(KEY_TYPE);
        }
    }

    /** 切换状态 */
    public void switchStatus(int status) {
        // Only values 0 to 2 that differ from the current one are taken; for example
        // switchStatus(3) is ignored. The list is not reloaded here, so the new value is sent on
        // the next request built by getParams.
        if (status <= STATUS_ALL && status >= STATUS_NOT_READ && mStatus != status) {
            mStatus = status;
        }
    }

    /**
     * 
     * 删除当前点击的通知
     * 
     * @param bussId
     *            要删除的通知id
     * @return Business 删除的通知对象
     */
    public Business removeBusiness(long bussId) {
        // 删除消息
        Business buss = (Business) mListView.getDataAtIndexPath(path);
        // The row removed is the one at path, which onItemClick sets, so this relies on an earlier
        // click; the object is read before removal so it can be returned.
        mListView.removeRowAtIndexPath(path);
        return buss;
    }

    public void addBusiness(Business msg) {

        // The list's own data is cast and changed in place, then reloadData redraws it.
        ArrayList<Business> mArrayData = (ArrayList<Business>) mListView
                .getData();

        if (msg != null) {
            // The scan expects rows ordered newest first by createTime and stops at the first
            // older row. Example: times 50, 40, 30 and a message at 45 give index 1, between 50
            // and 40; a message with an equal time goes after the existing rows.
            int index = 0;

            for (Business m : mArrayData) {
                if (m.getCreateTime() < msg.getCreateTime()) {
                    break;
                }
                index++;
            }
            // When no row is older, index equals the size and the message is added at the end
            // only once every page is loaded; otherwise a later page brings it.
            if (index < mArrayData.size()
                    || mListView.getStatus() == DataStatus.RESP_NO_MORE
                    || mListView.getStatus() == DataStatus.RESP_NO_DATA) {
                // An IndexOutOfBoundsException from the insert is printed and the list is left as
                // it was.
                try {
                    // 插入到原始数据中
                    mArrayData.add(index, msg);
                    mListView.reloadData();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 重置已读
     * 
     * @param id
     */
    public void resetBussHaveRead(long id) {
        // update 全部tab和已读tab
        if (mStatus != STATUS_NOT_READ) {
            // In the all and read tabs the first row whose id matches is marked read, and the list
            // is redrawn only when one was found.
            boolean changed = false;// 是否发生改变
            ArrayList<Business> mArrayData = ((ArrayList<Business>) mListView
                    .getData());
            for (Business msg : mArrayData) {
                if (msg.getId() == id) {
                    msg.setRead(true);
                    changed = true;
                    break;
                }
            }
            if (changed) {
                mListView.reloadData();
            }
        }
        // 如果是未读查看消息
        else if (mStatus == STATUS_NOT_READ) {
            // In the unread tab the row no longer belongs there, so it is removed; removal goes by
            // the last clicked path, not by id.
            removeBusiness(id); // 从未读列表里删除
        }

    }

    /**
     * Fragment的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The list is fully set up before any request. Without a network the footer shows
        // net_noconnect and nothing is fetched; otherwise pullData starts a load that calls
        // getParams and then onStatusChange.
        View mView = inflater.inflate(R.layout.fragment_business, null);
        mListView = (DataListView) mView.findViewById(R.id.list_business);
        // 初始化dataListView
        initDataListView();
        initView();
        if (!NetUtil.CheckNetworkConnection(context)) {
            mListView.setVisibility(View.VISIBLE);
            // 没有网络
            mListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.GONE);
            ((TextView) (mListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_text)))
                    .setText(R.string.net_noconnect);
        } else {
            // 有网络
            mListView.pullData();
        }
        return mView;
    }

    /**
     * initDataListView：初始化dataListView
     */
    private void initDataListView() {
        // The footer must be added here because onCreateView and onStatusChange read it back
        // through getFooterView(0).
        bussinessHttpModel = new GetBusinessListHttpModel();
        mListView.addFooterView(R.layout.custom_list_footer).setVisibility(
                View.VISIBLE);
        mListView.setModel(bussinessHttpModel);
        mListView.setItemView(R.layout.business_list_item);
        mListView.setRefreshView(R.layout.new_pull_down_head);
        mListView.setOnItemUpdateListener(this);
        mListView.setOnStatusChangeListener(this);
        mListView.setOnGetParamsListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 未指定类型时默认为待审核
        if (TextUtils.isEmpty(mType)) {
            // An empty or null type falls back to the unverified type, so getParams and
            // onItemClick always have a non-empty mType to compare.
            mType = TYPE_UNVERIFIED_BUSINESS;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads KEY_TYPE back when the fragment is recreated.
        outState.putString(KEY_TYPE, mType);
    }

    @Override
    public void onDestroyView() {
        // Both tasks are cancelled before the view goes away.
        if (mGetBusinessListTask != null) {
            mGetBusinessListTask.onCancel();
        }
        if (mGetNextPageBusinessListTask != null) {
            mGetNextPageBusinessListTask.onCancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemUpdate(DataListView dataListView,
            DataListViewItem dataListViewItem, NSIndexPath path, Object data) {
        ImageView status_iv = (ImageView) (dataListViewItem.getView()
                .findViewById(R.id.status_iv));
        TextView title_tv = (TextView) (dataListViewItem.getView()
                .findViewById(R.id.title_tv));
        TextView time_tv = (TextView) (dataListViewItem.getView()
                .findViewById(R.id.time_tv));

        // Each row's data is expected to be a Business object.
        Business buss = (Business) data;

        // 设置内容
        title_tv.setText(ToDBC(buss.getTitle()));// 全角字符转半角
        // The raw createTime is formatted for display by Car273Util.getTime.
        time_tv.setText(Car273Util.getTime(buss.getCreateTime()));
        status_iv.setImageResource(R.drawable.business_verify_status_not_read);
    }

    /**
     * 将字符串中的全角空格和全角字符转换为半角
     * 
     * @param QJstr
     *            需要转换的字符
     * @return 转换后的字符
     */
    public static String ToDBC(String QJstr) {
        // Works on a char array copy of the input. 12288 becomes 32, and any char strictly between
        // 65280 and 65375 is shifted down by 65248, e.g. 65281 becomes 33 and 65374 becomes 126;
        // every other char is kept.
        char[] c = QJstr.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // 转半角的
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status,
            DataStatus oldStatus) {
        // The list is made visible for every status before the footer is updated.
        dataListView.setVisibility(View.VISIBLE);
        // 底部文本
        TextView mLoadStatusTv = ((TextView) dataListView.getFooterView(0)
                .findViewById(R.id.pulldown_footer_text));

        // Both loading states show the footer with its spinner and the loading text.
        switch (status) {
        case LOADING:
        case LOADING_MORE:
            // 正在加载
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.VISIBLE);
            dataListView.getFooterView(0).setVisibility(View.VISIBLE);
            mLoadStatusTv.setText(R.string.loading);
            break;

        case RESP_NO_DATA:
        case RESP_NO_MORE:
            // 没有更多
            // 隐藏“ 正在加载”
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.GONE);
            mLoadStatusTv.setText(R.string.not_more_data);

            // When an empty or final response follows the first load or a refresh, the whole
            // footer is hidden; after a load-more it stays visible showing not_more_data.
            if (oldStatus == DataStatus.LOADING
                    || oldStatus == DataStatus.LOADING_FRESH) {
                // 隐藏底部视图
                dataListView.getFooterView(0).setVisibility(View.GONE);
            }
            break;
        case CONN_ERROR:
            dataListView.setVisibility(View.VISIBLE);
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.GONE);
            mLoadStatusTv.setText(R.string.mysell_load_fail);
            break;
        // Only the text changes here; the spinner keeps whatever visibility it had.
        case RESP_ERROR:
            mLoadStatusTv.setText(R.string.mysell_load_fail_json);
            break;
        // An unknown response is shown the same way as "no more data", with the spinner hidden.
        case RESP_UNKNOWN:
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.GONE);
            mLoadStatusTv.setText(R.string.not_more_data);
            break;
        default:
            break;
        }
    }

    @Override
    public RecordMap getParams(DataListView dataListView) {
        // Example: verified type in the all tab gives is_read=2, page_num=20, status=1. Any type
        // other than the two constants is sent as status 0.
        RecordMap params = new RecordMap();
        params.put("is_read", "" + mStatus);
        params.put("page_num", "" + PAGE_COUNT);
        int verifyStaus = 0;
        if (mType.equals(TYPE_UNVERIFIED_BUSINESS)) {
            verifyStaus = 0;
        } else if (mType.equals(TYPE_VERIFIED_BUSINESS)) {
            verifyStaus = 1;
        }
        params.put("status", "" + verifyStaus);
        return params;
    }

    @Override
    public void onResume() {
        // Redraws the last opened row so changes made on the detail screen show on return.
        mListView.reloadRowAtIndexPath(path);
        super.onResume();
    }


    @Override
    public void onItemClick(DataListView dataListView, NSIndexPath path,
            Object data) {
        // The network check comes first, then notices without an info id are skipped; path is
        // stored only when a detail screen is actually opened.
        Business buss = (Business) data;
        if (buss != null) {
            if (!NetUtil.CheckNetworkConnection(context)) {
                // 未连接网络
                Car273Util.showToast(context, R.string.networkerror);
            } else if (!TextUtils.isEmpty(buss.getInfoId())) { // 没有信息ID的通知不跳转

                StatService.onEvent(context, "BusinessGoToDetail", "pass", 1);
                this.path = path;
                if (TYPE_VERIFIED_BUSINESS.equals(mType)) {// 已审核汽车详情
                    // An info id starting with 'S' opens a sell-car screen; any other first
                    // character opens a buy-car screen.
                    if (buss.getInfoId().charAt(0) == 'S') {// 卖车
                        Intent it = new Intent();
                        // Each branch sends From_Where with a different value (1, "Business" or
                        // GlobalFlag.FromBusiness), so the receiving activities tell callers apart
                        // by it.
                        it.putExtra("From_Where", 1);
                        it.putExtra("DataDetail", buss);
                        it.putExtra("extra_car_id", buss.getCarId());
                        // Only when isSelf is 1 does the sell notice open
                        // MySellCarDetailsActivity; otherwise the read-only
                        // ShowSellCarDetailActivity is used.
                        if (1 == buss.getIsSelf()) {// 只能是自已发布的车源才可跳到编辑页
                            it.setClass(context,
                                    MySellCarDetailsActivity.class);
                        } else {
                            it.setClass(context,
                                    ShowSellCarDetailActivity.class);
                        }
                        context.startActivity(it);
                    } else {
                        // 买车
                        Intent it = new Intent();
                        it.putExtra("From_Where", "Business");
                        it.putExtra("DataDetail", buss);
                        it.setClass(context, ShowSearchBuyCarDetailActivity.class);
                        context.startActivity(it);
                    }
                } else {// 待审核
                    if (buss.getInfoId().charAt(0) == 'S') {// 卖车
                        Intent it = new Intent();
                        it.putExtra("From_Where", GlobalFlag.FromBusiness);
                        it.putExtra("DataDetail", buss);
                        it.putExtra("extra_car_id", buss.getCarId());// 把Carid传过去
                        it.setClass(context, ShowSellCarDetailActivity.class);
                        context.startActivity(it);
                    } else {
                        // 买车
                        Intent it = new Intent();
                        it.putExtra("From_Where", "Business");
                        it.putExtra("DataDetail", buss);
                        it.setClass(context, ShowBuyCarDetailActivity.class);
                        context.startActivity(it);
                    }
                }
            }
        }
    }
}
