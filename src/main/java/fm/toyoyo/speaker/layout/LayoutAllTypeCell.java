/*
 * Builds a category row with two parts: a left block showing an icon and a name, and two columns
 * of text items. The number of rows is fixed at construction from the data's type. initView
 * creates type - 20 rows of paired TextViews, with divider lines between rows. setData takes the
 * first content item's GeneralBaseData, puts it on the left block and spreads its children across
 * textViewList. Every click handler reads the bound object from the clicked view's tag, so
 * rebinding only has to change the tags.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ChildrenData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.util.ArrayList;

public class LayoutAllTypeCell extends BaseLayout {
	ImageView leftIcon;
	TextView leftText;
	private View leftView;
	/**
	 * Filled in pairs per row: middle column first, then right column. Index 0 is the middle view
	 * of row 0, index 1 is the right view of row 0, index 2 is the middle view of row 1, and so
	 * on, so children are placed left to right, then downward.
	 */
	ArrayList<TextView> textViewList;

	public LayoutAllTypeCell(Context context, ViewGroup parent,
			RecomBaseData rad) {
		init(context, parent, rad);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		this.initView(context, parent, data.type);
		setData(mData);
	}

	private void initView(Context context, ViewGroup parent, int type) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.all_type_layout, parent, false);
		leftIcon = (ImageView) mView.findViewById(R.id.left_icon);
		leftText = (TextView) mView.findViewById(R.id.left_text);
		textViewList = new ArrayList<TextView>();
		leftView = mView.findViewById(R.id.all_type_left);
		LinearLayout midView = (LinearLayout) mView
				.findViewById(R.id.all_type_mid);
		LinearLayout rightView = (LinearLayout) mView
				.findViewById(R.id.all_type_right);
		LinearLayout llMid = (LinearLayout) midView.findViewById(
				R.id.all_type_item);
		LinearLayout llRight = (LinearLayout) rightView.findViewById(
				R.id.all_type_item);
		// row count derived from the layout type (types start at 21)
		int c = type - 21 + 1;
		// For example, type 23 gives c = 3: three text views per column with two dividers each; a
		// type below 21 gives c of zero or less and no rows at all.
		for (int i = 0; i < c; i++) {
			TextView tv1 = getTextView(inflater, parent);
			TextView tv2 = getTextView(inflater, parent);
			tv1.setOnClickListener(itemClick);
			tv2.setOnClickListener(itemClick);
			textViewList.add(tv1);
			textViewList.add(tv2);
			llMid.addView(tv1);
			llRight.addView(tv2);
			// A divider goes after every row except the last, so it appears only between rows.
			if (c > 1 && i < c - 1) {
				llMid.addView(inflater.inflate(R.layout.line1, parent, false));
				llRight.addView(inflater.inflate(R.layout.line1, parent, false));
			}
		}
		mView.setOnClickListener(null);
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tag is the GeneralBaseData stored by setData; a null tag, as after a bind
				// with an empty content list, makes the tap do nothing.
				GeneralBaseData gbd = (GeneralBaseData)arg0.getTag();
				if (gbd != null){
					gbd.onClick(arg0);
				}
			}
		});
	}
	
	View.OnClickListener itemClick = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			ChildrenData cd = (ChildrenData)arg0.getTag();
			if (cd != null){
				cd.onClick(arg0);
			}			
		}
	};
	
	private TextView	getTextView(LayoutInflater inflater, ViewGroup parent){
		TextView tv = (TextView) inflater.inflate(R.layout.all_type_item_text,
				parent, false);
		return tv;
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		// Null data or data of another type leaves every view as it was.
		if (mData != null && mData instanceof RecomAdData) {
			RecomAdData rad = (RecomAdData) mData;
			if (rad.contentList.size() > 0){
				ContentBaseData cbd = rad.contentList.get(0);
				if (cbd instanceof ContentGeneralBaseData){
					ContentGeneralBaseData cgbd = (ContentGeneralBaseData)cbd;
					GeneralBaseData gbd = cgbd.data;
					ImageLoader.getInstance().displayImage(gbd.icon, leftIcon,
							SolteTroApplication.getCategoryOption());
					leftText.setText(gbd.name);
					leftView.setTag(gbd);
					for (int i = 0; i < textViewList.size(); i++){
						TextView tv = textViewList.get(i); 
						// Text views beyond the number of children are blanked and untagged; for
						// example, six views and four children leave the last two empty, so they
						// neither show nor click through to an earlier item.
						if (i < gbd.childrenList.size()){
							ChildrenData d = gbd.childrenList.get(i);
							tv.setTag(d);
							tv.setText(d.name);
						}else{
							tv.setText("");
							tv.setTag(null);
						}
					}
				}
			}else{
				// With an empty content list only the left tag is cleared; the icon, the name and
				// the item texts keep their earlier values.
				leftView.setTag(null);
			}
		}
	}
}
