/*
 * Wraps an inflated image tile that shows one picture and forwards taps to its data item. It is a
 * plain holder, not a View, and exposes the inflated view as mView. The constructor stores the
 * data and inflates the view with viewGroup as layout parent without attaching it. It then binds
 * the picture through setData, which callers can repeat to rebind.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * 
 * 2比1图片
 * 
 */
public class LayoutSlide2x1 {
    public View mView;

    private ContentBaseData mData;

    ImageView image;
    RelativeLayout image_layout;

    public LayoutSlide2x1(Context context, ViewGroup viewGroup, ContentBaseData contentBaseData) {
        init(context, viewGroup, contentBaseData);
    }

    private void init(Context context, ViewGroup viewGroup, ContentBaseData contentBaseData) {
        mData = contentBaseData;
        initView(context, viewGroup);
        setData(contentBaseData);
    }

    private void initView(Context context, ViewGroup viewGroup) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.recom_ad4_grid_layout, viewGroup, false);

        image_layout = (RelativeLayout) mView.findViewById(R.id.image_layout);

        image = (ImageView) mView.findViewById(R.id.image);

        mView.setOnClickListener(itemClick);
    }

    /**
     * Reads mData at click time, so taps follow the latest setData call; with null data a tap does
     * nothing.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mData != null) {
                mData.OnClick(v);
            }
        }
    };

    public void setData(ContentBaseData contentBaseData) {
        mData = contentBaseData;
        if (mData != null) {
        	// The picture URL depends on the type: a RecommendSlideItem gives its own pic_url, a
        	// Content gives background.pic_url, and both load with the same option set from
        	// SolteTroApplication; a non-null item of any other type leaves visibility and image
        	// unchanged.
        	if (mData instanceof RecommendSlideItem) {
                RecommendSlideItem c = (RecommendSlideItem) mData;
                mView.setVisibility(View.VISIBLE);
                DisplayImageOptions op = SolteTroApplication.getSecHeadOption();
                CommUtils.setImage(image, c.pic_url, op);
			}
        	else if (mData instanceof Content) {
        		Content c = (Content) mData;
        		mView.setVisibility(View.VISIBLE);
        		DisplayImageOptions op = SolteTroApplication.getSecHeadOption();
        		CommUtils.setImage(image, c.background.pic_url , op);
        	}
        } else {
            // Null data hides the tile.
            mView.setVisibility(View.GONE);
        }
    }

}
