/*
 * Backs a list view of messages of one kind, answer or verify, chosen by the type string given at
 * construction. The item list holds the rows. In edit mode, a map from message id to a flag
 * records which rows are checked, and it is rebuilt to all-false each time editing is switched on.
 * Selection changes go out through the listener as the type, the row count and the checked count.
 * Each change to the list or map ends with notifyDataSetChanged, so getView redraws rows from the
 * holder cached on each recycled view.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.AnswerMessage;
import com.zendalin.model.MessageItem;
import com.zendalin.model.VerifyMessage;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Callback for selection changes in edit mode: setEditing reports zero checked out of all
     * rows, and selectItem reports the recount after each toggle.
     */
    public static interface IItemOptionListener {
        // type 说明了是 评估结果 还是 认证结果
        public void onItemSelectChange(String type, int msgCount, int selectedCount);
    }

    private Context mContext;
    /**
     * Rows in display order. The constructor keeps the passed list itself, so caller and adapter
     * share it, while setData and clearAll change it in place.
     */
    private List<MessageItem> mArrayData;
    // 在编辑状态下, 用于显示全选状态的 缓存Map
    private HashMap<Long, Boolean> mSelectMap;

    /**
     * True while rows show check boxes instead of the read icon; only then do selectAll,
     * selectNone, selectItem and clearData act, and deleteItemByPosition acts only when it is
     * false.
     */
    private boolean mIsEditing;
    private IItemOptionListener mItemOptionListener = null;
    // answer_message / verify_message
    private String mType = "";

    public MessageListAdapter(Context c, ArrayList<MessageItem> dataList,
            String type) {
        this.mContext = c;
        this.mIsEditing = false;
        this.mArrayData = new ArrayList<MessageItem>();
        this.mSelectMap = new HashMap<Long, Boolean>();
        // A null list becomes an empty one, so later iteration and getCount need no null checks.
        this.mArrayData = dataList == null ? new ArrayList<MessageItem>()
                : dataList;
        this.mType = type;
    }

    public void setItemSelectListener(IItemOptionListener l) {
        this.mItemOptionListener = l;
    }

    /**
     * Switching in either direction empties the selection map. On entering, each current id gets
     * false and the listener hears 0 checked out of getCount; leaving sends no callback.
     */
    public void setEditing(boolean isEditing) {
        this.mIsEditing = isEditing;
        this.mSelectMap.clear();
        if (this.mIsEditing) {
            for (MessageItem msg : this.mArrayData) {
                this.mSelectMap.put(msg.getId(), false);
            }

            if (this.mItemOptionListener != null) {
                this.mItemOptionListener.onItemSelectChange(this.mType,
                        this.getCount(), 0);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return this.mIsEditing;
    }

    /**
     * Returns true only in edit mode and only if no mapped row is false. Ids missing from the map
     * are skipped, so an empty list counts as all selected. Example: flags true, false, true stop
     * the loop at the second row and return false.
     */
    public boolean isSelectedAllWhenEditing() {
        boolean isSelectedAll = true;
        if (this.isEditing()) {
            for (MessageItem msg : this.mArrayData) {
                if (this.mSelectMap.containsKey(msg.getId())) {
                    isSelectedAll = this.mSelectMap.get(msg.getId()).booleanValue();
                    // break the loop
                    if (!isSelectedAll) {
                        break;
                    }
                }
            }
        } else {
            isSelectedAll = false;
        }

        return isSelectedAll;
    }

    /**
     * Marks every current id, including rows added since editing began; the listener is not told.
     */
    public void selectAll() {
        if (this.mIsEditing) {
            for (MessageItem msg : this.mArrayData) {
                this.mSelectMap.put(msg.getId(), true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same as selectAll but sets every flag to false; the listener is not told.
     */
    public void selectNone() {
        if (this.mIsEditing) {
            for (MessageItem msg : this.mArrayData) {
                this.mSelectMap.put(msg.getId(), false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * An id without a map entry counts as unselected.
     */
    public int getSelectedCount() {
        int count = 0;
        for (MessageItem msg : this.mArrayData) {
            if (Boolean.TRUE.equals(this.mSelectMap.get(msg.getId()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collects rows whose flag is TRUE, in list order, into a new list on each call.
     */
    public ArrayList<MessageItem> getSelectedList() {
        ArrayList<MessageItem> msgList = new ArrayList<MessageItem>();
        for (MessageItem msg : this.mArrayData) {
            if (Boolean.TRUE.equals(this.mSelectMap.get(msg.getId()))) {
                msgList.add(msg);
            }
        }
        return msgList;
    }

    /**
     * Removes every row whose id is in clearMsgList, together with its map entry, then leaves edit
     * mode without calling the listener. Returns true if at least one row was removed; outside
     * edit mode it changes nothing and returns false. msgId is boxed to Long, so contains matches
     * by value.
     */
    public boolean clearData(ArrayList<Long> clearMsgList) {
        boolean isSuccess = false;
        if (this.mIsEditing) {
            Iterator<MessageItem> iterator = this.mArrayData.iterator();
            while (iterator.hasNext()) {
                MessageItem msg = iterator.next();
                long msgId = msg.getId();
                if (clearMsgList.contains(msgId)) {
                    iterator.remove();
                    this.mSelectMap.remove(msgId);
                    isSuccess = true;
                }
            }

            this.mIsEditing = false;
            notifyDataSetChanged();
        }
        return isSuccess;
    }

    /**
     * Empties the rows but leaves the selection map and edit flag as they are.
     */
    public void clearAll() {
        this.mArrayData.clear();
        notifyDataSetChanged();
    }

    // 删除msgId对应消息, 返回被删除的消息
    public MessageItem removeMsg(long msgId) {
        // Ids below 1 are ignored and return null. Only the first row with a matching id is
        // removed, and its map entry stays.
        MessageItem removeMsg = null;
        if (msgId >= 1) {
            boolean isContain = false;
            Iterator<MessageItem> iterator = this.mArrayData.iterator();
            while (iterator.hasNext()) {
                MessageItem msg = iterator.next();
                if (msg.getId() == msgId) {
                    removeMsg = msg;
                    iterator.remove();
                    isContain = true;
                    break;
                }
            }

            if (isContain) {
                notifyDataSetChanged();
            }
        }

        return removeMsg;
    }

    /**
     * Marks the first row with this id as read.
     */
    public void resetMsgHaveRead(long msgId) {
        boolean isChange = false;
        for (MessageItem msg : this.mArrayData) {
            if (msg.getId() == msgId) {
                msg.setRead(true);
                isChange = true;
                break;
            }
        }
        // 有消息存在, 并重新赋值, 才需要去刷新状态
        if (isChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * 只支持移除非编辑模式下的删除操作.
     *
     * @param position 想要删除的下标
     * @return 当前总是返回 false
     */
    public boolean deleteItemByPosition(int position) {
        boolean isSuccess = false;
        // Removes the row only when the position is in range and edit mode is off; the type
        // branches change nothing.
        if (position >= 0 && position < this.getCount() && !this.mIsEditing) {
            if (this.mType.equals("answer_message")) {
                // do nothing
            } else if (this.mType.equals("verify_message")) {
                // do nothing
            }

            this.mArrayData.remove(position);
            notifyDataSetChanged();
        }

        return isSuccess;
    }

    // 应该在编辑模式下, 提供选择和反选的操作
    public void selectItem(int position) {
        // Toggles the row's flag only in edit mode, for a positive id that already has a map
        // entry, so rows added after editing began cannot be toggled. It then recounts TRUE flags
        // over all rows. Example: with 3 rows and one checked, toggling an unchecked row reports
        // (type, 3, 2).
        if (position >= 0 && position < this.getCount() && this.mIsEditing) {
            MessageItem msg = (MessageItem) this.getItem(position);
            long msgId = msg.getId();
            if (msgId > 0 && this.mSelectMap.containsKey(msgId)) {
                boolean selected = this.mSelectMap.get(msgId).booleanValue();
                this.mSelectMap.put(msgId, !selected);

                // 触发全选按钮的点击变化
                int selectCount = 0;
                for (MessageItem message : this.mArrayData) {
                    if (Boolean.TRUE.equals(this.mSelectMap.get(message.getId()))) {
                        selectCount++;
                    }
                }
                if (this.mItemOptionListener != null) {
                    this.mItemOptionListener.onItemSelectChange(this.mType,
                            this.getCount(), selectCount);
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Elements are copied into the existing list. The selection map is not rebuilt here.
     */
    public void setData(ArrayList<MessageItem> dataList) {
        // Copies the input first, so passing the adapter's own list is not emptied by the clear
        // below, and later changes to the caller's list do not reach the rows.
        dataList = dataList == null ? new ArrayList<MessageItem>() : new ArrayList<MessageItem>(dataList);
        this.mArrayData.clear();
        this.mArrayData.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<MessageItem> dataList) {
        // Appends without adding map entries, so new rows show unchecked in edit mode and
        // selectItem skips them until setEditing runs again.
        if (dataList != null && dataList.size() != 0) {
            this.mArrayData.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mArrayData.size();
    }

    /**
     * Returns the createTime of the last row, or 0 for an empty list or a null last element.
     */
    public long getLastItemStartTime() {
        long lastStartTime = 0;
        if (this.mArrayData != null && this.mArrayData.size() > 0) {
            int size = this.mArrayData.size();

            MessageItem msg = this.mArrayData.get(size - 1);

            if (msg != null) {
                lastStartTime = msg.getCreateTime();
            }
        }

        return lastStartTime;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an index at or past the end; a negative index reaches get and throws.
        if (position < this.mArrayData.size()) {
            return this.mArrayData.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A row view is inflated only when none is recycled. Its children are looked up once and
        // stored as the view's tag, which later calls read back.
        if (convertView == null) {
            convertView = View.inflate(this.mContext,
                    R.layout.message_list_item, null);
            vh = new ViewHolder();
            vh.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);

            vh.checkView = (CheckBox) convertView.findViewById(R.id.selected_ck);

            vh.answerExtendLl = (LinearLayout) convertView.findViewById(R.id.answer_msg_extend_ll);
            vh.verifyExtendLl = (LinearLayout) convertView.findViewById(R.id.verfiy_msg_extend_ll);

            vh.titleTv = (TextView) convertView.findViewById(R.id.title_tv);

            vh.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            vh.brandTv = (TextView) convertView.findViewById(R.id.brand_tv);
            vh.evaluatePriceTv = (TextView) convertView.findViewById(R.id.evaluate_price_tv);
            vh.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            vh.kmTv = (TextView) convertView.findViewById(R.id.km_tv);
            vh.cardTimeTv = (TextView) convertView.findViewById(R.id.card_time_tv);
            vh.statusTv = (TextView) convertView.findViewById(R.id.status_tv);

            vh.reasonTv = (TextView) convertView.findViewById(R.id.reason_tv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MessageItem msg = (MessageItem) this.getItem(position);
        // Answer rows are cast to AnswerMessage, so a list of this type must hold only that
        // subclass.
        if (this.mType.equals("answer_message")) {
            vh.answerExtendLl.setVisibility(View.VISIBLE);
            vh.verifyExtendLl.setVisibility(View.GONE);
            vh.evaluatePriceTv.setVisibility(View.GONE);

            AnswerMessage answerMsg = (AnswerMessage) msg;

            vh.titleTv.setText(msg.getTitle());

            vh.timeTv.setText(Car273Util.getTime(msg.getCreateTime()));
            vh.brandTv.setText(msg.getBrand());

            // Price is scaled to units of ten thousand and passed through CalcFloatTwodDecimal
            // before filling the ten_thousand string; for example, 125000 gives 12.5.
            float wp = Car273Util.CalcFloatTwodDecimal(msg.getPrice() / 10000.0F);
            String wpStr = String.format(this.mContext.getString(R.string.ten_thousand), wp);
            vh.priceTv.setText(wpStr);

            float wkm = Car273Util.CalcFloatTwodDecimal(answerMsg.getKilometer() / 10000.0F);

            // Kilometres are scaled the same way, and subZeroAndDot is applied to the float's text
            // before it fills the ten_thousand_km string; for example, 35000 gives 3.5.
            String wkmValueStr = Car273Util.subZeroAndDot(wkm + "");
            String wkmStr = String.format(this.mContext.getString(R.string.ten_thousand_km), wkmValueStr);
            vh.kmTv.setText(wkmStr);

            String cardTime = answerMsg.getCardTime();
            vh.cardTimeTv.setText(cardTime);

            vh.statusTv.setText(Car273Util.getCarStatus(this.mContext, answerMsg.getStatus()));
        } else if (this.mType.equals("verify_message")) {
            vh.answerExtendLl.setVisibility(View.GONE);
            vh.verifyExtendLl.setVisibility(View.VISIBLE);
            vh.evaluatePriceTv.setVisibility(View.GONE);

            // Verify rows are cast to VerifyMessage, so a list of this type must hold only that
            // subclass.
            VerifyMessage verifyMsg = (VerifyMessage) msg;

            vh.titleTv.setText(msg.getTitle());

            vh.timeTv.setText(Car273Util.getTime(msg.getCreateTime()));
            vh.brandTv.setText(msg.getBrand());

            String reason = "";
            // The numeric verify type picks the template that wraps the reason. One group uses
            // verification_reason, another uses rejection_reason, and 129 uses appraised_reason
            // and also shows the evaluated price. Any other type shows the bare reason.
            if (verifyMsg.getType() == 1 || verifyMsg.getType() == 3
                    || verifyMsg.getType() == 4 || verifyMsg.getType() == 131){
                reason = String.format(this.mContext.getString(R.string.verification_reason),
                                verifyMsg.getReason());
            } else if (verifyMsg.getType() == 5 || verifyMsg.getType() == 7
                    || verifyMsg.getType() == 8 || verifyMsg.getType() == 98 || verifyMsg.getType() == 132){
                reason = String.format(this.mContext.getString(R.string.rejection_reason),
                        verifyMsg.getReason());
            }else if (verifyMsg.getType() == 129){
                reason = String.format(this.mContext.getString(R.string.appraised_reason),
                        verifyMsg.getReason());

                float wp = 0;
                // A price of zero or less is shown as 0 instead of a scaled value.
                if (msg.getPrice() > 0){
                    wp = Car273Util.CalcFloatTwodDecimal(msg.getPrice() / 10000.0F);
                }
                String wpStr = String.format(this.mContext.getString(R.string.evaluate_price_ten_thousand), wp);
                vh.evaluatePriceTv.setText(wpStr);
                vh.evaluatePriceTv.setVisibility(View.VISIBLE);
            }else{
                reason = verifyMsg.getReason();
            }
            vh.reasonTv.setText(reason);
        }

        // In edit mode, the check box shows the map's flag, with a missing id treated as
        // unchecked. Otherwise the box is unchecked and hidden, and the icon shows read or unread.
        // Both branches set every state, so a recycled view carries none over.
        if (this.mIsEditing) {
            vh.checkView.setVisibility(View.VISIBLE);
            vh.statusIv.setVisibility(View.GONE);

            long msgId = msg.getId();
            boolean isSelected = false;
            if (this.mSelectMap.containsKey(msgId)) {
                isSelected = this.mSelectMap.get(msgId).booleanValue();
            }
            vh.checkView.setChecked(isSelected);
        } else {
            vh.checkView.setChecked(false);
            vh.checkView.setVisibility(View.GONE);
            vh.statusIv.setVisibility(View.VISIBLE);

            if (msg.isRead()) {
                vh.statusIv.setImageResource(R.drawable.msg_answer_status_have_read);
            } else {
                vh.statusIv.setImageResource(R.drawable.msg_answer_status_not_read);
            }
        }

        return convertView;
    }

    /**
     * Child views of one inflated row, kept as its tag so findViewById runs once per inflated
     * view.
     */
    private static class ViewHolder {
        ImageView statusIv;

        CheckBox checkView;
        // 评估结果
        LinearLayout answerExtendLl;
        // 验证
        LinearLayout verifyExtendLl;

        TextView titleTv;

        TextView timeTv;
        TextView brandTv;
        TextView priceTv;
        TextView kmTv;
        TextView cardTimeTv;
        TextView statusTv;

        TextView reasonTv;
        TextView evaluatePriceTv;
    }
}
