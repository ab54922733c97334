/*
 * Hosts a web page in a ProgressWebView and connects it to native features: login, payment,
 * sharing, audio recording, picture selection and upload, and file choosing. The page asks for a
 * feature by navigating to a URL in the app's own scheme. MyWebViewClient intercepts that URL, and
 * handleActionData parses its JSON payload into an Action and dispatches on event, doString and
 * _do. Features that leave this screen keep their request data in a field and set a wait flag. The
 * answer later comes back through onActivityResult, onResume or a Handler message. Each answer is
 * delivered by loading a javascript: URL that calls the page's named success or error function
 * with one quoted string argument.
 */
package fm.toyoyo.speaker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.CloseAndInLinkData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.LoginData;
import cn.soltetro.protocol.RecordData;
import cn.soltetro.protocol.SelPicdData;
import cn.soltetro.protocol.SharedData;
import cn.soltetro.protocol.UpFilePage;
import cn.soltetro.protocol.UpFilePageData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.tuyouyou.activity.TuuQuickRechargeActivity;
import cn.soltetro.tuyouyou.bean.ALiPayBean;
import cn.soltetro.tuyouyou.bean.WeChatPayBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.widget.CustomMenu;

import com.alipay.sdk.pay.demo.PayResult;

import fm.toyoyo.speaker.lib.SolteTroApplication;
import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolteTro_Action extends BaseSecondFragmentActivity
{
    /**
     * Start URL from the intent. RunLoadWebView replaces it with the URL plus the common
     * parameters, so after onCreate it holds the URL actually loaded.
     */
    private String actionPageURL = "";
    private String title = "";
    /**
     * Extra parameters. When non-empty they are encrypted together with the common parameters and
     * appended; when empty only the common parameters are added.
     */
    private String withParam = "";
    /**
     * Request code for Mp3RecordActivity. It, FILECHOOSER_RESULTCODE, requestCode_camera and
     * requestCode_photo are all different values, which lets onActivityResult tell the four kinds
     * of result apart.
     */
    private static final int RECORD = 1001;

    /** 上传文件用 */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request code for the chooser started by openFileChooser. Its result is passed to
     * mUploadMessage, which is then cleared so a callback receives one value.
     */
    private final static int FILECHOOSER_RESULTCODE = 1000;

    /**
     * Every JavaScript callback to the page is sent with loadUrl on this view.
     */
    ProgressWebView ActionwebView;
    private LoginData mLoginData;
    /**
     * Wait flags mark a request from the page whose answer is still owed. The login, pay, record
     * and picture result paths each check their flag first, so a result with no pending request is
     * dropped.
     */
    private boolean waitLoginState = false;
    private boolean waitPayState = false;
    private boolean waitRecord = false;
    private boolean waitShared = false;
    private boolean waitSel = false;
    /**
     * Request data kept by handleActionData. Their success and error fields name the page's
     * JavaScript functions to call back.
     */
    private SelPicdData mSelPicdData;
    private SharedData mSharedData;
    private RecordData mRecordData;
    private GeneralBaseData mPayData;

    /** 自定义menu */
    private PopupWindow sharePopupWindow;
    /** 软件分享 */
    private cn.soltetro.thirdparty.SharedData sharedData;

    /**
     * Message code that mHandler treats as a payment result; msg.obj must then be the result
     * string that PayResult parses.
     */
    public final static int SDK_PAY_FLAG = 10000;
    private PopupWindow popupWindow;
    private TextView mRefreshBtn;

    /**
     * Static so it can be set from outside this instance before onResume reads it. -100 is both
     * the initial value and the value restored after each read. Because it is nonzero, an unset
     * code is reported to the page as an error.
     */
    public static int PayErrcode = -100;
    /**
     * Error overlay shown by onReceivedError.
     */
    private View failView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_action_main);
        failView = findViewById(R.id.failLayout);
        mCurActivityShowMenu.add(R.id.menu_set);
        mCurActivityShowMenu.add(R.id.menu_exit);

        // The intent extras are read before the init calls for two reasons: initWebView builds
        // MyWebViewClient, whose pageUrl starts from actionPageURL, and RunLoadWebView needs both
        // the URL and withParam.
        actionPageURL = this.getIntent().getStringExtra("fm.toyoyo.speaker.action_page");

        LogUtils.d("actionPageURL " + actionPageURL);
        title = this.getIntent().getStringExtra("fm.toyoyo.speaker.action_title");
        withParam = this.getIntent().getStringExtra("fm.toyoyo.speaker.with_param");

        mRefreshBtn = (TextView) findViewById(R.id.refresh);
        // initWebView must run before RunLoadWebView, which does nothing while the WebView is
        // null. initTitle relies on mRefreshBtn having been found above.
        initTitleBar();
        initWebView();
        initTitle();
        RunLoadWebView();
        ListenerButton();

        mRight2Btn.setVisibility(View.INVISIBLE);   //设置--隐藏分享按钮
        setRightFlingExit(false);
        // Tapping the error overlay reloads the current page and hides the overlay.
        failView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                ActionwebView.reload();
                failView.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState){
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Login runs in another activity, so its outcome is read here when this one returns. A
        // logged-in user gives success with the user name; otherwise the page gets
        // error('cancel'). For example, a success function cbOk and user name u1 send
        // javascript:cbOk('u1');.
        if (waitLoginState)
        {
            waitLoginState = false;
            String functionName = "";
            String retString = "";
            if (UserManager.getInstance().isLogin())
            {
                functionName = mLoginData.success;
                retString = CommUtils.getUserName();
            } else
            {
                functionName = mLoginData.error;
                retString = "cancel";
            }
            StringBuffer js = new StringBuffer();
            js.append(functionName);
            js.append("(");
            js.append("'").append(retString).append("'");
            js.append(");");
            ActionwebView.loadUrl("javascript:" + js.toString());
        }
        
        // isWXPay is set only for _do 33. That payment's code is read from the static PayErrcode
        // when the activity comes back, not through mHandler.
        if(isWXPay){
            isWXPay = false;
            handlePayResult();
        }

        // onActivityResult only prepares mp3toJs; the script is loaded here. onActivityResult runs
        // before onResume when the recorder returns, and emptying mp3toJs afterwards makes it send
        // once.
        if(waitRecord){
            waitRecord = false;
            if(!TextUtils.isEmpty(mp3toJs)){
                LogUtils.d("mp3 resul onreume loadUrl " + mp3toJs);
                ActionwebView.loadUrl(mp3toJs);
                mp3toJs = "";
            }
        }
    }
    
    private boolean isWXPay = false;
    
    /**
     * Reports the stored payment code to the page once per pending request. A code of 0 calls the
     * bean's success function and any other code calls its error function, both with the code as a
     * string. For example, -2 gives error('-2'). Only WeChatPayBean and ALiPayBean supply the
     * function names.
     */
    private void handlePayResult(){
        if (waitPayState){
            waitPayState = false;
            int errCode = PayErrcode;
            // Reset before use, so a later request cannot read this code again.
            PayErrcode = -100;
            String functionName = null;

            if (errCode == 0)
            {
                if (mPayData instanceof WeChatPayBean)
                {
                    functionName = ((WeChatPayBean)mPayData).getSuccess();
                }else if(mPayData instanceof ALiPayBean){
                    functionName = ((ALiPayBean)mPayData).getSuccess();
                }
            } else
            {
                if (mPayData instanceof WeChatPayBean)
                {
                    functionName = ((WeChatPayBean)mPayData).getError();
                }else if(mPayData instanceof ALiPayBean){
                    functionName = ((ALiPayBean)mPayData).getError();
                }
            }
            String retString = Integer.toString(errCode);
            StringBuffer js = new StringBuffer();
            js.append(functionName);
            js.append("(");
            js.append("'").append(retString).append("'");
            js.append(");");
            if(ActionwebView!=null){
                ActionwebView.loadUrl("javascript:" + js.toString());
            }
            // A native toast or dialog follows the callback for the four known codes. Any other
            // code, including the unset -100, produces only the JavaScript error call.
            switch (errCode)
            {
                case 0:
                    CommUtils.showToast(this, "支付成功");
                    break;
                case -1:
                    ConfirmDialog promptDialog = new ConfirmDialog(this);
                    promptDialog.showOnlyConfirm("支付失败", "支付失败，请重试", "确定",
                            new CustomDialogInterface.onConfirmListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                }
                            });


                    break;
                case -2:
                    CommUtils.showToast(this, "支付取消");
                    break;
                case -3:
                    CommUtils.showToast(this, "支付确认中");
                    break;
            }
        }
    }
    

    public void initTitle()
    {
        setTitle(title);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With LogUtils.ShowStyle on, the refresh button opens the current page URL in an
                // outside browser instead of reloading, and an empty URL only shows a toast.
                if(LogUtils.ShowStyle){
                    String url = ActionwebView.getUrl();
                    if(TextUtils.isEmpty(url)){
                        CommUtils.showToast(SolteTro_Action.this, "url为空");
                    }else{
                        ActivityUtils.startWapBrowser(SolteTro_Action.this, url);
                    }
                }else{
                    ActionwebView.reload();
                }
            }
        });
    }

    private void ListenerButton()
    {
        @SuppressWarnings("unused")
        View.OnTouchListener LoginListener = new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (v.getId())
                {
                case R.id.BtnBack:
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
                    } else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        CommUtils.setViewBackgroundResource(v, R.drawable.background);
                    }
                    break;
                }
                return false;
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")    
    private void initWebView()
    {
        ActionwebView = (ProgressWebView) findViewById(R.id.webview);
        ActionwebView.getSettings().setJavaScriptEnabled(true);
        ActionwebView.setHorizontalScrollBarEnabled(true);
        ActionwebView.setVerticalScrollBarEnabled(true);
        ActionwebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ActionwebView.setBackgroundColor(Color.TRANSPARENT);
        // Downloads go to MyWebViewDownLoadListener and navigation goes to MyWebViewClient.
        // Titles, storage quotas and file choosers go to MyWebChromeClient.
        ActionwebView.setDownloadListener(new MyWebViewDownLoadListener());
        ActionwebView.setOnTouchListener(this);
        ActionwebView.setWebViewClient(new MyWebViewClient(this));
        ActionwebView.setWebChromeClient(new MyWebChromeClient());

        
        ActionwebView.getSettings().setAllowFileAccess(true);
        ActionwebView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under the app's private database directory, which getDir
        // creates if it is absent.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        ActionwebView.getSettings().setDatabasePath(dir);
        ActionwebView.getSettings().setDomStorageEnabled(true);
        ActionwebView.getSettings().setGeolocationEnabled(true);
    }

    public void RunLoadWebView()
    {
        if (ActionwebView != null)
        {
            if (!TextUtils.isEmpty(withParam)){
                StringBuffer ret = new StringBuffer();
                ret.append(actionPageURL);
                if(!actionPageURL.contains("?")){
                    ret.append("?");
                }else{
                    ret.append("&");
                }
                ret.append(CommUtils.GetCommonParameterAndEncrypt(withParam));
                actionPageURL = ret.toString();
            }else{
                actionPageURL = CommUtils.addCommonParameter2Url(actionPageURL);
            }
            LogUtils.d("actionPageURL loadurl " + actionPageURL);
            ActionwebView.loadUrl(actionPageURL);
        }
    }

    /**
     * Routes every navigation in the page. URLs in the app's scheme are consumed as commands, and
     * all other URLs are loaded into the same view.
     */
    final class MyWebViewClient extends WebViewClient
    {
        SolteTro_Action action;
        /** 当前页面的地址：只有应用自己的页面可以调用应用的 scheme */
        private String pageUrl = actionPageURL;
        /**
         * pageUrl takes its first value when this client is built in initWebView, before
         * RunLoadWebView adds parameters. onPageStarted replaces it as soon as a page starts
         * loading.
         */
        public MyWebViewClient(SolteTro_Action solteTro_Action)
        {
            super();
            action = solteTro_Action;
        }

        /**
         * Always returns true, so the WebView never navigates on its own. Commands go to
         * handleUrl; other URLs are recorded in pageUrl and loaded explicitly in this view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            LogUtils.d("web shouldOverrideUrlLoading " + url);
            if (!handleUrl(url))
            {
                pageUrl = url;
                view.loadUrl(url);
            }
            return true;
        }

        private boolean handleUrl(String url)
        {
            LogUtils.d("web handleUrl " + url);
            boolean ret = false;
            int	index	= url.indexOf(CommUtils.getMetaData("scheme") + "://");
            if (index == 0)
            {
                String[] s = url.split("=");
                if (s.length == 2 && isOwnPage(pageUrl))
                {
                    String data = URLDecoder.decode(s[1]);
                    action.handleActionData(data);
                }
                ret = true;
            }
            return ret;
        }

        /** 页面的主机是应用自己网页（GetConf）的主机 */
        private boolean isOwnPage(String page)
        {
            // Compares hosts case-insensitively with the hosts of the two GetConf page URLs. A
            // null page, or a URL without a host, never matches.
            String host = page == null ? null : Uri.parse(page).getHost();
            GetConf conf = GetConf.getInstance();
            for (String own : new String[] {conf.getCreateCommunityUrl(), conf.getPost_infoUrl()})
            {
                if (host != null && host.equalsIgnoreCase(Uri.parse(own).getHost()))
                    return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Keeps pageUrl on the page actually starting. This also covers loads begun by loadUrl
            // or goBack, which do not pass through shouldOverrideUrlLoading.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The overlay stays up until tapped. With LogUtils.ShowStyle on, the error code,
            // description and failing URL are also shown in a dialog.
            failView.setVisibility(View.VISIBLE);
            if(LogUtils.ShowStyle){
                StringBuffer ret = new StringBuffer();
                ret.append("errorCode: ").append(errorCode).append(" description: ").append(description).append(" failingUrl: ").append(failingUrl);
                CommUtils.showDialog(SolteTro_Action.this, "出错了", ret.toString());
            }
        }
    }
    
    
    
    private String getUrl(){
        String id = PlayManager.getInstance().getCurPlayData().id;
        String para;
        try{
            String para1 = CommUtils.GetCommonParameter()  
                    + "&chi=" + CommUtils.ToEncoder(id) 
                    + "&kwd=" + CommUtils.ToEncoder("") 
                    + "&plt=" + CommUtils.ToEncoder("android") 
                    + "&log=" + CommUtils.ToEncoder("1");
            para = CommUtils.GetEncryptPara(para1);
        }catch(Exception e){
            LogUtils.PST(e);
            return null;
        }
        String ret = GetConf.getInstance().getDiscussAddress() + "?" + para;
        
        LogUtils.DebugLog("soltetro discuss url:" + ret);
        return ret;
    }

    /**
     * 显示分享工具框
     */
    private void showSharedWindow()
    {
        // The menu is built once, with mSharedData.shareto fixed at that moment. Later calls only
        // show it again.
        if (mSharedData != null)
        {
            if (sharePopupWindow == null)
            {
                sharePopupWindow = CustomMenu.getMenu(this, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each menu item shares through its own ShareMode, and after any item the
                        // menu slides away.
                        switch (v.getId())
                        {
                        case R.id.livelayout1:
                            doShare2WeChat();
                            break;
                        case R.id.livelayout3:
                            doShared2PYQ();
                            break;
                        case R.id.livelayout10:
                            doShare2QQ();
                            break;
                        case R.id.livelayout2:
                            doShared2QQZ();
                            break;
                        case R.id.livelayout4:
                            doShared2QWB();
                            break;
                        case R.id.livelayout7:
                            doShared2Sina();
                            break;
                        }
                        hideShareWindow();
                    }
                }, new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // A touch while the menu is showing starts the hide. Returning false lets
                        // the touch continue to other handlers.
                        if (sharePopupWindow.isShowing())
                        {
                            hideShareWindow();
                        }
                        return false;
                    }
                }, new View.OnKeyListener()
                {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        // Any key closes the menu and is consumed.
                        hideShareWindow();
                        return true;
                    }
                }, mSharedData.shareto);
            }
            // The content is first shown invisible, and Share_Show is posted rather than animating
            // here. This way the height used for the slide-in is read on a later message-loop
            // pass, after the popup has been laid out.
            sharePopupWindow.showAtLocation(findViewById(R.id.RelativeLayoutPlay), Gravity.BOTTOM, 0, 0);
            sharePopupWindow.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(Share_Show, 0);
        }
    }
    
    /**
     * shareto picks one target directly: "1" doShare2WeChat, "2" doShared2PYQ, "3" doShare2QQ, "4"
     * doShared2Sina. Any other value opens the menu of targets.
     */
    private void tryShared(){
        if(mSharedData != null){
            if (mSharedData.shareto.equals("1"))
            {
                doShare2WeChat();
            }else if (mSharedData.shareto.equals("2"))
            {
                doShared2PYQ();
            }else if (mSharedData.shareto.equals("3"))
            {
                doShare2QQ();
            }else if (mSharedData.shareto.equals("4")){
                doShared2Sina();
            }else{
                showSharedWindow();
            }
        }
    }
    
    private void doShared2Sina()
    {
        // Each share method passes the converted sharedData and this activity's handler, whose
        // switch handles ThirdPartyCommon's not-installed message codes.
        if (mSharedData != null)
        {
            ThirdPartyCommon.getInstance().share(ShareMode.SINA, handler, this,sharedData);
        }
    }
    
    private void doShared2QWB()
    {
        if (mSharedData != null)
        {
            ThirdPartyCommon.getInstance().share(ShareMode.QQ_WB, handler, this,sharedData);
        }
    }
    
    private void doShared2QQZ()
    {
        if (mSharedData != null)
        {
            ThirdPartyCommon.getInstance().share(ShareMode.QQZONE, handler, this,sharedData);
        }
    }
    
    private void doShare2QQ()
    {
        if (mSharedData != null)
        {
            ThirdPartyCommon.getInstance().share(ShareMode.QQ, handler, this,sharedData);
        }
    }
    
    private void doShared2PYQ()
    {
        if (mSharedData != null)
        {
            // Title and subTitle are swapped on sharedData itself before the WECHATRINF share.
            // Later shares from the same data therefore see the swapped order until this runs
            // again.
            String title = sharedData.title;
            sharedData.title = sharedData.subTitle;
            sharedData.subTitle = title;
            ThirdPartyCommon.getInstance().share(ShareMode.WECHATRINF, handler, this,sharedData);
        }
    }
    
    private void doShare2WeChat()
    {
        if (mSharedData != null)
        {
            ThirdPartyCommon.getInstance().share(ShareMode.WECHAT, handler, this,sharedData);
        }
    }    
    
    /**
     * Used for the page's del command. Hides the refresh button and the left title image, whose
     * click otherwise finishes the activity.
     */
    private void hideTitleBarBtn()
    {
        if (mRefreshBtn != null)
        {
            mRefreshBtn.setVisibility(View.GONE);
        }

        View view = findViewById(R.id.title_left_img);
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Message codes for the share menu animation. They share one switch with ThirdPartyCommon's
     * message codes, so all the case values are distinct.
     */
    private final int Share_Show = 100;
    private final int Share_Hide = 101;
    /**
     * True while a hide animation runs, so repeated touches or keys do not restart it. Share_Hide
     * clears it.
     */
    private boolean hideShareWindowing = false;
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) 
        {
            super.dispatchMessage(msg);
            
            View animView ;
            switch (msg.what)
            {
                // Makes the content visible and slides it up from its own height to its resting
                // place over POPWINDOW_DURATION_Share ms. For example, with h = 400 px it starts
                // 400 px below.
                case Share_Show:
                    animView = sharePopupWindow.getContentView().findViewById(R.id.contentLayout);
                    animView.setVisibility(View.VISIBLE);
                    int h = animView.getHeight();
                    
                    TranslateAnimation tla = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, h, Animation.ABSOLUTE, 0);
                    tla.setDuration(POPWINDOW_DURATION_Share);
                    tla.setInterpolator(new AccelerateDecelerateInterpolator());
                    tla.setFillAfter(true);
                    animView.startAnimation(tla);
                    break;
                // Runs once the slide-down has had its time. Dismisses the window and clears
                // hideShareWindowing so the next hide can start.
                case Share_Hide:
                    hideShareWindowing = false;
                    if(sharePopupWindow!=null&&sharePopupWindow.isShowing()){
                        sharePopupWindow.dismiss();
                    }
                    break;
                case ThirdPartyCommon.MSG_WECHAT_NOT_INSTALLED: 
                    CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
                    break;
                case ThirdPartyCommon.MSG_SINA_NOT_INSTALLED: 
                    CommUtils.showToast(getApplicationContext(), "您没有安装新浪客户端，请下载后使用！");
                    break;
            }
        }
    };
    
    /**
     * The hide delay UPMENUWINDOW_DURATION_Share equals the animation length, so the window is
     * dismissed as the slide-down ends.
     */
    public final int POPWINDOW_DURATION_Share = 300;
    public final int UPMENUWINDOW_DURATION_Share = 300;
    /**
     * Requires sharePopupWindow to exist; it is only reached from the menu's own listeners. Slides
     * the content down by its height, with fillAfter so it stays off-screen until Share_Hide
     * dismisses the window.
     */
    private void hideShareWindow()
    {
        if(sharePopupWindow.isShowing() && !hideShareWindowing)
        {
            hideShareWindowing = true;
            View animView = sharePopupWindow.getContentView().findViewById(R.id.contentLayout);
            int h = animView.getHeight();
            
            TranslateAnimation tla = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,h);
            tla.setDuration(POPWINDOW_DURATION_Share);
            tla.setInterpolator(new AccelerateDecelerateInterpolator());
            tla.setFillAfter(true);
            animView.startAnimation(tla);
            
            handler.sendEmptyMessageDelayed(Share_Hide, UPMENUWINDOW_DURATION_Share);
        }
    }
    
    /**
     * The payload must be a JSON array whose first element is the Action object; parse errors are
     * only printed. Only the click event is acted on. Branches are tested in a fixed order: named
     * doString values first, then bare _do codes, so a doString match wins over a _do match.
     */
    public void handleActionData(String data){
        Action act = new Action();
        try {
            JSONObject jo = JsonUtils.getJsonArray(new JSONArray(data), 0);
            act.parse(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(act.event.equals("click")){
            LogUtils.d("soltetro_action handleActionData " + act + "--" + data);
            // close_and_in_link also carries _do 32 and 33 and other sub-actions.
            // I_DO_CLOSE_IN_LINK opens cData.url in a new web view and finishes this one.
            if(TextUtils.equals(act.doString, "close_and_in_link")){
                if(act._do == Action.I_DO_CLOSE_IN_LINK){
                    CloseAndInLinkData cData = (CloseAndInLinkData)act.iData;
                    ActivityUtils.startWebView(this, cData.url, cData.name, "");
                    ActivityUtils.finishActivity(this);
                }else if(act._do == 32){
                    // _do 32 hands mHandler to the bean, and the result comes back as an
                    // SDK_PAY_FLAG message. mPayData is kept so handlePayResult can find the
                    // callback names.
                    waitPayState = true;
                    mPayData = act.iData;
                    act.iData.onClick(ActionwebView, mHandler);
                }else if(act._do == 33){
                    // _do 33 also sets isWXPay, so its result is read from PayErrcode in onResume
                    // when the activity returns.
                    isWXPay = true;
                    waitPayState = true;
                    mPayData = act.iData;
                    act.iData.onClick(ActionwebView, mHandler);
                }else{
                    act.iData.onClick(ActionwebView);
                }
            }else if(act.doString.equals("del")){
                hideTitleBarBtn();
            }else if(act.doString.equals("share")){
                if(act._do == Action.I_DO_SHARED){
                    mSharedData = (SharedData)act.iData;
                    // The page's SharedData is converted into the thirdparty SharedData that
                    // ThirdPartyCommon.share takes.
                    sharedData = new cn.soltetro.thirdparty.SharedData().init(mSharedData);

                    waitShared = true;
                    tryShared();
                }
                else{
                    act.iData.onClick(ActionwebView);
                }
            }else if(act._do == Action.I_DO_SHARED_TO){
                // This branch tests _do alone, so I_DO_SHARED_TO is handled for any doString not
                // matched above. It is given the share handler, not mHandler.
                act.iData.onClick(ActionwebView, handler);
            }else if(act.doString.equals("sel_pic")){
                if(act._do == Action.I_DO_SEL){
                    mSelPicdData = (SelPicdData)act.iData;
                    // waitSel stays set until onSelPicResult reports success or cancel. Camera and
                    // gallery results are accepted only while it is set.
                    waitSel = true;
                    selPic();
                }
                else{
                    act.iData.onClick(ActionwebView);
                }
            }else if(act.doString.equals("record")){
                if(act._do == Action.I_DO_RECORD){
                    mRecordData = (RecordData)act.iData;
                    // The recording comes back in onActivityResult under RECORD and is delivered
                    // to the page in onResume.
                    waitRecord = true;
                    Intent intent = new Intent(this, Mp3RecordActivity.class);
                    ActivityUtils.startActivityForResult(this, intent, RECORD);
                }
                else{
                    act.iData.onClick(ActionwebView);
                }
            }else if(act.doString.equals("back")){
                if(ActionwebView!=null){
                    ActionwebView.goBack();
                }
            }else if(act.doString.equals("close")){
                ActivityUtils.finishActivity(this);
            }else if(act._do == 32){
                waitPayState = true;
                mPayData = act.iData;
                act.iData.onClick(ActionwebView, mHandler);
            }else if(act._do == 33){
                isWXPay = true;
                waitPayState = true;
                mPayData = act.iData;
                act.iData.onClick(ActionwebView, mHandler);
            }else if(act.iData != null){
                if (act._do == Action.I_DO_LOGIN)
                {
                    waitLoginState = true;
                    mLoginData = (LoginData)act.iData;
                    // When from_quick_recharge_activity is 1, that flag is reset to 0 and
                    // SolteTroApplication.removeActivitys runs before the login screen opens. The
                    // login outcome is reported from onResume.
                    if(TuuQuickRechargeActivity.from_quick_recharge_activity == 1){
                    	TuuQuickRechargeActivity.from_quick_recharge_activity = 0;
                    	SolteTroApplication.removeActivitys();
                	}
                    ActivityUtils.startSelcetLoginActivity(this);
                }else{
                    act.iData.onClick(ActionwebView);                    
                }
            }else
                CommUtils.showToast(this, "暂不支持：" + data);
        }else{
            CommUtils.showToast(this, "暂不支持：" + data);
        }
    }

    /**
     * Builds the picture menu on first use and shows it at the bottom unless it is already
     * showing.
     */
    private void selPic(){
        if (popupWindow == null)
        {
            initPopuptWindow();
        }

        if (!popupWindow.isShowing())
        {
            popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM,
                    0, 0);
        }
    }

    /**
     * Path the camera writes to. It is set when the camera item is chosen and read when
     * requestCode_camera returns.
     */
    private final int requestCode_camera = 11;
    private String photoPath;
    private final int requestCode_photo = 12;

    @Override
    public void initPopuptWindow()
    {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.menu_pop, null,
                false);
        ListView listView = (ListView) popupWindow_view.findViewById(R.id.listView);
        ArrayList<String> menuList = new ArrayList<String>();
        menuList.add("拍照");
        menuList.add("从手机相册中选择");
        menuList.add("取消");
        MenuListAdapter adapter = new MenuListAdapter(this, menuList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3)
            {
                // Positions follow menuList: 0 camera, 1 gallery, 2 cancel. Cancel only closes the
                // menu, so no callback reaches the page and waitSel stays set.
                switch (arg2)
                {
                case 0:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to a new file in gFileFolderUpImage named after the
                    // current time in milliseconds, such as <folder>/<millis>.jpg.
                    photoPath = String.format(SolteTroApplication.gFileFolderUpImage
                            + "/%d.jpg", System.currentTimeMillis());
                    File f = new File(photoPath);
                    Uri uri = Uri.fromFile(f);
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, requestCode_camera);
                    popupWindow.dismiss();
                    break;
                case 1:
                    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                    intent1.setType("image/*");
                    startActivityForResult(intent1, requestCode_photo);
                    popupWindow.dismiss();
                    break;
                case 2:
                    popupWindow.dismiss();
                    break;
                }
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                return true;
            }
        });

        // Full-screen, focusable popup with a transparent background. A background drawable is set
        // so touches outside can dismiss it, and touches on the view or any key also close it.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x00);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (popupWindow != null && popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
    }
    
    /**
     * Clears the back history and the cache, including files on disk because of the true argument.
     */
    public void ClearHistory(){
        if(ActionwebView!=null)
        {
            ActionwebView.clearHistory();
            ActionwebView.clearCache(true);
        }
    }


    /**
     * JavaScript URL for the recording result. It is built in onActivityResult and sent in
     * onResume, and is empty when nothing is pending.
     */
    String mp3toJs = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.d("Soltetro_action onActivityResult mp3 resultCode "+resultCode+"-requestCode-" + requestCode);
        // Branches by request code. The record, gallery and camera branches also require their
        // wait flag, so results for requests the page no longer waits on are ignored.
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage)
                return;
            // A cancelled chooser or a missing intent passes null, which the WebView takes as no
            // file chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }else if(requestCode == RECORD && waitRecord){
            String url = "";
            long dur = 0;
            // A missing result intent is treated like a cancel, because url stays empty.
            if (data != null) {
            	url = data.getStringExtra("url");
            	dur = data.getLongExtra("duration", 0);
            }
            LogUtils.d("mp3 webview result "+url);
            String functionName;
            String retString;
            if(!TextUtils.isEmpty(url)){
                functionName = mRecordData.success;
                retString = url;
            }else{
                functionName = mRecordData.error;
                retString = "cancel";
            }
            StringBuffer js = new StringBuffer();
            js.append(functionName);
            js.append("(");
            
            StringBuffer js2 = new StringBuffer();
            js2.append(retString);
            if (retString.contains("?")) {
            	js2.append("&");
			}else {
				js2.append("?");
			}
            js2.append("dur=")
               .append(dur);
            String encode = TextUtils.isEmpty(url) ? retString : URLEncoder.encode(js2.toString());
            js.append("'").append(encode).append("'");
            js.append(");");
            LogUtils.d("mp3 resul loadUrl "+js.toString());
            // Not loaded here; onResume sends it once the activity is visible again.
            mp3toJs = "javascript:"+js.toString();
        }
            else if (requestCode == requestCode_photo && waitSel)
        {
            if (resultCode == RESULT_OK)
            {
                getContentResolver();
                // Gallery result: CommUtils.getPath turns the content Uri into a file path for the
                // upload. A null or empty path is treated by onSelPicResult as a cancel.
                Uri uri = data.getData();
                String img_path = CommUtils.getPath(this, uri);
                LogUtils.d("web sel pic ok path "+img_path+" uri "+uri);
                onSelPicResult(img_path);
            }else{
                LogUtils.d("web sel pic cancel");
                onSelPicResult("");
            }
        }else if (requestCode == requestCode_camera && waitSel)
        {
            if (resultCode == RESULT_OK)
            {
                LogUtils.d("web sel pic camera ok "+photoPath);
                // Camera result: the file named before launch holds the photo, so photoPath is
                // passed on.
                onSelPicResult(photoPath);
            }else{
                LogUtils.d("web sel pic camera cancel");
                onSelPicResult("");
            }
        }
    }
    
    /**
     * An empty url means cancel or failure: it calls the page's error('cancel') and ends the wait.
     * Otherwise the file is uploaded as a jpg through UpFilePage behind a wait dialog, and the
     * page's success function receives the uploaded URL.
     */
    private void onSelPicResult(String url){
        if(TextUtils.isEmpty(url)){
            waitSel = false;
            LogUtils.d("web cancel sel pic ");
            String functionName = mSelPicdData.error;
            String retString = "cancel";
            StringBuffer js = new StringBuffer();
            js.append(functionName);
            js.append("(");
            js.append("'").append(retString).append("'");
            js.append(");");
            ActionwebView.loadUrl("javascript:" + js.toString());
        }else{
            upFilePage = new UpFilePage(new Handler()
            {
                public void dispatchMessage(Message msg)
                {
                    // Every reply from the upload closes the wait dialog, whatever its code.
                    hideWaitDialog();
                    super.dispatchMessage(msg);
                    switch (msg.what) {
                    case UpFilePage.MSG_WHAT_OK:
                        waitSel = false;
                        LogUtils.d("web sel pic upload ok , url " + upFilePage.url);
                        
                        String functionName = mSelPicdData.success;
                        String retString = upFilePage.url;
                        StringBuffer js = new StringBuffer();
                        js.append(functionName);
                        js.append("(");
                        js.append("'").append(retString).append("'");
                        js.append(");");
                        ActionwebView.loadUrl("javascript:" + js.toString());
                        break;
                    case UpFilePage.MSG_WHAT_FAIL:
                    case UpFilePage.MSG_WHAT_DATA_NOT_CHANGE:
                        LogUtils.d("web sel pic upload fail " );
                        // A failed or unchanged upload is reported like a cancel, by calling this
                        // method again with an empty url.
                        onSelPicResult("");
                        break;
                    }
                }
            });
            
            // phc carries the local file path and phe the extension. refresh starts the upload,
            // whose outcome arrives at the Handler above.
            UpFilePageData data = new UpFilePageData();
            data.phc = url;
            data.phe = "jpg";
            showWaitDialog("正在上传...");
            
            upFilePage.refresh(data);
        }
    }
    
    /**
     * Kept in a field so the Handler can read upFilePage.url after the upload.
     */
    private UpFilePage upFilePage;

    /** 自定义webview使用 */
    private class MyWebViewDownLoadListener implements DownloadListener
    {
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength)
        {
            // Downloads are handed to any app that can view the URL. If none exists, the exception
            // is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.PST(e);
            }
        }

    }

    private class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            // The page's own title replaces the one passed in the intent.
            super.onReceivedTitle(view, title);
            setTitle(title);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
        {
            // Grants twice the estimated size; for example, an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);  
        }

        /**
         * These openFileChooser overloads are not overrides: older WebView versions look them up
         * by signature and call them for file inputs. Each stores the callback for
         * onActivityResult and asks only for images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType)
        {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            SolteTro_Action.this.startActivityForResult(Intent.createChooser(i,
                    "完成操作需要使用"), FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg)
        {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            SolteTro_Action.this.startActivityForResult(
                    Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
        }

        /**
         * The three-argument form ignores acceptType and capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType, String capture)
        {
            openFileChooser(uploadMsg);
        }

    }

    private boolean backOrFinish()
    {
        if (ActionwebView.canGoBack())
        {
            String url = ActionwebView.getUrl();
            if (url.indexOf(actionPageURL) != 0)
            {
                ActionwebView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View arg0)
    {
        // The left title image finishes the activity; other ids go to the base class.
        int id = arg0.getId();
        switch (id)
        {
        case R.id.title_left_img:
            ActivityUtils.finishActivity(this);
            break;
        default:
            super.onClick(arg0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // Back finishes the activity at once, without stepping back through the WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            ActivityUtils.finishActivity(this);
            ret = true;
        }else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A result that arrives while the activity is finishing is dropped.
            if(this == null || isFinishing()){
                return;
            }
            switch (msg.what)
            {
            case SDK_PAY_FLAG:
            {
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();

                // 获取交易状态码，具体状态代码请参看文档
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                int errCode = -1;

                // Maps the result status to the codes handlePayResult uses: 9000 becomes 0, 8000
                // becomes -3, 6001 becomes -2, and anything else -1. For example, 6001 leads to
                // the page's error('-2') and a cancel toast.
                if (TextUtils.equals(resultStatus, "9000"))
                    errCode = 0;
                else if (TextUtils.equals(resultStatus, "8000")) 
                {
                    errCode = -3;
                    
                }else if(TextUtils.equals(resultStatus, "6001")){
                    errCode = -2;
                    
                }else{
                    errCode = -1;
                }
                PayErrcode = errCode;
                handlePayResult();           
                break;
            }
            default:
                break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Pending messages are removed first, so no payment result reaches handlePayResult
            // after destruction; then the WebView is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            if(ActionwebView != null){
                ActionwebView.destroy();
            }
        }catch (Exception e) {
        }
    }
}
