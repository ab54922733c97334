/*
 * Describes one UI action parsed from server JSON: an event kind (click, long click, load or
 * nothing) and a "do" keyword that names what to run. parse reads the event and turns the keyword
 * into an integer code through getActionDo. It then builds the matching GeneralBaseData subclass
 * from the JSON object stored under that same keyword and stamps it with a type number. Later,
 * onClick, onLongClick and onLoad forward to that data object only when the stored event fits. The
 * static helpers fan one view event out over a whole list of actions.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.tuyouyou.bean.ALiPayBean;
import cn.soltetro.tuyouyou.bean.ShareDataYQYJ;
import cn.soltetro.tuyouyou.bean.WeChatPayBean;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serializing an Action also serializes the data object held in iData, since that field is not
 * transient.
 */
public class Action implements Serializable{
    private static final long serialVersionUID = 2L;
    public static final String EVENT_NOTHING = "nothing"; 
    public static final String EVENT_CLICK = "click";
    public static final String EVENT_LONG_CLICK = "long_click";
    public static final String EVENT_LOAD = "load";
    
    /**
     * Each do keyword is paired with an integer code, and getActionDo is where this class maps the
     * string to the code. A new keyword therefore needs a constant pair, a branch in getActionDo
     * and a case in parse.
     */
    public static final String DO_GENERAL_LIST = "general_list";
    public static final int I_DO_GENERAL_LIST = 1;
    public static final String DO_RADIO_DETAILS = "radio_details";
    public static final int I_DO_RADIO_DETAILS = 2;
    public static final String DO_PROGRAM_DETAILS = "program_details";
    public static final int I_DO_PROGRAM_DETAILS = 3;
    public static final String DO_DJ_DETAILS = "dj_details";
    public static final int I_DO_DJ_DETAILS = 4;
    public static final String DO_AOD_DETAILS = "aod_details";
    public static final int I_DO_AOD_DETAILS = 5;
    public static final String DO_ALBUM_DETAILS = "album_details";
    public static final int I_DO_ALBUM_DETAILS = 6;
    public static final String DO_CHAPTER_DETAILS = "chapter_details";
    public static final int I_DO_CHAPTER_DETAILS = 7;
    public static final String DO_CHAPTER_PLAY = "chapter_play";
    public static final int I_DO_CHAPTER_PLAY = 8;
    public static final String DO_RADIO_PLAY = "radio_play";
    public static final int I_DO_RADIO_PLAY = 9;
    public static final String DO_AOD_PLAY = "aod_play";
    public static final int I_DO_AOD_PLAY = 10;
    public static final String DO_ALBUM_PLAY = "album_play";
    public static final int I_DO_ALBUM_PLAY = 11;
    public static final String DO_OUT_LINK = "out_link";
    public static final int I_DO_OUT_LINK = 12;
    public static final String DO_IN_LINK = "in_link";
    public static final int I_DO_IN_LINK = 13;
    public static final String DO_HIDE_LINK = "hide_link";
    public static final int I_DO_HIDE_LINK = 14;
    public static final String DO_AUTO_APK_DOWNLOAD = "auto_apk_download";
    public static final int I_DO_AUTO_APK_DOWNLOAD = 15;
    public static final String DO_MANUAL_APK_DOWNLOAD = "manual_apk_download";
    public static final int I_DO_MANUAL_APK_DOWNLOAD = 16;
    public static final String DO_RECOMMEND = "recommend";
    public static final int I_DO_RECOMMEND =17;
    public static final String DO_ALBUM_LIST = "album_list";
    public static final int I_DO_ALBUM_LIST = 18;
    public static final String DO_RADIO_AREAS = "radio_areas";
    public static final int I_DO_RADIO_AREAS = 19;
    public static final String DO_RADIO_TYPES = "radio_types";
    public static final int I_DO_RADIO_TYPES = 20;
    public static final String DO_SPECIAL_LIST = "special_list";
    public static final int I_DO_SPECIAL_LIST = 21;
    public static final String DO_DJ_LIST = "dj_list";
    public static final int I_DO_DJ_LIST = 22;
    public static final String DO_RANKING = "ranking";
    public static final int I_DO_RANKING = 23;
    public static final String DO_LOGIN = "login";
    public static final int I_DO_LOGIN = 24;
    public static final String DO_CATEGORY_LIST = "category_list";
    public static final int I_DO_CATEGORY_LIST = 25;
    public static final String DO_RECORD = "record";
    public static final int I_DO_RECORD = 26;
    public static final String DO_SHARED = "share";
    public static final int I_DO_SHARED = 27;
    public static final String DO_SEL = "sel_pic";
    public static final int I_DO_SEL = 28;
    // 关闭栏位中样式
    public static final String DO_CLOSE_IN_LINK = "close_and_in_link";
    public static final int I_DO_CLOSE_IN_LINK = 29;

