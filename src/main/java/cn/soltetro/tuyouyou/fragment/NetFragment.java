/*
 * Shows a two-page screen: a ViewPager with a data-query page and a Wi-Fi setting page, two text
 * tabs with a sliding highlight bar, and a title bar. The title bar's left button and right icon
 * depend on AdManager's showAd flag, and its badge follows RedDotManager. onCreate builds the page
 * list. The first onCreateView inflates the layout once, registers with both managers and wires
 * the title and tabs, and later calls reuse that view. Tab taps go through changePage and swipes
 * through onPageSelected; both reach startAnimation, which keeps mSelectIndex as the shared
 * selection, and onDestroy removes the manager registrations.
 */
package cn.soltetro.tuyouyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

public class NetFragment extends TuuBaseFragment implements View.OnClickListener, AdResponseListener, RedDotChangedListener {
    /**
     * Used as the pager's offscreen limit; with two pages this keeps both page views alive instead
     * of rebuilding them while swiping.
     */
    private static final int PAGE_COUNT = 2;
    /**
     * The same list object is handed to MyPagerAdapter, so its order fixes the page order: index 0
     * is the data-query page and index 1 the Wi-Fi setting page.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private ArrayList<TextView> mBtList = new ArrayList<TextView>();
    private ViewPager mViewPager;
    private ImageButton mLeftBtn;
    private ImageButton title_right_img_2;
    private ImageView iv_menu_red_dot;
    DataQueryFragment dataQueryFragment;
    WifiSettingFragment wifiSettingFragment;

    /**
     * -1 means no tab is selected yet, so the first startAnimation slides the bar in from one tab
     * width left of the first tab.
     */
    private int mSelectIndex = -1;
    private View mSelBg;
    /**
     * Horizontal inset of the highlight bar in pixels, converted from 10dp in onCreateView; it
     * trims the bar on both sides and shifts its start.
     */
    private int offSelBg;


    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the page list is ready when initTab builds the adapter.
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
        // Set on every view creation and before iniUI, which uses it for the bar width.
        offSelBg = CommUtils.dip2px(getActivity(), 10);

