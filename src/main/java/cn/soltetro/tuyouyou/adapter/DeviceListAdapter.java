/*
 * Shows the devices bound to the account in a list, one row per device. updateAdapter swaps in a
 * new list and asks the list to redraw. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag, writes the serial number, and shows the describe label only on the row whose uid
 * matches the current device from TuuUserManager.
 */
package cn.soltetro.tuyouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

/**
 * 账号下绑定的设备列表，每行显示序列号，当前设备带"当前设备"标记。
 */
public class DeviceListAdapter extends BaseAdapter {

	private ArrayList<GoloDeviceBean> list;
	private Context context;
	
	public DeviceListAdapter(Context context) {
		this.context = context;
		// Starts empty, so getCount returns 0 until updateAdapter supplies a list.
		list = new ArrayList<GoloDeviceBean>();
	}
	
	/**
	 * A null list is ignored and the current one kept. The list is adopted without copying.
	 */
	public void updateAdapter(ArrayList<GoloDeviceBean> list){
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
	public GoloDeviceBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever updateAdapter swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
			holder = new ViewHolder();
			holder.tv_device_sn = (TextView) convertView.findViewById(R.id.tv_device_sn);
			holder.tv_device_describe = (TextView) convertView.findViewById(R.id.tv_device_describe);
			// The holder is kept in the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		GoloDeviceBean bean = getItem(position);
		holder.tv_device_sn.setText("设备" + bean.getSn());
		// The mark follows the current device, so notifyDataSetChanged after a switch moves it.
		GoloDeviceBean current = TuuUserManager.getInstance().getCurrentDevice();
		// Both branches set visibility, so a recycled row never keeps an earlier row's mark. With
		// no current device, every row is hidden.
		if (current != null && current.getUid() == bean.getUid()) {
			holder.tv_device_describe.setVisibility(View.VISIBLE);
		} else {
			holder.tv_device_describe.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_device_sn;
		TextView tv_device_describe;
	}
}