    public static final String DO_COMMUNITY_INFO = "community_info";
    public static final int I_DO_COMMUNITY_INFO = 30;

    public static final String DO_POST_INFO = "post_info";
    public static final int I_DO_POST_INFO = 31;
    //普通阿里支付
    public static final String DO_ALIPAY = "alipay";
    public static final int I_DO_POST_ALI_PAY = 32;
    //微信支付
    public static final String DO_WXPAY = "wxpay";
    public static final int I_DO_POST_WECHATI_PAY = 33;

    public static final String DO_SHARED_TO = "shareto";
    public static final int I_DO_SHARED_TO = 34;

    public static final String DO_DEL = "del";
    public static final int I_DO_DEL = 35;
    /**
     * Code 0 comes back for any keyword getActionDo does not recognise, and parse then sets iData
     * to null.
     */
    public static final int I_DO_UNKNOW = 0;	

    /**
     * Event kind read from JSON. onClick, onLoad and onLongClick call equals on it, so it must not
     * be null when they run.
     */
    public String event = "";		
    /**
     * Integer code of the do keyword. Inside this class it drives the switch in parse and
     * otherwise only appears in log lines.
     */
    public int _do = 0;
    /**
     * Data object built by parse. When it is null, onClick shows a toast, and onLoad and
     * onLongClick do nothing.
     */
    public GeneralBaseData iData = null;
    /**
     * Raw do keyword as received, stored even when it is empty or unknown.
     */
    public String doString = "";

