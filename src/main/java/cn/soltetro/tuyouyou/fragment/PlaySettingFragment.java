/*
 * Shows a two-page music management screen: a ViewPager with a radio-station page first and a
 * music page second, two text tabs with a sliding highlight bar, and a title bar whose button
 * actions and badge follow the ad and red-dot managers. The music page is guarded by a hotspot
 * check. When the phone's IP address lacks a fixed prefix, the music list is emptied and a dialog
 * is shown whose confirm button returns to the first page. The first onCreateView creates the page
 * fragments in initTab and registers with both managers; later calls reuse the view, and onDestroy
 * removes the registrations. Tab taps and swipes meet in startAnimation through the shared
 * mSelectIndex, and radio search results from the activity are passed on to the radio page.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.tuyouyou.activity.AdvertisementActivity;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.AdResponseListener;
import cn.soltetro.tuyouyou.lib.RedDotChangedListener;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.RedDotManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.WifiUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

public class PlaySettingFragment extends TuuBaseFragment implements View.OnClickListener, AdResponseListener, RedDotChangedListener {
    /**
     * Used as the pager's offscreen limit; with two pages this keeps both page views alive while
     * swiping.
     */
    private static final int PAGE_COUNT = 2;
    private FragmentActivity mFragmentActivity;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private ArrayList<TextView> mBtList = new ArrayList<TextView>();
    private ViewPager mViewPager;
    private ImageButton mLeftBtn;
    private ImageButton title_right_img_2;
    private ImageView iv_menu_red_dot;

    /**
     * Created in initTab; checkIsWiFiHot empties this page's list and handleActivityResult
     * forwards to radioFragment, so both depend on initTab having run.
     */
    private MusicFragment musicFragment;
    private RadioStationFragment radioFragment;


    /**
     * -1 means no tab is selected yet, so the first slide starts one tab width left of the first
     * tab.
     */
    private int mSelectIndex = -1;
    private View mSelBg;
    /**
     * Not assigned in this class, so it keeps its default of 0: the highlight bar fills a full tab
     * share and starts at each tab's left edge.
     */
    private int offSelBg;


    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }


    @Override
    protected void initHandler() {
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
        // The inflated view is kept across view recreation, so iniUI, the page creation and the
        // manager registrations run only for the first inflation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_playsetting, container, false);
            iniUI();
        }
        if (mRootView != null) {
            // A view can have only one parent; a reused root still attached to its old container
            // must be detached before it is returned, or adding it again throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // Every view creation resets the selection to the radio page; page 0 never triggers the
        // hotspot check in onPageSelected.
        changePage(0);
        return mRootView;
    }

    /**
     * 初始化 UI
     */
    private void iniUI() {
        mFragmentActivity = getActivity();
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
        mTitleView.setText("音乐管理");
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
        // prize; redDotChanged repeats the same test.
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
            // With the inset at 0, a 1080 px screen and two tabs give 1080 / 2 = 540; if no tab
            // view is found, the division by zero throws.
            lp.width = ((CommUtils.getScreenWidth() / mBtList.size()) - (offSelBg * 2));
        }

        // Each call appends two new fragments, but initTab runs only on the first inflation, so
        // the list holds exactly the radio page then the music page.
        radioFragment = new RadioStationFragment();
        musicFragment = new MusicFragment();
        fragmentList.add(radioFragment);
        fragmentList.add(musicFragment);

        // Must run after musicFragment exists, since the check empties its adapter. This happens
        // before the pager is set up, so the dialog can appear on first display.
        checkIsWiFiHot();

        // Built on every call but attached only when the pager is first set up; it reads the same
        // fragmentList object.
        MyPagerAdapter adapter = new MyPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), fragmentList);

        if (mViewPager == null) {
            mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);

            mViewPager.setOffscreenPageLimit(PAGE_COUNT);

            mViewPager.setAdapter(adapter);

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int index) {
                    // A tab tap has already started the slide in changePage.
                    if (index != mSelectIndex) {
                        startAnimation(index);
                    }
                    // Every arrival at the music page, by swipe or by a tab tap through
                    // changePage, repeats the hotspot check, so reconnecting or disconnecting is
                    // noticed on each visit.
                    if (index == 1) {

                        checkIsWiFiHot();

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
        // Half the screen per tab, so the bar moves by this much per index step, matching the two
        // tabs.
        int w = CommUtils.getScreenWidth() / 2;
        // With the inset at 0 and w 540, going from -1 to 0 slides from -540 to 0 px, and going
        // from 0 to 1 slides from 0 to 540.
        TranslateAnimation ta = new TranslateAnimation(offSelBg + mSelectIndex * w, offSelBg + index * w, 0, 0);
        ta.setDuration(300);
        // The animation leaves the layout position unchanged, so keeping the end state is what
        // holds the bar under the selected tab.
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

    private void checkIsWiFiHot() {
        // An empty or missing address is treated the same as being off the device hotspot.
        String ip = WifiUtils.getIpAddr(getActivity());
        if (TextUtils.isEmpty(ip) ||
                !ip.startsWith("192.168.43")) {
            musicFragment.setAdapterEmpty();
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle("请链接设备热点");
            dialog.setContent("请开启设备的个人热点，把手机连接到设备热点后，您即可管理设备上的音乐。");
            dialog.setOnConfirmListener("确定", new CustomDialogInterface.onConfirmListener() {
                @Override
                public void onClick(View view) {
                    // Confirming returns to the radio page; since that is page 0, onPageSelected
                    // does not repeat the check.
                    changePage(0);
                }
            });
            dialog.setOnCancelListener("", null);
            dialog.setCancelable(false);
            dialog.setOnOtherListener("", null);
            dialog.show();
        }
    }

    /**
     * Requires the pager from initTab. If the page changes, onPageSelected sees the index already
     * selected and leaves the slide running.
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

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the radio search result is forwarded, and only after initTab has created radioFragment.
        if (requestCode == RadioStationFragment.REQUEST_CODE_TuuSearchRecommendActivity &&
                radioFragment != null) {
            radioFragment.handleActivityResult(requestCode, resultCode, data);
        }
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
