/*
 * Shows the signed-in user's account details (phone number, nickname, avatar, bound device and its
 * online state) and lets the user change the avatar, open the nickname dialog, open the device
 * list or leave with a logout result. The avatar change runs through onActivityResult in stages. A
 * camera capture or gallery pick yields an image Uri, which goes to ShowHeadImageActivity under
 * request code 13. That result is decoded, saved to the path TuuUserManager supplies and uploaded
 * on a background thread. The thread reports back only by posting MSG_WHAT_UPLOAD_HEADER_SUCCESS
 * or MSG_WHAT_UPLOAD_HEADER_FAIL to mHandler, which also handles device online-state and user-info
 * notifications.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ReviseNickNameDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.utils.HttpPostUploadUtil;
import cn.soltetro.tuyouyou.utils.ImageUtils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.MenuListAdapter;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.ShowHeadImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看账户信息
 */

public class AccountInfoActivity extends TuuBaseFragmentActivity {

    private TextView tv_phone_number;
    /**
     * Snapshot of the manager's user taken in onCreate; initViews reads the phone number from it.
     */
    private UserBean user;
    private TextView tv_nick_name;
    private ImageView iv_headerview;
    //当前绑定的设备
    private TextView tv_device_number;
    private TextView tv_device_state;
    /**
     * Checked in onActivityResult outside the RESULT_OK test, so the device labels refresh however
     * the device list screen was closed.
     */
    public final int REQUEST_CODE_DeviceListActivity = 105;
    /**
     * Built lazily on the first avatar tap and reused afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * Camera and gallery request codes; both lead to the preview step, which uses the literal 13.
     */
    private final int requestCode_camera = 11;
    private final int requestCode_photo = 12;
    /**
     * Codes the upload thread posts to mHandler; on success msg.obj carries the uploaded image
     * URL.
     */
    public static final int MSG_WHAT_UPLOAD_HEADER_SUCCESS = 106;
    public static final int MSG_WHAT_UPLOAD_HEADER_FAIL = 107;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        // Must run before initViews, which dereferences user for the phone number.
        user = TuuUserManager.getInstance().getUser();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        initTitleBar();
        mTitleView.setText("查看账号信息");
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        iv_headerview = (ImageView) findViewById(R.id.iv_headerview);
        CommUtils.SetImageForTUU(iv_headerview,
                TuuUserManager.getInstance().getUser().getFace_url(), 2);
        // Each of these four views sends clicks to onClick below, which switches on the view id.
        findViewById(R.id.iv_xiepinglun).setOnClickListener(this);
        findViewById(R.id.rl_header).setOnClickListener(this);
        findViewById(R.id.rl_current_device).setOnClickListener(this);
        findViewById(R.id.tv_exit_login).setOnClickListener(this);
        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        tv_device_state = (TextView) findViewById(R.id.tv_device_state);
        tv_phone_number.setText(user.getMobile());


        // A bound device starts out labelled offline ("离线"); the label changes only when the
        // handler receives NOTIFY_DEVICE_ONLINE_STATE. With no device both labels are blank.
        GoloDeviceBean device = TuuUserManager.getInstance().getCurrentDevice();
        if (device == null) {
            tv_device_number.setText("");
            tv_device_state.setText("");
        } else {
            tv_device_number.setText(device.getSn());
            tv_device_state.setText("离线");
        }
        // Asks the manager for device state with this activity; the result is applied in the
        // handler, not here.
        TuuUserManager.getInstance().requestDeviceState(this);