        // The inflated view is kept across view recreation, so iniUI and the manager registrations
        // run only for the first inflation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_net, container, false);
            iniUI();
        }
        if (mRootView != null) {
            // A view can have only one parent; a reused root still attached to its old container
            // must be detached before the framework adds it again, or adding it throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // Every view creation, including reuse of the cached view, resets the selection to the
        // first page.
        changePage(0);
        return mRootView;
    }


    @Override
    protected void initHandler() {

    }

    private void initData() {
        // The null checks and the clear keep one instance of each page and no duplicates if this
        // runs again.
        if (dataQueryFragment == null) {
            dataQueryFragment = new DataQueryFragment();
        }
        if (wifiSettingFragment == null) {
            wifiSettingFragment = new WifiSettingFragment();
        }

        fragmentList.clear();
        fragmentList.add(dataQueryFragment);
        fragmentList.add(wifiSettingFragment);
    }

    /**
     * 初始化 UI
     */
    private void iniUI() {
        AdManager.getInstance().addAdChangedListener(this);
        RedDotManager.getInstance().addRedDotChangedListener(this);
        initTitleLayout();
        initTab();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleLayout() {
        TextView mTitleView = (TextView) mRootView.findViewById(R.id.sec_title_tv);
        mLeftBtn = (ImageButton) mRootView.findViewById(R.id.title_left_img);
        mTitleView.setText("网络");
        iv_menu_red_dot = (ImageView) mRootView.findViewById(R.id.iv_menu_red_dot);
        iv_menu_red_dot.setVisibility(View.GONE);
        mLeftBtn.setImageResource(R.drawable.slidingmenu_open_button);
        mLeftBtn.setOnClickListener(this);

        title_right_img_2 = (ImageButton) mRootView.findViewById(R.id.title_right_img_2);
        title_right_img_2.setVisibility(View.VISIBLE);
        if (AdManager.getInstance().showAd == 1) {
            title_right_img_2.setImageResource(R.drawable.icon_ad_yes);
        } else {
            title_right_img_2.setImageResource(R.drawable.icon_ad_no);
        }
        title_right_img_2.setOnClickListener(this);
        // The badge shows only when the wallet dot flag is 1 and the config enables the invite
        // prize; redDotChanged repeats this test on later changes.
        if (RedDotManager.getInstance().DOT_MY_WALLET == 1 && GetConf.getInstance().isShowMywalletInvitePrize()) {
            iv_menu_red_dot.setVisibility(View.VISIBLE);
        } else {
            iv_menu_red_dot.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                // With ads on, the menu button opens the ad screen instead of the sliding menu;
                // the cast requires the host to be TuuMainActivity.
                if (AdManager.getInstance().showAd == 1) {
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
                // With ads off this button does nothing.
                if (AdManager.getInstance().showAd == 1) {
                    Intent intent = new Intent(getActivity(), AdvertisementActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
        }
    }

    /**
     * tab 的初始化
     */
    private void initTab() {
        int[] tab_resids = {R.id.tab_bt_1, R.id.tab_bt_2};
        // Tabs are looked up and wired only once; a missing id is skipped, so mBtList can hold
        // fewer than two entries.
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

        if (mSelBg == null) {
            mSelBg = mRootView.findViewById(R.id.tab_bg_view);
            ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
            // Each tab's share of the screen minus the inset on both sides, e.g. a 1080 px screen,
            // two tabs and a 30 px inset give 1080 / 2 - 60 = 480. If no tab view is found, the
            // division by zero throws.
            lp.width = ((CommUtils.getScreenWidth() / mBtList.size()) - (offSelBg * 2));
        }

        // The adapter shares fragmentList and adds pages through the activity's support fragment
        // manager; it is built on every call but attached only when the pager is first set up.
        MyPagerAdapter adapter = new MyPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), fragmentList);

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

            CommUtils.changeViewTabPagerSpeedScroll(mViewPager);
        }
    }

    /**
     * getItem returns the fragments already held in the list instead of creating new ones, and
     * getCount follows the list size.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<Fragment> list) {
            super(fm);
            fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }


    /**
     * 根据点击设置选中 tab
     *
     * @param index 要选中的tab index
     *
     */
    private synchronized void startAnimation(int index) {
        // Half the screen per tab, so the bar moves by this much per index step; this matches the
        // two tabs.
        int w = CommUtils.getScreenWidth() / 2;
        // Slides from the old index to the new one, e.g. with w 540 and inset 30, going from -1 to
        // 0 moves from -510 to 30 px, and going from 0 to 1 moves from 30 to 570.
        TranslateAnimation ta = new TranslateAnimation(offSelBg + mSelectIndex * w, offSelBg + index * w, 0, 0);
        ta.setDuration(300);
        // The animation does not move the view's layout position, so the bar would jump back
        // without keeping the end state.
        ta.setFillAfter(true);
        mSelBg.startAnimation(ta);
        // Stored before the loop so the loop bolds and colors the new tab and resets the others.
        mSelectIndex = index;
        for (int i = 0; i < mBtList.size(); i++) {
            TextView curTv = mBtList.get(i);
            if (i == mSelectIndex) {
                curTv.getPaint().setFakeBoldText(true);
                getResources().getDimension(R.dimen.tab_text_hl_font);
                curTv.setTextColor(getResources().getColor(R.color.sidebar_select));

            } else {
                curTv.getPaint().setFakeBoldText(false);
                getResources().getDimension(R.dimen.tab_text_font);
                curTv.setTextColor(getResources().getColor(R.color.sidebar_unselect));
            }
        }
    }

    /**
     * Requires the view to have been created, since mViewPager is set in initTab. When the page
     * actually changes, onPageSelected sees the index already selected and leaves the slide
     * running.
     */
    public void changePage(int index) {
        startAnimation(index);
        mViewPager.setCurrentItem(index);
    }

    /**
     * 设置 选中的tab
     *
     * @param selectIndex
     */
    public void setSelectIndex(int selectIndex) {
        // Changes the stored selection without animating or moving the pager; the next slide
        // starts from this index, and a swipe to this same index will not animate.
        this.mSelectIndex = selectIndex;
    }

    @Override
    public void adDataChanged() {
        // Only switches the icon to the ad state; any other showAd value leaves the current icon
        // as it is.
        if (AdManager.getInstance().showAd == 1 && title_right_img_2 != null) {
            title_right_img_2.setImageResource(R.drawable.icon_ad_yes);
        }
    }

    @Override
    public void redDotChanged() {
        // Skips the update until initTitleLayout has looked up the badge view.
        if (iv_menu_red_dot != null) {
            if (RedDotManager.getInstance().DOT_MY_WALLET == 1 && GetConf.getInstance().isShowMywalletInvitePrize()) {
                iv_menu_red_dot.setVisibility(View.VISIBLE);
            } else {
                iv_menu_red_dot.setVisibility(View.GONE);
            }
        }
    }
}
