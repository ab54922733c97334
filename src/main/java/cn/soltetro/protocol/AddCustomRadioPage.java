/*
 * Sends a user-defined radio station to the server under the action addCustomRadio, built from the
 * UpAddCustomRadioPageData parameter string. The reply is checked only for an array, and its
 * contents are never read. The page supplies message codes 660 to 662 and enables the cache file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 添加自定义电台
 */
public class AddCustomRadioPage extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 660;
    public static final int MSG_WHAT_FAIL = 661;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 662;
    public ArrayList<String> mData;

    public AddCustomRadioPage(UpAddCustomRadioPageData iParent, Handler iHandler, BaseFragmentActivity va) {
        super(null, iParent, iHandler, va);
        // mData has no initialiser at its declaration, so this sets an empty list before any
        // response arrives.
        if (mData == null) {

            mData = new ArrayList<String>();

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
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    void setData(Object iData) {
        // Unchecked cast: the object must be a list of strings, such as the one parserJson
        // returns.
        mData = (ArrayList<String>) iData;
    }

    @Override
    public String getActionName()
    {
        return "addCustomRadio";
    }

    @Override
    public String getExtParam(Object iData)
    {
        // Null gives an empty parameter string; a non-null argument of another type makes the cast
        // throw ClassCastException.
        UpAddCustomRadioPageData iDataPara = (UpAddCustomRadioPageData) iData;
        if(iDataPara != null)
            return iDataPara.getUploadString();
        else
            return "";
    }

    @Override
    public Object parserJson(byte[] responseString)
    {
        // A null return marks a response without a readable array. Any array, even one with
        // elements, gives a fresh empty list.
        JSONArray ja = super.getJsonArray(responseString);
        if (ja == null)
        {
            return null;
        }
        ArrayList<String> rst = new ArrayList<String>();

        return rst;
    }
}
