/*
 * Shows the app version and a feedback entry, which opens TuuFeedbackActivity. Tapping the logo
 * eight or more times opens DebugTestActivity.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.utils.ActivityUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.DebugTestActivity;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class TuuAboutActivity extends TuuBaseFragmentActivity {
	
	/**
	 * Counts logo taps for the life of this activity and is never reset, so every tap from the
	 * eighth onward starts DebugTestActivity again.
	 */
	private int clickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_tuu);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews(){
        initTitleBar();
        mTitleView.setText("关于");

        findViewById(R.id.iv_logo).setOnClickListener(this);
        findViewById(R.id.rl_suggestion).setOnClickListener(this);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // The version text is the application's gVersionInfo prefixed with "V".
        tv_version.setText("V" + SolteTroApplication.gVersionInfo);
    }
    
    @Override
    public void onResponseCallBack(TaskInfo taskInfo) { 

    }

    @Override
    public void initHandler() {

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_suggestion:
                ActivityUtils.startActivity(this , TuuFeedbackActivity.class);
                break;
            case R.id.iv_logo:
            	clickCount ++;
            	if(clickCount >= 8)
            	{
            		ActivityUtils.startActivity(this, DebugTestActivity.class);
            	}
            default:
                break;
        }
    }
}
