/*
 * Shows a list of menu strings in a list view, one row per string; each row is inflated only when
 * no recycled row is passed in, and its text is then set.
 */
package fm.toyoyo.speaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 弹出菜单的列表适配器：每行一个菜单文字。
 */
public class MenuListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mList;

	public MenuListAdapter(Context context, ArrayList<String> list) {
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of failing. A non-null
		// list is kept as given, so the adapter shows any later changes to it once it is notified.
		mList = list == null ? new ArrayList<String>() : list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are stable only while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_list_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.menu_item_text);
		text.setText(mList.get(position));
		return convertView;
	}
}
