/*
 * Sends the friending action with parameters from UpUserFriendsPageData and parses the reply into
 * a list of FriendsPageData. parserJson builds one entry per array element, and setData stores
 * that list in the public mData field. Unlike the other pages shown here, supportCacheFile returns
 * true, while the constructor passes no cache file name.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户好友列表获取
 */
public class UserFriendsPage extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 670;
    public static final int MSG_WHAT_FAIL = 671;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 672;

    public ArrayList<FriendsPageData> mData;

    public UserFriendsPage(UpUserFriendsPageData param, Handler handler, BaseFragmentActivity fragmentActivity) {
        // param is the type that getExtParam casts, so it must be an UpUserFriendsPageData.
        super(null, param, handler, fragmentActivity);
        // mData is an empty list, not null, until the first reply is stored.
        if (mData == null) {
            mData = new ArrayList<>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        return true;
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public String getActionName() {
        return "friending";
    }

    @Override
    public String getExtParam(Object p) {
        String ret = "";
        if (p != null) {
            UpUserFriendsPageData page = (UpUserFriendsPageData) p;

            ret = page.getUploadString();
        }
        return ret;
    }

    @Override
    public Object parserJson(byte[] buf) {
        JSONArray jsonArray = getJsonArray(buf);
        if (jsonArray == null) {
            // Returns null, not an empty list, when the buffer holds no JSON array.
            return null;
        } else {
            ArrayList<FriendsPageData> res = new ArrayList<FriendsPageData>();

            for (int i = 0; i < jsonArray.length(); i++) {
                FriendsPageData data = new FriendsPageData();
                // Each entry is added before it is parsed, so the list keeps one entry per element
                // in array order; two elements give two entries.
                res.add(data);
                JSONObject jsonCode = JsonUtils.getJsonArray(jsonArray, i);

                data.parse(jsonCode);
            }
            return res;
        }
    }

    @Override
    void setData(Object data) {
        // Unchecked cast; data is expected to be the list that parserJson returns.
        this.mData = ((ArrayList<FriendsPageData>) data);
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
