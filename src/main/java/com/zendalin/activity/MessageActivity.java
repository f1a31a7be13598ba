/*
 * Hosts message fragments in a ViewPager. A title popup picks the read-status filter that the
 * adapter applies, and the edit button toggles an edit bar for selecting and deleting on the
 * current page. The edit bar's visibility is the record of whether editing is on, and back presses
 * and page changes check it. Selection changes come back through onItemSelectChange to update the
 * buttons, and a successful DeleteMessageTask removes the items and leaves edit mode.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendalin.custom.adapter.MessageListAdapter;
import com.zendalin.custom.adapter.MessageTabListAdapter;
import com.zendalin.fragment.MessageFragment;
import com.zendalin.model.MessageItem;
import com.zendalin.thread.DeleteMessageTask;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.TitleBarLayout;
import com.zendalin.widget.popup.ActionItem;
import com.zendalin.widget.popup.TitlePopup;

import java.util.ArrayList;

/**
 * 消息中心：“回复消息”与“审核消息”两页，按未读、已读、全部切换；编辑状态下可全选并删除消息。
 * 详情页读过一条消息后发出的已读广播（action_business_read，business_id 为消息 id）在列表中标记它已读。
 */
public class MessageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		MessageListAdapter.IItemOptionListener {

	private TitleBarLayout mTitleBar = null;
	private TitlePopup mTitlePopup = null;
	private ViewPager mPager = null;
	private MessageTabListAdapter mAdapter = null;
	private View mEditBar = null;
	private Button mEditBtn = null;
	private Button mSelectAllBtn = null;
	private Button mDeleteBtn = null;
	/** 首次加载时“回复消息”为空，则转到“审核消息” */
	private boolean mFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		mTitleBar = (TitleBarLayout) findViewById(R.id.title_bar);
		mTitleBar.setTitle(getString(R.string.message_center));
		mTitleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAdapter = new MessageTabListAdapter(getSupportFragmentManager(), this, this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);

		mTitlePopup = new TitlePopup(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTitlePopup.addAction(new ActionItem(getString(R.string.msg_status_not_read)));
		mTitlePopup.addAction(new ActionItem(getString(R.string.msg_status_have_read)));
		mTitlePopup.addAction(new ActionItem(getString(R.string.msg_status_all)));
		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// 位置与 MessageFragment 的状态值一致：0 未读，1 已读，2 全部
				mTitlePopup.resetActivated(position);
				mTitleBar.setOptionBtnText(item.mTitle);
				mAdapter.switchStatus(position);
			}
		});
		// The popup and the title button start on the not-read status before any choice is made.
		mTitlePopup.resetActivated(MessageFragment.STATUS_NOT_READ);
		mTitleBar.setOptionBtnText(mTitlePopup.getAction(MessageFragment.STATUS_NOT_READ).mTitle);
		mTitleBar.setOptionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter popup stays closed while the current page is being edited.
				if (!currentFragment().isEditing()) {
					mTitlePopup.show(v);
				}
			}
		});

		mEditBar = findViewById(R.id.edit_bar);
		mEditBtn = (Button) findViewById(R.id.edit_btn);
		mSelectAllBtn = (Button) findViewById(R.id.select_all_btn);
		mDeleteBtn = (Button) findViewById(R.id.delete_btn);
		mEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(!currentFragment().isEditing());
			}
		});
		mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageFragment fragment = currentFragment();
				// A fully selected page is cleared; otherwise everything is selected.
				// onItemSelectChange is then called directly to refresh the buttons with the new
				// counts.
				if (fragment.isSelectedAllWhenEditing()) {
					fragment.selectNone();
				} else {
					fragment.selectAll();
				}
				onItemSelectChange(fragment.getType(), fragment.getAllCount(), fragment.getSelectedCount());
			}
		});
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});

		registerReceiver(mReadReceiver, new IntentFilter(BusinessActivity.ACTION_BUSINESS_READ));
	}

	private MessageFragment currentFragment() {
		return (MessageFragment) mAdapter.getItem(mPager.getCurrentItem());
	}

	private void setEditing(boolean editing) {
		// Entering edit mode affects only the current page, but leaving it ends editing on every
		// page. The delete button is disabled until something is selected.
		if (editing) {
			currentFragment().startEditData();
		} else {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				((MessageFragment) mAdapter.getItem(i)).endEditData();
			}
		}
		mAdapter.resetRefreshStatus(editing);
		mEditBar.setVisibility(editing ? View.VISIBLE : View.GONE);
		mEditBtn.setText(editing ? R.string.cancel : R.string.edit);
		mDeleteBtn.setEnabled(false);
	}

	private void deleteSelected() {
		ArrayList<MessageItem> selected = mAdapter.getSelectedMsgList();
		// With nothing selected, a toast is shown and no request is sent.
		if (selected.isEmpty()) {
			Car273Util.showToast(this, R.string.delete_message_none);
			return;
		}
		new DeleteMessageTask(this, selected, new DeleteMessageTask.IResultListener() {
			@Override
			public void onResult(boolean result, ArrayList<MessageItem> msgList, String error) {
				// On success, only the items the task hands back are removed before edit mode
				// ends. On failure, the error text is shown and edit mode stays on.
				if (result) {
					mAdapter.clearData(msgList);
					setEditing(false);
				} else {
					Car273Util.showToast(MessageActivity.this, error);
				}
			}
		}).execute();
	}

	/**
	 * MessageFragment 在“回复消息”首页为空时调用
	 */
	public void setPassFirst(boolean passFirst) {
		// Jumps to the second page at most once, only on the first load and only while still on
		// the first page. Any call, like any page change, clears mFirstLoad.
		if (passFirst && mFirstLoad && mPager.getCurrentItem() == 0) {
			mPager.setCurrentItem(1);
		}
		mFirstLoad = false;
	}

	@Override
	public void onItemSelectChange(String type, int msgCount, int selectedCount) {
		mDeleteBtn.setEnabled(selectedCount > 0);
		// Select-all becomes select-none only when the page has messages and all of them are
		// selected: 3 of 3 shows select-none, while 0 of 0 shows select-all.
		mSelectAllBtn.setText(msgCount > 0 && selectedCount == msgCount ? R.string.select_none : R.string.select_all);
	}

	@Override
	public void onPageSelected(int position) {
		// Any page change cancels the pending first-load jump and closes an open edit bar.
		mFirstLoad = false;
		// 换页时结束另一页的编辑
		mAdapter.clearEditStatus(position);
		if (mEditBar.getVisibility() == View.VISIBLE) {
			setEditing(false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only a second press closes the screen.
		if (mEditBar.getVisibility() == View.VISIBLE) {
			setEditing(false);
		} else {
			super.onBackPressed();
		}
	}

	private final BroadcastReceiver mReadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long msgId = intent.getLongExtra(BusinessActivity.EXTRA_BUSINESS_ID, 0);
			// An id of 0 or below, which includes a missing extra, is ignored.
			if (msgId > 0) {
				mAdapter.resetMsgHaveRead(msgId);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Every close sends the unread-count update broadcast, whose action string comes from
		// resources. The read receiver registered in onCreate is then removed.
		sendBroadcast(new Intent(getString(R.string.com_zendalin_message_update_msg_unread_count)));
		unregisterReceiver(mReadReceiver);
		super.onDestroy();
	}
}
