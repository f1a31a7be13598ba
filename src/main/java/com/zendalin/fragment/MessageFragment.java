/*
 * Shows one type of message, answer or verify, in a pull-to-refresh list and loads it page by page
 * through GetMessageListTask. refresh() fetches the first page for the current type and status,
 * and next() fetches the page after the last item's start time. Both tasks write into the shared
 * adapter and list view, and a page of fewer than 20 items marks the end of the data through
 * mNextPageNone. While editing, results from finished tasks are not shown: a next page that
 * arrives then is held in mNextPageMsgList until resetRefreshStatus(false) applies it. onCreate
 * builds the adapter, so it must run before onCreateView and before most public calls have any
 * effect.
 */
package com.zendalin.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.MessageActivity;
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowBuyCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.custom.adapter.MessageListAdapter;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.MessageItem;
import com.zendalin.thread.GetMessageListTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.PullDownView;

import java.util.ArrayList;

public final class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Bundle key used to save mType in onSaveInstanceState and to read it back in onCreate, so the
     * message type survives recreation of the fragment.
     */
    private static final String KEY_TYPE = "MessageFragment:TYPE";

    /**
     * The three status values form the range 0 to 2, and switchStatus rejects anything outside it
     * by comparing against STATUS_NOT_READ and STATUS_ALL, so any new status must keep that range.
     */
    public static final int STATUS_NOT_READ = 0;   // 消息未读
    public static final int STATUS_HAVE_READ = 1;  // 消息已读
    public static final int STATUS_ALL = 2;        // 所有消息

    private String mType = TYPE_ANSWER_MESSAGE;    // 消息类型：对车表态的消息为answer_message，核实项更新消息为verify_message
    private int mStatus = STATUS_NOT_READ;         // 消息所属的状态：未读、已读或全部
    private MessageListAdapter mAdapter = null;
    public PullDownView mListView = null;
    private TextView mTextNoItem = null;
    /**
     * Passed to the adapter only in onCreate, so a listener set after onCreate does not reach the
     * adapter that already exists.
     */
    private MessageListAdapter.IItemOptionListener mItemOptionListener = null;
    /**
     * getSelectedCount and getSelectedMsgList check this flag, while isEditing() asks the adapter;
     * the two agree only when edit state changes through startEditData and endEditData.
     */
    private boolean mIsEditing = false;     // 列表项的编辑器状态

    private GetMessageListTask mGetFirstPageMsgTask = null;
    private GetMessageListTask mGetNextPageMsgTask = null;
    /**
     * Filled only when a next page succeeds during editing; resetRefreshStatus(false) appends it
     * to the adapter and then sets it back to null.
     */
    private ArrayList<MessageItem> mNextPageMsgList = null;     // 下一页消息列表
    /**
     * True after the last loaded page held fewer than 20 items; resetRefreshStatus reads it to
     * decide whether more pages may be requested.
     */
    private boolean mNextPageNone = false;  // 判断是否还可继续上拉
    public static final String TYPE_ANSWER_MESSAGE = "answer_message"; // 对车表态消息
    public static final String TYPE_VERIFY_MESSAGE = "verify_message"; // 核实项更新消息
    /**
     * refresh() calls setPassFirst on this activity when an answer-type list comes back empty.
     */
    private MessageActivity messageActivity = null;

    /**
     * Sets fields directly instead of using fragment arguments, so after recreation only mType
     * comes back, through KEY_TYPE, and messageActivity is taken from the host in onCreate.
     */
    public static MessageFragment newInstance(String type, MessageActivity context) {
        MessageFragment instance = new MessageFragment();
        instance.mType = type;
        instance.messageActivity = context;
        return instance;
    }

    public String getType() {
        return this.mType;
    }

    public void setItemOptionListener(MessageListAdapter.IItemOptionListener l) {
        this.mItemOptionListener = l;
    }

    public void startEditData() {
        this.mIsEditing = true;
        if (mAdapter != null) {
            mAdapter.setEditing(true);
        }
    }

    public void endEditData() {
        this.mIsEditing = false;
        if (mAdapter != null) {
            mAdapter.setEditing(false);
        }
    }

    public boolean isEditing() {
        return mAdapter != null ? mAdapter.isEditing() : false;
    }

    public boolean isSelectedAllWhenEditing() {
        return mAdapter != null ? mAdapter.isSelectedAllWhenEditing() : false;
    }

    public void selectAll() {
        if (mAdapter != null) {
            mAdapter.selectAll();
        }
    }

    public void selectNone() {
        if (mAdapter != null) {
            mAdapter.selectNone();
        }
    }

    /**
     * Removes the given ids from the adapter, then initView updates the empty-list text in case
     * nothing is left.
     */
    public void clearData(ArrayList<Long> ids) {
        if (mAdapter != null) {
            mAdapter.clearData(ids);
            initView();
        }
    }

    /**
     * In STATUS_HAVE_READ nothing changes, because a message that has just been read already
     * belongs in that list.
     */
    public void resetMsgHaveRead(long infoId) {
        if (mAdapter != null) {
            if (mStatus == STATUS_ALL) {
                // “全部”状态下，将该消息标记为已读
                mAdapter.resetMsgHaveRead(infoId);
            } else if (mStatus == STATUS_NOT_READ) {
                // “未读”状态下，将该消息从列表中移除
                mAdapter.removeMsg(infoId);
            }
        }
    }

    public void deleteItemByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.deleteItemByPosition(position);
            initView();
        }
    }

    /**
     * 获取已选择项数
     *
     * @return 已选中的总数
     */
    public int getSelectedCount() {
        int result = 0;
        // Returns 0 outside edit mode even if the adapter still holds selections.
        if (mIsEditing && mAdapter != null) {
            result = mAdapter.getSelectedCount();
        }

        return result;
    }

    /**
     * 获取总条数
     *
     * @return 条数
     */
    public int getAllCount() {
        // Needs onCreate to have run first, because mAdapter is read here without a null check.
        return mAdapter.getCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited context field is used later by the tasks, the toasts and the string
        // lookups.
        context = getActivity();
        if (getActivity() instanceof MessageActivity) {
            messageActivity = (MessageActivity) getActivity();
        }
        // The type is restored before the adapter is built, so the adapter is created with the
        // saved type.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TYPE)) {
            mType = savedInstanceState.getString(KEY_TYPE);
        }

        // The adapter starts with no data; refresh() fills it once the view exists.
        this.mAdapter = new MessageListAdapter(getActivity(), null, mType);
        this.mAdapter.setEditing(this.mIsEditing);
        this.mAdapter.setItemSelectListener(mItemOptionListener);
    }

    /**
     * Leaves a refresh that is still running alone; otherwise calls RefreshComplete so the pull
     * header returns to its resting state.
     */
    public void reInitPullDownView() {
        if (mListView.isRefreshing()) {
            return;
        }

        mListView.RefreshComplete();
    }

    /**
     * 获取已选择消息列表
     *
     * @return 已选中的消息列表
     */
    public ArrayList<MessageItem> getSelectedMsgList() {
        ArrayList<MessageItem> result = null;
        // Returns null, not an empty list, when editing is off or the adapter is missing.
        if (mIsEditing && mAdapter != null) {
            result = mAdapter.getSelectedList();
        }

        return result;
    }

    /**
     * Ignored while editing, for values outside 0 to 2, or when the status is unchanged. Otherwise
     * it cancels both tasks, resets the paging state, empties the adapter and fetches the first
     * page again. Example: a switch from 0 to 2 while page two is loading cancels that load,
     * clears the list and requests the first page of all messages.
     */
    public void switchStatus(int status) {
        if (mIsEditing) {
            return;
        }

        if (status > STATUS_ALL || status < STATUS_NOT_READ) {
            return;
        }

        if (mStatus == status) {
            return;
        }

        mStatus = status;
        // Before onCreate only mStatus changes here, and the first fetch in onCreateView then uses
        // it.
        if(mAdapter != null) {
            if (mGetFirstPageMsgTask != null) {
                mGetFirstPageMsgTask.onCancel();
            }

            if (mGetNextPageMsgTask != null) {
                mGetNextPageMsgTask.onCancel();
            }

            mNextPageNone = false;
            mNextPageMsgList = null;
            mAdapter.clearAll();

            mListView.setListDividerDrawable(null);
            mListView.setNotGetMore();
            mListView.setRefreshState();

            refresh();
        }
    }

    /**
     * True hides the header, stops paging and cancels a running first-page load. False restores
     * the header and paging, then brings the list up to date with whatever happened in the
     * meantime.
     */
    public void resetRefreshStatus(boolean isHide) {
        if (mListView == null) {
            return;
        }

        if (isHide) {
            mListView.setHideHeader();
            mListView.setNoMoreData();
            mListView.setNotGetMore();
            mListView.RefreshComplete();
            if ((mGetFirstPageMsgTask != null)
                    && (mGetFirstPageMsgTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mGetFirstPageMsgTask.onCancel();
            }
        } else {
            mListView.setShowHeader();
            mListView.setCanGetMore();

            // A first-page load is still in progress, so the list keeps its refreshing state with
            // paging turned off.
            if ((mGetFirstPageMsgTask != null)
                    && (mGetFirstPageMsgTask.getStatus() == AsyncTask.Status.RUNNING)
                    && !mGetFirstPageMsgTask.isCancel()) {
                mListView.setNoMoreData();
                mListView.setNotGetMore();
                mListView.setRefreshState();
            } else if ((mGetNextPageMsgTask != null)
                    && (mGetNextPageMsgTask.getStatus() == AsyncTask.Status.RUNNING)
                    && !mGetNextPageMsgTask.isCancel()) {
                mListView.setCanGetMore();
            } else {
                // A page that arrived during editing is applied now under the same 20-item rule.
                // Example: 7 buffered items are appended, no more data is shown, and mNextPageNone
                // becomes true.
                if (mNextPageMsgList != null) {
                    mAdapter.addData(mNextPageMsgList);

                    if (mNextPageMsgList.size() < 20) {
                        mListView.setNoMoreData();
                        mNextPageNone = true;
                    } else {
                        mListView.setCanGetMore();
                        mNextPageNone = false;
                    }

                    mNextPageMsgList = null;
                } else {
                    // Nothing is loaded, so a new first-page fetch starts.
                    if (mAdapter.isEmpty()) {
                        mListView.setListDividerDrawable(null);
                        mListView.setNoMoreData();
                        mListView.setNotGetMore();
                        mListView.setRefreshState();
                        mNextPageNone = false;
                        refresh();
                    } else {
                        if (!mNextPageNone) {
                            // Only non-answer types page further here. When the list reports no
                            // last visible item and no next-page task is running, the next page is
                            // fetched right away.
                            if (TextUtils.isEmpty(mType) || !mType.equals(TYPE_ANSWER_MESSAGE)) {
                                mListView.setCanGetMore();

                                // ListView网络请求下一页数据
                                if (mListView.getLastVisiblePositionItem() == null
                                        && (mGetNextPageMsgTask == null
                                        || mGetNextPageMsgTask.getStatus() != AsyncTask.Status.RUNNING)) {
                                    next(mAdapter.getLastItemStartTime());
                                }
                            } else {
                                // “对车表态”消息不自动加载下一页
                                mListView.setNoMoreData();
                            }
                        } else {
                            mListView.setNoMoreData();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only clears selections; edit mode stays on.
     */
    public void clearEditStatus() {
        if(mAdapter != null) {
            mAdapter.selectNone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the fragment's container does not supply layout
        // parameters to the root view.
        View view = inflater.inflate(R.layout.fragment_message, null);
        mTextNoItem = (TextView) view.findViewById(R.id.text_no_item);
        mListView = (PullDownView) view.findViewById(R.id.list_message);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setAdapter(this.mAdapter);

        // Needs mTextNoItem and the adapter, so it must come after the lookups above.
        initView();

        // 下拉刷新与上拉加载
        mListView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
               // Without a network the pull ends at once with a toast. Otherwise paging is turned
               // off, a running next-page load is cancelled, and a new first-page load starts
               // unless one is already running.
               if (!NetUtil.CheckNetworkConnection(context)) {
                    mListView.RefreshComplete();
                    Car273Util.showToast(context, R.string.net_noconnect);
                } else {
                    // 防止在下拉刷新的时候同时执行上拉加载
                    mListView.setNotGetMore();
                    if ((mGetNextPageMsgTask != null) && (mGetNextPageMsgTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        mGetNextPageMsgTask.onCancel();
                    }

                    if (mAdapter.isEmpty()) {
                        mListView.setListDividerDrawable(null);
                    }

                    if ((mGetFirstPageMsgTask == null)
                            || (mGetFirstPageMsgTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        refresh();
                    }
                }
            }

            @Override
            public void onMore() {
                // Without a network, paging is turned off. Otherwise the next page is requested
                // after the last item's start time, unless a next-page task is still running.
                if (!NetUtil.CheckNetworkConnection(context)) {
                    mListView.onMoreComplete();
                    mListView.setNotGetMore();
                } else {
                    mListView.setCanGetMore();
                    // 防止重复加载下一页
                    if ((mGetNextPageMsgTask == null)
                            || (mGetNextPageMsgTask.getStatus() != AsyncTask.Status.RUNNING)) {
                        next(mAdapter.getLastItemStartTime());
                    }
                }
            }
        });

        // Each new view starts empty and in the refreshing state, then loads the first page.
        mListView.setListDividerDrawable(null);
        mListView.setNoMoreData();
        mListView.setNotGetMore();
        mListView.setRefreshState();
        refresh();

        return view;
    }

    /**
     * An empty type falls back to the answer type. The no-item text is set only while the adapter
     * is empty, and types other than the two known ones leave the text unchanged.
     */
    private void initView() {
        if(TextUtils.isEmpty(mType)) {
            mType = TYPE_ANSWER_MESSAGE;
        }

        if(mAdapter.getCount() <= 0) {
            if(mType.equals(TYPE_ANSWER_MESSAGE)) {
                mTextNoItem.setText(context.getString(R.string.answer_msg_none));
            }else if(mType.equals(TYPE_VERIFY_MESSAGE)) {
                mTextNoItem.setText(context.getString(R.string.verify_msg_none));
            }
        }
    }

    /* 网络请求第一页数据 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refresh() {
        // The task captures mType and mStatus as they are at call time. The callback always ends
        // the pull animation, but a first page that arrives during editing is dropped, unlike a
        // next page, which is held.
        mGetFirstPageMsgTask = new GetMessageListTask(context, mType, mStatus, new GetMessageListTask.IResultListener() {
            @Override
            public void onResult(boolean isSuccess, String resultString, ArrayList<MessageItem> messageList) {
                mListView.RefreshComplete();

                if (mIsEditing) {
                    return;
                }

                if (isSuccess) {
                    mAdapter.setData(messageList);

                    // On success a null list counts as a full page here, so paging stays enabled.
                    if ((messageList != null) && (messageList.size() < 20)) {
                        mListView.setNoMoreData();
                        mNextPageNone = true;
                    } else {
                        mListView.setCanGetMore();
                        mNextPageNone = false;
                    }

                    // An empty result sets a footer text for the type, with a general no-message
                    // text as the fallback when the type matches neither known value.
                    if (mAdapter.isEmpty()) {
                        String footName = "";
                        if (TextUtils.isEmpty(mType)) {
                            mType = TYPE_ANSWER_MESSAGE;
                        }

                        // 无数据时，设置需要显示的提示文字
                        if (mType.equals(TYPE_ANSWER_MESSAGE)) {
                            footName = context.getString(R.string.answer_msg_none);
                            messageActivity.setPassFirst(true);
                        } else if (mType.equals(TYPE_VERIFY_MESSAGE)) {
                            footName = context.getString(R.string.verify_msg_none);
                        }

                        if(TextUtils.isEmpty(footName)){
                            footName = context.getString(R.string.msg_none);
                        }
                        mListView.setFootName(footName);
                    }
                } else {
                    // The server message is shown when present, or a default failure text
                    // otherwise. The failure footer appears only when there is nothing in the list
                    // to keep.
                    if (TextUtils.isEmpty(resultString)) {
                        resultString = context.getResources().getString(R.string.get_msg_failed);
                    }

                    if (mAdapter.isEmpty()) {
                        mListView.setNoMoreData();
                        mListView.setFootName(context.getString(R.string.get_msg_failed));
                    }
                    Car273Util.showToast(context, resultString);
                }

                // Dividers are hidden only for an empty list with no load-more footer showing.
                if (mAdapter.isEmpty() && !mListView.isMoreShowing()) {
                    mListView.setListDividerDrawable(null);
                } else {
                    mListView.setListDividerDrawable(context.getResources().getDrawable(R.color.list_diveder));
                }
            }
        });

        // On Honeycomb and later, plain execute() runs tasks one after another, so the thread pool
        // lets a first-page load and a next-page load run side by side.
        if (Car273Util.hasHoneycomb()) {
            mGetFirstPageMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetFirstPageMsgTask.execute();
        }
    }

    /* 网络请求下一页数据 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void next(long time) {
        // time is the start time of the last item in the adapter and marks where the next page
        // begins.
        mGetNextPageMsgTask = new GetMessageListTask(context, mType, time, mStatus, new GetMessageListTask.IResultListener() {
            @Override
            public void onResult(boolean isSuccess, String resultString, ArrayList<MessageItem> messageList) {
                // During editing a successful page is held for later and a failure is ignored
                // without a toast.
                mListView.onMoreComplete();
                if (isSuccess) {
                    if (mIsEditing) {
                        mNextPageMsgList = messageList;
                    } else {
                        mAdapter.addData(messageList);

                        if ((messageList != null) && (messageList.size() < 20)) {
                            mListView.setNoMoreData();
                            mNextPageNone = true;
                        } else {
                            mListView.setCanGetMore();
                            mNextPageNone = false;
                        }
                    }
                } else if (!mIsEditing) {
                    if (TextUtils.isEmpty(resultString)) {
                        resultString = context.getResources().getString(R.string.get_msg_failed);
                    }

                    mListView.setFootName(context.getString(R.string.get_msg_failed));
                    Car273Util.showToast(context, resultString);
                    mListView.setFootName("");
                }
            }
        });

        if (Car273Util.hasHoneycomb()) {
            mGetNextPageMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetNextPageMsgTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the type is saved; the status, loaded items and paging state are rebuilt by the
        // first fetch.
        outState.putString(KEY_TYPE, this.mType);
    }

    /**
     * 获取数据条数
     *
     * @return 数据条数
     */
    public int getDataCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEditing()) {
            // The list's position counts header views, so subtract them to get the adapter index.
            // Example: with one header, a tap at position 3 selects adapter item 2.
            int adapterPosition = position - mListView.getHeaderViewsCount();
            mAdapter.selectItem(adapterPosition);
        } else {
            // The item is taken from the parent's adapter using the raw position, so no header
            // offset is subtracted here.
            MessageItem message = (MessageItem) parent.getAdapter().getItem(position);
            if (message != null) {
                // 判断网络
                if (!NetUtil.CheckNetworkConnection(context)) {
                    Car273Util.showToast(context, R.string.networkerror);
                } else if (!TextUtils.isEmpty(message.getInfoId())) {
                    StatService.onEvent(context, "MessageGoToDetail", "pass", 1);
                    Intent intent = new Intent();
                    // 判断是卖车还是买车，根据id的第一个字符判断
                    if (message.getInfoId().charAt(0) == 'S') {
                        intent.putExtra("From_Where", GlobalFlag.MsgCenter);
                        intent.putExtra("DataDetail", message);
                        intent.putExtra("extra_car_id", message.getCarId());
                        if (1 == message.getIsSelf()) {
                            intent.setClass(context,
                                    MySellCarDetailsActivity.class);
                        } else {
                            intent.setClass(context,
                                    ShowSellCarDetailActivity.class);
                        }
                    } else {
                        intent.putExtra("From_Where", "MsgCenter");
                        intent.putExtra("DataDetail", message);
                        intent.setClass(context, ShowBuyCarDetailActivity.class);
                    }
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both tasks are cancelled before the view is torn down, because their callbacks use
        // mListView and the adapter.
        if (mGetFirstPageMsgTask != null) {
            mGetFirstPageMsgTask.onCancel();
        }

        if (mGetNextPageMsgTask != null) {
            mGetNextPageMsgTask.onCancel();
        }

        super.onDestroyView();
    }
}
