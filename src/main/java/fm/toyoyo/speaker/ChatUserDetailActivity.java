/*
 * Shows one chat user's avatar, name and gender icon from a ChatUserData passed serialized in the
 * launching intent. onCreate sets the layout and title bar, then finds the views before initData
 * fills them, since initData writes straight into those fields.
 */
package fm.toyoyo.speaker;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.CommUtils;

import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;

/** 用户资料详细详细 */
public class ChatUserDetailActivity extends BaseSecondFragmentActivity {
	/**
	 * Intent extra key under which the caller must put the serialized ChatUserData.
	 */
	public static final String UserData = "UserData";
	private ChatUserData userData;
	
	private ImageView userHeadImage;
	private ImageView userSex;
	private TextView userName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_user_detail);
		
		initTitleBar();
		// This screen has no use for the second right-hand title bar button.
		mRight2Btn.setVisibility(View.INVISIBLE);
		setTitle("用户资料");
		
		initView();
		initData();
	}
	
	private void initView(){
		userHeadImage = (ImageView)findViewById(R.id.userHeadImage);
		userSex = (ImageView)findViewById(R.id.userSex);
		userName = (TextView)findViewById(R.id.userName);
	}
	
	private void initData(){
		Bundle b = getIntent().getExtras();
		if(b != null){
			userData = (ChatUserData)b.getSerializable(UserData);
		}
		// With no extras or no entry under UserData, the views keep their layout defaults.
		if(userData != null){
			CommUtils.SetImage(userHeadImage, userData.userHead, 2);
			userName.setText(userData.userName);
			// Gender accepts either English or Chinese labels; any other value hides the icon.
			if(userData.userSex.equals("male") || userData.userSex.equals("男")){
				CommUtils.setCacheImageResource(userSex, R.drawable.sex_man);
			}
			else if(userData.userSex.equals("female") || userData.userSex.equals("女")){
				CommUtils.setCacheImageResource(userSex, R.drawable.sex_woman);
			}
			else{
				userSex.setVisibility(View.GONE);
			}
		}
	}
}
