/*
 * Builds ContentValues for the three column groups of a scene row. One group holds identity and
 * key fields for StereoDBManager.addSence, one holds bound-column fields for
 * updataBindKeyDataToDb, and one holds alarm time and repeat days for updataAlarmDataToDb. No
 * column appears in more than one group, so a complete row takes all three writes.
 */
package cn.soltetro.stereo.db;

import android.content.ContentValues;

import cn.soltetro.stereo.StereoUtils;
import cn.soltetro.stereo.data.StereoScene;

public class StereoDBUtils {
    public static ContentValues getLoaclSceneValues(StereoScene stereo) {
        ContentValues values = new ContentValues();
        values.put("myid", stereo.getId());
        values.put("name", stereo.getName());
        values.put("sceneimage", stereo.getSceneimage());
        // bindkey and stereomac are written here as well as matched on, and they form the key the
        // update methods use.
        values.put("bindkey", stereo.bindkey);
        values.put("alarmTimeStamp", stereo.alarmTimeStamp);
        values.put("columnplaymode", stereo.column_playMode);
        values.put("stereomac", stereo.getStereomac());
        return values;
    }

    public static ContentValues getBindKeySceneValues(StereoScene stereo){
        ContentValues values = new ContentValues();
        values.put("columnname", stereo.getColumnname());
        values.put("columnurl", stereo.getColumnurl());
        values.put("columnlogo", stereo.getColumnlogo());
        values.put("columnid", stereo.columnId);
        values.put("isradio", stereo.getIsradio());
        values.put("jsonName", stereo.getJsonName());
        return values;
    }

    public static ContentValues getAlarmSceneValues(StereoScene stereo){
        ContentValues values = new ContentValues();
        values.put("time", stereo.getTime());
        // Arrays of five or fewer entries, or none, are stored as an empty string, which getSence
        // reads back as a null date.
        if (stereo.getDate() != null && stereo.getDate().length > 5) {
            values.put("date", StereoUtils.intGetString(stereo.getDate()));
        } else {
            values.put("date", "");
        }
        return values;
    }

}
