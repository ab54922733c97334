/*
 * Builds and drives an overlay that shows a loading spinner, a failure area, a no-data image, or
 * nothing, on top of some content. One of the creatView overloads must run first, because the
 * handler and setNoDataBg use the views it looks up. flushLoadView turns a public LOAD_* state
 * into a private message code. The Handler then applies the matching visibility changes when it
 * handles that message. When the overlay is tied to a ListView, it is attached to the list only in
 * the no-data state.
 */
package cn.soltetro.tuyouyou.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import fm.toyoyo.speaker.R;

public class EngineLoadView {
	private Context context;
	private LayoutInflater inflater;
	
	private View mainView;
	private ProgressBar loadingView;
	private ImageView nodataView;
	private View failLayout;
	//加载
	public static final int LOAD_ING = 0;
	//加载失败
	public static final int LOAD_FAIL = 1;
	//加载成功
	public static final int LOAD_SUCCESS = 2;
	//暂无数据
	public static final int LOAD_NODATA = 3;
	
	public static final int STYLE_FULLSCREEN = 0;
	public static final int STYLE_TRANSPARENT = 1;
	
	/** 添加朋友搜索结果*/
	public static final int MODE_ADD_FRIEND = 100;
	public static final int MODE_ADD_WIFI = 101;
	public static final int MODE_DEFAULT = 0;
		
	/**
	 * These message codes are kept apart from the public LOAD_* values. HANDLER_LOAD_KONG has no
	 * LOAD_* mapping, so it can only be sent through sendHandlerMsg.
	 */
	private static final int HANDLER_LOAD_FAIL = 123455;
	private static final int HANDLER_LOAD_SUCCESS = 123456;
	private static final int HANDLER_LOAD_LOADING = 123457;
	private static final int HANDLER_LOAD_NODATA = 123458;
	/** 一个控件都不显示，主要是添加listview中使用的*/
	private static final int HANDLER_LOAD_KONG = 123459;
	private ListView listView;
	
	private  View loadView;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, and
	 * every view change below runs on that thread.
	 */
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	// Every message first detaches the overlay from the list. Only the no-data case adds
        	// it back as a header, so in every other state the list has no overlay header.
        	if(listView != null){
        		listView.removeHeaderView(loadView);
        	}
            switch (msg.what)
            {
	            case HANDLER_LOAD_FAIL:
	            	loadView.setBackgroundResource(R.color.white);
	            	mainView.setVisibility(View.VISIBLE);
	            	failLayout.setVisibility(View.VISIBLE);
	            	loadingView.setVisibility(View.GONE);
	            	nodataView.setVisibility(View.GONE);
	            	break;
	            case HANDLER_LOAD_SUCCESS:
	            	loadView.setBackgroundResource(R.color.white);
	            	// On success only the main part is hidden. loadView itself stays attached to
	            	// its parent.
	            	mainView.setVisibility(View.GONE);
	            	nodataView.setVisibility(View.GONE);
	                break;
	            case HANDLER_LOAD_LOADING:
	            	loadView.setBackgroundResource(R.color.white);
	            	mainView.setVisibility(View.VISIBLE);
	            	failLayout.setVisibility(View.GONE);
	            	loadingView.setVisibility(View.VISIBLE);
	            	nodataView.setVisibility(View.GONE);
	                break;
	            case HANDLER_LOAD_NODATA:
	            	if(listView != null){
	            		listView.addHeaderView(loadView);
	            		loadView.setBackgroundResource(R.color.transparent);
	            	}
	            	mainView.setVisibility(View.VISIBLE);
	            	failLayout.setVisibility(View.GONE);
	            	loadingView.setVisibility(View.GONE);
	            	nodataView.setVisibility(View.VISIBLE);
	            	break;
	            case HANDLER_LOAD_KONG:
	            	mainView.setVisibility(View.GONE);
	            	break;
            }
        }
    };
	public EngineLoadView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public View creatView() {
		loadView = inflater.inflate(R.layout.alarm_load_layout, null);
		// An empty listener still makes the overlay clickable, so taps on it are consumed instead
		// of reaching the views beneath.
		loadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		failLayout = loadView.findViewById(R.id.custom_load_fail_button);
		mainView = loadView.findViewById(R.id.custom_load_main_layout);
		loadingView = (ProgressBar) loadView.findViewById(R.id.custom_load_progress);
		nodataView = (ImageView) loadView.findViewById(R.id.custom_load_nodata);
		return loadView;
	}
	
	/**
	 * 未取到数据 去搜索时 背景
	 * @param resId
	 */
	public void setNoDataBg(int resId, int mode) {
		if(nodataView != null) {
			nodataView.setImageResource(resId);
			if(mode == MODE_ADD_FRIEND) {
				FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rl.gravity = Gravity.CENTER_HORIZONTAL;
				rl.topMargin = 40;
				nodataView.setLayoutParams(rl);
			}else if(mode == MODE_ADD_WIFI){
				FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rl.gravity = Gravity.CENTER_HORIZONTAL;
				rl.topMargin = 10;
				nodataView.setLayoutParams(rl);
			}
		}
	}
	
	/**
	 * 添加另一种布局 
	 * @param mode
	 * @return
	 */
	public View creatView(ViewGroup vg, View.OnClickListener clickListener, int mode) {
		loadView = creatView(vg, clickListener);
		if(mode ==STYLE_TRANSPARENT && mainView != null){
			mainView.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams mLp = (FrameLayout.LayoutParams) mainView.getLayoutParams();
			mLp.gravity = Gravity.CENTER;
			mLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			mLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mainView.setLayoutParams(mLp);
		}
		return loadView;
	}
	
	/**
	 * Adds the overlay to vg so it fills that parent. A tap on the failure area goes to
	 * clickListener.
	 */
	public View creatView(ViewGroup vg, View.OnClickListener clickListener) {
		loadView = creatView();
		failLayout.setOnClickListener(clickListener);
		ViewGroup.LayoutParams  loadParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		vg.addView(loadView, loadParams);
		return loadView;
	}
	
	/**
	 * Does not add the view to the list; the no-data message does that. A null list leaves any
	 * earlier listView in place.
	 */
	public View creatView(ListView listView) {
		loadView = creatView();
		if(listView != null){
			this.listView = listView;
		}
		return loadView;
	}

	/**
	 * Flags that are not one of the four LOAD_* values are ignored.
	 */
	public void flushLoadView(int flags) {
		switch (flags) {
		case LOAD_FAIL:
			sendHandlerMsg(HANDLER_LOAD_FAIL);
			break;
		case LOAD_SUCCESS:
			sendHandlerMsg(HANDLER_LOAD_SUCCESS);
			break;
		case LOAD_ING:
			sendHandlerMsg(HANDLER_LOAD_LOADING);
			break;
		case LOAD_NODATA:
			sendHandlerMsg(HANDLER_LOAD_NODATA);
			break;
		}
	}
	
	/**
	 * 设置主显示部分的背景色
	 * @param colorResouse
	 */
	public  void changeMainBack(int colorResouse){
		if(mainView != null){
			mainView.setBackgroundResource(colorResouse);
		}
	}
	
	public void sendHandlerMsg(int msgWhat){
		Message message = new Message();
		message.what = msgWhat;
		handler.sendMessage(message);
	}
}
