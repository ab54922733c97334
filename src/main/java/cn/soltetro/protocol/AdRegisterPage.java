/*
 * Uploads an ad registration under the action upAdRegister, sending the UpAdRegisterData as its
 * parameter string. The response content is not read; parserJson only checks that an array is
 * present. The page supplies message codes 660 to 662 and enables the cache file.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdRegisterPage extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 660;
    public static final int MSG_WHAT_FAIL = 661;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 662;
    public ArrayList<String> mData;

    public AdRegisterPage(UpAdRegisterData iParent, Handler iHandler, BaseFragmentActivity va) {
        super(null, iParent, iHandler, va);
        // Gives mData an empty list so it is non-null before any response.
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
        mData = (ArrayList<String>) iData;
    }

    @Override
    public String getActionName()
    {
        return "upAdRegister";
    }

    @Override
    public String getExtParam(Object iData)
    {
        // A null argument gives an empty parameter string; a non-null argument of another type
        // makes the cast throw ClassCastException.
        UpAdRegisterData iDataPara = (UpAdRegisterData) iData;
        if(iDataPara != null)
            return iDataPara.getUploadString();
        else
            return "";
    }

    /**
     * Null means no array could be read. Any array, whatever it contains, yields a new empty list,
     * so success carries no entries.
     */
    @Override
    public Object parserJson(byte[] responseString)
    {
        JSONArray ja = super.getJsonArray(responseString);
        if (ja == null)
        {
            return null;
        }
        ArrayList<String> rst = new ArrayList<String>();


        return rst;
    }
}
