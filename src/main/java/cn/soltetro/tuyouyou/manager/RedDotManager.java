/*
 * Decides whether the wallet red dot is shown by comparing fresh account money data with the copy
 * saved for the user. requestAccountMoney sends the user's registration name through a page object
 * that is bound to a main-looper Handler. On codes 6601 and 6621 the Handler takes the first
 * returned record; if nothing was saved yet, or its am or tm differs, it saves the record, sets
 * DOT_MY_WALLET to 1 and notifies every listener. removeRedDot clears the flag, and release
 * empties listeners and drops the singleton.
 */
package cn.soltetro.tuyouyou.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.protocol.AccountMoneyData;
import cn.soltetro.protocol.GetAccountMoneyPage;
import cn.soltetro.protocol.UpGetAccountMoneyData;
import cn.soltetro.tuyouyou.lib.RedDotChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 小红点管理类
 */
public class RedDotManager {
	
	private static RedDotManager instance = null;
	private Context m_Context ;
	
	public int DOT_MY_WALLET = 0;//'我的'标签右上显示小红点
	
	private GetAccountMoneyPage getMoneyPage;
	private List<RedDotChangedListener> redDotChangedListenerList;
	
	public static RedDotManager getInstance() {
		if (instance == null) {
			instance = new RedDotManager();
		}
		return instance;
		
	}
	
	public RedDotManager(){
		redDotChangedListenerList = new ArrayList<RedDotChangedListener>();
	}
	
	/**
	 * 我的钱包
	 */
	public void requestAccountMoney(){
		UpGetAccountMoneyData updata = new UpGetAccountMoneyData();
		updata.fsp = TuuUserManager.getInstance().getRegistName();
		if (getMoneyPage == null) {
			// Created with the first request; later calls reuse it and pass the new request data
			// through refresh.
			getMoneyPage = new GetAccountMoneyPage(updata,mHandler,null);
		}
		getMoneyPage.refresh(updata);
	}
	
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 6601:
			case 6621: 
				if (getMoneyPage != null) {
					// Null or empty results leave the dot and the saved record as they are.
					if (getMoneyPage.mData != null && getMoneyPage.mData.size() != 0) {
						AccountMoneyData money = getMoneyPage.mData.get(0);
						AccountMoneyData originalMoney = TuuUserManager.getInstance().getAccountMoney();
						if (originalMoney == null) {
							TuuUserManager.getInstance().saveAccountMoney(money);
							DOT_MY_WALLET = 1;
							if (redDotChangedListenerList.size() != 0) {
								for (RedDotChangedListener redDotChangedListener : redDotChangedListenerList) {
									redDotChangedListener.redDotChanged();
								}
							}
						} else {
							// When both am and tm equal the saved values nothing is saved and no
							// listener is called, so the dot keeps its current state.
							if (!money.getAm().equals(originalMoney.getAm()) 
									|| !money.getTm().equals(originalMoney.getTm())) {
								TuuUserManager.getInstance().saveAccountMoney(money);
								DOT_MY_WALLET = 1;
								if (redDotChangedListenerList.size() != 0) {
									for (RedDotChangedListener redDotChangedListener : redDotChangedListenerList) {
										redDotChangedListener.redDotChanged();
									}
								}
							}
						}
							
					}
				}
				break;
			}
		}
	};
	
	public void addRedDotChangedListener(RedDotChangedListener redDotChangedListener){
		if(!redDotChangedListenerList.contains(redDotChangedListener)){
			redDotChangedListenerList.add(redDotChangedListener);
		}
	}

	public void removeRedDotChangedListener(RedDotChangedListener redDotChangedListener){
		redDotChangedListenerList.remove(redDotChangedListener);
	}
	
	/**
	 * Listeners are called even when the flag was already 0.
	 */
	public void removeRedDot(){
		DOT_MY_WALLET = 0;
		if (redDotChangedListenerList.size() != 0) {
			for (RedDotChangedListener redDotChangedListener : redDotChangedListenerList) {
				redDotChangedListener.redDotChanged();
			}
		}
	}
	
	public void release(){
		if(redDotChangedListenerList != null){
			redDotChangedListenerList.clear();
		}
		instance = null;
	}

}
