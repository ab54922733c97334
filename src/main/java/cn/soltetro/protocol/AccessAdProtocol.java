/*
 * Reports an ad access to the server under the action accessAd and reads back an update flag.
 * getExtParam turns the UploadAccessAdData into the request parameter string, and parserJson reads
 * the response. The flag is kept on the page in updateFlag and is not returned as data. The page
 * supplies message codes 460 to 462 and turns the cache file off.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import org.json.JSONArray;

public class AccessAdProtocol extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 460;
    public static final int MSG_WHAT_FAIL = 461;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 462;


    /**
     * Update flag from element 0 of the last response that had one; it keeps its previous value
     * when the array is empty or cannot be read.
     */
    public int updateFlag;

    public AccessAdProtocol(UploadAccessAdData iParent, Handler iHandler, BaseFragmentActivity va)
    {
        super(null, iParent, iHandler, va);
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

    /**
     * Nothing is stored here, because the parsed result is only an empty string; the flag itself
     * is set inside parserJson.
     */
    @Override
    void setData(Object iData)
    {
    }

    @Override
    public String getActionName()
    {
        return "accessAd";
    }

    @Override
    public String getExtParam(Object iData)
    {
        // The cast throws ClassCastException for a non-null argument of any other type; null gives
        // an empty parameter string.
        UploadAccessAdData iDataPara = (UploadAccessAdData) iData;
        if(iDataPara != null)
            return iDataPara.getUploadString();
        else
            return "";
    }

    @Override
    public Object parserJson(byte[] responseString)
    {
        // Null is returned when getJsonArray gives no array, and an empty string when it does, so
        // the two outcomes differ even though neither carries a payload.
        String str = null;
        JSONArray ja = super.getJsonArray(responseString);
        if (ja == null)
        {
            return str;
        }
        str = "";
        if(ja.length() > 0){
            // Only element 0 is read, so for [{"updateFlag":1}] updateFlag becomes 1 and any
            // further elements are ignored.
            updateFlag = JsonUtils.getInt(JsonUtils.getJsonArray(ja, 0), "updateFlag");
            LogUtils.DebugLog("updateFlag: "+updateFlag);
        }


        return str;
    }
}
