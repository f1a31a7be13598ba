/*
 * Turns an HttpModel into a scrolling list with paging, sections and pull-to-refresh. pullData,
 * repullData and the bottom-of-list scroll check all go through load, which merges caller params
 * with Pageable keys, sets a loading status and asks the model for data. Only the newest request's
 * reply reaches onResponse, which fills mTitles and mSections, counts records and picks the next
 * status. setStatus keeps the refresh header in step and informs the listener; RowAdapter flattens
 * sections into positions; onTouchEvent drives the pull through ENTER_HEADER and RELEASE_HEADER.
 */
package cn._273.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn._273.framework.Adapter;
import cn._273.framework.Framework;
import cn._273.framework.model.DataRequest;
import cn._273.framework.model.DataResponse;
import cn._273.framework.model.DataSection;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;
import cn._273.framework.util.Log;
import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据列表：从 HttpModel 拉取数据并显示。Pageable 的模型滚动到底部时加载下一页；
 * 数据为 DataSection 时按分组显示分组头与索引。加载状态以 DataStatus 通知监听者与下拉刷新头。
 */
public class DataListView extends ListView {

    /**
     * Called for each record row after any plist bindings have filled it, so the listener can
     * finish or override the row.
     */
    public interface OnItemUpdateListener {
        void onItemUpdate(DataListView listView, DataListViewItem item, NSIndexPath indexPath, Object data);
    }

    public interface OnSectionHeaderUpdateListener {
        void onSectionHeaderUpdate(DataListView listView, DataListViewItem header, int section, String title);
    }

    public interface OnItemClickListener {
        void onItemClick(DataListView listView, NSIndexPath indexPath, Object data);
    }

    public interface OnStatusChangeListener {
        void onStatusChange(DataListView listView, DataStatus status, DataStatus oldStatus);
    }

    /**
     * The returned map is copied into every request; Pageable offset and limit are put afterwards,
     * so they win over keys of the same name.
     */
    public interface OnGetParamsListener {
        RecordMap getParams(DataListView listView);
    }

    private HttpModel mModel = null;
    private int mItemLayout = 0;
    private int mSectionHeaderLayout = 0;
    /** 绑定表：行内视图 id -> {记录键, 格式} */
    private final ArrayList<Object[]> mBindings = new ArrayList<Object[]>();
    private final ArrayList<View> mFooters = new ArrayList<View>();
    private View mRefreshView = null;
    /**
     * Natural height of the refresh header; a top padding of minus this height hides it.
     */
    private int mRefreshHeight = 0;
    /**
     * Y where a pull may start, or -1 while none is recorded, such as when the touch began below
     * the top of the list.
     */
    private float mDownY = -1;
    private boolean mPulling = false;

    /** 分组标题（不分组时为一个 null 标题）与各组记录 */
    private final ArrayList<String> mTitles = new ArrayList<String>();
    /**
     * Section i here pairs with title i in mTitles; RowAdapter walks both in this order to turn
     * list positions into index paths.
     */
    private final ArrayList<List<Object>> mSections = new ArrayList<List<Object>>();
    private boolean mSectioned = false;
    /**
     * Records received since the last clear, sent as the next page offset: after two pages of 20
     * it is 40.
     */
    private int mLoadedCount = 0;
    /**
     * Bumped by every clear and every load; a reply whose captured serial no longer matches is
     * dropped.
     */
    private int mSerial = 0;
    private DataStatus mStatus = DataStatus.READY;
    /**
     * Last status that is not a drag state, restored when a pull is let go short of the full
     * header height.
     */
    private DataStatus mDataStatus = DataStatus.READY;
    private boolean mIndexViewHidden = false;

    private OnItemUpdateListener mItemUpdateListener = null;
    private OnSectionHeaderUpdateListener mSectionHeaderUpdateListener = null;
    private OnItemClickListener mItemClickListener = null;
    private OnStatusChangeListener mStatusChangeListener = null;
    private OnGetParamsListener mGetParamsListener = null;
    private AbsListView.OnScrollListener mScrollListener = null;

    private final RowAdapter mAdapter = new RowAdapter();

    public DataListView(Context context) {
        this(context, null);
    }

