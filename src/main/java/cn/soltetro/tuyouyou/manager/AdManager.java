/*
 * Keeps one shared ad slide request and its latest result for screens to read later.
 * requestAdvertisements builds the request, creates the protocol object on first use, and sends it
 * through refreshData. Replies arrive on a main-looper Handler: codes 480 and 482 stamp the update
 * time and, if the protocol holds data, set showAd to 1 and notify every listener; code 481 sets
 * showAd to 0. release empties the listeners and drops the singleton.
 */
package cn.soltetro.tuyouyou.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.tuyouyou.lib.AdResponseListener;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 整理所有广告,当使用时直接获取数据显示
 */
public class AdManager {
	private static AdManager gInstance = null;

	public RecommendSlideProtocol mSlideProtocol; // 推荐滑屏协议，保存全局
	protected long lastUpdataSlideTime; // 最后更新时间,单位ms
	
	public int showAd = 0;//是否显示广告
	
	private List<AdResponseListener> adResponseListenerList;
	private UpRecommendTripleData mUpRecommendTripleData;

	public static AdManager getInstance() {
		if (gInstance == null) {
			gInstance = new AdManager();
		}
		return gInstance;
	}

	public AdManager() {
		adResponseListenerList = new ArrayList<AdResponseListener>();
	}

	public void addAdChangedListener(AdResponseListener adResponseListener){
		if(!adResponseListenerList.contains(adResponseListener)){
			adResponseListenerList.add(adResponseListener);
		}
	}

	public void removeAdChangedListener(AdResponseListener adResponseListener){
		adResponseListenerList.remove(adResponseListener);
	}
	
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread no matter which thread
	 * the protocol replies from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 480:
			case 482: {
				lastUpdataSlideTime = System.currentTimeMillis();
				// With null or empty data the time is still stamped, but showAd keeps its old
				// value and no listener is called.
				if (mSlideProtocol != null && mSlideProtocol.mData != null
						&& mSlideProtocol.mData.size() > 0) {

					showAd = 1;
					
					if (adResponseListenerList.size() != 0) {
						for (AdResponseListener adResponseListener : adResponseListenerList) {
							adResponseListener.adDataChanged();
						}
					}
				}
			}
				break;

			case 481:
				showAd = 0;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 请求广告数据
	 */
	public void requestAdvertisements() {
		mUpRecommendTripleData = new UpRecommendTripleData();
		mUpRecommendTripleData.rtp = "star_dj";		
		// The protocol is built once; later calls keep it and pass the new request data through
		// refresh instead.
		if (mSlideProtocol == null) {
			mSlideProtocol = new RecommendSlideProtocol(null,mUpRecommendTripleData,mHandler, null);
			mSlideProtocol.setShowWaitDialogState(false); //设置不显示默认菊花圈
		}

		refreshData();
	}

	/**
	 * 更新滑屏数据
	 */
	public void refreshData() {
		// Does nothing until requestAdvertisements has created the protocol.
		if (mSlideProtocol != null) {
			long nowTime = System.currentTimeMillis();
			mSlideProtocol.refresh(mUpRecommendTripleData);
			long timeOut = CommUtils.REFRESH_TIMER_OUT;
		}
	}
	
	public void release(){
		if(adResponseListenerList != null){
			adResponseListenerList.clear();
		}
		gInstance = null;
	}

}
