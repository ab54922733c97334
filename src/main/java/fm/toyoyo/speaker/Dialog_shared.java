/*
 * A share sheet that sits at the bottom of the screen. The constructor inflates the share layout
 * and makes this dialog the click listener for each button. Callers should supply share content
 * through one of the initSharedData overloads before a button is tapped, because the click paths
 * read sharedData. A tap does one of three things: it opens the in-app community share screen, it
 * composes an SMS invitation, or it passes sharedData and the stored handler to ThirdPartyCommon
 * with a per-platform ShareMode. On every path except the login redirect, the tap then shows a
 * waiting toast and cancels the dialog.
 */
package fm.toyoyo.speaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.UserManager;

public class Dialog_shared extends Dialog implements View.OnClickListener {
	 private View rootView;
	 private SharedData sharedData;
	 private Handler handler;
	 private Activity activity;

	 public Dialog_shared(Activity activity ) {
		 super(activity, R.style._dialog_bg);
		 this.activity = activity;
		 initUI();
	 }
	 
	 public void initSharedData(SharedData sharedData,Handler handler){
		 this.sharedData = sharedData;
		 this.handler = handler;
	 }
	 private void hideSinaIcon(){
		 rootView.findViewById(R.id.btn_share_sinaweibo).setVisibility(View.GONE);
	 }
	 /**
	  * Mode 0 hides the community, Sina, QQ, Qzone and Tencent Weibo buttons, which leaves WeChat,
	  * Moments and SMS. Any other mode changes nothing, and this class never makes hidden buttons
	  * visible again.
	  */
	 public void showMode(int mode){
		 if(mode == 0){
			 rootView.findViewById(R.id.btn_share_community).setVisibility(View.GONE);
			 hideSinaIcon();
			 rootView.findViewById(R.id.btn_share_qq).setVisibility(View.GONE);
			 rootView.findViewById(R.id.btn_share_qzone).setVisibility(View.GONE);
			 rootView.findViewById(R.id.btn_share_tencentweibo).setVisibility(View.GONE);
		 }
	 }
	 /**
	  * If a SharedData already exists it is reused, so a second call overwrites the same object
	  * through init(data) instead of creating a new one. The object and the handler are then
	  * stored by the other overload.
	  */
	 public void initSharedData(GeneralBaseData data,Handler handler){
		 if(sharedData == null){
			 sharedData = new SharedData();
		 }
		 sharedData.init(data);
		 initSharedData(sharedData,handler);
	 }

	 private void initUI() {
	  LayoutInflater inflater = LayoutInflater.from(activity);
	  // The layout is inflated with a null parent, so the root element's layout_ attributes are
	  // not applied; show() sets the window width instead.
	  rootView = inflater.inflate(R.layout.dialog_share, null);
	  rootView.findViewById(R.id.btn_share_community).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_weChat_moments).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_weChat).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_sinaweibo).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_qq).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_tencentweibo).setOnClickListener(this);
	  rootView.findViewById(R.id.btn_share_message).setOnClickListener(this);
	  setContentView(rootView);
	  
	  setCanceledOnTouchOutside(true);
	  setCancelable(true);
	 }
	 
	 @Override
	 public void show() {
	  // Gravity, animation and full screen width are set on the window before super.show(), so the
	  // sheet spans the screen and enters from the bottom. These attributes are reapplied on every
	  // show.
	  Window window = getWindow();
	  window.setGravity(Gravity.BOTTOM);
	  window.setWindowAnimations(R.style._dialog_animation);
	  WindowManager.LayoutParams lp = window.getAttributes();
	  lp.width = CommUtils.getScreenWidth();
	  window.setAttributes(lp);
	  super.show();
	 }
	 
	 @Override
	 public void hide() {
	  super.hide();
	 }
	 @Override
	 public void cancel() {
	  super.cancel();
	 }
	 
	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.btn_share_community: {
			 // When the user is not logged in, the dialog stays open. The return skips the toast
			 // and the cancel at the end, and the login screen opens instead.
			 if (!UserManager.getInstance().isLogin()) {
					ActivityUtils.startSelcetLoginActivity(v.getContext());
					return;
				 }
			 Intent intent = new Intent(v.getContext(), Share2CommunityActivity.class);
			 intent.putExtra("data", sharedData);
			 // The request code 10055 identifies this launch to the owning activity's result
			 // handling.
			 ActivityUtils.startActivityForResult(activity, intent, 10055);
		 }
			 break;
		case R.id.btn_share_message: {
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			// The SMS text uses sharedData.title as the group number and sharedData.subTitle as
			// the verification code, so for this path those two fields must hold exactly those
			// values.
			sendIntent.putExtra("sms_body", "我邀请你加入群号为“"+sharedData.title+"”的智能助手对讲群，验证码为“"+sharedData.subTitle+"”，快来一起对讲吧！【优听无限】");
			sendIntent.setType("vnd.android-dir/mms-sms");
			ActivityUtils.startActivityForResult(activity,sendIntent, 101);
		}
			break;
		case R.id.btn_share_weChat_moments:
			// The third-party cases differ only in ShareMode. Each one passes the handler and
			// sharedData from the most recent initSharedData call.
			ThirdPartyCommon.getInstance().share(ShareMode.WECHATRINF, handler, activity, sharedData);
			break;
		case R.id.btn_share_weChat:
			ThirdPartyCommon.getInstance().share(ShareMode.WECHAT, handler, activity, sharedData);
			break;  
		case R.id.btn_share_sinaweibo:
			ThirdPartyCommon.getInstance().share(ShareMode.SINA, handler, activity, sharedData);
			break;
		case R.id.btn_share_qq:
			ThirdPartyCommon.getInstance().share(ShareMode.QQ, handler, activity, sharedData);
			break;
		case R.id.btn_share_qzone:
			ThirdPartyCommon.getInstance().share(ShareMode.QQZONE, handler, activity, sharedData);
			break;
		case R.id.btn_share_tencentweibo:
			ThirdPartyCommon.getInstance().share(ShareMode.QQ_WB, handler, activity, sharedData);
			break;
		default:
			break;
		}
		// Every case reaches this point except the login redirect, including ids that match no
		// case, so the dialog closes right after a share is launched.
		Toast.makeText(v.getContext(), "正在分享中，请稍候", Toast.LENGTH_SHORT).show();	
		cancel();
	 }
}
