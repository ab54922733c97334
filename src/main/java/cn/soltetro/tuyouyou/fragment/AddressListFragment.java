/*
 * Builds the contacts screen. A ViewPager holds a group list page and a friend list page, with two
 * tab labels and a highlight bar that slides under the selected tab. The title bar's left button
 * opens the ad activity when AdManager.showAd is 1, and otherwise toggles the host's sliding menu.
 * iniUI registers with AdManager and RedDotManager, and the callbacks here update the ad icon and
 * the menu red dot. The root view is inflated once and reused. Tab taps go through changePage,
 * which moves the bar before moving the pager. Swipes reach startAnimation through onPageSelected.
 */
package cn.soltetro.tuyouyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.tuyouyou.activity.AdvertisementActivity;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.lib.AdResponseListener;
import cn.soltetro.tuyouyou.lib.RedDotChangedListener;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.RedDotManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

/**
 * 通讯录
 */
public class AddressListFragment extends TuuBaseFragment implements View.OnClickListener, AdResponseListener, RedDotChangedListener {
    /**
     * Used as the pager's offscreen limit; with two pages, both stay alive while either is shown.
     */
    private static final int PAGE_COUNT = 2;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentList;
    private FragmentActivity mFragmentActivity;
    /**
     * Both child fragments are created once in initData and kept for the life of this fragment.
     */
    GroupListFragment glFragment;
    FriendListFragment flFragment;
    private ArrayList<TextView> mBtList;
    private View mSelBg;
    /**
     * Horizontal inset of the highlight bar on each side; nothing assigns it, so it stays 0 and
     * the bar is exactly one tab wide.
     */
    private int offSelBg;
    private ImageButton title_right_img_2;
    private ImageButton mLeftBtn;
    private ImageView iv_menu_red_dot;
    /**
     * -1 means no tab has been selected yet. On the first startAnimation(0) with w = 540, the bar
     * slides from -540 to 0, in from the left edge.
     */
    private int mSelectIndex = -1;

    public AddressListFragment() {
        this.fragmentList = new ArrayList<Fragment>();
        this.mBtList = new ArrayList<TextView>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filling the fragment list in onCreate ensures it is ready before onCreateView builds the
        // pager adapter from it.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The managers outlive this fragment; iniUI added it to both.
        AdManager.getInstance().removeAdChangedListener(this);
        RedDotManager.getInstance().removeRedDotChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView survives view recreation, so inflation, listener registration and the ad
        // request in iniUI happen only on the first onCreateView.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_addresslist, container, false);
            iniUI();
        }
        if (mRootView != null) {
            // A reused root view must be detached from its old parent before it can be returned
            // for a new container.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        // Every view creation resets the screen to the first tab.
        changePage(0);

        return mRootView;
    }

    private void initData() {
        if (glFragment == null) {
            glFragment = new GroupListFragment();
        }
        if (flFragment == null) {
            flFragment = new FriendListFragment();
        }

        // Clearing first keeps the list at exactly two entries if initData runs again.
        fragmentList.clear();

        fragmentList.add(glFragment);
        fragmentList.add(flFragment);
    }

    private void iniUI() {
        mFragmentActivity = getActivity();

        // The listener is registered before the ad request is sent, so adDataChanged can receive
        // that request's result.
        AdManager.getInstance().addAdChangedListener(this);
        AdManager.getInstance().requestAdvertisements();
        RedDotManager.getInstance().requestAccountMoney();
        RedDotManager.getInstance().addRedDotChangedListener(this);

        initTitleLayout();

        initTab();

    }

    private void initTitleLayout() {
        TextView mTitleView = (TextView) mRootView.findViewById(R.id.sec_title_tv);
        mLeftBtn = (ImageButton) mRootView.findViewById(R.id.title_left_img);
        mTitleView.setText("通讯录");
        mLeftBtn.setImageResource(R.drawable.slidingmenu_open_button);

        iv_menu_red_dot = (ImageView) mRootView.findViewById(R.id.iv_menu_red_dot);
        iv_menu_red_dot.setVisibility(View.GONE);

        mLeftBtn.setOnClickListener(this);

        title_right_img_2 = (ImageButton) mRootView.findViewById(R.id.title_right_img_2);
        title_right_img_2.setVisibility(View.VISIBLE);
        // Sets the starting state of the ad icon; later, adDataChanged only switches it to the
        // "yes" icon.
        if(AdManager.getInstance().showAd==1) {
            title_right_img_2.setImageResource(R.drawable.icon_ad_yes);
        } else {
            title_right_img_2.setImageResource(R.drawable.icon_ad_no);
        }
        title_right_img_2.setOnClickListener(this);

        // The dot shows only when the wallet flag is 1 and the config allows the invite prize;
        // redDotChanged applies the same rule later.
        if (RedDotManager.getInstance().DOT_MY_WALLET == 1 && GetConf.getInstance().isShowMywalletInvitePrize()) {
            iv_menu_red_dot.setVisibility(View.VISIBLE);
        } else {
            iv_menu_red_dot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_img:
                // When ads are on, the menu button opens the ad activity instead of the menu. The
                // menu branch casts the host, so it needs a TuuMainActivity.
                if(AdManager.getInstance().showAd==1) {
                    ActivityUtils.startAdvertisementActivity(getActivity());
                } else {
                    ((TuuMainActivity) getActivity()).toggleSlidingMenu();
                }
                break;
            case R.id.tab_bt_1:
                changePage(0);
                break;
            case R.id.tab_bt_2:
                changePage(1);
                break;
            case R.id.title_right_img_2:
                if(AdManager.getInstance().showAd==1) {
                    ActivityUtils.startAdvertisementActivity(getActivity());
                }
                break;
            default:
                break;
        }
    }

