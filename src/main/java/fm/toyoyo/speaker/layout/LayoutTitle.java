/*
 * Title bar view that inflates its layout into itself on construction, looks up its root, title
 * and more views, and lets callers set the heading text through setTitle.
 */
package fm.toyoyo.speaker.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

public class LayoutTitle extends RelativeLayout
{
	private RelativeLayout mRootView;

	private Context mContext;

	private TextView more,mTitle;
	public LayoutTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initUI();

		
	}
	
	public LayoutTitle(Context context) {
		super(context);

		mContext = context;

		initUI();
	}
	
	private void initUI(){
		LayoutInflater.from(mContext).inflate(R.layout.layout_title, this);
		mRootView = (RelativeLayout) findViewById(R.id.rLayout);
		mTitle = (TextView) findViewById(R.id.title);
		more = (TextView) findViewById(R.id.more);
	}

	public void setTitle(String title){
		// Does nothing when the inflated layout has no title view.
		if (mTitle != null){
			mTitle.setText(title);
		}
	}
}
