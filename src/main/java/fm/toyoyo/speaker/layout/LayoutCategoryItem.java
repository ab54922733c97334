/*
 * Inflates a 2x1 category cell and binds a ContentBaseData to it: the title, the first subtitle
 * line and a logo loaded with the album image options. setData casts any non-null item to
 * ContentGeneralBaseData to reach the logo, and a null item hides the cell. The root's click
 * listener calls OnClick on whatever item is bound at the moment of the click.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class LayoutCategoryItem {
	/**
	 * Public and read at click time by itemClick, so assigning it directly changes the click
	 * target without updating the views.
	 */
	public ContentBaseData mData;	
	public View mView;
	LinearLayout clickLayout;
	ImageView headImage;
	TextView title;
	TextView subLine1;
	
	public LayoutCategoryItem(Context context, ViewGroup parent, ContentBaseData data){
		init(context, parent, data);
	}

	private void init(Context context, ViewGroup parent, ContentBaseData data) {
		mData = data;
		initView(context, parent);
		setData(mData);
	}
	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.category_2x1, parent, false);
		View v = mView;
		clickLayout = (LinearLayout)v.findViewById(R.id.clickLayout1);
		headImage = (ImageView) v.findViewById(R.id.headImage);
		title = (TextView)v.findViewById(R.id.title);
		subLine1 = (TextView)v.findViewById(R.id.subLine1);
		
	    
		mView.setOnClickListener(itemClick);
	}

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
            // A null item, as set by setData for a hidden cell, makes the click do nothing.
            if (mData != null){
            	mData.OnClick(v);
            }
        }
    };
	public void setData(ContentBaseData data) {
		mData = data;
		if (mData != null) {
			mView.setVisibility(View.VISIBLE);

			title.setText(data.getTitle());
			subLine1.setText(data.getSubLine1());
			// The cast requires the bound item to be a ContentGeneralBaseData; its data supplies
			// the logo URL, while the title and subtitle come from the ContentBaseData getters
			// above.
			GeneralBaseData gbd = ((ContentGeneralBaseData)data).data;
			DisplayImageOptions opt =  SolteTroApplication
					.getAlbumOption();	
			CommUtils.setImage(headImage, gbd.logo, opt);			
		} else {
			// Only visibility changes here; the old texts and image stay in the hidden views until
			// a later non-null bind.
			mView.setVisibility(View.GONE);
		}
	}
}
