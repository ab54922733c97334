/*
 * Draws a row of small indicator images over a SlideView, one per slide, with the current slide
 * shown in the selected image and the rest in the normal one. setImage must run first, because it
 * creates the row that setTagImage fills. Until setTagImage has run, the image array is null and
 * updateIndex does nothing.
 */
package cn.soltetro.tuyouyou.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.utils.CommUtils;

import fm.toyoyo.speaker.lib.SlideView;

public class ActiveSlide extends SlideView{
	private LinearLayout tagImageLayout;
	private int tagImageId_seleced;
	private int tagImageId_nomorl;
	
	private ImageView[] imageView;
	private int margin = 8;
	private Context context;
	
	public ActiveSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	public ActiveSlide(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("NewApi")
	@Override
	public void setImage(int selected, int normal) {
		this.tagImageId_seleced = selected;
		this.tagImageId_nomorl = normal;
		
		tagImageLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tagImageLayout.setLayoutParams(layoutParams);
		addView(tagImageLayout);
		tagImageLayout.setGravity(Gravity.CENTER_VERTICAL);
		// m is the pixel size of one dip on this screen, so the row gets 7 dip of padding on the
		// left and right.
		int m = CommUtils.dip2px(getContext(), 1.0F);
		tagImageLayout.setPadding(7*m, 0, 7*m, 0);
	}

	/**
	 * 设置指示图片
	 * @param count
	 */
	@Override
	public void setTagImage(int count) {
		tagImageLayout.removeAllViews();
		int m = CommUtils.dip2px(getContext(), 1.0F);
		// Each indicator is 10 by 6 dip, and this single LayoutParams object is shared by every
		// image in the row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10*m, 6*m);
		// The array is rebuilt on every call, so a changed slide count replaces all earlier
		// indicators.
		imageView = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			imageView[i] = iv;
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			
			tagImageLayout.addView(iv);

			iv.setPadding(2*m, 0, 2*m, 0);
		}
		// Raises the row above views added earlier, so the slides do not cover it.
		tagImageLayout.bringToFront();
		updateIndex(0);
	}

	/**
	 * 改变当前图片的图标。
	 * 
	 * @param curIndex
	 *            当前焦点图片下标
	 */
	@Override
	public void updateIndex(int curIndex) {
		// 选中项显示选中样式，其余显示正常样式
		if (imageView != null) {
			int length = imageView.length;
			for (int i = 0; i < imageView.length; i++) {
				// The index wraps by the count. With 3 indicators and curIndex 4, 4 % 3 = 1, so
				// the second image is selected. When count is 0 the loop body never runs, so there
				// is no division by zero.
				if (i == curIndex % length) {
					imageView[i].setImageResource(tagImageId_seleced);
				} else {
					imageView[i].setImageResource(tagImageId_nomorl);
				}
			}
		}
	}

}