        UserBean user =TuuUserManager.getInstance().getUser();
        String nickName = user.getNick_name();
        // Falls back to the phone number when the nickname is null or empty.
        if (TextUtils.isEmpty(nickName)) {
            tv_nick_name.setText(user.getMobile()+"");
        } else {
            tv_nick_name.setText(nickName);
        }

    }

    /**
     * Response callbacks are ignored on this screen.
     */
    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {

    }

    @Override
    public void initHandler() {
        // The upload thread posts its results here, so view updates and closeLoading run on the
        // thread that created this Handler, not on the worker.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_WHAT_UPLOAD_HEADER_SUCCESS:
                        closeLoading();
                        CommUtils.showToast(AccountInfoActivity.this, "修改成功");
                        // URL taken from the upload response's data.url field by the upload
                        // thread.
                        String face_url = (String) msg.obj;

                        // Order: update the in-memory user, persist it, broadcast the change, then
                        // send the updated user to the server along with mHandler. The broadcast
                        // uses the same NOTIFY_USERINFO_CHANGE code that this handler handles
                        // below.
                        UserBean user = TuuUserManager.getInstance().getUser();
                        user.setFace_url(face_url);
                        TuuUserManager.getInstance().saveUserToLocal(user);
                        //上传数据到服务器
                        MessageNotifyManager.getInstance(AccountInfoActivity.this).sendMessageEmpty(MessageNotifyManager.NOTIFY_USERINFO_CHANGE);
                        TuuUserManager.getInstance().uploadRegisteInfoToYT(user,mHandler);

                        break;
                    case MSG_WHAT_UPLOAD_HEADER_FAIL:
                        closeLoading();
                        CommUtils.showToast(AccountInfoActivity.this, "修改失败");

                        break;
                    // 设备在线状态更新
                    case MessageNotifyManager.NOTIFY_DEVICE_ONLINE_STATE:
                        // A device counts as online when isExist finds it in the online list (any
                        // result other than -1): green "在线". It shows gray "离线" when not found or
                        // when no device is bound.
                        if (tv_device_state != null) {
                            GoloDeviceBean  currentBean =  TuuUserManager.getInstance().getCurrentDevice();
                            if (null != currentBean)
                            {
                                if (TuuUserManager.getInstance().isExist(TuuUserManager.getInstance().getOnlineDeviceList(),currentBean) != -1)
                                {
                                    tv_device_state.setText("在线");
                                    tv_device_state.setTextColor(getResources().getColor(R.color.text_green));
                                } else {
                                    tv_device_state.setText("离线");
                                    tv_device_state.setTextColor(getResources().getColor(R.color.text_gray));
                                }
                            } else {
                                tv_device_state.setText("离线");
                                tv_device_state.setTextColor(getResources().getColor(R.color.text_gray));
                            }
                        }
                        break;
                    // 昵称或头像已修改
                    case MessageNotifyManager.NOTIFY_USERINFO_CHANGE:

                        // Refreshes nickname and avatar from the manager's current user. Unlike
                        // initViews, no phone-number fallback is applied to the nickname here.
                        if (tv_nick_name != null) {
                            tv_nick_name.setText(TuuUserManager.getInstance().getUser().getNick_name());
                        }
                        if (iv_headerview != null) {
                            CommUtils.SetImageForTUU(iv_headerview,
                                    TuuUserManager.getInstance().getUser().getFace_url(), 2);
                        }

                        break;
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            // The popup is shown at the bottom of the decor view only if not already showing, so
            // repeated taps do not reopen it.
            case R.id.rl_header:
                //上传头像

                if (popupWindow == null) {
                    initPopuptWindow();
                }
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);
                }

                break;
            case R.id.iv_xiepinglun:
                //修改昵称
                ReviseNickNameDialog nicknameDialog = new ReviseNickNameDialog(this);
                nicknameDialog.showMe();
                break;
            // With no bound device only a toast appears; otherwise the device list opens for a
            // result that onActivityResult handles.
            case R.id.rl_current_device:
                //当前绑定的设备
                GoloDeviceBean deviceBean = TuuUserManager.getInstance().getCurrentDevice();
                if (deviceBean == null) {
                    Toast.makeText(this, "当前未绑定任何设备", Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(this, DeviceListActivity.class);
                    ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_DeviceListActivity);
                }

                break;
            // Nothing is cleared here; the caller receives RESULT_OK with the "exit" extra set to
            // true and decides what logging out means.
            case R.id.tv_exit_login:
                //退出登录
                Intent inten = new Intent();
                inten.putExtra("exit", true);
                setResult(RESULT_OK, inten);
                ActivityUtils.finishActivity(this);
                break;
        }
    }
    /**
     * Builds a full-screen popup holding a three-item menu. List positions 0, 1 and 2 map to
     * camera, gallery and cancel in the order the items are added, so reordering menuList means
     * changing the switch too.
     */
    public void initPopuptWindow() {
        View popupWindow_view = getLayoutInflater().inflate(
                R.layout.menu_pop, null, false);
        ListView listView = (ListView) popupWindow_view
                .findViewById(R.id.listView);

        ArrayList<String> menuList = new ArrayList<String>();
        menuList.add("拍照");
        menuList.add("从手机相册中选择");
        menuList.add("取消");
        MenuListAdapter adapter = new MenuListAdapter(AccountInfoActivity.this,
                menuList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A fresh timestamp name is set before the path is read, so each capture
                        // gets a new file. onActivityResult reads the same path back for
                        // requestCode_camera, so the name must not change in between.
                        TuuUserManager.getInstance().setHeaderPicName(System.currentTimeMillis()+"");
                        String photoPath = TuuUserManager.getInstance().getHeaderPicPath();
                        File f = new File(photoPath);
                        Uri uri = Uri.fromFile(f);
                        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                        // With EXTRA_OUTPUT the camera writes the full image to that file, which
                        // is why the camera result is read from the file path and not from the
                        // returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, requestCode_camera);
                        popupWindow.dismiss();
                        break;
                    case 1:
                        // Lets the user pick an image from any content provider; the chosen Uri
                        // comes back as the result intent's data.
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, requestCode_photo);
                        popupWindow.dismiss();
                        break;
                    case 2:
                        popupWindow.dismiss();
                        break;
                }
            }
        });
        // Any key event on the list dismisses the popup and is consumed by returning true.
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int whichButton, KeyEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });
        // MATCH_PARENT in both directions makes the popup cover the whole screen, so touches
        // outside the list land on popupWindow_view; the last argument makes it focusable.
        popupWindow = new PopupWindow(popupWindow_view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Alpha 0, so the activity stays visible behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // Touches that reach the root view without being consumed by a child such as the list
        // dismiss the popup; returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                return false;
            }

        });
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    /**
     * Camera (11) and gallery (12) results both go to the preview activity under code 13, and the
     * code-13 result starts the upload; all three need RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCode_photo) {
                ContentResolver resolver = getContentResolver();
                // The gallery Uri is passed both as the "imageUri" extra and as the intent data;
                // the camera branch below sets only the data.
                Uri originalUri = data.getData();
                Intent intent = new Intent();
                intent.setClass(this, ShowHeadImageActivity.class);
                intent.putExtra("imageUri", originalUri);
                intent.setData(originalUri);
                startActivityForResult(intent, 13);
            } else if (requestCode == requestCode_camera) {
                // Reads back the path set just before the camera was launched.
                String photoPath = TuuUserManager.getInstance().getHeaderPicPath();
                File file = new File(photoPath);
                Uri originalUri = Uri.fromFile(file);
                Intent intent = new Intent();
                intent.setClass(this, ShowHeadImageActivity.class);
                intent.setData(originalUri);
                startActivityForResult(intent, 13);
            } else if (requestCode == 13) {
                // The preview's image is decoded, then saved under a new timestamp name. The
                // uploaded file is therefore separate from the camera capture file.
                Bitmap bitmap = ImageUtils.initImage(data.getData(), this);
                TuuUserManager.getInstance().setHeaderPicName(System.currentTimeMillis()+"");
                final String photoPath = TuuUserManager.getInstance().getHeaderPicPath();
                FileUtils.saveHeaderBitmap(bitmap, photoPath);
                //进行头像上传
                final String url = "http://upload.example:5101/file/?ouid="+TuuUserManager.getInstance().getUser().getUser_id()+"&token="+TuuUserManager.getInstance().getUser().getToken()+"&appid="+"APP_ID_PLACEHOLDER";
                // The loading indicator is closed in the handler's success and failure cases.
                showLoading();
                // The network upload runs off the UI thread; its outcome reaches the UI only
                // through mHandler messages.
                new Thread(new Runnable() {
                    public void run() {
                        // Multipart form: text field name=pic and file field userfile pointing at
                        // the saved image.
                        Map<String, String> textMap = new HashMap<String, String>();
                        //可以设置多个input的name，value
                        textMap.put("name", "pic");
                        //设置多个上传的文件
                        Map<String, String> fileMap = new HashMap<String, String>();
                        //userfile 为上传文件的表单字段名
                        fileMap.put("userfile",photoPath);
                        String ret = HttpPostUploadUtil.formUpload(url, textMap, fileMap);
                        // A null or empty response is reported as a failure.
                        if(!TextUtils.isEmpty(ret))
                        {
                            try {
                                JSONObject js = new JSONObject(ret);
                                // A missing code stays -1 and counts as failure. For example,
                                // {"code":0,"data":{"url":"u"}} posts SUCCESS with "u", while any
                                // nonzero code posts FAIL.
                                int code = -1;
                                if (!js.isNull("code")) {

                                    code = js.getInt("code");
                                }
                                String msg = "";
                                if (!js.isNull("msg")) {

                                    msg = js.getString("msg");
                                }

                                if (code==0) {
                                    JSONObject json = js.getJSONObject("data");
                                    if (!json.isNull("url"))
                                    {
                                        String photo_url = json.getString("url");
                                        Message message=new Message();
                                        message.what=MSG_WHAT_UPLOAD_HEADER_SUCCESS;
                                        message.obj=photo_url;
                                        mHandler.sendMessage(message);
                                    }

                                }else{
                                    Message message=new Message();
                                    message.what=MSG_WHAT_UPLOAD_HEADER_FAIL;
                                    message.obj="";
                                    mHandler.sendMessage(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message message=new Message();
                                message.what=MSG_WHAT_UPLOAD_HEADER_FAIL;
                                message.obj="";
                                mHandler.sendMessage(message);
                            }

                        }
                        else
                        {
                            Message message=new Message();
                            message.what=MSG_WHAT_UPLOAD_HEADER_FAIL;
                            message.obj="";
                            mHandler.sendMessage(message);
                        }
                    }}).start();

            }
        }
        // Refreshes device number and online state after the device list closes, using the same
        // online test as the handler.
        if (requestCode == REQUEST_CODE_DeviceListActivity) {
            GoloDeviceBean device = TuuUserManager.getInstance().getCurrentDevice();
            if (device == null) {
                tv_device_number.setText("");
                tv_device_state.setText("");
            } else {
                tv_device_number.setText(device.getSn());
                if (null != device)
                {
                    if (TuuUserManager.getInstance().isExist(TuuUserManager.getInstance().getOnlineDeviceList(),device) != -1)
                    {
                        tv_device_state.setText("在线");
                        tv_device_state.setTextColor(getResources().getColor(R.color.text_green));
                    } else {
                        tv_device_state.setText("离线");
                        tv_device_state.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                } else {
                    tv_device_state.setText("离线");
                    tv_device_state.setTextColor(getResources().getColor(R.color.text_gray));
                }
            }
        }


    }
}
