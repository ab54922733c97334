/*
 * Lists saved radio entries in two row kinds: viewType 1 uses a title layout and other values use
 * the normal station layout. Tapping the name of a normal row whose dataType is not 1 opens an
 * advertisement screen when AdManager's showAd is 1. Otherwise the tap asks for confirmation and
 * then passes the entry to the fragment's deleteRadioRequest. The fragment must be a
 * RadioStationFragment for that call.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.GetSavListData;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.fragment.RadioStationFragment;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.utils.ActivityUtils;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

public class RadioAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GetSavListData> list;
	private Fragment fragment;

	
	public RadioAdapter(Context context, Fragment fragment) {
		this.fragment = fragment;
		this.context = context;
		// Owns its own list so callers' lists are copied in, not shared.
		list = new ArrayList<GetSavListData>();
	}

	public void updateAdapter(ArrayList<GetSavListData> list) {
		// A null argument is ignored and leaves the current rows shown.
		if (list != null) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GetSavListData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Must be 0 or 1 to stay inside getViewTypeCount, because ListView recycles rows by this
		// value.
		return getItem(position).viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final GetSavListData bean = getItem(position);
		// A recycled row comes from the same view type, so its cached holder fits the layout.
		if (convertView == null) {
			convertView = createView(bean);
			holder = createViewHolder(convertView, bean);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(bean.CName);
		
		// Reattached on each bind so the handler refers to the current entry.
		holder.name.setOnClickListener(new View.OnClickListener(){
   			@Override
   			public void onClick(View v) {
  				// Title rows and entries with dataType 1 ignore the tap.
  				if (bean.dataType == 1 || bean.viewType == 1) {

  				} else {
					if(AdManager.getInstance().showAd == 1) {
						ActivityUtils.startAdvertisementActivity(context);
					}else {
						showDeleteDialog(bean);
					}
				}
   			}
        });
		return convertView;
	}

	private ViewHolder createViewHolder(View convertView, GetSavListData bean) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.tv_radio_name);
		return holder;
	}

	/**
	 * Holds the name view found once per inflated row.
	 */
	@SuppressWarnings("WeakerAccess")
	class ViewHolder {
		TextView name;
	}

	private View createView(GetSavListData bean) {
		View contentView = null;
		// Any viewType other than 1 gets the normal station layout.
		switch (bean.viewType) {
			case 0:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_radio_list_tuu, null);
				break;
			case 1:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_radio_list_title, null);
				break;
			default:
				contentView = LayoutInflater.from(context).inflate(R.layout.item_radio_list_tuu, null);
				break;
		}
		return contentView;
	}

	/**
	 * Cancel does nothing; only the confirm button triggers the delete request.
	 */
	protected void showDeleteDialog(final GetSavListData bean) {
		ConfirmDialog cd = new ConfirmDialog(context);
		cd.showCancelAndConfirm("删除电台", "您确定要删除  " + bean.CName + "  吗？", "取消", "删除",
				new CustomDialogInterface.onCancelListener() {
			@Override
			public void onClick(View v) {

			}
		}, new CustomDialogInterface.onConfirmListener() {
			@Override
			public void onClick(View v) {
					// The fragment is cast to RadioStationFragment here, so any other fragment
					// type throws ClassCastException on confirm.
					if (bean != null) {
						((RadioStationFragment) fragment).deleteRadioRequest(bean);
					}
			}
		});
	}

}
