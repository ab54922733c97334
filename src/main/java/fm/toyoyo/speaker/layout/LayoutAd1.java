/*
 * Builds one cell of a three-column recommendation grid and rebinds it from a ContentBaseData in
 * setData. Two data shapes are handled. For a Content, a first background action with _do equal to
 * 9 marks a radio item and shows the "live" corner label. For a ContentGeneralBaseData, the
 * wrapped RadioData shows the label unless its type is 35 or 36. Touches go through touchListener,
 * which shows an overlay while pressed and calls performClick on release; that reaches itemClick,
 * which delegates to whichever item is currently bound. A null item hides the whole cell.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumCollectData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioCollectData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class LayoutAd1 {
	public View mView;
	ImageView image;
	View imageCover;
	RelativeLayout image_layout;
	TextView corner_sw;
	TextView title;
	TextView subTitle;
	/**
	 * Holds the root view's original background, captured in initView, so setData can put it back
	 * after a collection item has cleared it.
	 */
	private Drawable background;
	View clickview;
	
	
	private ContentBaseData mData;
	
	/**
	 * Written once into corner_sw in initView; setData only toggles that label's visibility.
	 */
	private static final String LiveText = "直播";
	
	public LayoutAd1(Context context, ViewGroup parent, ContentBaseData data){
		init(context, parent, data);
	}

	private void init(Context context, ViewGroup parent, ContentBaseData data) {
		mData = data;
		initView(context, parent);
		setData(data);
	}

	public void setData(ContentBaseData data) {
		mData = data;
		if (mData != null) {
			if (mData instanceof Content) {
				Content c = (Content) mData;
				mView.setVisibility(View.VISIBLE);
				int _do = 0;
				// An empty action list leaves _do at 0, so the item is treated as an album: no
				// corner label and an "enter album" description.
				if (c.background.actionList.size() > 0){
					_do = c.background.actionList.get(0)._do;
				}
				if (_do == 9){
					corner_sw.setVisibility(View.VISIBLE);
				}else{
					corner_sw.setVisibility(View.GONE);
				}
				updateTv(title, c.getTitle());
				subTitle.setTextColor(mView.getContext().getResources()
						.getColor(R.color.default_text_0));
				subTitle.setText(c.getSubLine1());
				// Both text views get a single non-breaking space as their description, so the
				// spoken text for the cell comes from the description set on clickview below.
				title.setContentDescription("\u00A0");
				subTitle.setContentDescription("\u00A0");
				
				String imgUrl = c.background.pic_url;
				DisplayImageOptions op = SolteTroApplication
						.getAlbumOption();
				CommUtils.setImage(image, imgUrl, op);	
				if (_do == 9){
					clickview.setContentDescription("播放电台-" + c.title.text + "-" + c.subtitle1.text);
				}else{
					clickview.setContentDescription("进入专辑-" + c.title.text);
				}
				
				// Restores the saved background, because an earlier bind of a RadioCollectData or
				// AlbumCollectData item may have set it to null.
				clickview.setBackgroundDrawable(background);
			} else if (mData instanceof ContentGeneralBaseData) {
				GeneralBaseData c = ((ContentGeneralBaseData) mData).data;
				mView.setVisibility(View.VISIBLE);
				if (c instanceof RadioData) {
					// Types 35 and 36 also switch the subtitle colour and the image options
					// further down.
					if (c.type == 36 || c.type == 35){
						corner_sw.setVisibility(View.GONE);
					}else{
						corner_sw.setVisibility(View.VISIBLE);
					}
					clickview.setContentDescription("播放电台-" + c.name);
				} else {
					corner_sw.setVisibility(View.GONE);
					clickview.setContentDescription("进入专辑-" + c.name);
				}
				if (c instanceof RadioCollectData 
						|| c instanceof AlbumCollectData){
					clickview.setBackgroundDrawable(null);
				}else{
					clickview.setBackgroundDrawable(background);
				}
				// In this shape the title view is hidden and subTitle carries the item title; the
				// Content branch calls updateTv, which makes the title visible again when the cell
				// is rebound.
				title.setVisibility(View.GONE);
				subTitle.setText(c.getTitle());
				DisplayImageOptions op = SolteTroApplication
						.getAlbumOption();
				if (c.type == 36 || c.type == 35){
					subTitle.setTextColor(mView.getContext().getResources()
							.getColor(R.color.default_text_1));
					op = SolteTroApplication.getCollectOption();
				}else{
					subTitle.setTextColor(mView.getContext().getResources()
							.getColor(R.color.default_text_0));					
				}
				title.setContentDescription("\u00A0");
				subTitle.setContentDescription("\u00A0");
				
				String imgUrl = c.logo;		
				CommUtils.setImage(image, imgUrl, op);	
			}
		} else {
			// A null item hides the cell, but mData is still set to null, so a tap does nothing.
			mView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true for every event, which consumes the gesture; the click fires only through
	 * performClick on ACTION_UP, while a cancelled gesture just hides the overlay.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogUtils.d("touchListener " + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imageCover.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				imageCover.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				v.performClick();
				imageCover.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return true;
		}
	};

	private void initView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.recom_ad1_grid_layout, parent, false);
		RelativeLayout rl = (RelativeLayout)mView;
		image_layout = (RelativeLayout) rl.findViewById(R.id.image_layout);
		corner_sw = (TextView) rl.findViewById(R.id.corner_sw);
		title = (TextView) rl.findViewById(R.id.title);
		subTitle = (TextView) rl.findViewById(R.id.subtitle);
		clickview = mView;
		image = (ImageView) rl.findViewById(R.id.image);
		imageCover = rl.findViewById(R.id.image_cover);
		corner_sw.setText(LiveText);
		
		int padding = CommUtils.dip2px(context, 4);
		// Splits the screen width into three after taking off two 4dp paddings; for example, on a
		// 1080 px screen where 4dp is 12 px, w is (1080 - 24) / 3 = 352 and the height is 352 - 24
		// = 328.
		int w = (CommUtils.getScreenWidth() - padding * 2) / 3;
		image_layout.getLayoutParams().width = w;
		image_layout.getLayoutParams().height = w - padding * 2;
		
		
		clickview.setOnTouchListener(touchListener);
		
		
		clickview.setOnClickListener(itemClick);
		// Runs before init calls setData, so the layout's own background is captured before any
		// bind can replace it.
		background = clickview.getBackground();
		
		
	}
	
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mData is read at click time, so after setData the same listener acts on the newly
            // bound item.
            if (mData != null){
            	mData.OnClick(v);
            }            
        }
    };

	/**
	 * Hides the view for null or empty text; otherwise it shows the view again, so reused cells
	 * recover from an earlier hide.
	 */
	private void updateTv(TextView tv, String text) {
		if (TextUtils.isEmpty(text)){
			tv.setVisibility(View.GONE);
		}else{
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}
	
}
