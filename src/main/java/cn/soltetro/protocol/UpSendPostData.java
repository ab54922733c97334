/*
 * Builds the parameter string for publishing a share: mid, ptt and dfm as plain fields, then pct
 * holding a JSON text built from the shared item and the user's text. createSharedLink picks one
 * block by the runtime type of baseData (chapter, album, radio, program or DJ) and always adds
 * post_content, running each value through CommUtils.ToEncoder. getUploadString is the only caller
 * of createSharedLink.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 发布分享内容
 */
public class UpSendPostData implements Serializable {
    private static final long serialVersionUID = 1L;

    public GeneralBaseData baseData; // 原始数据
    public String content;      // 文字内容

    /**
     * mid and ptt default to empty strings and dfm defaults to "share", so these three keys are
     * always sent even when not set.
     */
    public String mid = "";
    public String ptt = "";
    public String dfm = "share";

    public String getUploadString() {

        StringBuffer sb = new StringBuffer();
        CommUtils.addParam(sb, "mid", mid);
        CommUtils.addParam(sb, "ptt", ptt);
        CommUtils.addParam(sb, "dfm", dfm);
        String post_content = null;
        try {
            post_content = createSharedLink(baseData, content);
            CommUtils.addParam(sb, "pct", post_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // 创建分享链接
    private String createSharedLink(GeneralBaseData baseData, String content) throws JSONException {
        // The instanceof checks run in order and only the first match adds a block. A null or
        // unmatched baseData adds none, so the JSON holds only post_content.
        JSONObject jo = new JSONObject();
        if (baseData instanceof ChaptersData) {
            ChaptersData chapterData = (ChaptersData) baseData;
            JSONObject chapterInfo = new JSONObject();

            chapterInfo.put("id", CommUtils.ToEncoder(chapterData.id));
            chapterInfo.put("name", CommUtils.ToEncoder(chapterData.name));
            // The chapter's album field is cast to AlbumData to read its logo, id and name, so a
            // chapter being shared must have an album.
            chapterInfo.put("logo", CommUtils.ToEncoder(((AlbumData) chapterData.album).logo));
            chapterInfo.put("play_url", CommUtils.ToEncoder(chapterData.url));
            LogUtils.d("UpSendPostData cd play url " + chapterData.url);
            chapterInfo.put("tag", "");

            // Uses introduction when it is non-empty and otherwise falls back to intro; the album,
            // radio and DJ branches follow the same rule.
            if (TextUtils.isEmpty(chapterData.introduction)) {
                chapterInfo.put("intro", CommUtils.ToEncoder(chapterData.intro));
            } else {
                chapterInfo.put("intro", CommUtils.ToEncoder(chapterData.introduction));
            }
            chapterInfo.put("album_id", CommUtils.ToEncoder(((AlbumData) chapterData.album).id));
            chapterInfo.put("album_name", CommUtils.ToEncoder(((AlbumData) chapterData.album).name));
            jo.put("post_chapter", chapterInfo);
        } else if (baseData instanceof AlbumData) {
            AlbumData albumData = (AlbumData) baseData;
            JSONObject albumInfo = new JSONObject();

            albumInfo.put("id", CommUtils.ToEncoder(albumData.id));
            albumInfo.put("name", CommUtils.ToEncoder(albumData.name));
            albumInfo.put("logo", CommUtils.ToEncoder(albumData.logo));
            albumInfo.put("tag", "");

            if (TextUtils.isEmpty(albumData.introduction)) {
                albumInfo.put("intro", CommUtils.ToEncoder(albumData.intro));
            } else {
                albumInfo.put("intro", CommUtils.ToEncoder(albumData.introduction));
            }
            jo.put("post_album", albumInfo);
        } else if (baseData instanceof RadioData) {
            RadioData radioData = (RadioData) baseData;
            JSONObject radioInfo = new JSONObject();

            radioInfo.put("id", CommUtils.ToEncoder(radioData.id));
            radioInfo.put("name", CommUtils.ToEncoder(radioData.name));
            radioInfo.put("logo", CommUtils.ToEncoder(radioData.logo));
            radioInfo.put("tag", "");

            if (TextUtils.isEmpty(radioData.introduction)) {
                radioInfo.put("intro", CommUtils.ToEncoder(radioData.intro));
            } else {
                radioInfo.put("intro", CommUtils.ToEncoder(radioData.introduction));
            }
            radioInfo.put("play_url", CommUtils.ToEncoder(radioData.url));
            LogUtils.d("UpSendPostData rd play url " + radioData.url);
            // A plain radio share sends empty program_id and program_name, so the post_radio block
            // has the same keys as the one built for a program.
            radioInfo.put("program_id", "");
            radioInfo.put("program_name", "");
            jo.put("post_radio", radioInfo);
        } else if (baseData instanceof ProgramData) {
            ProgramData programdata = (ProgramData) baseData;
            JSONObject radioInfo = new JSONObject();

            radioInfo.put("id", CommUtils.ToEncoder(((RadioData) programdata.radio).id));
            radioInfo.put("name", CommUtils.ToEncoder(((RadioData) programdata.radio).name));
            radioInfo.put("logo", CommUtils.ToEncoder(((RadioData) programdata.radio).logo));
            radioInfo.put("tag", "");

            // The program's introduction is used if non-empty; otherwise the parent radio's intro
            // is sent.
            if (TextUtils.isEmpty(programdata.introduction)) {
                radioInfo.put("intro", CommUtils.ToEncoder(((RadioData) programdata.radio).intro));
            } else {
                radioInfo.put("intro", CommUtils.ToEncoder(programdata.introduction));
            }

            // Example: a program with an empty url sends its radio's url as play_url, while one
            // with its own url sends that. The log line below prints the program's url either way.
            if (TextUtils.isEmpty(programdata.url)) {
                radioInfo.put("play_url", CommUtils.ToEncoder(((RadioData) programdata.radio).url));
            } else {
                radioInfo.put("play_url", CommUtils.ToEncoder(programdata.url));
            }
            LogUtils.d("UpSendPostData pd play url " + programdata.url);
            radioInfo.put("program_id", CommUtils.ToEncoder(programdata.id));
            radioInfo.put("program_name", CommUtils.ToEncoder(programdata.name));
            jo.put("post_radio", radioInfo);
        } else if (baseData instanceof DjData) {
            DjData djData = (DjData) baseData;
            JSONObject djInfo = new JSONObject();

            djInfo.put("id", CommUtils.ToEncoder(djData.id));
            djInfo.put("name", CommUtils.ToEncoder(djData.name));
            djInfo.put("logo", CommUtils.ToEncoder(djData.logo));

            djInfo.put("tag", "");
            if (TextUtils.isEmpty(djData.introduction)) {
                djInfo.put("intro", CommUtils.ToEncoder(djData.intro));
            } else {
                djInfo.put("intro", CommUtils.ToEncoder(djData.introduction));
            }

            jo.put("post_dj", djInfo);
        }

        // Added after any block, so post_content is present whatever baseData is.
        jo.put("post_content", CommUtils.ToEncoder(content));

        return jo.toString();
    }
}
