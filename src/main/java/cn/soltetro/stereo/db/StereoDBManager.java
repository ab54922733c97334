/*
 * Singleton wrapper over the writable database opened through StereoDBHelper, offering lookups and
 * upserts for boxes and scenes. The handle is static and shared: getInstance opens it on the first
 * call, and destoryInstance closes it. After closing, each method sees null and returns a default
 * without touching SQLite. Boxes are upserted by mac, with isExit choosing update or insert.
 * Scenes are upserted by the bindkey and stereomac pair, and three methods write separate column
 * groups built by StereoDBUtils. getSence rebuilds StereoScene objects and clears stale one-time
 * alarm dates while reading.
 */
package cn.soltetro.stereo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.soltetro.stereo.StereoUtils;
import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;

import java.util.ArrayList;

public class StereoDBManager {
    /**
     * Static so destoryInstance can close it; null means no database is open.
     */
    private static SQLiteDatabase database;
    private static StereoDBManager dbManager;

    private StereoDBManager(Context context) {
        database = new StereoDBHelper(context).getWritableDatabase();
    }

    /**
     * The check is not synchronized; only the context from the first call opens the database, and
     * later contexts are ignored.
     */
    public static StereoDBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new StereoDBManager(context);
        }
        return dbManager;
    }

    public static void destoryInstance() {
        if (dbManager != null) {
            if (database != null) {
                database.close();
                database = null;
            }
            dbManager = null;
        }
    }

    public void addBox(String mac, String name, String ip, String port, int automatic) {
        // A null or empty mac is rejected because mac is the key for the upsert.
        if (database == null || TextUtils.isEmpty(mac)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        values.put("mac", mac);
        values.put("automatic", automatic);
        values.put("name", name);
        values.put("port", port);
        // An existing row with this mac is updated in place, so writes through here keep one row
        // per mac.
        if (isExit(mac)) {
            database.update(StereoDBHelper.TabblName_Box, values, "mac=?", new String[]{mac});
        } else {
            database.insert(StereoDBHelper.TabblName_Box, null, values);
        }
    }

    public boolean isExit(String mac) {
        boolean flag = true;
        // With no open database this reports true, which makes addBox a no-op path and callers see
        // the box as present.
        if (database == null) {
            return flag;
        }
        Cursor cursor = database.query(StereoDBHelper.TabblName_Box, null, "mac=?", new String[]{String.valueOf(mac)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            flag = true;
        } else {
            flag = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }

    public void addBox(StereoConnect stereo) {
        addBox(stereo.mac, stereo.name, stereo.IPString, stereo.PortString, stereo.automatic);
    }

    /**
     * Returns true when the database is closed or no row matches. Returns false only when the
     * delete removed nothing or an exception was thrown. The finally block closes the cursor on
     * every path.
     */
    public boolean deleteBox(StereoConnect stereo) {
        Cursor cursor = null;
        try {
            String mac = stereo.getMac();
            if (database == null) {
                return true;
            }
            cursor = database.query(StereoDBHelper.TabblName_Box, null, "mac=?", new String[]{String.valueOf(mac)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int ifDelete = database.delete(StereoDBHelper.TabblName_Box, "mac=?", new String[]{String.valueOf(mac)});
                if (ifDelete <= 0) {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Returns the first row matching mac, or null when mac is null, the database is closed,
     * nothing matches or the query throws.
     */
    public StereoConnect getBox(String mac) {
        StereoConnect stereo = null;
        try {
            if (mac == null || database == null) {
                return stereo;
            }
            Cursor cursor = database.query(StereoDBHelper.TabblName_Box, null, "mac=?", new String[]{mac}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    stereo = new StereoConnect();
                    stereo.mac = cursor.getString(cursor.getColumnIndex("mac"));
                    stereo.name = cursor.getString(cursor.getColumnIndex("name"));
                    stereo.IPString = cursor.getString(cursor.getColumnIndex("ip"));
                    stereo.PortString = cursor.getString(cursor.getColumnIndex("port"));
                    stereo.automatic = cursor.getInt(cursor.getColumnIndex("automatic"));
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return stereo;
    }

    /**
     * Returns every box row; the list is empty when the database is closed.
     */
    public ArrayList<StereoConnect> getBoxs() {
        ArrayList<StereoConnect> stereos = new ArrayList<StereoConnect>();
        if (database != null) {
            Cursor cursor = database.query(StereoDBHelper.TabblName_Box, null, null, null, null, null, null);
            StereoConnect stereo;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    stereo = new StereoConnect();
                    stereo.mac = cursor.getString(cursor.getColumnIndex("mac"));
                    stereo.name = cursor.getString(cursor.getColumnIndex("name"));
                    stereo.IPString = cursor.getString(cursor.getColumnIndex("ip"));
                    stereo.PortString = cursor.getString(cursor.getColumnIndex("port"));
                    stereo.automatic = cursor.getInt(cursor.getColumnIndex("automatic"));
                    stereos.add(stereo);
                }
                cursor.close();
            }
        }
        return stereos;
    }

    public ArrayList<StereoScene> getSence() {
        ArrayList<StereoScene> stereos = new ArrayList<StereoScene>();
        if (database != null) {
            Cursor cursor = database.query(StereoDBHelper.TabblName_Sence, null, null, null, null, null, null);
            StereoScene st;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    st = new StereoScene();
                    st.id = cursor.getString(cursor.getColumnIndex("myid"));
                    st.name = cursor.getString(cursor.getColumnIndex("name"));
                    st.sceneimage = cursor.getString(cursor.getColumnIndex("sceneimage"));

                    // Date text longer than five characters is parsed into the int array; empty or
                    // shorter text gives null, which matches the empty string getAlarmSceneValues
                    // writes.
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("date")))
                            && cursor.getString(cursor.getColumnIndex("date")).length() > 5) {
                        st.date = StereoUtils.stringGetint(cursor.getString(cursor.getColumnIndex("date")));
                    } else {
                        st.date = null;
                    }
                    st.time = cursor.getString(cursor.getColumnIndex("time"));
                    st.columnname = cursor.getString(cursor.getColumnIndex("columnname"));
                    st.columnurl = cursor.getString(cursor.getColumnIndex("columnurl"));
                    st.columnlogo = cursor.getString(cursor.getColumnIndex("columnlogo"));
                    st.columnId = cursor.getString(cursor.getColumnIndex("columnid"));
                    st.column_playMode = cursor.getInt(cursor.getColumnIndex("columnplaymode"));

                    st.stereomac = cursor.getString(cursor.getColumnIndex("stereomac"));
                    st.isradio = cursor.getInt(cursor.getColumnIndex("isradio"));
                    try {
                        // An empty jsonName column leaves the field null.
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("jsonName")))) {
                            st.jsonName = cursor.getString(cursor.getColumnIndex("jsonName"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        st.bindkey = cursor.getString(cursor.getColumnIndex("bindkey"));
                        st.alarmTimeStamp = cursor.getLong(cursor.getColumnIndex("alarmTimeStamp"));
                        // One-time alarm handling: when today's timestamp is past the stored
                        // alarmTimeStamp and getTotalWeek reports no repeat days, date is cleared
                        // so the scene loads without a schedule.
                        long todatData = StereoUtils.getTodayTimeStamp();
                        int wk = StereoUtils.getTotalWeek(st.date);
                        if (todatData > st.alarmTimeStamp && wk <= 0) {
                            st.date = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stereos.add(st);
                }
                cursor.close();
            }
        }
        return stereos;
    }

    /**
     * Matches on both bindkey and stereomac, so the same key on two boxes means two rows. With no
     * open database this reports true.
     */
    public boolean haveSence(String bindKey,String serialNumber) {
        boolean have = true;
        if (database != null) {
            Cursor cursor;
            String whereClause = "bindkey=? and stereomac=?";
            cursor = database.query(StereoDBHelper.TabblName_Sence, new String[]{"bindkey","stereomac"}, whereClause, new String[]{bindKey,serialNumber}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                have = true;
            } else {
                have = false;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return have;
    }

    /**
     * Writes only the columns from getLoaclSceneValues; column and alarm fields are written by the
     * two update methods below, which match the same key pair.
     */
    public void addSence(StereoScene stereo) {
        if (database != null && stereo != null) {

            ContentValues values = StereoDBUtils.getLoaclSceneValues(stereo);
            if(haveSence(stereo.bindkey,stereo.getStereomac())){
                String whereClause = "bindkey=? and stereomac=?";
                database.update(StereoDBHelper.TabblName_Sence, values, whereClause, new String[]{stereo.bindkey,stereo.getStereomac()});
            }else{
                database.insert(StereoDBHelper.TabblName_Sence, null, values);
            }

        }
    }

    /**
     * Changes nothing unless a row already has this scene's bindkey and stereomac, so addSence
     * must run first.
     */
    public void updataAlarmDataToDb(StereoScene stereo){
        if (database != null && stereo != null) {
            ContentValues values = StereoDBUtils.getAlarmSceneValues(stereo);
            String whereClause = "bindkey=? and stereomac=?";
            database.update(StereoDBHelper.TabblName_Sence, values, whereClause, new String[]{stereo.bindkey,stereo.getStereomac()});
        }
    }

    /**
     * Writes the bound-column group (name, url, logo, id, type, JSON) for the row with this
     * bindkey and stereomac.
     */
    public void updataBindKeyDataToDb(StereoScene stereo){
        if (database != null && stereo != null) {
            ContentValues values = StereoDBUtils.getBindKeySceneValues(stereo);
            String whereClause = "bindkey=? and stereomac=?";
            database.update(StereoDBHelper.TabblName_Sence, values, whereClause, new String[]{stereo.bindkey,stereo.getStereomac()});
        }
    }

    /**
     * Only the seed keys SOURCE-1 and SOURCE-2 are rewritten, matched on bindkey alone whatever
     * the row's stereomac. The same update sets stereomac to serialNumber, and any other bindKey
     * is ignored.
     */
    public void updataBindKeyToDb(String serialNumber,String bindKey,String updateBindKey){
        if (database == null || TextUtils.isEmpty(bindKey) || TextUtils.isEmpty(serialNumber)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("bindkey", updateBindKey);
        values.put("stereomac", serialNumber);
        String whereClause;
        if(bindKey.equals("SOURCE-1")||bindKey.equals("SOURCE-2")){
            whereClause="bindkey=?";
            database.update(StereoDBHelper.TabblName_Sence, values, whereClause, new String[]{bindKey});
        }
    }
}