    private void initTab() {
        int[] tab_resids = {R.id.tab_bt_1, R.id.tab_bt_2};
        // Tab labels are collected only once; ids without a view are skipped, and the list size
        // then sets the highlight width.
        if (mBtList.size() == 0) {
            for (int i = 0; i < tab_resids.length; i++) {
                TextView iv = (TextView) mRootView.findViewById(tab_resids[i]);
                if (iv != null) {
                    mBtList.add(iv);
                    iv.setBackgroundColor(Color.TRANSPARENT);
                    iv.setOnClickListener(this);
                }
            }
        }
        // 刷新背景
        if (mSelBg == null) {
            mSelBg = mRootView.findViewById(R.id.tab_bg_view);
            ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
            // Bar width is the screen width divided by the number of tabs, minus both insets; for
            // example, 1080 / 2 - 0 = 540 px.
            lp.width = CommUtils.getScreenWidth() / mBtList.size() - offSelBg * 2;
        }
        // A new adapter is built on every call, but only the first pager setup attaches it.
        final MyPagerAdapter adapter = new MyPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), fragmentList);
        if (mViewPager == null) {
            mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
            mViewPager.setOffscreenPageLimit(PAGE_COUNT);
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // A tab tap has already started the slide in changePage.
                    if (position != mSelectIndex) {
                        startAnimation(position);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            // 更改ViewPage的滑屏速度
            CommUtils.changeViewTabPagerSpeedScroll(mViewPager);
        }
    }

    /**
     * The slide distance uses half the screen width per tab, matching the two tabs. After starting
     * the animation, it records the new index and makes only that tab bold and highlighted.
     */
    private synchronized void startAnimation(int index) {
        int w = CommUtils.getScreenWidth() / 2;
        TranslateAnimation ta = new TranslateAnimation(offSelBg + mSelectIndex * w, offSelBg + index * w, 0, 0);
        ta.setDuration(300);
        // fillAfter keeps the bar where the animation ends, since the view's layout position
        // itself never moves.
        ta.setFillAfter(true);
        mSelBg.startAnimation(ta);
        // mSelectIndex is updated here, before changePage calls setCurrentItem, so the resulting
        // onPageSelected sees an equal index and does not start a second slide.
        mSelectIndex = index;
        for (int i = 0; i < mBtList.size(); i++) {
            TextView curTv = mBtList.get(i);
            if (i == mSelectIndex) {
                curTv.getPaint().setFakeBoldText(true);//加粗
                getResources().getDimension(R.dimen.tab_text_hl_font);
                curTv.setTextColor(getResources().getColor(R.color.sidebar_select));
            } else {
                curTv.getPaint().setFakeBoldText(false);
                getResources().getDimension(R.dimen.tab_text_font);
                curTv.setTextColor(getResources().getColor(R.color.sidebar_unselect));
            }
        }
    }

    public void changePage(int page) {
        startAnimation(page);
        mViewPager.setCurrentItem(page);
    }

    /**
     * Changes only the stored index, with no animation; the next slide starts from this tab's
     * position.
     */
    public void setSelectIndex(int selectIndex) {
        this.mSelectIndex = selectIndex;
    }

    /**
     * Only the back key is forwarded, and only to the friend list. It returns true just when that
     * fragment consumed it; every other case returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (flFragment != null) {

                boolean result = flFragment.onKeyDown(keyCode, event);
                if (result) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void initHandler() {

    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }

    /**
     * Returns the prebuilt child fragments from the shared list rather than creating them in
     * getItem.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<Fragment> list) {
            super(fm);
            this.fragmentList = list;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles stay empty because the tab labels are separate TextViews in the layout.
            return "";
        }
    }

    @Override
    public void adDataChanged() {
        // mFragmentActivity and the icon are null until iniUI runs, so ad changes before that are
        // ignored. Once ads are on, the ad activity is opened with a fade.
        if (AdManager.getInstance().showAd == 1 && title_right_img_2 != null && mFragmentActivity != null) {
            title_right_img_2.setImageResource(R.drawable.icon_ad_yes);
            mFragmentActivity.startActivity(new Intent(mFragmentActivity, AdvertisementActivity.class));
            mFragmentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * 红点状态发生变化
     */
    @Override
    public void redDotChanged() {
        // The dot view is null until initTitleLayout runs, so earlier changes are skipped;
        // initTitleLayout applies the current state when it runs.
        if (iv_menu_red_dot != null) {
            if (RedDotManager.getInstance().DOT_MY_WALLET == 1 && GetConf.getInstance().isShowMywalletInvitePrize()) {
                iv_menu_red_dot.setVisibility(View.VISIBLE);
            } else {
                iv_menu_red_dot.setVisibility(View.GONE);
            }
        }
    }

}
