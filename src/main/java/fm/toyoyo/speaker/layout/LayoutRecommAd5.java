/*
 * Shows the content items of a RecomAdData as rows, each with an image, title, subtitle and
 * optional rank number, and hides itself for any other data type. The constructor inflates the
 * frame once, and setData rebuilds the rows on every call, so the same object can be given new
 * data. A row click is passed to that item's own OnClick. The image URL is taken from a different
 * field depending on the item's subtype.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * 推荐内容列表：RecomAdData的每个内容一行（图片、标题、副标题），hasRank时行首显示名次。
 */
public class LayoutRecommAd5 extends BaseLayout {
	private Context mContext;
	private LinearLayout listLayout;

	public LayoutRecommAd5(Context context, ViewGroup parent, RecomBaseData data) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.recom_ad5_layout, parent, false);
		listLayout = (LinearLayout) mView.findViewById(R.id.recom_ad5_list);
		setData(data);
	}

	/**
	 * 只显示RecomAdData，其他数据隐藏此视图
	 */
	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		// Old rows are removed before the type check, so non-ad data leaves no stale rows behind.
		listLayout.removeAllViews();
		if (!(data instanceof RecomAdData)) {
			mView.setVisibility(View.GONE);
			return;
		}
		mView.setVisibility(View.VISIBLE);
		RecomAdData rad = (RecomAdData) data;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < rad.contentList.size(); i++) {
			// Declared final so that the row's click listener can capture it.
			final ContentBaseData cbd = rad.contentList.get(i);
			View item = inflater.inflate(R.layout.recom_ad5_item, listLayout, false);
			TextView rank = (TextView) item.findViewById(R.id.recom_ad5_rank);
			ImageView image = (ImageView) item.findViewById(R.id.recom_ad5_image);
			TextView title = (TextView) item.findViewById(R.id.recom_ad5_title);
			TextView subTitle = (TextView) item.findViewById(R.id.recom_ad5_subtitle);
			if (rad.hasRank) {
				rank.setVisibility(View.VISIBLE);
				// Ranks start at 1: the first item shows "1".
				rank.setText(String.valueOf(i + 1));
			} else {
				rank.setVisibility(View.GONE);
			}
			title.setText(cbd.getTitle());
			subTitle.setText(cbd.getSubLine1());
			CommUtils.setImage(image, getImageUrl(cbd), SolteTroApplication.getAlbumOption());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cbd.OnClick(v);
				}
			});
			listLayout.addView(item);
		}
	}

	private String getImageUrl(ContentBaseData cbd) {
		// Checks the subtypes in turn; any other type gives a null URL to setImage.
		if (cbd instanceof Content) {
			return ((Content) cbd).background.pic_url;
		} else if (cbd instanceof ContentGeneralBaseData) {
			return ((ContentGeneralBaseData) cbd).data.logo;
		} else if (cbd instanceof RecommendSlideItem) {
			return ((RecommendSlideItem) cbd).pic_url;
		}
		return null;
	}
}