    /**
     * Maps a do keyword to its I_DO_ code by exact, case-sensitive comparison; do_ must be
     * non-null because do_.equals runs first. For example, "ranking" returns 23, while "Ranking"
     * falls through to the log line and returns 0.
     */
    public static int getActionDo(String do_) {
        int retId = I_DO_UNKNOW;
        if(do_.equals(DO_GENERAL_LIST)) {
            retId = I_DO_GENERAL_LIST;
        } else if(do_.equals(DO_ALBUM_LIST)) {
            retId = I_DO_ALBUM_LIST;
        } else if(do_.equals(DO_RADIO_AREAS)) {
            retId = I_DO_RADIO_AREAS;
        } else if(do_.equals(DO_RADIO_TYPES)) {
            retId = I_DO_RADIO_TYPES;
        } else if(do_.equals(DO_RADIO_DETAILS)) {
            retId = I_DO_RADIO_DETAILS;
        } else if(do_.equals(DO_PROGRAM_DETAILS)) {
            retId = I_DO_PROGRAM_DETAILS;
        } else if(do_.equals(DO_DJ_DETAILS)) {
            retId = I_DO_DJ_DETAILS;
        } else if(do_.equals(DO_AOD_DETAILS)) {
            retId = I_DO_AOD_DETAILS;
        } else if(do_.equals(DO_ALBUM_DETAILS)) {
            retId = I_DO_ALBUM_DETAILS;
        } else if(do_.equals(DO_CHAPTER_DETAILS)) {
            retId = I_DO_CHAPTER_DETAILS;
        } else if(do_.equals(DO_CHAPTER_PLAY)) {
            retId = I_DO_CHAPTER_PLAY;
        } else if(do_.equals(DO_RADIO_PLAY)) {
            retId = I_DO_RADIO_PLAY;
        } else if(do_.equals(DO_AOD_PLAY)) {
            retId = I_DO_AOD_PLAY;
        } else if(do_.equals(DO_ALBUM_PLAY)) {
            retId = I_DO_ALBUM_PLAY;
        } else if(do_.equals(DO_OUT_LINK)) {
            retId = I_DO_OUT_LINK;
        } else if(do_.equals(DO_IN_LINK)) {
            retId = I_DO_IN_LINK;
        } else if(do_.equals(DO_HIDE_LINK)) {
            retId = I_DO_HIDE_LINK;
        } else if(do_.equals(DO_AUTO_APK_DOWNLOAD)) {
            retId = I_DO_AUTO_APK_DOWNLOAD;
        } else if(do_.equals(DO_MANUAL_APK_DOWNLOAD)) {
            retId = I_DO_MANUAL_APK_DOWNLOAD;
        } else if(do_.equals(DO_RECOMMEND)) {
        	retId = I_DO_RECOMMEND;
        } else if(do_.equals(DO_SPECIAL_LIST)) {
        	retId = I_DO_SPECIAL_LIST;
        }else if(do_.equals(DO_DJ_LIST)){
            retId = I_DO_DJ_LIST;
        }else if(do_.equals(DO_RANKING)){
            retId = I_DO_RANKING;
        }else if(do_.equals(DO_LOGIN)){
            retId = I_DO_LOGIN;
        }else if(do_.equals(DO_CATEGORY_LIST)){
            retId = I_DO_CATEGORY_LIST;
        }else if(do_.equals(DO_RECORD)){
            retId = I_DO_RECORD;
        }else if(do_.equals(DO_SHARED)){
            retId = I_DO_SHARED;
        }else if(do_.equals(DO_SEL)){
            retId = I_DO_SEL;
        }else if(do_.equals(DO_CLOSE_IN_LINK)){
            retId = I_DO_CLOSE_IN_LINK;
        }else if(do_.equals(DO_COMMUNITY_INFO)){
            retId = I_DO_COMMUNITY_INFO;
        }else if(do_.equals(DO_POST_INFO)){
            retId = I_DO_POST_INFO;
        }else if(do_.equals(DO_ALIPAY)){
            retId = I_DO_POST_ALI_PAY;
        }else if(do_.equals(DO_WXPAY)){
            retId = I_DO_POST_WECHATI_PAY;
        }else if(do_.equals(DO_SHARED_TO)){
            retId = I_DO_SHARED_TO;
        }else if(do_.equals(DO_DEL)) {
            retId = I_DO_DEL;
        }else {
            LogUtils.DebugLog("getActionDo do: " + do_ +" is not supported.");
        }

        return retId;
    }	
    
    /**
     * For click actions this runs the data object's click. For load actions it clicks only when
     * iData.type is 15, the type parse gives an auto apk download. Any other event, long click
     * included, does nothing here.
     */
    public void onClick(View view) {
    	LogUtils.DebugLog("Action.onClick do: " + _do);
        // Unlike onLoad and onLongClick, a missing data object is reported to the user with a
        // toast rather than skipped silently.
        if(null==iData)
        {
            CommUtils.showToast(view.getContext(),"Action数据为空：");
            return;
        }
    	if(event.equals(EVENT_CLICK)) {
            iData.onClick(view);
    	} else if(event.equals(EVENT_LOAD)) {
            // a load event only triggers a click for automatic apk downloads
            if(iData.type == 15){
                iData.onClick(view);
            }
        }
    }

    /**
     * Forwards to iData.onLoad only for load actions that have data; a null iData is skipped
     * without a message.
     */
    public void onLoad(View view) {
    	LogUtils.DebugLog("Action.onLoad do: " + _do);
    	if(event.equals(EVENT_LOAD) && iData != null) {
    		iData.onLoad(view);
    	}
    }

    /**
     * Long clicks reuse the data object's onClick handler, and they run only when event is
     * long_click and iData exists.
     */
    public void onLongClick(View view) {
    	LogUtils.DebugLog("Action.onLongClick do: " + _do);
    	if(event.equals(EVENT_LONG_CLICK) && iData != null) {
            iData.onClick(view);
        }
    }

