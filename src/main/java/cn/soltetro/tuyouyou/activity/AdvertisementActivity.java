/*
 * Shows a full-screen advertisement: AdManager's slide data in an auto-sliding pager with a dot
 * indicator. When AdManager's showAd flag is not 1, the screen closes at once instead. The close
 * button, the back key and the no-ad path all finish with the same fade transition. Auto-sliding
 * is paused with the activity and while the user drags, and resumed when the pager settles.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.tuyouyou.adapter.TUUImagePagerAdapter;
import cn.soltetro.tuyouyou.custom.ActiveSlide;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.utils.CommUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.CustomViewpager;

/**
 * 广告页
 */
public class AdvertisementActivity extends TuuBaseFragmentActivity {

    /**
     * Slide data comes from AdManager and is not fetched here.
     */
    private RecommendSlideProtocol mSlideProtocol;

    private CustomViewpager mViewPager;
    protected long lastUpdataSlideTime;
    private ActiveSlide slView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advertisement);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Only showAd equal to 1 shows the ad; any other value closes the screen.
        if (AdManager.getInstance().showAd == 1) {
            mSlideProtocol = AdManager.getInstance().mSlideProtocol;
            initView();
        } else {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mViewPager != null) {
            mViewPager.onResume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mViewPager != null) {
            mViewPager.onPause();
        }
    }

    private void initView() {
        // If initView runs again, the previous pager's auto-slide is paused before the reference
        // is replaced.
        if (mViewPager != null) {
            mViewPager.onPause();
            mViewPager = null;
        }
        mViewPager = (CustomViewpager) findViewById(R.id.advertisement_viewpager);
        mViewPager.setAutoSlide(true);
        slView = (ActiveSlide) findViewById(R.id.page_indicator);
        slView.setImage(R.drawable.slidview_circle_focus, R.drawable.slidview_circle_unfocus);
        // The dot indicator appears only with two or more slides and gets one dot per slide.
        if (mSlideProtocol != null && mSlideProtocol.mData != null && mSlideProtocol.mData.size() >= 2) {
            slView.setVisibility(View.VISIBLE);
            slView.setTagImage(mSlideProtocol.mData.size());
                   }else{
            slView.setVisibility(View.GONE);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 0 is the idle state: auto-slide resumes when the pager settles and pauses
                // while dragging or settling.
                if (arg0 == 0) {
                    mViewPager.onResume();
                } else {
                    mViewPager.onPause();
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                if (slView.getVisibility() == View.VISIBLE) {
                    slView.updateIndex(arg0);
                }
            }
        });

        if (mSlideProtocol != null
                && mSlideProtocol.mData != null
                && mSlideProtocol.mData.size() > 0) {
            mViewPager.setAdapter(new TUUImagePagerAdapter(mSlideProtocol, this));
            // The start item is the slide count times 100; with 3 slides that is item 300, and 300
            // mod 3 = 0.
            mViewPager.setCurrentItem(mSlideProtocol.mData.size() * 100);
        }

        CommUtils.changeViewPagerSpeedScroll(mViewPager);

    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }

    @Override
    public void initHandler() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the close button and consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
