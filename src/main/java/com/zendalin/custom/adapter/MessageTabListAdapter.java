/*
 * Pages two MessageFragment tabs, answer messages at position 0 and verify messages at position 1,
 * and passes commands from the activity to both. Both fragments are built in the constructor with
 * the shared selection listener. instantiateItem then stores whatever fragment the pager returns,
 * which may be one the FragmentManager already held instead of the new one. Selection queries join
 * the two tabs with answer rows first, and clearData splits ids by message subclass before giving
 * each fragment its own list.
 */
package com.zendalin.custom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zendalin.activity.MessageActivity;
import com.zendalin.activity.R;
import com.zendalin.fragment.MessageFragment;
import com.zendalin.model.AnswerMessage;
import com.zendalin.model.MessageItem;
import com.zendalin.model.VerifyMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageTabListAdapter extends FragmentPagerAdapter {

    /**
     * Tab titles; their two entries fix getCount, and position 0 and 1 match the fragment order.
     */
    private List<String> mTabList;
    private MessageActivity mContext;

    private MessageListAdapter.IItemOptionListener mItemOptionListener;

    private MessageFragment mAnswerMsgFragment;
    private MessageFragment mVerifyMsgFragment;

    /**
     * Fragments are built eagerly, so the command methods below can reach them before the pager
     * has asked for any page.
     */
    public MessageTabListAdapter(FragmentManager fm, MessageActivity context,
            MessageListAdapter.IItemOptionListener iol) {
        super(fm);

        this.mTabList = new ArrayList<String>();
        this.mItemOptionListener = null;

        this.mAnswerMsgFragment = null;
        this.mVerifyMsgFragment = null;

        this.mContext = context;
        this.mItemOptionListener = iol;

        this.mTabList.clear();
        this.mTabList.add(this.mContext.getString(R.string.answer_message));
        this.mTabList.add(this.mContext.getString(R.string.verify_message));

        this.mAnswerMsgFragment = MessageFragment.newInstance(
                "answer_message", this.mContext);
        this.mAnswerMsgFragment.setItemOptionListener(this.mItemOptionListener);
        this.mVerifyMsgFragment = MessageFragment.newInstance(
                "verify_message", this.mContext);
        this.mVerifyMsgFragment.setItemOptionListener(this.mItemOptionListener);
    }

    // 重置刷新状态
    public void resetRefreshStatus(boolean isHide) {
        if (this.mAnswerMsgFragment != null) {
            this.mAnswerMsgFragment.resetRefreshStatus(isHide);
        }
        if (this.mVerifyMsgFragment != null) {
            this.mVerifyMsgFragment.resetRefreshStatus(isHide);
        }
    }

    // 清除编辑状态
    public void clearEditStatus(int position) {
        // 跳过当前位置的页面
        if (position != 0 && this.mAnswerMsgFragment != null) {
            // Leaves edit mode on each tab except the one at position; for example, position 1
            // clears only the answer tab.
            this.mAnswerMsgFragment.clearEditStatus();
        }
        if (position != 1 && this.mVerifyMsgFragment != null) {
            this.mVerifyMsgFragment.clearEditStatus();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment returned here replaces the one built in the constructor, so the fields
        // point at the fragment the pager actually uses.
        Object item = super.instantiateItem(container, position);
        switch (position) {
            case 0:
                this.mAnswerMsgFragment = (MessageFragment) item;
                break;

            case 1:
                this.mVerifyMsgFragment = (MessageFragment) item;
                break;

            default:
                break;
        }
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        // Gives the prebuilt fragment for position 0 or 1 and null for any other position.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = this.mAnswerMsgFragment;
                break;

            case 1:
                fragment = this.mVerifyMsgFragment;
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.mTabList.get(position);
    }

    @Override
    public int getCount() {
        return this.mTabList.size();
    }

    /**
     * This and the methods below call both fragments without null checks and depend on the
     * constructor having set them.
     */
    public void switchStatus(int status) {
        this.mAnswerMsgFragment.switchStatus(status);
        this.mVerifyMsgFragment.switchStatus(status);
    }

    public void reInitPullDownView() {
        this.mAnswerMsgFragment.reInitPullDownView();
        this.mVerifyMsgFragment.reInitPullDownView();
    }

    public int getAnswerMsgSelectedCount() {
        return this.mAnswerMsgFragment.getSelectedCount();
    }

    public int getVerifyMsgSelectedCount() {
        return this.mVerifyMsgFragment.getSelectedCount();
    }

    public ArrayList<MessageItem> getSelectedMsgList() {
        ArrayList<MessageItem> msgList = new ArrayList<MessageItem>();
        // Answer selections come before verify selections; a null or empty list from either
        // fragment is skipped.
        ArrayList<MessageItem> answerMsgList = this.mAnswerMsgFragment.getSelectedMsgList();
        ArrayList<MessageItem> verifyMsgList = this.mVerifyMsgFragment.getSelectedMsgList();
        if (answerMsgList != null && answerMsgList.size() > 0) {
            msgList.addAll(answerMsgList);
        }
        if (verifyMsgList != null && verifyMsgList.size() > 0) {
            msgList.addAll(verifyMsgList);
        }

        return msgList;
    }

    public void clearData(ArrayList<MessageItem> clearMsgList) {
        // Null or empty input does nothing. Ids are split by runtime class, items of neither
        // subclass are dropped, and each fragment receives its list even when it is empty.
        if (clearMsgList != null && clearMsgList.size() >= 1) {
            ArrayList<Long> aMsgIdList = new ArrayList<Long>();
            ArrayList<Long> vMsgIdList = new ArrayList<Long>();
            for (MessageItem msg : clearMsgList) {
                if (msg instanceof AnswerMessage) {
                    aMsgIdList.add(msg.getId());
                } else if (msg instanceof VerifyMessage) {
                    vMsgIdList.add(msg.getId());
                }
            }
            this.mAnswerMsgFragment.clearData(aMsgIdList);
            this.mVerifyMsgFragment.clearData(vMsgIdList);
        }
    }

    public void resetMsgHaveRead(long msgId) {
        // The id is sent to both tabs, since only the id is given.
        this.mAnswerMsgFragment.resetMsgHaveRead(msgId);
        this.mVerifyMsgFragment.resetMsgHaveRead(msgId);
    }

}
