/*
 * Feeds a ViewPager with slide images that loop without end. The constructor inflates one layout
 * per slide, tags its click overlay with the slide item and starts the image load. instantiateItem
 * then maps any pager position onto those views by modulo and loads the image again. Clicks go
 * through slideClick to the item stored on the tapped view.
 */
package cn.soltetro.tuyouyou.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class TUUImagePagerAdapter extends PagerAdapter {

	private RelativeLayout[] mImageViews;
	private RecommendSlideProtocol mProtocol;
	private FragmentActivity mActivity; 
	
// 轮播图片的监听器
	public View.OnClickListener slideClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RecommendSlideItem rsd = (RecommendSlideItem)v.getTag();
			rsd.OnClick(v);
		}
	};

	public TUUImagePagerAdapter(RecommendSlideProtocol p, FragmentActivity activity) {
		mProtocol = p;
		mActivity = activity;
		int listCount = mProtocol.mData.size();
		// With two slides, positions p-1 and p+1 would map to the same view while the pager holds
		// both neighbours; doubling to four views keeps them distinct, e.g. position 5 gives view
		// 1 and slide 1.
		if(listCount == 2)
		{
			listCount *= 2;
		}
		mImageViews = new RelativeLayout[listCount];

		for (int i = 0; i < listCount; i++) {
			RelativeLayout rl = (RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.slide_image_layout, null);
			// 这里循环创建了多个ImageView ，可以随意添加多个图片资源
			ImageView imageView = (ImageView)rl.findViewById(R.id.image);
			
			ImageView clickview = (ImageView)rl.findViewById(R.id.clickview);
			RecommendSlideItem item = mProtocol.mData.get(i % mProtocol.mData.size());

			clickview.setTag(item);
			clickview.setContentDescription(CommUtils.getCDString(item.action_type, item.hint_text));
			clickview.setOnClickListener(slideClick);

			ImageLoader.getInstance().displayImage(item.pic_url, imageView, 
					SolteTroApplication.getSlideHeadOption());	//显示图片
			mImageViews[i] = rl;
		}
	}

	@Override
	public int getCount() {
		// Zero or one slide gives a plain count; more gives Integer.MAX_VALUE, so positions keep
		// growing and wrap by modulo.
		return mProtocol.mData.size() <= 1 ? mProtocol.mData.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 页面视图循环复用，不从容器中移除
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try{
			// Empty data yields null. Any exception here, including addView on a view still
			// attached from another position, is caught, and the view is still returned.
			if(mImageViews.length == 0)
				return null;
			((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			
			View v = mImageViews[position % mImageViews.length];
			RecommendSlideItem item = mProtocol.mData.get(position % mProtocol.mData.size());
			ImageView iv = (ImageView)v.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(item.pic_url, iv, 
					SolteTroApplication.getSlideHeadOption());	//显示图片
		}
		catch(Exception e)
		{
		}
		
		return mImageViews[position % mImageViews.length];
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
