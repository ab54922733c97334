/*
 * Collects a Wi-Fi network name and password and broadcasts them through
 * SoundCommunication.startPlay. Each press of btn_control either starts a broadcast or stops the
 * running one. The name field is prefilled with the current SSID from WifiUtils.getSSID. Two
 * TextWatchers and checkBtnState keep the button enabled only while the trimmed name is non-empty
 * and the trimmed password has at least 8 characters. The int state field is shared by onClick,
 * trySend, stopSend, updateUI and onDestroy: trySend sets it to 1, and stopSend sets it back to 0.
 */
package fm.toyoyo.speaker.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.WifiUtils;

import com.raldeza.communication.SoundCommunication;
import com.raldeza.communication.SoundCommunicationData;
import com.raldeza.communication.SoundCommunicationListener;

import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import pl.droidsonroids.gif.GifImageView;

public class WiFiConfigureFragment extends TuuBaseFragment implements
		View.OnClickListener, RequestDataListener {
	private View mRootView;
	private LinearLayout layout01;
	private EditText et_wifi_name;
	private View line1;
	private LinearLayout layout02;
	private EditText et_wifi_pwd;

	private TextView tv_tips;
	private Button btn_control;

	private RelativeLayout layout03;
	private ImageView iv_tuu;
	private GifImageView giv_state;
	private ImageView iv_phone;
	
	/**
	 * onClick reads this to choose between trySend and stopSend, and updateUI reads it to choose
	 * labels and images; only trySend and stopSend write it.
	 */
	private int state = 0; //0初始态，1配置状态
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and cached once, so iniUI runs only on the first call and the
		// text watchers are not added twice when the view is requested again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_wifi_configure,
					container, false);
			iniUI();
		}
		// The cached view may still be attached to the container of an earlier call, and Android
		// refuses to add a view that already has a parent, so it is detached before being
		// returned.
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	private void iniUI() {
		layout01 = (LinearLayout) mRootView.findViewById(R.id.layout01);
		et_wifi_name = (EditText) mRootView.findViewById(R.id.et_wifi_name);
		line1 = mRootView.findViewById(R.id.line1);
		layout02 = (LinearLayout) mRootView.findViewById(R.id.layout02);
		et_wifi_pwd = (EditText) mRootView.findViewById(R.id.et_wifi_pwd);
		tv_tips = (TextView) mRootView.findViewById(R.id.tv_tips);
		btn_control = (Button) mRootView.findViewById(R.id.btn_control);

		layout03 = (RelativeLayout) mRootView.findViewById(R.id.layout03);
		iv_tuu = (ImageView) mRootView.findViewById(R.id.iv_tuu);
		giv_state = (GifImageView) mRootView.findViewById(R.id.giv_state);
		iv_phone = (ImageView) mRootView.findViewById(R.id.iv_phone);

		// The name watcher is added only after this setText, so this prefill does not run
		// checkBtnState; the button starts in whatever enabled state the layout gives it.
		String wifiname = WifiUtils.getSSID(getActivity());
		et_wifi_name.setText(wifiname);
		btn_control.setOnClickListener(this);
		mRootView.findViewById(R.id.tv_title).setOnClickListener(this);
		
		//利用TextWatcher来计算绑定按键是否可用
		et_wifi_name.addTextChangedListener(new TextWatcher() {
			
			/**
			 * 编辑框内容改变的时候会执行该方法
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}
			
			/**
			 * 编辑框内容改变之前会执行该方法
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}
			
			/**
			 * 编辑框内容改变之后,会执行该方法
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// 如果内容为空
				// 让按钮不可以点击
				if (TextUtils.isEmpty(s)) {
					// The check here is on the raw text, but checkBtnState trims, so a name made
					// only of spaces also ends with the button disabled.
					btn_control.setEnabled(false);
				} else {
					checkBtnState();
				}

			}
			
		});	

		et_wifi_pwd.addTextChangedListener(new TextWatcher() {
				
			/**
			 * 编辑框内容改变的时候会执行该方法
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}
			
			/**
			 * 编辑框内容改变之前会执行该方法
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}
			
			/**
			 * 编辑框内容改变之后,会执行该方法
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// 如果内容为空或少于8位
				// 让按钮不可以点击
				if (TextUtils.isEmpty(s) || s.length() < 8) {
					btn_control.setEnabled(false);
				} else {
					// checkBtnState re-checks both fields after trimming, so a password of "
					// abcdefg " (10 raw characters, 7 trimmed) still leaves the button disabled.
					checkBtnState();
				}
				
			}
			
		});		
	}

	/**
	 * Enables the button only when the trimmed name is non-empty and the trimmed password is at
	 * least 8 characters long; both watchers call it, so editing one field re-evaluates the other
	 * field too.
	 */
	protected void checkBtnState() {
		String wifiname = et_wifi_name.getText().toString().trim();
		String wifipwd = et_wifi_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(wifiname)) {
			btn_control.setEnabled(false);
		} else {
			// 判断密码是否为空
			if (TextUtils.isEmpty(wifipwd) || wifipwd.length() < 8) {
				btn_control.setEnabled(false);
			} else {
				btn_control.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only btn_control is acted on here; tv_title, which also has this class as its listener,
		// falls through to super.onClick only.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_control:
			if (state == 0){
				trySend();//执行发送操作，发送开始后，设置状态为1，更新UI
			}else if(state == 1){
				stopSend();//结束发送，更新状态值
			}
			break;
		}
	}

	/**
	 * 尝试发送广播信息
	 */
	private void trySend(){
		String wifiname = et_wifi_name.getText().toString().trim();
		String wifipwd = et_wifi_pwd.getText().toString().trim();
		// These checks repeat the button rules because the button's enabled state is only
		// recalculated after an edit. The name and password are sent as typed, spaces included.
		if (TextUtils.isEmpty(wifiname)){
			// This branch only shows the toast; all the sending code sits in the else branch, so
			// nothing starts and no return is needed.
			CommUtils.showToast(getActivity(), "请输入Wi-Fi名称");
		}else{
			if (TextUtils.isEmpty(wifipwd) || wifipwd.length() < 8) {
				CommUtils.showToast(getActivity(), "请输入至少8位密码。");
				return;
			}
			
			// All four callbacks are empty, so library start and stop events never change state;
			// the state and the UI change only through trySend and stopSend.
			SoundCommunication.getInstance(getActivity())
			.setSoundCommunicationListener(
					new SoundCommunicationListener() {

						@Override
						public void onStopReg(
								SoundCommunicationData communicationData) {

						}

						@Override
						public void onStopPlay() {

						}

						@Override
						public void onStartReg() {

						}

						@Override
						public void onStartPlay() {

						}
					});

			SoundCommunicationData data = new SoundCommunicationData();
			data.setPlayCount(1000000);
			data.setType((byte) 0x01);
			data.setSsid(et_wifi_name.getText().toString());
			data.setPwd(et_wifi_pwd.getText().toString());
			SoundCommunication.getInstance(getActivity()).startPlay(data);
			// The state becomes 1 only after startPlay has been called, and updateUI then disables
			// both fields so the values being broadcast cannot be edited until stopSend.
			state = 1;
			updateUI();
			}
	}
	
	//根据不同的状态，更新UI
	private void updateUI(){
		// State 0 restores the "send" label, re-enables the fields and shows the static image; any
		// other value shows "stop", locks the fields and shows the animated image.
		if (state == 0){
			btn_control.setText("发送");
			et_wifi_name.setEnabled(true);
			et_wifi_pwd.setEnabled(true);
			giv_state.setImageResource(R.drawable.ic_connect_close);
		}else{
			btn_control.setText("停止");
			et_wifi_name.setEnabled(false);
			et_wifi_pwd.setEnabled(false);
			giv_state.setImageResource(R.drawable.gif_connect);			
		}
	}
	//停止发送，更新状态，更新UI
	private void stopSend(){
		// Stops playback before resetting state, so the next button press starts a fresh broadcast
		// via trySend.
		SoundCommunication.getInstance(getActivity()).stopPlay();
		state = 0;
		updateUI();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//停止发送
		if (state == 1) {
			stopSend();
		}
		SoundCommunication.getInstance(getActivity()).setSoundCommunicationListener(null);
	}

	@Override
	protected void initHandler() {

	}

	@Override
	public void resultCallBack(TaskInfo taskInfo) {

	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {

	}
	
	/**
	 * Returns 1 while a broadcast started by trySend has not been stopped, and 0 otherwise.
	 */
	public int getState(){
		return this.state;
	}
}
