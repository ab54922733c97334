/*
 * Draws the 27 index letters A-Z and # in equal vertical slots and turns touches into letter
 * picks. dispatchTouchEvent maps the touch's y to a slot, reports each change of slot to the
 * listener, shows the letter in the optional dialog TextView and stores the slot in choose. onDraw
 * highlights the slot held in choose. Lifting the finger or a cancel clears choose and hides the
 * dialog.
 */
package cn.soltetro.tuyouyou.musicmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

/**
 * 右侧字母索引条 A-Z、#
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * 当前按住的字母, -1 为没有
	 */
	private int choose = -1;

	/**
	 * One Paint is reused and reset before each letter, so the bold face of the selected letter
	 * does not carry over to the next one.
	 */
	private Paint paint = new Paint();

	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 按住时在中间显示字母的 TextView
	 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Before layout the size is zero and nothing is drawn.
		if (height <= 0 || width <= 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		float density = getResources().getDisplayMetrics().scaledDensity;
		// The text size is 12sp or 80% of a slot, whichever is smaller. Example: height 540 gives
		// 20 px slots and a 16 px cap, so at a scaled density of 2 (12sp is 24 px) the text is 16
		// px.
		float textSize = Math.min(12 * density, singleHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.sidebar_select));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(getResources().getColor(R.color.sidebar_unselect));
			}
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits half a text size below the slot centre, raised by half the
			// descent, so each glyph looks vertically centred in its slot.
			float y = singleHeight * i + singleHeight / 2f + textSize / 2f - paint.descent() / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight();
		// The slot is y / height * 27. Example: y 300 on height 540 gives 15, which is "P".
		// Touches below the bar clamp to "#" and touches above it clamp to "A".
		int c = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
		if (c >= LETTERS.length) {
			c = LETTERS.length - 1;
		} else if (c < 0 && height > 0) {
			c = 0;
		}

		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				// The listener fires only when the slot changes, so dragging within one letter
				// reports it once. c is negative only when the view has no height.
				if (c != choose && c >= 0) {
					if (onTouchingLetterChangedListener != null) {
						onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(LETTERS[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					choose = c;
					invalidate();
				}
				break;
		}
		// The event is always consumed so that the bar receives the rest of the gesture.
		return true;
	}

	/**
	 * 字母变化回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
