/*
 * Fetches the ad list through the getAdList action, sending no extra parameters, and turns each
 * element of the response array into an AdListData. parserJson builds that list, and setData
 * stores it into mData, which the constructor makes non-null beforehand. The page supplies message
 * codes 440 to 442 and keeps caching off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告列表
 */
public class AdListProtocol extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 440;
    public static final int MSG_WHAT_FAIL = 441;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 442;

    public ArrayList<AdListData> mData;

    public AdListProtocol(Object iParent, Handler iHandler, BaseFragmentActivity va) {
        super(null, iParent, iHandler, va);
        // mData has no initialiser at its declaration, so this provides an empty list before any
        // response arrives.
        if (mData == null) {
            mData = new ArrayList<AdListData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        return false;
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
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    void setData(Object iData) {
        // Unchecked cast: the object must be a list of AdListData, as parserJson returns, or later
        // reads of elements from mData throw ClassCastException.
        mData = (ArrayList<AdListData>) iData;
    }

    @Override
    public String getActionName() {
        return "getAdList";
    }

    @Override
    public String getExtParam(Object iData) {
        return "";
    }

    /**
     * Returns null when no array can be read. Otherwise it returns one AdListData per element, in
     * order, so an empty array gives an empty list. From each element only the adcontrols object
     * is parsed. Each item is added to the list before parse fills it, which does not change the
     * outcome.
     */
    @Override
    public Object parserJson(byte[] responseString) {
        JSONArray ja = super.getJsonArray(responseString);
        if (ja == null) {
            return null;
        }
        ArrayList<AdListData> rst = new ArrayList<AdListData>();
        JSONObject jo = null;
        for (int i = 0; i < ja.length(); i++) {
            JSONObject item = JsonUtils.getJsonArray(ja, i);
            jo = JsonUtils.getJSONObject(item, "adcontrols");
            AdListData pItem = new AdListData();
            rst.add(pItem);
            pItem.parse(jo);
        }
        return rst;
    }
}
