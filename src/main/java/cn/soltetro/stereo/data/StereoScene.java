/*
 * Holds one scene: a named scene bound to a key (bindkey) on a speaker box (stereomac), with a
 * column to play, an alarm time and weekday repeat days. StereoDBManager.getSence fills its public
 * fields from database rows, and StereoDBUtils splits them into column groups for writing. update
 * copies another scene's fields onto this one. syncAlarmData takes the key, repeat days and time
 * from box alarm data. syncQueryBind takes the bound column from box key info.
 */
package cn.soltetro.stereo.data;

import cn.soltetro.utils.JsonUtils;
import cn.wifiManager.utils.AlarmData;
import cn.wifiManager.utils.KeyInfo;

public class StereoScene extends Stereo {
    private static final long serialVersionUID = 1L;
    /**
     * The id field is stored in the "myid" column, and columnId is stored in "columnid".
     */
    public String id, jsonName, name, sceneimage, time, columnname, columnurl, columnlogo, stereomac,columnId,bindkey;
    /**
     * Weekday repeat array that StereoUtils converts to and from text; getAlarmSceneValues stores
     * it as an empty string unless it has more than five entries.
     */
    public int[] date;
    public int column_playMode = 0;
    public int isradio;
    public boolean islast = false;
    /**
     * getSence compares this with today's timestamp, and a past value with no repeat days clears
     * date on load.
     */
    public long alarmTimeStamp;
    public StereoScene() {
        super(1);
    }

    public void setBindkey(String bindkey) {
        this.bindkey = bindkey;
    }

    public String getBindkey() {
        return bindkey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSceneimage() {
        return sceneimage;
    }

    public void setSceneimage(String sceneimage) {
        this.sceneimage = sceneimage;
    }

    public int[] getDate() {
        return date;
    }

    public void setDate(int[] date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getColumnname() {
        return columnname;
    }

    public void setColumnname(String columnname) {
        this.columnname = columnname;
    }

    public String getColumnurl() {
        return columnurl;
    }

    public void setColumnurl(String columnurl) {
        this.columnurl = columnurl;
    }

    public String getColumnlogo() {
        return columnlogo;
    }

    public void setColumnlogo(String columnlogo) {
        this.columnlogo = columnlogo;
    }

    public String getStereomac() {
        return stereomac;
    }

    public void setStereomac(String stereomac) {
        this.stereomac = stereomac;
    }

    public int getIsradio() {
        return isradio;
    }

    public void setIsradio(int isradio) {
        this.isradio = isradio;
    }

    /**
     * Copies the listed fields plus the superclass title; jsonName and islast keep their current
     * values, and the date array reference is shared with the source rather than copied.
     */
    public void update(StereoScene updataData) {
        setName(updataData.getName());
        setTittle(updataData.getTittle());
        setColumnlogo(updataData.getColumnlogo());
        setColumnname(updataData.getColumnname());
        setColumnurl(updataData.getColumnurl());
        setDate(updataData.getDate());
        setId(updataData.getId());
        setIsradio(updataData.getIsradio());
        setSceneimage(updataData.getSceneimage());
        setStereomac(updataData.getStereomac());
        setTime(updataData.getTime());
        this.columnId = updataData.columnId;
        this.column_playMode = updataData.column_playMode;
        this.alarmTimeStamp = updataData.alarmTimeStamp;
        setBindkey(updataData.getBindkey());
    }

    public void syncAlarmData(AlarmData alarmData){
        setBindkey(alarmData.key);
        setDate(alarmData.week_repeat);
        setTime(alarmData.time);
    }

    /**
     * jsonName keeps the raw name JSON text. The column name comes from "cnm" for url types 0 and
     * 1 and from "an" for type 2, and stays empty for any other type. If reading the JSON throws,
     * setColumnname is skipped and the old column name remains.
     */
    public void syncQueryBind(KeyInfo keyInfo){
        setJsonName(keyInfo.name.toString());
        try {
            String name = "";
            if (keyInfo.urlType == 0){
                name = JsonUtils.getString(keyInfo.name,"cnm");
            }else if (keyInfo.urlType == 1){
                name = JsonUtils.getString(keyInfo.name,"cnm");
            }else if (keyInfo.urlType == 2){
                name = JsonUtils.getString(keyInfo.name,"an");
            }
            setColumnname(name);
        }catch (Exception e){
        }
        setColumnurl(keyInfo.url);
        setIsradio(keyInfo.urlType);
        // Album bindings (type 2) take their column id from the "ad" field inside the name JSON;
        // other types use keyInfo.id.
        if (keyInfo.urlType == 2){
            this.columnId = JsonUtils.getString(keyInfo.name,"ad");
        }else{
           this.columnId = keyInfo.id;
        }
        setBindkey(keyInfo.source);
    }
}
