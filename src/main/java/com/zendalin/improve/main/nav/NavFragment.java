/*
 * Bottom navigation whose four NavigationButtons share one content container. setup must run
 * before any selection, because it supplies the FragmentManager and container id; it removes
 * fragments left by an earlier instance and selects the first tab. A tab's fragment is created on
 * its first selection and kept on its button. Switching tabs detaches the old fragment and
 * attaches or adds the new one in one transaction. Picking the current tab again only notifies the
 * reselect listener.
 */
package com.zendalin.improve.main.nav;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zendalin.activity.R;
import com.zendalin.improve.base.fragments.BaseFragment;
import com.zendalin.improve.main.tabs.BusinessFragment;
import com.zendalin.improve.main.tabs.MineFragment;

import java.util.List;

/**
 * 主界面底部导航：首页、工具、门店三个业务网页页签（BusinessFragment，标签 home / tool / dept）与“我的”。
 * 选中的页签放入 setup 给出的容器，其余的 detach；再次点选中的页签时通知 OnNavigationReselectListener。
 */
public class NavFragment extends BaseFragment implements View.OnClickListener {
    private NavigationButton[] mButtons;
    private NavigationButton mCurrentNavButton;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnNavigationReselectListener mOnNavigationReselectListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nav;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        // This array order fixes the indexes used by select(index) and onNoticeArrived: 0 is home,
        // 1 tool, 2 dept, 3 mine.
        mButtons = new NavigationButton[] {
                (NavigationButton) root.findViewById(R.id.nav_item_home),
                (NavigationButton) root.findViewById(R.id.nav_item_tool),
                (NavigationButton) root.findViewById(R.id.nav_item_dept),
                (NavigationButton) root.findViewById(R.id.nav_item_mine) };
        mButtons[0].init(R.drawable.tab_icon_home, R.string.main_tab_home, BusinessFragment.class, "home");
        mButtons[1].init(R.drawable.tab_icon_tool, R.string.main_tab_tool, BusinessFragment.class, "tool");
        mButtons[2].init(R.drawable.tab_icon_dept, R.string.main_tab_dept, BusinessFragment.class, "dept");
        // With a null tag, the button falls back to MineFragment's class name as its tag.
        mButtons[3].init(R.drawable.tab_icon_mine, R.string.main_tab_mine, MineFragment.class, null);
        for (NavigationButton b : mButtons) {
            b.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationButton) {
            doSelect((NavigationButton) v);
        }
    }

    public void setup(Context context, FragmentManager fragmentManager, int contentId,
            OnNavigationReselectListener listener) {
        mFragmentManager = fragmentManager;
        mContainerId = contentId;
        mOnNavigationReselectListener = listener;
        clearOldFragment();
        // On a fresh instance mCurrentNavButton is still null, so this adds the first tab's
        // fragment instead of counting as a reselect.
        doSelect(mButtons[0]);
    }

    /** 选中第 index 个页签 */
    public void select(int index) {
        // Out-of-range indexes are ignored. With four buttons, select(4) and select(-1) do
        // nothing.
        if (index >= 0 && index < mButtons.length) {
            doSelect(mButtons[index]);
        }
    }

    /** 业务未读数显示在首页页签上 */
    public void onNoticeArrived(int businessCount) {
        mButtons[0].showRedDot(businessCount);
    }

    /** 界面重建时去掉上次留下的页签 */
    private void clearOldFragment() {
        // The list may contain this fragment and null slots, both skipped. When nothing else is
        // found, no transaction is committed.
        List<Fragment> fragments = mFragmentManager.getFragments();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        boolean doCommit = false;
        for (Fragment fragment : fragments) {
            if (fragment != this && fragment != null) {
                ft.remove(fragment);
                doCommit = true;
            }
        }
        // commitNow removes the leftovers at once, before doSelect adds the first tab to the same
        // container.
        if (doCommit) ft.commitNow();
    }

    private void doSelect(NavigationButton newNavButton) {
        NavigationButton oldNavButton = mCurrentNavButton;
        // Compared by identity, so tapping the selected tab rebuilds nothing.
        if (oldNavButton == newNavButton) {
            if (mOnNavigationReselectListener != null) {
                mOnNavigationReselectListener.onReselect(newNavButton);
            }
            return;
        }
        if (oldNavButton != null) oldNavButton.setSelected(false);
        newNavButton.setSelected(true);
        // The button's selected state is updated before the fragment swap is queued.
        doTabChanged(oldNavButton, newNavButton);
        mCurrentNavButton = newNavButton;
    }

    private void doTabChanged(NavigationButton oldNavButton, NavigationButton newNavButton) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The old fragment is detached, not removed. Its view is torn down, but the instance stays
        // on the button for a later attach.
        if (oldNavButton != null && oldNavButton.getFragment() != null) {
            ft.detach(oldNavButton.getFragment());
        }
        if (newNavButton.getFragment() == null) {
            // Created from the button's class with no arguments and added under its tag. The tags
            // home, tool and dept tell the three BusinessFragment instances apart in the manager.
            Fragment fragment = Fragment.instantiate(getContext(), newNavButton.getClx().getName(), null);
            ft.add(mContainerId, fragment, newNavButton.getTabTag());
            newNavButton.setFragment(fragment);
        } else {
            ft.attach(newNavButton.getFragment());
        }
        // commit is asynchronous, so the swap takes effect after this method returns.
        ft.commit();
    }

    public interface OnNavigationReselectListener {
        void onReselect(NavigationButton navigationButton);
    }
}
