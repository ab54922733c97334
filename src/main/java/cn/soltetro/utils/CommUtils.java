package cn.soltetro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import cn.soltetro.protocol.UploadSearchData;
import cn.soltetro.tuyouyou.manager.TuuUserManager;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * Common helpers: screen size, files, request parameters, images, toasts and dialogs.
 */
public class CommUtils {

	/**
	 * How long fetched data stays fresh (ms).
	 */
	public static final long REFRESH_TIMER_OUT = 30 * 60 * 1000L;

	private static int mScreenWidth = 0;

	private static String mDeviceModel = "";
	private static String mOsVersion = "";

	private static final HashMap<Integer, Drawable.ConstantState> mImageCache = new HashMap<Integer, Drawable.ConstantState>();

	/**
	 * Screen size from the system's display metrics.
	 */
	public static void initScreenSize() {
		setScreenSize(Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * Screen size as the context's window sees it.
	 */
	public static void initScreenSize(Context context) {
		setScreenSize(context.getResources().getDisplayMetrics());
	}

	private static void setScreenSize(DisplayMetrics dm) {
		if (dm != null && dm.widthPixels > 0) {
			mScreenWidth = dm.widthPixels;
		}
	}

	public static int getScreenWidth() {
		if (mScreenWidth == 0) {
			initScreenSize();
		}
		return mScreenWidth;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Sets the app folders (in the app's external files folder, or its internal one when there is
	 * no external storage) and creates them.
	 */
	public static void InitSD() {
		Context context = SolteTroApplication.mContext;
		if (context == null) {
			return;
		}
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		String path = base.getAbsolutePath();
		SolteTroApplication.gFilePath = path + File.separator;
		SolteTroApplication.gFileFolderUpImage = path + File.separator + "upimage";
		SolteTroApplication.gFileFolderAudio = path + File.separator + "audio";
		new File(SolteTroApplication.gFilePath).mkdirs();
		new File(SolteTroApplication.gFileFolderUpImage).mkdirs();
		new File(SolteTroApplication.gFileFolderAudio).mkdirs();
	}

	/**
	 * Reads the phone data sent with every request (model, system version).
	 */
	public static void Init() {
		mDeviceModel = Build.MODEL == null ? "" : Build.MODEL;
		mOsVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/**
	 * Copies each file of the assets into the app folder, unless it is there already.
	 */
	public static void copyAllAssetsListFile(Context context) {
		try {
			String[] files = context.getAssets().list("");
			if (files == null) {
				return;
			}
			for (String name : files) {
				File target = new File(FileUtils.getAppBasePath() + name);
				if (target.exists()) {
					continue;
				}
				InputStream is;
				try {
					is = context.getAssets().open(name);
				} catch (Exception e) {
					// a folder, not a file
					continue;
				}
				FileOutputStream fos = new FileOutputStream(target);
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/**
	 * Drops the input method manager's references to views of the closing activity.
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		String[] names = new String[] {"mCurRootView", "mServedView", "mNextServedView"};
		for (String name : names) {
			try {
				Field f = imm.getClass().getDeclaredField(name);
				f.setAccessible(true);
				Object obj = f.get(imm);
				if (obj instanceof View) {
					View v = (View) obj;
					if (v.getContext() == destContext) {
						f.set(imm, null);
					} else {
						break;
					}
				}
			} catch (Throwable t) {
				// this system version has no such field
			}
		}
	}

	public static void showToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showDialog(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * Asks whether to leave the app; yes closes every screen.
	 */
	public static void showExitProgramDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Exit(activity);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Leaves the app: closes every open screen.
	 */
	public static void Exit(Activity activity) {
		SolteTroApplication.removeActivitys();
		ActivityUtils.removeAllActivities();
		activity.finish();
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isChinese(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/**
	 * Value of the application meta-data in the manifest, or "".
	 */
	public static String getMetaData(String key) {
		Context context = SolteTroApplication.mContext;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return "";
	}

	/**
	 * The logged-in user's login name (the mobile number), or "".
	 */
	public static String getUserName() {
		TuuUserManager um = TuuUserManager.getInstance();
		if (um.isLogin() && um.getUser().getMobile() != null) {
			return um.getUser().getMobile();
		}
		return "";
	}

	// ---- numbers and text

	public static int convert2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long convert2long(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double convert2doubleWithDef(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static Integer IntegerObject(String s) {
		return Integer.valueOf(convert2int(s));
	}

	public static String StringObject(int i) {
		return String.valueOf(i);
	}

	public static String byteToString(byte[] buf) {
		try {
			return new String(buf, "UTF-8");
		} catch (Exception e) {
			return new String(buf);
		}
	}

	/**
	 * A listen count as shown: "9999", "1.2万".
	 */
	public static String getCount(String count) {
		long n = convert2long(count);
		if (n >= 10000) {
			return String.format(Locale.CHINA, "%.1f万", n / 10000.0);
		}
		return String.valueOf(n);
	}

	/**
	 * The text with the characters from start to end in the colour resource.
	 */
	public static SpannableString getColorText(CharSequence str, int start, int end, int colorRes) {
		SpannableString sp = new SpannableString(str);
		int color = SolteTroApplication.mContext.getResources().getColor(colorRes);
		sp.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * Content description of a slide: its hint text, or a general one.
	 */
	public static String getCDString(Object actionType, String hintText) {
		if (!TextUtils.isEmpty(hintText)) {
			return hintText;
		}
		return "广告，点击查看详情";
	}

	/**
	 * A deep copy of the list (by serialization), or null when the items cannot be copied.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> cloneTo(List<T> src) {
		if (src == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(src);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			List<T> dest = (List<T>) ois.readObject();
			ois.close();
			return dest;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	// ---- request parameters

	public static String ToEncoder(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Appends "&amp;key=value" (value URL-encoded; null is sent as "").
	 */
	public static void addParam(StringBuffer sb, String key, String value) {
		sb.append("&").append(key).append("=").append(ToEncoder(value));
	}

	/**
	 * The parameters sent with every request: "sysid=..&amp;versionid=..&amp;channelid=..&amp;subversionid=..&amp;model=..&amp;os=..",
	 * then the logged-in user's mobile as fsp and the quick-recharge device as tsn, each while there is one.
	 */
	public static String GetCommonParameter() {
		StringBuffer sb = new StringBuffer();
		sb.append("sysid=").append(SolteTroApplication.getSysID());
		addParam(sb, "versionid", String.valueOf(SolteTroApplication.getVersionID()));
		addParam(sb, "channelid", String.valueOf(SolteTroApplication.getChannelID()));
		addParam(sb, "subversionid", String.valueOf(SolteTroApplication.getSubVersionID()));
		addParam(sb, "model", mDeviceModel);
		addParam(sb, "os", mOsVersion);
		String fsp = getUserName();
		if (!TextUtils.isEmpty(fsp)) {
			addParam(sb, "fsp", fsp);
		}
		String tsn = TuuUserManager.getInstance().getQuickRechargeTsn();
		if (!TextUtils.isEmpty(tsn)) {
			addParam(sb, "tsn", tsn);
		}
		return sb.toString();
	}

	/**
	 * The parameters as sent to the server's pages. No cipher is agreed with the server, so they
	 * go as they are.
	 */
	public static String GetEncryptPara(String para) {
		return para;
	}

	/**
	 * The common parameters followed by the page's own ("&amp;k=v..." or "k=v...").
	 */
	public static String GetCommonParameterAndEncrypt(String withParam) {
		String para = GetCommonParameter();
		if (!TextUtils.isEmpty(withParam)) {
			para += withParam.startsWith("&") ? withParam : "&" + withParam;
		}
		return GetEncryptPara(para);
	}

	public static String addCommonParameter2Url(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + GetEncryptPara(GetCommonParameter());
	}

	/**
	 * The search request: type ("radio", "dj", "community"), keyword and start position.
	 */
	public static UploadSearchData setUploadSearchData(String type, String kwd, int start) {
		UploadSearchData data = new UploadSearchData();
		data.type = type;
		data.kwd = kwd;
		data.start = start;
		return data;
	}

	// ---- views and images

	public static void initListView(ListView listView) {
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Slower page changes for the ad slides.
	 */
	public static void changeViewPagerSpeedScroll(ViewPager viewPager) {
		setViewPagerScroller(viewPager, 800);
	}

	/**
	 * Page changes of the tab pagers.
	 */
	public static void changeViewTabPagerSpeedScroll(ViewPager viewPager) {
		setViewPagerScroller(viewPager, 300);
	}

	private static void setViewPagerScroller(ViewPager viewPager, int duration) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new FixedSpeedScroller(viewPager.getContext(), duration));
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private static class FixedSpeedScroller extends Scroller {
		private final int mDuration;

		FixedSpeedScroller(Context context, int duration) {
			super(context, new Interpolator() {
				public float getInterpolation(float t) {
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			});
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	public static void setViewBackgroundResource(View v, int resId) {
		v.setBackgroundResource(resId);
	}

	/**
	 * Shows the image resource; the loaded drawable is kept and shared for later calls.
	 */
	public static void setCacheImageResource(ImageView imageView, int resId) {
		setCacheImageResource(imageView.getContext(), imageView, resId);
	}

	public static void setCacheImageResource(Context context, ImageView imageView, int resId) {
		Drawable.ConstantState state = mImageCache.get(resId);
		if (state == null) {
			Drawable d = context.getResources().getDrawable(resId);
			state = d.getConstantState();
			if (state == null) {
				imageView.setImageDrawable(d);
				return;
			}
			mImageCache.put(resId, state);
		}
		imageView.setImageDrawable(state.newDrawable(context.getResources()));
	}

	public static void setImage(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * Loads the image of the URL; type 2 is a head picture (shown round).
	 */
	public static void SetImage(ImageView imageView, String url, int type) {
		ImageLoader.getInstance().displayImage(url, imageView, getImageOption(type));
	}

	public static void SetImageForTUU(ImageView imageView, String url, int type) {
		ImageLoader.getInstance().displayImage(url, imageView, getImageOption(type));
	}

	private static DisplayImageOptions getImageOption(int type) {
		ColorDrawable empty = new ColorDrawable(0xFFDDDDDD);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnLoading(empty)
				.showImageForEmptyUri(empty).showImageOnFail(empty).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (type == 2) {
			builder.displayer(new RoundedBitmapDisplayer(1000));
		}
		return builder.build();
	}

	/**
	 * JPEG bytes of the bitmap, quality lowered in steps until they fit in maxKb kilobytes.
	 */
	public static byte[] compressImage_byte(Bitmap image, int maxKb, boolean needRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.toByteArray().length / 1024 > maxKb && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		if (needRecycle) {
			image.recycle();
		}
		return baos.toByteArray();
	}

	/**
	 * Path of the app logo file used by shares; written from the launcher icon when missing.
	 */
	public static String getShareLogoPath() {
		String path = FileUtils.getAppBasePath() + "share_logo.png";
		if (!new File(path).exists()) {
			Bitmap bmp = BitmapFactory.decodeResource(SolteTroApplication.mContext.getResources(), R.drawable.ic_launcher);
			if (bmp != null) {
				FileUtils.saveHeaderBitmap(bmp, path);
			}
		}
		return path;
	}

	/**
	 * File path of a picked image (file or media content URI), or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