    public DataListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets up the single empty section before the adapter first asks for its count.
        clearData();
        setAdapter(mAdapter);
        // Keeps an internal listener for paging and forwards each callback to the one given to
        // setOnScrollListener.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, scrollState);
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads the next page once the last row shows and the last reply said more may
                // exist; load switches to LOADING_MORE at once, so later scroll callbacks start no
                // second request.
                if (total > 0 && first + visible >= total && mStatus == DataStatus.RESP_OK) {
                    pullMore();
                }
                if (mScrollListener != null) mScrollListener.onScroll(view, first, visible, total);
            }
        });
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views, the refresh header included, so those are removed
                // first; section header rows (row -1) are not reported.
                int row = position - getHeaderViewsCount();
                NSIndexPath path = mAdapter.indexPathAt(row);
                if (path != null && path.row >= 0 && mItemClickListener != null) {
                    mItemClickListener.onItemClick(DataListView.this, path, getDataAtIndexPath(path));
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    public HttpModel getModel() {
        return mModel;
    }

    public void setModel(HttpModel model) {
        mModel = model;
    }

    public void setItemView(int layoutResId) {
        boolean changed = mItemLayout != 0 && mItemLayout != layoutResId;
        mItemLayout = layoutResId;
        if (changed) setAdapter(mAdapter); // drops the recycled rows of the old layout
    }

    public void setSectionHeaderView(int layoutResId) {
        mSectionHeaderLayout = layoutResId;
    }

    public void setIndexViewHidden(boolean hidden) {
        mIndexViewHidden = hidden;
        // The fast-scroll index shows only while data is sectioned and the index is not hidden.
        setFastScrollEnabled(mSectioned && !hidden);
    }

    /**
     * 绑定表（raw 资源中的 JSON 对象）：键为行内视图的 id 名，值为记录的键，可带 "|格式"，
     * 如 {"title_tv": "title", "price_tv": "price|%s万"}。行更新时先按表填值，再通知 OnItemUpdateListener。
     */
    public void setPlist(int rawResId) {
        // Clearing first means a failed read leaves no bindings, or only those parsed before the
        // error.
        mBindings.clear();
        try {
            InputStream in = getResources().openRawResource(rawResId);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Each name is looked up as an id resource in the app package; names with no such
                // id (0) are skipped.
                int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
                // Splits at the first bar only, so "price|%s万" gives key price and format %s万, and
                // any later bar stays in the format.
                String[] keyFormat = json.getString(name).split("\\|", 2);
                if (id != 0) {
                    mBindings.add(new Object[]{id, keyFormat[0], keyFormat.length > 1 ? keyFormat[1] : null});
                }
            }
        } catch (IOException e) {
            Log.e("DataListView", "plist: " + e);
        } catch (JSONException e) {
            Log.e("DataListView", "plist: " + e);
        }
    }

    /** 加入下拉刷新头，其根视图为 DataStatusView 时随状态更新 */
    public void setRefreshView(int layoutResId) {
        if (mRefreshView != null) removeHeaderView(mRefreshView);
        // Inflated for its layout params but not attached, then measured unconstrained so its
        // height is known before any layout pass.
        mRefreshView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mRefreshHeight = mRefreshView.getMeasuredHeight();
        // Starts hidden behind a negative top padding of its whole height until a pull or refresh
        // shows it.
        setRefreshPadding(-mRefreshHeight);
        addHeaderView(mRefreshView, null, false);
    }

    /** 加入页脚并返回它 */
    public View addFooterView(int layoutResId) {
        View v = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        mFooters.add(v);
        // Added as not selectable; mFooters keeps insertion order for getFooterView.
        addFooterView(v, null, false);
        return v;
    }

    public View getFooterView(int index) {
        return mFooters.get(index);
    }

    public DataStatus getStatus() {
        return mStatus;
    }

    public void setOnItemUpdateListener(OnItemUpdateListener l) {
        mItemUpdateListener = l;
    }

    public void setOnSectionHeaderUpdateListener(OnSectionHeaderUpdateListener l) {
        mSectionHeaderUpdateListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener l) {
        mStatusChangeListener = l;
    }

    public void setOnGetParamsListener(OnGetParamsListener l) {
        mGetParamsListener = l;
    }

    /** 清空并从第一页加载 */
    public void pullData() {
        // Empties the list at once and bumps the serial, so any reply still pending is ignored.
        clearData();
        mAdapter.notifyDataSetChanged();
        load(DataStatus.LOADING, 0);
    }

    /** 刷新：从第一页重新加载，应答到达后替换现有数据 */
    public void repullData() {
        // Current rows stay on screen; onResponse clears them only when the fresh first page
        // arrives.
        load(DataStatus.LOADING_FRESH, 0);
    }

    /** 加载下一页 */
    private void pullMore() {
        // The count received so far becomes the offset, which Pageable.getOffset maps to the value
        // sent.
        load(DataStatus.LOADING_MORE, mLoadedCount);
    }

    /** 重新显示现有数据 */
    public void reloadData() {
        mAdapter.notifyDataSetChanged();
    }

    /** 显示给定的数据（不经模型） */
    public void reloadData(List<?> data) {
        clearData();
        // Copies the items into the single unsectioned list; the count follows so a later page
        // offset includes them.
        mSections.get(0).addAll(data);
        mLoadedCount = data.size();
        mAdapter.notifyDataSetChanged();
    }

    public void reloadData(NSIndexPath indexPath) {
        reloadRowAtIndexPath(indexPath);
    }

    public void reloadRowAtIndexPath(NSIndexPath indexPath) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 列表的数据：不分组时为列表本身（修改后以 reloadData 重新显示），分组时为各组记录的合并
     */
    public List<?> getData() {
        // Unsectioned, the live list is returned; sectioned, a new merged list is built, so
        // changes to it do not reach the rows.
        if (!mSectioned) return mSections.get(0);
        ArrayList<Object> all = new ArrayList<Object>();
        for (List<Object> s : mSections) all.addAll(s);
        return all;
    }

    public Object getDataAtIndexPath(NSIndexPath indexPath) {
        // Only record paths work here: a section header path has row -1, which ArrayList.get
        // rejects with an IndexOutOfBoundsException.
        return mSections.get(indexPath.section).get(indexPath.row);
    }

    public void removeRowAtIndexPath(NSIndexPath indexPath) {
        mSections.get(indexPath.section).remove(indexPath.row);
        mAdapter.notifyDataSetChanged();
    }

    private void clearData() {
        mSerial++;
        mTitles.clear();
        mSections.clear();
        // One untitled section, so mSections.get(0) is valid until sectioned data arrives.
        mTitles.add(null);
        mSections.add(new ArrayList<Object>());
        mSectioned = false;
        mLoadedCount = 0;
    }

    private void load(final DataStatus status, final int offset) {
        // Without a model nothing is sent and the status stays as it is.
        if (mModel == null) return;
        final int serial = ++mSerial;
        RecordMap params = new RecordMap();
        if (mGetParamsListener != null) {
            RecordMap p = mGetParamsListener.getParams(this);
            if (p != null) params.putAll(p);
        }
        if (mModel instanceof Pageable) {
            Pageable pageable = (Pageable) mModel;
            params.put(pageable.getOffsetKey(), pageable.getOffset(offset));
            params.put(pageable.getLimitKey(), pageable.getLimit());
        }
        // Status changes before the request goes out, which stops scroll paging and pull gestures
        // while it runs.
        setStatus(status, 0, null);
        mModel.pullData(params, new HttpModel.OnDataListener() {
            public void onData(HttpModel model, DataRequest request, DataResponse response) {
                // Replies to requests superseded by a later load or a clear are dropped without
                // any status change.
                if (serial == mSerial) onResponse(status, response);
            }
        });
    }

    private void onResponse(DataStatus loading, DataResponse response) {
        // Errors leave the current rows untouched; the status leaves RESP_OK, so scrolling does
        // not retry until a new pull.
        if (response.errorCode == DataResponse.ERROR_CONNECTION) {
            setStatus(DataStatus.CONN_ERROR, response.errorCode, response.errorMessage);
            return;
        }
        if (response.errorCode != 0) {
            setStatus(DataStatus.RESP_ERROR, response.errorCode, response.errorMessage);
            return;
        }
        Object data = response.data;
        // Only a List, a DataSection or null is accepted; null counts as zero records.
        if (data != null && !(data instanceof List) && !(data instanceof DataSection)) {
            setStatus(DataStatus.RESP_UNKNOWN, response.errorCode, response.errorMessage);
            return;
        }
        // A next page appends; a first load or refresh replaces all rows.
        if (loading != DataStatus.LOADING_MORE) clearData();
        int received = 0;
        if (data instanceof DataSection) {
            DataSection section = (DataSection) data;
            // Drops the untitled placeholder the first time sectioned data arrives; later pages
            // append their sections after the existing ones.
            if (!mSectioned) {
                mTitles.clear();
                mSections.clear();
            }
            for (int i = 0; i < section.getSectionCount(); i++) {
                mTitles.add(section.getTitle(i));
                mSections.add(new ArrayList<Object>(section.getRecords(i)));
                received += section.getRecords(i).size();
            }
            mSectioned = true;
        } else if (data != null) {
            received = ((List<?>) data).size();
            mSections.get(0).addAll((List<?>) data);
        }
        mLoadedCount += received;
        setFastScrollEnabled(mSectioned && !mIndexViewHidden);
        mAdapter.notifyDataSetChanged();
        // A full page means more may follow: with a limit of 20, a reply of 20 gives RESP_OK and
        // 19 gives RESP_NO_MORE; a model that is not Pageable never reaches RESP_OK, so it never
        // pages.
        if (mLoadedCount == 0) {
            setStatus(DataStatus.RESP_NO_DATA, 0, response.errorMessage);
        } else if (mModel instanceof Pageable && received >= ((Pageable) mModel).getLimit()) {
            setStatus(DataStatus.RESP_OK, 0, response.errorMessage);
        } else {
            setStatus(DataStatus.RESP_NO_MORE, 0, response.errorMessage);
        }
    }

    private void setStatus(DataStatus status, int code, String message) {
        DataStatus old = mStatus;
        mStatus = status;
        if (mRefreshView instanceof DataStatusView) {
            ((DataStatusView) mRefreshView).setStatus(status, code, message);
        }
        // Drag states are not stored in mDataStatus and leave the padding alone, since
        // onTouchEvent sets it while dragging.
        if (status != DataStatus.ENTER_HEADER && status != DataStatus.RELEASE_HEADER) {
            mDataStatus = status;
            if (mRefreshView != null) {
                // hidden by its whole height as this state shows it
                setRefreshPadding(0);
                // Measured at zero padding so the height is the header's full size for its new
                // content, which DataStatusView would shrink under a negative padding.
                mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mRefreshHeight = mRefreshView.getMeasuredHeight();
                // Open during a refresh load, hidden for every other status.
                setRefreshPadding(status == DataStatus.LOADING_FRESH ? 0 : -mRefreshHeight);
            }
        }
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onStatusChange(this, status, old);
        }
    }

    private void setRefreshPadding(int top) {
        mRefreshView.setPadding(mRefreshView.getPaddingLeft(), top, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
    }

    /**
     * 列表在顶端时下拉露出刷新头，拉过刷新头的高度后松开即刷新
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pulls are tracked only with a refresh header and a model, and not while a load runs;
        // otherwise touches go straight to the list.
        if (mRefreshView != null && mModel != null && !mStatus.isLoading()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull may start only if the first row is showing; otherwise -1 marks none.
                    mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // If the list has since scrolled to the top, the pull starts from this point.
                    if (mDownY < 0 && getFirstVisiblePosition() == 0) mDownY = ev.getY();
                    // Half the finger travel: 200 px down gives dy 100, which with an 80 px header
                    // sets padding 20 and RELEASE_HEADER.
                    float dy = (ev.getY() - mDownY) / 2;
                    if (mDownY >= 0 && dy > 0) {
                        mPulling = true;
                        setRefreshPadding((int) dy - mRefreshHeight);
                        DataStatus s = dy >= mRefreshHeight ? DataStatus.RELEASE_HEADER : DataStatus.ENTER_HEADER;
                        if (s != mStatus) setStatus(s, 0, null);
                        // Consuming the move keeps the list from scrolling while the header is
                        // pulled.
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDownY = -1;
                    if (mPulling) {
                        mPulling = false;
                        // Past the header height the release refreshes; short of it the last data
                        // status returns, and setStatus re-hides the header unless that status is
                        // LOADING_FRESH.
                        if (mStatus == DataStatus.RELEASE_HEADER) {
                            repullData();
                        } else {
                            setStatus(mDataStatus, 0, null);
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** 记录的值：Map 取键，其他对象取同名字段 */
    private static Object valueOf(Object record, String key) {
        // Maps are read by key; other objects by a field of that name, searched from their class
        // up through superclasses, private fields included.
        if (record instanceof Map) return ((Map<?, ?>) record).get(key);
        for (Class<?> c = record.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                f.setAccessible(true);
                return f.get(record);
            } catch (NoSuchFieldException e) {
                // 父类中查找
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 行：分组时每组先有一行分组头（row 为 -1），再是各条记录
     */
    private class RowAdapter extends BaseAdapter implements SectionIndexer {

        /**
         * Subtracts each section's records plus its header row: sectioned sizes [2,3] map position
         * 0 to (0,-1), 2 to (0,1), 3 to (1,-1), 4 to (1,0); negative or past-the-end positions
         * give null.
         */
        NSIndexPath indexPathAt(int position) {
            if (position < 0) return null;
            for (int s = 0; s < mSections.size(); s++) {
                int head = mSectioned ? 1 : 0;
                int size = mSections.get(s).size() + head;
                if (position < size) return new NSIndexPath(s, position - head);
                position -= size;
            }
            return null;
        }

        public int getCount() {
            int n = 0;
            // One extra row per section for its header when sectioned.
            for (List<Object> s : mSections) n += s.size() + (mSectioned ? 1 : 0);
            return n;
        }

        public Object getItem(int position) {
            NSIndexPath p = indexPathAt(position);
            return p == null || p.row < 0 ? null : mSections.get(p.section).get(p.row);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Headers and records use different layouts, so they get separate recycle pools: type
            // 1 for headers, 0 for records.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            NSIndexPath p = indexPathAt(position);
            return p != null && p.row < 0 ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            NSIndexPath p = indexPathAt(position);
            boolean header = p.row < 0;
            DataListViewItem item;
            // A recycled view carries its DataListViewItem in its tag, with child lookups already
            // cached.
            if (convertView != null) {
                item = (DataListViewItem) convertView.getTag();
            } else {
                // With no layout set, a plain TextView shows the title or the record's string
                // form.
                int layout = header ? mSectionHeaderLayout : mItemLayout;
                View v = layout != 0 ? LayoutInflater.from(getContext()).inflate(layout, parent, false)
                        : new TextView(getContext());
                item = new DataListViewItem(v);
                v.setTag(item);
            }
            if (header) {
                String title = mTitles.get(p.section);
                if (mSectionHeaderUpdateListener != null) {
                    mSectionHeaderUpdateListener.onSectionHeaderUpdate(DataListView.this, item, p.section, title);
                } else if (item.getView() instanceof TextView) {
                    ((TextView) item.getView()).setText(title);
                }
            } else {
                Object data = mSections.get(p.section).get(p.row);
                // With bindings, each bound view gets its value formatted by the framework
                // adapter; without them the string form is shown only if no update listener will
                // draw the row.
                if (!mBindings.isEmpty()) {
                    Adapter adapter = Framework.getAdapter();
                    for (Object[] b : mBindings) {
                        View v = item.get((Integer) b[0]);
                        String key = (String) b[1];
                        if (v != null) {
                            adapter.updateView(v, key, adapter.formatValue((String) b[2], key, valueOf(data, key)));
                        }
                    }
                } else if (mItemUpdateListener == null && item.getView() instanceof TextView) {
                    ((TextView) item.getView()).setText(String.valueOf(data));
                }
                // Runs after the bindings, so it can override what they set.
                if (mItemUpdateListener != null) {
                    mItemUpdateListener.onItemUpdate(DataListView.this, item, p, data);
                }
            }
            return item.getView();
        }

        public Object[] getSections() {
            // Unsectioned lists expose no sections, leaving the index empty.
            return mSectioned ? mTitles.toArray() : new Object[0];
        }

        public int getPositionForSection(int section) {
            int pos = 0;
            // Adds each earlier section's records plus its header row: sizes [2,3] give 0 for
            // section 0 and 3 for section 1.
            for (int s = 0; s < section && s < mSections.size(); s++) pos += mSections.get(s).size() + 1;
            return pos;
        }

        public int getSectionForPosition(int position) {
            NSIndexPath p = indexPathAt(position);
            return p == null ? 0 : p.section;
        }
    }
}
