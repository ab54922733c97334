/*
 * Binds a list of recorded audio items to list rows, showing each item's name, a time parsed from
 * its stored name, its duration and a logo looked up by file path. A Boolean list kept parallel to
 * the data, one flag per item, holds selection state for a delete mode: setData resets it, the
 * select methods change it and getView draws checkboxes from it. getView also colors the row whose
 * file name matches the recording PlayManager reports as playing. setData must run before the list
 * queries the adapter, since the data list starts null.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.RecordLogoData;
import cn.soltetro.utils.RecordLogoManager;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.bean.RecordItemBean;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Record_Adapter extends BaseAdapter {
	LayoutInflater mInflater;
	private Context mcontext;
	private ArrayList<RecordItemBean> datas;
	/**
	 * Selection flags indexed by row position; setData keeps them the same length as datas.
	 */
	private ArrayList<Boolean> checkList = new ArrayList<Boolean>();
	/**
	 * When true, getView shows each row's checkbox and selection-oriented accessibility text
	 * instead of the play text.
	 */
	private boolean isDelete = false;
	private RecordLogoManager rlManager;
	
	
	public Record_Adapter(Context context) {
		this.mcontext = context;
		this.mInflater = LayoutInflater.from(context);
		this.rlManager = new RecordLogoManager();
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	/**
	 * Keeps the list by reference and clears every selection, adding one false flag per item so
	 * later position lookups line up with the new list.
	 */
	public void setData(ArrayList<RecordItemBean> list) {
		datas = list;
		LogUtils.DebugLog("the v.size():" + list.size());
		checkList.clear();
		for (int i = 0;i<list.size();i++) {
			checkList.add(false);
		}
		
		for (int i = 0;i<checkList.size();i++) {
			LogUtils.DebugLog("from the setData: i:" + i +"checkList.get(i)" + String.valueOf(checkList.get(i)));
		}
	}
	
	public ArrayList<? extends Serializable> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrayList<RecordItemBean> data = datas;
		ViewHolder holder;
		if(convertView == null)
		{
			// A false orientation flag selects the landscape row layout and true the portrait one;
			// a recycled view keeps whichever layout it was first inflated with.
			if(!SolteTroApplication.getScreenOrientation()) {
				convertView = mInflater.inflate(R.layout.item_record_landspace,null);
			}
			else if(SolteTroApplication.getScreenOrientation()){
				convertView = mInflater.inflate(R.layout.item_record, null);
			}
			
			holder = new ViewHolder();
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
			holder.box = (ImageView) convertView.findViewById(R.id.item_checkbox);
			holder.logo = (ImageView) convertView.findViewById(R.id.record_icon);
			holder.record_name = (TextView) convertView.findViewById(R.id.record_name);
			holder.record_time = (TextView) convertView.findViewById(R.id.record_time);
			holder.record_len = (TextView) convertView.findViewById(R.id.record_len);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.record_name.setText(data.get(position).chineseName);
		holder.record_name.setContentDescription("\u00a0");
		
		// When the stored name has no parsable time, the time line falls back to the display name.
		String time = getTime(data.get(position).showName);
		if(!TextUtils.isEmpty(time)) 
		{
			holder.record_time.setText(time);
		} 
		else
			{
			holder.record_time.setText(data.get(position).chineseName);
		}
		holder.record_time.setContentDescription("\u00a0");

		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData playDate = pm.getCurPlayData();
		// Only a playing recording can be highlighted; any other playing item type, or none,
		// leaves every row in the normal title color.
		if(playDate instanceof RecordItemBean) {
			RecordItemBean bean = (RecordItemBean)playDate;
			if(bean.fileName.equals(data.get(position).fileName))
			{
				holder.record_name.setTextColor(mcontext.getResources().getColor(R.color.radio_check_text_color));
			}
			else {
				holder.record_name.setTextColor(mcontext.getResources().getColor(R.color.comm_list_title_text));			
			}
		}
		else {
			holder.record_name.setTextColor(mcontext.getResources().getColor(R.color.comm_list_title_text));			
		}
		
		String logo = getLogo(data.get(position).fileName);
		CommUtils.setImage(holder.logo, logo, SolteTroApplication.getAlbumRoundOption(mcontext));
		// A recording of zero length is shown as one second.
		if(data.get(position).durationSeconds.equals("00:00:00")) 
		{
			holder.record_len.setText("00:00:01");
		}
		else 
		{
			holder.record_len.setText(data.get(position).durationSeconds);
		}
		holder.record_len.setContentDescription("\u00a0");
		
		// In delete mode the row's accessibility text says whether tapping will select or deselect
		// it, matching the checkbox image.
		if(isDelete) 
		{
			holder.box.setVisibility(View.VISIBLE);
			if (checkList.get(position) == true) {
				holder.contentLayout.setContentDescription("取消选中录音" + data.get(position).chineseName + time + "录制");
				CommUtils.setViewBackgroundResource(holder.box, R.drawable.comm_checkbox_checked);	
			}
			else {
				holder.contentLayout.setContentDescription("选中录音" + data.get(position).chineseName + time + "录制");
				CommUtils.setViewBackgroundResource(holder.box, R.drawable.comm_checkbox_unchecked);
			}
			LogUtils.DebugLog("checkList.get(position):" + String.valueOf(checkList.get(position)));
		}
		else 
		{
			holder.contentLayout.setContentDescription("播放录音" + data.get(position).chineseName + time + "录制");
			holder.box.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout contentLayout;
		ImageView box;
		ImageView logo;
		TextView record_name;
		TextView record_time;
		TextView record_len;
	}

	/**
	 * Sets every flag to one value; this method does not tell the list to redraw.
	 */
	public void setlectAll(boolean isAll)
	{
		for(int i=0;i < checkList.size();i++) {
			checkList.set(i, isAll);
		}
	}
	
	/**
	 * Toggles one flag; the position must lie within the current data size.
	 */
	public void selectOneItem(int position)
	{
		boolean f = checkList.get(position);
		checkList.set(position, !f);
		for (int i = 0;i<checkList.size();i++) {
			LogUtils.DebugLog("from the selectOneItem:i:" + i +"checkList.get(i)" + String.valueOf(checkList.get(i)));
		}
	}
	
	/**
	 * Returns the adapter's own list, so changes made by the caller affect what getView draws.
	 */
	public ArrayList<Boolean> getCheckList()
	{
		for (int i = 0;i<checkList.size();i++) {
			LogUtils.DebugLog("from the getCheckList:i:" + i +"checkList.get(i)" + String.valueOf(checkList.get(i)));
		}
		return checkList;
	}
	
	public boolean getOneItem(int position)
	{
		return checkList.get(position);
	}

	/**
	 * Stops at the first unchecked flag; an empty list counts as all selected.
	 */
	public boolean isAllSelect()
	{
		boolean isAll = true;
		for (int i = 0;i<checkList.size();i++)
		{
			if(checkList.get(i) == false)
			{
				isAll = false;
				break;
			}
		}
		return isAll;
	}

	public int getSelectCount() 
	{
		int count = 0;
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i) == true) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Takes the part after the first underscore and splits it on dots, needing at least four
	 * pieces: "rec_12.30.45.mp3" gives "12", "30", "45", "mp3" and returns "12:30:45". A name with
	 * no underscore or fewer pieces gives an empty string.
	 */
	public String getTime(String name)
	{
		String time = "";
		String[] array = name.split("_");
		if (array != null && array.length > 1)
		{
			String array1[] = array[1].split("[.]");
			if(array1 !=null && array1.length >= 4) 
			{
				time = array1[0] + ":" + array1[1] + ":" + array1[2];
			}
		}
		return time;
	}
	
	/**
	 * Builds the full path under the audio folder and scans every logo entry without stopping, so
	 * if several match, the last one's URL wins; no match returns an empty string.
	 */
	public String getLogo(String filePath)
	{
		String logo = "";
		String s = SolteTroApplication.gFileFolderAudio + File.separator + filePath;
		ArrayList<RecordLogoData>	data = rlManager.mData;
		for (int i = 0;i < data.size();i++) 
		{	
			if(data.get(i).fileName.equals(s)) 
			{
				logo = data.get(i).logoUrl;
			}
		}
		
		return logo;
	}
		
}
