/*
 * Shows the chosen Wi-Fi network's name and password and broadcasts them as sound through the
 * SoundCommunication singleton while an animation plays. The WifiBean comes from the intent extra
 * "wifibean"; without it, only the animation runs and nothing is sent. onDestroy stops the
 * animation and playback and clears the listener set in initViews.
 */
package cn.soltetro.tuyouyou.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.WifiBean;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;

import com.raldeza.communication.SoundCommunication;
import com.raldeza.communication.SoundCommunicationData;
import com.raldeza.communication.SoundCommunicationListener;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

// 发送声波界面，
public class SendVoiceActivity extends TuuBaseFragmentActivity {

    private TextView tv_wifi_name;//wifi名称
    private TextView tv_wifi_pwd;//wifi密码
    private ImageView iv_signal;//声波效果ImageView
    private AnimationDrawable animationDrawable;//声波动画
    private WifiBean wifiBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_voice);
        // May be null when the extra is absent, which initViews checks before using it.
        wifiBean = (WifiBean) getIntent().getSerializableExtra("wifibean");
        initViews();
    }

    // 初始化视图
    private void initViews() {
    	// 初始化TitleBar
        initTitleBar();
        mTitleView.setText("发送声波");
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        tv_wifi_pwd = (TextView) findViewById(R.id.tv_wifi_pwd);
        //设置声波动画
        iv_signal = (ImageView) findViewById(R.id.iv_signal);
        iv_signal.setImageResource(R.drawable.wifi_anim);
        animationDrawable = (AnimationDrawable) iv_signal.getDrawable();
        animationDrawable.start();
        
        // 设置  	wifi名称 ， wifi密码
        if (wifiBean != null) {
            tv_wifi_name.setText(wifiBean.getName());
            tv_wifi_pwd.setText(wifiBean.getPassword());

            // 声波回调接口
            SoundCommunication.getInstance(this).setSoundCommunicationListener(new SoundCommunicationListener() {
                @Override
                public void onStartReg() {

                }

                @Override
                public void onStopReg(SoundCommunicationData communicationData) {

                }

                @Override
                public void onStartPlay() {

                }

                @Override
                public void onStopPlay() {

                }
            });
            
            // 声波发送 公用参数设置
            SoundCommunicationData communicationData = new SoundCommunicationData();
            // A very large play count makes the sound repeat many times; onDestroy calls stopPlay
            // to end it when the screen closes.
            communicationData.setPlayCount(1000000);
            communicationData.setType((byte) 1);
            communicationData.setSsid(wifiBean.getName());
            communicationData.setPwd(wifiBean.getPassword());
            
            // 声波发送
            SoundCommunication.getInstance(this).startPlay(communicationData);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止播放声波动画
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        // 停止发送声波
        SoundCommunication.getInstance(SendVoiceActivity.this).stopPlay();
        SoundCommunication.getInstance(SendVoiceActivity.this).setSoundCommunicationListener(null);
    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }

    @Override
    public void initHandler() {

    }

}
