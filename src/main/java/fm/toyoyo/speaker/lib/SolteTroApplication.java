package fm.toyoyo.speaker.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import cn.soltetro.utils.CommUtils;

/**
 * The application: global state of the app, its ids (system, version, channel) and the image
 * loader with the display options of each kind of picture.
 */
public class SolteTroApplication extends Application {

	/**
	 * The activity in front (each base activity sets itself); the application until then.
	 */
	public static Context mContext;

	/**
	 * Screens of the login and recharge flow, closed together by removeActivitys().
	 */
	public static List<Activity> activitys = new ArrayList<Activity>();

	/** The main screen is running. */
	public static boolean mRunning = false;
	public static boolean mRefreshRecommendList = false;
	/** -1 once the main screen has handled its start. */
	public static int isFromWelcome = 0;

	/** Version name of the app ("1.0"). */
	public static String gVersionInfo = "";

	/** App folder (ends in "/"), folder of pictures to upload and folder of recordings. */
	public static String gFilePath = "";
	public static String gFileFolderUpImage = "";
	public static String gFileFolderAudio = "";

	/** Sample size for decoding pictures; -1 until set. */
	public static int BitmapInSampleSize = -1;

	/** Id of this product's system (Android app). */
	private static final int SYS_ID = 1;
	private static final int SUB_VERSION_ID = 0;
	private static int mVersionID = 0;
	private static int mChannelID = 0;

	private static DisplayImageOptions mSlideHeadOption;
	private static DisplayImageOptions mSecHeadOption;
	private static DisplayImageOptions mCollectOption;
	private static DisplayImageOptions mCategoryOption;
	private static DisplayImageOptions mAlbumOption;
	private static DisplayImageOptions mAlbumRoundOption;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			gVersionInfo = pi.versionName == null ? "" : pi.versionName;
			mVersionID = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setIntChannelIDCode(this);
		CommUtils.InitSD();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(buildOption(0xFFDDDDDD, 0)).build());
	}

	public static int getSysID() {
		return SYS_ID;
	}

	public static int getVersionID() {
		return mVersionID;
	}

	public static int getChannelID() {
		return mChannelID;
	}

	public static int getSubVersionID() {
		return SUB_VERSION_ID;
	}

	/**
	 * Reads the channel id from the application meta-data "channel" of the manifest (0 when
	 * there is none).
	 */
	public static void setIntChannelIDCode(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object channel = ai.metaData.get("channel");
				if (channel != null) {
					mChannelID = CommUtils.convert2int(String.valueOf(channel));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This build updates itself with the apk the server offers.
	 */
	public static boolean supportUpdataVersion() {
		return true;
	}

	/**
	 * Closes the screens kept in activitys.
	 */
	public static void removeActivitys() {
		List<Activity> list = new ArrayList<Activity>(activitys);
		activitys.clear();
		for (Activity activity : list) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * True in portrait.
	 */
	public static boolean getScreenOrientation() {
		return mContext == null
				|| mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Ad slides. */
	public static DisplayImageOptions getSlideHeadOption() {
		if (mSlideHeadOption == null) {
			mSlideHeadOption = buildOption(0xFFE8E8E8, 0);
		}
		return mSlideHeadOption;
	}

	/** Second-level banners. */
	public static DisplayImageOptions getSecHeadOption() {
		if (mSecHeadOption == null) {
			mSecHeadOption = buildOption(0xFFE8E8E8, 0);
		}
		return mSecHeadOption;
	}

	/** Collected items. */
	public static DisplayImageOptions getCollectOption() {
		if (mCollectOption == null) {
			mCollectOption = buildOption(0xFFDDDDDD, 0);
		}
		return mCollectOption;
	}

	/** Category icons. */
	public static DisplayImageOptions getCategoryOption() {
		if (mCategoryOption == null) {
			mCategoryOption = buildOption(0xFFDDDDDD, 0);
		}
		return mCategoryOption;
	}

	/** Album covers and list logos. */
	public static DisplayImageOptions getAlbumOption() {
		if (mAlbumOption == null) {
			mAlbumOption = buildOption(0xFFDDDDDD, 0);
		}
		return mAlbumOption;
	}

	/** Album covers with round corners. */
	public static DisplayImageOptions getAlbumRoundOption(Context context) {
		if (mAlbumRoundOption == null) {
			mAlbumRoundOption = buildOption(0xFFDDDDDD, CommUtils.dip2px(context, 6));
		}
		return mAlbumRoundOption;
	}

	private static DisplayImageOptions buildOption(int placeholderColor, int cornerRadius) {
		ColorDrawable placeholder = new ColorDrawable(placeholderColor);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (cornerRadius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
		}
		return builder.build();
	}
}
