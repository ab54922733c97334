/*
 * Shows the flow data of the current device. queryFlowData sends the request through the
 * QueryTyyLL singleton with mHandler, and the handler reads the stored result back from that
 * singleton and fills the text views through showFlowData. A device-change notice (100005) and a
 * tap on the state text both repeat the query, and the buy text opens a web page. The root view is
 * kept when the view is recreated, so the text fields and listeners are set up only once.
 */
package cn.soltetro.tuyouyou.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.QueryTyyLL;
import cn.soltetro.protocol.getUserFlowData;
import cn.soltetro.tuyouyou.lib.TuuBaseFragment;
import cn.soltetro.tuyouyou.utils.DateUtils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.Random;

/**
 * 流量查询：查询当前设备的剩余流量、总流量和到期日，并提供购买流量的入口。
 */
public class DataQueryFragment extends TuuBaseFragment {
	private TextView tv_query_sn;
	private TextView tv_query_syll;
	private TextView tv_query_zll;
	private TextView tv_query_edate;
	private TextView tv_query_state;
	private TextView tv_query_buy;

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {

	}

	@Override
	protected void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after the view is gone are dropped.
				if (mRootView == null || getActivity() == null) {
					return;
				}
				switch (msg.what) {
				// Both 880 and 892 take the success path; the data is read back from the
				// singleton, not from the message.
				case 880://流量查询成功
				case 892:
					closeLoading();
					getUserFlowData flowData = QueryTyyLL.getInstance(getActivity(), mHandler).getQueryData();
					showFlowData(flowData);
					break;
				case 891://流量查询失败
					closeLoading();
					tv_query_state.setText("查询失败，点击重新查询");
					break;
				// This notice arrives through the registration that the base class makes in
				// onCreate.
				case 100005://当前设备改变
					queryFlowData();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused, so iniUI and the first query run only once.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_data_query, container, false);
			iniUI();
			queryFlowData();
		}
		if (mRootView != null) {
			// A kept root view may still be attached to its previous container. It must be
			// detached before it is returned, or adding it again fails.
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}

	private void iniUI() {
		tv_query_sn = (TextView) mRootView.findViewById(R.id.tv_query_sn);
		tv_query_syll = (TextView) mRootView.findViewById(R.id.tv_query_syll);
		tv_query_zll = (TextView) mRootView.findViewById(R.id.tv_query_zll);
		tv_query_edate = (TextView) mRootView.findViewById(R.id.tv_query_edate);
		tv_query_state = (TextView) mRootView.findViewById(R.id.tv_query_state);
		tv_query_buy = (TextView) mRootView.findViewById(R.id.tv_query_buy);
		tv_query_state.setOnClickListener(this);
		tv_query_buy.setOnClickListener(this);
	}

	/**
	 * 查询当前设备的流量，结果以880/891/892回到mHandler。
	 */
	private void queryFlowData() {
		if (mRootView == null) {
			return;
		}
		String sn = DateUtils.getCurSn();
		// The old numbers are cleared first, so a failed or missing query never shows the previous
		// device's values.
		tv_query_syll.setText("");
		tv_query_zll.setText("");
		tv_query_edate.setText("");
		if (TextUtils.isEmpty(sn)) {
			tv_query_sn.setText("");
			tv_query_state.setText("没有绑定设备");
			return;
		}
		tv_query_sn.setText(sn);
		tv_query_state.setText("正在查询…");
		QueryTyyLL.getInstance(getActivity(), mHandler).QueryTyy(sn, mHandler);
		// The loading dialog is closed again by the 880, 891 or 892 reply.
		showLoading();
	}

	private void showFlowData(getUserFlowData flowData) {
		if (flowData == null) {
			tv_query_state.setText("没有查询到此设备的流量信息，点击重新查询");
			return;
		}
		tv_query_syll.setText(flowData.syll.trim() + "MB");
		tv_query_zll.setText(flowData.zll.trim() + "MB");
		String state = "";
		// edate is in milliseconds; 0 or empty means no expiry date, as in TuuMainActivity.
		long edate = CommUtils.convert2long(flowData.edate.trim());
		if (edate != 0) {
			tv_query_edate.setText(DateUtils.formatTime(edate, 1));
			if (edate < System.currentTimeMillis()) {
				state = "您的流量已经过期，请购买流量继续使用。";
			}
		} else {
			tv_query_edate.setText("");
		}
		// An expiry message takes precedence; the remaining-flow check runs only when no state has
		// been set.
		if (TextUtils.isEmpty(state) && !TextUtils.isEmpty(flowData.syll.trim())) {
			// Text that is not a number falls back to 101, which is at least 100, so no warning
			// shows. "abc" gives none, "50" gives the nearly-used-up warning, and "0" or "-3"
			// gives the used-up one.
			double syll = CommUtils.convert2doubleWithDef(flowData.syll.trim(), 101);
			if (syll <= 0) {
				state = "您的流量已经用尽，请购买流量继续使用。";
			} else if (syll < 100) {
				state = "您的流量即将用尽。";
			}
		}
		tv_query_state.setText(state);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_query_state:
			queryFlowData();
			break;
		case R.id.tv_query_buy:
			// Same buy page as the side menu's 立即购买.
			StringBuilder sb = new StringBuilder();
			// Four random digits, such as "0374", are appended as the time parameter, so each buy
			// URL differs.
			for (int i = 0; i < 4; i++) {
				sb.append(new Random().nextInt(10));
			}
			String buy_url = GetConf.getInstance().getCreateCommunityUrl()
					+ "appljgm.html?time=" + sb.toString();
			ActivityUtils.startWapBrowser(getActivity(), buy_url);
			break;
		default:
			break;
		}
	}
}
