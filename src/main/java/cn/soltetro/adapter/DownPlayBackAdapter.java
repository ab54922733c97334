/*
 * Lists playback programs for download selection, keeping one checkbox flag per row in deleteList,
 * a list parallel to mData. A row can be selected only when getDownLoadState returns -10. That
 * value means no matching .aac file under the download directory and no entry with the same URL in
 * DownloadManager's list. Other rows get a disabled checkbox image. A row click flips its flag,
 * reports the selectable count to the host activity, redraws the list and syncs the external
 * select-all CheckBox. Replacing data through setDataSource keeps the two lists the same length.
 */
package cn.soltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;

import fm.toyoyo.speaker.ProgramDownloadControlActivity;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.downloadmanager.DownloadData;
import fm.toyoyo.speaker.downloadmanager.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class DownPlayBackAdapter extends BaseAdapter {
    private ArrayList<ProgramData> mData;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Index i holds the selection flag of mData index i, so the lists must be rebuilt together
	 * whenever the data changes.
	 */
	private ArrayList<Boolean> deleteList;
	/**
	 * External select-all box that row clicks keep in step with isSelectAll.
	 */
	private CheckBox mCheckBox;
	/**
	 * The list must be non-null, since its size seeds one false flag per row.
	 */
	public DownPlayBackAdapter(ArrayList<ProgramData> list, Context context, CheckBox check) {
		mCheckBox = check;
		this.mData = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		deleteList = new ArrayList<Boolean>();
		for (int i = 0; i < mData.size(); i++) {
			deleteList.add(false);
		}

	}

	/**
	 * 设置新的数据源
	 */
	public void setDataSource(ArrayList<ProgramData> datas) {
		// Stores the new list by reference and resets every flag, so any earlier selection is
		// lost.
		mData = datas;
		if (deleteList != null) {
			deleteList.clear();
		} else {
			deleteList = new ArrayList<Boolean>();
		}
		for (int i = 0; i < mData.size(); i++) {
			deleteList.add(false);
		}
	}

	// 选择的类的选择与否是相反的
	public void selectOneItem(int position) {
		// Flips one flag; a position outside deleteList throws IndexOutOfBoundsException.
		boolean mFlag = deleteList.get(position);
		deleteList.set(position, (!mFlag));
	}

	// 全选或者反选的处理方法
	public void selectAll(boolean isAll) {
		for (int i = 0; i < deleteList.size(); i++) {
			deleteList.set(i, isAll);
		}
		// Flags are set on disabled rows too, but the reported count skips them: with 5 rows of
		// which 2 are already downloaded, selectAll(true) reports 3.
		updateSelectCount(getSelectCount());
	}

	// 判断是否已经是全选的状态
	public boolean isSelectAll() {
		// Starts true, so an empty list counts as fully selected; the loop stops at the first
		// false flag, whether or not that row is selectable.
		boolean isAll = true;
		for (int i = 0; i < deleteList.size(); i++) {
			if (!deleteList.get(i)) {
				isAll = false;
				break;
			}
		}
		return isAll;
	}

	/**
	 * Returns the live flag list, so changes made by the caller alter the adapter's selection.
	 */
	public ArrayList<Boolean> getIsDownload() {
		return deleteList;
	}

	/**
	 * Sets downloadState to 2 on each program in mData whose id matches an entry; every entry is
	 * cast to ProgramData, and any other type throws ClassCastException.
	 */
	public void setIsDownload(ArrayList<GeneralBaseData> list) {
		for (int i = 0; i < list.size(); i++) {
			ProgramData d1 = (ProgramData) list.get(i);
			for (int j = 0; j < mData.size(); j++) {
				ProgramData d2 = mData.get(j);
				if (d1.id.equals(d2.id)) {
					d2.downloadState = 2;
				}
			}
		}
		notifyDataSetChanged();
	}	
	
	/**
	 * Counts rows that are flagged and still selectable; each flagged row costs a directory scan
	 * and a download-list scan.
	 */
	public int getSelectCount() {
		int selectCount = 0;
		for (int i = 0; i < deleteList.size(); i++) {
			if (deleteList.get(i) && getDownLoadState(mData.get(i)) == -10) {
				selectCount++;
			}
		}
		return selectCount;
	}

	/**
	 * Forwarded only when the context is that activity; the instanceof test already rejects null,
	 * so any other context drops the count.
	 */
	protected void updateSelectCount(int selectCount) {
		if(mContext != null && mContext instanceof ProgramDownloadControlActivity){
			((ProgramDownloadControlActivity)mContext).updateSelectCount(selectCount);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ProgramData program = (ProgramData) getItem(position);
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.program_download_control_item, null);
			holder.layout = (LinearLayout) contentView.findViewById(R.id.main);
			holder.title = (TextView) contentView.findViewById(R.id.title);
			holder.check_image = (ImageView) contentView.findViewById(R.id.check_image);	
			holder.up_time = (TextView) contentView.findViewById(R.id.up_time);
			holder.duration_time = (TextView) contentView.findViewById(R.id.duration_time);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Shows start and end joined by a hyphen, each written with String.valueOf.
		holder.duration_time.setText(new StringBuilder(String.valueOf(program.start_time)).append("-").append(program.end_time).toString());
		int state = getDownLoadState(program);
        // A non-selectable row (0 file found, 1 manager entry running, 2 entry not running) shows
        // the disabled image, and its description still reads as a select action.
        if (state != -10) {
        	// 不可选
    		CommUtils.setViewBackgroundResource(holder.check_image, R.drawable.comm_checkbox_unenable);
    		holder.layout.setContentDescription(new StringBuilder("选中昨天回播节目:").append(program.name).toString());
		} else if (deleteList.get(position)) {
			holder.layout.setContentDescription(new StringBuilder("取消选中昨天回播节目:").append(program.name).toString());
			CommUtils.setViewBackgroundResource(holder.check_image, R.drawable.comm_checkbox_checked);
		} else {
	    	holder.layout.setContentDescription(new StringBuilder("选中昨天回播节目:").append(program.name).toString());
			CommUtils.setViewBackgroundResource(holder.check_image, R.drawable.comm_checkbox_unchecked);
		}
        holder.title.setText(program.name);
    	// The listener is rebound on every bind because recycled rows would otherwise keep an old
    	// position.
    	holder.layout.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
				selectOneItem(position);
				updateSelectCount(getSelectCount());
				// Redrawing makes the new flag show in the checkbox image and the content
				// description.
				notifyDataSetChanged();
				// 判定是否是全选
				if (isSelectAll()) {
					mCheckBox.setChecked(true);
				} else {
					mCheckBox.setChecked(false);
				}
			}
 		});
		return contentView;
	}
	
	/**
	 * A file found on disk gives 0 and skips the manager; otherwise, if several manager entries
	 * share the URL, the last match sets 1 or 2. A null list, or no match, leaves -10.
	 */
	public int getDownLoadState(ProgramData cData) {
        int result = -10;
        if (hasDownloaded(cData, FileUtils.getProgramDownloadPath())) {
            result = 0;
        }
        else {
            DownloadManager dm = DownloadManager.getInstance();
            ArrayList<DownloadData> list = dm.getFileList();
            if (list == null) {
                result = -10;
            }
            else {
                for (int i = 0; i < list.size(); i++) {
                    DownloadData data = list.get(i);
                    if (data.url.equals(cData.playback_url)) {
                        if (data.running()) {
                            result = 1;
                        }
                        else {
                            result = 2;
                        }
                    }
                }
            }
        }

        return result;
	}

	/**
	 * Builds the file name as getDownLoadName plus ".aac" and searches from the program download
	 * directory.
	 */
	private boolean hasDownloaded(GeneralBaseData data, String path) {
		ProgramData programData = (ProgramData) data;
		String fileName = programData.getDownLoadName() + ".aac";
		return hasDownloaded(fileName, FileUtils.getProgramDownloadPath());
	}
	
	/**
	 * Walks subdirectories depth first and matches by substring, so "news.aac" also matches
	 * "morningnews.aac". listFiles gives null for a missing path or a plain file, and the result
	 * is then false.
	 */
	private boolean hasDownloaded(String fileName, String path) {
		boolean has = false;
		File file = new File(path);
		File[] list = file.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].isDirectory()) {
					if (hasDownloaded(fileName, list[i].getPath())) {
						return true;
					}
				} else {
					if (list[i].getName().indexOf(fileName) >= 0) {
						return true;
					}
				}
			}
		}
		return has;
	}
	/**
	 * Child views looked up once per inflated row and reached again through the tag.
	 */
	public class ViewHolder {
		LinearLayout layout;
		TextView title;
		ImageView check_image;
		TextView up_time;
		TextView duration_time;
		TextView down_state;
		TextView file_size;
	}

}
