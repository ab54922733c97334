/*
 * Lists saved Wi-Fi entries, showing the name and password in each row. Tapping a row opens a
 * dialog whose revise and delete handlers each pass the entry and the constructor's listener to
 * their own dialog. Tapping the send-voice text starts SendVoiceActivity with the entry. Data
 * arrives only through updateAdapter, which swaps in the whole list and refreshes.
 */
package cn.soltetro.tuyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.tuyouyou.activity.SendVoiceActivity;
import cn.soltetro.tuyouyou.bean.WifiBean;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.dialog.DeleteWifiDialog;
import cn.soltetro.tuyouyou.dialog.ListDialog;
import cn.soltetro.tuyouyou.dialog.ReviseWifiDialog;
import cn.soltetro.tuyouyou.lib.WifiInfoChangeListener;
import cn.soltetro.utils.ActivityUtils;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {

	private ArrayList<WifiBean> list;
	private Context context;
	private WifiInfoChangeListener wifiInfoChangeListener;
	
	public WifiListAdapter(Context context,WifiInfoChangeListener wifiInfoChangeListener) {
		this.wifiInfoChangeListener = wifiInfoChangeListener;
		this.context = context;
		list = new ArrayList<WifiBean>();
	}
	
	public void updateAdapter(ArrayList<WifiBean> list){
		// A null list keeps the current one; the given list is stored by reference, not copied.
		if(list != null){
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WifiBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, null);
			holder = new ViewHolder();
			holder.rl_operation = (RelativeLayout) convertView.findViewById(R.id.rl_wifi_list);
			holder.tv_send_voice = (TextView) convertView.findViewById(R.id.tv_send_voice);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_pwd = (TextView) convertView.findViewById(R.id.tv_pwd);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final WifiBean wb = getItem(position);
		holder.tv_name.setText(wb.getName());
		holder.tv_pwd.setText(wb.getPassword());
		// Listeners are bound again on each bind because a recycled row may now show a different
		// entry; wb is final, so the handlers capture this position's bean.
		holder.rl_operation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOperationDialog(wb);
			}
		});
		holder.tv_send_voice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context,SendVoiceActivity.class);
				 // The bean travels as an extra under the key "wifibean", which the started
				 // activity has to read.
				 intent.putExtra("wifibean", wb);
				 ActivityUtils.startActivity(context, intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's views in the tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		RelativeLayout rl_operation;
		TextView tv_send_voice;
		TextView tv_name;
		TextView tv_pwd;
	}
	
	protected void showOperationDialog(final WifiBean wb) {
		String title = "Wi-Fi网络"+wb.getName();
		// Revise is wired through onOtherListener and delete through onConfirmListener; the cancel
		// handler is empty.
		new ListDialog(context).showDialog(title,"修改","删除","取消",
				new CustomDialogInterface.onOtherListener() {
			
			@Override
			public void onClick(View v) {
				ReviseWifiDialog dialog = new ReviseWifiDialog(context);
				dialog.setOnWifiInfoChangeListener(wifiInfoChangeListener);
				dialog.showMe(wb);
			}
		},
		new CustomDialogInterface.onCancelListener() {
			
			@Override
			public void onClick(View v) {
			}
		},
		new CustomDialogInterface.onConfirmListener() {
			
			@Override
			public void onClick(View v) {
				DeleteWifiDialog deleteDialog = new DeleteWifiDialog(context);
				deleteDialog.setOnWifiInfoChangeListener(wifiInfoChangeListener);
				deleteDialog.showMe(wb);
			}
		});
		
	}
	
}
