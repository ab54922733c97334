/*
 * Shows the user's bound devices from TuuUserManager in a list and lets a tapped device be made
 * current or unbound. Tapping a row opens a list dialog. Switching saves the device's serial
 * locally, uploads its info, broadcasts NOTIFY_CURRENT_DEVICE_SN_CHANGE and closes the screen.
 * Deleting goes through a confirm dialog to requestUnBind, which records the target in deleteBean;
 * onResponseCallBack then matches the server answer by serial, drops the device, and either
 * refreshes the list or, when none remain, logs out and opens the login screen. Returning from the
 * add-device screen reloads the list.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.tuyouyou.adapter.DeviceListAdapter;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.dialog.ListDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.UnBindDeviceRequest;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

public class DeviceListActivity extends TuuBaseFragmentActivity {

    private ListView mListView;
    private DeviceListAdapter adapter;
    private ListDialog listDialog;
    private ConfirmDialog promptDialog;
    /**
     * Device most recently sent for unbinding, overwritten by each requestUnBind call;
     * onResponseCallBack removes it locally only if the response's serial equals its serial.
     */
    private GoloDeviceBean deleteBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        initTitleBar(); // 初始化标题栏设置。

        listDialog = new ListDialog(this);
        promptDialog = new ConfirmDialog(this);

        mTitleView.setText("更换当前设备");

        findViewById(R.id.v_add_device).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.lv_device_list);
        adapter = new DeviceListAdapter(this);
        mListView.setAdapter(adapter);
        // The list is filled once here; later refreshes come from onResponseCallBack and
        // onActivityResult.
        adapter.updateAdapter( TuuUserManager.getInstance().getGoloList() );
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoloDeviceBean bean = adapter.getItem(position);
                showOperationDialog(bean);
            }
        });
    }




    protected void showOperationDialog(final GoloDeviceBean bean){
        String text2 = "切换至此设备";
        GoloDeviceBean current = TuuUserManager.getInstance().getCurrentDevice();
        // When the tapped device is already current, the switch entry's text is set to an empty
        // string.
        if( current != null && current.getUid() == bean.getUid()){
            text2 = "";
        }
        String title = "设备" + bean.getSn();
        listDialog.showDialog(title, text2, "删除", "取消", new CustomDialogInterface.onOtherListener() {
            @Override
            public void onClick(View v) {
                // The current device is re-read when clicked, and choosing the one already current
                // returns without saving, uploading, notifying or closing.
                GoloDeviceBean device = TuuUserManager.getInstance().getCurrentDevice();
                if(device!=null && device.getUid() == bean.getUid()){
                    return;
                }
                // Steps run in order: persist the serial, upload the device with flag true, notify
                // listeners, redraw, then finish this screen.
                TuuUserManager.getInstance().saveCurrentDeviceToLocal(bean.getSn());
                TuuUserManager.getInstance().uploadDeviceInfoToYT( bean, mHandler, true );
                MessageNotifyManager.getInstance(DeviceListActivity.this).sendMessageEmpty( MessageNotifyManager.NOTIFY_CURRENT_DEVICE_SN_CHANGE );
                adapter.notifyDataSetChanged();
                ActivityUtils.finishActivity( DeviceListActivity.this );
            }
        }, new CustomDialogInterface.onCancelListener() {
            @Override
            public void onClick(View v) {

            }
        }, new CustomDialogInterface.onConfirmListener() {
            @Override
            public void onClick(View v) {
                String content = "您确定要从账号中删除此设备吗？";
                // With a single device left the prompt warns of logout, matching the empty-list
                // branch of onResponseCallBack.
                if(TuuUserManager.getInstance().getGoloList().size() == 1){
                    content = "您准备删除账号中唯一一个设备，删除后将自动退出登录。确定删除此设备吗？";
                }
                promptDialog.showCancelAndConfirm("删除设备", content, "取消", "删除", new CustomDialogInterface.onCancelListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, new CustomDialogInterface.onConfirmListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestUnBind(bean);
                                    }
                        });
            }
        });
    }


    /**
     * Shows a loading overlay that onResponseCallBack closes, then sends the owner id (converted
     * to int by CommUtils), the serial and the token, with this activity as the callback.
     */
    protected void requestUnBind(GoloDeviceBean bean){
        showLoading();
        deleteBean = bean;
        UnBindDeviceRequest request = new UnBindDeviceRequest();
        UserBean user = TuuUserManager.getInstance().getUser();
        request.setOuid(CommUtils.convert2int(user.getUser_id()));
        request.setSn( bean.getSn() );
        request.setToken( user.getToken() );
        NetManager.getInstance(this).requestDefault( request, null, this );
    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {
        // Loading is closed for every response, before the action is checked.
        closeLoading();
        // Only unbind responses are handled; any other action only closes the loading overlay.
        if( "userunbinding".equals( taskInfo.getRequestModel().getAction() ) ){
            if( taskInfo.getCode() == 0 ){
                Toast.makeText(this, "解除绑定成功", Toast.LENGTH_LONG).show();
                UnBindDeviceRequest requestBean = (UnBindDeviceRequest) taskInfo.getRequestModel();
                // If deletions of A then B are sent quickly, deleteBean holds B, so A's reply
                // removes nothing locally but still refreshes from the manager's list.
                if( deleteBean != null &&  requestBean.getSn().equals( deleteBean.getSn() ) ){
                    TuuUserManager.getInstance().remove( deleteBean );
                    // The removed device is uploaded with flag false, unlike the switch and
                    // refresh paths, which pass true.
                    TuuUserManager.getInstance().uploadDeviceInfoToYT( deleteBean, mHandler, false );
                }
                if(adapter != null){
                    ArrayList<GoloDeviceBean> list = TuuUserManager.getInstance().getGoloList();
                    // A null or empty list means no devices remain, so the adapter is cleared and
                    // a logged-in user is logged out.
                    if( list == null || list.size() == 0 ) {
                        adapter.updateAdapter( new ArrayList<>() );
                        if( TuuUserManager.getInstance().isLogin() ) {
                            // The mobile number is read before exitLogin and handed to the login
                            // screen as the "phonenumber" extra.
                            String phonenumber = TuuUserManager.getInstance().getUser().getMobile();
                            TuuUserManager.getInstance().exitLogin();
                            // Every open activity is removed before the login screen starts.
                            ActivityUtils.removeAllActivities();
                            // 启动登录页面
                            Intent intent = new Intent(this, TuuLoginActivity.class);
                            intent.putExtra("phonenumber", phonenumber);
                            startActivity(intent);
                        }
                    }else {
                        // With devices remaining, the current device is uploaded again, the rows
                        // are reloaded and listeners are told the current serial may have changed.
                        GoloDeviceBean bean = TuuUserManager.getInstance().getCurrentDevice();
                        TuuUserManager.getInstance().uploadDeviceInfoToYT( bean, mHandler, true );
                        adapter.updateAdapter( list );
                        MessageNotifyManager.getInstance(DeviceListActivity.this).sendMessageEmpty( MessageNotifyManager.NOTIFY_CURRENT_DEVICE_SN_CHANGE );
                    }
                }
            }else{
                Toast.makeText(this, "解除绑定失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void initHandler() {
        // Only NOTIFY_DEVICE_ONLINE_STATE is acted on, redrawing rows so online state shows; other
        // messages are ignored.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                if(msg.what == MessageNotifyManager.NOTIFY_DEVICE_ONLINE_STATE){
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }


    /**
     * Request code shared by onClick, which starts the add-device screen, and onActivityResult,
     * which recognises its return.
     */
    public final int REQUEST_CODE_Tuucheckcodeactivity = 106;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.v_add_device:// 添加设备按钮
                Intent intent = new Intent(this, TuuCheckCodeActivity.class);
                ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_Tuucheckcodeactivity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whenever this request code returns, whatever the resultCode.
        if( requestCode == REQUEST_CODE_Tuucheckcodeactivity ){
            if( adapter != null ){
                adapter.updateAdapter( TuuUserManager.getInstance().getGoloList() );
            }
        }
    }
}
