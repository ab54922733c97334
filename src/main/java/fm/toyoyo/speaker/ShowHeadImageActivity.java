/*
 * Crops the image at the Intent's data Uri to a centred square of at most 480 px per side and
 * shows it as a preview. On OK it writes the square as a JPEG into the cache directory and returns
 * that file's Uri. Cancel, or a failed read or save, returns RESULT_CANCELED. headBitmap connects
 * the two steps: cropSquare fills it once in onCreate, and saveHead reads it.
 */
package fm.toyoyo.speaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像裁剪：把传入的图片（Intent的data）裁成居中的正方形并预览，确定后保存，
 * 以RESULT_OK返回保存文件的Uri（Intent的data）。
 */
public class ShowHeadImageActivity extends BaseSecondFragmentActivity {
	/** 裁剪后头像的最大边长 */
	private static final int HEAD_SIZE = 480;

	private Bitmap headBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_head_image);
		initTitleBar();
		setTitle("设置头像");
		setRightFlingExit(false);

		// A failed read leaves this null; OK then saves nothing and returns cancelled.
		headBitmap = cropSquare(getIntent().getData());
		ImageView preview = (ImageView) findViewById(R.id.head_image_preview);
		if (headBitmap != null) {
			preview.setImageBitmap(headBitmap);
		} else {
			CommUtils.showToast(this, "无法读取图片");
		}

		findViewById(R.id.head_image_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.head_image_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = saveHead();
				if (uri == null) {
					CommUtils.showToast(ShowHeadImageActivity.this, "保存头像失败");
					setResult(RESULT_CANCELED);
				} else {
					Intent data = new Intent();
					data.setData(uri);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}

	/**
	 * 读取图片，取中间的正方形，边长不超过HEAD_SIZE
	 */
	private Bitmap cropSquare(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the image size, not the pixels, so the sample size can be
			// chosen before any pixel memory is used.
			opt.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opt);
			// The first decode used up the stream, so a new stream is opened for the real decode.
			in.close();
			int side = Math.min(opt.outWidth, opt.outHeight);
			if (side <= 0) {
				return null;
			}
			opt.inSampleSize = 1;
			// Doubles the sample size while halving again still leaves at least HEAD_SIZE. For a
			// short side of 2000: 2000/2 = 1000 gives 2, 2000/4 = 500 gives 4, and 2000/8 = 250
			// stops the loop, so the decoded short side is about 500.
			while (side / (opt.inSampleSize * 2) >= HEAD_SIZE) {
				opt.inSampleSize *= 2;
			}
			opt.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap src = BitmapFactory.decodeStream(in, null, opt);
			if (src == null) {
				return null;
			}
			int s = Math.min(src.getWidth(), src.getHeight());
			// The offsets centre the square; a 500x800 bitmap is cut at y offset 150.
			Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
			if (s > HEAD_SIZE) {
				// Larger squares are scaled to exactly 480 x 480; smaller ones keep their size.
				square = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
			}
			return square;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			// Closes the second stream, or the first one if an error came before its explicit
			// close.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private Uri saveHead() {
		if (headBitmap == null) {
			return null;
		}
		// The timestamp in the name keeps each save in its own file.
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90.
			headBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return Uri.fromFile(file);
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
