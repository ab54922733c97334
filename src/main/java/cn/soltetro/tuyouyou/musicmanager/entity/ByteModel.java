/*
 * Parses a framed message of a 2-byte length, a 2-byte action, a 4-byte sequence index and a
 * payload, then exposes the payload as text and as JSON. The constructor splits the header with
 * ByteUtil and copies the rest into data. getContentStr decodes data once and caches the string,
 * and getContentJSON parses that string and caches the object that the getJSON4 readers then
 * query. setContentStr replaces both the text and the bytes.
 */
package cn.soltetro.tuyouyou.musicmanager.entity;

import android.text.TextUtils;

import cn.soltetro.tuyouyou.musicmanager.tools.ByteUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义模型
 * 长度(short) + 动作(short) +消息序号(int) + 数据(byte[])
 * 2 byte + 2 byte + 4 byte + XX byte
 */
public class ByteModel {

    public int index;
    public String dataStr;
    public short action;
    // 2byte
    private int packageSize;
    public byte[] data;

    public boolean flag;
    private String imgPath;

    /**
     * The array must hold at least 8 bytes, or the header reads throw
     * ArrayIndexOutOfBoundsException; an 8-byte array gives an empty payload. For a 20-byte frame,
     * i ends at 7 after the index bytes, so the payload starts at offset 8 and data gets 12 bytes.
     */
    public ByteModel(byte[] bytes) {

        int i = 0;
        // 长度 1 2
        byte[] si = new byte[]{bytes[i], bytes[++i]};

        // 动作 3 4
        byte[] sb = new byte[]{bytes[++i], bytes[++i]};
        // 消息序号 5 6 7 8
        byte[] ib = new byte[]{bytes[++i], bytes[++i], bytes[++i], bytes[++i]};

        // Moves i past the last header byte, to offset 8.
        i++;
        data = new byte[bytes.length - 8];
        System.arraycopy(bytes, i, data, 0, data.length);

        // The length field is stored as read and is not checked against bytes.length.
        this.packageSize = ByteUtil.getShort(si);
        this.action = ByteUtil.getShort(sb);
        this.index = ByteUtil.getInt(ib);
    }

    // 获取包的大小
    public int getPackageSize() {
        return packageSize;
    }

    public short getAction() {
        return action;
    }

    public void setAction(short action) {
        this.action = action;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getContent() {
        return data;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgpath) {
        this.imgPath = imgpath;
    }

    // 消息内容
    private String contentStr = null;

    private JSONObject jsonObject = null;

    /**
     * Decodes the payload as UTF-8 on the first call only; later calls return the cached text even
     * if the public data field is changed directly.
     */
    public String getContentStr() {
        try {
            if (contentStr == null)
                contentStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return contentStr;
    }

    /**
     * A null or empty content is ignored and the previous text and bytes are kept. The bytes use
     * the platform default charset. New text drops the parsed JSON of the old one.
     */
    public void setContentStr(String content) {
        if (!TextUtils.isEmpty(content)) {
            contentStr = content;
            data = content.getBytes();
            jsonObject = null;
        }
    }

    /**
     * The parsed object is cached after the first success, until setContentStr. Text that is not
     * valid JSON returns null, and parsing is tried again on the next call.
     */
    public JSONObject getContentJSON() {
        String content = getContentStr();
        if (content != null) {
            try {
                if (jsonObject == null) {
                    jsonObject = new JSONObject(content);
                }
            } catch (JSONException e) {
            }
        }
        return jsonObject;
    }

    /**
     * Parses on demand through getContentJSON; the default is returned when the content is not
     * JSON, the key is absent, or getString throws.
     */
    public String getJSON4String(String key, String defaultVal) {
        String ret = defaultVal;
        if (jsonObject == null) {
            jsonObject = getContentJSON();
        }

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                ret = jsonObject.getString(key);
            } catch (JSONException e) {
            }
        }
        return ret;
    }

    /**
     * Same lookup as getJSON4String; a value that getInt cannot turn into an int leaves
     * defaultVal, so {"n":"x"} with key "n" returns the default.
     */
    public int getJSON4Int(String key, int defaultVal) {

        int ret = defaultVal;
        if (jsonObject == null) {
            jsonObject = getContentJSON();
        }

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                ret = jsonObject.getInt(key);
            } catch (JSONException e) {
            }
        }
        return ret;
    }

    public boolean getJSON4Boolean(String key, boolean defaultVal) {

        boolean ret = defaultVal;
        if (jsonObject == null) {
            jsonObject = getContentJSON();
        }

        if (jsonObject != null && jsonObject.has(key)) {
            try {
                ret = jsonObject.getBoolean(key);
            } catch (JSONException e) {
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "ByteModel [action=" + getAction() + ", index=" + getIndex()
                + ", contentStr=" + getContentStr() + "]";
    }
}