    /**
     * Fills this action from one JSON item. A null item, or an event of nothing, leaves _do,
     * doString and iData as they were before the call.
     */
    public void parse(JSONObject joItem) {
        if(joItem != null) {
            event = JsonUtils.getString(joItem, "event");
            if(!event.equals(EVENT_NOTHING)) {
                String do_string = JsonUtils.getString(joItem, "do");
                LogUtils.d("action parse s " + do_string);
                doString = do_string;
                LogUtils.DebugLog("Action do: " + do_string);
                // An empty keyword leaves _do and iData unchanged, although doString has already
                // been overwritten with it.
                if(!TextUtils.isEmpty(do_string)) {
                    // The payload sits under a key equal to the keyword itself. For example,
                    // {"event":"click","do":"dj_list","dj_list":{...}} gives _do 22, a DJListData
                    // parsed from the dj_list object, and type 24.
                    JSONObject data = JsonUtils.getJSONObject(joItem, do_string);
                    _do = getActionDo(do_string);
                    LogUtils.d("action parse _do " + _do);
                    // Each case creates a fresh data object, parses the payload into it and then
                    // assigns type, so the value set here is the one that stays. type does not
                    // always equal _do. Codes 1 to 16 keep their own number, except radio areas
                    // and radio types, which share type 1 with general lists. Later keywords get
                    // separate numbers; for example, album_list has code 18 but type 30.
                    switch(_do) {
                        case I_DO_GENERAL_LIST:
                        case I_DO_RADIO_AREAS:
                        case I_DO_RADIO_TYPES:
                            iData = new CategoryData();
                            iData.parse(data);
                            iData.type = 1;
                            break;
                        case I_DO_RADIO_DETAILS:
                            iData = new RadioData();
                            iData.parse(data);
                            iData.type = 2;
                            // Detail cases copy the parsed url into details_url, so the detail
                            // link is whatever parse placed in url.
                            iData.details_url = iData.url;
                            break;
                        case I_DO_PROGRAM_DETAILS:
                            iData = new ProgramData();
                            iData.parse(data);
                            iData.type = 3;
                            iData.details_url = iData.url;
                            break;
                        case I_DO_DJ_DETAILS:
                            iData = new DjData();
                            iData.parse(data);
                            iData.type = 4;
                            iData.details_url = iData.url;
                            break;
                        case I_DO_AOD_DETAILS:
                            iData = new AodData();
                            iData.parse(data);
                            iData.type = 5;
                            iData.details_url = iData.url;
                            break;
                        case I_DO_ALBUM_DETAILS:
                            iData = new AlbumData();
                            iData.parse(data);
                            iData.type = 6;
                            iData.details_url = iData.url;
                            break;
                        case I_DO_CHAPTER_DETAILS:
                            iData = new ChaptersData();
                            iData.parse(data);
                            iData.type = 7;
                            iData.details_url = iData.url;
                            break;
                        // Chapter, radio and aod play reuse the detail data classes with their
                        // play type numbers and do not set details_url.
                        case I_DO_CHAPTER_PLAY:
                            iData = new ChaptersData();
                            iData.parse(data);
                            iData.type = 8;
                            break;
                        case I_DO_RADIO_PLAY:
                            iData = new RadioData();
                            iData.parse(data);
                            iData.type = 9;
                            break;
                        case I_DO_AOD_PLAY:
                            iData = new AodData();
                            iData.parse(data);
                            iData.type = 10;
                            break;
                        case I_DO_ALBUM_PLAY:
                            // Album play builds AlbumDetailsPageData, not the AlbumData used for
                            // album details.
                            iData = new AlbumDetailsPageData();
                            iData.parse(data);
                            iData.type = 11;
                            break;
                        case I_DO_OUT_LINK:
                            iData = new OutLinkData();
                            iData.parse(data);
                            iData.type = 12;
                            break;
                        case I_DO_IN_LINK:
                            iData = new InLinkData();
                            iData.parse(data);
                            iData.type = 13;
                            break;
                        case I_DO_HIDE_LINK:
                            iData = new HideLinkData();
                            iData.parse(data);
                            iData.type = 14;
                            break;
                        case I_DO_AUTO_APK_DOWNLOAD:
                            iData = new AutoDownApkData();
                            iData.parse(data);
                            iData.type = 15;
                            break;
                        case I_DO_MANUAL_APK_DOWNLOAD:
                            iData = new ManualDownApkData();
                            iData.parse(data);
                            iData.type = 16;
                            break;
                        // Recommend and special list both build CategoryRecommend and differ only
                        // by type, 20 versus 33.
                        case I_DO_RECOMMEND:
                        	iData = new CategoryRecommend();
                            iData.parse(data);
                            iData.type = 20;
                        	break;
                        case I_DO_ALBUM_LIST:
                            iData = new AlbumListData();
                            iData.parse(data);
                            iData.type = 30;
                            break;
                        case I_DO_SPECIAL_LIST:
                        	iData = new CategoryRecommend();
                            iData.parse(data);
                            iData.type = 33;
                        	break;
                        case I_DO_DJ_LIST:
                            iData = new DJListData();
                            iData.parse(data);
                            iData.type = 24;

                        	break;
                        case I_DO_RANKING:
                            iData = new RankingData();
                            iData.parse(data);
                            iData.type = 34;
                            break;
                        case I_DO_LOGIN:
                            iData = new LoginData();
                            iData.parse(data);
                            iData.type = 38;
                            break;
                        case I_DO_CATEGORY_LIST:
                            iData = new CategoryData();
                            iData.parse(data);
                            iData.type = 26;
                            break;
                        case I_DO_RECORD:
                            iData = new RecordData();
                            iData.parse(data);
                            iData.type = 39;
                            break;
                        case I_DO_SHARED:
                            iData = new SharedData();
                            iData.parse(data);
                            iData.type = 40;
                            break;
                        case I_DO_SEL:
                            iData = new SelPicdData();
                            iData.parse(data);
                            iData.type = 41;
                            break;
                        case I_DO_CLOSE_IN_LINK:
                            iData = new CloseAndInLinkData();
                            iData.parse(data);
                            iData.type = 44;
                            break;
                        case I_DO_COMMUNITY_INFO:
                            iData = new CommunityInfoData();
                            iData.parse(data);
                            iData.type = 45;
                            break;
                        case I_DO_POST_INFO:
                            iData = new PostInfoData();
                            iData.parse(data);
                            iData.type = 47;
                            break;
                        // The two payment cases and share-to assign no type, so type is whatever
                        // the new object holds after parse.
                        case I_DO_POST_ALI_PAY://普通阿里支付
                            iData = new ALiPayBean();
                            iData.parse(data);
                            break;
                        case I_DO_POST_WECHATI_PAY://微信支付
                            iData = new WeChatPayBean();
                            iData.parse(data);

                            break;
                        case I_DO_SHARED_TO:
                            iData = new ShareDataYQYJ();
                            iData.parse(data);
                            break;
                        // An unknown keyword clears any earlier data object, so a later onClick
                        // shows the toast.
                        case I_DO_UNKNOW:
                        default:
                            iData = null;
                    }
                }
            }
        }
        // Logs the outcome on every call, including a null item or a nothing event.
        printMe();
    }

    
    /**
     * Sends one click to every non-null action in list order. Each action decides by its own event
     * whether to react, so a list can mix click and load actions. A null list or null view does
     * nothing.
     */
    public static void actionOnClick(ArrayList<Action> actionList, View v) {
    	if(actionList != null && v != null) {
    		LogUtils.DebugLog("Action.actionOnClick size: " + actionList.size());
    		for(int i = 0; i < actionList.size(); i ++) {
            	if(actionList.get(i) != null)
            		actionList.get(i).onClick(v);
            }
    	}
    }

    /**
     * Same fan-out for load; only actions whose event is load and whose iData is set respond.
     */
    public static void actionOnLoad(ArrayList<Action> actionList, View v) {
    	if(actionList != null && v != null) {
    		LogUtils.DebugLog("Action.actionOnLoad size: " + actionList.size());
    		for(int i = 0; i < actionList.size(); i ++) {
            	if(actionList.get(i) != null)
            		actionList.get(i).onLoad(v);
            }
    	}
    }
    /**
     * Debug log of the class name, event and code; iData itself is not printed.
     */
    private void printMe() {
        LogUtils.DebugLog("printMe " + this.getClass().getName());
        LogUtils.DebugLog("Action printMe event: " + event);
        LogUtils.DebugLog("Action printMe _do: " + _do);
    }

}
