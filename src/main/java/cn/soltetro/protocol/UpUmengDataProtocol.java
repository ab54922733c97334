/*
 * Sends the runBindDevice action with parameters built by UmengData.getUploadString and supplies
 * message codes 620, 621 and 622. The reply is not stored: parserJson returns the raw JSON array
 * and setData does nothing.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;

/**
 * 上报umeng数据
 */
public class UpUmengDataProtocol extends BaseProtocolPage {

    private static final long serialVersionUID = 1L;

    public static final int MSG_WHAT_OK = 620;// 成功
    public static final int MSG_WHAT_FAIL = 621; // 失败
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 622; // 数据没有改变

    public UpUmengDataProtocol(String cacheFile, Handler handler,
                               BaseFragmentActivity fragmentActivity) {
        // The caller chooses the cache file name, but no parameter object is passed to the base
        // class.
        super(cacheFile, null, handler, fragmentActivity);
    }

    @Override
    public boolean supportCacheFile() { // 不需要支持缓存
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
    public String getActionName() {
        return "runBindDevice";
    }

    @Override
    public String getExtParam(Object data) {
        String ret = "";

        if (data != null) {
            // A non-null data must be an UmengData or the cast throws; null gives an empty string.
            UmengData src = (UmengData) data;
            ret = src.getUploadString();
        }
        return ret;
    }

    @Override
    public Object parserJson(byte[] buf) {
        // The array is returned as-is, and setData below ignores it.
        return getJsonArray(buf);
    }

    @Override
    void setData(Object data) {

    }

    @Override
    public int getMsgWhatDataNotChange() {

        return MSG_WHAT_DATA_NOT_CHANGE;
    }

}
